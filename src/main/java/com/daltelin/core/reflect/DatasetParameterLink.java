/*
 * A data-relation of a dataset of an r-code signature: name, flags, parent and child buffer
 * and the pairs of parent and child fields.
 */
package com.daltelin.core.reflect;

import java.util.ArrayList;
import java.util.List;

/**
 * A dataset relation; the signature reader fills the fields.
 */
public class DatasetParameterLink
{
	public String name;

	public int flag;

	public String parentName;

	public String childName;

	private final List<String> parentFields = new ArrayList<String>();

	private final List<String> childFields = new ArrayList<String>();

	public void addParentField(String field)
	{
		parentFields.add(field);
	}

	public void addChildField(String field)
	{
		childFields.add(field);
	}

	public List<String> getParentFields()
	{
		return new ArrayList<String>(parentFields);
	}

	public List<String> getChildFields()
	{
		return new ArrayList<String>(childFields);
	}
}
