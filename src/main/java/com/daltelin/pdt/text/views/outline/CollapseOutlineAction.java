/*
 * Toolbar action that collapses every node of the outline tree it was given, and does nothing if
 * that viewer is null or its control is gone; its icon and tooltip come from overridden getters
 * instead of being set on the action.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;

public class CollapseOutlineAction extends Action
{
  private TreeViewer treeViewer;

  public CollapseOutlineAction(TreeViewer treeViewer)
  {
    this.treeViewer = treeViewer;
  }

  public void run()
  {
    final boolean isTreeViewerAvailable = treeViewer != null
        && treeViewer.getControl() != null && !treeViewer.getControl().isDisposed();
    if (isTreeViewerAvailable)
    {
      treeViewer.collapseAll();
    }

  }

  public ImageDescriptor getImageDescriptor()
  {
    return SharedImages.getImageDescriptor("icons/eclipse/collapseall.gif");
  }

  public String getToolTipText()
  {
    return Messages.CollapseOutlineAction_ToolTip;
  }

}
