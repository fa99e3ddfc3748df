package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.text.editor.OETextEditor;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * The first ABL editor opened after the workbench starts, when the editor's classes are still to
 * be loaded: this class runs first (@Order) and opens it.
 */
@Order(1)
class FirstEditorHostTest {

	@Test
	void theFirstFileOpenedFoldsWithoutAnEdit() throws Exception {
		String source = "PROCEDURE first:\n    MESSAGE 1.\n    MESSAGE 2.\nEND PROCEDURE.\nMESSAGE 3.\n";
		IFile file = HostWorkspace.write(HostWorkspace.ablProject("FirstEditor"), "first.p", source);
		OETextEditor editor = (OETextEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		try {
			ProjectionViewer viewer = (ProjectionViewer) editor.getViewer();
			ProjectionAnnotationModel folds = viewer.getProjectionAnnotationModel();
			assertTrue(EditorHostTest.waitFor(() -> folds.getAnnotationIterator().hasNext()), "the procedure has no fold");
			Iterator<?> it = folds.getAnnotationIterator();
			folds.collapse((ProjectionAnnotation) it.next());
			EditorHostTest.spin();
			assertTrue(viewer.getTextWidget().getText().startsWith("PROCEDURE first:\nMESSAGE 3."), viewer.getTextWidget().getText());
		} finally {
			editor.close(false);
		}
	}
}
