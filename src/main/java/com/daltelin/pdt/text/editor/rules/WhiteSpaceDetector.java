package com.daltelin.pdt.text.editor.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Creates a test for whitespace detection
 * 
 *
 */
public final class WhiteSpaceDetector 
implements IWhitespaceDetector
{

    /**
     * WhiteSpaceDetector constructor
     */
    public WhiteSpaceDetector()
    {
        super();
    }

    /**
     * isWhitespace
     * 
     * @param character char
     * @return boolean
     */
    public boolean isWhitespace(char character)
    {
        // Uses Java's whitespace test, so tabs, line breaks and other Unicode space characters
        // count as well as the space character.
        return Character.isWhitespace(character);
    }

}
