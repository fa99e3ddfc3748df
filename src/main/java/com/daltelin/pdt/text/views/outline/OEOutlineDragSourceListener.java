/*
 * Starts outline drags from a tree viewer and records the dragged selection in the shared
 * OEOutlineTransfer instance for the duration of the drag. The selection is cleared again when the
 * drag ends.
 */
package com.daltelin.pdt.text.views.outline;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * This class provides the drag source listener for the outline view. See
 * also {@link OEOutlineTransfer}.
 *
 */
public class OEOutlineDragSourceListener implements DragSourceListener {

    private TreeViewer viewer;

    public OEOutlineDragSourceListener(TreeViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        if (viewer.getSelection().isEmpty()) {
            // An empty selection cancels the drag, but it is still recorded below, and the finish
            // step clears it.
            event.doit = false;
        }
        OEOutlineTransfer.getInstance().setSelection(viewer.getSelection());
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Hands the drop target the viewer's current selection object.
        event.data = viewer.getSelection();
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Passing null clears the stored selection, because setSelection stores non-selection
        // values directly.
        OEOutlineTransfer.getInstance().setSelection(null);
    }

}
