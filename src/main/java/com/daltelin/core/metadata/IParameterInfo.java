/*
 * A parameter of a method, function, event or procedure.
 */
package com.daltelin.core.metadata;

/**
 * A parameter of a method, function, event or procedure.
 */
public interface IParameterInfo extends ICodeElementInfo
{

	public IBufferInfo getBuffer();

	public IDatasetInfo getDataSet();

	public ITempTableInfo getTempTable();

	public ParameterType getParameterType();

	public IDataType getDataType();
	public ParameterMode getMode();
	public String getName();
	public int getExtent();

	public boolean isParameterizedType();
}
