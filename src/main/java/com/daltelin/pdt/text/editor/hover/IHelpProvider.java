/*
 * Contract for hover help providers: init receives the editor context, isInfoAvailable claims a
 * token, and getHelpContext then builds its content.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.text.editor.IABLContext;

public interface IHelpProvider {

	IHelpContext getHelpContext(IASTToken node);
	
	/**
	 * 
	 * @param node
	 * @return true if hover information can be provided by the hover help provider, else false
	 */
	boolean isInfoAvailable(IASTToken node);

	/**
	 * Initialize the help provider.
	 * 
	 * @param context 
	 */
	void init(IABLContext context);
	
}
