/*
 * A data member of a generated class: name, data type, access mode and NO-UNDO.
 */
package com.daltelin.core.metadata;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A data member to generate.
 */
public class Field
{
	private final String name;

	private final String dataType;

	private final int mode;

	private final boolean noUndo;

	private final Set<AnnotationInfo> annotations = new LinkedHashSet<AnnotationInfo>();

	public Field(String name, String dataType, int mode, boolean noUndo)
	{
		this.name = name;
		this.dataType = dataType;
		this.mode = mode;
		this.noUndo = noUndo;
	}

	public String getName()
	{
		return name;
	}

	public String getDataType()
	{
		return dataType;
	}

	public int getMode()
	{
		return mode;
	}

	public boolean isNoUndo()
	{
		return noUndo;
	}

	public Set<AnnotationInfo> getAnnotations()
	{
		return annotations;
	}
}
