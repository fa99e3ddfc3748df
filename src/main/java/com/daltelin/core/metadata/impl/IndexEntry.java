/*
 * Describes one column of an index: its column name, its sort direction and its position inside
 * the index. Instances are leaves in the metadata tree, filled through setters and exposed to
 * Gson, and Index compares, hashes and prints them element by element.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IIndexEntryInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * An index column.
 */
@SuppressWarnings("restriction")
public class IndexEntry extends CodeElementInfo implements IIndexEntryInfo
{

    private static final long serialVersionUID = 1L;

    @Expose(serialize = true, deserialize = true)
    private boolean isAscending;

    @Expose(serialize = true, deserialize = true)
    private String name;

    @Expose(serialize = true, deserialize = true)
    private int position;

    public IndexEntry(ICodeElementInfo parent)
    {
        super(parent);
    }

    /**
     * @see com.daltelin.core.metadata.IIndexEntryInfo#isAscending()
     */
    public boolean isAscending()
    {
        return this.isAscending;
    }

    /**
     * @see com.daltelin.core.metadata.IIndexEntryInfo#getColumnName()
     */
    public String getColumnName()
    {
        return this.name;
    }

    /**
     * @see com.daltelin.core.metadata.IIndexEntryInfo#getPosition()
     */
    public int getPosition()
    {
        return this.position;
    }

    /**
     * @see com.daltelin.core.metadata.ICodeElementInfo#accept(IOpenEdgeElementVisitor)
     */
    public void accept(IOpenEdgeElementVisitor visitor)
    {
        // This is a leaf, so the visitor's answer about descending is ignored because there are no
        // children to visit.
        if (!visitor.isDone())
        {
            visitor.visit(this);
        }
    }

    public void setAscending(boolean isAscending)
    {
        this.isAscending = isAscending;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public int getType()
    {
        // element type code of an index entry
        return 33;
    }

    public IElementDescriptor getDescription()
    {
        ElementDescriptor elementDescriptor = new ElementDescriptor(getColumnName(), toString());
        return elementDescriptor;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof IIndexEntryInfo))
        {
            return false;
        }
        // Equality needs the same direction, the same position and ABL-equivalent column names.
        // The parent index is not compared, so matching columns of different indexes are equal.
        IIndexEntryInfo otherEntry = (IIndexEntryInfo) obj;

        if (isAscending() != otherEntry.isAscending())
        {
            return false;
        }

        if (getPosition() != otherEntry.getPosition())
        {
            return false;
        }
        return CorePdtUtil.equivalentABLIdentifier(getColumnName(), otherEntry.getColumnName());
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // For example, position 2 with ascending order gives 2 + 71 + 17 times the normalized
        // name's hash; a descending column leaves out the 71. Normalizing the name mirrors the
        // equivalence test in equals.
        int hash = getPosition();
        if (isAscending())
        {
            hash += 71;
        }
        hash += CorePdtUtil.normalizeABLIdentifier(getColumnName()).hashCode() * 17;
        return hash;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getColumnName());
        buffer.append(" ");
        // Reads the field directly; a descending column named custNum at position 1 prints as
        // custNum DSC 1.
        buffer.append(isAscending ? "ASC" : "DSC");
        buffer.append(" ");
        buffer.append(getPosition());

        return buffer.toString();
    }
}
