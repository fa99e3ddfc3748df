/*
 * A class data type of the code model, known by name: a plain type such as
 * "Progress.Lang.Object", a generic type with its type arguments such as
 * "System.Collections.Generic.List<CHARACTER>", or an inner type such as "Outer+Inner".
 * OTMUtil builds the generic and inner forms from ABL and .NET type names.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ITypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A non-scalar data type.
 */
public class DataType implements IDataType
{
	private static final long serialVersionUID = 1L;

	/**
	 * The type name without type arguments, e.g. "System.Collections.Generic.List".
	 */
	@Expose(serialize = true, deserialize = true)
	private final String baseName;

	@Expose(serialize = true, deserialize = true)
	private List<IDataType> typeArguments = Collections.emptyList();

	/**
	 * For an inner type, the type that holds it.
	 */
	@Expose(serialize = true, deserialize = true)
	private IDataType outerType = null;

	public DataType(String name)
	{
		this.baseName = name;
	}

	/**
	 * A generic type with its type arguments.
	 */
	public DataType(String baseName, List<IDataType> typeArguments)
	{
		this.baseName = baseName;
		this.typeArguments = new ArrayList<IDataType>(typeArguments);
	}

	/**
	 * An inner type of the outer type.
	 */
	public DataType(IDataType outerType, String innerName)
	{
		this.baseName = innerName;
		this.outerType = outerType;
	}

	public String getDataTypeName()
	{
		return getABLName(false);
	}

	public boolean isScalar()
	{
		return false;
	}

	public ITypeInfo getObjectType()
	{
		return null;
	}

	public int getExtent()
	{
		return 0;
	}

	/**
	 * The ABL form: outer+inner, and type arguments in angle brackets, e.g. "List<CHARACTER>".
	 * The case of class names is kept; the flag applies to the scalar type arguments.
	 */
	public String getABLName(boolean uppercase)
	{
		StringBuilder builder = new StringBuilder();
		if (outerType != null)
		{
			builder.append(outerType.getABLName(uppercase)).append('+');
		}
		builder.append(baseName);
		if (!typeArguments.isEmpty())
		{
			builder.append('<');
			for (int i = 0; i < typeArguments.size(); i++)
			{
				builder.append(i > 0 ? "," : "").append(typeArguments.get(i).getABLName(uppercase));
			}
			builder.append('>');
		}
		return builder.toString();
	}

	public IDataType getCLRType()
	{
		return this;
	}

	/**
	 * The .NET form: outer+inner, and for a generic type the arity and the type arguments, e.g.
	 * "System.Collections.Generic.List`1[[System.String]]".
	 */
	public String getDotNetName()
	{
		StringBuilder builder = new StringBuilder();
		if (outerType != null)
		{
			builder.append(outerType.getDotNetName()).append('+');
		}
		builder.append(baseName);
		if (!typeArguments.isEmpty())
		{
			builder.append('`').append(typeArguments.size()).append('[');
			for (int i = 0; i < typeArguments.size(); i++)
			{
				builder.append(i > 0 ? "," : "").append('[').append(typeArguments.get(i).getDotNetName()).append(']');
			}
			builder.append(']');
		}
		return builder.toString();
	}

	public String getBaseTypeName()
	{
		return outerType == null ? baseName : outerType.getBaseTypeName() + "+" + baseName;
	}

	/**
	 * @return the base name with the arity of a generic type, e.g. "List`1", or
	 *         <code>null</code> for a type that is not generic.
	 */
	public String getGenericTypeName()
	{
		return typeArguments.isEmpty() ? null : getBaseTypeName() + "`" + typeArguments.size();
	}

	public List<IDataType> getTypeArguments()
	{
		return Collections.unmodifiableList(typeArguments);
	}

	public boolean hasChildren()
	{
		return !typeArguments.isEmpty();
	}

	public List<IDataType> getChildren()
	{
		return getTypeArguments();
	}

	public boolean isInnerTypeName()
	{
		return outerType != null;
	}

	public IDataType getInnerTypeName()
	{
		return outerType == null ? null : new DataType(baseName, typeArguments);
	}

	public IDataType getOuterTypeName()
	{
		return outerType;
	}

	public IDataType getScalarTypeName()
	{
		return null;
	}

	public Object getDefaultValue()
	{
		return null;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof IDataType) || ((IDataType) obj).isScalar())
		{
			return false;
		}
		return getABLName(true).equalsIgnoreCase(((IDataType) obj).getABLName(true));
	}

	@Override
	public int hashCode()
	{
		return getABLName(true).toUpperCase().hashCode();
	}

	@Override
	public String toString()
	{
		return getABLName(false);
	}
}
