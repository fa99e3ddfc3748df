/*
 * Holds the metadata of one column: name, data type, label, extent, initial value and an optional
 * LIKE source column. Every constructor but the parent-only one chains to the label-taking one.
 * setLikeField takes the data type, and the label when it is still empty, from the source column.
 * Equality and hashing use only the name (through the ABL identifier helpers), the data type and
 * the LIKE column.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

public class Column extends CodeElementInfo implements IColumnInfo
{

	private static final long serialVersionUID = 1L;

	private String name;

	private IDataType dataType;

	/**
	 * Kept apart from likeField; setLikeField does not fill in this name.
	 */
	private String likeFieldName = "";

	private String label = "";

	private IColumnInfo likeField;
	
	private int extent;

	private String initialValue = "";

	private boolean isUnknownInitialValue = false;

	@Override
	public boolean isUnknownInitialValue()
	{
		return isUnknownInitialValue;
	}

	public void setUnknownInitialValue( boolean isUnknownInitialValue )
	{
		this.isUnknownInitialValue = isUnknownInitialValue;
	}

	@Override
	public String getInitialValue()
	{
		return initialValue;
	}

	public void setInitialValue( String initialValue )
	{
		this.initialValue = initialValue;
	}

	/**
	 * Constructor for Column
	 */
	public Column( ICodeElementInfo parent)
	{
		super( parent );
	}

	/**
	 * Constructor for Column
	 */
	public Column( ICodeElementInfo parent, String name, IDataType dataType, int extent)
	{
		// Passes a null label, so label ends up null instead of the empty default, and a later
		// setLikeField will not copy the LIKE column's label.
		this(parent, name, dataType, null, extent);
	}

	/**
	 * Constructor for Column
	 */
	public Column( ICodeElementInfo parent, String name, IDataType dataType, int extent, String initialValue)
	{
		this(parent, name, dataType, null, extent);
		// Set after delegation because the chained constructor has no initial-value parameter.
		this.initialValue = initialValue;
	}

	/**
	 * Constructor for Column
	 */
	public Column( ICodeElementInfo parent, String name, IDataType dataType, String label, int extent )
	{
		super( parent );
		this.name = name;
		this.dataType = dataType;
		this.label = label;
		this.extent = extent;
	}

	/*
	 * @see IColumnInfo#getDataType()
	 */
	public IDataType getDataType()
	{
		return dataType;
	}

	/*
	 * @see IColumnInfo#getLikeField()
	 */
	public IColumnInfo getLikeField()
	{
		return likeField;
	}

	@Override
	public String getName()
	{
		// Returns an empty string for a null name, so equals, hashCode and toString get no null
		// from here.
		return name == null ? "" : name;
	}

	public void accept( IOpenEdgeElementVisitor visitor )
	{
		// A visitor that reports done receives no further visits.
		if (visitor.isDone())
		{
			return;
		}
		visitor.visit(this);
	}

	public void setDataType(IDataType dt)
	{
		this.dataType = dt;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setLikeFieldName(String likeFieldName)
	{
		this.likeFieldName = likeFieldName;
	}

	public String getLikeFieldName()
	{
		return likeFieldName;
	}

	@Override
	public int getType()
	{
		return 24;
	}

	@Override
	public IElementDescriptor getDescription()
	{
		return new ElementDescriptor(toString());
	}

	@Override
	public boolean equals( Object otherObject )
	{
		if (this == otherObject)
		{
			return true;
		}
		if (otherObject == null)
		{
			return false;
		}
		if ( ! (otherObject instanceof IColumnInfo) )
		{
			return false;
		}
		// Any IColumnInfo implementation can match, not only Column; label, extent, initial value
		// and likeFieldName are not compared.
		IColumnInfo otherColumn = (IColumnInfo) otherObject;
		if ( ! CorePdtUtil.equivalentABLIdentifier(getName(), otherColumn.getName()))
		{
			return false;
		}
		if (dataType == null)
		{
			if (otherColumn.getDataType() != null)
			{
				return false;
			}
		}
		else
		{
			if ( ! dataType.equals(otherColumn.getDataType()) )
			{
				return false;
			}
		}

		if (getLikeField() == null)
		{
			if (otherColumn.getLikeField() != null)
			{
				return false;
			}
		}
		else
		{
			// Delegates to the LIKE column's own equals; for a Column that repeats this same check
			// one level down.
			if ( ! getLikeField().equals(otherColumn.getLikeField()) )
			{
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Hashes the LIKE field object, as equals compares it, so equal columns hash alike.
	 */
	@Override
	public int hashCode() 
	{
		// Example: a name alone gives its normalized hash; a data type hashing to 2 adds 22, and a
		// LIKE column hashing to 3 adds 51.
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		if(dataType != null)
			hash += dataType.hashCode() * 11;
		if(getLikeField() != null) 
			hash += getLikeField().hashCode() * 17;
		return hash;
	}
	
	@Override
	public String toString()
	{
		// Example: a column named custNum with a data type gives "custNum " followed by the type's
		// ABL name; without a data type the result still ends in the space.
		StringBuilder buffer = new StringBuilder(getName());
		buffer.append(" ");
		IDataType dataType = getDataType();
		if (dataType != null)
		{
			buffer.append(dataType.getABLName(false));
		}
		return buffer.toString();
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel( String label )
	{
		this.label = label;
	}

	public void setLikeField( IColumnInfo columnInfo )
	{
		likeField = columnInfo;
		// Only an empty label is replaced; a null label, as the label-less constructors leave it,
		// or any set text is kept.
		if("".equals(label))
		{
			label = columnInfo.getLabel();
		}
		// The data type is always overwritten by the LIKE column's, discarding any earlier
		// setDataType value; columnInfo must be non-null since it is dereferenced.
		dataType = columnInfo.getDataType();
	}

	public int getExtent()
	{
		return extent;
	}

	public void setExtent( int extent )
	{
		this.extent = extent;
	}
	
}
