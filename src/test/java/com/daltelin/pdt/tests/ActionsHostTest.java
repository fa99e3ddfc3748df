package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.OETextEditorActionDefinitions;
import com.daltelin.pdt.text.format.DefaultOECodeFormatter;
import com.daltelin.pdt.text.preferences.format.FormatterPreferences;

/**
 * The editor's source actions as the program joins them: the toggle-comment action registered
 * in the ABL editor comments two selected lines and uncomments them again, and the formatter, as
 * the format command calls it, indents a procedure's body one level.
 */
class ActionsHostTest {

	@Test
	void toggleCommentCommentsSelectedLinesAndBack() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("AblActions");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("hello.p");
		String text = "DEFINE VARIABLE i AS INTEGER NO-UNDO.\ni = 1.\nMESSAGE i.\n";
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		OETextEditor editor = (OETextEditor) IDE.openEditor(page, file);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		editor.selectAndReveal(0, document.getLineOffset(1) + 3);
		editor.getAction(OETextEditorActionDefinitions.TOGGLE_COMMENT).run();
		assertTrue(document.get(document.getLineOffset(0), document.getLineLength(0)).trim().startsWith("/*"));
		assertTrue(document.get(document.getLineOffset(1), document.getLineLength(1)).trim().endsWith("*/"));
		assertEquals("MESSAGE i.", document.get(document.getLineOffset(2), document.getLineLength(2)).trim());

		editor.getAction(OETextEditorActionDefinitions.TOGGLE_COMMENT).run();
		assertEquals(text, document.get().replaceAll("[ \t]+\n", "\n"));
		while (Display.getCurrent().readAndDispatch());
		editor.close(false);
	}

	@Test
	void theFormatterIndentsABlockOneLevel() throws Exception {
		BehindLicenceCheck.core();
		FormatterPreferences.initPreferences();
		IDocument document = new Document("PROCEDURE doIt:\nDEFINE VARIABLE i AS INTEGER NO-UNDO.\n"
				+ "        i = 1.\n   MESSAGE i.\nEND PROCEDURE.\n");

		assertTrue(new DefaultOECodeFormatter(document, new Region(0, document.getLength())).format());

		String[] lines = document.get().split("\n");
		assertEquals("PROCEDURE doIt:", lines[0]);
		String indent = lines[1].substring(0, lines[1].indexOf("DEFINE"));
		assertTrue(indent.length() > 0, document.get());
		assertEquals(indent + "i = 1.", lines[2]);
		assertEquals(indent + "MESSAGE i.", lines[3]);
		assertEquals("END PROCEDURE.", lines[4]);
	}
}
