/*
 * Records one annotation found in code: its name, a scope and policy that start at UNIT and
 * COMPILE, and an optional array of attribute infos. Setters let a builder fill it in after
 * construction; getters replace a null name with "" and null properties with an empty array.
 * Equality and hashing combine the name, scope, policy and properties, and toString renders the
 * same parts. Visitors see it as a leaf: accept calls visit once unless the visitor is already
 * done.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.IAnnotationAttributeInfo;
import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

public class AnnotationInfo extends CodeElementInfo implements IAnnotationInfo
{
    
    private static final long serialVersionUID = 1L;
    
    @Expose(serialize = true, deserialize = true)
    private String name;
    @Expose(serialize = true, deserialize = true)
    private AnnotationPolicy policy                     = AnnotationPolicy.COMPILE;
    @Expose(serialize = true, deserialize = true)
    private AnnotationScope  scope                      = AnnotationScope.UNIT;
    @Expose(serialize = true, deserialize = true)
    private IAnnotationAttributeInfo[] properties;

    public AnnotationInfo(String name, ICodeElementInfo parentCodeElementInfo)
    {
        super(parentCodeElementInfo);
        this.name = name;
    }

    /**
     * Returning "" keeps getDescription, toString and the identifier helpers in equals and
     * hashCode from receiving null.
     */
    public String getName()
    {
        return name == null ? "" : name;
    }

    public AnnotationPolicy getPolicy()
    {
        return this.policy;
    }

    public IAnnotationAttributeInfo[] getProperties()
    {
        // An unset array reads as an empty one rather than null.
        return properties == null ? new IAnnotationAttributeInfo[0] : CorePdtUtil.cloneArray(properties);
    }

    public AnnotationScope getScope()
    {
        return this.scope;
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
        return new ElementDescriptor(this.getName(), toString());
    }

    /**
     * Fixed element type code returned for every annotation instance.
     */
    public int getType()
    {
        return 27;
    }

    /**
     * @param policy
     *            The policy to set.
     */
    public void setPolicy(AnnotationPolicy policy)
    {
        this.policy = policy;
    }

    /**
     * @param properties
     *            The properties to set.
     */
    public void setProperties(IAnnotationAttributeInfo[] properties)
    {
        // Null and empty input both store null, so getProperties returns an empty array in either
        // case and equals treats them as the same.
        if (properties != null && properties.length > 0)
        {
            this.properties = CorePdtUtil.cloneArray(properties);
        }
        else
        {
            this.properties = null;
        }
    }

    /**
     * @param scope
     *            The scope to set.
     */
    public void setScope(AnnotationScope scope)
    {
        this.scope = scope;
    }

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
        if (!(obj instanceof IAnnotationInfo))
        {
            return false;
        }
        IAnnotationInfo otherAnnot = (IAnnotationInfo) obj;
        // Names match through equivalentABLIdentifier while hashCode uses normalizeABLIdentifier,
        // so the two helpers must agree for equal annotations to hash alike; properties compare
        // element by element, in order, via Arrays.equals.
        if (CorePdtUtil.equivalentABLIdentifier(getName(), otherAnnot.getName())
                && policy == otherAnnot.getPolicy() && scope == otherAnnot.getScope()
                && Arrays.equals(getProperties(), otherAnnot.getProperties()))
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Sums weighted parts: with scope ordinal 1 and policy ordinal 0 the name hash gains 7*1 +
        // 11*0 = 7, and each property adds 17 times its hash. Because addition ignores order,
        // properties in a different order hash the same even though equals rejects them.
        int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
        hash += 7 * scope.ordinal();
        hash += 11 * policy.ordinal();
        if (this.properties != null)
        {
            for (IAnnotationAttributeInfo attrib : properties)
            {
                hash += 17 * attrib.hashCode();
            }
        }
        return hash;
    }

    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getName());
        buffer.append(" Scope:");
        buffer.append(scope);
        buffer.append(" Policy:");
        buffer.append(policy);
        buffer.append(" (");
        // Uses getProperties so an unset array is passed as an empty one, not null.
        CodeInfoUtil.fillArrayString(buffer, getProperties());
        buffer.append(")");
        return buffer.toString();
    }
}
