/*
 * Supplies an editor's parsing context from an AVM owner. The propath comes from the owner, and
 * the word store is built from the owner once in the constructor. Version, database context and
 * location are fixed at null, and preprocessing is fixed at false.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.help.OEWord;

import org.eclipse.core.runtime.IPath;

public class ProjectABLContext implements IABLContext {

	private OEWord oeWordStore;
	private IAVMOwner avmOwner;
	
	public ProjectABLContext(IAVMOwner oeproject)
	{
		this.avmOwner = oeproject;
		oeWordStore = new OEWord(oeproject);
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.editor.IABLContext#getPropath()
	 */
	public IPropath getPropath(){
		
		// A null owner gives a null propath.
		if (avmOwner != null)
		{
			return avmOwner.getPropath();
		}
		else
		{
			return null;
		}
	}

	public Proversion getProversion(){
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.editor.IABLContext#getDatabaseContext()
	 */
	public IDatabaseContext getDatabaseContext(){
		return null;
	}

	public boolean isPreprocessEnabled()
	{
		return false;
	}
	
	public OEWord getWordStore() {
		return oeWordStore;
	}

	public IPath getLocation() {
		return null;
	}

	public OEProject getOEProject() {
		// The cast requires the owner to be an OEProject; a null owner yields null.
		return (OEProject)avmOwner;
	}
}
