package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.EditorHostTest.GREETER;
import static com.daltelin.pdt.tests.EditorHostTest.open;
import static com.daltelin.pdt.tests.EditorHostTest.reconciled;
import static com.daltelin.pdt.tests.EditorHostTest.spin;
import static com.daltelin.pdt.tests.EditorHostTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.preferences.OEColorPreferences;
import com.daltelin.pdt.text.views.outline.ABLOutlinePage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.keys.IBindingService;
import org.junit.jupiter.api.Test;

/**
 * The ABL editor's commands as the workbench runs them: the keys of its context, next and previous
 * member, the Outline view moving the caret, a colour change restyling an open editor, a visual designer
 * file opening and a compile with its editor open.
 */
class EditorCommandsHostTest {

	@Test
	void theKeysOfTheEditorsContextRunItsCommands() throws Exception {
		OETextEditor editor = open("Keys.cls", GREETER);
		reconciled(editor);
		assertEquals("com.daltelin.pdt.text.editor.actions.syntaxhelp", key("F1").getId());
		assertEquals("com.daltelin.pdt.text.command.typehierarchy", key("F4").getId());
		editor.selectAndReveal(GREETER.lastIndexOf("SayHello") + 2, 0);
		execute(key("F3"));
		assertEquals(GREETER.indexOf("METHOD PUBLIC VOID SayHello"), caret(editor));
		editor.close(false);
	}

	@Test
	void nextAndPreviousMemberMoveTheCaret() throws Exception {
		OETextEditor editor = open("Members.cls", GREETER);
		assertTrue(waitFor(() -> members(editor) == 2), "the members are marked");
		editor.selectAndReveal(0, 0);
		execute("com.daltelin.pdt.text.editor.actions.nextmember");
		assertEquals(GREETER.indexOf("METHOD PUBLIC VOID SayHello"), caret(editor));
		execute("com.daltelin.pdt.text.editor.actions.nextmember");
		int run = GREETER.indexOf("METHOD PUBLIC VOID Run");
		assertEquals(run, caret(editor));
		editor.selectAndReveal(GREETER.indexOf("END CLASS"), 0);
		execute("com.daltelin.pdt.text.editor.actions.previousmember");
		assertEquals(run, caret(editor));
		editor.close(false);
	}

	@Test
	void aClickInTheOutlineMovesTheCaret() throws Exception {
		OETextEditor editor = open("Clicked.cls", GREETER);
		ABLOutlinePage outline = EditorHostTest.outline(editor);
		assertTrue(waitFor(() -> EditorHostTest.outlineLists(outline, "Run")), "the outline lists Run");
		Tree tree = outline.getTreeViewer().getTree();
		tree.setSelection(item(tree.getItems(), "Run"));
		tree.notifyListeners(SWT.MouseUp, new Event());
		spin();
		assertEquals(GREETER.indexOf("METHOD PUBLIC VOID Run"), caret(editor));
		editor.close(false);
	}

	@Test
	void aColourChangeRestylesAnOpenEditor() throws Exception {
		String source = "/* note */ MESSAGE \"hi\".";
		OETextEditor editor = open("colour.p", source);
		StyledText text = editor.getViewer().getTextWidget();
		assertEquals(SWT.NORMAL, text.getStyleRangeAtOffset(3).fontStyle);
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			OEColorPreferences page = new OEColorPreferences();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);
			// the first row is the comment colour
			Button bold = first(shell, "Bold");
			bold.setSelection(true);
			bold.notifyListeners(SWT.Selection, new Event());
			assertTrue(page.performOk());
			spin();
			assertEquals(SWT.BOLD, text.getStyleRangeAtOffset(3).fontStyle);
		} finally {
			shell.dispose();
			OEPlugin.getDefault().getPreferenceStore().setToDefault("commentColorBold");
			OEPlugin.getDefault().getColorPreferences().fireColorChanged();
			editor.close(false);
		}
	}

	@Test
	void aVisualDesignerFileOpensWithoutAFault() throws Exception {
		List<IStatus> logged = logged();
		OETextEditor editor = open("window.w", "&ANALYZE-SUSPEND _VERSION-NUMBER AB_v10r12 GUI\n"
				+ "&ANALYZE-RESUME\nDEFINE VARIABLE i AS INTEGER NO-UNDO.\n");
		assertTrue(editor.isAppbuilderFile());
		spin();
		assertTrue(logged.isEmpty(), () -> logged.get(0).getMessage());
		editor.close(false);
	}

	@Test
	void aCompileMarksTheTitleOfTheOpenEditor() throws Exception {
		List<IStatus> logged = logged();
		IFile file = HostWorkspace.write(HostWorkspace.ablProject("EditorCompile"), "broken.p", "i = .\n");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		OETextEditor editor = (OETextEditor) IDE.openEditor(page, file);
		Image plain = editor.getTitleImage();
		HostWorkspace.startedRuntime(file.getProject());
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		var context = handlers.createContextSnapshot(false);
		context.addVariable("selection", new StructuredSelection(file));
		handlers.executeCommandInContext(command("com.daltelin.pdt.text.project.actions.compilefiles"), null, context);
		assertTrue(waitFor(() -> editor.getTitleImage() != plain), "the title shows the error");
		assertTrue(logged.isEmpty(), () -> logged.get(0).getMessage());
		editor.close(false);
	}

	/**
	 * @return the statuses of the faults (runtime exceptions) of the editor and its decorators logged
	 *         in the next two minutes
	 */
	private static List<IStatus> logged() {
		List<IStatus> statuses = new ArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.getException() instanceof RuntimeException && java.util.Arrays.stream(status.getException().getStackTrace())
					.anyMatch(e -> e.getClassName().matches("com\\.daltelin\\.pdt\\.text\\.(editor|decorator)\\..*")))
				statuses.add(status);
		};
		Platform.addLogListener(listener);
		PlatformUI.getWorkbench().getDisplay().timerExec(120000, () -> Platform.removeLogListener(listener));
		return statuses;
	}

	private static ParameterizedCommand key(String sequence) throws Exception {
		IBindingService bindings = PlatformUI.getWorkbench().getService(IBindingService.class);
		return bindings.getPerfectMatch(KeySequence.getInstance(sequence)).getParameterizedCommand();
	}

	private static ParameterizedCommand command(String id) {
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		return new ParameterizedCommand(commands.getCommand(id), null);
	}

	private static void execute(String id) throws Exception {
		execute(command(id));
	}

	private static void execute(ParameterizedCommand command) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
		spin();
	}

	private static int caret(OETextEditor editor) {
		return ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset();
	}

	private static int members(OETextEditor editor) {
		int n = 0;
		for (Iterator<Annotation> it = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput())
				.getAnnotationIterator(); it.hasNext();)
			if ("com.daltelin.pdt.text.editor.memberposition".equals(it.next().getType()))
				n++;
		return n;
	}

	private static TreeItem item(TreeItem[] items, String name) {
		for (TreeItem item : items) {
			TreeItem found = item.getText().startsWith(name) ? item : item(item.getItems(), name);
			if (found != null)
				return found;
		}
		return null;
	}

	private static Button first(Control control, String label) {
		if (control instanceof Button && label.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof org.eclipse.swt.widgets.Composite)
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Button found = first(child, label);
				if (found != null)
					return found;
			}
		return null;
	}
}
