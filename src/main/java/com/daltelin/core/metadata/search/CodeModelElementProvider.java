/*
 * Provides the types of a project's code model that a gatherer collects. An optional second
 * gatherer gives a quick first set (for example the types of the project itself), shown while
 * the complete set is gathered.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IOpenEdgeElement;
import com.daltelin.core.metadata.ITypeInfo;

import org.eclipse.core.runtime.IProgressMonitor;

import java.util.List;

/**
 * Walks the types of a code model with a gatherer.
 */
public class CodeModelElementProvider implements ISteppedCodeElementProvider
{
	private final ICodeModel codeModel;

	private final IOpenEdgeElementGatherer gatherer;

	private final IOpenEdgeElementGatherer initialGatherer;

	public CodeModelElementProvider(ICodeModel codeModel, IOpenEdgeElementGatherer gatherer)
	{
		this(codeModel, gatherer, null);
	}

	public CodeModelElementProvider(ICodeModel codeModel, IOpenEdgeElementGatherer gatherer,
			IOpenEdgeElementGatherer initialGatherer)
	{
		this.codeModel = codeModel;
		this.gatherer = gatherer;
		this.initialGatherer = initialGatherer;
	}

	/**
	 * @throws InterruptedException when the monitor is cancelled: the elements found so far are
	 *             not the complete set.
	 */
	public IOpenEdgeElement[] getCodeElements(IProgressMonitor monitor) throws InterruptedException
	{
		IOpenEdgeElement[] elements = gather(gatherer, monitor);
		if (monitor != null && monitor.isCanceled())
		{
			throw new InterruptedException();
		}
		return elements;
	}

	public boolean supportsStepping()
	{
		return initialGatherer != null;
	}

	public IOpenEdgeElement[] getInitialElements(IProgressMonitor monitor)
	{
		return gather(initialGatherer != null ? initialGatherer : gatherer, monitor);
	}

	/**
	 * Runs the gatherer over all types of the code model; none without a code model. The walk
	 * stops when the gatherer is done or the monitor is cancelled.
	 */
	private IOpenEdgeElement[] gather(IOpenEdgeElementGatherer elementGatherer, IProgressMonitor monitor)
	{
		elementGatherer.reset();
		if (codeModel != null)
		{
			List<ITypeInfo> types = codeModel.getAllTypes();
			for (ITypeInfo type : types)
			{
				if (elementGatherer.isDone() || (monitor != null && monitor.isCanceled()))
				{
					break;
				}
				type.accept(elementGatherer);
			}
		}
		return elementGatherer.getElements();
	}
}
