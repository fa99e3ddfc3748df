/*
 * The answer of the .NET type loader to a request, sent as JSON: a result list, a result code,
 * a loaded flag, a type, or the classes and interfaces of an assembly, as the request needs.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.messages;

import com.google.gson.annotations.Expose;
import com.daltelin.core.otm.OBTypeInfo;

import java.util.List;

/**
 * Parameters of a loader answer.
 */
public class DotNetCoreResponseParameters
{
	@Expose
	private String[] result;

	@Expose
	private int resultCode;

	@Expose
	private boolean isloaded;

	@Expose
	private OBTypeInfo typeInfo;

	@Expose
	private List<String> classes;

	@Expose
	private List<String> interfaces;

	public String[] getResult()
	{
		return result;
	}

	public void setResult(String[] result)
	{
		this.result = result;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}

	public boolean isIsloaded()
	{
		return isloaded;
	}

	public void setIsloaded(boolean isloaded)
	{
		this.isloaded = isloaded;
	}

	public OBTypeInfo getTypeInfo()
	{
		return typeInfo;
	}

	public void setTypeInfo(OBTypeInfo typeInfo)
	{
		this.typeInfo = typeInfo;
	}

	public List<String> getClasses()
	{
		return classes;
	}

	public void setClasses(List<String> classes)
	{
		this.classes = classes;
	}

	public List<String> getInterfaces()
	{
		return interfaces;
	}

	public void setInterfaces(List<String> interfaces)
	{
		this.interfaces = interfaces;
	}
}
