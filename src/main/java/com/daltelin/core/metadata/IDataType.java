/*
 * A data type of the code model: a scalar type, a class type or a table/dataset handle type.
 */
package com.daltelin.core.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * A data type of the code model: a scalar type, a class type or a table/dataset handle type.
 */
public interface IDataType extends Serializable
{

	/**
	 * @return the name of the type as written, e.g. "INTEGER" or "Progress.Lang.Object".
	 */
	public String getDataTypeName();

	/**
	 * @return <code>true</code> for the built-in scalar types, <code>false</code> for class types.
	 */
	public boolean isScalar();

	/**
	 * @return the class type described, when it is known, else <code>null</code>.
	 */
	public ITypeInfo getObjectType();

	public int getExtent();

	/**
	 * @return the name in ABL spelling, upper or lower case for the scalar types.
	 */
	public String getABLName(boolean uppercase);

	/**
	 * @return the .NET type that this type maps to.
	 */
	public IDataType getCLRType();

	public String getDotNetName();

	/**
	 * @return the name without type arguments.
	 */
	public String getBaseTypeName();

	public String getGenericTypeName();

	public List<IDataType> getTypeArguments();

	public boolean hasChildren();

	public List<IDataType> getChildren();

	public boolean isInnerTypeName();

	public IDataType getInnerTypeName();

	public IDataType getOuterTypeName();

	public IDataType getScalarTypeName();

	public Object getDefaultValue();
}
