/*
 * Holds the data type, extent and parameterized flag of a return value, and turns them into
 * display text, a descriptor and an equality test. The shorter constructors chain to the
 * three-argument one, so a missing type becomes null and a missing extent becomes 0. The setters
 * can change all three values later. Only extent and data type take part in equals and hashCode,
 * so the parameterized flag never affects them.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IReturnValueInfo;

/**
 * Implementation of {@link IReturnValueInfo}
 *
 */
public class ReturnValueInfo extends CodeElementInfo implements IReturnValueInfo {

	private static final long serialVersionUID = 1L;
	
	@Expose(serialize = true, deserialize = true)
	private IDataType dataType = null;
	@Expose(serialize = true, deserialize = true)
	private int extent = 0;
	@Expose(serialize = true, deserialize = true)
	private boolean isParameterized;
	
	public ReturnValueInfo(ICodeElementInfo parent) {
		this(parent, null);
	}

	public ReturnValueInfo(ICodeElementInfo parent, IDataType dataType) {
		this(parent, dataType, 0);
	}

	public ReturnValueInfo(ICodeElementInfo parentCodeElementInfo, IDataType dataType, int extent) {
		super(parentCodeElementInfo);
		this.dataType = dataType;
		this.extent = extent;
	}

	@Override
	public IDataType getDataType() {
		return dataType;
	}
	
	@Override
	public int getExtent() {
		return extent;
	}
	
	@Override
	public int getType() {
		return 35;
	}

	@Override
	public IElementDescriptor getDescription() {
		// Expects a data type to be set. The label is the type's ABL name alone, without the
		// extent suffix that toString adds.
		String dataTypeName = getDataType().getABLName(true);
		IElementDescriptor elementDescriptor = new ElementDescriptor(dataTypeName);
		return elementDescriptor;
	}

	public void setDataType(IDataType dataType) {
		this.dataType = dataType;	
	}

	public void setExtent(int extent) {
		this.extent = extent;	
	}
	
	public void setParameterized(boolean isParameterized) {
		this.isParameterized = isParameterized;		
	}
	
	@Override
	public void accept(IOpenEdgeElementVisitor visitor) {
		if (!visitor.isDone()) {
			// The result of visit is not checked, because a return value has no children to
			// descend into.
			visitor.visit(this);
		}
	}

	@Override
	public boolean equals(Object otherObject) {
		if (otherObject == this) {
			return true;
		}
		if (otherObject instanceof IReturnValueInfo) {
			IReturnValueInfo otherValue = (IReturnValueInfo) otherObject;
			if (this.extent != otherValue.getExtent())
				return false;
			// A null data type always yields false here, so an instance without a type equals only
			// itself.
			if (this.dataType == null || !this.dataType.equals(otherValue.getDataType()))
				return false;
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Example: extent 2 with no type gives 2*17+11 = 45.
		return extent * 17 + (this.dataType == null ? 11 : this.dataType.hashCode());
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		if(dataType != null) {
			buf.append(dataType.getABLName(true));
			// A negative extent prints empty brackets and a positive one prints its size, so
			// extent 3 gives the ABL name followed by [3]. Extent 0 adds nothing, and with no type
			// the whole result is empty.
			if (extent < 0) {
				buf.append("[]");
			} else if (extent > 0) {
				buf.append("[");
				buf.append(this.extent);
				buf.append("]");
			}
		} 
		return buf.toString();
	}

	@Override
	public boolean isParameterizedType() {
		return this.isParameterized;
	}

}
