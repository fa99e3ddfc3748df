/*
 * A data member of a type in the object type model. PropertyInfo extends it.
 */
package com.daltelin.core.otm;

/**
 * A variable member.
 */
public class VariableInfo extends MemberInfo
{
	public VariableInfo(OBTypeInfo typeInfo, String memberName, int memberType)
	{
		super(typeInfo, memberName, memberType);
	}
}
