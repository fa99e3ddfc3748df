/*
 * Token scanner for the code partition of an ABL document: words are looked up in the context's
 * word store, so keywords (also abbreviated ones) and database names get their colours, and
 * everything else gets the default colour.
 */
package com.daltelin.pdt.text.editor.rules;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.WordDetector;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Rule scanner for ABL code.
 */
public class ABLCodeScanner extends RuleBasedScanner
{
	/**
	 * Creates a scanner for the given context.
	 * 
	 * @param context the ABL context whose word store colours keywords and database names
	 */
	public ABLCodeScanner(IABLContext context)
	{
		super();
		IToken defaultToken = OEPlugin.getDefault().getSharedTextColors().getToken("defaultColor");
		setRules(new IRule[] { new WhitespaceRule(new WhiteSpaceDetector()),
				new CasedWordRule(new WordDetector(), defaultToken, context) });
		setDefaultReturnToken(defaultToken);
	}
}
