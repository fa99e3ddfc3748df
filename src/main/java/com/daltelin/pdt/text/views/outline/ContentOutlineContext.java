/*
 * Pairs an outline tree viewer with the editor's source-action provider so the filter manager can
 * reach both; the constructor rejects null for either with IllegalArgumentException, and since
 * nothing reassigns the fields, neither getter returns null.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import org.eclipse.jface.viewers.TreeViewer;

public class ContentOutlineContext
{
  private TreeViewer treeViewer;
  private IOESourceEditorActionsDataProvider oeeditor;

  public ContentOutlineContext(TreeViewer treeViewer,
                               IOESourceEditorActionsDataProvider oeeditor)
  {
    if (treeViewer == null)
    {
      throw new IllegalArgumentException("treeviewer must not be null");
    }
    if (oeeditor == null)
    {
      throw new IllegalArgumentException("oe text editor must not be null");
    }
    this.treeViewer = treeViewer;
    this.oeeditor = oeeditor;
  }

  public IOESourceEditorActionsDataProvider getOEEditor()
  {
    return oeeditor;
  }

  public TreeViewer getTreeViewer()
  {
    return treeViewer;
  }
}
