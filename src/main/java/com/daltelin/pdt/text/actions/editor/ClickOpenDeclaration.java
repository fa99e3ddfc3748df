/*
 * Open-declaration action carrying a region field for subclasses; its constructor passes
 * everything straight to OpenDeclaration.
 */
package com.daltelin.pdt.text.actions.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IRegion;

public class ClickOpenDeclaration extends OpenDeclaration {
	
	protected IRegion region;

	public ClickOpenDeclaration(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}
	
	

}
