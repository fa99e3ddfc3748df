package com.daltelin.pdt.text.editor.contentassist;

/**
 * Token that keeps its own text and a 1-based column, with flags for surrounding whitespace.
 */
public class Token extends antlr.Token {

    String text;
    int column = 0;
    int endOffset = -1;
    public final boolean leadSpace;
    public final boolean trailSpace;

    public Token( final String text, final int type, final int offset, final boolean leadSpace,
            final boolean trailSpace) {
        super(type, text);
        this.text = text;
        // The offset argument is stored as the column, and getOffset subtracts one from it.
        this.column = offset;
        this.leadSpace = leadSpace;
        this.trailSpace = trailSpace;
    }

    public boolean canMatch( final String text) {
        return this.text == null ? false : this.text.equals(text);
    }

    /**
     * Checks whether this tokne can match with supplied type
     * @param type
     * @return true if this tokne can match with supplied type. False otherwise
     */
    public boolean canMatch( final int type) {
        if (getType() == type) {
            return true;
        } 
        else {
            return false;
        }
    }

    @Override
    public String getText() {
        // A null text is reported as the empty string.
        return text == null ? "" : text;
    }

    @Override
    public int getColumn() {
        return column;
    }

    /** offset in whole lines. */
    public int getOffset() {
        return column - 1;
    }
    
    /**
     * Gets the end offset of this token. This is NOT column+length
     * @return The end offset
     */
    public int getEndOffset(){
        if (endOffset > -1){
            return endOffset;
        }
        return column - 1 + (text == null ? 0 : text.length());
    }

    @Override
    public void setColumn( final int col ) {
        column = col;
    }

    public void appendText( final String text ) {
        // With a null text the result starts with "null".
        this.text = this.text + text;
    }

    @Override
    public String toString() {
        return "[ " + text + " " + getType() + " " + column + " ] ";
    }
}
