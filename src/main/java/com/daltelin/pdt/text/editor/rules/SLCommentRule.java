package com.daltelin.pdt.text.editor.rules;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Rule that counts in the begin of the line or it can continue if there is a white space.
 * 
 * 
 */
public class SLCommentRule extends EndOfLineRule {

	private char[] startSequence;

	/**
	 * constructor
	 * 
	 * @param sequence the pattern's start sequence
	 * @param token the token which will be returned on success of detection
	 * @param startSequence when start with this as the first term, then we treat it as a comment
	 */
	public SLCommentRule(String sequence, IToken token, char[] startSequence) {
		super(sequence, token);
		this.startSequence = startSequence;
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		int c = scanner.read();
		scanner.unread();
		if (c == this.fStartSequence[0]) {
			if (scanner.getColumn() == 0) {
				return super.evaluate(scanner, resume);
			} else {
				// Steps back one character to inspect what comes before "//", then reads forward
				// again, leaving the scanner where it started.
				scanner.unread();
				c = scanner.read();
				boolean start = false;
				for (int i = 0; i < startSequence.length; i++) {
					if (c == startSequence[i]) {
						start = true;
						break;
					}
				}
				if (start) {
					// doEvaluate skips the column check done in super.evaluate, since the column
					// here is not 0.
					return doEvaluate(scanner, resume);
				}
			}
		}
		return Token.UNDEFINED;
	}

}
