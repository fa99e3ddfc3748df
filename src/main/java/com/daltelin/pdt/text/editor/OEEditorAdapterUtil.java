package com.daltelin.pdt.text.editor;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Utility class can be used to retrieve the OETextEditor from an ISelectionProvider.
 * Utility class first checks the type of the ISelectionProvider and then proceeds
 * to return the OETextEditor.
 */
public class OEEditorAdapterUtil
{
    private OEEditorAdapterUtil()
    {
        super();
    }

    /**
     * Returns null unless the provider is the editor's adapted source viewer.
     */
    public static OETextEditor getEditor(ISelectionProvider selectionProvider)
    {
        if (selectionProvider instanceof OETextEditor.OEAdaptedSourceViewer)
        {
            OETextEditor.OEAdaptedSourceViewer adaptedSourceViewer = (OETextEditor.OEAdaptedSourceViewer)selectionProvider;
            return adaptedSourceViewer.getEditor();
        }
        return null;
    }
}
