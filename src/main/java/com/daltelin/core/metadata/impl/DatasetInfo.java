/*
 * Holds a dataset's metadata: the names of its buffers, the resolved buffer and data-relation
 * elements, serialization settings and whether the dataset came from an include file. Setters
 * reject null arrays through Assert and store them via CorePdtUtil.cloneArray, while getters
 * answer null with an empty array, so callers never get null. accept sends the visitor to the
 * dataset, then its buffers, then its relations, and stops whenever the visitor reports done.
 * equals and hashCode use only the name, buffer names and relations, never the resolved buffer
 * elements.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;

/**
 * This 4GL dataset element stores information about a Dataset entity.
 */
public class DatasetInfo extends MemberInfo implements IDatasetInfo {
	private static final long serialVersionUID         = 1L;

    /**
     * Buffer names as listed in the definition; null until setBufferNames runs and kept apart from
     * the resolved buffers below.
     */
    @Expose(serialize = true, deserialize = true )
    private String[]      bufferNames       = null;
	/**
	 * Resolved buffer elements; null or empty until setBufferInfos runs.
	 */
	@Expose(serialize = true, deserialize = true )
    private IBufferInfo[]     buffers           = null;
    @Expose(serialize = true, deserialize = true )
    private IDataRelationInfo[] dataRelations     = null;
	/**
	 * Set to true only by setBufferInfos and never reset in this class, so it tells whether
	 * buffers were ever resolved.
	 */
	@Expose(serialize = true, deserialize = true )
    private boolean       isBuffersUpdated  = false;
    
    @Expose(serialize = true, deserialize = true )
	private boolean fromInclude = false;
    @Expose(serialize = true, deserialize = true )
	private String includeFilePath = null;
    
    @Expose(serialize = true, deserialize = true)
    private String serializeName = null;
    
    @Expose(serialize = true, deserialize = true)
    private boolean serializeHidden = false;

	public DatasetInfo(ICodeElementInfo parentCodeElementInfo) {
		super(parentCodeElementInfo);
	}

    /**
     * Returns a new empty array when names were never set, so callers can iterate without a null
     * check.
     */
    public String[] getBufferNames() {
        if (bufferNames == null) {
            return new String[0];
        }
        return CorePdtUtil.cloneArray( bufferNames );
    }
    
    /**
     * Both null and zero length map to the shared CodeInfoUtil.EMPTY_BUFFERINFOS constant.
     */
    public IBufferInfo[] getBuffers() {
    	//At the very first time tempTable buffers are null ...
    	if(buffers == null || buffers.length == 0 ) {
        	return CodeInfoUtil.EMPTY_BUFFERINFOS;
        }
        return CorePdtUtil.cloneArray( buffers );
    }
    
    public IDataRelationInfo[] getRelations() {
    	//At the very first time data relations are null ...
        if ((this.dataRelations == null) || (this.dataRelations.length == 0)) {
            return CodeInfoUtil.EMPTY_DATARELATIONINFOS;
        }
        return CorePdtUtil.cloneArray( this.dataRelations );
    }
        
    /**
     * Assert.isNotNull throws on null, so clearing needs an empty array; every call also marks the
     * buffers as updated.
     */
    public void setBufferInfos( IBufferInfo[] buffers ) {
        Assert.isNotNull( buffers );
        this.buffers = (IBufferInfo[])CorePdtUtil.cloneArray( buffers );        
        this.isBuffersUpdated = true;
    }
    
    public void setBufferNames( String[] bufferNames ) {
        Assert.isNotNull( bufferNames );
        this.bufferNames = (String[])CorePdtUtil.cloneArray( bufferNames );
    }
    
    public void setDataRelations( IDataRelationInfo[] dataRelations ) {
        Assert.isNotNull( dataRelations );
        this.dataRelations = (IDataRelationInfo[])CorePdtUtil.cloneArray( dataRelations );
    }
    
    
	public int getType() {
		return 20;
	}

    
    /**
     * isDone is checked before the dataset and before each buffer and relation, so the visitor can
     * stop the walk at any element. A false result from visit skips all children. Buffers are
     * always walked before relations.
     */
    public void accept(
        IOpenEdgeElementVisitor visitor ) 
    {
        if (visitor.isDone()) {
            return;
        }
        
        boolean visitChildren = visitor.visit( this );
        
        if (visitChildren && !visitor.isDone()) {
            IBufferInfo[] bufferInfos = getBuffers();
            for (IBufferInfo info : bufferInfos) {
                if (visitor.isDone()) return;
                info.accept( visitor );
            }
            IDataRelationInfo[] dataRelationInfos = getRelations();
            for (IDataRelationInfo info : dataRelationInfos) {
                if (visitor.isDone()) return;
                info.accept( visitor );
            }
        }
    }
    
    /**
     * The label is the bare name and the text is toString, whose bracketed list comes from
     * CodeInfoUtil.fillArrayString.
     */
    public IElementDescriptor getDescription() {
        ElementDescriptor elementDescriptor = new ElementDescriptor( getName(), toString() );
        return elementDescriptor;
    }
    
    /**
     * Accepts any IDatasetInfo, not only DatasetInfo. The name check happens first. Buffer names
     * are then compared in order with String.equals, and relations element by element.
     */
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null) {
            return false;
        }
        if (!(otherObject instanceof IDatasetInfo)) {
            return false;
        }
        IDatasetInfo otherDataset = (IDatasetInfo)otherObject;
        
        //If datasets have variable names different skip checking the bufferNames
        if (!CorePdtUtil.equivalentABLIdentifier( getName(), otherDataset.getName() )) {
            return false;
        }
        
        if (!Arrays.equals( getBufferNames(), otherDataset.getBufferNames() )) {
            return false;
        }

        if (!Arrays.equals( getRelations(), otherDataset.getRelations() )) {
            return false;
        }
        return true;
    }
    
    /**
     * Reads the fields directly, so a null array adds nothing. For example, two buffer names add
     * 13 times each normalized hash, and each relation adds 17 times its hash. The sums wrap on
     * int overflow.
     */
    public int hashCode() {
    	int hash = CorePdtUtil.normalizeABLIdentifier( getName() ).hashCode();
        if( bufferNames != null ) {
        	for (String bufferName : bufferNames) {
        		hash += CorePdtUtil.normalizeABLIdentifier(bufferName).hashCode() * 13;
            }
        }
        if( dataRelations != null ) {
        	for (IDataRelationInfo relation : dataRelations) {
                hash = hash + relation.hashCode() * 17;
            }
        }
        return hash;
    }
    
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append( getName() );
        buffer.append( " - Dataset for [" );
        CodeInfoUtil.fillArrayString(buffer, bufferNames);
        buffer.append( "]" );
        return buffer.toString();
    }
    
    public boolean isBuffersUpdated() {
        return this.isBuffersUpdated;
    }

    /**
	 * @return the fromInclude
	 */
	public boolean isFromIncludeFile() {
		return fromInclude;
	}

	/**
	 * @param includeFilePath
	 *            the includeFilePath to set
	 */
	public void setIncludeFilePath(String includeFilePath) {
		this.includeFilePath = includeFilePath;
	}

	/**
	 * @param fromInclude
	 *            the fromInclude to set
	 */
	public void setFromInclude(boolean fromInclude) {
		this.fromInclude = fromInclude;
	}

	/**
	 * @return the includeFilePath
	 */
	public String getIncludeFilePath() {
		return includeFilePath;
	}

	@Override
	public String getSerializeName() {
		return serializeName;
	}

	public void setSerializeName(String name) {
		serializeName = name;
	}
	
	public void setSerializeHidden (boolean serializeHidden) {
		this.serializeHidden = serializeHidden;
	}

	@Override
	public boolean isSerializeHidden() {
		return serializeHidden;
	}
}
