package com.daltelin.pdt.project.builder;

import org.eclipse.core.runtime.IStatus;

/**
 * The outcome of compiling one unit.
 */
public interface ICompileResult
{
	public ICompilerMessage[] getCompilerMessages();

	public IStatus getStatus();
}
