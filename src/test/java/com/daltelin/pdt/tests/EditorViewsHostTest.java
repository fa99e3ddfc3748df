package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.OETextEditorActionDefinitions;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.views.outline.ABLOutlinePage;
import com.daltelin.pdt.text.workspace.preferences.ExportWorkspacePreferencesWizard;
import com.daltelin.pdt.text.workspace.preferences.ImportWorkspacePreferencesWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Arrays;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The ABL editor's companions as the workbench runs them: the compare editor of two ABL files, the
 * hover, the visual-designer markup strip, the Surround With templates, and a settings import
 * while an editor is open.
 */
class EditorViewsHostTest {

	private static IProject project() throws Exception {
		return HostWorkspace.ablProject("EditorViews");
	}

	private static OETextEditor open(String name, String text) throws Exception {
		IFile file = HostWorkspace.write(project(), name, text);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		OETextEditor editor = (OETextEditor) IDE.openEditor(page, file);
		EditorHostTest.reconciled(editor);
		return editor;
	}

	@AfterEach
	void closeEditors() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	void theCompareEditorOfTwoProceduresColoursCommentsAndStrings() throws Exception {
		IFile left = HostWorkspace.write(project(), "left.p", "DEFINE VARIABLE a AS CHARACTER. /* left */ a = \"x\".\n");
		IFile right = HostWorkspace.write(project(), "right.p", "DEFINE VARIABLE b AS CHARACTER. /* right */ b = \"y\".\n");
		CompareUI.openCompareEditor(new CompareEditorInput(new CompareConfiguration()) {
			@Override
			protected Object prepareInput(IProgressMonitor monitor) {
				return new DiffNode(new ResourceNode(left), new ResourceNode(right));
			}
		});
		SharedTextColors colors = OEPlugin.getDefault().getSharedTextColors();
		Color comment = colors.createTextAtt("commentColor").getForeground();
		Color literal = colors.createTextAtt("literalColor").getForeground();
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		assertTrue(EditorHostTest.waitFor(() -> all(window, StyledText.class).stream()
				.filter(t -> t.getText().contains("/*")).count() == 2), "both sides are shown");
		for (StyledText text : all(window, StyledText.class)) {
			String content = text.getText();
			if (content.contains("/*")) {
				assertEquals(comment, foreground(text, content.indexOf("/*") + 3), content);
				assertEquals(literal, foreground(text, content.indexOf('"') + 1), content);
			}
		}
	}

	private static Color foreground(StyledText text, int offset) {
		StyleRange range = text.getStyleRangeAtOffset(offset);
		return range == null ? null : range.foreground;
	}

	@Test
	void hoverShowsTheHelpOfProcedureAndTheFileOfAnInclude() throws Exception {
		HostWorkspace.write(project(), "common.i", "DEFINE VARIABLE cShared AS CHARACTER NO-UNDO.\n");
		String source = "PROCEDURE doIt:\nEND PROCEDURE.\n{common.i}\n";
		OETextEditor editor = open("hover.p", source);
		ISourceViewer viewer = editor.getViewer();
		ITextHover hover = editor.getOEConfiguration().getTextHover(viewer, IDocument.DEFAULT_CONTENT_TYPE);
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			// the help set here has no page for PROCEDURE
			assertNull(hover.getHoverInfo(viewer, hover.getHoverRegion(viewer, 2)));
			assertEquals("Include: <EditorViews> common.i",
					hover.getHoverInfo(viewer, hover.getHoverRegion(viewer, source.indexOf("common") + 2)));
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(List.of(), logged);
	}

	@Test
	void strippingTheMarkupOfAVisualDesignerFileLeavesTheCode() throws Exception {
		String source = "&ANALYZE-SUSPEND _VERSION-NUMBER UIB_v9r12 GUI\n"
				+ "&ANALYZE-RESUME\n"
				+ "/* _UIB-CODE-BLOCK-END */\n"
				+ "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _DEFINITIONS C-Win\n"
				+ "DEFINE VARIABLE x AS INTEGER NO-UNDO.\n"
				+ "&ANALYZE-RESUME\n";
		OETextEditor editor = open("strip.w", source);
		// the action's own run: on Linux the action is disabled, so no key or menu reaches it here
		editor.getAction(OETextEditorActionDefinitions.STRIP_MARKUP).run();
		assertEquals("DEFINE VARIABLE x AS INTEGER NO-UNDO.\n", editor.getDocument().get());
	}

	@Test
	void surroundWithCatchLeavesTheCursorInTheEmptyCatchBlock() throws Exception {
		String source = "MESSAGE \"hi\".\n";
		OETextEditor editor = open("surround.p", source);
		editor.getViewer().setSelectedRange(0, source.length() - 1);
		IHandlerService handlers = editor.getSite().getService(IHandlerService.class);
		ICommandService commands = editor.getSite().getService(ICommandService.class);
		handlers.executeCommand(new ParameterizedCommand(
				commands.getCommand(OETextEditorActionDefinitions.SURROUND_CATCH_BLOCK), null), null);
		EditorHostTest.spin();
		String text = editor.getDocument().get();
		assertEquals("DO ON ERROR UNDO, LEAVE:\n    MESSAGE \"hi\".\n    CATCH err AS Progress.Lang.Error:\n        \n"
				+ "    END CATCH.\nEND.\n", text);
		assertEquals(text.indexOf("\n    END CATCH"), editor.getViewer().getSelectedRange().x);
	}

	@Test
	void importingSettingsWithAnEditorOpenReachesTheEditor() throws Exception {
		OEPreferences.setPreference("assistanceTimeout", "4321");
		File zip = new File(System.getProperty("java.io.tmpdir"), "views-settings-" + System.nanoTime() + ".zip");
		zip.deleteOnExit();
		WizardDialog export = wizard(new ExportWorkspacePreferencesWizard());
		find(export.getShell(), Combo.class).setText(zip.getPath());
		finish(export);

		OEPreferences.setPreference("assistanceTimeout", "99");
		OETextEditor editor = open("import.p", "MESSAGE \"hi\".\n");
		WizardDialog importer = wizard(new ImportWorkspacePreferencesWizard());
		find(importer.getShell(), Combo.class).setText(zip.getPath());
		closeWhenOpen("Workspace restart");
		finish(importer);
		assertEquals(4321, editor.getOEConfiguration().getContextAssistTimeout());
	}

	private static WizardDialog wizard(IWizard wizard) {
		((IWorkbenchWizard) wizard).init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	void theOutlineListsAnIncludeOfAnIncludeOnlyUnderThatInclude() throws Exception {
		IProject project = project();
		if (!project.getFolder("lib").exists())
			project.getFolder("lib").create(true, true, null);
		HostWorkspace.write(project, "lib/inner.i", "DEFINE VARIABLE cInner AS CHARACTER NO-UNDO.\n");
		HostWorkspace.write(project, "lib/outer.i", "{lib/inner.i}\nDEFINE VARIABLE cOuter AS CHARACTER NO-UNDO.\n");
		HostWorkspace.write(project, "lib/other.i", "DEFINE VARIABLE cOther AS CHARACTER NO-UNDO.\n");
		OETextEditor editor = open("incl.p", "{lib/outer.i}\n{lib/other.i}\n"
				+ "PROCEDURE show:\n    MESSAGE cInner cOuter cOther.\nEND PROCEDURE.\n");
		ABLOutlinePage outline = EditorHostTest.outline(editor);
		assertTrue(EditorHostTest.waitFor(() -> EditorHostTest.outlineLists(outline, "show")), "the outline lists show");
		TreeItem includes = Arrays.stream(outline.getTreeViewer().getTree().getItems())
				.filter(item -> item.getText().equals("Includes")).findFirst().orElseThrow();
		assertEquals(List.of("{lib/other.i}", "{lib/outer.i}"), texts(includes.getItems()));
		assertEquals(List.of("{lib/inner.i}"), texts(includes.getItems()[1].getItems()));
	}

	private static List<String> texts(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toList();
	}

	@Test
	void collapsingAProcedureHidesItsLinesUpToItsEndLine() throws Exception {
		String source = "DEFINE VARIABLE i AS INTEGER NO-UNDO.\n"
				+ "PROCEDURE first:\n    MESSAGE 1.\n    MESSAGE 2.\nEND PROCEDURE.\n"
				+ "PROCEDURE second:\n    MESSAGE 3.\n    MESSAGE 4.\nEND PROCEDURE.\n"
				+ "MESSAGE i.\n";
		OETextEditor editor = open("folding.p", source);
		ProjectionViewer viewer = (ProjectionViewer) editor.getViewer();
		ProjectionAnnotationModel folds = viewer.getProjectionAnnotationModel();
		int first = source.indexOf("PROCEDURE first");
		assertTrue(EditorHostTest.waitFor(() -> collapse(folds, first)), "the procedure folds");
		EditorHostTest.spin();
		String shown = viewer.getTextWidget().getText();
		assertTrue(shown.startsWith("DEFINE VARIABLE i AS INTEGER NO-UNDO.\nPROCEDURE first:\nPROCEDURE second:\n"), shown);
	}

	/** Collapses the fold that starts at that offset, as a click on its folding mark does; false when there is none. */
	private static boolean collapse(ProjectionAnnotationModel folds, int offset) {
		for (Iterator<?> it = folds.getAnnotationIterator(); it.hasNext();) {
			ProjectionAnnotation fold = (ProjectionAnnotation) it.next();
			if (folds.getPosition(fold).getOffset() == offset) {
				folds.collapse(fold);
				return true;
			}
		}
		return false;
	}

	private static void finish(WizardDialog dialog) {
		Shell shell = dialog.getShell();
		Button finish = all(shell, Button.class).stream().filter(b -> IDialogConstants.FINISH_LABEL.equals(b.getText()))
				.findFirst().get();
		assertTrue(finish.isEnabled(), dialog.getCurrentPage().getErrorMessage());
		finish.notifyListeners(SWT.Selection, new Event());
		EditorHostTest.spin();
		assertTrue(shell.isDisposed());
	}

	/** Closes the message with this title once the program has opened it. */
	static void closeWhenOpen(String title) {
		Display display = Display.getCurrent();
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						shell.close();
						return;
					}
				display.timerExec(50, this);
			}
		});
	}

	private static <T extends Control> T find(Control control, Class<T> type) {
		return all(control, type).get(0);
	}

	private static <T extends Control> List<T> all(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(all(child, type));
		return found;
	}
}
