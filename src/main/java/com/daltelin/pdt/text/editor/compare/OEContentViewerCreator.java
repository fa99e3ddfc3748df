/*
 * Builds a new OETextMergeViewer for each compare request, passing the compare framework's parent
 * widget and configuration straight through.
 */
package com.daltelin.pdt.text.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The OSGI Extension point for PDT Merger
 */
public class OEContentViewerCreator implements IViewerCreator 
{
	public OEContentViewerCreator() 
	{
	}

	public Viewer createViewer(Composite parent, CompareConfiguration config)
	{
		return new OETextMergeViewer(parent, config);
	}
}
