package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.text.editor.OETextEditor;

import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.LinkedModeModel;

/**
 * Keeps the highlighting of an editor in step with the linked mode of an inserted proposal: when
 * the linked mode is left, the edits made in it are coloured again.
 */
class EditorHighlightingSynchronizer implements ILinkedModeListener {
  private final OETextEditor fEditor;

  EditorHighlightingSynchronizer(OETextEditor editor) {
    fEditor = editor;
  }

  @Override
  public void left(LinkedModeModel model, int flags) {
    if (!fEditor.isDispose() && fEditor.getViewer() != null) {
      fEditor.getViewer().invalidateTextPresentation();
    }
  }

  @Override
  public void suspend(LinkedModeModel model) {
  }

  @Override
  public void resume(LinkedModeModel model, int flags) {
  }
}
