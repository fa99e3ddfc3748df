/*
 * A pattern rule whose start and end sequences nest: every start sequence met inside the pattern
 * must be closed by its own end sequence before the pattern ends, as in ABL block comments
 * that hold other block comments, or include references that hold preprocessor references.
 */
package com.daltelin.pdt.text.editor.rules;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.PatternRule;

/**
 * Pattern rule that counts nested start and end sequences.
 */
public class NestedPatternRule extends PatternRule
{
	/** Number of start sequences not yet closed, including the one that opened the pattern. */
	protected int fNestingLevel = 0;

	/** The line delimiters last seen on the scanner. */
	protected char[][] fLineDelimiters;

	/** The line delimiters, longest first. */
	protected char[][] fSortedLineDelimiters;

	/** Sorts line delimiters by length, longest first. */
	protected final Comparator<char[]> fLineDelimiterComparator = new Comparator<char[]>() {
		public int compare(char[] o1, char[] o2)
		{
			return o2.length - o1.length;
		}
	};

	/**
	 * Creates a nesting rule for the given start and end sequence.
	 * 
	 * @param startSequence the pattern's start sequence
	 * @param endSequence the pattern's end sequence
	 * @param token the token returned when the pattern has been detected
	 * @param escapeCharacter any character following this one is ignored
	 * @param breaksOnEOL whether the end of the line also ends the pattern
	 * @param breaksOnEOF whether the end of the file also ends the pattern
	 */
	public NestedPatternRule(String startSequence, String endSequence, IToken token,
			char escapeCharacter, boolean breaksOnEOL, boolean breaksOnEOF)
	{
		super(startSequence, endSequence, token, escapeCharacter, breaksOnEOL, breaksOnEOF);
	}

	/**
	 * Every evaluation starts inside one open pattern, also when a partition is resumed.
	 */
	@Override
	protected IToken doEvaluate(ICharacterScanner scanner, boolean resume)
	{
		fNestingLevel = 1;
		return super.doEvaluate(scanner, resume);
	}

	/**
	 * Reads up to the end sequence that closes the outermost start sequence.
	 */
	@Override
	protected boolean endSequenceDetected(ICharacterScanner scanner)
	{
		char[][] originalDelimiters = scanner.getLegalLineDelimiters();
		if (fLineDelimiters != originalDelimiters)
		{
			fLineDelimiters = originalDelimiters;
			fSortedLineDelimiters = originalDelimiters.clone();
			Arrays.sort(fSortedLineDelimiters, fLineDelimiterComparator);
		}

		int c;
		while ((c = scanner.read()) != ICharacterScanner.EOF)
		{
			if (c == fEscapeCharacter)
			{
				// the escaped character never opens or closes a pattern
				scanner.read();
			}
			else if (fStartSequence.length > 0 && c == fStartSequence[0]
					&& sequenceDetected(scanner, fStartSequence, false))
			{
				fNestingLevel++;
			}
			else if (fEndSequence.length > 0 && c == fEndSequence[0]
					&& sequenceDetected(scanner, fEndSequence, true))
			{
				fNestingLevel--;
				if (fNestingLevel == 0)
					return true;
			}
			else if (fBreaksOnEOL)
			{
				for (char[] delimiter : fSortedLineDelimiters)
				{
					if (c == delimiter[0] && sequenceDetected(scanner, delimiter, true))
						return true;
				}
			}
		}
		if (fBreaksOnEOF)
			return true;
		scanner.unread();
		return false;
	}
}
