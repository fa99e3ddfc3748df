package com.daltelin.pdt.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.pdt.platform.Proversion;

/**
 * An ABL project: a workspace project with the ABL nature, its configuration, PROPATH, runtime
 * (AVM), databases, assemblies and code model.
 */
public interface IOpenEdgeProject extends IAVMOwner, IAdaptable
{
	public IProject getProject();

	public IOpenEdgeProjectConfiguration getConfiguration();

	public Proversion getProversion();

	public ICodeModel getCodeModel();

	/**
	 * Reads the schemas of the connected databases again.
	 */
	public void reloadDatabases();

	public IAssemblyReference[] getAssemblyReferences();
}
