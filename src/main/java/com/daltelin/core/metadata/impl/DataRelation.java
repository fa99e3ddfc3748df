/*
 * Describes a relation between a parent and a child buffer through an array of field pairs, with
 * NESTED and recursive flags. Setters fill it in after construction with only a parent. equals and
 * hashCode cover the relation name, both buffer names and the field pairs, but not the two flags.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IFieldPairInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

public class DataRelation extends CodeElementInfo implements IDataRelationInfo
{

	private static final long serialVersionUID = 1L;
	private String childBufferName = "";
	/**
	 * Null until setFieldPairInfos runs; the getter, equals and hashCode treat null and empty
	 * alike.
	 */
	private IFieldPairInfo[] fieldPairs;
	/**
	 * No default, so getName returns null until setName is called, unlike the buffer names, which
	 * start empty.
	 */
	private String name;
	private String parentBufferName = "";
	private boolean isRecursive = false;
	private boolean isNested = false;

	@Override
	public boolean isNested()
	{
		return isNested;
	}

	public void setNested( boolean isNested )
	{
		this.isNested = isNested;
	}

	public DataRelation( ICodeElementInfo parent )
	{
		super( parent );
	}

	public String getChildBufferName()
	{
		return childBufferName;
	}

	public IFieldPairInfo[] getFieldPairs()
	{
		// Null and zero-length arrays both return the shared empty constant, so callers get no
		// null from this branch.
		if ( fieldPairs == null || fieldPairs.length == 0 )
		{
			return CodeInfoUtil.EMPTY_FIELDPAIRINFOINFOS;
		}
		return CorePdtUtil.cloneArray( fieldPairs );
	}

	public String getName()
	{
		return name;
	}

	public String getParentBufferName()
	{
		return parentBufferName;
	}

	public void accept(IOpenEdgeElementVisitor visitor)
	{
		if (visitor.isDone())
		{
			return;
		}
		visitor.visit(this);
	}

	public void setChildBufferName(String name)
	{
		this.childBufferName = name;
	}

	public void setFieldPairInfos(IFieldPairInfo[] fields)
	{
		this.fieldPairs = CorePdtUtil.cloneArray(fields);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setParentBufferName(String name)
	{
		this.parentBufferName = name;
	}

	@Override
	public int getType()
	{
		return 31;
	}

	@Override
	public IElementDescriptor getDescription()
	{
		return new ElementDescriptor(this.name, toString());
	}

	@Override
	public boolean equals(Object otherObject)
	{
		if (this == otherObject)
		{
			return true;
		}
		if (otherObject == null)
		{
			return false;
		}
		if (!(otherObject instanceof IDataRelationInfo))
		{
			return false;
		}
		IDataRelationInfo otherRelation = (IDataRelationInfo) otherObject;
		if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherRelation
				.getName()))
		{
			return false;
		}
		if (!CorePdtUtil.equivalentABLIdentifier(getChildBufferName(),
				otherRelation.getChildBufferName()))
		{
			return false;
		}
		if (!CorePdtUtil.equivalentABLIdentifier(getParentBufferName(),
				otherRelation.getParentBufferName()))
		{
			return false;
		}
		// Order of pairs matters: Arrays.equals compares element by element with each pair's
		// equals. A null array on one side equals an empty one on the other, since both come back
		// as the empty constant.
		return Arrays.equals(getFieldPairs(), otherRelation.getFieldPairs());
	}

	@Override
	public int hashCode()
	{
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		hash += CorePdtUtil.normalizeABLIdentifier(getParentBufferName())
				.hashCode() * 11;
		hash += CorePdtUtil.normalizeABLIdentifier(getChildBufferName())
				.hashCode() * 17;
		// Reads the field directly; null and empty both add nothing, matching equals. The sum
		// ignores order, e.g. pairs hashing 1 and 2 add 13 + 26 = 39 either way.
		if (this.fieldPairs != null)
		{
			for (IFieldPairInfo fieldPair : fieldPairs)
			{
				hash += fieldPair.hashCode() * 13;
			}
		}
		return hash;
	}

	@Override
	public String toString()
	{
		// Example: relation R from buffer P to C with no pairs prints "R child buffer:C parent
		// buffer:P field pairsp[]".
		StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		buffer.append(" child buffer:").append(getChildBufferName());
		buffer.append(" parent buffer:").append(getParentBufferName());
		buffer.append(" field pairsp[");
		if (this.fieldPairs != null)
		{
			CodeInfoUtil.fillArrayString(buffer, this.fieldPairs);
		}
		buffer.append("]");
		return buffer.toString();
	}

	public boolean isRecursive()
	{
		return isRecursive;
	}

	public void setRecursive( boolean isRecursive )
	{
		this.isRecursive = isRecursive;
	}
}
