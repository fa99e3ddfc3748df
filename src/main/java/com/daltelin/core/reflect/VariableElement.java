/*
 * A variable of a class, or a field of a temp-table or the variable part of a property: name,
 * type name, data type code, extent and flags.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A variable element. Layout: name offset and type name offset (4 each), 6 reserved bytes, data
 * type, record position, extent, flags and full name length (2 each): 24 bytes.
 */
public class VariableElement extends AccessibleClassElement
{
	public static final int VARIABLE_DESCRIPTOR_SIZE = 24;

	protected long type_name_offset;

	protected int data_type;

	protected int record_position;

	protected int extent;

	protected int flags;

	protected int full_name_length;

	public VariableElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	public void read(BufferedRandomAccessFile rfile, long position) throws IOException
	{
		rfile.seek(position);
		name_offset = RCodeUtils.readLong(rfile);
		type_name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[6]);
		data_type = RCodeUtils.readShort(rfile);
		record_position = RCodeUtils.readShort(rfile);
		extent = RCodeUtils.readShort(rfile);
		flags = RCodeUtils.readShort(rfile);
		full_name_length = RCodeUtils.readShort(rfile);
	}

	public int size()
	{
		return VARIABLE_DESCRIPTOR_SIZE;
	}

	/**
	 * @return the data type code (see DataTypes.DTYPE_*).
	 */
	public int getDataType()
	{
		return data_type;
	}

	/**
	 * @return the class name of an object variable, else <code>null</code>.
	 */
	public String getTypeName()
	{
		return type_name_offset <= 0 ? null : textArea.getString(type_name_offset);
	}

	public int getExtent()
	{
		return extent;
	}

	public void print()
	{
		System.out.println("Variable: " + getName() + " type " + data_type + " extent " + extent);
	}
}
