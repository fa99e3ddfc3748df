/*
 * A URL hyperlink whose open action asks the editor's open-declaration processor to open a
 * declaration, instead of opening the URL; setEditor must have been called before open.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.URLHyperlink;

public class OEURLHyperlink extends URLHyperlink {

	IRegion region;
	IOESourceEditorActionsDataProvider editor;

	public OEURLHyperlink( IRegion region , String urlString ) {
		super( region, urlString );
		this.region = region;
	}

	@Override
	public void open() {
		IOpenDeclarationProcessor openProcessor = editor.getOpenDeclarationProcessor();
		if ( openProcessor != null ) {
			 // The processor is asked at one past the link's start, so a link region at offset 40
			 // opens at offset 41.
			 openProcessor.openDeclarationAtOffset( region.getOffset() + 1 );
		}
	}
	
	public void setEditor(IOESourceEditorActionsDataProvider editor) {
		this.editor = editor;
	}

}
