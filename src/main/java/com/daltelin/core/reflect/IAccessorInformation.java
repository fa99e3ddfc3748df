/*
 * The access and modifier flags of a class element of r-code: public, protected, private,
 * package-private, package-protected, static, abstract and (non-)serializable.
 */
package com.daltelin.core.reflect;

/**
 * Access and modifier flags of an element.
 */
public interface IAccessorInformation
{
	public boolean isPublic();

	public boolean isProtected();

	public boolean isPrivate();

	public boolean isPackagePrivate();

	public boolean isPackageProtected();

	public boolean isStatic();

	public boolean isAbstract();

	public boolean isSerializable();

	public boolean isNonSerializable();
}
