/*
 * A parameter of a method of the object type model, as the type loader reports it: name, mode
 * (keyword and code), kind (variable, table, buffer …), the ABL data type and the .NET type it
 * maps to, extent, the APPEND and BIND options, and whether the type is a class or generic.
 */
package com.daltelin.core.otm;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * A method parameter of the object type model.
 */
public class ParameterInfo
{
	@Expose
	private String name;

	@Expose
	private String mode;

	@Expose
	private int modeType;

	@Expose
	private int paramType;

	@Expose
	private String dataType;

	@Expose
	private String mappedDataType;

	@Expose
	private String clrDataType;

	@Expose
	private int extent;

	@Expose
	private boolean append;

	@Expose
	private boolean bind;

	@Expose
	private boolean classDataType;

	@Expose
	private boolean generic;

	public ParameterInfo(String name, String mode, int modeType, int paramType, String dataType, String mappedDataType,
			String clrDataType, int extent, boolean append, boolean bind, boolean classDataType, boolean generic)
	{
		this.name = name;
		this.mode = mode;
		this.modeType = modeType;
		this.paramType = paramType;
		this.dataType = dataType;
		this.mappedDataType = mappedDataType;
		this.clrDataType = clrDataType;
		this.extent = extent;
		this.append = append;
		this.bind = bind;
		this.classDataType = classDataType;
		this.generic = generic;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the mode keyword.
	 */
	public String getMode()
	{
		return mode;
	}

	/**
	 * @return the mode code.
	 */
	public int getModeType()
	{
		return modeType;
	}

	/**
	 * @return the kind of parameter.
	 */
	public int getParamType()
	{
		return paramType;
	}

	public String getDataType()
	{
		return dataType;
	}

	/**
	 * @return the ABL data type that the .NET type maps to.
	 */
	public String getMappedDataType()
	{
		return mappedDataType;
	}

	public String getCLRDataType()
	{
		return clrDataType;
	}

	public int getExtent()
	{
		return extent;
	}

	public void setExtent(int extent)
	{
		this.extent = extent;
	}

	public boolean isAppend()
	{
		return append;
	}

	public boolean isBind()
	{
		return bind;
	}

	public boolean isClassDataType()
	{
		return classDataType;
	}

	public boolean isGeneric()
	{
		return generic;
	}

	/**
	 * Parameters are equal when mode, kind, data type (ignoring case) and extent are; the name
	 * doesn't count.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ParameterInfo))
		{
			return false;
		}
		ParameterInfo other = (ParameterInfo) obj;
		return modeType == other.modeType && paramType == other.paramType && extent == other.extent
				&& String.valueOf(dataType).equalsIgnoreCase(String.valueOf(other.dataType));
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(modeType, paramType, extent, String.valueOf(dataType).toUpperCase());
	}
}
