/*
 * Colors OpenEdge code embedded in HTML by trying, at each position, whitespace, then {&...}
 * preprocessor references, then quote characters, then words through CasedWordRule, which picks
 * keyword or database colors. LiteralRule and the scanner share the runHTMLpattern flag, so quote
 * state carries over between evaluate calls.
 */
package com.daltelin.pdt.text.editor.rules;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.WordDetector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Rule scanner for html code containing OpenEdge code.
 * 
 * 
 */
public class HTMLCodeScanner extends RuleBasedScanner {

	private SharedTextColors colorManager = OEPlugin.getDefault().getSharedTextColors();

	/**
	 * True between an opening quote and its matching close quote; LiteralRule flips it on each
	 * quote it colors.
	 */
	boolean runHTMLpattern = false;

	class LiteralRule implements IRule {

		int firstRead = -1;

		public IToken evaluate(ICharacterScanner scanner) {
			int c;
			c = scanner.read();
			// Only the quote characters get the literal color; text between them falls through to
			// later rules. For "ab", the first quote sets firstRead, "ab" goes to CasedWordRule,
			// and the second quote clears the flag.
			if (runHTMLpattern == false && (c == '\"' || c == '\'')) {
				firstRead = c;
				runHTMLpattern = !runHTMLpattern;
				return colorManager.getToken("literalColor");
			}

			if (runHTMLpattern == true && c == firstRead) {
				runHTMLpattern = !runHTMLpattern;
				return colorManager.getToken("literalColor");
			}

			scanner.unread();
			return Token.UNDEFINED;
		}

	}

	/**
	 * Creates a html rule scanner.
	 * 
	 * @param context
	 */
	public HTMLCodeScanner(IABLContext context) {
		super();
		// Rule order matters, since the first rule returning a defined token claims the
		// characters.
		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new WhitespaceRule(new WhiteSpaceDetector()));
		rules.add(new WordPatternRule("{&", "}", colorManager.getToken("preprocessorColor"), '\\',
				true));
		rules.add(new LiteralRule());
		rules
				.add(new CasedWordRule(new WordDetector(), colorManager.getToken("defaultColor"),
						context));
		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}
}
