/*
 * Runs the ABL editor's source commands and checks the resulting text. The run helper writes the
 * source to a project file, opens it in the ABL editor and pumps pending UI events. It then
 * selects a range, executes the command through the handler service so that the active editor
 * receives it, pumps events again and reads the document. Finally it closes the editor without
 * saving. Tests that change formatter or casing preferences restore the old values in a finally
 * block. The organize-USING tests first wait for the code model to build, and two tests drive
 * OrganizeUsingsUndoableOperation straight through the workbench operation history.
 */
package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static com.daltelin.pdt.tests.HostWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.codeinfo.CodeModel;
import com.daltelin.pdt.text.command.OrganizeUsingsChange;
import com.daltelin.pdt.text.command.OrganizeUsingsUndoableOperation;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.OETextEditorActionDefinitions;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.preferences.format.FormatterPreferences;

/**
 * The source commands of the ABL editor, run through the handler service on a file open in the
 * editor as its menu or key runs them: format source and correct indentation, correct keyword
 * case, expand keywords and organize USING.
 */
class SourceActionsHostTest {

	/** @return the text of the file after the command ran on it in the ABL editor */
	private static String run(IProject project, String name, String text, String command) throws Exception {
		// An offset and length of zero put the caret at the file's start with nothing selected.
		return run(project, name, text, command, 0, 0);
	}

	/** @return the text of the file after the command ran on it with the given text selected */
	private static String run(IProject project, String name, String text, String command, int offset, int length)
			throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		OETextEditor editor = (OETextEditor) IDE.openEditor(page, write(project, name, text));
		while (Display.getCurrent().readAndDispatch());
		// The document is fetched before the command runs, so the result is read from the same
		// buffer that the command edits.
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		editor.selectAndReveal(offset, length);
		// With a null event, the handler service resolves the command against the current context,
		// in which the newly opened editor is active.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
		while (Display.getCurrent().readAndDispatch());
		String result = document.get();
		// Passing false discards the edits, so only the returned text carries the command's
		// result.
		editor.close(false);
		return result;
	}

	@Test
	void formatAndCorrectIndentationIndentABlockInABlockOneLevelMore() throws Exception {
		IProject project = ablProject("AblSource");
		String nested = "DO:\nDO:\nx = 1.\nEND.\nEND.\n";
		// Both commands must give the same nesting.
		for (String command : new String[] { OETextEditorActionDefinitions.FIX_INDENTATION, "com.daltelin.pdt.text.command.format" }) {
			// The file is named after the last segment of the command id, for example
			// ...command.format gives format.p, so each command works on its own file.
			String[] lines = run(project, command.substring(command.lastIndexOf('.') + 1) + ".p", nested, command).split("\n");
			// The indent unit is taken from the output, whatever the preferences make it; the
			// following lines are checked as one or two copies of it.
			String level = lines[1].substring(0, lines[1].indexOf("DO:"));
			assertFalse(level.isEmpty(), command);
			assertEquals(level + level + "x = 1.", lines[2], command);
			assertEquals(level + "END.", lines[3], command);
			assertEquals("END.", lines[4], command);
		}
	}

	@Test
	void anIfThenDoBodyIsIndentedBelowItsIfInsideABlock() throws Exception {
		IProject project = ablProject("AblSource");
		// Line indexes after the split: 1 is the IF inside FOR EACH, 2 its body, 3 its END, 7 the
		// body of the IF inside DO, and 9 the last END, at column zero.
		String text = "FOR EACH c:\nIF c.n > 1 THEN DO:\nx = 1.\nEND.\nEND.\nDO:\nIF TRUE THEN DO:\ny = 2.\nEND.\nEND.\n";
		for (String command : new String[] { OETextEditorActionDefinitions.FIX_INDENTATION, "com.daltelin.pdt.text.command.format" }) {
			// The "if" prefix keeps these file names apart from those of the previous test in the
			// same project.
			String[] lines = run(project, "if" + command.substring(command.lastIndexOf('.') + 1) + ".p", text, command).split("\n");
			String level = lines[1].substring(0, lines[1].indexOf("IF"));
			assertFalse(level.isEmpty(), command);
			assertEquals(level + level + "x = 1.", lines[2], command);
			assertEquals(level + "END.", lines[3], command);
			assertEquals(level + level + "y = 2.", lines[7], command);
			assertEquals(level + "END.", lines[8], command);
			assertEquals("END.", lines[9], command);
		}
	}

	@Test
	void correctIndentationOfASelectAllReachesTheWholeUnit() throws Exception {
		String text = "DO:\nDO:\nx = 1.\nEND.\nEND.\n";
		// The selection covers all 25 characters, so the command reaches every line instead of
		// only the caret's line.
		String[] lines = run(ablProject("AblSource"), "all.p", text, OETextEditorActionDefinitions.FIX_INDENTATION, 0,
				text.length()).split("\n");
		// The inner DO must be indented, and the outer END must stay at column zero.
		assertFalse(lines[1].startsWith("DO"), lines[1]);
		assertEquals("END.", lines[4]);
	}

	@Test
	void formatJoinsIfThenAndTheStatementUnlessACommentStandsBetween() throws Exception {
		// The old values are read first so that the finally block can restore them even when the
		// assertion fails.
		String[] options = { "formatter_keep_ifthen_in_one_line", "formatter_keep_simple_ifthen_statement_in_same_line" };
		String[] kept = { FormatterPreferences.getPreference(options[0]), FormatterPreferences.getPreference(options[1]) };
		FormatterPreferences.setPreference(options[0], "true");
		FormatterPreferences.setPreference(options[1], "true");
		try {
			// Expected results: IF TRUE and THEN MESSAGE are joined; the comment between IF FALSE
			// and THEN keeps that pair apart; IF TRUE THEN and x = 1 are joined; the comment
			// before x = 2 keeps it on its own line with a four-space indent.
			assertEquals("IF TRUE THEN MESSAGE \"one\".\nIF FALSE\n/* no */ THEN MESSAGE \"two\".\nIF TRUE THEN x = 1.\n"
					+ "IF TRUE THEN\n    /* kept */ x = 2.\n",
					run(ablProject("AblSource"), "ifthen.p", "IF TRUE\nTHEN MESSAGE \"one\".\nIF FALSE\n/* no */ THEN MESSAGE \"two\".\n"
							+ "IF TRUE THEN\nx = 1.\nIF TRUE THEN\n/* kept */ x = 2.\n", "com.daltelin.pdt.text.command.format"));
		} finally {
			FormatterPreferences.setPreference(options[0], kept[0]);
			FormatterPreferences.setPreference(options[1], kept[1]);
		}
	}

	@Test
	void surroundWithCatchOverWholeLinesEndsTheBlockOnItsOwnLine() throws Exception {
		String text = "MESSAGE 1.\nDISPLAY a.\n";
		// The length equals "MESSAGE 1.\n".length(), which is 11, so the selection spans the whole
		// first line and its line break.
		String result = run(ablProject("AblSource"), "lines.p", text, OETextEditorActionDefinitions.SURROUND_CATCH_BLOCK, 0,
				"MESSAGE 1.\n".length());
		assertTrue(result.startsWith("DO ON ERROR UNDO, LEAVE:\n    MESSAGE 1.\n    CATCH"), result);
		// The END goes on its own line and the unselected DISPLAY line is left as it was.
		assertTrue(result.endsWith("\nEND.\nDISPLAY a.\n"), result);
	}

	@Test
	void correctCaseUpperCasesTheDataTypesAndLeavesStrings() throws Exception {
		// The user's casing preference is saved and restored in the finally block.
		String casing = OEPreferences.getPreference("keywordCasing");
		OEPreferences.setPreference("keywordCasing", "upper");
		try {
			// Keywords and data types become upper case, while the string "def var" and the names
			// c and d keep their case.
			assertEquals("DEFINE VARIABLE c AS CHARACTER NO-UNDO.\nDEFINE VARIABLE d AS DECIMAL NO-UNDO.\nMESSAGE \"def var\" c.\n",
					run(ablProject("AblSource"), "case.p", "define variable c as character no-undo.\n"
							+ "define variable d as decimal no-undo.\nmessage \"def var\" c.\n",
							OETextEditorActionDefinitions.CORRECT_CASE));
		} finally {
			OEPreferences.setPreference("keywordCasing", casing);
		}
	}

	@Test
	void expandKeywordsWritesTheAbbreviationsInFull() throws Exception {
		// DEF, VAR, INT and MESS are expanded in full, while the same letters inside the string
		// literal stay as written.
		assertEquals("DEFINE VARIABLE i AS INTEGER.\nMESSAGE \"DEF VAR\" i.\n", run(ablProject("AblSource"), "expand.p",
				"DEF VAR i AS INT.\nMESS \"DEF VAR\" i.\n", OETextEditorActionDefinitions.EXPAND_KEYWORDS));
	}

	@Test
	void organizeUsingKeepsTheUsedAddsTheMissingAndDropsTheUnused() throws Exception {
		IProject project = ablProject("AblOrganize");
		project.getFolder("foo").create(true, true, null);
		project.getFolder("baz").create(true, true, null);
		// Two classes in separate packages give the command one type that is already imported
		// (Bar) and one that is not (Qux).
		write(project, "foo/Bar.cls", "CLASS foo.Bar:\nEND CLASS.\n");
		write(project, "baz/Qux.cls", "CLASS baz.Qux:\nEND CLASS.\n");
		// the project's code model reads the project's classes in the background when first asked
		CodeModel model = (CodeModel) OEProject.getOEProject(project).getCodeModel();
		// Waits at most 30 seconds. The loop pumps UI events while any are pending and sleeps 20
		// ms when none are.
		long end = System.currentTimeMillis() + 30000;
		while (model.isModelBuilding() && System.currentTimeMillis() < end)
			if (!Display.getCurrent().readAndDispatch()) Thread.sleep(20);
		// Qux is used without a USING, and zed.Unused is imported but never used.
		String text = "USING foo.Bar.\nUSING zed.Unused.\nDEFINE VARIABLE q AS Qux NO-UNDO.\n"
				+ "DEFINE VARIABLE b AS Bar NO-UNDO.\n";

		// the built-in types come from the runtime's native type library, which only Windows has
		String organized = run(project, "organize.p", text, "com.daltelin.pdt.text.command.organizeusings");

		// the removed USING leaves no line behind; the added one is set apart from the code
		assertEquals("USING foo.Bar.\nUSING baz.Qux.\n\nDEFINE VARIABLE q AS Qux NO-UNDO.\nDEFINE VARIABLE b AS Bar NO-UNDO.\n",
				organized);
	}

	@Test
	void organizeUsingOnFilesInTheExplorerOrganizesAllButTheAmbiguousTypeAndUndoesAsOne() throws Exception {
		IProject project = ablProject("AblOrganizeMany");
		for (String folder : new String[] { "foo", "baz", "one", "two" })
			project.getFolder(folder).create(true, true, null);
		// one.Dup and two.Dup give Dup two candidate packages, so the command cannot choose a
		// USING for dup.p.
		write(project, "foo/Bar.cls", "CLASS foo.Bar:\nEND CLASS.\n");
		write(project, "baz/Qux.cls", "CLASS baz.Qux:\nEND CLASS.\n");
		write(project, "one/Dup.cls", "CLASS one.Dup:\nEND CLASS.\n");
		write(project, "two/Dup.cls", "CLASS two.Dup:\nEND CLASS.\n");
		CodeModel model = (CodeModel) OEProject.getOEProject(project).getCodeModel();
		long end = System.currentTimeMillis() + 30000;
		while (model.isModelBuilding() && System.currentTimeMillis() < end)
			if (!Display.getCurrent().readAndDispatch()) Thread.sleep(20);
		String[] texts = { "DEFINE VARIABLE b AS Bar NO-UNDO.\n", "USING zed.Unused.\nDEFINE VARIABLE q AS Qux NO-UNDO.\n",
				"DEFINE VARIABLE d AS Dup NO-UNDO.\n" };
		IFile[] files = { write(project, "bar.p", texts[0]), write(project, "qux.p", texts[1]), write(project, "dup.p", texts[2]) };
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		CommonNavigator explorer = (CommonNavigator) page.showView("org.eclipse.ui.navigator.ProjectExplorer");
		// The command then takes the three selected files from the explorer instead of acting on
		// one open editor.
		explorer.selectReveal(new StructuredSelection(files));
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// the summary lists the file whose type stands in two packages
		EditorViewsHostTest.closeWhenOpen("Organize USING Statements");
		handlers.executeCommand("com.daltelin.pdt.text.command.organizeusings", null);
		while (Display.getCurrent().readAndDispatch());
		// dup.p is expected unchanged, while each added USING is followed by a blank line and the
		// unused import in qux.p is gone.
		String[] organized = { "USING foo.Bar.\n\nDEFINE VARIABLE b AS Bar NO-UNDO.\n", "USING baz.Qux.\n\nDEFINE VARIABLE q AS Qux NO-UNDO.\n",
				texts[2] };
		for (int i = 0; i < files.length; i++)
			assertEquals(organized[i], contents(files[i]));
		// the window takes the focus back from the closed summary, as the user's click gives it
		explorer.getSite().getShell().forceActive();
		explorer.setFocus();
		Command undo = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("org.eclipse.ui.edit.undo");
		// The test fails if the undo command never gets a handler within EditorHostTest.waitFor.
		assertTrue(EditorHostTest.waitFor(undo::isHandled));
		// One undo must restore all three files, so the whole run was recorded as a single
		// operation.
		handlers.executeCommand("org.eclipse.ui.edit.undo", null);
		while (Display.getCurrent().readAndDispatch());
		for (int i = 0; i < files.length; i++)
			assertEquals(texts[i], contents(files[i]));
		// Redo applies all three files' changes again.
		handlers.executeCommand("org.eclipse.ui.edit.redo", null);
		for (int i = 0; i < files.length; i++)
			assertEquals(organized[i], contents(files[i]));
	}

	@Test
	void organizeUsingChangeRunsInTheOperationHistoryWithNoProgressMonitor() throws Exception {
		String text = "DEFINE VARIABLE b AS Bar NO-UNDO.\n";
		IFile file = write(ablProject("AblSource"), "history.p", text);
		IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
		// The context is keyed on the file, so undo and redo below address this operation through
		// it.
		IUndoContext context = new ObjectUndoContext(file);
		OrganizeUsingsUndoableOperation operation = new OrganizeUsingsUndoableOperation(
				new OrganizeUsingsChange[] { new OrganizeUsingsChange(file, new InsertEdit(0, "USING foo.Bar.\n"), true) });
		operation.addContext(context);
		// Execute, undo and redo all receive a null progress monitor, and each must still return
		// an OK status.
		assertTrue(history.execute(operation, null, null).isOK());
		assertEquals("USING foo.Bar.\n" + text, contents(file));
		assertTrue(history.undo(context, null, null).isOK());
		assertEquals(text, contents(file));
		assertTrue(history.redo(context, null, null).isOK());
		assertEquals("USING foo.Bar.\n" + text, contents(file));
	}

	@Test
	void organizeUsingChangeThatNoLongerFitsTheFileFailsAndIsNotRecorded() throws Exception {
		// the edit dropped the USING at the file's end, which has been removed since
		String text = "DEFINE VARIABLE b AS Bar NO-UNDO.\n";
		IFile file = write(ablProject("AblSource"), "changed.p", text);
		IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
		IUndoContext context = new ObjectUndoContext(file);
		OrganizeUsingsUndoableOperation operation = new OrganizeUsingsUndoableOperation(new OrganizeUsingsChange[] {
				new OrganizeUsingsChange(file, new DeleteEdit(text.length(), "USING zed.Unused.\n".length()), true) });
		operation.addContext(context);
		assertThrows(ExecutionException.class, () -> history.execute(operation, new NullProgressMonitor(), null));
		// After the failed execution, the history holds nothing to undo for the file.
		assertFalse(history.canUndo(context));
		assertEquals(text, contents(file));
	}

	/**
	 * Reads the saved file from the workspace as UTF-8, not from an editor buffer.
	 */
	private static String contents(IFile file) throws Exception {
		try (InputStream in = file.getContents()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void fixFunctionPrototypesTakesTheCaseOfTheFunctionsName() throws Exception {
		String body = "FUNCTION GetName RETURNS CHARACTER ():\n  RETURN \"\".\nEND FUNCTION.\n";
		// The FORWARD prototype's name getName is recased to match the definition's GetName, and
		// the body is left unchanged.
		assertEquals("FUNCTION GetName RETURNS CHARACTER () FORWARD.\n" + body, run(ablProject("AblSource"), "prototype.p",
				"FUNCTION getName RETURNS CHARACTER () FORWARD.\n" + body, OETextEditorActionDefinitions.FIX_PROTOTYPES));
	}
}
