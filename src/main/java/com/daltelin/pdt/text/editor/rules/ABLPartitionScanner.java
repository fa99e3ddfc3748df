package com.daltelin.pdt.text.editor.rules;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.preferences.IOEPreferences;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * A Progress4GL document for features (include, comment and literal).
 * 
 */
public class ABLPartitionScanner extends RuleBasedPartitionScanner {

	/** Comment partition delimiting string */
	public static final String PROGRESS_COMMENT = "__progress_comment";
	/** Literal partition delimity string */
	public static final String PROGRESS_LITERAL = "__progress_literal";
	/** Include partition datlimiting String */
	public static final String PROGRESS_INCLUDE = "__progress_include";
	/** Preprocessor partition delimiting string */
	public static final String PROGRESS_PREPROCESSOR = "__progress_preprocessor";
	/** Out partition delimiting string */
	public static final String PROGRESS_OUT = "_progress_out";

	/** Speedscripts mime type. */
	public final static String SPEEDSCRIPT_PARTITIONING = "org.eclipse.wst.html.SCRIPT.language.SPEEDSCRIPT"; //$NON-NLS-1$

	/**
	 * Registers a preference listener that resets the scanner when color, preprocessor or AppBuilder editor
	 * preferences change.
	 */
	static {
		// Any change to a color, "preprocess" or AppBuilder editor preference resets the shared
		// scanner held by the plugin; all three branches do the same thing.
		IPropertyChangeListener colorPrefChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (OEutil.contains(IOEPreferences.COLOR_PREFERENCE_NAMES, event.getProperty())) {
					OEPlugin.getDefault()
							.getABLPartitionScanner().resetTools();
				} else if (OEutil.contains(new String[] { "preprocess" }, event
						.getProperty())) {
					OEPlugin.getDefault()
							.getABLPartitionScanner().resetTools();
				} else if (OEutil.contains(IOEPreferences.AB_EDITOR_PREFERNECE, event.getProperty())) {
					OEPlugin.getDefault()
							.getABLPartitionScanner().resetTools();
				}
			}

		};
		// The listener is registered once per class load, on the plugin's preference store, and is
		// never removed.
		OEPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(colorPrefChangeListener);
	}

	/** Tokens for the different parts of the document */
	public final static String ABL_PARTITION_TYPES[] = { PROGRESS_COMMENT,
			PROGRESS_INCLUDE, PROGRESS_LITERAL, PROGRESS_PREPROCESSOR, PROGRESS_OUT };

	/** List of Characters that can start also a single line comment. */
	public final static char[] SL_COMMENT_START = { ' ', '\t', '\f', '/', '}' };

	/**
	 * Constructs the scanner for progress 4GL
	 */
	public ABLPartitionScanner() {
		super();
		// Default colors are refreshed before any rule is built, so failures are logged rather
		// than aborting construction.
		resetTools();

		IToken literal = new Token(PROGRESS_LITERAL);
		IToken preprocessor = new Token(PROGRESS_PREPROCESSOR);
		IToken comment = new Token(PROGRESS_COMMENT);
		IToken include = new Token(PROGRESS_INCLUDE);
		IToken out = new Token(PROGRESS_OUT);

		// Order matters: the first rule to match wins, so "{&OUT" and preprocessor references must
		// be tried before the generic "{" include rule, and block comments before anything else.
		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		// Add rule for block comments.
		rules.add(new NestedPatternRule("/*", "*/", comment, (char) 0, false, true));
		// Add rule for single line comments.
		rules.add(new SLCommentRule("//", comment, SL_COMMENT_START));
		// handles {&OUT ....}
		rules.add(new OutPartitionPatternRule("{&OUT", ".", out, (char) 0, false, true));
		// Add rule for preprocessor comment
		rules.add(new PreprocessorRule(preprocessor));
		// handle {&referencess
		rules.add(new PPRefernceRule("{&", "}", preprocessor,
				(char) 126, true));
		// Add rule for include block comments.
		rules.add(new NestedPatternRule("{", "}", include, (char) 0, false, true));
		// Add rule for double-quoted strings.
		rules.add(new MultiLineRule("\"", "\"", literal, (char) 126, true));
		// Add rule for single-quoted strings.
		rules.add(new MultiLineRule("'", "'", literal, (char) 126, true));

		// Rules are copied into an array because setPredicateRules takes an array, not a list.
		IPredicateRule result[] = new IPredicateRule[rules.size()];
		rules.toArray(result);
		setPredicateRules(result);
	}

	/**
	 * This should be called when a property for colors is changed preferences.
	 * <p>
	 * This will signal that the partition scanner should reset / refresh itself.
	 */
	public synchronized void resetTools() {
		try {
			// Runtime failures are logged and swallowed so that a preference change never breaks
			// the listener or the constructor.
			OEPreferences.setDefaultColors();
		} catch (RuntimeException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
	}

	/**
	 * Return document for this partition scanner.
	 * 
	 * @return document
	 */
	IDocument getDocument() {
		// Exposed so rules can look at text outside the scanner's read window, for example to find
		// a preceding tilde.
		return fDocument;
	}

	/**
	 * Return offset.
	 * 
	 * @return offset
	 */
	int getOffset() {
		return fOffset;
	}

	/**
	 * This class is used to handle the {& OUT cases. rules should start only with {&OUT", not with say {&OUTTER
	 * 
	 */
	static class OutPartitionPatternRule extends NestedPatternRule {
		/**
		 * Creates a rule for the given start and end sequence as well as the token to be returned when the pattern has been
		 * detected. Any character which follows the given escape character will be ignored.
		 * 
		 * @param startSequence the pattern's start sequence
		 * @param endSequence the pattern's end sequence
		 * @param token the token which will be returned on success of detection
		 * @param escapeCharacter any character following this one will be ignored
		 * @param breaksOnEOL indicates whether the end of the line also terminates the pattern
		 * @param breaksOnEOF indicates whether the end of the file also terminates the pattern
		 */
		public OutPartitionPatternRule(String startSequence, String endSequence, IToken token,
				char escapeCharacter, boolean breaksOnEOL, boolean breaksOnEOF) {
			super(startSequence, endSequence, token, escapeCharacter, breaksOnEOL, breaksOnEOF);

		}

		@Override
		protected boolean sequenceDetected(ICharacterScanner scanner, char[] sequence,
				boolean eofAllowed) {
			boolean sequenceDected = super.sequenceDetected(scanner, sequence, eofAllowed);
			// The extra check runs only for the start sequence; end sequences and line delimiters
			// go through the plain detection.
			if (sequenceDected && sequence == fStartSequence) {
				boolean canContinue = true;
				// readCount starts at length minus one so the rollback also covers the start
				// sequence after its first character, which the caller has already consumed.
				int readCount = sequence.length - 1;
				while (canContinue) {
					int c = scanner.read();
					readCount++;
					// Whitespace and '}' are the only characters allowed right after "{&OUT"; any
					// other character, as in "{&OUTER", rejects the match.
					if (Character.isWhitespace(c) || c == '}') {
						if (c == '}') {
							canContinue = false;
						}
						continue;
					}
					canContinue = false;
					// not a plain {&OUT reference; roll the scanner back
					sequenceDected = false;
					// Unread every character read since the first one so that later rules see the
					// text unchanged.
					for (int i = 0; i < readCount; i++) {
						scanner.unread();
					}
				}
				return sequenceDected;
			}
			return sequenceDected;
		}

		@Override
		protected boolean endSequenceDetected(ICharacterScanner scanner) {
			// The delimiter cache is rebuilt only when the scanner's legal line delimiters differ
			// from the last ones seen.
			char[][] originalDelimiters = scanner.getLegalLineDelimiters();
			int count = originalDelimiters.length;

			if (fLineDelimiters != null && originalDelimiters.length == count) {
				while (count > 0) {
					if (fLineDelimiters[count - 1] != originalDelimiters[count - 1])
						break;
					count--;
				}
			} else {
				// With count equal to the delimiter count the comparison above always runs once a
				// cache exists, so this branch is reached only on the first call.
				fSortedLineDelimiters = new char[count][];
			}

			if (count != 0) {
				fLineDelimiters = originalDelimiters;

				System.arraycopy(fLineDelimiters, 0, fSortedLineDelimiters, 0,
						fLineDelimiters.length);
				// Longest delimiters first, so "\r\n" is matched before "\r".
				Arrays.sort(fSortedLineDelimiters, fLineDelimiterComparator);
			}

			int c;
			while ((c = scanner.read()) != ICharacterScanner.EOF) {
				if (!(c == fEscapeCharacter)) {
					// Quoted text is skipped as a whole, so an end sequence or nested start inside
					// a string does not count.
					if (c == '\'' || c == '"') {
						int k = scanner.read();
						while (k != c && k != ICharacterScanner.EOF) {
							k = scanner.read();
						}
						// An unterminated quote ends the rule without a match, even when
						// breaksOnEOF is set.
						if (k == ICharacterScanner.EOF) {
							return false;
						} else {
							continue;
						}
					}
					if (fStartSequence.length > 0 && c == fStartSequence[0]) {
						if (sequenceDetected(scanner, fStartSequence, false)) {
							// Each nested start raises the level; the rule ends only when the
							// matching end brings it back to zero.
							fNestingLevel++;
						}
					} else if (fEndSequence.length > 0 && c == fEndSequence[0]) {
						if (sequenceDetected(scanner, fEndSequence, true)) {
							fNestingLevel--;
							if (fNestingLevel == 0)
								return true;
						}
					} else if (fBreaksOnEOL) {
						for (int i = 0; i < fSortedLineDelimiters.length; i++) {
							if (c == fSortedLineDelimiters[i][0]
									&& sequenceDetected(scanner, fSortedLineDelimiters[i], true))
								return true;
						}
					}
				} else {
					if (fEscapeContinuesLine) {
						c = scanner.read();
						for (int i = 0; i < fSortedLineDelimiters.length; i++) {
							if (c == fSortedLineDelimiters[i][0]
									&& sequenceDetected(scanner, fSortedLineDelimiters[i], true))
								break;
						}
					} else
						scanner.read();
				}
			}

			// With breaksOnEOF the partition runs to the end of the document.
			if (fBreaksOnEOF)
				return true;

			scanner.unread();
			return false;
		}
	}

	/**
	 * A rule that takes over the rest of the line. Except the referenced for a compiler option "{&" is present. If a reference
	 * is present, then it will let the word rule, a specific word rule can then decide what the color is based on the preference
	 * store.
	 * 
	 */
	static class PPRefernceRule extends WordPatternRule {

		/**
		 * constructor
		 * 
		 * @param startSequence the pattern's start sequence
		 * @param endSequence the pattern's end sequence
		 * @param token the token which will be returned on success of detection
		 * @param escapeCharacter any character following this one will be ignored
		 * @param breaksOnEOL indicates whether the end of the line also terminates the pattern
		 */
		public PPRefernceRule(String startSequence, String endSequence, IToken token,
				char escapeCharacter, boolean breaksOnEOL) {
			super(startSequence, endSequence, token, escapeCharacter, breaksOnEOL);

		}

		/**
		 * On resume the rule declines, so a partition is never continued from its middle.
		 */
		@Override
		protected IToken doEvaluate(ICharacterScanner scanner, boolean resume) {
			if (resume) {
				return Token.UNDEFINED;
			}
			return super.doEvaluate(scanner, resume);

		}
	}
}
