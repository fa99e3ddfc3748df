/*
 * A class, interface or enum of the object type model, with its base type, interfaces and
 * members.
 */
package com.daltelin.core.ooabl.model;

/**
 * A type of the object type model.
 */
public interface ITypeInfo extends IElementInfo
{
	/**
	 * @return the name as shown, with generic arguments in angle brackets.
	 */
	public String getDisplayName();

	public String getShortDisplayName();

	public String getShortName();

	public String getPackageName();

	public boolean isClass();

	public boolean isInterface();

	public boolean isSerializable();

	public boolean isAbstract();

	public boolean isFinal();

	public boolean isStatic();

	public boolean isBrowsable();

	public boolean isGeneric();

	public boolean isConstructedType();

	public String[] getGenericArguments();

	public String getBaseTypeName();

	public ITypeInfo getBaseType();

	public String[] getInterfaceNames();

	public ITypeInfo[] getInterfaces();

	public IMemberInfo[] getMembers();

	public IMemberInfo[] getMembers(boolean includeInherited);

	public IMethodInfo[] getConstructors();

	/**
	 * @return the r-code file of a type that comes from r-code, else <code>null</code>.
	 */
	public String getRfilePath();
}
