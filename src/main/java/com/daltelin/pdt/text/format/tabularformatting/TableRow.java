/*
 * Identifies a table row by node type and by source start and end offsets, and serves as the key
 * of NodeTable's map.
 */
package com.daltelin.pdt.text.format.tabularformatting;

class TableRow
{
    private int            endOffset;

    private int            nodeType;

    private int            startOffset;

    TableRow(int type, int startOffset, int endOffset)
    {
        nodeType = type;
        this.startOffset = startOffset;
        this.endOffset = endOffset;

    }

    @Override
    public boolean equals(Object obj)
    {
        // Returns true at once for the same instance; otherwise rows are equal when the type and
        // both offsets match.
        if (super.equals(obj)) { return true; }

        if (!(obj instanceof TableRow)) { return false; }

        TableRow trObj = (TableRow) obj;

        if (this.nodeType == trObj.nodeType
                && this.startOffset == trObj.startOffset
                && this.endOffset == trObj.endOffset) { return true; }

        return false;
    }

    int getEndOffset()
    {
        return endOffset;
    }

    int getNodeType()
    {
        return nodeType;
    }

    int getStartOffset()
    {
        return startOffset;
    }

    @Override
    public int hashCode()
    {
        // Uses only fields that equals compares, so equal rows hash alike; rows that differ only
        // in end offset share a hash.
        return nodeType * startOffset;
    }

    @Override
    public String toString()
    {
        return new StringBuilder("This is row for ").append("Node type = ").append(nodeType).append(" with Start Position = ").append(startOffset).append(" & end position = ")
            .append(endOffset).append("\n").toString();
    }

}
