/*
 * A parameter of a method or event in a type block: name, mode, data type, extent and kind.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A method parameter. Layout: argument name offset and name offset (4 each), 2 reserved bytes,
 * parameter type, mode, extent, data type, crc, flags and full name length (2 each): 24 bytes.
 */
public class MethodParameter implements IParameter
{
	public static final int PARAMETER_DESCRIPTOR_SIZE = 24;

	/**
	 * Parameter modes.
	 */
	public static final int MODE_INPUT = 1;

	public static final int MODE_OUTPUT = 2;

	public static final int MODE_INPUT_OUTPUT = 3;

	public static final int MODE_RETURN = 4;

	/**
	 * Parameter kinds.
	 */
	public static final int TYPE_VARIABLE = 2;

	public static final int TYPE_TABLE = 3;

	public static final int TYPE_BUFFER = 4;

	public static final int TYPE_DATASET = 6;

	protected TextArea textArea;

	protected int parameterNum;

	protected long argument_name_offset;

	protected long name_offset;

	protected int parameter_type;

	protected int parameter_mode;

	protected int extent;

	protected int data_type;

	protected int crc_value;

	protected int parameter_flags;

	protected int full_name_length;

	public MethodParameter(TextArea textArea, int parameterNum)
	{
		this.textArea = textArea;
		this.parameterNum = parameterNum;
	}

	public void read(BufferedRandomAccessFile rfile, long parameter_offset) throws IOException
	{
		rfile.seek(parameter_offset);
		argument_name_offset = RCodeUtils.readLong(rfile);
		name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[2]);
		parameter_type = RCodeUtils.readShort(rfile);
		parameter_mode = RCodeUtils.readShort(rfile);
		extent = RCodeUtils.readShort(rfile);
		data_type = RCodeUtils.readShort(rfile);
		crc_value = RCodeUtils.readShort(rfile);
		parameter_flags = RCodeUtils.readShort(rfile);
		full_name_length = RCodeUtils.readShort(rfile);
	}

	public int size()
	{
		return PARAMETER_DESCRIPTOR_SIZE;
	}

	/**
	 * @return the name, or "p" and the position when the parameter has none.
	 */
	public String getName()
	{
		String name = name_offset <= 0 ? null : textArea.getString(name_offset);
		return name == null || name.length() == 0 ? "p" + parameterNum : name;
	}

	public String getMode()
	{
		switch (parameter_mode)
		{
			case MODE_OUTPUT:
				return "OUTPUT";
			case MODE_INPUT_OUTPUT:
				return "INPUT-OUTPUT";
			case MODE_RETURN:
				return "RETURN";
			default:
				return "INPUT";
		}
	}

	/**
	 * @return the class name for an object parameter, else the ABL name of the data type.
	 */
	public String getDataType()
	{
		if (argument_name_offset > 0)
		{
			String typeName = textArea.getString(argument_name_offset);
			if (typeName != null && typeName.length() > 0)
			{
				return typeName;
			}
		}
		return DataTypes.dTypeToDataType(data_type).getABLName(true);
	}

	public int getExtent()
	{
		return extent;
	}

	public ParameterType getParameterType()
	{
		switch (parameter_type)
		{
			case TYPE_TABLE:
				return ParameterType.TABLE;
			case TYPE_BUFFER:
				return ParameterType.BUFFER;
			case TYPE_DATASET:
				return ParameterType.DATASET;
			default:
				return ParameterType.VARIABLE;
		}
	}

	@Override
	public String toString()
	{
		return getMode() + " " + getName() + " AS " + getDataType();
	}
}
