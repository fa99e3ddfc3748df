package com.daltelin.pdt.project.codeinfo;

import org.eclipse.core.runtime.IPath;

import com.daltelin.core.metadata.ICodeModel;

/**
 * A code model context whose model is kept by a {@link CodeModelManager}.
 */
public class CodeModelContext implements ICodeModelContext
{
	private final String name;

	private final IPath projectPath;

	private final CodeModelManager manager;

	/**
	 * @param installPath the runtime's install directory; the types it ships are served by the
	 *            object type model
	 */
	public CodeModelContext(String name, IPath projectPath, IPath installPath, CodeModelManager manager)
	{
		this.name = name;
		this.projectPath = projectPath;
		this.manager = manager;
	}

	public String getName()
	{
		return name;
	}

	public IPath getProjectPath()
	{
		return projectPath;
	}

	public ICodeModel getCodeModel()
	{
		return manager.getCodeModel(this);
	}
}
