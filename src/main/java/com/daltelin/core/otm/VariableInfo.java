/*
 * A data member of a type in the object type model. PropertyInfo extends it.
 */
package com.daltelin.core.otm;

import com.google.gson.annotations.Expose;

/**
 * A variable member.
 */
public class VariableInfo extends MemberInfo
{
	/**
	 * The extent: 0 for a scalar, the number of elements, or -1 for an indeterminate extent.
	 */
	@Expose(serialize = true, deserialize = true)
	private int m_extent = 0;

	public VariableInfo(OBTypeInfo typeInfo, String memberName, int memberType)
	{
		super(typeInfo, memberName, memberType);
	}

	public int getExtent()
	{
		return m_extent;
	}
}
