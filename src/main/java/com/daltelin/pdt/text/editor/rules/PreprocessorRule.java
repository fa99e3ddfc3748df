package com.daltelin.pdt.text.editor.rules;

import com.daltelin.pdt.text.help.OEKeyword;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches a preprocessor directive starting with '&'. A tilde escape lets the directive continue
 * onto the next line.
 */
public class PreprocessorRule extends EndOfLineRule {

	/** Length of data read into char array for keywords */
	private static final int READ_LEN = 30;

	@SuppressWarnings("unchecked")
	private static class DecreasingCharArrayLengthComparator implements Comparator {
		public DecreasingCharArrayLengthComparator() {}

		/**
		 * @param o1 char[] the first char[]
		 * @param o2 char[] the second char[]
		 * @return a negative number if the length of <code>o1</code> is larger than the length of <code>o2</code>, a positive
		 * number if it is smaller and <code>0</code> if they are of equal length
		 */
		public int compare(Object o1, Object o2) {
			// Returns longer arrays first; for example, "\r\n" with length 2 sorts before "\n"
			// with length 1.
			return ((char[]) o2).length - ((char[]) o1).length;
		}
	}

	private Comparator fLineDelimiterComparator = new DecreasingCharArrayLengthComparator();

	private char[][] fLineDelimiters;
	private char[][] fSortedLineDelimiters;
	private String lastSeq;

	/**
	 * constructor
	 * 
	 * @param token the token to be returned on success, may not be <code>null</code>
	 */
	public PreprocessorRule(IToken token) {
		// The '~' escape character, 126, is what joins continued lines.
		super("&", token, (char) 126, true);
	}

	protected boolean sequenceDetected(ICharacterScanner scanner, char[] sequence, boolean eofAllowed) {
		// try understand keyword.
		// we already knows the sequence is a "&".
		// see if its THEN, GLOB etc
		int c = sequence[sequence.length - 1];
		// When sequence is a line delimiter, the check is really whether the line break is
		// escaped.
		switch (c) {
			case '\r':
			case '\n':
				return canContinueNextLine(scanner);
			case '&':
				char[] cb = new char[READ_LEN];
				int i = 0;
				// Reads at most READ_LEN characters: the '&' followed by letters and '-', so
				// "&GLOBAL-DEFINE" yields "GLOBAL-DEFINE".
				while (c != 0 && c != ' ' && c != '\n' && (c != '\r' && (i < READ_LEN))) {
					if (!(i > 0)) {
						// first must be '&'
					} else if (!(c == '-' || Character.isLetter(c))) {
						break;
						// the rest must alpha or -
					}
					cb[i++] = (char) c;
					c = scanner.read();
				}

				// remove the & and make it upper case
				String text = String.valueOf(cb).substring(1, i).toUpperCase();
				// is it a keyword?
				if (OEKeyword.isPreProcessor(text)) {
					lastSeq = text.toUpperCase();
					// the character that ended the word, maybe the line's end, is read again
					scanner.unread();
					return super.sequenceDetected(scanner, sequence, eofAllowed);
				} else {
					// When the word is not a directive, every character read is pushed back and
					// the result is false.
					while (i-- > 0) {
						scanner.unread();
					}
					lastSeq = null;
					return false;
				}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	protected boolean endSequenceDetected(ICharacterScanner scanner) {

		char[][] originalDelimiters = scanner.getLegalLineDelimiters();
		int count = originalDelimiters.length;

		// The cache is rebuilt only when the delimiter count or content changes; here the arrays
		// are compared by content.
		if (fLineDelimiters != null && fLineDelimiters.length == count) {
			while (count > 0) {
				if (!Arrays.equals(fLineDelimiters[count - 1], originalDelimiters[count - 1])) {
					break;
				}
				count--;
			}
		} else {
			fSortedLineDelimiters = new char[count][];
		}

		if (count != 0) {
			fLineDelimiters = originalDelimiters;

			System.arraycopy(fLineDelimiters, 0, fSortedLineDelimiters, 0, fLineDelimiters.length);
			Arrays.sort(fSortedLineDelimiters, fLineDelimiterComparator);
		}

		// no nesting to keep track of
		if ("ELSE".equals(lastSeq) || "ENDIF".equals(lastSeq)) {
			return true;
		}

		int c;
		boolean breakOnEOL = true;
		// &IF and &ELSEIF conditions may span several lines and end at "&THEN", not at the end of
		// the line.
		if (lastSeq != null && lastSeq.length() > 0 && ("IF".equals(lastSeq) || "ELSEIF".equals(lastSeq))) {
			breakOnEOL = false;
		}

		// must read first time!
		int readCount = 1;

		while ((c = scanner.read()) != ICharacterScanner.EOF) {
			// "&THEN" is matched case-insensitively only after directives starting with 'I' or
			// 'E'.
			if (c == '&' && (lastSeq != null && lastSeq.length() > 0)
					&& (lastSeq.charAt(0) == 'I' || lastSeq.charAt(0) == 'E')
					&& hasSequence(scanner, new char[] { '&', 't', 'h', 'e', 'n' }, true)) {
				return true;
			} else if (c == fEscapeCharacter) {
				if (fEscapeContinuesLine) {
					c = scanner.read();
					for (int i = 0; i < fSortedLineDelimiters.length; i++) {
						if (c == fSortedLineDelimiters[i][0] && sequenceDetected(scanner, fSortedLineDelimiters[i], true))
							break;
					}
				} else
					scanner.read();
			} else if (fEndSequence.length > 0 && c == fEndSequence[0]) {
				// check to see if the rest of the sequence is the rest of the
				// end
				// sequence
				if (sequenceDetected(scanner, fEndSequence, true))
					return true;
			} else if (fBreaksOnEOL && breakOnEOL) {
				// check for the end of the line
				for (int i = 0; i < fSortedLineDelimiters.length; i++) {
					if (c == fSortedLineDelimiters[i][0] && sequenceDetected(scanner, fSortedLineDelimiters[i], true))
						return true;
				}
			}

			if (lastSeq != null && lastSeq.length() > 0) {
				switch (lastSeq.charAt(0)) {
					case 'G':
					case 'S':
						if (c == '/' && super.sequenceDetected(scanner, new char[] { '/', '*' }, true)) {
							scanner.unread();
							scanner.unread();
							return true;
						}
				}
			}

			readCount++;
		}

		if (fBreaksOnEOF)
			return true;

		while (readCount-- > 0)
			scanner.unread();

		return false;
	}

	/**
	 * Checks whether the line break at the current offset is escaped with a preceding {@code ~}.
	 * 
	 * @param scanner
	 * @return false if the line break is escaped, true otherwise
	 */
	private boolean canContinueNextLine(ICharacterScanner scanner) {
		if (scanner instanceof ABLPartitionScanner) {
			ABLPartitionScanner ablScanner = (ABLPartitionScanner) scanner;
			IDocument document = ablScanner.getDocument();
			int offset = ablScanner.getOffset();
			try {
				while (true) {
					// Walks backward past line break characters; a '~' just before them escapes
					// the break.
					int c = document.getChar(--offset);
					if (c == '~') {
						return false;
					}
					if (c == '\r' || c == '\n') {
						continue;
					}
					return true;
				}
			} catch (BadLocationException e) {
			}
		}
		return true;
	}

	// like sequenceDetected, but case insensitive and does not unread on success
	private boolean hasSequence(ICharacterScanner scanner, char[] sequence, boolean eofAllowed) {
		// Starts at index 1 because the caller has already consumed the leading '&'.
		for (int i = 1; i < sequence.length; i++) {
			int c = scanner.read();
			if (c == ICharacterScanner.EOF && eofAllowed) {
				return true;
			} else if (Character.toLowerCase(c) != sequence[i]) {
				// Non-matching character detected, rewind the scanner back to
				// the start.
				// Do not unread the first character, since it has already been
				// checked.
				// The first character is always an & .
				scanner.unread();
				// Together with the unread just before, this undoes all i characters read in this
				// call.
				for (int j = i - 1; j > 0; j--) {
					scanner.unread();
				}
				return false;
			}
		}
		return true;
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		if (resume) {
			return Token.UNDEFINED;
		}
		return super.evaluate(scanner, resume);
	}
}
