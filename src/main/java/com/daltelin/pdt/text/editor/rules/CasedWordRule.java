package com.daltelin.pdt.text.editor.rules;

import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.multiver.MultipleVersionInfoManager;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.text.editor.IABLContext;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

/**
 * A word rule with case insensitive token matching. We want the matched token to be a
 * variation of the original cased word.
 * 
 * 
 */
public class CasedWordRule implements IRule {

	/** Internal setting for the uninitialized column constraint */
	protected static final int UNDEFINED = -1;

	/** The word detector used by this rule */
	protected IWordDetector fDetector;

	/** The default token to be returned on success and if nothing else has been specified. */
	protected IToken fDefaultToken;

	/** Internal setting for the un-initialized column constraint */
	protected int fColumn = UNDEFINED;

	/** The context of the rules */
	private IABLContext context = null;

	/** The previously scanned word */
	private String previousWord = null;

	/** Non-whitespace, non-word characters read since the last word. Used to decide whether a word may be a database reference */
	private StringBuffer previousNonApha = new StringBuffer();

	/** The scalar data types */
	private static String[] SCALAR_DATA_TYPES = MultipleVersionInfoManager.getInstance()
			.getDataTypes(CorePdtUtil.getDefaultProgressVersion());

	/**
	 * Words that, when they come just before a word, stop that word from getting database
	 * coloring; for example "DEFINE TEMP-TABLE tt" keeps "tt" from being colored as a table.
	 */
	private static String KEYWORDS[] = {"CLASS", "NEW", "EVENT", "PROPERTY", "VOID", "FIELD", "BROWSE", "BUTTON", "DATA-SOURCE",
			"DATASET", "FRAME", "IMAGE", "MENU", "SUB-MENU", "QUERY", "RECTANGLE", "STREAM", "TEMP-TABLE", "WORK-TABLE", "WORKFILE",
			"PARAMETER", "VARIABLE", "PROCEDURE", "FUNCTION"};

	/**
	 * Creates a rule which, with the help of an word detector, will return the token associated with the detected word. If no
	 * token has been associated, the default token is returned; if the default token is undefined, the scanner is rolled back
	 * first in order to allow any subsequent rules to analyze the characters.
	 * 
	 * @param detector the word detector to be used by this rule, may not be <code>null</code>
	 * @param defaultToken the default token to be returned on success if nothing else is specified, may not be <code>null</code>
	 * @param context the context of the rules
	 */
	public CasedWordRule(IWordDetector detector, IToken defaultToken, IABLContext context) {
		Assert.isNotNull(detector);
		Assert.isNotNull(defaultToken);

		fDetector = detector;
		fDefaultToken = defaultToken;
		this.context = context;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		StringBuffer fBuffer = new StringBuffer();
		// p holds the last character appended to the word and c the first character after it.
		int p, c = scanner.read();
		if (fDetector.isWordStart((char) c)) {
			if (fColumn == UNDEFINED || (fColumn == scanner.getColumn() - 1)) {
				do {
					fBuffer.append((char) c);
					p = c;
					c = scanner.read();
				} while (c != ICharacterScanner.EOF && (fDetector.isWordPart((char) c) || c == '.'));
				// A trailing dot ends the statement and is not part of the word. It is dropped
				// from the buffer and pushed back onto the scanner.
				if (p == '.') {
					fBuffer.deleteCharAt(fBuffer.length() - 1);
					scanner.unread();
				}
				scanner.unread();

				IToken token = null;
				String currWord = fBuffer.toString();
				// Abbreviated keywords are expanded first, so the color lookup works on the full
				// keyword.
				if (Keywords.isKeyword(currWord)) {
					currWord = Keywords.getExpandedKeyword(currWord);
					token = context.getWordStore().getKeywordColorToken(currWord);
				}

				if (token == null && !isPreviousInKeywords()) {
					char[] chars = previousNonApha.toString().toCharArray();
					// A database lookup is done only if no punctuation followed the last word, the
					// last such character is a word part, or the word is qualified with a dot.
					if (chars != null
							&& (chars.length == 0 || fDetector.isWordPart(chars[chars.length - 1]) || currWord.contains("."))) {
						token = context.getWordStore().getDatabaseColorToken(currWord);
					}
				}
				// Reset for every word, so the database check only looks at punctuation found
				// since this word.
				previousNonApha = new StringBuffer();
				if (p == '.') {
					// we know its a dot, we need to know if when looking on the
					// previousWord.
					previousNonApha.append((char) p);
				}
				// A trailing dot is kept on previousWord, so "CLASS." no longer matches the
				// keyword list.
				previousWord = p == '.' ? currWord + (char) p : currWord;
				if (token != null)
					return token;

				// An undefined default token means no match, so the whole word is unread for later
				// rules.
				if (fDefaultToken.isUndefined())
					for (int i = fBuffer.length() - 1; i >= 0; i--)
						scanner.unread();

				return fDefaultToken;
			}
		} else {
			// Punctuation is remembered between calls, which makes this rule depend on the order
			// in which it sees the text.
			if (!Character.isWhitespace((char) c)) {
				previousNonApha.append((char) c);
			}
		}
		scanner.unread();
		return Token.UNDEFINED;
	}

	/**
	 * It will check if the previous word was a keyword, for example class keyword then it should not assigned database tokens
	 * incorrectly
	 * 
	 * @return true if previous word was a keyword
	 */
	private boolean isPreviousInKeywords() {
		for (String s : KEYWORDS) {
			if (s.equalsIgnoreCase(previousWord)) {
				return true;
			}
		}

		// Scalar data types are loaded once, for the default Progress version, not for the version
		// of each file.
		for (String s : SCALAR_DATA_TYPES) {
			if (s.equalsIgnoreCase(previousWord)) {
				return true;
			}
		}

		return false;
	}
}
