/*
 * What the type block of a class's r-code tells about the class: its name, base class,
 * interfaces and members.
 */
package com.daltelin.core.reflect;

import java.util.ArrayList;
import java.util.List;

/**
 * The class information of an r-code file.
 */
public class RCodeClassInfo
{
	private final TypeBlock typeBlock;

	public RCodeClassInfo(TypeBlock typeBlock)
	{
		this.typeBlock = typeBlock;
	}

	/**
	 * @return the full name of the class.
	 */
	public String getName()
	{
		return typeBlock.getHeader().getName();
	}

	/**
	 * @return the full name of the base class.
	 */
	public String getBaseType()
	{
		TypeInformation baseType = typeBlock.getBaseType();
		return baseType == null ? null : baseType.getName();
	}

	public String[] getInterfaces()
	{
		TypeInformation[] interfaces = typeBlock.getInterfaces();
		String[] names = new String[interfaces.length];
		for (int i = 0; i < interfaces.length; i++)
		{
			names[i] = interfaces[i].getName();
		}
		return names;
	}

	/**
	 * @return the element descriptors; each holds its element when that was read.
	 */
	public List<ElementDescriptor> getElements()
	{
		return typeBlock.getElements();
	}

	/**
	 * @return the elements that were read, of the given class.
	 */
	public <T extends AccessibleClassElement> List<T> getElements(Class<T> kind)
	{
		List<T> list = new ArrayList<T>();
		for (ElementDescriptor descriptor : typeBlock.getElements())
		{
			if (kind.isInstance(descriptor.getElement()))
			{
				list.add(kind.cast(descriptor.getElement()));
			}
		}
		return list;
	}

	public void print()
	{
		System.out.println("Class: " + getName() + " inherits " + getBaseType());
		for (ElementDescriptor descriptor : typeBlock.getElements())
		{
			if (descriptor.getElement() != null)
			{
				descriptor.getElement().print();
			}
		}
	}
}
