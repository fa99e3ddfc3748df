/*
 * Maps preprocessor directive tokens to their language-help entries. isInfoAvailable accepts only
 * token types listed in IASTKeywordGroups.PREPROCESSOR_TOKENS, and getHelpContext turns the token
 * type into a directive word and returns its keyword help, or null when none exists.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.text.editor.IABLContext;

import java.util.Arrays;

/**
 * Resolves help for preprocessor words. THEN, IF, ELSEIF, etc
 *
 */
public class PreprocessorHoverHelpProvider implements IHelpProvider {

	public IHelpContext getHelpContext(IASTToken node) {		
		String hoverWord = null;
		
		// A token type not listed here leaves hoverWord null, and that null is still passed to the
		// keyword lookup.
		switch (node.getType()) {
			case 24: hoverWord = "IF"; break;
			case 27: hoverWord = "ENDIF"; break;
			case 25: hoverWord = "ELSEIF"; break;
			case 26: hoverWord = "ELSE"; break;
			case 30: hoverWord = "GLOBAL-DEFINE"; break;
			case 29: hoverWord = "SCOPED-DEFINE"; break;
			case 32: hoverWord = "UNDEFINE"; break;				
			case 31: hoverWord = "MESSAGE"; break;
			case 28: hoverWord = "ANALYZE"; break;
			case 20: hoverWord = "THEN"; break;
		}
		
		LanguageKeyword lkw = HelpPlugin.getDefault().getHelpManager().getKeyword(hoverWord, 12);
		
		if (lkw !=  null ){
			return new KeywordHelpContext(lkw);
		} else {
			return null;
		}
		
	}

	public void init(IABLContext context) {
	}

	public boolean isInfoAvailable(IASTToken node) {					
		// binarySearch needs PREPROCESSOR_TOKENS sorted in ascending order; if it is not sorted,
		// listed types can be missed.
		if(Arrays.binarySearch(IASTKeywordGroups.PREPROCESSOR_TOKENS,node.getType()) >= 0 ){
			return true;
		}					
		return false;
	}

}
