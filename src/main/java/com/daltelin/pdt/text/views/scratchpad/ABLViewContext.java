/*
 * Supplies ABL editing context (propath, version, database words, AVM) for the scratchpad. Each
 * answer is derived on demand from the project name currently selected in the view. The literal
 * "Shared AVM" switches every lookup to the shared AVM instead of a project.
 */
package com.daltelin.pdt.text.views.scratchpad;

import com.daltelin.core.pp.PPManager;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.IAVMOwnerProvider;
import com.daltelin.pdt.text.help.OEWord;

import org.eclipse.core.runtime.IPath;

public class ABLViewContext implements IABLContext,IAVMOwnerProvider
{
	private ABLScratchPad view;

	public ABLViewContext(ABLScratchPad view)
	{
		this.view = view;
	}
	
	public IPropath getPropath()
	{
		OEProject project = getOEProject();
		return project == null ? null : project.getPropath();
	}

	public Proversion getProversion()
	{
		OEProject project = getOEProject();
		return project == null ? null : project.getProversion();
	}

	public IDatabaseContext getDatabaseContext()
	{
		return getWordStore().getDataWord();
	}

	public boolean isPreprocessEnabled()
	{
		return PPManager.enabled();
	}
	
	public OEWord getWordStore() 
	{
		// A new word store is built on every call, tied to whichever AVM owner is selected at that
		// moment.
		return new OEWord(getAVMOwner());
	}
	
	public IAVMOwner getAVMOwner()
	{
		String projectName = view.getSelectedProjectName();
		// Must match the first combo entry text exactly; any other name is treated as a project.
		if ("Shared AVM".equals(projectName))
		{
			return SharedAVM.getInstance();
		}
		else
		{
			return getOEProject();	
		}
	}
	
	public IPath getLocation() 
	{
		return null;
	}
	
	public OEProject getOEProject()
	{
		String projectName = view.getSelectedProjectName();
		if ("Shared AVM".equals(projectName))
		{
			// No project backs the shared AVM, so getPropath and getProversion return null unless a
			// project is selected.
			return null;
		}
		else 
		{
			// The name is trimmed before the model lookup, so stray surrounding spaces in the
			// stored name still match.
			IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(projectName.trim());
			return (OEProject)oeProject;	
		}	
	}
}
