/*
 * A method or constructor of a class in a type block, or the getter or setter of a property:
 * name, return type, extent, flags and parameters.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A method element. Layout: name offset and return type name offset (4 each), 6 reserved bytes,
 * method bits, return type, parameter count (2 each), 2 reserved bytes, extent (2), 32 spare
 * bytes: 56 bytes, followed by the parameters.
 */
public class MethodElement extends AccessibleClassElement
{
	public static final int METHOD_DESCRIPTOR_SIZE = 56;

	public static final int CONSTRUCTOR_METHOD = 0x0001;

	public static final int OVERRIDE_METHOD = 0x0002;

	public static final int FINAL_METHOD = 0x0004;

	protected long type_name_offset;

	protected int method_bits;

	protected int return_type;

	protected int param_count;

	protected int extent;

	protected IParameter[] parameters = new IParameter[0];

	public MethodElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		name_offset = RCodeUtils.readLong(rfile);
		type_name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[6]);
		method_bits = RCodeUtils.readShort(rfile);
		return_type = RCodeUtils.readShort(rfile);
		param_count = RCodeUtils.readShort(rfile);
		rfile.read(new byte[2]);
		extent = RCodeUtils.readShort(rfile);
		List<IParameter> list = new ArrayList<IParameter>();
		long position = element_position + METHOD_DESCRIPTOR_SIZE;
		for (int i = 0; i < param_count; i++)
		{
			MethodParameter parameter = new MethodParameter(textArea, i);
			parameter.read(rfile, position);
			position += parameter.size();
			list.add(parameter);
		}
		parameters = list.toArray(new IParameter[list.size()]);
	}

	public int size()
	{
		int size = METHOD_DESCRIPTOR_SIZE;
		for (IParameter parameter : parameters)
		{
			size += ((MethodParameter) parameter).size();
		}
		return size;
	}

	public IParameter[] getParameters()
	{
		return parameters.clone();
	}

	/**
	 * @return the class name of an object return value, else the ABL name of the return type.
	 */
	public String getReturnType()
	{
		if (type_name_offset > 0)
		{
			String typeName = textArea.getString(type_name_offset);
			if (typeName != null && typeName.length() > 0)
			{
				return typeName;
			}
		}
		return DataTypes.dTypeToDataType(return_type).getABLName(true);
	}

	public int getExtent()
	{
		return extent;
	}

	public boolean isConstructor()
	{
		return (method_bits & CONSTRUCTOR_METHOD) != 0;
	}

	public boolean isOverride()
	{
		return (method_bits & OVERRIDE_METHOD) != 0;
	}

	public boolean isFinal()
	{
		return (method_bits & FINAL_METHOD) != 0;
	}

	public void print()
	{
		System.out.println("Method: " + getName() + " returns " + getReturnType() + " parameters " + parameters.length);
	}
}
