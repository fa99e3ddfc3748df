/*
 * Exercises the ABL editor inside a running workbench: each test opens a workspace file with
 * IDE.openEditor, pumps the SWT event loop until the reconciler has parsed the document, and then
 * checks partitioning, colouring, hovers, hyperlinks, outlines, the trigger, function and
 * procedure wizards, templates, formatting and the compare viewer. The helpers spin, waitFor and
 * reconciled set the order of calls: UI work and background parsing only show up after the event
 * loop has been pumped. Wizard pages are reached through their private fields by reflection, and
 * widget trees are searched recursively. Preference values that a test changes are saved first and
 * restored in finally blocks, and editors are closed at the end of each test.
 */
package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;
import com.daltelin.pdt.text.views.outline.ABLOutlinePage;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.internal.ICompilationUnitExt;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.editor.OETextEditorActionDefinitions;
import com.daltelin.pdt.text.editor.compare.OEContentViewerCreator;
import com.daltelin.pdt.text.template.OETemplateSettings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.text.templates.TemplatePersistenceData;
import org.eclipse.ui.IEditorPart;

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

	/**
	 * One statement, a block comment and a string literal, so a single text can check both
	 * partitioning and colouring. The test finds its offsets with case-sensitive indexOf, so it
	 * depends on "note" and "hi" first occurring inside the comment and the string.
	 */
	static final String SOURCE = "DEFINE VARIABLE cName AS CHARACTER NO-UNDO. /* note */ MESSAGE \"hi\".";

	/**
	 * Creates the shared project "editortest" only when it is missing. It opens the project on
	 * every call, so a project that exists but is closed is opened as well, and then writes the
	 * file through HostWorkspace.write.
	 */
	static IFile file(String name, String text) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("editortest");
		if (!project.exists())
			project.create(null);
		project.open(null);
		return HostWorkspace.write(project, name, text);
	}

	/**
	 * IDE.openEditor chooses the editor registered for the file's extension, so the instanceof
	 * assertion checks that the extension maps to OETextEditor. The spin afterwards lets queued UI
	 * work for the new editor run before the editor is returned.
	 */
	static OETextEditor open(String name, String text) throws Exception {
		BehindLicenceCheck.core();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		Object editor = IDE.openEditor(page, file(name, text));
		assertInstanceOf(OETextEditor.class, editor);
		spin();
		return (OETextEditor) editor;
	}

	/**
	 * Dispatches events until readAndDispatch reports that none are pending, so it returns at once
	 * and never sleeps. Display.getCurrent() is null on any thread other than the display thread,
	 * so every caller must run on the UI thread.
	 */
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
		// "__abl_partitioning" is the name the editor's partitioner is queried under; with false,
		// an offset on a partition boundary is not assigned to an open partition.
		assertEquals(ABLPartitionScanner.PROGRESS_COMMENT,
				TextUtilities.getContentType(doc, "__abl_partitioning", comment, false));
		assertEquals(ABLPartitionScanner.PROGRESS_LITERAL,
				TextUtilities.getContentType(doc, "__abl_partitioning", string, false));

		// The keyword's style range is read directly, so DEFINE must carry a style. The identifier
		// goes through foreground, which gives null when there is no range, so an unstyled cName
		// still differs from a coloured keyword.
		StyledText text = editor.getViewer().getTextWidget();
		assertNotEquals(text.getStyleRangeAtOffset(SOURCE.indexOf("DEFINE")).foreground,
				foreground(text, SOURCE.indexOf("cName")));
		editor.close(false);
	}

	/**
	 * Null when the offset has no style range; otherwise it is that range's foreground colour.
	 */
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
		// Showing the outline view gives the editor's outline page a control; until then
		// getTreeViewer returns null, which is why the loop below checks it each round.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_OUTLINE);
		ABLOutlinePage outline = (ABLOutlinePage) editor.getAdapter(IContentOutlinePage.class);

		// A 30 second deadline, polled every 50 ms with the event loop spun in between. expandAll
		// makes the viewer create nested items, which lists can only find once they exist.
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

	/** Spins the event loop until the condition holds or 30 seconds have passed. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked after each spin, so UI updates posted by background jobs are
		// visible to it. On timeout it returns false rather than failing; callers decide whether
		// to assert.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			spin();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits until the reconciler has parsed the current text of the editor's document. */
	static ICompilationUnit reconciled(OETextEditor editor) throws InterruptedException {
		// Polls the AST manager with the same -1L argument as the final lookup until a unit exists
		// and reports itself synchronized. It then spins once more and looks the unit up again, so
		// the returned unit is a fresh lookup, not the one seen inside the lambda.
		IDocument doc = editor.getDocument();
		assertTrue(waitFor(() -> {
			ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, -1L);
			return cu != null && cu.isSynchronized();
		}), "the document is parsed");
		spin();
		return ASTManager.getASTManager().getAST(doc, -1L);
	}

	static ABLOutlinePage outline(OETextEditor editor) throws Exception {
		// showView activates the outline view, so the editor is given focus again before its
		// outline page is taken from its adapter.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_OUTLINE);
		editor.setFocus();
		return (ABLOutlinePage) editor.getAdapter(IContentOutlinePage.class);
	}

	static boolean outlineLists(ABLOutlinePage outline, String name) {
		// Returns false while the page has no viewer yet, so it can be polled from waitFor before
		// the page's control exists.
		if (outline.getTreeViewer() == null)
			return false;
		outline.getTreeViewer().expandAll();
		return lists(outline.getTreeViewer().getTree().getItems(), name);
	}

	/**
	 * Run calls SayHello, so the first "SayHello" is the declaration and the last is the call;
	 * tests use lastIndexOf to reach the call site.
	 */
	static final String GREETER = "CLASS Greeter:\n"
			+ "    METHOD PUBLIC VOID SayHello ():\n"
			+ "    END METHOD.\n"
			+ "    METHOD PUBLIC VOID Run ():\n"
			+ "        SayHello().\n"
			+ "    END METHOD.\n"
			+ "END CLASS.\n";

	@Test
	void hoverOverAVariableShowsItsDeclarationAndOverAKeywordItsHelp() throws Exception {
		// cName appears in the declaration, in the assignment and last inside a comment, so
		// lastIndexOf("cName") lands in the comment. Each +2 or +1 puts the offset inside a word,
		// not at its start.
		String source = "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\ncName = \"x\". /* cName */\nFIND FIRST Customer NO-ERROR.\n";
		OETextEditor editor = open("hover.p", source);
		reconciled(editor);
		ISourceViewer viewer = editor.getViewer();
		// The hover is taken for the default content type, the partition in which code outside
		// comments and strings lies.
		ITextHover hover = editor.getOEConfiguration().getTextHover(viewer, IDocument.DEFAULT_CONTENT_TYPE);
		int at = source.indexOf("cName =") + 2;
		// Expected hover text is the variable name, " - ", and its data type as declared.
		assertEquals("cName - CHARACTER", hover.getHoverInfo(viewer, hover.getHoverRegion(viewer, at)));
		// a name in a comment gets no help
		assertNull(hover.getHoverInfo(viewer, hover.getHoverRegion(viewer, source.lastIndexOf("cName") + 2)));
		String help = hover.getHoverInfo(viewer, hover.getHoverRegion(viewer, source.indexOf("FIND") + 1));
		assertTrue(help != null && help.startsWith("FIND"), help);
		editor.close(false);
	}

	@Test
	void aLinkOnAMethodCallJumpsToTheMethod() throws Exception {
		OETextEditor editor = open("Greeter.cls", GREETER);
		reconciled(editor);
		ISourceViewer viewer = editor.getViewer();
		// Uses the first detector with an empty region inside the call's name. false means the
		// detector is not asked for several links; only links[0] is opened.
		IHyperlink[] links = editor.getOEConfiguration().getHyperlinkDetectors(viewer)[0]
				.detectHyperlinks(viewer, new Region(GREETER.lastIndexOf("SayHello") + 2, 0), false);
		assertNotNull(links, "a link on the call");
		links[0].open();
		// The jump selects the start of the METHOD statement that declares SayHello, not the start
		// of the name.
		assertEquals(GREETER.indexOf("METHOD PUBLIC VOID SayHello"),
				((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset());
		editor.close(false);
	}

	@Test
	void openDeclarationOnTheClassAfterNewOpensTheClass() throws Exception {
		// Account.cls sits in the acme folder, matching its qualified name acme.Account; the
		// folder is created only on the first run. shop.i is written so that the include named in
		// Shop.cls exists.
		IProject project = HostWorkspace.ablProject("AblNew");
		if (!project.getFolder("acme").exists())
			project.getFolder("acme").create(true, true, null);
		HostWorkspace.write(project, "acme/Account.cls", "CLASS acme.Account:\n    METHOD PUBLIC VOID Close ():\n    END METHOD.\nEND CLASS.\n");
		String text = "USING acme.*.\n{shop.i}\n\nCLASS Shop:\n"
				+ "    DEFINE VARIABLE oAcc AS acme.Account NO-UNDO.\n"
				+ "    METHOD PUBLIC VOID Open ():\n        oAcc = NEW acme.Account().\n    END METHOD.\n"
				+ "    METHOD PUBLIC VOID Close ():\n        oAcc:Close().\n    END METHOD.\n"
				+ "END CLASS.\n";
		HostWorkspace.write(project, "shop.i", "/* shop */\n");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		OETextEditor editor = (OETextEditor) IDE.openEditor(page, HostWorkspace.write(project, "Shop.cls", text));
		reconciled(editor);

		// on white space F3 stays where it is
		int blank = text.indexOf("\nCLASS");
		editor.selectAndReveal(blank, 0);
		editor.getAction(OETextEditorActionDefinitions.OPEN_DECLARATION).run();
		spin();
		assertEquals(editor, page.getActiveEditor());
		assertEquals(blank, ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset());

		// +2 puts the caret inside "Account" in the NEW expression, so the declaration looked up
		// is the class, not the constructor call's receiver.
		editor.selectAndReveal(text.indexOf("Account()") + 2, 0);
		editor.getAction(OETextEditorActionDefinitions.OPEN_DECLARATION).run();
		spin();
		assertEquals("Account.cls", page.getActiveEditor().getEditorInput().getName());

		// and a Ctrl-click on it
		page.closeEditor(page.getActiveEditor(), false);
		page.activate(editor);
		ISourceViewer viewer = editor.getViewer();
		IHyperlink[] links = editor.getOEConfiguration().getHyperlinkDetectors(viewer)[0]
				.detectHyperlinks(viewer, new Region(text.indexOf("Account()") + 2, 0), false);
		assertNotNull(links, "a link on the class");
		links[0].open();
		spin();
		assertEquals("Account.cls", page.getActiveEditor().getEditorInput().getName());
		page.closeAllEditors(false);
	}

	/**
	 * A procedure without AppBuilder markers that already has a CHOOSE trigger for btnOk but none
	 * for btnCancel, and a function after the ENABLE statement that a new trigger must be written
	 * ahead of.
	 */
	static final String DIALOG = "{shop.i}\nDEFINE BUTTON btnOk LABEL \"OK\".\nDEFINE BUTTON btnCancel LABEL \"Cancel\".\n"
			+ "DEFINE FRAME fMain\n    btnOk AT ROW 2 COL 5\n    btnCancel AT ROW 2 COL 20\n    WITH SIDE-LABELS SIZE 40 BY 5.\n\n"
			+ "ON CHOOSE OF btnOk IN FRAME fMain /* OK */\nDO:\n    MESSAGE \"ok\".\nEND.\n\n"
			+ "ENABLE btnOk btnCancel WITH FRAME fMain.\n\n"
			+ "FUNCTION fTax RETURNS DECIMAL (pdAmount AS DECIMAL):\n    RETURN pdAmount * 0.2.\nEND FUNCTION.\n";

	@Test
	void addTriggerGoesToAnExistingTriggerAndWritesANewOneOnLinesOfItsOwn() throws Exception {
		OETextEditor editor = WizardsHostTest.open("dialog2.p", DIALOG);
		reconciled(editor);
		IDocument doc = editor.getDocument();
		try {
			// The answering timer is set up before the wizard runs, because the question opens in
			// a modal dialog while the wizard is still running.
			List<String> asked = answerQuestion("Add Trigger");
			List<String> problems = addTrigger(editor, "btnOk (fMain)", "CHOOSE");
			// The wait's result is ignored: the assertions that follow tell whether the question
			// came or the text changed.
			waitFor(() -> !asked.isEmpty() || !doc.get().equals(DIALOG));
			spin();
			// Choosing an event that already has a trigger leaves the text unchanged and places
			// the caret on the first statement of that trigger's body.
			assertEquals(DIALOG, doc.get());
			assertEquals(List.of("Add Trigger"), asked, "Add Trigger asks to go to the trigger that is there");
			assertTrue(problems.isEmpty(), problems.toString());
			assertEquals(DIALOG.indexOf("MESSAGE \"ok\""), ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset());

			String text = addCancelTrigger(editor);
			// Either one or two newlines between the new block's &ANALYZE-RESUME and ENABLE are
			// accepted.
			assertTrue(text.contains("&ANALYZE-RESUME\nENABLE") || text.contains("&ANALYZE-RESUME\n\nENABLE"), text);
			assertTrue(text.contains("\n&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CONTROL btnCancel"), text);
		} finally {
			WizardsHostTest.close(editor);
		}
	}

	/**
	 * AppBuilder-style layout: definitions, a Control Triggers section with one code block for
	 * btnOk, the &UNDEFINE SELF-NAME line, and a main block.
	 */
	static final String WINDOW = "DEFINE BUTTON btnOk LABEL \"OK\".\nDEFINE BUTTON btnCancel LABEL \"Cancel\".\n"
			+ "DEFINE FRAME fMain\n    btnOk AT ROW 2 COL 5\n    btnCancel AT ROW 2 COL 20\n    WITH SIDE-LABELS SIZE 40 BY 5.\n\n"
			+ "/* ************************  Control Triggers  ************************ */\n\n"
			+ "&Scoped-define SELF-NAME btnOk\n"
			+ "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CONTROL btnOk fMain\n"
			+ "ON CHOOSE OF btnOk IN FRAME fMain\nDO:\n    MESSAGE \"ok\".\nEND.\n\n"
			+ "/* _UIB-CODE-BLOCK-END */\n&ANALYZE-RESUME\n\n\n"
			+ "&UNDEFINE SELF-NAME\n\n"
			+ "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _MAIN-BLOCK\n"
			+ "/* ***************************  Main Block  *************************** */\n\n"
			+ "ENABLE btnOk btnCancel WITH FRAME fMain.\n\n"
			+ "/* _UIB-CODE-BLOCK-END */\n&ANALYZE-RESUME\n";

	@Test
	void addTriggerInAWindowWritesTheNewTriggerAfterTheCodeBlockOfTheLastOne() throws Exception {
		OETextEditor editor = WizardsHostTest.open("window2.w", WINDOW);
		reconciled(editor);
		try {
			String text = addCancelTrigger(editor);
			// the trigger that was there keeps its code block, and the new one starts on a line of its own after it
			assertTrue(text.contains("END.\n\n/* _UIB-CODE-BLOCK-END */\n&ANALYZE-RESUME"), text);
			// The first &ANALYZE-RESUME closes btnOk's block; the new trigger must come after it
			// and before the Main Block.
			int resume = text.indexOf("&ANALYZE-RESUME");
			int added = text.indexOf("ON CHOOSE OF btnCancel");
			assertTrue(resume < added && added < text.indexOf("Main Block"), text);
			// The text between that block end and the new ON statement must contain a line break
			// and begin with btnCancel's &Scoped-define line.
			String after = text.substring(resume + "&ANALYZE-RESUME".length(), added);
			assertTrue(after.contains("\n") && after.strip().startsWith("&Scoped-define SELF-NAME btnCancel"), after);
			assertTrue(text.contains("\n&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CONTROL btnCancel"), text);
			// Looking for the first &ANALYZE-RESUME after the new trigger checks that its block
			// closes before &UNDEFINE SELF-NAME, which thus stays after every trigger.
			assertTrue(text.indexOf("&ANALYZE-RESUME\n", added) < text.indexOf("&UNDEFINE SELF-NAME"), text);
		} finally {
			WizardsHostTest.close(editor);
		}
	}

	/** A window's code block of a procedure or function, as the section editor writes it. */
	private static String block(String kind, String name, String header) {
		// For example, block("PROCEDURE", "pMid", "PROCEDURE pMid :") gives the suspend line
		// "_PROCEDURE pMid C-Win", the header, "END PROCEDURE.", a blank line, the block-end
		// comment, &ANALYZE-RESUME and one more blank line.
		return "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _" + kind + " " + name + " C-Win\n" + header + "\n"
				+ "END " + kind + ".\n\n/* _UIB-CODE-BLOCK-END */\n&ANALYZE-RESUME\n\n";
	}

	/**
	 * A window with a version header, a definitions block, forward prototypes for fMid and fTop, a
	 * main block, and then procedure blocks pMid, pTop and function blocks fMid, fTop, each
	 * section already in ascending name order.
	 */
	static final String AB_WINDOW = "&ANALYZE-SUSPEND _VERSION-NUMBER AB_v10r12 GUI\n&ANALYZE-RESUME\n"
			+ "&Scoped-define WINDOW-NAME C-Win\n"
			+ "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _DEFINITIONS C-Win\nDEFINE VARIABLE iCount AS INTEGER NO-UNDO.\n\n"
			+ "/* _UIB-CODE-BLOCK-END */\n&ANALYZE-RESUME\n\n"
			+ "/* ************************  Function Prototypes ********************** */\n\n"
			+ "FUNCTION fMid RETURNS INTEGER ( ) FORWARD.\nFUNCTION fTop RETURNS INTEGER ( ) FORWARD.\n\n"
			+ "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _MAIN-BLOCK C-Win\n"
			+ "/* ***************************  Main Block  *************************** */\n\niCount = fMid().\n\n"
			+ "/* _UIB-CODE-BLOCK-END */\n&ANALYZE-RESUME\n\n"
			+ "/* **********************  Internal Procedures  *********************** */\n\n"
			+ block("PROCEDURE", "pMid", "PROCEDURE pMid :") + block("PROCEDURE", "pTop", "PROCEDURE pTop :")
			+ "/* ************************  Function Implementations ***************** */\n\n"
			+ block("FUNCTION", "fMid", "FUNCTION fMid RETURNS INTEGER ( ) :\n    RETURN 1.")
			+ block("FUNCTION", "fTop", "FUNCTION fTop RETURNS INTEGER ( ) :\n    RETURN 2.");

	@Test
	void addProcedureAndAddFunctionInAWindowWriteANameThatSortsFirstBeforeTheFirstBlock() throws Exception {
		OETextEditor editor = WizardsHostTest.open("sorted.w", AB_WINDOW);
		reconciled(editor);
		try {
			// The function name is typed into the page's funcNameText field. The document is
			// reconciled again in between, so the procedure wizard sees the text the function
			// wizard wrote.
			List<String> problems = new ArrayList<>(WizardsHostTest.runWizard(editor, OETextEditorActionDefinitions.ADD_FUNCTION,
					page -> ((Text) field(page, "funcNameText")).setText("fAdded")));
			reconciled(editor);
			problems.addAll(WizardsHostTest.runWizard(editor, OETextEditorActionDefinitions.ADD_PROCEDURE,
					page -> ((Text) field(page, "procedureName")).setText("pAdded")));
			String text = editor.getDocument().get();
			assertTrue(problems.isEmpty(), problems + text);
			// each block's &ANALYZE-SUSPEND line stays right above its header, the new ones first
			Matcher m = Pattern.compile("&ANALYZE-SUSPEND _UIB-CODE-BLOCK _(FUNCTION|PROCEDURE) (\\w+) .*\n(.*)").matcher(text);
			List<String> blocks = new ArrayList<>();
			while (m.find()) {
				assertTrue(m.group(3).startsWith(m.group(1) + " " + m.group(2)), text);
				blocks.add(m.group(2));
			}
			// "pAdded" sorts before "pMid" and "fAdded" before "fMid", so each new block is
			// expected first in its own section.
			assertEquals(List.of("pAdded", "pMid", "pTop", "fAdded", "fMid", "fTop"), blocks, text);
		} finally {
			WizardsHostTest.close(editor);
		}
	}

	@Test
	void editsInAWindowsCodeBlockChangeTheBlocksLengthAsMuchAsTheText() throws Exception {
		var store = com.daltelin.pdt.text.OEPlugin.getDefault().getPreferenceStore();
		// Turns on the read-only setting for generated code and restores the saved value in
		// finally.
		boolean readOnly = store.getBoolean("appbuilder.auto_gen_code_read_only");
		store.setValue("appbuilder.auto_gen_code_read_only", true);
		OETextEditor editor = WizardsHostTest.open("blocks.w", AB_WINDOW);
		StyledText text = editor.getViewer().getTextWidget();
		try {
			int main = AB_WINDOW.indexOf("iCount = fMid().");
			// Inserting "abc" in the main block grows the document by 3, and the block must grow
			// by 3 too; deleting two characters then gives -2.
			assertEquals(3, grows(editor, main, () -> text.replaceTextRange(main, 0, "abc")));
			assertEquals(-2, grows(editor, main, () -> text.replaceTextRange(main, 2, "")));
			// The offset just after the four spaces that indent "RETURN 1." in fMid.
			int indented = editor.getDocument().get().indexOf("    RETURN 1.") + 4;
			// Enter is sent as a KeyDown event straight to the widget, so the editor's key
			// handling runs. 5 is the newline plus the four spaces of indentation carried to the
			// new line.
			assertEquals(5, grows(editor, indented, () -> {
				text.setCaretOffset(indented);
				Event enter = new Event();
				enter.keyCode = SWT.CR;
				enter.character = SWT.CR;
				text.notifyListeners(SWT.KeyDown, enter);
			}));
			// without folding the generated code's edits are vetoed after the viewer saw them
			((ProjectionViewer) editor.getViewer()).disableProjection();
			// "_MAIN-BLOCK" lies on a generated &ANALYZE-SUSPEND line. Expecting 0 means the
			// document ends up with its old length, and so does the block.
			int header = editor.getDocument().get().indexOf("_MAIN-BLOCK");
			assertEquals(0, grows(editor, header, () -> text.replaceTextRange(header, 0, "x")));
		} finally {
			store.setValue("appbuilder.auto_gen_code_read_only", readOnly);
			WizardsHostTest.close(editor);
		}
	}

	/**
	 * Runs the edit once the editor's AST is parsed and checks that the analyze block at the
	 * offset grows as much as the document; returns how much that is.
	 */
	private static int grows(OETextEditor editor, int offset, Runnable edit) throws InterruptedException {
		// Keeps the last block whose range holds the offset, both ends included, so where ranges
		// meet or nest the later block in getAllAnalyzeBlock's order is used.
		AnalyzeBlock block = null;
		for (AnalyzeBlock b : ((ICompilationUnitExt) reconciled(editor)).getAllAnalyzeBlock())
			if (b.getOffset() <= offset && offset <= b.getOffset() + b.getLength())
				block = b;
		// The same AnalyzeBlock object is read before and after the edit, with no reconcile in
		// between, so the check is on the object the editor adjusts as the text changes. For
		// example, with length L and "abc" inserted, both the document and the block must grow by
		// 3.
		int length = block.getLength();
		int size = editor.getDocument().getLength();
		edit.run();
		int grown = editor.getDocument().getLength() - size;
		assertEquals(grown, block.getLength() - length);
		return grown;
	}

	/** Adds a CHOOSE trigger of btnCancel and returns the document's text once it is written. */
	private static String addCancelTrigger(OETextEditor editor) throws InterruptedException {
		IDocument doc = editor.getDocument();
		List<String> problems = addTrigger(editor, "btnCancel (fMain)", "CHOOSE");
		// The text can be written after runWizard returns, so the check waits for the new ON
		// statement before looking at problems and returning the text.
		assertTrue(waitFor(() -> doc.get().contains("ON CHOOSE OF btnCancel")), doc.get());
		assertTrue(problems.isEmpty(), problems.toString());
		return doc.get();
	}

	/** Runs Add Trigger on the editor, choosing the widget and the event on its page. */
	private static List<String> addTrigger(OETextEditor editor, String widget, String event) {
		// select() on a Combo or List sends no event, so each choice is followed by a Selection
		// event to make the page react. The widget entry must match the combo's text, such as
		// "btnOk (fMain)".
		return WizardsHostTest.runWizard(editor, OETextEditorActionDefinitions.ADD_TRIGGER, page -> {
			Combo widgets = field(page, "widgetCombo");
			widgets.select(widgets.indexOf(widget));
			widgets.notifyListeners(SWT.Selection, new Event());
			org.eclipse.swt.widgets.List events = field(page, "eventList");
			events.select(events.indexOf(event));
			events.notifyListeners(SWT.Selection, new Event());
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object page, String name) {
		try {
			java.lang.reflect.Field f = page.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(page);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers Yes to the next question with that title; returns its text once asked. */
	private static List<String> answerQuestion(String title) {
		// Checks every 200 ms with timerExec and reschedules itself until a matching shell shows
		// up, with no limit. The timer fires only while the event loop runs, including the modal
		// dialog's own loop. The returned list is filled later on the UI thread and receives the
		// title, not the question's text.
		Display display = Display.getCurrent();
		List<String> asked = new ArrayList<>();
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					// JFace windows set themselves as their shell's data, which separates the
					// message dialog from other shells with the same title.
					if (s.isVisible() && title.equals(s.getText()) && s.getData() instanceof MessageDialog) {
						asked.add(title);
						HostWorkspace.find(s, Button.class, b -> IDialogConstants.YES_LABEL.equals(b.getText()))
								.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
		return asked;
	}

	@Test
	void aLinkOnAnIncludeOpensTheIncludeFile() throws Exception {
		// The include is written into the same project as main.p. Offset 3 falls inside "greet" in
		// "{greet.i}".
		file("greet.i", "MESSAGE \"hello\".\n");
		String source = "{greet.i}\nMESSAGE \"bye\".\n";
		OETextEditor editor = open("main.p", source);
		reconciled(editor);
		ISourceViewer viewer = editor.getViewer();
		IHyperlink[] links = editor.getOEConfiguration().getHyperlinkDetectors(viewer)[0]
				.detectHyperlinks(viewer, new Region(3, 0), false);
		assertNotNull(links, "a link on the include");
		links[0].open();
		spin();
		IEditorPart active = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertEquals("greet.i", active.getEditorInput().getName());
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	void typingUpdatesTheOutlineAndTheFolding() throws Exception {
		OETextEditor editor = open("Typed.cls", GREETER);
		ABLOutlinePage outline = outline(editor);
		assertTrue(waitFor(() -> outlineLists(outline, "SayHello")), "the outline lists SayHello");
		ProjectionAnnotationModel folding = ((ProjectionViewer) editor.getViewer()).getProjectionAnnotationModel();
		// The number of folding annotations before the edit; the new method must add at least one
		// more.
		int folds = count(folding);

		IDocument doc = editor.getDocument();
		String added = "    METHOD PUBLIC VOID SayBye ():\n        MESSAGE \"bye\".\n    END METHOD.\n";
		// The method is inserted through IDocument.replace, not the widget, just before END CLASS.
		doc.replace(GREETER.indexOf("END CLASS"), 0, added);
		assertTrue(waitFor(() -> outlineLists(outline, "SayBye")), "a method typed in appears");
		assertTrue(waitFor(() -> count(folding) > folds), "the new method folds");

		// Deletes from the start of SayHello's METHOD line up to the start of Run's, which removes
		// the whole SayHello method.
		int hello = doc.get().indexOf("    METHOD PUBLIC VOID SayHello");
		doc.replace(hello, doc.get().indexOf("    METHOD PUBLIC VOID Run") - hello, "");
		assertTrue(waitFor(() -> !outlineLists(outline, "SayHello")), "a deleted method goes");
		editor.close(false);
	}

	private static int count(ProjectionAnnotationModel model) {
		int n = 0;
		// The loop body only counts; the iterator is advanced in the update clause.
		for (Iterator<?> it = model.getAnnotationIterator(); it.hasNext(); it.next())
			n++;
		return n;
	}

	@Test
	void theQuickOutlineListsMembersAndJumps() throws Exception {
		OETextEditor editor = open("Quick.cls", GREETER);
		reconciled(editor);
		Shell popup = quickOutline(editor);
		Tree tree = find(popup, Tree.class);
		TreeItem run = item(tree.getItems(), "Run");
		assertNotNull(run, "the quick outline lists Run");
		assertNotNull(item(tree.getItems(), "SayHello"), "the quick outline lists SayHello");
		tree.setSelection(run);
		// DefaultSelection is the event sent for Enter or a double-click on the item, which makes
		// the popup jump to it.
		tree.notifyListeners(SWT.DefaultSelection, new Event());
		spin();
		assertEquals(GREETER.indexOf("METHOD PUBLIC VOID Run"),
				((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset());
		// The popup may already have closed itself after the jump, so it is closed only if it is
		// still there.
		if (!popup.isDisposed())
			popup.close();
		editor.close(false);
	}

	@Test
	void theQuickOutlinesKeyShowsTheSuperclassesVariables() throws Exception {
		IProject project = HostWorkspace.ablProject("outlinetest");
		if (!project.getFolder("shop").exists())
			project.getFolder("shop").create(true, true, null);
		// The base class declares a protected variable, a temp-table and a dataset; the subclass
		// declares only hOwnDoc, so everything else must come from the superclass.
		HostWorkspace.write(project, "shop/BaseDoc.cls", "CLASS shop.BaseDoc:\n"
				+ "  DEFINE PROTECTED VARIABLE hBaseDoc AS HANDLE NO-UNDO.\n"
				+ "  DEFINE PROTECTED TEMP-TABLE ttEntry NO-UNDO\n    FIELD EntryNo AS INTEGER.\n"
				+ "  DEFINE PROTECTED DATASET dsDoc FOR ttEntry.\nEND CLASS.\n");
		OETextEditor editor = (OETextEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				HostWorkspace.write(project, "shop/SubDoc.cls", "CLASS shop.SubDoc INHERITS shop.BaseDoc:\n"
						+ "  DEFINE PRIVATE VARIABLE hOwnDoc AS HANDLE NO-UNDO.\nEND CLASS.\n"));
		reconciled(editor);
		Shell popup = quickOutline(editor);
		Tree tree = find(popup, Tree.class);
		assertNotNull(item(tree.getItems(), "hOwnDoc"), "the quick outline lists hOwnDoc");
		assertNull(item(tree.getItems(), "hBaseDoc"), "the inherited members are hidden at first");
		assertNotNull(HostWorkspace.find(popup, Label.class, l -> l.getText().contains("CTRL+O to show inherited members")));
		// the Quick Outline command's key, pressed in the popup
		Event key = new Event();
		// MOD1 is Ctrl on Windows and Linux and Command on macOS; with 'o' this is the key the
		// popup's hint label names.
		key.keyCode = 'o';
		key.stateMask = SWT.MOD1;
		tree.notifyListeners(SWT.KeyDown, key);
		spin();
		assertNotNull(item(tree.getItems(), "hBaseDoc"), "the quick outline lists the superclass's hBaseDoc");
		// Datasets are grouped under a "ProDataSets" node, and dsDoc is looked for among that
		// node's children.
		TreeItem datasets = item(tree.getItems(), "ProDataSets");
		assertNotNull(datasets, "the quick outline has the superclass's ProDataSets");
		assertNotNull(item(datasets.getItems(), "dsDoc"), "the quick outline lists the superclass's dsDoc");
		assertNotNull(HostWorkspace.find(popup, Label.class, l -> l.getText().contains("CTRL+O to hide inherited members")));
		popup.close();
		editor.close(false);
	}

	/** @return the Quick Outline popup that the editor's command opens */
	private static Shell quickOutline(OETextEditor editor) {
		Display display = Display.getCurrent();
		// Shells open before the action are recorded, so the popup is the first new visible shell;
		// orElseThrow fails with NoSuchElementException if none opened.
		Set<Shell> before = new HashSet<>(Arrays.asList(display.getShells()));
		editor.getAction(OETextEditorActionDefinitions.QUICK_OUTLINE).run();
		spin();
		return Arrays.stream(display.getShells()).filter(s -> !before.contains(s) && s.isVisible()).findFirst().orElseThrow();
	}

	private static <T> T find(Control control, Class<T> type) {
		// Depth first: the control itself is tested before its children, which are visited in
		// order; null when nothing matches.
		if (type.isInstance(control))
			return type.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static TreeItem item(TreeItem[] items, String name) {
		// Matches by prefix, depth first. Each item that does not match is expanded before its
		// children are searched, so nested items exist, and the tree is left expanded along the
		// searched path.
		for (TreeItem item : items) {
			if (item.getText().startsWith(name))
				return item;
			item.setExpanded(true);
			TreeItem found = item(item.getItems(), name);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void aTemplateIsProposedForTheWordTyped() throws Exception {
		// Registers "feach" for the context type the editor's templates use. The source ends in
		// "fea", the prefix that completion must match.
		OETemplateSettings.getTemplateStore().add(new TemplatePersistenceData(new Template("feach",
				"for each block", "com.daltelin.pdt.text.editor.templates", "FOR EACH ${table}:\nEND.", true), true));
		String source = "DEFINE VARIABLE i AS INTEGER NO-UNDO.\nfea";
		OETextEditor editor = open("templ.p", source);
		reconciled(editor);
		// The caret goes to the end of the text, right after the typed prefix.
		editor.getViewer().setSelectedRange(source.length(), 0);
		Display display = Display.getCurrent();
		Set<Shell> before = new HashSet<>(Arrays.asList(display.getShells()));
		editor.getOEConfiguration().showPossibleCompletions();
		spin();
		Shell popup = Arrays.stream(display.getShells()).filter(s -> !before.contains(s) && s.isVisible())
				.findFirst().orElseThrow();
		Table table = find(popup, Table.class);
		TableItem template = Arrays.stream(table.getItems()).filter(i -> i.getText().startsWith("feach"))
				.findFirst().orElse(null);
		assertNotNull(template, "the template is proposed");
		// Applies the proposal with no trigger character and no modifier keys at the end of the
		// text. The ${table} variable is expected to be filled with its own name, as the endsWith
		// check shows.
		assertInstanceOf(TemplateProposal.class, template.getData()).apply(editor.getViewer(), '\0', 0, source.length());
		assertTrue(editor.getDocument().get().endsWith("FOR EACH table:\nEND."), editor.getDocument().get());
		editor.close(false);
	}

	@Test
	void theCompareViewerColoursBothSides() throws Exception {
		BehindLicenceCheck.core();
		Shell shell = new Shell(Display.getCurrent());
		// The shell gets a size and a FillLayout so the viewer's text controls are laid out and
		// painted.
		shell.setSize(800, 600);
		shell.setLayout(new FillLayout());
		Viewer viewer = new OEContentViewerCreator().createViewer(shell, new CompareConfiguration());
		viewer.setInput(new DiffNode(new Side("DEFINE VARIABLE a AS INTEGER. /* left */\n"),
				new Side("DEFINE VARIABLE b AS INTEGER. /* right */\n")));
		shell.open();
		spin();
		List<StyledText> texts = new ArrayList<>();
		collect(shell, texts);
		int coloured = 0;
		for (StyledText text : texts) {
			String content = text.getText();
			int comment = content.indexOf("/*");
			if (comment < 0)
				continue;
			assertNotEquals(foreground(text, content.indexOf("DEFINE")), foreground(text, comment + 3));
			coloured++;
		}
		assertEquals(2, coloured, "both sides are coloured");
		shell.dispose();
	}

	private static void collect(Control control, List<StyledText> texts) {
		// Depth first, collecting every StyledText in the tree, nested ones included.
		if (control instanceof StyledText)
			texts.add((StyledText) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, texts);
	}

	/** One side of a comparison: ABL text of a .p file. */
	private static class Side implements ITypedElement, IStreamContentAccessor {
		private final String text;

		Side(String text) {
			this.text = text;
		}

		@Override
		public String getName() {
			return "side.p";
		}

		@Override
		public Image getImage() {
			return null;
		}

		@Override
		public String getType() {
			return "p";
		}

		@Override
		public InputStream getContents() {
			return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	void anEmptyFileOpensWithAnEmptyOutline() throws Exception {
		OETextEditor editor = open("empty.p", "");
		// The outline is set up before parsing finishes, so the test also waits for its viewer to
		// exist before counting the top-level items.
		ABLOutlinePage outline = outline(editor);
		reconciled(editor);
		assertTrue(waitFor(() -> outline.getTreeViewer() != null), "the outline page is shown");
		spin();
		assertEquals(0, outline.getTreeViewer().getTree().getItemCount());
		editor.close(false);
	}

	@Test
	void bracketMatchingIsToggledWithAnEditorOpen() throws Exception {
		OETextEditor editor = open("brackets.p", "MESSAGE (1 + 2).");
		List<Throwable> errors = new ArrayList<>();
		// Every status logged while the preference changes is collected; the test expects the list
		// to stay empty.
		org.eclipse.core.runtime.ILogListener log = (status, plugin) -> errors.add(status.getException());
		org.eclipse.core.runtime.Platform.addLogListener(log);
		var store = com.daltelin.pdt.text.OEPlugin.getDefault().getPreferenceStore();
		boolean before = store.getBoolean("bracketMatching");
		try {
			store.setValue("bracketMatching", !before);
			// an imported setting arrives as text
			org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE.getNode("com.daltelin.pdt.text")
					.put("bracketMatching", String.valueOf(before));
			spin();
		} finally {
			org.eclipse.core.runtime.Platform.removeLogListener(log);
			editor.close(false);
		}
		assertEquals(List.of(), errors);
		assertEquals(before, store.getBoolean("bracketMatching"));
	}

	@Test
	void enterInOverwriteModeKeepsTheRestOfTheLine() throws Exception {
		String source = "MESSAGE \"a\" \"b\".\n";
		OETextEditor editor = open("overwrite.p", source);
		var store = com.daltelin.pdt.text.OEPlugin.getDefault().getPreferenceStore();
		var editors = org.eclipse.ui.editors.text.EditorsUI.getPreferenceStore();
		// Both settings are saved here and restored in finally; "overritespaces" is the key name
		// as this plugin's store uses it.
		boolean overwriteSpaces = store.getBoolean("overritespaces");
		boolean spacesForTabs = editors.getBoolean("spacesForTabs");
		try {
			store.setValue("overritespaces", true);
			editors.setValue("spacesForTabs", true);
			editor.getAction(org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds.TOGGLE_OVERWRITE).run();
			assertTrue(editor.isOverwriteMode());
			StyledText text = editor.getViewer().getTextWidget();
			// The caret goes just before the second string; in overwrite mode the inserted newline
			// must not replace any character of the line.
			text.setCaretOffset(source.indexOf("\"b\""));
			text.insert("\n");
			spin();
			// Whitespace is removed from both texts, so only the non-blank characters, "MESSAGE",
			// the two strings and the period, must survive unchanged.
			assertEquals(source.replaceAll("\\s", ""), editor.getDocument().get().replaceAll("\\s", ""));
		} finally {
			store.setValue("overritespaces", overwriteSpaces);
			editors.setValue("spacesForTabs", spacesForTabs);
			editor.close(false);
		}
	}

	@Test
	void formatIndentsACommentWithTabsLikeItsStatement() throws Exception {
		var editors = org.eclipse.ui.editors.text.EditorsUI.getPreferenceStore();
		boolean spacesForTabs = editors.getBoolean("spacesForTabs");
		OETextEditor editor = open("tabs.p", "PROCEDURE doIt:\n  /* note */\nMESSAGE 1.\nEND PROCEDURE.\n");
		try {
			// With tabs instead of spaces, the format command run by its id must indent the
			// comment, originally two spaces, and the MESSAGE statement each with one tab inside
			// the procedure.
			editors.setValue("spacesForTabs", false);
			PlatformUI.getWorkbench().getService(org.eclipse.ui.handlers.IHandlerService.class)
					.executeCommand("com.daltelin.pdt.text.command.format", null);
			spin();
			assertEquals("PROCEDURE doIt:\n\t/* note */\n\tMESSAGE 1.\nEND PROCEDURE.\n", editor.getDocument().get());
		} finally {
			editors.setValue("spacesForTabs", spacesForTabs);
			editor.close(false);
		}
	}

	private static boolean lists(TreeItem[] items, String name) {
		// Substring match, depth first, without expanding items, so nested items are found only
		// once expandAll has created them.
		for (TreeItem item : items)
			if (item.getText().contains(name) || lists(item.getItems(), name))
				return true;
		return false;
	}
}
