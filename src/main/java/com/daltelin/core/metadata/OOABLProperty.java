/*
 * A property of generated code: name, type, extent, access mode, the modes of its getter and
 * setter, whether they exist and get a body, the static, abstract, override and NO-UNDO
 * modifiers, and its annotations. DataTypeProperty and ReferenceProperty are its two kinds.
 */
package com.daltelin.core.metadata;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A property to generate.
 */
public abstract class OOABLProperty
{
	private String name;

	private String type;

	private int extent;

	private int mode = AccessMode.PUBLIC.getMode();

	private int getMode = AccessMode.PUBLIC.getMode();

	private int setMode = AccessMode.PUBLIC.getMode();

	private boolean get = true;

	private boolean set = true;

	private boolean getBody;

	private boolean setBody;

	private boolean isStatic;

	private boolean isAbstract;

	private boolean isOverride;

	private boolean noUndo;

	private final Set<AnnotationInfo> annotations = new LinkedHashSet<AnnotationInfo>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the data type or class name.
	 */
	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public int getExtent()
	{
		return extent;
	}

	public void setExtent(int extent)
	{
		this.extent = extent;
	}

	/**
	 * @return the access mode number, an index into Mode.ACESSORS.
	 */
	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getGetMode()
	{
		return getMode;
	}

	public void setGetMode(int getMode)
	{
		this.getMode = getMode;
	}

	public int getSetMode()
	{
		return setMode;
	}

	public void setSetMode(int setMode)
	{
		this.setMode = setMode;
	}

	public boolean isGet()
	{
		return get;
	}

	public void setGet(boolean get)
	{
		this.get = get;
	}

	public boolean isSet()
	{
		return set;
	}

	public void setSet(boolean set)
	{
		this.set = set;
	}

	public boolean isGetBody()
	{
		return getBody;
	}

	public void setGetBody(boolean getBody)
	{
		this.getBody = getBody;
	}

	public boolean isSetBody()
	{
		return setBody;
	}

	public void setSetBody(boolean setBody)
	{
		this.setBody = setBody;
	}

	public boolean isStatic()
	{
		return isStatic;
	}

	public void setStatic(boolean isStatic)
	{
		this.isStatic = isStatic;
	}

	public boolean isAbstract()
	{
		return isAbstract;
	}

	public void setAbstract(boolean isAbstract)
	{
		this.isAbstract = isAbstract;
	}

	public boolean isOverride()
	{
		return isOverride;
	}

	public void setOverride(boolean isOverride)
	{
		this.isOverride = isOverride;
	}

	public boolean isNoUndo()
	{
		return noUndo;
	}

	public void setNoUndo(boolean noUndo)
	{
		this.noUndo = noUndo;
	}

	public Set<AnnotationInfo> getAnnotations()
	{
		return annotations;
	}
}
