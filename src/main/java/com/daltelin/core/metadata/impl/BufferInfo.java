/*
 * Describes a buffer member defined for a table, held both as a table name and, once resolved, as
 * a table info. accept walks from the buffer into that table info when the visitor asks for
 * children, so the buffer is visited first, then the table. Identity uses only the buffer and
 * table names, leaving the table object and the temp-table flag out of equals and hashCode.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

public class BufferInfo extends MemberInfo implements IBufferInfo
{
    private static final long serialVersionUID = 1L;
    
    @Expose(serialize = true, deserialize = true)
    private ITableInfo table;
    @Expose(serialize = true, deserialize = true)
    private String tableName;
    @Expose(serialize = true, deserialize = true)
    private boolean forTempTable = false;

    public BufferInfo(ICodeElementInfo parentCodeElementInfo)
    {
        super(parentCodeElementInfo);
    }

    public ITableInfo getTable()
    {
        return table;
    }

    public String getTableName()
    {
        return tableName == null ? "" : tableName;
    }

    public int getType()
    {
        return 19;
    }

    /**
     * @param table
     *            The table to set.
     */
    public void setTable(ITableInfo table)
    {
        this.table = table;
    }

    /**
     * @param tableName
     *            The tableName to set.
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public void accept(IOpenEdgeElementVisitor visitor)
    {
        if (visitor.isDone())
        {
            return;
        }
        // The visitor's return value decides whether to descend; isDone is checked again because
        // visiting this buffer may have ended the walk.
        boolean visitChildren = visitor.visit(this);
        if (visitChildren && !visitor.isDone())
        {
            ITableInfo tableInfo = getTable();
            // A buffer whose table has not been set is visited alone.
            if (tableInfo != null)
            {
                tableInfo.accept(visitor);
            }
        }
    }
    
    public IElementDescriptor getDescription()
    {
        // The label uses getTableName, so an unset table name gives "name for ".
        String label = getName() + " for " + getTableName(); //$NON-NLS-1$
        ElementDescriptor descriptor = new ElementDescriptor(label);
        return descriptor;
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
        if (!(otherObject instanceof IBufferInfo))
        {
            return false;
        }
        IBufferInfo otherBuffer = (IBufferInfo) otherObject;

        // The resolved table and forTempTable are ignored, so a buffer compares equal and hashes
        // the same before and after setTable.
        if (CorePdtUtil.equivalentABLIdentifier(getName(), otherBuffer.getName())
                && CorePdtUtil.equivalentABLIdentifier(getTableName(), otherBuffer.getTableName()))
        {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return CorePdtUtil.normalizeABLIdentifier(getName()).hashCode()
                + CorePdtUtil.normalizeABLIdentifier(getTableName()).hashCode() * 17;
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getName());
        buffer.append(" for ");
        buffer.append(tableName == null ? "" : tableName);
        return buffer.toString();
    }

    public boolean isForTempTable()
    {
        return forTempTable;
    }

    public void setForTempTable(boolean forTempTable)
    {
        this.forTempTable = forTempTable;
    }

    /**
     * Reports whether setTable has supplied a table; a later setTable(null) turns it false again.
     */
    public boolean isTableUpdated()
    {
        if (table != null)
        {
            return true;
        }
        return false;
    }
}
