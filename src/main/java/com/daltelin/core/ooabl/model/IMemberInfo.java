/*
 * A member of a type in the object type model: a method, constructor, property, event or data
 * member.
 */
package com.daltelin.core.ooabl.model;

/**
 * A member of a type.
 */
public interface IMemberInfo extends IElementInfo
{
	/**
	 * The groups the object browser shows members in.
	 */
	public static enum Group
	{
		Constructors,
		Methods,
		Properties,
		Events,
		DataMembers
	}

	public Group getMemberGroup();

	public String getShortName();

	public ITypeInfo getTypeInfo();

	/**
	 * @return the kind of member as a word.
	 */
	public String getMemberType();

	/**
	 * @return the kind of member as a number.
	 */
	public int getMemberType1();

	public String getDataType();

	public boolean isPublic();

	public boolean isProtected();

	public boolean isPrivate();

	public boolean isPackageProtected();

	public boolean isPackagePrivate();

	public boolean isFinal();

	public boolean isStatic();

	public boolean isAbstract();

	/**
	 * @return <code>true</code> when the other member is the same member of another type.
	 */
	public boolean equalsIgnoreTypeInfo(IMemberInfo other);
}
