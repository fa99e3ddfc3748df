/*
 * Supplies table rows from an ExportImportContentModel's references; an empty-string input yields
 * a single empty row, and any other input yields null. It records the viewer on each input change
 * and clears it on dispose.
 */
package com.daltelin.pdt.text.wizards;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class ExportContentProvider implements IStructuredContentProvider {

	TableViewer         m_viewer;

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ExportImportContentModel) {
			return ((ExportImportContentModel) inputElement).getElements();
		}
		else if (inputElement != null && inputElement.equals("")) {
			return new String[]{""};
		}
		return null;
	}

	public void dispose() {
		m_viewer = null;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		m_viewer = (TableViewer) viewer;
	}

}
