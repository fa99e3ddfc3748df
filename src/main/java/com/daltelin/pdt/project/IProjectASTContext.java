package com.daltelin.pdt.project;

import org.eclipse.core.runtime.IPath;

import com.daltelin.pdt.core.ast.model.IASTContext;

/**
 * The context of a parse within an ABL project: the project and the location of the source.
 */
public interface IProjectASTContext extends IASTContext
{
	public IOpenEdgeProject getOpenEdgeProject();

	public IPath getLocation();
}
