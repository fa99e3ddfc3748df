/*
 * Describes a column by its name, data type, label, extent and initial value.
 */
package com.daltelin.core.metadata;

public interface IColumnInfo extends ICodeElementInfo
{

	String getName();

	IDataType getDataType();

	IColumnInfo getLikeField();
	
	String getLabel();

	int getExtent();

	String getInitialValue();

	boolean isUnknownInitialValue();
}
