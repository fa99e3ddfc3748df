/*
 * Keeps, in one static map, the editors opened by each merge viewer so that code holding only a
 * document can find its editor. Viewers register editors with add and drop all of them with
 * remove.
 */
package com.daltelin.pdt.text.editor.compare;

import com.daltelin.pdt.text.editor.OETextEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

/**
 * Maintains a <code>Map</code> of merge viewers and their <code>OETextEditor</code> objects
 * 
 * OETextEditor object is looked up by Document object
 */
public final class OEMergeTextEditorCache 
{
	private static Map<OETextMergeViewer, List<OETextEditor>> cache = new HashMap<OETextMergeViewer, List<OETextEditor>>(); 

	private OEMergeTextEditorCache()
	{
	}

	/**
	 * @param mergeViewer
	 * @param editor
	 */
	static void add (OETextMergeViewer mergeViewer, OETextEditor editor)
	{
		List<OETextEditor> list = cache.get(mergeViewer);
		// The first editor added for a viewer creates its list.
		if (list == null) list = new ArrayList<OETextEditor>();
		list.add(editor);
		cache.put(mergeViewer, list);
	}

	

	static void remove (OETextMergeViewer mergeViewer)
	{
		cache.remove(mergeViewer);
	}

	public static OETextEditor findEditor(IDocument document) 
	{		
		// Scans every viewer's editors and returns the first whose document equals the argument,
		// or null if none does; HashMap order leaves the pick unspecified if two editors share a
		// document.
		for(Map.Entry<OETextMergeViewer, List<OETextEditor>> e: cache.entrySet())
		{
			for(OETextEditor editor : e.getValue())
			{
				if (document.equals(editor.getDocument()))
				{
					return editor;
				}
			}
		}
		return null;
	}
}
