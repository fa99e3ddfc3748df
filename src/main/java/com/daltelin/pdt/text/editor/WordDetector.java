package com.daltelin.pdt.text.editor;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Word detector to include acceptable chars like -, & 
 */
public class WordDetector implements IWordDetector
{
	/*(non-Javadoc)
	 * @see org.eclipse.jface.text.rules.IWordDetector#isWordStart(char)
	 */
	public boolean isWordStart(char c)
	{
		// Words may start with '&', '/' or '\', so macro references and file paths are scanned as
		// a single word.
		if (Character.isJavaIdentifierStart(c) || (c == '&') || (c=='/')|| (c=='\\'))
		{
			return true;
		}
		
		return false;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.rules.IWordDetector#isWordPart(char)
	 */
	public boolean isWordPart(char c)
	{
		// The '(' check is a guard that costs nothing, since isJavaIdentifierPart already rejects
		// it.
		if ((Character.isJavaIdentifierPart(c) && (c !='(')) 
		     || (c == '-')                   //support '-' in a variable
		     || (c == '&')                   //support '&' at a time of macro expansion
		     || (c == '\\')                  // to support folder path with \ or /
		     || (c == '/')                   // to support folder path with \ or /
		     || (c == '#')                   //to support #include
		     || (c == '%'))                 //to support macros like %ORACLE
	    {
			return true;
		} 
		
		return false;
	}
	
}
