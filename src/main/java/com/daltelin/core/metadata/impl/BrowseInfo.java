/*
 * Describes a browse member tied to a query by name. The query itself is not stored: getQuery
 * looks it up on demand in the enclosing code container, so the answer reflects whatever that
 * container holds at call time. Equality and hashing use the inherited member name, the query name
 * and the inherited access mode.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBrowseInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

public class BrowseInfo extends MemberInfo implements IBrowseInfo
{
    
    private static final long serialVersionUID = 1L;
    
    private String queryName;

    public BrowseInfo(ICodeElementInfo parentCodeElementInfo)
    {
        super(parentCodeElementInfo);
    }

    public IQueryInfo getQuery()
    {
        // With no query name set there is nothing to look up, so null is returned before touching
        // the container.
        if (queryName == null)
        {
            return null;
        }
        
        ICodeContainerInfo container = this.getCodeContainer();
        if (container != null)
        {
            // 17 is the query element type
            ICodeElementInfo[] querys = container.findMembers(queryName, 17);
            
            // An empty result gives null; with several matches the first wins, and the cast
            // requires findMembers with this type code to yield query infos.
            if (querys.length > 0)
            {
                return (IQueryInfo) querys[0];
            }
        }
        
        return null;
    }

    public String getQueryName()
    {
        // getQuery reads the raw field, so it can tell an unset name from this "" fallback.
        return queryName == null ? "" : queryName;
    }

    public int getType()
    {
        return 16;
    }

    /**
     * @param parentQueryName
     *            The parentQueryName to set.
     */
    public void setQueryName(String parentQueryName)
    {
        this.queryName = parentQueryName;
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
        if (!(obj instanceof IBrowseInfo))
        {
            return false;
        }
        IBrowseInfo otherBrowse = (IBrowseInfo) obj;
        if (CorePdtUtil.equivalentABLIdentifier(getName(), otherBrowse.getName())
                && CorePdtUtil.equivalentABLIdentifier(getQueryName(), otherBrowse.getQueryName())
                && getAccessMode() == otherBrowse.getAccessMode())
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Sums three weighted parts; an access mode value of 2, for instance, adds 6 to the member
        // name hash plus 7 times the query name hash.
        return CorePdtUtil.normalizeABLIdentifier(getName()).hashCode()
                + CorePdtUtil.normalizeABLIdentifier(getQueryName()).hashCode() * 7
                + getAccessMode().getMode() * 3;
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getName());
        buffer.append(" for query ");
        buffer.append(getQueryName());
        return buffer.toString();
    }
}
