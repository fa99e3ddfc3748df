/*
 * A pattern rule for a single word between a start and an end sequence, such as a preprocessor
 * reference "{&name}". Whitespace ends the word: with breaksOnEOL the text read so far is still
 * the pattern, otherwise the rule does not match and every character it read is given back.
 */
package com.daltelin.pdt.text.editor.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Pattern rule whose body is one word.
 */
public class WordPatternRule extends PatternRule
{
	/**
	 * Creates a word pattern rule.
	 * 
	 * @param startSequence the pattern's start sequence
	 * @param endSequence the pattern's end sequence
	 * @param token the token returned when the pattern has been detected
	 * @param escapeCharacter any character following this one is ignored
	 * @param breaksOnEOL whether whitespace, and so the end of the line, also ends the pattern
	 */
	public WordPatternRule(String startSequence, String endSequence, IToken token,
			char escapeCharacter, boolean breaksOnEOL)
	{
		super(startSequence, endSequence, token, escapeCharacter, breaksOnEOL);
	}

	@Override
	protected IToken doEvaluate(ICharacterScanner scanner, boolean resume)
	{
		int count = 0;
		if (!resume)
		{
			for (char expected : fStartSequence)
			{
				count++;
				if (scanner.read() != expected)
					return rollback(scanner, count);
			}
		}
		int c;
		while ((c = scanner.read()) != ICharacterScanner.EOF)
		{
			count++;
			if (c == fEscapeCharacter)
			{
				if (scanner.read() == ICharacterScanner.EOF)
					scanner.unread();
				else
					count++;
			}
			else if (fEndSequence.length > 0 && c == fEndSequence[0]
					&& sequenceDetected(scanner, fEndSequence, true))
			{
				return fToken;
			}
			else if (Character.isWhitespace((char) c))
			{
				if (!fBreaksOnEOL)
					return rollback(scanner, count);
				scanner.unread();
				return fToken;
			}
		}
		// the EOF read is given back too
		scanner.unread();
		return fBreaksOnEOF ? fToken : rollback(scanner, count);
	}

	/**
	 * Gives back the characters read and reports no match.
	 */
	private IToken rollback(ICharacterScanner scanner, int count)
	{
		for (int i = 0; i < count; i++)
			scanner.unread();
		return Token.UNDEFINED;
	}
}
