/*
 * Records a reference to a buffer by name, with optional lists of included and excluded field
 * names and, once set, the buffer info it resolves to. Getters and equals treat an unset field
 * list as empty, while toString prints a section only for a list that has been set. accept visits
 * the reference and then, if asked for children, the linked buffer, which can lead on into its
 * table. Equality and hashing ignore the linked buffer.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.IBufferReferenceInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;

public class BufferReferenceInfo extends CodeElementInfo implements IBufferReferenceInfo
{
    
    private static final long serialVersionUID = 1L;
    
    private IBufferInfo buffer;
    private String      bufferName;
    private String[]    excludeFieldNames;
    /**
     * Both lists stay null until their setters run, and those setters reject null.
     */
    private String[]    fieldNames;

    public BufferReferenceInfo(ICodeElementInfo parentCodeElementInfo, String bufferName)
    {
        super(parentCodeElementInfo);
        this.bufferName = bufferName;
    }

    public IBufferInfo getBuffer()
    {
        return buffer;
    }

    public String getBufferName()
    {
        return bufferName == null ? "" : bufferName;
    }

    public String[] getExcludedFieldNames()
    {
        // An unset list reads as a new empty array.
        if (excludeFieldNames == null) { return new String[0]; }
        return CorePdtUtil.cloneArray(excludeFieldNames);
    }

    public String[] getFieldNames()
    {
        if (fieldNames == null) { return new String[0]; }
        return CorePdtUtil.cloneArray(fieldNames);
    }

    public int getType()
    {
        return 30;
    }

    public void accept(IOpenEdgeElementVisitor visitor)
    {
        if (visitor.isDone())
        {
            return;
        }

        // Same two-step guard as for buffers: visit returns whether to descend, and isDone is
        // checked again since that visit may end the walk.
        boolean visitChildren = visitor.visit(this);
        if (visitChildren && !visitor.isDone())
        {
            IBufferInfo bufferInfo = getBuffer();
            if (bufferInfo != null)
            {
                bufferInfo.accept(visitor);
            }
        }
    }

    /**
     * @param bufferInfo
     *            The bufferInfo to set.
     */
    public void setBufferInfo(IBufferInfo bufferInfo)
    {
        this.buffer = bufferInfo;
    }

    /**
     * @param bufferName
     *            The bufferName to set.
     */
    public void setBufferName(String bufferName)
    {
        this.bufferName = bufferName;
    }

    /**
     * @param excludeFieldNames
     *            The excludeFieldNames to set.
     */
    public void setExcludeFieldNames(String[] excludeFieldNames)
    {
        // Assert.isNotNull throws on null, so once set a list cannot go back to unset; pass an
        // empty array to clear it.
        Assert.isNotNull(excludeFieldNames);
        this.excludeFieldNames = CorePdtUtil.cloneArray(excludeFieldNames);
    }

    /**
     * @param fieldNames
     *            The fieldNames to set.
     */
    public void setFieldNames(String[] fieldNames)
    {
        Assert.isNotNull(fieldNames);
        this.fieldNames = CorePdtUtil.cloneArray(fieldNames);
    }
    
    public IElementDescriptor getDescription()
    {
        ElementDescriptor elementDescriptor = new ElementDescriptor(getBufferName(), toString());
        return elementDescriptor;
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
        if (!(otherObject instanceof IBufferReferenceInfo))
        {
            return false;
        }
        IBufferReferenceInfo otherReference = (IBufferReferenceInfo) otherObject;

        // Field names compare exactly and in order through Arrays.equals, while the buffer name
        // goes through equivalentABLIdentifier; an unset list equals an empty one because both
        // getters return empty arrays.
        if (CorePdtUtil.equivalentABLIdentifier(getBufferName(), otherReference.getBufferName())
                && Arrays.equals(getFieldNames(), otherReference.getFieldNames())
                && Arrays.equals(getExcludedFieldNames(), otherReference.getExcludedFieldNames()))
        {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Field names are normalized before hashing while equals compares them exactly, which
        // still keeps equal objects hashing equally. For fields {a} the hash gains 11 times the
        // hash of a's normalized form; excluded names are weighted by 17 instead.
        int hash = CorePdtUtil.normalizeABLIdentifier(getBufferName()).hashCode();
        if (this.fieldNames != null)
        {
            for (String fieldName : fieldNames)
            {
                hash += CorePdtUtil.normalizeABLIdentifier(fieldName).hashCode() * 11;
            }
        }
        if (this.excludeFieldNames != null)
        {
            for (String excludedField : excludeFieldNames)
            {
                hash += CorePdtUtil.normalizeABLIdentifier(excludedField).hashCode() * 17;
            }
        }
        return hash;
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getBufferName());
        // Tests the raw field, so a list set to empty still prints a Fields section while an unset
        // one prints none, though the two compare equal.
        if (fieldNames != null)
        {
            buffer.append("Fields(");
            CodeInfoUtil.fillArrayString(buffer, fieldNames);
            buffer.append(")");
        }
        if (excludeFieldNames != null)
        {
            buffer.append("Excluded Fields(");
            CodeInfoUtil.fillArrayString(buffer, excludeFieldNames);
            buffer.append(")");
        }

        return buffer.toString();
    }
}
