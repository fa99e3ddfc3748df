/*
 * Shows where an include reference resolves on the propath and, when the file is held in a text
 * buffer, a preview of its first lines. init must supply the context before getHelpContext runs,
 * and isInfoAvailable claims every IncludeReference.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.editor.IABLContext;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class IncludeHoverHelpProvider implements IHelpProvider {
	private IABLContext context;
	/**
	 * Upper bound on the number of preview lines.
	 */
	private static final int MAX_LINES = 15;

	public IHelpContext getHelpContext(IASTToken node) {
		IncludeReference incRef = (IncludeReference)node;
		String text = incRef.getFileName();
		OEProject oeproject = context.getOEProject();
		IPropath propath = context.getPropath();
		// A null result gives "File not found."; with no project, the OS form of the found path is
		// shown instead.
		IPath search = propath.search(text,false);
		if(search != null){
			if (oeproject !=null){
				IResource include = oeproject.file2resource(search.toString());
				String inc = null;
				if(include != null)
					inc = include.getProjectRelativePath().toString();
				else
					inc = search.toString();
				
				// The preview file is looked up as a location from the propath result. It also
				// needs a buffer already held by the file buffer manager.
				IFile file = OEProjectUtil.findFileForLocation(oeproject != null ? oeproject.getProject() : null, 
						search);	
				StringBuffer b = new StringBuffer(); 
		   		b.append("Include: <")
		   		.append(oeproject.getProject().getName()).append("> ").append(inc);
		   		
		   		if (file != null) {
		   			ITextFileBuffer buf = 
		   				(ITextFileBuffer) FileBuffers.getTextFileBufferManager().getFileBuffer(file.getFullPath());
		   			if (buf != null) {
		   				IDocument doc = buf.getDocument();
		   				// The preview is the text before line index min(lineCount - 1, 15): a
		   				// 40-line file shows 15 lines, a 5-line file shows 4. A bad location just
		   				// omits the preview.
		   				int lines = doc.getNumberOfLines() - 1;
		   				if (lines > MAX_LINES)
		   					lines = MAX_LINES;
		   				try {
							IRegion lineInfo = doc.getLineInformation(lines);
							b.append("\n");
							b.append(doc.get(0,lineInfo.getOffset()));
						} catch (BadLocationException e) {
							// ignore
						}
		   			}
		   		}
				return new HelpContext(b.toString());
			}
            else
            	return new HelpContext("Include: " + search.toOSString());
        }
		
       return new HelpContext("File not found.");
	}

	public void init(IABLContext context) {
		this.context = context;
	}

	public boolean isInfoAvailable(IASTToken node) {
		if(node instanceof IncludeReference)
			return true;
		return false;
	}

}
