/*
 * Builds hover text for a token whose parent is a FileName, naming the procedure or module it
 * refers to. isInfoAvailable answers yes only when the propath resolves the name. getHelpContext
 * reads the context stored by init, so init must run before it. It first matches the name,
 * ignoring case, against the compilation unit's declared procedures. Failing that, it falls back
 * to a propath search that may land in a procedure library or a plain file.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.core.reflect.LibraryEntry;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.ast.FileName;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.editor.IOESourceViewerActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FileNameHoverHelpProvider implements IHelpProvider {
	private IABLContext context;
	private IOESourceViewerActionsDataProvider configuration;
	
	public FileNameHoverHelpProvider(IOESourceViewerActionsDataProvider configuration) {
		this.configuration = configuration;
    }
	
	/**
	 * Expects a token whose parent is a FileName, as isInfoAvailable checks; any other token fails
	 * the casts.
	 */
	public IHelpContext getHelpContext(IASTToken tknode) {
		IASTNode node = (IASTNode) tknode;
		FileName fname = (FileName) node.getParent();
		
		String text = fname.getName();
		ICompilationUnit cu = node.getCompilationUnit();
		// check declared procedures for the given name
		List procedures = cu.getProcedures();
		OEProject oeproject = context.getOEProject();
		IPropath propath = context.getPropath();
		for (Iterator iter = procedures.iterator(); iter.hasNext();) {
			ProcedureDeclaration procedure = (ProcedureDeclaration) iter.next();
			// A same-named procedure declared in the main file gives the short form. One from
			// another file gives its project-relative path, or the raw file name when it lies
			// outside the project. With no project, a non-main match is passed over and the loop
			// goes on to the next procedure.
			if (procedure.getName().equalsIgnoreCase(text)) {
				if (procedure.isTokenInMainFile())
					return new HelpContext("Procedure: " + procedure.getName());
				
				if (oeproject != null){
					IResource include = OEProjectUtil.findFileForLocation(oeproject.getProject(), new Path(procedure.getFileName()));
					String inc = null;
					if(include != null)
						inc = include.getProjectRelativePath().toString();
					else
						inc = procedure.getFileName();
					return new HelpContext("Procedure: <" + oeproject.getProject().getName() + "> " + inc + " : " + procedure.getName());
				}
			}
		}
		
		// search for the module using propath
		IPath search = propath.search(text,true);
		if(search != null){
			// A device of "library:" marks a hit inside a procedure library; the hover then shows
			// only the library file's last segment, e.g. "Procedure library: <util.pl> foo.p".
			if (search.getDevice() != null)
				if ( search.getDevice().equals("library:")  ) {
					LibraryEntry entry = propath.resolve(search);
					IPath libraryName = new Path(entry.getLibrary().getFile().getName());
					return new HelpContext("Procedure library: <" + libraryName.lastSegment() + "> " + text);
				}    		
            
			if (oeproject !=null){
				IResource include = oeproject.file2resource(search.toString());
				String inc = null;
				if(include != null)
					inc = include.getProjectRelativePath().toString();
				else
					inc = search.toString(); // external file
				return new HelpContext("Procedure: <" + oeproject.getProject().getName() + "> " + inc);
			}
            else
            	return new HelpContext("Procedure: " + search.toOSString());
        }
       
       // Reached when no procedure matched and the propath search returned null.
       return new HelpContext("Procedure not found when compiling");
	}

	public void init(IABLContext context) {
		this.context = context;		
	}

	/**
	 * Reads the context from the configuration instead of the field set by init, so it works
	 * before init; a missing context or propath means false.
	 */
	public boolean isInfoAvailable(IASTToken token) {
		if(token instanceof IASTNode){
			IASTNode node = (IASTNode) token;
			if (node.getParent() instanceof FileName){
				FileName fname = (FileName)node.getParent();
                String name = fname.getName();
                IABLContext context = configuration.getABLContext();
                if (context != null){
                    IPropath propath = context.getPropath();
                    if (propath != null){
                    	IPath filePath = propath.search(name, true);
                    	if(filePath != null)
                    		return true;
                    }
                }
            }
		}
		return false;
	}

}
