/*
 * Acts as the Java-side client of a separate .NET Core process: each library, assembly, type or
 * member query becomes a numbered IPC message whose parameters are written as JSON with the shared
 * Gson instance, and whose reply is parsed back into DotNetCoreResponseParameters. A single lazily
 * created instance checks at construction that .NET Core is installed and that the required files
 * exist under the DLC bin folder, and only then starts the server and connects. If any of these
 * steps fails, the loader manager stays null and every server call gets a null response, which the
 * public methods turn into null, false, -1 or no change. Setting the assemblies path and loading
 * an assembly are done under the instance lock because the load depends on the path just set.
 */
package com.daltelin.core.otm.dotnetcore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.IMethodInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.otm.DotNetVersion;
import com.daltelin.core.otm.MemberInfo;
import com.daltelin.core.otm.OBLibraryInfo;
import com.daltelin.core.otm.OBTypeInfo;
import com.daltelin.core.otm.OTM;
import com.daltelin.core.otm.dotnetcore.ipcom.OTMNCInterfaceAdapter;
import com.daltelin.core.otm.dotnetcore.ipcom.client.OTMNCLoaderClientManager;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.DotNetCoreRequestParameters;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.DotNetCoreResponseParameters;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCClientInputMessageFromServer;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCClientOutputMessageToServer;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IPCException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Dot Net core implementation for IDotNetCoreStub specification
 * 
 *
 */
public class DotNetCoreClientStub implements IDotNetCoreStub {

	private static final String JSON_EXTENSION = String.format(".%s", "json"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String DLL_EXTENSION = String.format(".%s", "dll"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Null when .NET Core is missing, a required file is absent, the server could not be started
	 * or construction threw; getResponseFromDotNetServer then returns null for every request.
	 */
	private OTMNCLoaderClientManager otmncLoaderClientManager;
	/**
	 * Created only inside the synchronized getInstance.
	 */
	private static DotNetCoreClientStub instance;
	/**
	 * Boxed so that null means the server has not been asked yet; isLibraryLoaded fills it once,
	 * and setLibraryLoaded overwrites it with the server's reply.
	 */
	private Boolean libLoadSuccessful;

	public static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
			.registerTypeAdapter(IPackageInfo.class, new OTMNCInterfaceAdapter<IPackageInfo>())
			.registerTypeAdapter(ITypeInfo.class, new OTMNCInterfaceAdapter<ITypeInfo>())
			.registerTypeAdapter(IMethodInfo.class, new OTMNCInterfaceAdapter<IMethodInfo>())
			.registerTypeAdapter(IMemberInfo.class, new OTMNCInterfaceAdapter<IMemberInfo>()).setPrettyPrinting()
			.create();

	/**
	 * Failures are logged, never thrown, so getInstance always gets an object, possibly one with
	 * no connection.
	 */
	private DotNetCoreClientStub() {
		try {
			boolean isDotNetCoreAvailable = PlatformPlugin.getDefault().getPlatformSupport().isDotNetCoreInstalled();
			// When .NET Core is not installed nothing is logged and the manager simply stays null.
			if (isDotNetCoreAvailable) {
				if (!areRequiredDllsAvailable()) {
					OECommonServicesPlugin.log(
							"com.daltelin.pdt.core", //$NON-NLS-1$
							"Unable to connect to dot net core server. Required Dlls to provide .Net Core tooling support are not available", //$NON-NLS-1$
							20020);
				} else {
					otmncLoaderClientManager = OTMNCLoaderClientManager.startServerAndConnect();
					if (otmncLoaderClientManager == null) {
						OECommonServicesPlugin.log(
								"com.daltelin.pdt.core", "Unable to connect to dot net core server", //$NON-NLS-1$ //$NON-NLS-2$
								20020);
					}
				}
			}

		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					"Unable to start Dot Net process"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true only when the DLC directory is known and each of the seven listed files exists
	 * as a regular file under its bin folder.
	 */
	private boolean areRequiredDllsAvailable() {

		String assemblyDir = OTMNCProperties.getDLC();

		if (assemblyDir != null) {
			IPath assemblyPath = new Path(assemblyDir + "//bin"); //$NON-NLS-1$
			String[] fileArray = {"Progress.clrbridge.netcore" + DLL_EXTENSION, "Progress.NetUI.NetCore" + DLL_EXTENSION, //$NON-NLS-1$ //$NON-NLS-2$
					"Progress.Loader.NetCore" + DLL_EXTENSION, "Progress.NetUI.Common" + DLL_EXTENSION, //$NON-NLS-1$ //$NON-NLS-2$
					"Ijwhost" + DLL_EXTENSION, "oeacbNetcore" + DLL_EXTENSION, //$NON-NLS-1$ //$NON-NLS-2$
					"Progress.clrbridge.netcore.runtimeconfig" + JSON_EXTENSION}; //$NON-NLS-1$
			// anyMatch searches for a missing file and stops at the first one, so only that file
			// is logged; the method returns the negation, which is true when none is missing.
			boolean anyMatch = Arrays.stream(fileArray).anyMatch((assembly) -> {
				File f = new File(assemblyPath.append(assembly).toOSString());
				boolean assemblyAvailable = f.isFile();
				if (!assemblyAvailable) {
					OECommonServicesPlugin.log("com.daltelin.pdt.core", //$NON-NLS-1$
							new StringBuilder(assembly)
									.append(" is not available inside the dlc ") //$NON-NLS-1$
									.append(assemblyPath).toString(),
							20020);
				}
				return !assemblyAvailable;
			});
			return !anyMatch;
		}
		// An unknown DLC directory counts as missing files, so the constructor logs and does not
		// start the server.
		return false;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and start only one
	 * server.
	 */
	public static synchronized DotNetCoreClientStub getInstance() {
		if (instance == null) {
			instance = new DotNetCoreClientStub();
		}
		return instance;
	}

	/**
	 * Builds an OBLibraryInfo and fills in any names not supplied, taking them from the given name
	 * or, for assemblies, from what the server reports after loading. Example: a procedure library
	 * named /work/lib/app.pl with no resourceName gets resourceName app, fullPathName the OS form
	 * of that path and fullName app, and it is marked unavailable when that path is not a regular
	 * file.
	 */
	public ILibraryInfo getLibraryInfo(ILibraryInfo.Type resourceType, String resourceName, String name,
			IPath assembliesPath) {
		String fullName = null;
		String fullPathName = null;
		boolean isResourceAvailable = true;

		IPath path = new Path(name);

		// Assemblies keep a null resourceName here so that it can later come from the server's
		// full name.
		if (resourceName == null && (resourceType != ILibraryInfo.Type.ASSEMBLY)) {
			if (resourceType == ILibraryInfo.Type.PROCEDURE_LIBRARY) {
				resourceName = path.removeFileExtension().lastSegment();
			} else {
				resourceName = path.lastSegment();
			}
			// lastSegment is null for a path with no segments, such as a bare root, so the whole
			// path string is used instead.
			if (resourceName == null) {
				resourceName = path.toString();
			}
		}
		// A relative name leaves fullPathName null, so the file and directory checks below are
		// skipped and the library stays available.
		if (path.isAbsolute()) {
			fullPathName = path.toOSString();
		}
		switch (resourceType) {
		case ASSEMBLY:
			String result[];
			// Holding the lock keeps another thread from changing the server's assemblies path
			// between setting it and loading.
			synchronized (this) {
				if (assembliesPath != null) {
					otmSetAssembliesPath(assembliesPath.toOSString());
				}
				result = loadAssembly(name);
			}
			// The server's array holds the full assembly name at index 0 and its location at index
			// 1.
			fullName = result != null ? result[0] : null;
			if (fullName != null) {
				if (resourceName == null) {
					// For example, "MyLib, Culture=neutral" gives the resource name "MyLib".
					resourceName = fullName.split(",")[0]; //$NON-NLS-1$
				}
				if (fullPathName == null) {
					fullPathName = result[1];
					if (fullPathName != null) {
						IPath fullPath = new Path(fullPathName);
						if (fullPath.isAbsolute()) {
							fullPathName = fullPath.toOSString();
						}
					}
				}
			} else {
				// When the load fails, the entry is marked unavailable and built from the given
				// name; a name containing a comma is taken as a full assembly name and used as
				// both fullName and fullPathName.
				isResourceAvailable = false;
				if (name.indexOf(",") != -1) { //$NON-NLS-1$
					fullName = name;
					if (resourceName == null) {
						resourceName = fullName.split(",")[0]; //$NON-NLS-1$
					}
					fullPathName = name;
				} else {
					fullName = name;
					if (resourceName == null) {
						resourceName = path.removeFileExtension().lastSegment();
					}
					if (fullPathName == null) {
						fullPathName = name;
					}
				}
			}
			break;
		case PROCEDURE_LIBRARY:
			if (fullPathName != null) {
				File file = new File(fullPathName);
				isResourceAvailable = file.isFile();
			}
			break;
		case PATH_ENTRY:
			if (fullPathName != null) {
				File file = new File(fullPathName);
				isResourceAvailable = file.isDirectory();
			}
			break;
		default:
			break;
		}
		// For types other than assemblies, fullName is always the resource name.
		if (fullName == null) {
			fullName = resourceName;
		}
		OBLibraryInfo libraryInfo = new OBLibraryInfo(resourceType, resourceName, fullName, fullPathName);
		// Set only when the resource is unavailable; otherwise the default from OBLibraryInfo
		// stays.
		if (!isResourceAvailable) {
			libraryInfo.setIsAvailable(isResourceAvailable);
		}
		libraryInfo.setDotNetVersion(DotNetVersion.NETCORE);
		return libraryInfo;
	}

	/**
	 * Gets the assemblyName for the specified assembly.
	 * 
	 * @param dllPath
	 * @return string representing a full name of an assembly.
	 */
	public String getAssemblyName(String dllPath) {
		String assemblyName = null;
		// Uses whatever assemblies path the server already holds, because no path is sent before
		// this load.
		String result[] = loadAssembly(dllPath);
		assemblyName = result != null ? result[0] : assemblyName;
		return assemblyName;
	}

	/**
	 * Validate assemblyname for a given dll file.
	 * 
	 * @param name           dll path
	 * @param assembliesPath path to dll directory
	 * @return true if the assembly could be loaded
	 */
	public boolean validateAssembly(String name, IPath assembliesPath) {
		// Unlike getLibraryInfo, this does not null-check assembliesPath.
		String result[];
		synchronized (this) {
			otmSetAssembliesPath(assembliesPath.toOSString());
			result = loadAssembly(name);
		}
		// True only when the server returned an array whose first element, the full assembly name,
		// is non-null.
		if (result == null) {
			return false;
		}
		if (result[0] == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Return a list of ITypeInfo objects corresponding to all the type information
	 * available for a specified library.
	 * 
	 * @param libraryInfo Library information
	 * @return List of type information
	 */
	public List<ITypeInfo> loadTypes(OBLibraryInfo libraryInfo) {
		// Setting clrApi as Progress.NetUI.NetCore
		String assemblyClrApi = "Progress.NetUI.NetCore"; //$NON-NLS-1$
		// A new list is built on every call; nothing is kept between calls.
		List<ITypeInfo> iTypeInfoCache = new ArrayList<ITypeInfo>();

		// Locks on the library object so that concurrent type loads for the same library run one
		// after the other.
		synchronized (libraryInfo) {
			List<String> classes = new ArrayList<String>();
			List<String> interfaces = new ArrayList<String>();

			// Each case fills the two name lists; any other library type leaves them empty, so OTM
			// receives empty lists.
			switch (libraryInfo.getLibraryType()) {
			case BUILTIN:
				OTM.getInstance().getBuiltInTypes(classes, interfaces);
				break;
			case ASSEMBLY:
				getAssemblyTypes(libraryInfo.getFullName(), classes, interfaces);
				break;
			case PROCEDURE_LIBRARY:
				OTM.getInstance().getRcodeTypesFromProcedureLibrary(libraryInfo.getFullPathName(), classes, interfaces);
				break;
			case PATH_ENTRY:
				OTM.getInstance().getRcodeTypes(libraryInfo.getFullPathName(), classes, interfaces);
				break;
			default:
				break;
			}

			// 1 = classes, 2 = interfaces
			iTypeInfoCache.addAll(OTM.getInstance().loadTypes(libraryInfo, 1, classes,
					assemblyClrApi));
			// Interface types are appended after all class types.
			iTypeInfoCache.addAll(OTM.getInstance().loadTypes(libraryInfo, 2, interfaces,
					assemblyClrApi));
		}

		return iTypeInfoCache;
	}

	/**
	 * 
	 * @param typeName fully qualified type name
	 * @return result code from the server, or -1 on failure
	 */
	@Override
	public int loadGenericType(String typeName) {
		// Returns the server's result code, or -1 when the call threw or no reply came back, for
		// example when there is no connection.
		DotNetCoreResponseParameters result = null;
		DotNetCoreRequestParameters inputParameters = new DotNetCoreRequestParameters();
		inputParameters.setName(typeName);
		try {
			result = getResponseFromDotNetServer((short) 505, inputParameters);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					new StringBuilder("Exception occured while loading Generic type for typeName ").append(typeName).toString()); //$NON-NLS-1$
			return -1;
		}
		if (result != null) {
			return result.getResultCode();
		} else {
			return -1;
		}
	}

	/**
	 * @param typeName fully qualified type name
	 * @return true if the type was loaded
	 */
	@Override
	public boolean loadAssemblyType(String typeName) {
		// False both on an exception and when there is no reply, so callers cannot tell a failure
		// from a type that was not loaded.
		DotNetCoreResponseParameters result = null;
		DotNetCoreRequestParameters inputParameters = new DotNetCoreRequestParameters();
		inputParameters.setName(typeName);
		try {
			result = getResponseFromDotNetServer((short) 506, inputParameters);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					new StringBuilder("Exception occured while loading assembly type for typeName ").append(typeName).toString()); //$NON-NLS-1$
			return false;
		}
		if (result != null) {
			return result.isIsloaded();
		} else {
			return false;
		}

	}

	/**
	 * @param typeInfo type information
	 */
	@Override
	public void getTypeInfo(OBTypeInfo typeInfo) {
		// Sends the type and its library and copies the server's version of the type into the
		// caller's object in place; the returned object is first pointed at the caller's library
		// info so that the copy keeps the same library.
		DotNetCoreResponseParameters result = null;
		DotNetCoreRequestParameters inputParameters = new DotNetCoreRequestParameters();
		inputParameters.setTypeInfo(typeInfo);
		inputParameters.setLibraryInfo((OBLibraryInfo) typeInfo.getLibraryInfo());
		try {
			result = getResponseFromDotNetServer((short) 503, inputParameters);
			if (result != null) {
				OBTypeInfo obtypeInfo = result.getTypeInfo();
				if (obtypeInfo != null) {
					obtypeInfo.setLibraryInfo(typeInfo.getLibraryInfo());
				}
				typeInfo.copy(obtypeInfo);
			}
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					new StringBuilder("Exception occured while obtaining type info for ") //$NON-NLS-1$
							.append(typeInfo.getFullName()).toString());
		}

	}

	/**
	 * Return the list of methods, fields and properties associated with a
	 * particular type.
	 * 
	 * @param typeInfo ITypeInfo type information
	 */
	@Override
	public void loadMembers(OBTypeInfo typeInfo) {
		// Works like getTypeInfo, but before copying it also links every returned member and
		// constructor back to the returned type.
		DotNetCoreResponseParameters result = null;
		DotNetCoreRequestParameters inputParameters = new DotNetCoreRequestParameters();
		inputParameters.setTypeInfo(typeInfo);
		inputParameters.setLibraryInfo((OBLibraryInfo) typeInfo.getLibraryInfo());
		try {
			result = getResponseFromDotNetServer((short) 511, inputParameters);
			if (result != null) {
				OBTypeInfo obtypeInfo = result.getTypeInfo();
				if (obtypeInfo != null) {
					obtypeInfo.setLibraryInfo(typeInfo.getLibraryInfo());
					IMemberInfo[] members = obtypeInfo.getMembers();
					setTypeInfoForMember(obtypeInfo, members);
					IMemberInfo[] constructors = obtypeInfo.getConstructors();
					setTypeInfoForMember(obtypeInfo, constructors);
				}
				typeInfo.copy(obtypeInfo);
			}
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					new StringBuilder("Exception occured while loading member info for ") //$NON-NLS-1$
							.append(typeInfo.getFullName()).toString());
		}

	}

	/**
	 * Set ITypeInfo to given memberInfo
	 * 
	 * @param obtypeInfo
	 * @param iMemberInfos
	 */
	private void setTypeInfoForMember(OBTypeInfo obtypeInfo, IMemberInfo[] iMemberInfos) {
		// A null array is skipped, and elements that are not MemberInfo are left unchanged.
		if (iMemberInfos != null) {
			for (IMemberInfo memberInfo : iMemberInfos) {
				if (memberInfo instanceof MemberInfo) {
					MemberInfo mInfo = (MemberInfo) memberInfo;
					if (mInfo instanceof MemberInfo) {
						mInfo.setTypeInfo(obtypeInfo);
					}
				}
			}
		}

	}

	/**
	 * Only tells the server to release its entries; the connection and the cached load flag stay
	 * as they are.
	 */
	public void reset() {
		releaseOTMEntries();
	}

	/**
	 * Sets assemblies file path
	 * 
	 * @param path
	 */
	@Override
	public void otmSetAssembliesPath(String path) {
		// Errors are only logged, so callers such as getLibraryInfo go on to load the assembly
		// anyway.
		try {
			DotNetCoreRequestParameters inputParameters = new DotNetCoreRequestParameters();
			inputParameters.setPath(path);
			getResponseFromDotNetServer((short) 508, inputParameters);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					new StringBuilder("Exception occured while setting assemblies path for ").append(path) //$NON-NLS-1$
							.toString());
		}

	}

	/**
	 * @param name slashed qualified entry name
	 */
	@Override
	public String[] loadRcodeType(String name) {
		// Returns the server's result array, or null when the call threw or no reply came back.
		DotNetCoreResponseParameters result = null;
		try {
			DotNetCoreRequestParameters inputParams = new DotNetCoreRequestParameters();
			inputParams.setName(name);
			result = this.getResponseFromDotNetServer((short) 509, inputParams);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					new StringBuilder("Exception occured while loading RCode for ").append(name).toString()); //$NON-NLS-1$
		}
		return result != null ? result.getResult() : null;
	}

	/**
	 * @return Returns true if library is loaded successfully
	 */
	public boolean isLibraryLoaded() {
		// The server is asked only while the flag is unset; a null reply or an exception returns
		// false without caching it, so the next call asks again.
		if (this.libLoadSuccessful == null) {
			try {
				DotNetCoreResponseParameters result = getResponseFromDotNetServer(
						(short) 512, null);
				if (result == null) {
					return false;
				} else {
					libLoadSuccessful = result.isIsloaded();
				}
			} catch (Exception e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
						"Exception occured while getting libLoadSuccessful Flag ", 4); //$NON-NLS-1$
				return false;
			}
		}
		return libLoadSuccessful;
	}

	/**
	 * Used to set libLoadSuccessful Flag
	 * 
	 * @param flag false - library load failure
	 */
	public void setLibraryLoaded(boolean flag) {
		// The local flag is taken from the server's reply rather than from the argument, so with
		// no reply it keeps its previous value.
		try {
			DotNetCoreResponseParameters result = null;
			DotNetCoreRequestParameters inputParams = new DotNetCoreRequestParameters();
			inputParams.setLibLoadSuccessful(flag);
			result = this.getResponseFromDotNetServer((short) 513, inputParams);
			if (result != null) {
				libLoadSuccessful = result.isIsloaded();
			}
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					"Exception occured while setting libLoadSuccessful Flag"); //$NON-NLS-1$
		}

	}

	/**
	 * @param name dll path
	 */
	@Override
	public String[] loadAssembly(String name) {
		// The name is sent in the path field; getLibraryInfo reads the returned array as full name
		// followed by location.
		DotNetCoreResponseParameters result = null;
		try {
			DotNetCoreRequestParameters inputParams = new DotNetCoreRequestParameters();
			inputParams.setPath(name);
			result = this.getResponseFromDotNetServer((short) 504, inputParams);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					new StringBuilder("Exception occured while loading assembly for ").append(name).toString()); //$NON-NLS-1$
		}
		return result != null ? result.getResult() : null;

	}

	/**
	 * Release all resources taken in imported OTM
	 */
	@Override
	public void releaseOTMEntries() {
		// Sends no parameters, so the message carries no JSON body.
		try {
			this.getResponseFromDotNetServer((short) 507, null);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					"Exception occured while release OTM entries"); //$NON-NLS-1$
		}

	}

	/**
	 * @param assemblyName full domain qualified assembly name
	 * @param classes      list of classes
	 * @param interfaces   list of interfaces
	 */
	@Override
	public void getAssemblyTypes(String assemblyName, List classes, List interfaces) {
		// Appends the server's class and interface names to the caller's lists; on failure or with
		// no reply nothing is added.
		DotNetCoreResponseParameters result = null;
		try {
			DotNetCoreRequestParameters inputParams = new DotNetCoreRequestParameters();
			inputParams.setName(assemblyName);
			result = this.getResponseFromDotNetServer((short) 510, inputParams);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
					new StringBuilder("Exception occured while getting assembly types for ").append(assemblyName) //$NON-NLS-1$
							.toString());
		}
		if (result != null) {
			for (Object obj : result.getClasses()) {
				classes.add(obj);
			}
			for (Object obj : result.getInterfaces()) {
				interfaces.add(obj);
			}
		}

	}

	private DotNetCoreResponseParameters getResponseFromDotNetServer(short messageId,
			DotNetCoreRequestParameters inputParameters) throws IPCException {
		// Both the manager and its IPC client must exist; otherwise no message is sent and null is
		// returned.
		if (otmncLoaderClientManager != null && otmncLoaderClientManager.getIpcClient() != null) {

			OTMNCClientOutputMessageToServer msg = (OTMNCClientOutputMessageToServer) otmncLoaderClientManager
					.getIpcClient().newSendMessage(messageId, 0L, 0L);

			// Null parameters leave the message without its JSON field set.
			if (inputParameters != null) {
				msg.inputParameters = gson.toJson(inputParameters);
			}

			IIPCInputMessage responseFromServer = otmncLoaderClientManager.sendMessageToServer(msg);

			// A reply of any other message type is treated the same as no reply.
			if (responseFromServer instanceof OTMNCClientInputMessageFromServer) {

				OTMNCClientInputMessageFromServer response = (OTMNCClientInputMessageFromServer) responseFromServer;

				DotNetCoreResponseParameters result = gson.fromJson(response.result,
						DotNetCoreResponseParameters.class);

				return result;

			} else {
				return null;
			}
		}

		else {
			return null;
		}
	}
}
