/*
 * Maps preprocessor directive tokens to their language-help entries. isInfoAvailable accepts only
 * token types listed in IASTKeywordGroups.PREPROCESSOR_TOKENS, and getHelpContext turns the token
 * type into a directive word and returns its keyword help, or null when none exists.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.langref.help.HelpManager;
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
			case ProgressParserTokenTypes.PP__IF: hoverWord = "IF"; break;
			case ProgressParserTokenTypes.PP__ENDIF: hoverWord = "ENDIF"; break;
			case ProgressParserTokenTypes.PP__ELSEIF: hoverWord = "ELSEIF"; break;
			case ProgressParserTokenTypes.PP__ELSE: hoverWord = "ELSE"; break;
			case ProgressParserTokenTypes.PP__GLOBAL__DEFINE: hoverWord = "GLOBAL-DEFINE"; break;
			case ProgressParserTokenTypes.PP__SCOPED__DEFINE: hoverWord = "SCOPED-DEFINE"; break;
			case ProgressParserTokenTypes.PP__UNDEFINE: hoverWord = "UNDEFINE"; break;				
			case ProgressParserTokenTypes.PP__MESSAGE: hoverWord = "MESSAGE"; break;
			case ProgressParserTokenTypes.PP__ANALYZE: hoverWord = "ANALYZE"; break;
			case ProgressParserTokenTypes.PP__THEN: hoverWord = "THEN"; break;
		}
		
		LanguageKeyword lkw = HelpPlugin.getDefault().getHelpManager().getKeyword(hoverWord, HelpManager.PREPROCESSOR);
		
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
