/*
 * Records one pair of joined fields inside a data relation: the parent and child field names, plus
 * optional serialize names. The names are stored as given. getParentField and getChildField
 * resolve them when called: they ask the parent data relation for a buffer name, look that buffer
 * up in the enclosing code container, and scan its table's columns. Any missing link gives null,
 * so a pair resolves only under a data relation (type 31) whose buffer and table can be found.
 * Equality and hashing use only the two field names, treated as ABL identifiers.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IFieldPairInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * This 4GL fields pair element stores information about pair of fields connected with 4GL data
 * elements, such as tables, buffers, and datasets.
 */
public class FieldPairInfo extends CodeElementInfo implements IFieldPairInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Child-side field name as written; equals compares it as an ABL identifier.
     */
    @Expose(serialize = true, deserialize = true)
    private String childFieldName;
    @Expose(serialize = true, deserialize = true)
    private String parentFieldName;
    
	/**
	 * Serialize names are not set by the constructor and stay null until their setters run.
	 */
	@Expose(serialize = true, deserialize = true)
    private String childFieldSerName;
    @Expose(serialize = true, deserialize = true)
    private String parentFieldSerName;

    /**
     * Creates fields pair as part of buffers relation
     * 
     * @param parent field pair parent (Data Relation ICodeElementInfo)
     * @param parentFiledName - name of parent buffer field
     * @param childFiledName - name of child buffer field
     */
    public FieldPairInfo(ICodeElementInfo parent, String parentFiledName, String childFiledName) {
        super(parent);
        // Arguments come as parent name, then child name; swapping them would reverse which buffer
        // each name is resolved against.
        this.parentFieldName = parentFiledName;
        this.childFieldName = childFiledName;
    }
    
    /**
     * Pairs the relation's child buffer name with childFieldName; any other kind of parent gives
     * null.
     */
    @Override
    public IColumnInfo getChildField() {
        ICodeElementInfo parent = getParent();
        // 31: data relation element type
        if ((parent != null) && (parent.getType() == 31)) {
            IDataRelationInfo dataRelation = (IDataRelationInfo) parent;
            String bufferName = dataRelation.getChildBufferName();
            IColumnInfo column = findColumn(bufferName, childFieldName);
            return column;
        }
        return null;
    }

    @Override
    public String getChildFieldName() {
        return this.childFieldName;
    }

    /**
     * Same resolution as getChildField, but with the relation's parent buffer and parentFieldName.
     */
    @Override
    public IColumnInfo getParentField() {
        ICodeElementInfo parent = getParent();
        // 31: data relation element type
        if ((parent != null) && (parent.getType() == 31)) {
            IDataRelationInfo dataRelation = (IDataRelationInfo) parent;
            String bufferName = dataRelation.getParentBufferName();
            IColumnInfo column = findColumn(bufferName, parentFieldName);
            return column;
        }
        return null;
    }

    /**
     * Only the first buffer returned by findMembers is used. Columns match as ABL identifiers,
     * so a field CustNum matches column CustNum and custnum. A null buffer or field name, no
     * container, no buffer, no table or no matching column all give null.
     */
    private IColumnInfo findColumn(String bufferName, String fieldname) {
        if ((bufferName != null) && (fieldname != null)) {
            ICodeContainerInfo container = getCodeContainer();
            if (container == null) {
                return null;
            }
            // 19: buffer element type
            ICodeElementInfo[] buffers = container.findMembers(bufferName, 19);
            if (buffers.length == 0) {
                return null;
            }
            IBufferInfo buffer = (IBufferInfo) buffers[0];
            ITableInfo table = buffer.getTable();
            if (table != null) {
                for (IColumnInfo column : table.getColumns()) {
                    if (CorePdtUtil.equivalentABLIdentifier(column.getName(), fieldname)) {
                        return column;
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return null;
    }

    @Override
    public String getParentFieldName() {
        return this.parentFieldName;
    }

    /**
     * A pair has no children, so the result of visit is not used.
     */
    @Override
    public void accept( IOpenEdgeElementVisitor visitor ) {
        if (!visitor.isDone()) {
            visitor.visit( this );
        }
    }

    @Override
    public int getType() {
        return 32;
    }

    /**
     * Example: child OrderNum and parent CustNum give the label "OrderNum-CustNum", child first.
     */
    @Override
    public IElementDescriptor getDescription() {
        ElementDescriptor elementDescriptor = new ElementDescriptor( toString() );
        return elementDescriptor;
    }

    /**
     * Only the two names count; the parent relation and serialize names are ignored, and pairs
     * with swapped names are unequal.
     */
    @Override
    public boolean equals( Object obj ) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IFieldPairInfo)) {
            return false;
        }
        IFieldPairInfo otherPair = (IFieldPairInfo) obj;
        if (CorePdtUtil.equivalentABLIdentifier( getChildFieldName(), otherPair.getChildFieldName() )
            && CorePdtUtil.equivalentABLIdentifier( getParentFieldName(),
                                                    otherPair.getParentFieldName() ))
        {
            return true;
        }
        return false;
    }

    /**
     * The parent hash is weighted by 23, so swapped pairs usually hash differently; both names are
     * normalized, in line with equals.
     */
    @Override
    public int hashCode() {
        return CorePdtUtil.normalizeABLIdentifier( getChildFieldName() ).hashCode()
               + CorePdtUtil.normalizeABLIdentifier( getParentFieldName() ).hashCode() * 23;
    }

    @Override
    public String toString() {
        return getChildFieldName() + "-" + getParentFieldName();
    }

	@Override
	public String getChildFieldSerName() {
		return childFieldSerName;
	}

	public void setChildFieldSerName(String childFieldSerName) {
		this.childFieldSerName = childFieldSerName;
	}

	@Override
	public String getParentFieldSerName() {
		return parentFieldSerName;
	}

	public void setParentFieldSerName(String parentFieldSerName) {
		this.parentFieldSerName = parentFieldSerName;
	}
}
