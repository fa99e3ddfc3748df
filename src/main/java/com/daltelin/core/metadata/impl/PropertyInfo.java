/*
 * Holds the metadata for a class property. It extends variable metadata with read and write
 * ability, a separate access mode for each, and override and indexed flags. Both access modes
 * default to PRIVATE and both abilities to false. getDescription builds a label from the name,
 * type, extent and owning container, plus a "Gets"/"Sets" summary. equals and hashCode cover the
 * normalized name, extent, abilities, access modes and data type, but not the override or indexed
 * flags.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * Meta data for properties.
 * 
 */
public class PropertyInfo extends VariableInfo implements IPropertyInfo {

	/**
	 * The serial version uid.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Access mode for reading; it is set through setGetAccessMode.
	 */
	@Expose(serialize=true, deserialize=true)
	private AccessMode readAccessMode = AccessMode.PRIVATE;
	
	/**
	 * Access mode for writing; it is set through setSetAccessMode.
	 */
	@Expose(serialize=true, deserialize=true)
	private AccessMode writeAccessMode = AccessMode.PRIVATE;
	
	@Expose(serialize=true, deserialize=true)
	private boolean canRead = false;
	
	@Expose(serialize=true, deserialize=true)
	private boolean canWrite = false;
	
	/**
	 * Stored and serialized, but ignored by equals and hashCode, as indexed is too.
	 */
	@Expose(serialize=true, deserialize=true)
	private boolean override;
	
	@Expose(serialize=true, deserialize=true)
	private boolean indexed;

	/**
	 * Constructs a property info.
	 * 
	 * @param parent
	 *            the parent, required
	 */
	public PropertyInfo(ICodeElementInfo parent) {
		super(parent);
	}
	
	public boolean canRead() {
		return canRead;
	}

	public boolean canWrite() {
		return canWrite;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.ICodeElementInfo#getType()
	 */
	public int getType() {
		// Returns a fixed element-type code for properties.
		return 9;
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IPropertyInfo#getReadAccessMode()
	 */
	public AccessMode getReadAccessMode() {
		return readAccessMode;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IPropertyInfo#getWriteAccessMode()
	 */
	public AccessMode getWriteAccessMode() {
		return writeAccessMode;
	}

	/**
	 * @param canRead the canRead to set
	 */
	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}

	/**
	 * @param canWrite the canWrite to set
	 */
	public void setCanWrite(boolean canWrite) {
		this.canWrite = canWrite;
	}
	
	/**
	 * @param getAccessMode the getAccessMode to set
	 */
	public void setGetAccessMode(AccessMode getAccessMode) {
		this.readAccessMode = getAccessMode;
	}

	/**
	 * @param setAccessMode the setAccessMode to set
	 */
	public void setSetAccessMode(AccessMode setAccessMode) {
		this.writeAccessMode = setAccessMode;
	}

	/**
	 * @return the proper display name for a property
	 */
	public IElementDescriptor getDescription() {	
		StringBuilder buffer = new StringBuilder(getName());
		buffer.append("  ");		
		// Here the data type must be non-null, unlike in toString, which checks for null.
		String dataTypeString =  getDataType().getABLName(true);
		buffer.append(dataTypeString);		
		buffer.append(DataTypes.getExtentString(getExtent()));
		buffer.append(" - ");
		ICodeContainerInfo codeContainer = getCodeContainer();
		// A class container is shown by its display type name; any other container by its full
		// name.
		if (codeContainer instanceof ITypeInfo) {		
			buffer.append(OOABLUtil.getDisplayTypeName(codeContainer.getName()));
		} else {
			buffer.append(codeContainer.getFullName());
		}		
		String label = buffer.toString();
	
		buffer = new StringBuilder();
		buffer.append(getName());
		buffer.append(" - ");
		// Both abilities give "Gets or Sets"; neither gives just "name - ".
		if (canRead() && canWrite()) {
			buffer.append("Gets or Sets");
		} else if (canRead()) {
			buffer.append("Gets");
		} else if (canWrite()) {
			buffer.append("Sets");
		}

		IElementDescriptor elementDescriptor = new ElementDescriptor(label, buffer.toString());
		return elementDescriptor;
	}

	public boolean equals(Object obj) {
		// If it is the same object it is the same.
		if (obj == this) {
			return true;
		}

		// If compared to null then it is not the same.
		if (obj == null) {
			return false;
		}

		// If not a property return false.
		if (!(obj instanceof IPropertyInfo)) {
			return false;
		}

		// Check if the name is the same.
		IPropertyInfo otherProp = (IPropertyInfo) obj;
	    // Names are compared first under identifier normalization, so a mismatch returns before
	    // any field checks.
	    if(CorePdtUtil.equivalentABLIdentifier(getName(), otherProp.getName()) == false) {
	    	return false;
	    }
		
        // now compare contents
		if (   ( getExtent() == otherProp.getExtent() )
				&& ( canRead == otherProp.canRead() )
				&& ( canWrite == otherProp.canWrite() )
				&& ( readAccessMode == otherProp.getReadAccessMode() )
				&& ( writeAccessMode == otherProp.getWriteAccessMode() )) {
			// The data type is compared only after every scalar field matches.
			return getDataType().equals(otherProp.getDataType());
		}
		return false;
	}

	public int hashCode() {
		// Uses the same fields as equals. For example, canRead true, canWrite false and extent 0
		// give 1 + 8 + 0 = 9 before the access mode, name and type terms are added.
		int hash = canRead
				? 1
				: 2;

		hash += canWrite
				? 4
				: 8;

		hash += getExtent() * 3;
		hash += readAccessMode.getMode() * 5;
		hash += writeAccessMode.getMode() * 7;
		hash += CorePdtUtil.normalizeABLIdentifier(getName()).hashCode() * 11;
		hash += getDataType().hashCode() * 17;

		return hash;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder(getName());
		buffer.append("  ");
		
		IDataType dataType = getDataType();
		if (dataType != null) {
			buffer.append(dataType.getABLName(true));
		}
		
		buffer.append(DataTypes.getExtentString(getExtent()));
		buffer.append(" - ");
		// A null data type is tolerated above, but a code container is still required here.
		buffer.append(getCodeContainer().getFullName());
		return buffer.toString();
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IPropertyInfo#isOverride()
	 */
	@Override
	public boolean isOverride() {
		return override;
	}
	
	/**
	 * @param override boolean value true if property is of override type
	 */
	public void setOverride(boolean override) {
		this.override = override;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IPropertyInfo#isIndexed()
	 */
	@Override
	public boolean isIndexed() {
		return indexed;
	}

	/**
	 * @param indexed boolean value true if property is of indexed type
	 */
	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}
}
