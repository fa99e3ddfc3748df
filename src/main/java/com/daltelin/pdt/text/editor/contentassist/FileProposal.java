/*
 * Proposes a file-system path that is both shown and inserted: the absolute path, with separators
 * rewritten to match the typed prefix and a trailing separator for directories. A display-only
 * proposal skips insertion, and the image and priority depend on whether the path is a file or a
 * directory.
 */
package com.daltelin.pdt.text.editor.contentassist;

import java.io.File;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class FileProposal extends CompletionProposal {
	File file;
	boolean displayOnly = false;
	private String replacementString;

	public FileProposal(int replacementOffset, int replacementLength, File file, String prefix) {
		super(replacementOffset, replacementLength, file);
		this.file = file;
		this.replacementString = file.getAbsolutePath();

		// The separator is whichever of / or \ comes last in the prefix. Example: prefix C:\src\
		// has its last backslash at 6 and no slash, so every separator becomes a backslash. A null
		// or empty prefix leaves the path as is, apart from a trailing / for directories.
		char sep = '/';
		if (prefix != null && prefix.length() > 0) {
			if (prefix.lastIndexOf('\\') > prefix.lastIndexOf('/')) {
				sep = '\\';
			}
			replacementString = replacementString.replace('/', sep);
			replacementString = replacementString.replace('\\', sep);
		}
		
		if(file.isDirectory())
			replacementString += sep;
	}

	@Override
	public Image getImage() {
		// Anything that is not a regular file, including a path that does not exist, gets the
		// folder image.
		if (file.isFile()) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);				
		}
		else {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
	}

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	@Override
	protected String getReplacementString(IDocument document) {
		return replacementString;
	}

	@Override
	public String getDisplayString() {
		return replacementString;
	}
	
	@Override
	public String toString() {
		return this.getDisplayString();
	}
	
	public void setDisplayOnly(boolean value) {
		this.displayOnly = value;
	}

	public void apply(IDocument document) {
		if (!displayOnly) {
			super.apply(document);
		}
	}
	
	public int getPriority() {
		// Uses isDirectory, so a path that does not exist gets the file priority, while getImage
		// gives it the folder image.
		if (file.isDirectory()) {
			return RunComputer.PRIORITY_EXTERNAL_FOLDER; 
		}
		else {
			return RunComputer.PRIORITY_EXTERNAL_FILE; 
		}
	}


}
