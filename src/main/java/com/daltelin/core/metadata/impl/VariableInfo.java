/*
 * Holds one variable member's metadata: its like reference, extent, data type, and undo and
 * sharing flags, each set through its own setter. Getters replace an unset data type with
 * DataTypes.UNKNOWN and an unset like with "", so equals, hashCode and toString never see null for
 * those two. equals and hashCode use the same fields, and both match name and like by ABL
 * identifier rules.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

public class VariableInfo extends MemberInfo implements IVariableInfo {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until set; getLike reports null as "".
	 */
	@Expose(serialize = true, deserialize = true)
	private String like = null;
 
	/**
	 * Defaults to 0; toString passes it to DataTypes.getExtentString, and equals compares it
	 * exactly.
	 */
	@Expose(serialize = true, deserialize = true)
	private int extent = 0;  

	@Expose(serialize = true, deserialize = true)
	private IDataType dataType = null;
	
	@Expose(serialize = true, deserialize = true)
	private boolean isNoUndo = false;

	@Expose(serialize = true, deserialize = true)
	private boolean isNewShared = false;

	@Expose(serialize = true, deserialize = true)
	private boolean isShared = false;
	
	@Expose(serialize = true, deserialize = true)
	private boolean likeUpdated = false;
	
	public boolean isLikeUpdated() {
		return likeUpdated;
	}

	public void setLikeUpdated(boolean likeUpdated) {
		this.likeUpdated = likeUpdated;
	}
	
	public VariableInfo(ICodeElementInfo parentCodeElementInfo) {
		super(parentCodeElementInfo);
	}

	public IDataType getDataType() {
		return (dataType == null)? DataTypes.UNKNOWN : dataType;
	}


	public String getLike() {
		return (like == null)? "" : like;
	}

	public int getExtent() {
		return extent;
	}
	
	public void setExtent(int extent) {
		this.extent = extent;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public void setDataType(IDataType dataType) {
		this.dataType = dataType;
	}
	
	public int getType() {
		return 10;
	}
   
    /**
     * Does nothing once the visitor reports that it is done, so a traversal can stop early.
     */
    public void accept(IOpenEdgeElementVisitor visitor) {
        if (!visitor.isDone())
            visitor.visit(this);
    }
    
	public IElementDescriptor getDescription() {
		ElementDescriptor elementDescriptor = new ElementDescriptor(toString());
		return elementDescriptor;
	}
    
    @Override 
    public boolean equals(Object obj) {

    	if (obj == this) {
    		return true;
    	} else if (obj == null) {
    		return false;
    	} else if (!(obj instanceof IVariableInfo)) {
    		return false;
    	}
    	
    	IVariableInfo otherVar = (IVariableInfo)obj;
  	
    	// Type code, extent and access mode must match exactly, name and like need only match
    	// under equivalentABLIdentifier, and the data type is compared last.
    	if (getType() != otherVar.getType()) {
    		return false;
    	} else if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherVar.getName())) {
    		return false;
    	} else if (getExtent() != otherVar.getExtent()) {
    		return false;
    	} else if (getAccessMode() != otherVar.getAccessMode()) {
    		return false;
    	} else if (!CorePdtUtil.equivalentABLIdentifier(getLike(), otherVar.getLike())) {
    		return false;
    	}
    	
    	return getDataType().equals(otherVar.getDataType());
    }
    
	@Override 
	public int hashCode() {
		// Adds weighted parts, access mode times 7, extent times 11 and data type hash times 13,
		// to the normalized name and like hashes plus the type code; int overflow simply wraps.
		// Every part comes from a field that equals also compares, so equal variables hash alike
		// as long as normalization agrees with the equivalence test.
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();   // include name
		hash += (getAccessMode().getMode() * 7); 						// include mode
		hash += (getExtent() * 11);                                     // include extent
		hash += (getDataType().hashCode() * 13);                        // include datatype
		hash += getType();                                              // include type
		hash += CorePdtUtil.normalizeABLIdentifier(getLike()).hashCode();	// include like
		
		return hash;
	}

	@Override
    public String toString() {	
        // The result is the name, two spaces, the ABL type name, the extent text and " - "
        // followed by the owning container's full name, so getCodeContainer must return a
        // container here.
        StringBuilder builder = new StringBuilder(getName());
        
    	builder.append("  ");	
        IDataType dataType = getDataType();
        if (dataType != null )
            builder.append( dataType.getABLName(true) );
      
        builder.append(DataTypes.getExtentString( extent ));
        builder.append(" - ");
        builder.append(getCodeContainer().getFullName());

        return builder.toString();
    }

	public boolean isNoUndo() {
		return isNoUndo;
	}

	public void setNoUndo(boolean isNoUndo) {
		this.isNoUndo = isNoUndo;
	}

	public boolean isNewShared() {
		return isNewShared;
	}

	public void setNewShared(boolean isNewShared) {
		this.isNewShared = isNewShared;
	}

	public boolean isShared() {
		return this.isShared;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}
}
