/*
 * The parameters of a request of the IDE to the .NET type loader, sent as JSON: a type or
 * assembly name, a path, a type with its library, or the library-loaded flag, as the request
 * needs.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.messages;

import com.google.gson.annotations.Expose;
import com.daltelin.core.otm.OBLibraryInfo;
import com.daltelin.core.otm.OBTypeInfo;

/**
 * Parameters of a loader request.
 */
public class DotNetCoreRequestParameters
{
	@Expose
	private String name;

	@Expose
	private String path;

	@Expose
	private OBTypeInfo typeInfo;

	@Expose
	private OBLibraryInfo libraryInfo;

	@Expose
	private boolean libLoadSuccessful;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public OBTypeInfo getTypeInfo()
	{
		return typeInfo;
	}

	public void setTypeInfo(OBTypeInfo typeInfo)
	{
		this.typeInfo = typeInfo;
	}

	public OBLibraryInfo getLibraryInfo()
	{
		return libraryInfo;
	}

	public void setLibraryInfo(OBLibraryInfo libraryInfo)
	{
		this.libraryInfo = libraryInfo;
	}

	public boolean isLibLoadSuccessful()
	{
		return libLoadSuccessful;
	}

	public void setLibLoadSuccessful(boolean libLoadSuccessful)
	{
		this.libLoadSuccessful = libLoadSuccessful;
	}
}
