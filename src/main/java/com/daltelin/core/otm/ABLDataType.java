/*
 * The data type of a member of the object type model: the data type code of the runtime (see
 * DataTypes.DTYPE_*) and the type's name, which for a class type is the class name.
 */
package com.daltelin.core.otm;

import com.daltelin.core.metadata.DataTypes;

/**
 * A member's data type.
 */
public class ABLDataType
{
	/**
	 * The type of a member whose type is not known.
	 */
	public static final ABLDataType UNKNOWN = new ABLDataType(DataTypes.DTYPE_UNKNOWNFLD, DataTypes.DTNAME_UNKNOWN_DATATYPE);

	private final int dType;

	private final String dataTypeName;

	public ABLDataType(int dType, String dataTypeName)
	{
		this.dType = dType;
		this.dataTypeName = dataTypeName;
	}

	/**
	 * @return the data type code.
	 */
	public int getDType()
	{
		return dType;
	}

	public String getDataTypeName()
	{
		return dataTypeName;
	}

	/**
	 * @return <code>true</code> for a class type.
	 */
	public boolean isClass()
	{
		return dType == DataTypes.DTYPE_OBJECTFLD;
	}

	@Override
	public String toString()
	{
		return dataTypeName;
	}
}
