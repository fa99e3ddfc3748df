package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;
import com.daltelin.pdt.text.views.outline.ABLOutlinePage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.jupiter.api.Test;

/**
 * The ABL editor as the workbench opens it for a file of a project: the registered editor, its
 * partitioning and colouring, and the outline page that the reconciler fills.
 */
class EditorHostTest {

	static final String SOURCE = "DEFINE VARIABLE cName AS CHARACTER NO-UNDO. /* note */ MESSAGE \"hi\".";

	static IFile file(String name, String text) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("editortest");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile(name);
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	static OETextEditor open(String name, String text) throws Exception {
		BehindLicenceCheck.core();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		Object editor = IDE.openEditor(page, file(name, text));
		assertInstanceOf(OETextEditor.class, editor);
		spin();
		return (OETextEditor) editor;
	}

	static void spin() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch())
			;
	}

	@Test
	void aProcedureIsPartitionedAndColoured() throws Exception {
		OETextEditor editor = open("a.p", SOURCE);
		IDocument doc = editor.getDocument();

		int comment = SOURCE.indexOf("note");
		int string = SOURCE.indexOf("hi");
		assertEquals(ABLPartitionScanner.PROGRESS_COMMENT,
				TextUtilities.getContentType(doc, "__abl_partitioning", comment, false));
		assertEquals(ABLPartitionScanner.PROGRESS_LITERAL,
				TextUtilities.getContentType(doc, "__abl_partitioning", string, false));

		StyledText text = editor.getViewer().getTextWidget();
		assertNotEquals(text.getStyleRangeAtOffset(SOURCE.indexOf("DEFINE")).foreground,
				foreground(text, SOURCE.indexOf("cName")));
		editor.close(false);
	}

	private static Object foreground(StyledText text, int offset) {
		var range = text.getStyleRangeAtOffset(offset);
		return range == null ? null : range.foreground;
	}

	@Test
	void theOutlineShowsAMethodOfAClass() throws Exception {
		OETextEditor editor = open("Greeter.cls", "CLASS Greeter:\n"
				+ "    METHOD PUBLIC VOID SayHello ():\n"
				+ "    END METHOD.\n"
				+ "END CLASS.\n");
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_OUTLINE);
		ABLOutlinePage outline = (ABLOutlinePage) editor.getAdapter(IContentOutlinePage.class);

		long end = System.currentTimeMillis() + 30000;
		boolean found = false;
		while (!found && System.currentTimeMillis() < end) {
			spin();
			if (outline.getTreeViewer() != null) {
				outline.getTreeViewer().expandAll();
				found = lists(outline.getTreeViewer().getTree().getItems(), "SayHello");
			}
			Thread.sleep(50);
		}
		assertTrue(found, "the outline lists SayHello");
		editor.close(false);
	}

	private static boolean lists(TreeItem[] items, String name) {
		for (TreeItem item : items)
			if (item.getText().contains(name) || lists(item.getItems(), name))
				return true;
		return false;
	}
}
