/*
 * Gives the compare viewer a parsing context with no project behind it. Propath, version, database
 * context, location and project are all null, the word store is built with a null owner, and
 * preprocessing follows the global preprocessor switch.
 */
package com.daltelin.pdt.text.editor.compare;

import com.daltelin.core.pp.PPManager;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.help.OEWord;

import org.eclipse.core.runtime.IPath;

/**
 * Compare view parsing context
 * 
 * @see IABLContext
 */
public class ABLContext implements IABLContext
{
	private OEWord oeWordStore; 
	
	public ABLContext()
	{
		// One word store is created per context and handed out by every getWordStore call.
		oeWordStore = new OEWord(null);
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.editor.IABLContext#getPropath()
	 */
	public IPropath getPropath()
	{
		return null;
	}
	
	public Proversion getProversion()
	{
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.editor.IABLContext#getDatabaseContext()
	 */
	public IDatabaseContext getDatabaseContext()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.editor.IABLContext#getWordStore()
	 */
	public OEWord getWordStore()
	{
		return oeWordStore;
	}

	public IPath getLocation()
	{
		return null;
	}

	@Override
	public OEProject getOEProject() 
	{
		return null;
	}
	
	public boolean isPreprocessEnabled()
	{
		// Unlike the other getters, this reads the global setting afresh on each call.
		return PPManager.enabled();
	}
}
