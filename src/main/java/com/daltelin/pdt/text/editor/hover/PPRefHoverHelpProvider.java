/*
 * Produces hover text for preprocessor references such as &NAME or {&NAME}. getHelpContext first
 * asks the node's own preprocessor block for the referenced token's value. If that yields nothing,
 * it extracts the name under the cursor from the token text and offers language help for built-in
 * preprocessor names; any other name is looked up in the compilation unit's preprocessor block at
 * the hover offset. The text-based path reads the hover region and compilation unit fields, so
 * setHoverRegion and setCompilationUnit must be called first. isInfoAvailable uses the same text
 * scan as a lighter check.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.core.pp.PPToken;
import com.daltelin.core.pp.PPUtil;
import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.help.OEKeyword;

import org.eclipse.jface.text.IRegion;

/**
 * Resolves help for PP refs. &, {, etc
 * 
 */
public class PPRefHoverHelpProvider implements IHelpProvider, IHelpProviderExt {

	/**
	 * Supplied per hover; its offset locates the cursor inside the token text and is also the
	 * position used for the preprocessor-block lookup.
	 */
	private IRegion hoverRegion;
	private ICompilationUnit cu;

	public PPRefHoverHelpProvider() {
	}
	
	public IHelpContext getHelpContext(IASTToken tknode) {
		
		if (tknode instanceof IASTNode) {
			IASTNode node = (IASTNode) tknode;
			PreprocessorBlock ppBlock = node.getCompilationUnit().getPPBlock();
			// Direct path: a preprocessor token is resolved by its own block and the referenced
			// token's value is the hover text; a missing reference or null value falls through to
			// the text-based search below.
			if (ppBlock != null && node.isPPToken()) {
				PPToken reference = ppBlock.getPPReference(node);
				if (reference != null) {
					String value = reference.getValue();
					if (value != null) {
						return new HelpContext(value);
					}
				}
			}
		}
		if (cu != null && cu.getPPBlock() != null) {

			// search in PPBlock			
			String ppName = PPUtil.findPPNameAt(tknode.getText(), hoverRegion.getOffset() - tknode.getColumn() + 1);
			if(ppName != null){
				String hint = ppName;
				
				// Strips at most one leading brace and then at most one leading ampersand, in that
				// order, so {&DEBUG becomes DEBUG.
				if (hint.startsWith("{")) {
					hint = hint.substring(1, hint.length());
				}
				
				if (hint.startsWith("&")) {
					hint = hint.substring(1, hint.length());
				}
				
				String searchHint = hint.toUpperCase();
	
				// Built-in names are matched on the upper-cased hint and fetched from language
				// help with the ampersand restored; without a help entry the name still goes on to
				// the user-reference lookup.
				if (OEKeyword.isPreProcessor(searchHint)) {
					LanguageKeyword lkw = HelpPlugin.getDefault().getHelpManager().getKeyword("&" + //$NON-NLS-1$
							(searchHint), HelpManager.PREPROCESSOR);
	
					if (lkw != null) {
						return new KeywordHelpContext(lkw);
					}				
				}
				
				// This lookup uses the hint in its original case together with the hover offset.
				PPToken ppTok = cu.getPPBlock().getPPReference(hint, hoverRegion.getOffset());
				
				if (ppTok != null) {
					return new HelpContext(ppTok.getValue());
				}
			}				
		}
		return null;
	}

	public void init(IABLContext context) {
	}

	public void setHoverRegion(IRegion hoverRegion) {
		this.hoverRegion = hoverRegion;
	}

	public void setCompilationUnit(ICompilationUnit cu) {
		this.cu = cu;
	}

	/**
	 * A true result does not guarantee that getHelpContext finds anything. Any preprocessor token
	 * qualifies at once; otherwise both cu and hoverRegion must be set and a name must be found at
	 * the hover position.
	 */
	public boolean isInfoAvailable(IASTToken node) {
		if (node.isPPToken()) {
			return true;
		}
		//search in PPBlock			
		if (cu != null && hoverRegion!=null &&  PPUtil.isPreprocessorTokenWithContent(node)) { 
			String ppName = PPUtil.findPPNameAt(node.getText(), hoverRegion.getOffset() - node.getColumn() + 1);
			if(ppName != null){
				return true;
			}
		}
		return false;
	}
}
