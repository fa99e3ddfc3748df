/*
 * A property of a class in a type block. Its flags say whether it is stored as a variable and
 * whether it has a getter and a setter and of which access; those parts follow the property's
 * own 16 bytes in that order.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A property element. Layout: name offset and flags (4 each), 8 reserved bytes, then the
 * variable, getter and setter when the flags say so.
 */
public class PropertyElement extends AccessibleClassElement
{
	public static final int PROPERTY_DESCRIPTOR_SIZE = 16;

	public static final int PROP_AS_VARIABLE = 0x0001;

	public static final int PROP_GETTER = 0x0002;

	public static final int PROP_SETTER = 0x0004;

	public static final int PROP_GETTER_PUBLIC = 0x0008;

	public static final int PROP_GETTER_PROTECTED = 0x0010;

	public static final int PROP_GETTER_PRIVATE = 0x0020;

	public static final int PROP_SETTER_PUBLIC = 0x0040;

	public static final int PROP_SETTER_PROTECTED = 0x0080;

	public static final int PROP_SETTER_PRIVATE = 0x0100;

	protected int property_flags;

	protected VariableElement variable;

	protected MethodElement getter;

	protected MethodElement setter;

	public PropertyElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	public void read(BufferedRandomAccessFile rfile, long elementPosition) throws IOException
	{
		rfile.seek(elementPosition);
		name_offset = RCodeUtils.readLong(rfile);
		property_flags = RCodeUtils.readLong(rfile);
		rfile.read(new byte[8]);
		if (propertyAsVariable())
		{
			variable = new VariableElement(textArea, accessor);
			variable.read(rfile, rfile.getFilePointer());
		}
		if (hasGetter())
		{
			getter = new MethodElement(textArea, new AccessorInformation(isGetterPublic(), isGetterProtected(), isStatic(), false, isSerializable(), isNonSerializable()));
			long getterPosition = rfile.getFilePointer();
			getter.read(rfile, getterPosition);
			rfile.seek(getterPosition + getter.size());
		}
		if (hasSetter())
		{
			setter = new MethodElement(textArea, new AccessorInformation(isSetterPublic(), isSetterProtected(), isStatic(), false, isSerializable(), isNonSerializable()));
			setter.read(rfile, rfile.getFilePointer());
		}
	}

	public int size()
	{
		int size = PROPERTY_DESCRIPTOR_SIZE;
		size += variable == null ? 0 : variable.size();
		size += getter == null ? 0 : getter.size();
		size += setter == null ? 0 : setter.size();
		return size;
	}

	private boolean has(int flag)
	{
		return (property_flags & flag) != 0;
	}

	public boolean propertyAsVariable()
	{
		return has(PROP_AS_VARIABLE);
	}

	public boolean hasGetter()
	{
		return has(PROP_GETTER);
	}

	public boolean hasSetter()
	{
		return has(PROP_SETTER);
	}

	public boolean isGetterPublic()
	{
		return has(PROP_GETTER_PUBLIC);
	}

	public boolean isGetterProtected()
	{
		return has(PROP_GETTER_PROTECTED);
	}

	public boolean isGetterPrivate()
	{
		return has(PROP_GETTER_PRIVATE);
	}

	public boolean isSetterPublic()
	{
		return has(PROP_SETTER_PUBLIC);
	}

	public boolean isSetterProtected()
	{
		return has(PROP_SETTER_PROTECTED);
	}

	public boolean isSetterPrivate()
	{
		return has(PROP_SETTER_PRIVATE);
	}

	public boolean canRead()
	{
		return isGetterPublic() || isGetterProtected() || isGetterPrivate();
	}

	public boolean canWrite()
	{
		return isSetterPublic() || isSetterProtected() || isSetterPrivate();
	}

	/**
	 * @return the extent of the variable part, 0 without one.
	 */
	public int getExtent()
	{
		return variable == null ? 0 : variable.getExtent();
	}

	public VariableElement getVariable()
	{
		return variable;
	}

	public void print()
	{
		System.out.println("Property: " + getName() + " flags " + property_flags);
	}
}
