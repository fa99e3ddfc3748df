/*
 * Lists the OTM operations that the server stub exposes. Each maps to one request id handled in
 * `DotNetCoreServerStub.execute`.
 */
package com.daltelin.core.otm.dotnetcore;

import com.daltelin.core.otm.OBTypeInfo;

import java.util.List;

public interface IDotNetCoreStub {
	
	public int loadGenericType(String typeName);
	
	public boolean loadAssemblyType(String typeName);
	
	public String[] loadAssembly(String assemblyPath);
	
	public void releaseOTMEntries();
	
	public void otmSetAssembliesPath(String path);
	
	public String[] loadRcodeType(String name);
	
	/**
	 * Output goes into the two caller-supplied lists.
	 */
	public void getAssemblyTypes(String assemblyName,List<String> classes,List<String> interfaces);
	
	public void getTypeInfo(OBTypeInfo typeInfo);
	
	public void loadMembers(OBTypeInfo typeInfo);

}
