/*
 * One name/value attribute of an annotation, such as type="REST" of an export annotation. It is a
 * leaf of the metadata tree under its annotation, and equality and hashing use the name, as an ABL
 * identifier, and the value as written.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.IAnnotationAttributeInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Objects;

/**
 * Implementation of {@link IAnnotationAttributeInfo}
 */
public class AnnotationAttributeInfo extends CodeElementInfo implements IAnnotationAttributeInfo
{

    private static final long serialVersionUID = 1L;

    @Expose(serialize = true, deserialize = true)
    private String name;

    @Expose(serialize = true, deserialize = true)
    private String value;

    public AnnotationAttributeInfo(ICodeElementInfo parent, String name, String value)
    {
        super(parent);
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name == null ? "" : name;
    }

    public String getValue()
    {
        return value;
    }

    public void accept(IOpenEdgeElementVisitor visitor)
    {
        if (!visitor.isDone())
        {
            visitor.visit(this);
        }
    }

    public IElementDescriptor getDescription()
    {
        return new ElementDescriptor(getName(), toString());
    }

    public int getType()
    {
        // element type code of an annotation attribute, after the annotation's 27
        return 28;
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof IAnnotationAttributeInfo))
        {
            return false;
        }
        IAnnotationAttributeInfo other = (IAnnotationAttributeInfo) obj;
        return CorePdtUtil.equivalentABLIdentifier(getName(), other.getName())
                && Objects.equals(value, other.getValue());
    }

    public int hashCode()
    {
        return CorePdtUtil.normalizeABLIdentifier(getName()).hashCode() + 13 * Objects.hashCode(value);
    }

    public String toString()
    {
        return getName() + "=\"" + (value == null ? "" : value) + "\"";
    }
}
