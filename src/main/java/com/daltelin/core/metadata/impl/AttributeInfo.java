/*
 * Describes a named attribute with a data type and a read-only flag, filled in through setters
 * after construction. Equality and hashing rest on the name compared as an ABL identifier, the
 * data type's own equals, and the flag; toString joins the same three parts. accept visits it as a
 * leaf, without descending into the data type.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IAttributeInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

public class AttributeInfo extends CodeElementInfo implements IAttributeInfo
{

    private static final long serialVersionUID = 1L;

    String                    attributeName;
    boolean                   readOnly;
    IDataType                 dataType;

    public AttributeInfo(ICodeElementInfo parentCodeElementInfo)
    {
        super(parentCodeElementInfo);
    }

    public String getAttributeName()
    {
        // A null name reads as "", which equals, hashCode and getDescription rely on.
        return attributeName == null ? "" : attributeName;
    }

    public IDataType getDataType()
    {
        return dataType;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void accept(IOpenEdgeElementVisitor visitor)
    {
        if (!visitor.isDone())
        {
            visitor.visit(this);
        }
    }

    public int getType()
    {
        return 26;
    }

    /**
     * @param attributeName
     *            The attributeName to set.
     */
    public void setAttributeName(String attributeName)
    {
        this.attributeName = attributeName;
    }

    /**
     * @param dataType
     *            The dataType to set.
     */
    public void setDataType(IDataType dataType)
    {
        this.dataType = dataType;
    }

    /**
     * @param readOnly
     *            The readOnly to set.
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }
    
    public IElementDescriptor getDescription()
    {
        ElementDescriptor descriptor = new ElementDescriptor(getAttributeName(), toString());
        return descriptor;
    }

    @Override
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
        if (!(obj instanceof IAttributeInfo))
        {
            return false;
        }
        IAttributeInfo otherAttrib = (IAttributeInfo) obj;
        if (!CorePdtUtil.equivalentABLIdentifier(getAttributeName(),
                otherAttrib.getAttributeName()))
        {
            return false;
        }
        // A null data type matches only another null one; otherwise the check defers to the data
        // type's equals, which for ScalarDataType compares type constants.
        if (dataType == null)
        {
            if (otherAttrib.getDataType() != null)
            {
                return false;
            }
        }
        else if (!dataType.equals(otherAttrib.getDataType()))
        {
            return false;
        }
        if (readOnly == otherAttrib.isReadOnly())
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // A read-only attribute adds 3 and a writable one 5; a ScalarDataType with constant 4 then
        // adds 17*4 = 68 on top.
        int hash = CorePdtUtil.normalizeABLIdentifier(getAttributeName()).hashCode()
                + (readOnly ? 3 : 5);
        if (dataType != null)
        {
            hash += 17 * dataType.hashCode();
        }
        return hash;
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getAttributeName());
        // The type part is skipped when unset, giving "name - TYPE Read Only", "name Read Only" or
        // just "name".
        if (dataType != null)
        {
            buffer.append(" - ");
            buffer.append(dataType.getDataTypeName());
        }
        if (readOnly)
        {
            buffer.append(" Read Only");
        }
        return buffer.toString();
    }
}
