/*
 * Turns requests from the client into calls on the OTM singleton, and turns the results back into
 * JSON. `execute` decodes the message's input parameters with the shared `gson`, then switches on
 * the message id. Each case calls one of the `IDotNetCoreStub` methods, and every one of those
 * forwards unchanged to `OTM.getInstance()`. The case then fills a `DotNetCoreResponseParameters`
 * that is serialised with the same `gson`. The stub is a single instance reached through
 * `getInstance`.
 */
package com.daltelin.core.otm.dotnetcore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.IMethodInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.otm.OBTypeInfo;
import com.daltelin.core.otm.OTM;
import com.daltelin.core.otm.dotnetcore.ipcom.OTMNCInterfaceAdapter;
import com.daltelin.core.otm.dotnetcore.ipcom.OTMNetCoreMessageIds;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.DotNetCoreRequestParameters;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.DotNetCoreResponseParameters;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCServerInputMessageFromClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Processes requests received from the client by delegating them to OTM.
 *
 */
public class DotNetCoreServerStub implements IDotNetCoreStub
{
	/**
	 * Created eagerly when the class loads. Because the constructor is private, this is the only
	 * instance.
	 */
	private static final DotNetCoreServerStub server = new DotNetCoreServerStub();
	public static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(IPackageInfo.class, new OTMNCInterfaceAdapter<IPackageInfo>())
			   .registerTypeAdapter(ITypeInfo.class, new OTMNCInterfaceAdapter<ITypeInfo>())
		       .registerTypeAdapter(IMethodInfo.class, new OTMNCInterfaceAdapter<IMethodInfo>())
		       .registerTypeAdapter(IMemberInfo.class, new OTMNCInterfaceAdapter<IMemberInfo>())
		       .setPrettyPrinting().create();
	
	private DotNetCoreServerStub() {
	}
	
	public static DotNetCoreServerStub getInstance() {
		return server;
	}
	
	
	/**
	 * Each override fetches the OTM singleton on every call and does not cache it.
	 */
	@Override
	public int loadGenericType(String typeName) {
		return  OTM.getInstance().loadGenericType(typeName);
	}

	@Override
	public boolean loadAssemblyType(String typeName) {
		return  OTM.getInstance().loadAssemblyType(typeName);
	}

	@Override
	public String[] loadAssembly(String assemblyPath) {
		return OTM.getInstance().loadAssembly(assemblyPath);
	}

	@Override
	public void releaseOTMEntries() {
		OTM.getInstance().releaseOTMEntries();
	}

	@Override
	public void otmSetAssembliesPath(String path) {
		OTM.getInstance().otmSetAssembliesPath(path);
	}

	@Override
	public String[] loadRcodeType(String name) {
		return OTM.getInstance().loadRcodeType(name);
		
	}

	/**
	 * Results come back by filling the two lists the caller passes in, not through a return value.
	 */
	@Override
	public void getAssemblyTypes(String assemblyName, List<String> classes, List<String> interfaces) {
		 OTM.getInstance().getAssemblyTypes(assemblyName, classes, interfaces);
	}

	/**
	 * Fills the given `typeInfo` in place, so the caller reads the result from the same object.
	 */
	@Override
	public void getTypeInfo(OBTypeInfo typeInfo) {
		OTM.getInstance().getTypeInfo(typeInfo);
	}

	@Override
	public void loadMembers(OBTypeInfo typeInfo) {
		OTM.getInstance().loadMembers(typeInfo);
	}
	
	public String execute(OTMNCServerInputMessageFromClient msg) {
		// Parsing happens before the switch, so it runs for every message id, including ids that
		// never read the parameters.
		DotNetCoreRequestParameters inputMsgParameters = gson.fromJson(msg.inputParameters, DotNetCoreRequestParameters.class);
		DotNetCoreResponseParameters result =null;
		switch(msg.messageID()) {
			case OTMNetCoreMessageIds.NC_TYPE_INFO_MSG : {
				result = new DotNetCoreResponseParameters();
				OBTypeInfo typeInfo = inputMsgParameters.getTypeInfo();
				// The request carries the library info separately from the type info. It is
				// attached here before the lookup, and the lookup works on the combined object.
				typeInfo.setLibraryInfo(inputMsgParameters.getLibraryInfo());
				getTypeInfo(typeInfo);
				// The same object filled by `getTypeInfo` is returned to the client.
				result.setTypeInfo(typeInfo);
				break;
			}
			case OTMNetCoreMessageIds.NC_LOAD_ASSEMBLY_MSG : {
				result = new DotNetCoreResponseParameters();
				result.setResult(loadAssembly(inputMsgParameters.getPath()));
				break;
			}
			case OTMNetCoreMessageIds.NC_LOAD_GENERIC_TYPE_MSG : {
				result = new DotNetCoreResponseParameters();
				// This message answers with an int result code. The assembly and rcode loads
				// answer with string arrays instead.
				result.setResultCode(loadGenericType(inputMsgParameters.getName()));
				break;
			}
			case OTMNetCoreMessageIds.NC_LOAD_ASSEMBLY_TYPE_MSG:{
				result = new DotNetCoreResponseParameters();
				result.setIsloaded(loadAssemblyType(inputMsgParameters.getName()));
				break;
			}
			// No response object is built here, so `execute` returns null for this message.
			case OTMNetCoreMessageIds.NC_RELEASE_OTM_ENTRIES_MSG:
				releaseOTMEntries();
				break;
			// As with release, nothing is answered and the method returns null.
			case OTMNetCoreMessageIds.NC_SET_ASSEMBLY_PATH_MSG :
				otmSetAssembliesPath(inputMsgParameters.getPath());
				break;
			case OTMNetCoreMessageIds.NC_LOAD_RCODE_MSG:
				result = new DotNetCoreResponseParameters();
				result.setResult(loadRcodeType(inputMsgParameters.getName()));
				break;
			case OTMNetCoreMessageIds.NC_GET_ASSEMBLY_TYPES_MSG:{
				result = new DotNetCoreResponseParameters();
				// Fresh empty lists are handed to OTM to fill. Whatever OTM adds to them becomes
				// the reply.
				List<String> classes = new ArrayList<>();
				List<String> interfaces = new ArrayList<>();
				getAssemblyTypes(inputMsgParameters.getName(), classes, interfaces);
				result.setClasses(classes);
				result.setInterfaces(interfaces);
				break;
			}
			case OTMNetCoreMessageIds.NC_LOAD_MEMBERS_MSG:
			{
				result = new DotNetCoreResponseParameters();
				OBTypeInfo obTypeInfo = inputMsgParameters.getTypeInfo();
				// Same attach-then-fill step as the type-info case, but it loads members into the
				// object.
				obTypeInfo.setLibraryInfo(inputMsgParameters.getLibraryInfo());
				loadMembers(obTypeInfo);
				result.setTypeInfo(obTypeInfo);
				break;
			}
			case OTMNetCoreMessageIds.NC_IS_LIB_LOAD_SUCCESSFUL_MSG:
			{
				result = new DotNetCoreResponseParameters();
				// Only reports the OTM availability flag and leaves it unchanged.
				result.setIsloaded(OTM.isAvailable()); 
				break;
			}
			case OTMNetCoreMessageIds.NC_SET_LIB_LOAD_SUCCESSFUL_MSG:
			{
				result = new DotNetCoreResponseParameters();
				// Stores the flag first and then reads it back, so the reply echoes the stored
				// value rather than the request value.
				OTM.setIsAvailable(inputMsgParameters.isLibLoadSuccessful());
				result.setIsloaded(OTM.isAvailable());
				break;
			}
			// Ids not listed above leave `result` null.
			default : break;
		}
		
		// A null `result` means no JSON is produced. For example, message 507 or an unknown id
		// returns null.
		if (result != null) {
			return gson.toJson(result);
		}
		
		return null;
	}

}
