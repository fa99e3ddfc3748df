/*
 * The interface that the new-interface wizard generates: name and package, the interfaces it
 * inherits, and the header comment's purpose and description. The class and enum that the
 * other wizards generate extend it.
 */
package com.daltelin.core.metadata;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An interface to generate.
 */
public class InterfaceInfo
{
	private String className = "";

	private String packageName = "";

	private Set<ITypeInfo> interfaces = new LinkedHashSet<ITypeInfo>();

	private String description = "";

	private String purpose = "";

	public InterfaceInfo()
	{
	}

	public String getClassName()
	{
		return className;
	}

	/**
	 * @throws InvalidNameException when the name is not a valid class name
	 */
	public void setClassName(String className) throws InvalidNameException
	{
		if (!OOABLUtil.isValidClassName(className))
		{
			throw new InvalidNameException("Invalid class name: " + className);
		}
		this.className = className;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName == null ? "" : packageName;
	}

	/**
	 * @return the package and the name, joined by a dot.
	 */
	public String getQualifiedName()
	{
		return packageName.length() == 0 ? className : packageName + "." + className;
	}

	/**
	 * @return the full names of the interfaces that the type implements (or, for an interface,
	 *         inherits), for the templates.
	 */
	public Set<String> getInterfaceNames()
	{
		Set<String> names = new LinkedHashSet<String>();
		for (ITypeInfo type : interfaces)
		{
			names.add(type.getFullName());
		}
		return names;
	}

	/**
	 * @param interfaces the interfaces that the wizard chose.
	 */
	public void setInterfaceNames(Set<ITypeInfo> interfaces)
	{
		this.interfaces = new LinkedHashSet<ITypeInfo>(interfaces);
	}

	public boolean isImplements()
	{
		return !interfaces.isEmpty();
	}

	/**
	 * @return <code>true</code> when the interface inherits other interfaces.
	 */
	public boolean isInherited()
	{
		return isImplements();
	}

	/**
	 * @return the interfaces and, recursively, the interfaces they inherit.
	 */
	public Set<ITypeInfo> getAllInterfacesInHierarchy()
	{
		Set<ITypeInfo> all = new LinkedHashSet<ITypeInfo>();
		for (ITypeInfo type : interfaces)
		{
			addWithInherited(type, all);
		}
		return all;
	}

	private static void addWithInherited(ITypeInfo type, Set<ITypeInfo> all)
	{
		if (type != null && all.add(type))
		{
			for (ITypeInfo inherited : type.getInterfaces())
			{
				addWithInherited(inherited, all);
			}
		}
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getPurpose()
	{
		return purpose;
	}

	public void setPurpose(String purpose)
	{
		this.purpose = purpose;
	}
}
