package com.daltelin.pdt.text.actions.editor;

/**
 * Container for storing referential offsets that have been calculated 
 * in {@link ProcedureFileInsertionPointProvider#getDeclarationList(InsertionType)}.
 * Holds -1 until an offset has been set.
 */
class ReferentialOffsetPosition
{
    /**
     * The value is -1 when no offset has been set; any other value is the last offset stored.
     */
    int offset;

    public ReferentialOffsetPosition()
    {
        super();
        offset = -1;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }
}
