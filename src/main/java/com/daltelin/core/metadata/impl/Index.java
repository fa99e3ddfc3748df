/*
 * Describes one index as metadata: its name, the primary, unique, word-index and use-index flags,
 * and an ordered array of IIndexEntryInfo columns. All fields are Gson-exposed, so the setters
 * fill an instance and serialization can round-trip it. The getters never hand out null for the
 * name or the entries; they substitute an empty string or the shared empty constant. A visitor
 * reaches the entries through accept, and equals, hashCode and toString combine the name, the
 * flags and the entries.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IIndexEntryInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * An index, primary key or word index.
 */
@SuppressWarnings("restriction")
public class Index extends CodeElementInfo implements IIndexInfo
{

    private static final long serialVersionUID = 1L;

    @Expose(serialize = true, deserialize = true)
    private IIndexEntryInfo[] indexEntries;

    @Expose(serialize = true, deserialize = true)
    private String name;

    @Expose(serialize = true, deserialize = true)
    private boolean isPrimary;

    @Expose(serialize = true, deserialize = true)
    private boolean isUnique;

    @Expose(serialize = true, deserialize = true)
    private boolean isWordIndex;

    @Expose(serialize = true, deserialize = true)
    private boolean useIndex;

    public void setUseIndex(boolean useIndex)
    {
        this.useIndex = useIndex;
    }

    /**
     * Constructor.
     */
    public Index(ICodeElementInfo parent)
    {
        super(parent);
    }

    /**
     * @see com.daltelin.core.metadata.IIndexInfo#getEntries()
     */
    public IIndexEntryInfo[] getEntries()
    {
        // A null array becomes the shared CodeInfoUtil.EMPTY_INDEXENTRYINFOS constant; otherwise
        // the stored array goes through CorePdtUtil.cloneArray before it leaves the object.
        return this.indexEntries == null
                ? CodeInfoUtil.EMPTY_INDEXENTRYINFOS
                : (IIndexEntryInfo[]) CorePdtUtil.cloneArray(this.indexEntries);
    }

    /**
     * @see com.daltelin.core.metadata.IIndexInfo#getName()
     */
    public String getName()
    {
        return this.name == null ? "" : this.name;
    }

    /**
     * @see com.daltelin.core.metadata.IIndexInfo#isPrimary()
     */
    public boolean isPrimary()
    {
        return this.isPrimary;
    }

    /**
     * @see com.daltelin.core.metadata.IIndexInfo#isUnique()
     */
    public boolean isUnique()
    {
        return this.isUnique;
    }

    /**
     * @see com.daltelin.core.metadata.IIndexInfo#isWordIndex()
     */
    public boolean isWordIndex()
    {
        return this.isWordIndex;
    }

    /**
     * @see com.daltelin.core.metadata.ICodeElementInfo#accept(IOpenEdgeElementVisitor)
     */
    public void accept(IOpenEdgeElementVisitor visitor)
    {
        if (!visitor.isDone())
        {
            // The visitor's return value decides whether the entries are walked; isDone is checked
            // again before each entry, so a visitor can stop the walk partway, for example after
            // finding the first matching column.
            boolean visitChildren = visitor.visit(this);
            if (visitChildren && !visitor.isDone())
            {
                IIndexEntryInfo[] indexEntryInfos = getEntries();
                for (IIndexEntryInfo info : indexEntryInfos)
                {
                    if (visitor.isDone())
                    {
                        break;
                    }
                    info.accept(visitor);
                }
            }
        }
    }

    public void setIndexEntries(IIndexEntryInfo[] indexEntries)
    {
        this.indexEntries = (IIndexEntryInfo[]) CorePdtUtil.cloneArray(indexEntries);
    }

    public void setPrimary(boolean isPrimary)
    {
        this.isPrimary = isPrimary;
    }

    public void setUnique(boolean isUnique)
    {
        this.isUnique = isUnique;
    }

    public void setWordIndex(boolean isWordIndex)
    {
        this.isWordIndex = isWordIndex;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getType()
    {
        // element type code of an index
        return 25;
    }

    public IElementDescriptor getDescription()
    {
        // Reads the raw field, so an index whose name was never set is labelled with the text null
        // here, whereas getName would give an empty string.
        ElementDescriptor elementDescriptor = new ElementDescriptor("Index : " + this.name, toString());
        return elementDescriptor;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof IIndexInfo))
        {
            return false;
        }
        // Any IIndexInfo implementation may compare equal, not only Index. The word-index and
        // use-index flags take no part; names are matched by ABL identifier equivalence, and the
        // entries must match element by element in the same order.
        IIndexInfo otherIndex = (IIndexInfo) obj;
        if (isPrimary() != otherIndex.isPrimary() || isUnique() != otherIndex.isUnique())
        {
            return false;
        }
        if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherIndex.getName()))
        {
            return false;
        }

        return Arrays.equals(getEntries(), otherIndex.getEntries());
    }

    @Override
    public int hashCode()
    {
        // Starts from the normalized name's hash and adds 1 for a primary index, else 2 for a unique
        // index, else 3, then adds 17 times each entry's hash. For a primary index with two
        // entries hashing to 5 and 7, the result is nameHash + 1 + 85 + 119; int overflow simply
        // wraps.
        int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
        if (isPrimary())
            hash++;
        else if (isUnique())
            hash += 2;
        else
            hash += 3;

        if (this.indexEntries != null)
        {
            for (IIndexEntryInfo entry : this.indexEntries)
            {
                hash += entry.hashCode() * 17;
            }
        }

        return hash;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getName());
        buffer.append(" ");
        
        // Only one keyword is written: primary takes precedence over unique, and unique over
        // word-index. A primary, unique index named custNum prints as custNum PRIMARY
        // ENTRIES[...], and an index with no flags leaves two spaces after the name.
        if(isPrimary())
            buffer.append("PRIMARY");
        else if(isUnique())                
            buffer.append("UNIQUE");
        else if(isWordIndex())
            buffer.append("WORD-INDEX");
        
        buffer.append(" ");

        if (this.indexEntries != null)
        {
            buffer.append("ENTRIES[");
            CodeInfoUtil.fillArrayString(buffer, this.indexEntries);
            buffer.append("]");
        }
        return buffer.toString();
    }

	@Override
	public boolean isUseIndex(){
		return this.useIndex;
	}
}
