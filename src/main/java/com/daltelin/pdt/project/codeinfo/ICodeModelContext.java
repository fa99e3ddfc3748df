package com.daltelin.pdt.project.codeinfo;

import org.eclipse.core.runtime.IPath;

import com.daltelin.core.metadata.ICodeModel;

/**
 * What a code model is built for: a named folder of sources and the runtime's install directory.
 */
public interface ICodeModelContext
{
	/**
	 * @return the name under which the code model is kept
	 */
	public String getName();

	/**
	 * @return the folder whose sources the code model reads
	 */
	public IPath getProjectPath();

	/**
	 * @return the code model of the context, built on first use
	 */
	public ICodeModel getCodeModel();
}
