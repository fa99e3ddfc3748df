/*
 * Access and modifier flags given directly, for the parts of an element that have no element
 * descriptor of their own: a property's variable, getter and setter, a table's fields.
 */
package com.daltelin.core.reflect;

/**
 * Fixed access and modifier flags. An element that is neither public, protected nor package
 * level is private.
 */
public class AccessorInformation implements IAccessorInformation
{
	private final boolean isPublic;

	private final boolean isProtected;

	private final boolean isStatic;

	private final boolean isAbstract;

	private final boolean isSerializable;

	private final boolean isNonSerializable;

	private boolean isPackagePrivate = false;

	private boolean isPackageProtected = false;

	public AccessorInformation(boolean isPublic, boolean isProtected, boolean isStatic, boolean isAbstract,
			boolean isSerializable, boolean isNonSerializable)
	{
		this.isPublic = isPublic;
		this.isProtected = isProtected;
		this.isStatic = isStatic;
		this.isAbstract = isAbstract;
		this.isSerializable = isSerializable;
		this.isNonSerializable = isNonSerializable;
	}

	public void setIspackagePrivate(boolean isPackagePrivate)
	{
		this.isPackagePrivate = isPackagePrivate;
	}

	public void setIspackageProtected(boolean isPackageProtected)
	{
		this.isPackageProtected = isPackageProtected;
	}

	public boolean isPublic()
	{
		return isPublic;
	}

	public boolean isProtected()
	{
		return isProtected;
	}

	public boolean isPrivate()
	{
		return !isPublic && !isProtected && !isPackagePrivate && !isPackageProtected;
	}

	public boolean isPackagePrivate()
	{
		return isPackagePrivate;
	}

	public boolean isPackageProtected()
	{
		return isPackageProtected;
	}

	public boolean isStatic()
	{
		return isStatic;
	}

	public boolean isAbstract()
	{
		return isAbstract;
	}

	public boolean isSerializable()
	{
		return isSerializable;
	}

	public boolean isNonSerializable()
	{
		return isNonSerializable;
	}
}
