/*
 * Drives the plugin's wizards inside a running workbench, as a user would, and checks what they
 * write. Each test prepares a project through HostWorkspace. It then opens a wizard, either in a
 * non-blocking WizardDialog or through an ABL editor action, and types into the page's private
 * widgets, reached by reflection through field and set. Editor actions open their dialog modally,
 * so runWizard first schedules a repeating display timer that finds the dialog, fills it and
 * presses Finish from inside the nested event loop. Meanwhile watchDialogs records and closes any
 * box that opens over the wizard. The helpers gather everything that went wrong into a list of
 * problems; a test asserts that list is empty and then inspects the file or document text, often
 * reparsing it with the AST manager.
 */
package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static com.daltelin.pdt.tests.HostWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage;
import com.daltelin.pdt.text.annotations.service.ServiceEditAnnotationsWizardPage;
import com.daltelin.pdt.text.annotations.service.ServiceMobileEditAnnotationsWizardPage;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.OETextEditorActionDefinitions;
import com.daltelin.pdt.text.ui.CheckedTreeSelectionViewer;
import com.daltelin.pdt.text.ui.InsertionPositionViewer;
import com.daltelin.pdt.text.wizards.AbstractFileWizardPage;
import com.daltelin.pdt.text.wizards.AddEventWizardPage;
import com.daltelin.pdt.text.wizards.AddFunctionWizardPage;
import com.daltelin.pdt.text.wizards.AddMethodWizardPage;
import com.daltelin.pdt.text.wizards.AddPropertyWizardPage;
import com.daltelin.pdt.text.wizards.AddTriggerWizardPage;
import com.daltelin.pdt.text.wizards.ClassWizardPage;
import com.daltelin.pdt.text.wizards.EnumWizardPage;
import com.daltelin.pdt.text.wizards.ExportConnectionProfilesWizard;
import com.daltelin.pdt.text.wizards.NewClassWizard;
import com.daltelin.pdt.text.wizards.NewEnumWizard;
import com.daltelin.pdt.text.wizards.NewInterfaceWizard;
import com.daltelin.pdt.text.wizards.OENewCustomIncludeWizard;
import com.daltelin.pdt.text.wizards.OENewCustomProcedureWizard;
import com.daltelin.pdt.text.wizards.OverrideMethodsWizardPage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The wizards as the program runs them. The new-file wizards: the page's fields filled in a wizard
 * dialog on the workbench window, then Finish writes the file. The code wizards: the ABL editor's
 * own action opens its wizard dialog over the open file; the page is filled as the user types and
 * Finish inserts the generated code into the editor's document.
 */
class WizardsHostTest {

	/**
	 * A one-method class used as the open file by the code-wizard tests. assertMember requires
	 * Open to stay among the parsed declarations after an insertion, and the refused-name test
	 * compares the document back to this exact text.
	 */
	static final String SHOP = "CLASS Shop:\n"
			+ "    METHOD PUBLIC VOID Open ():\n"
			+ "    END METHOD.\n"
			+ "END CLASS.\n";

	/** A failed test leaves no changed editor behind, whose save prompt would hold the workbench open. */
	@AfterEach
	void closeEditors() {
		// closeAllEditors(false) discards unsaved changes instead of prompting;
		// EditorHostTest.spin is then called before the next test begins.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		EditorHostTest.spin();
	}

	/**
	 * Fills container, package and name, checks the page is complete before the superclass is
	 * typed, then finishes and reparses the written file to check its package, name, INHERITS
	 * clause and USING.
	 */
	@Test
	void newClassWizardWritesAClassThatInherits() throws Exception {
		IProject project = ablProject("AblWizards");
		NewClassWizard wizard = new NewClassWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		Display display = Display.getCurrent();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// With blocking off, open() returns at once, so this thread keeps control and can fill the
		// page directly instead of from inside a modal loop.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<String> errors = new ArrayList<>();
		// Started after open so that the dialog's shell exists; from now on any visible box
		// parented to it lands in errors and is closed.
		watchDialogs(display, dialog.getShell(), errors);
		// The container, package and name fields are declared on ClassWizardPage's superclass,
		// which is why the set calls below pass getSuperclass() as the owner; getDeclaredField
		// sees only the declaring class.
		ClassWizardPage page = (ClassWizardPage) wizard.getPages()[0];

		set(page, ClassWizardPage.class.getSuperclass(), "txtContainer", "/AblWizards");
		set(page, ClassWizardPage.class.getSuperclass(), "txtPackage", "acme.sales");
		set(page, ClassWizardPage.class.getSuperclass(), "txtName", "Order");
		// Checked before the superclass is typed, so a failure here concerns only the three basic
		// fields; the page's error message becomes the assertion message.
		assertTrue(page.isPageComplete(), page.getErrorMessage());
		// the page hands the typed superclass to the class model before it looks the type up in
		// the class cache, which this workspace has not built
		set(page, ClassWizardPage.class, "txtSuperClass", "acme.Base");
		// performFinish is called directly, not through the Finish button; a false result fails
		// with whatever boxes watchDialogs recorded.
		assertTrue(wizard.performFinish(), errors.toString());
		while (display.readAndDispatch());
		// Pending events are drained first so work queued by the finish runs, then the dialog is
		// closed explicitly.
		dialog.close();

		// Package acme.sales maps to the folders acme/sales under the container, and a class gets
		// the .cls extension.
		IFile file = project.getFile("acme/sales/Order.cls");
		assertTrue(file.exists());
		// Parses the file from disk with a PropathASTContext built from null, so only the names as
		// written in the file are checked, not resolved types.
		ICompilationUnit cu = ASTManager.getASTManager().createAST(file.getLocation().toFile(),
				new PropathASTContext(null), new NullProgressMonitor(), 0);
		TypeDeclaration type = cu.getTypeDeclaration();
		assertEquals("acme.sales", type.getPackageName());
		assertEquals("Order", type.getClassName());
		// the template names the superclass by its short name, under a USING of its full name
		assertEquals("Base", type.getInherits().getQualifiedName());
		// The USING is matched with contains, so any declaration naming acme.Base passes; the list
		// itself is the failure message.
		assertTrue(cu.getUsingDeclarations().stream().anyMatch(u -> u.getName().contains("acme.Base")),
				cu.getUsingDeclarations().toString());
	}

	/**
	 * Waits for the code model, writes an interface and an abstract base class, picks the
	 * interface through the page's Select Interfaces dialog, finishes, then checks that each
	 * interface member and each abstract member of the superclass got its stub in the new class.
	 */
	@Test
	void newClassWizardWritesTheStubsOfAChosenInterfaceAndOfTheSuperclassesAbstractPropertyAndEvent() throws Exception {
		IProject project = ablProject("AblStubs");
		// The cast to CodeModel exposes isModelBuilding; the wait is capped at 30 seconds, so a
		// model that never settles leads to failing assertions rather than a hang.
		var model = (com.daltelin.pdt.project.codeinfo.CodeModel) OEProject.getOEProject(project).getCodeModel();
		long end = System.currentTimeMillis() + 30000;
		while (model.isModelBuilding() && System.currentTimeMillis() < end)
			EditorHostTest.spin();
		// The acme folder is made before the two files are written into it.
		project.getFolder("acme").create(true, true, null);
		write(project, "acme/IShop.cls", "INTERFACE acme.IShop:\n"
				+ "    METHOD PUBLIC VOID Open ().\n"
				+ "    METHOD PUBLIC INTEGER Count (INPUT piFrom AS INTEGER).\n"
				+ "    DEFINE PUBLIC PROPERTY Owner AS CHARACTER NO-UNDO GET. SET.\n"
				+ "    DEFINE PUBLIC EVENT Closed SIGNATURE VOID (INPUT pcItem AS CHARACTER).\n"
				+ "END INTERFACE.\n");
		// An abstract property and a protected abstract event; the subclass stubs for both must
		// carry OVERRIDE, as the last two assertions expect.
		write(project, "acme/BaseShop.cls", "CLASS acme.BaseShop ABSTRACT:\n"
				+ "    DEFINE PUBLIC ABSTRACT PROPERTY Region AS CHARACTER NO-UNDO GET. SET.\n"
				+ "    DEFINE PROTECTED ABSTRACT EVENT Moved SIGNATURE VOID (INPUT piFrom AS INTEGER, OUTPUT plDone AS LOGICAL).\n"
				+ "END CLASS.\n");
		NewClassWizard wizard = new NewClassWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		Display display = Display.getCurrent();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		ClassWizardPage page = (ClassWizardPage) wizard.getPages()[0];
		set(page, ClassWizardPage.class.getSuperclass(), "txtContainer", "/AblStubs");
		set(page, ClassWizardPage.class.getSuperclass(), "txtPackage", "acme");
		set(page, ClassWizardPage.class.getSuperclass(), "txtName", "Shop");
		set(page, ClassWizardPage.class, "txtSuperClass", "acme.BaseShop");
		// the interface chosen in the page's Select Interfaces dialog, as the user types its name
		display.timerExec(300, new Runnable() {
			@Override
			public void run() {
				// Each tick scans every shell. The Select Interfaces dialog opens modally from the
				// Add button, so this timer is the only code of the test that runs while it is up.
				for (Shell s : display.getShells()) {
					// find returns the first Table inside a visible shell titled Select
					// Interfaces; any other shell yields null and is skipped.
					Table table = s.isVisible() && "Select Interfaces".equals(s.getText()) ? HostWorkspace.find(s, Table.class, t -> true) : null;
					// Once the filter leaves exactly one item and its text starts with IShop, the
					// item is selected, its Selection event sent, and OK pressed; returning
					// without rescheduling ends the polling.
					if (table != null && table.getItemCount() == 1 && table.getItem(0).getText().startsWith("IShop")) {
						table.setSelection(0);
						table.notifyListeners(SWT.Selection, new Event());
						button(s, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
						return;
					}
					// Otherwise the dialog still shows an unfiltered list, so its first Text field
					// gets the filter IShop, and a later tick checks the result.
					if (table != null)
						HostWorkspace.find(s, Text.class, t -> true).setText("IShop");
				}
				// Rescheduled every 200 ms until the interface has been chosen.
				display.timerExec(200, this);
			}
		});
		// Fires Add's handler synchronously; the handler opens the modal interface dialog, so this
		// call returns only after the timer above has pressed OK and that dialog has closed.
		WizardsHostTest.<Button>field(page, ClassWizardPage.class, "addButton").notifyListeners(SWT.Selection, new Event());
		List<String> problems = new ArrayList<>();
		// Watching starts only after the interface dialog is gone, so that dialog, itself a child
		// of the wizard shell, is not recorded as a problem.
		watchDialogs(display, dialog.getShell(), problems);
		// finish presses the dialog's Finish button and records a disabled button or a dialog left
		// open.
		finish(dialog, problems);
		assertTrue(problems.isEmpty(), problems.toString());

		// The file is read as UTF-8 bytes into a String for the pattern checks.
		String text = new String(project.getFile("acme/Shop.cls").getContents().readAllBytes(), StandardCharsets.UTF_8);
		// Open and Count come from IShop; their callable names OPEN and COUNT must also appear
		// among the parsed declarations.
		assertMember(text, "METHOD\\s+PUBLIC\\s+VOID\\s+Open\\s*\\(\\s*\\)\\s*:", "OPEN");
		assertMember(text, "METHOD\\s+PUBLIC\\s+INTEGER\\s+Count\\s*\\(\\s*INPUT\\s+piFrom\\s+AS\\s+INTEGER\\s*\\)\\s*:", "COUNT");
		// Properties and events are not checked as callables, so only the pattern and its place
		// inside the class are asserted.
		assertMember(text, "DEFINE\\s+PUBLIC\\s+PROPERTY\\s+Owner\\s+AS\\s+CHARACTER", null);
		assertMember(text, "DEFINE\\s+PUBLIC\\s+EVENT\\s+Closed\\s+SIGNATURE\\s+VOID\\s*\\(\\s*INPUT\\s+pcItem\\s+AS\\s+CHARACTER\\s*\\)\\s*\\.", null);
		// The protected abstract event keeps its access, with OVERRIDE after PROTECTED and the
		// same two-parameter signature.
		assertMember(text, "DEFINE\\s+PROTECTED\\s+OVERRIDE\\s+EVENT\\s+Moved\\s+SIGNATURE\\s+VOID\\s*\\(\\s*INPUT\\s+piFrom\\s+AS\\s+INTEGER\\s*,\\s*OUTPUT\\s+plDone\\s+AS\\s+LOGICAL\\s*\\)\\s*\\.", null);
		// The property's OVERRIDE may stand before or after PUBLIC; both orders are accepted.
		assertMember(text, "DEFINE\\s+(OVERRIDE\\s+PUBLIC|PUBLIC\\s+OVERRIDE)\\s+PROPERTY\\s+Region\\s+AS\\s+CHARACTER", null);
	}

	/**
	 * Runs four new-file wizards in one project, collecting each wizard's problems prefixed by its
	 * class name, then checks that every file exists and that the class-like ones start with their
	 * header.
	 */
	@Test
	void newInterfaceEnumProcedureAndIncludeWizardsWriteTheirFiles() throws Exception {
		IProject project = ablProject("AblFiles");
		List<String> errors = new ArrayList<>();
		// The interface page declares its own container and name fields, so its runtime class owns
		// them here, unlike the enum page, whose container lives on its superclass.
		errors.addAll(openAndFill(new NewInterfaceWizard(), project, page -> {
			set(page, page.getClass(), "txtContainer", "/AblFiles");
			set(page, page.getClass(), "txtName", "IPrintable");
		}));
		errors.addAll(openAndFill(new NewEnumWizard(), project, page -> {
			set(page, EnumWizardPage.class.getSuperclass(), "txtContainer", "/AblFiles");
			set(page, EnumWizardPage.class, "txtName", "Colour");
		}));
		// The procedure and include wizards share AbstractFileWizardPage, whose fileText takes the
		// name with its extension; with no container typed, the file lands in the project root, as
		// the checks below expect.
		errors.addAll(openAndFill(new OENewCustomProcedureWizard(), project, page -> {
			set(page, AbstractFileWizardPage.class, "fileText", "report.p");
		}));
		errors.addAll(openAndFill(new OENewCustomIncludeWizard(), project, page -> {
			set(page, AbstractFileWizardPage.class, "fileText", "defs.i");
		}));
		assertTrue(errors.isEmpty(), errors.toString());

		// matches asserts existence and the pattern itself with the file text as message, and
		// otherwise returns true.
		assertTrue(matches(project.getFile("IPrintable.cls"), "INTERFACE\\s+IPrintable\\s*:"));
		assertTrue(matches(project.getFile("Colour.cls"), "ENUM\\s+Colour\\s*:"));
		assertTrue(project.getFile("report.p").exists());
		assertTrue(project.getFile("defs.i").exists());
	}

	/**
	 * Adds getTotal to the open Shop class through the editor's Add Method action and checks it
	 * lands inside the class and parses as a callable.
	 */
	@Test
	void addMethodInsertsAMethodIntoTheOpenClass() throws Exception {
		OETextEditor editor = open("Shop.cls", SHOP);
		// runWizard returns only after the action's modal dialog has been filled and finished by
		// its timer.
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.ADD_METHOD,
				page -> set(page, AddMethodWizardPage.class, "methodNameText", "getTotal"));
		String text = editor.getDocument().get();
		assertTrue(problems.isEmpty(), problems + text);
		// GETTOTAL is the upper-case form that declared() reports.
		assertMember(text, "METHOD\\s+PUBLIC\\s+VOID\\s+getTotal\\s*\\(\\s*\\)\\s*:", "GETTOTAL");
		close(editor);
	}

	/**
	 * Only the property's name is typed; its type is whatever the page starts with, so the pattern
	 * accepts any word after AS.
	 */
	@Test
	void addPropertyInsertsAPropertyIntoTheOpenClass() throws Exception {
		OETextEditor editor = open("Shop.cls", SHOP);
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.ADD_PROPERTY,
				page -> set(page, AddPropertyWizardPage.class, "nameText", "Total"));
		String text = editor.getDocument().get();
		assertTrue(problems.isEmpty(), problems + text);
		assertMember(text, "DEFINE\\s+PUBLIC\\s+PROPERTY\\s+Total\\s+AS\\s+\\w+", null);
		close(editor);
	}

	@Test
	void addEventInsertsAnEventIntoTheOpenClass() throws Exception {
		OETextEditor editor = open("Shop.cls", SHOP);
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.ADD_EVENT,
				page -> set(page, AddEventWizardPage.class, "eventNameText", "Changed"));
		String text = editor.getDocument().get();
		assertTrue(problems.isEmpty(), problems + text);
		// The word boundary after Changed keeps a longer event name from passing.
		assertMember(text, "DEFINE\\s+PUBLIC\\s+EVENT\\s+Changed\\b", null);
		close(editor);
	}

	/**
	 * Nothing is typed: the constructor takes its name from the class, Shop, and the page's
	 * starting values must already enable Finish.
	 */
	@Test
	void addConstructorInsertsAConstructorIntoTheOpenClass() throws Exception {
		OETextEditor editor = open("Shop.cls", SHOP);
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.ADD_CONSTRUCTOR, page -> {
		});
		String text = editor.getDocument().get();
		assertTrue(problems.isEmpty(), problems + text);
		assertMember(text, "CONSTRUCTOR\\s+PUBLIC\\s+Shop\\s*\\(\\s*\\)\\s*:", null);
		close(editor);
	}

	/**
	 * Offers the superclass and interface methods on the Override/Implement page, ticks only
	 * Greet, and expects Greet overridden, Print implemented because it starts checked, and Count
	 * left out although listed.
	 */
	@Test
	void overrideListsTheSuperclassAndInterfaceMethodsAndInsertsTheChosen() throws Exception {
		IProject project = ablProject("AblOverride");
		// the project's code model is read in the background when first asked, here before the
		// classes are made, as when a user makes them in a project already in use
		var model = (com.daltelin.pdt.project.codeinfo.CodeModel) OEProject.getOEProject(project).getCodeModel();
		// The same capped 30-second wait as in the stub test, done before any class exists.
		long end = System.currentTimeMillis() + 30000;
		while (model.isModelBuilding() && System.currentTimeMillis() < end)
			EditorHostTest.spin();
		// the subclass names its superclass and interface through a USING of their package
		project.getFolder("acme").create(true, true, null);
		write(project, "acme/Base.cls", "CLASS acme.Base:\n"
				+ "    METHOD PUBLIC VOID Greet ():\n"
				+ "    END METHOD.\n"
				+ "    METHOD PUBLIC INTEGER Count ():\n"
				+ "        RETURN 0.\n"
				+ "    END METHOD.\n"
				+ "END CLASS.\n");
		write(project, "acme/IPrintable.cls", "INTERFACE acme.IPrintable:\n    METHOD PUBLIC VOID Print ().\nEND INTERFACE.\n");
		// Child names Base and IPrintable by short name only, found through USING acme.*.
		write(project, "acme/Child.cls", "USING acme.*.\nCLASS acme.Child INHERITS Base IMPLEMENTS IPrintable:\nEND CLASS.\n");
		OETextEditor editor = (OETextEditor) IDE.openEditor(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), project.getFile("acme/Child.cls"));
		EditorHostTest.spin();
		List<String> listed = new ArrayList<>();
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.ADD_OVERRIDE_IMPLEMENT_METHODS,
				page -> {
					// The page's CheckedTreeSelectionViewer wraps a checkbox tree; expandAll
					// creates the child items so check can reach the methods under their type
					// nodes.
					CheckedTreeSelectionViewer viewer = field(page, OverrideMethodsWizardPage.class, "selectionViewer");
					CheckboxTreeViewer tree = (CheckboxTreeViewer) viewer.getTreeViewer();
					tree.expandAll();
					// Every item text on every level is gathered into listed while walking; only
					// items starting with Greet are ticked.
					check(tree, tree.getTree().getItems(), "Greet", listed);
				});
		String text = editor.getDocument().get();
		// Count must have been offered, which shows the superclass's methods were listed.
		assertTrue(listed.stream().anyMatch(s -> s.startsWith("Count")), listed.toString());
		assertTrue(problems.isEmpty(), problems + text);
		assertMember(text, "METHOD\\s+(OVERRIDE\\s+PUBLIC|PUBLIC\\s+OVERRIDE)\\s+VOID\\s+Greet\\s*\\(\\s*\\)\\s*:", "GREET");
		// the interface's method is required, so it starts checked
		assertMember(text, "METHOD\\s+PUBLIC\\s+VOID\\s+Print\\s*\\(\\s*\\)\\s*:", "PRINT");
		// Count was listed but left unticked, so it must not appear anywhere in the document.
		assertFalse(text.contains("Count"), text);
		close(editor);
	}

	/**
	 * In a procedure file Add Function writes both a FORWARD prototype and the body. The first
	 * pattern stops at the first period, so it matches the prototype statement; the second needs a
	 * colon-opened body that ends in END FUNCTION.
	 */
	@Test
	void addFunctionInsertsTheFunctionAndItsPrototype() throws Exception {
		OETextEditor editor = open("calc.p", "DEFINE VARIABLE i AS INTEGER NO-UNDO.\ni = 1.\n");
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.ADD_FUNCTION,
				page -> set(page, AddFunctionWizardPage.class, "funcNameText", "getTotal"));
		String text = editor.getDocument().get();
		assertTrue(problems.isEmpty(), problems + text);
		assertTrue(Pattern.compile("FUNCTION\\s+getTotal\\s+RETURNS\\s+\\w+[^.]*\\bFORWARD\\s*\\.",
				Pattern.CASE_INSENSITIVE).matcher(text).find(), text);
		assertTrue(Pattern.compile("FUNCTION\\s+getTotal\\s+RETURNS\\s+\\w+[^.:]*:.*END\\s+FUNCTION\\s*\\.",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).find(), text);
		// declared() must still report GETTOTAL, showing the text with both pieces parses.
		assertTrue(declared(text).contains("GETTOTAL"), text);
		close(editor);
	}

	/**
	 * The annotation text area is given a complete annotation statement, and the document must
	 * contain it unchanged.
	 */
	@Test
	void addAnnotationWritesTheAnnotation() throws Exception {
		OETextEditor editor = open("notes.p", "MESSAGE \"hi\".\n");
		String annotation = "@openapi.openedge.export(type=\"REST\").";
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.ADD_ANNOTATION,
				page -> set(page, page.getClass(), "annotationTextArea", annotation));
		String text = editor.getDocument().get();
		assertTrue(problems.isEmpty(), problems + text);
		assertTrue(text.contains(annotation), text);
		close(editor);
	}

	/**
	 * Picks btnOk in frame fMain and the CHOOSE event, records the widget combo's items, and waits
	 * for the trigger that is written after the wizard closes.
	 */
	@Test
	void addTriggerInsertsAnOnTriggerForTheChosenWidgetAndEvent() throws Exception {
		OETextEditor editor = open("dialog.p", "DEFINE BUTTON btnOk LABEL \"OK\".\n"
				+ "DEFINE FRAME fMain\n    btnOk AT ROW 2 COL 5\n    WITH SIDE-LABELS SIZE 40 BY 5.\n"
				+ "ENABLE btnOk WITH FRAME fMain.\n");
		List<String> listed = new ArrayList<>();
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.ADD_TRIGGER, page -> {
			// The combo offers each widget with its frame in brackets, plus the frame itself;
			// listed must equal exactly that pair in that order.
			Combo widgets = field(page, AddTriggerWizardPage.class, "widgetCombo");
			listed.addAll(List.of(widgets.getItems()));
			// select sends no event, so Selection is fired by hand and the page's listener runs as
			// if the user had picked the widget.
			widgets.select(widgets.indexOf("btnOk (fMain)"));
			widgets.notifyListeners(SWT.Selection, new Event());
			org.eclipse.swt.widgets.List events = field(page, AddTriggerWizardPage.class, "eventList");
			// indexOf gives -1 when CHOOSE is not offered, and selecting -1 selects nothing, so a
			// missing event shows up as a missing trigger.
			events.select(events.indexOf("CHOOSE"));
			events.notifyListeners(SWT.Selection, new Event());
		});
		// the trigger, named in its frame with the button's label, is written by a job of the user
		// interface after the wizard has closed
		Pattern trigger = Pattern.compile("ON\\s+CHOOSE\\s+OF\\s+btnOk\\s+IN\\s+FRAME\\s+fMain\\s*"
				+ "/\\*\\s*OK\\s*\\*/\\s*DO\\s*:.*?END\\s*\\.", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// Polls the document for up to 10 seconds, since the insertion happens later; the lazy .*?
		// in the pattern stops at the first END.
		long end = System.currentTimeMillis() + 10000;
		while (!trigger.matcher(editor.getDocument().get()).find() && System.currentTimeMillis() < end)
			EditorHostTest.spin();
		String text = editor.getDocument().get();
		assertEquals(List.of("btnOk (fMain)", "fMain"), listed);
		assertTrue(problems.isEmpty(), problems + text);
		assertTrue(trigger.matcher(text).find(), text);
		close(editor);
	}

	/**
	 * Writes two profiles that carry user and password options, exports both with Exclude user ID
	 * and password ticked, and expects only the remaining options in the XML.
	 */
	@Test
	void theExportLeavesOutUserAndPasswordWhenAskedTo() throws Exception {
		IProject project = ablProject("AblCode");
		DatabaseConnectionManager connections = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		// The current profiles are kept and written back in finally, so the test's own profiles do
		// not stay in the connection file.
		List<DatabaseConnectionProfile> kept = List.of(connections.getDatabaseConnectionProfiles());
		connections.writeDatabaseConnectionFile(List.of(new DatabaseConnectionProfile("sales", "-db sales -U pdt -P pdt -H localhost"),
				new DatabaseConnectionProfile("stock", "-db stock -S 5432 -U pdt -P secret")));
		// A temporary target that deleteOnExit removes when the JVM ends.
		File xml = File.createTempFile("wizards-profiles", ".xml");
		xml.deleteOnExit();
		List<String> problems;
		try {
			problems = openAndFill(new ExportConnectionProfilesWizard(), project, page -> {
				((CCombo) field(page, page.getClass(), "combo")).setText(xml.getPath());
				// Each checkbox gets setSelection and then a Selection event, since setSelection
				// alone does not notify the page's listeners.
				for (String label : List.of("&Select All", "Exclude user ID and password")) {
					// button searches the page's controls recursively by exact label, so the
					// mnemonic ampersand in &Select All is part of the match.
					Button b = button((Composite) page.getControl(), label);
					b.setSelection(true);
					b.notifyListeners(SWT.Selection, new Event());
				}
			});
		} finally {
			connections.writeDatabaseConnectionFile(kept);
		}
		String text = Files.readString(xml.toPath());
		assertTrue(problems.isEmpty(), problems.toString());
		// Both connection strings must survive with -U and -P and their values removed: sales
		// keeps -H localhost and stock keeps -S 5432, each in quotes.
		assertTrue(text.contains("\"-db sales -H localhost\"") && text.contains("\"-db stock -S 5432\""), text);
	}

	/**
	 * Types a name that starts with a digit and holds a space; the page must disable Finish with a
	 * non-null error message, and the document must stay exactly as opened.
	 */
	@Test
	void aNameThatIsNoAblNameIsRefusedOnThePage() throws Exception {
		OETextEditor editor = open("Shop.cls", SHOP);
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.ADD_METHOD,
				page -> set(page, AddMethodWizardPage.class, "methodNameText", "1st total"));
		// Exactly one problem, the disabled Finish; no box or leftover dialog may be recorded.
		assertEquals(1, problems.size(), problems.toString());
		assertTrue(problems.get(0).startsWith("Finish disabled: ") && !problems.get(0).endsWith("null"),
				problems.toString());
		assertEquals(SHOP, editor.getDocument().get());
		close(editor);
	}

	/**
	 * Two internal procedures, one with an OUTPUT and one with an INPUT parameter, used as the
	 * routines of the ESB and Data Object runs.
	 */
	static final String ORDERS = "PROCEDURE getOrders:\n"
			+ "    DEFINE OUTPUT PARAMETER piCount AS INTEGER NO-UNDO.\n"
			+ "END PROCEDURE.\n"
			+ "PROCEDURE addOrder:\n"
			+ "    DEFINE INPUT PARAMETER pcName AS CHARACTER NO-UNDO.\n"
			+ "END PROCEDURE.\n";

	/**
	 * A class with two public methods, the routines of the REST runs; other tests replace its name
	 * to get a file of their own.
	 */
	static final String STOCK = "CLASS Stock:\n"
			+ "    METHOD PUBLIC INTEGER Count ():\n"
			+ "        RETURN 0.\n"
			+ "    END METHOD.\n"
			+ "    METHOD PUBLIC VOID Refill ():\n"
			+ "    END METHOD.\n"
			+ "END CLASS.\n";

	/**
	 * Defines REST, ESB and Data Object services and checks the composed annotations and where
	 * they are written, then that an ESB run over the Data Object file keeps its lines and that
	 * repeating that ESB run changes nothing.
	 */
	@Test
	void defineServiceInterfaceWritesTheMainAndDetailAnnotationsOfEachMode() throws Exception {
		// a class's REST service runs as a singleton: the page sets it into the template's text
		Service rest = defineServiceInterface("Stock.cls", STOCK, "REST", "Count", "Refill");
		assertEquals("@openapi.openedge.export FILE(type=\"REST\", executionMode=\"singleton\", "
				+ "useReturnValue=\"false\", writeDataSetBeforeImage=\"false\").", rest.main);
		rest.assertWritten("METHOD PUBLIC INTEGER Count", "METHOD PUBLIC VOID Refill");
		Service esb = defineServiceInterface("esb.p", ORDERS, "ESB", "getOrders", "addOrder");
		// An ESB service over a procedure runs persistent, and its first detail annotation names
		// the ESB type.
		assertTrue(esb.main.contains("executionMode=\"persistent\"") && esb.details.get(0).contains("type=\"ESB\""), esb.main);
		esb.assertWritten("PROCEDURE getOrders:", "PROCEDURE addOrder:");
		Service dataObject = defineServiceInterface("orders.p", ORDERS, "Data Object", "getOrders", "addOrder");
		// The Data Object resource is named after the file without its extension, orders, with URI
		// /orders.
		assertTrue(dataObject.main.contains("@progress.service.resource FILE(name=\"orders\", URI=\"/orders\""), dataObject.main);
		// details.get(1) belongs to addOrder, the second routine given the invoke operation.
		assertTrue(dataObject.details.get(1).contains("operation=\"invoke\", URI=\"/addOrder\""), dataObject.details.toString());
		dataObject.assertWritten("PROCEDURE getOrders:", "PROCEDURE addOrder:");
		// an ESB service beside the Data Object one keeps its annotations; run again, it replaces its own
		Service both = defineServiceInterface("orders.p", dataObject.text, "ESB", "getOrders", "addOrder");
		// Every line of the Data Object output must still be found in the text after the ESB run.
		for (String line : dataObject.text.split("\n"))
			assertTrue(both.text.contains(line), both.text);
		// split with limit -1 keeps empty pieces, so the piece count minus one is how often the
		// ESB main annotation occurs; for text A M B M C it gives three pieces, two occurrences.
		// Exactly one is required.
		assertEquals(1, both.text.split(Pattern.quote(esb.main), -1).length - 1, both.text);
		// Running the same ESB definition over its own output must reproduce the text character
		// for character.
		assertEquals(both.text, defineServiceInterface("orders.p", both.text, "ESB", "getOrders", "addOrder").text);

		// The service runs must have given the AblServices project both the REST and the Data
		// Object facets; ProjectFacetsManager.create reads its current facets.
		var facets = org.eclipse.wst.common.project.facet.core.ProjectFacetsManager.create(ablProject("AblServices"));
		assertTrue(facets.hasProjectFacet(org.eclipse.wst.common.project.facet.core.ProjectFacetsManager.getProjectFacet("openedge.ablservice.rest")));
		assertTrue(facets.hasProjectFacet(org.eclipse.wst.common.project.facet.core.ProjectFacetsManager.getProjectFacet("openedge.ablservice.dataobject")));
	}

	/**
	 * Replaces the stored REST detail template with one whose useReturnValue has no value, runs
	 * the wizard, restores the template, and expects Finish disabled and the file untouched; a
	 * later run then writes normally.
	 */
	@Test
	void defineServiceInterfaceRefusesABrokenAnnotationText() throws Exception {
		var annotations = com.daltelin.pdt.text.OEPlugin.getDefault().getAnnotationManager();
		// The stored text is kept so finally can put it back even when the run throws.
		String kept = annotations.getAnnotationText("REST Annotation - Detail");
		annotations.add("REST Annotation - Detail", "@openapi.openedge.export(type=\"REST\", useReturnValue=).");
		Service broken;
		try {
			broken = defineServiceInterface("Shelf.cls", STOCK.replace("Stock", "Shelf"), "REST", "Count", "Refill");
		} finally {
			annotations.add("REST Annotation - Detail", kept);
		}
		// The single problem must be the page's message about the annotation text.
		assertEquals(List.of("Finish disabled: Please enter a valid annotation text"), broken.problems);
		// The file text must equal the source as written, proving nothing was inserted.
		assertEquals(STOCK.replace("Stock", "Shelf"), broken.text);
		// the next run of the wizard, with the text mended, writes again
		defineServiceInterface("Crate.cls", STOCK.replace("Stock", "Crate"), "REST", "Count", "Refill")
				.assertWritten("METHOD PUBLIC INTEGER Count", "METHOD PUBLIC VOID Refill");
	}

	/**
	 * Two temp-tables joined by a NESTED data relation inside a dataset; written as the schema
	 * file, its tables and dataset are what the Data Object page lists.
	 */
	static final String ORDER_SCHEMA = "DEFINE TEMP-TABLE ttCustomer NO-UNDO\n"
			+ "    FIELD CustNum AS INTEGER\n"
			+ "    FIELD Name AS CHARACTER.\n"
			+ "DEFINE TEMP-TABLE ttOrder NO-UNDO\n"
			+ "    FIELD OrderNum AS INTEGER\n"
			+ "    FIELD CustNum AS INTEGER.\n"
			+ "DEFINE DATASET dsOrder FOR ttCustomer, ttOrder\n"
			+ "    DATA-RELATION CustOrd FOR ttCustomer, ttOrder NESTED RELATION-FIELDS (CustNum, CustNum).\n";

	/**
	 * ReadOrders takes an input named filter, which the read operation's URI turns into a query
	 * parameter; UpdateOrders takes none.
	 */
	static final String ORDER_SERVICE = "PROCEDURE ReadOrders:\n"
			+ "    DEFINE INPUT PARAMETER filter AS CHARACTER NO-UNDO.\n"
			+ "END PROCEDURE.\n"
			+ "PROCEDURE UpdateOrders:\n"
			+ "END PROCEDURE.\n";

	/**
	 * Runs Data Object mode with a schema file and checks the listed schemas, the nested main
	 * annotation, the read and update details, and how they are written; then repeats with a file
	 * that defines no temp-table.
	 */
	@Test
	void dataObjectCrudReadsTheSchemaFileAndWritesTheReadAndUpdateAnnotations() throws Exception {
		List<String> listed = new ArrayList<>();
		Service crud = dataObjectCrud("orderService.p", "orderSchema.i", ORDER_SCHEMA, "dsOrder", listed);
		// The list holds the tables in the order defined, then the dataset.
		assertEquals(List.of("ttCustomer", "ttOrder", "dsOrder"), listed);
		assertTrue(crud.nested(), "the dataset's NESTED relation makes the main annotation nested");
		// The schema file is named by its workspace path without the leading slash, as
		// dataObjectCrud sets it.
		assertTrue(crud.main.contains("schemaName=\"dsOrder\", schemaFile=\"AblServices/orderSchema.i\""), crud.main);
		assertTrue(crud.details.get(0).contains("operation=\"read\", URI=\"?filter={filter}\""), crud.details.toString());
		assertTrue(crud.details.get(1).contains("operation=\"update\""), crud.details.toString());
		// written into the source, the braces of the filter are escaped as ABL text wants them
		assertTrue(crud.problems.isEmpty() && crud.text.startsWith(crud.main + "\n"), crud.problems + crud.text);
		// In the source each brace of {filter} is preceded by a tilde, while the composed detail
		// held in details keeps bare braces.
		assertTrue(crud.text.contains("operation=\"read\", URI=\"?filter=~{filter~}\", alias=\"\", mediaType=\"application/json\").\nPROCEDURE ReadOrders:"), crud.text);
		// The update detail must stand directly before the UpdateOrders procedure, separated by
		// one newline.
		assertTrue(crud.text.contains(crud.details.get(1) + "\nPROCEDURE UpdateOrders:"), crud.text);

		// a file that defines no temp-table lists nothing, and the page asks for a schema
		listed.clear();
		// A .p with only a variable gives an empty schema list; pick is null so nothing is
		// selected, and Finish stays disabled with the page's schema message.
		Service none = dataObjectCrud("noSchemaService.p", "noSchema.p", "DEFINE VARIABLE x AS INTEGER NO-UNDO.\n", null, listed);
		assertEquals(List.of(), listed);
		assertEquals(List.of("Finish disabled: Select a schema on the Main Annotation tab for the CRUD operations."), none.problems);
	}

	/**
	 * Define Service Interface in Data Object mode over a procedure with a read and an update
	 * routine: on the Main Annotation tab the schema file chosen (as its Browse button does after
	 * the file dialog) and the listed schema picked; on the CRUD tab the Read and Update rows given
	 * the routines. The schema table's names go into the list.
	 */
	private static Service dataObjectCrud(String name, String schemaName, String schema, String pick, List<String> listed) throws Exception {
		// getFullPath() starts with a slash, which substring(1) drops: /AblServices/orderSchema.i
		// becomes AblServices/orderSchema.i.
		IFile schemaFile = write(ablProject("AblServices"), schemaName, schema);
		return defineServiceInterface(name, ORDER_SERVICE, mobile -> {
			// The model entry of the page's selected file; its main annotation gets the same
			// relative schema path the text field holds.
			var info = mobile.getMobileAnnotationModel().get(mobile.getSelectedFile());
			set(mobile, ServiceMobileEditAnnotationsWizardPage.class, "schemaFileText", schemaFile.getFullPath().toString().substring(1));
			info.getMainAnnotationInfo().setSchemaFile(schemaFile.getFullPath().toString().substring(1));
			try {
				// setSchema is private, so it is looked up and invoked by reflection with the
				// file's absolute location; the schema table read below shows its result.
				var setSchema = ServiceMobileEditAnnotationsWizardPage.class.getDeclaredMethod("setSchema", String.class);
				setSchema.setAccessible(true);
				setSchema.invoke(mobile, schemaFile.getLocation().toString());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			// Each schema row's text is recorded, and the row equal to pick is selected through
			// the viewer by its data element.
			TableViewer schemas = field(mobile, ServiceMobileEditAnnotationsWizardPage.class, "tableViewer");
			for (TableItem item : schemas.getTable().getItems()) {
				listed.add(item.getText());
				if (item.getText().equals(pick))
					schemas.setSelection(new StructuredSelection(item.getData()));
			}
			// Rows of the CRUD table are matched by their first column: Read gets ReadOrders,
			// Update gets UpdateOrders, and other rows get nothing.
			TableViewer crud = field(mobile, ServiceMobileEditAnnotationsWizardPage.class, "crudTableViewer");
			// comboItems holds the routine entries offered in the CRUD cell; each entry starting
			// with the routine name is handed by its index to the cell modifier of column 1.
			List<String> routines = field(mobile, ServiceMobileEditAnnotationsWizardPage.class, "comboItems");
			for (TableItem item : crud.getTable().getItems()) {
				String operation = item.getText(0);
				String routine = "Read".equals(operation) ? "ReadOrders" : "Update".equals(operation) ? "UpdateOrders" : null;
				for (int i = 0; routine != null && i < routines.size(); i++)
					if (routines.get(i).startsWith(routine))
						crud.getCellModifier().modify(item, (String) crud.getColumnProperties()[1], i);
			}
			// validateDialog recomputes Finish and the page's error message after these direct
			// edits, which sent no events of their own.
			mobile.validateDialog();
		}, "Data Object", "ReadOrders", "UpdateOrders");
	}

	/** What Define Service Interface composed, and the file's text after Finish. */
	record Service(List<String> problems, String main, List<String> details, String text, boolean nested) {
		/** The main annotation heads the file, each routine has its detail annotation on the line before it. */
		void assertWritten(String... routines) {
			// Recorded problems fail first, together with the text, before any placement is
			// checked.
			assertTrue(problems.isEmpty(), problems + text);
			// The main annotation must be the file's very first line.
			assertTrue(text.startsWith(main + "\n"), text);
			// details.get(i) pairs with routines[i]; both are quoted, and only whitespace may
			// stand between the detail and its routine.
			for (int i = 0; i < routines.length; i++)
				assertTrue(Pattern.compile(Pattern.quote(details.get(i)) + "\\s*" + Pattern.quote(routines[i])).matcher(text).find(),
						details.get(i) + "\n" + text);
		}
	}

	/**
	 * Define Service Interface from the ABL editor's command, over a file of its own project: the
	 * mode chosen, the routines ticked, Next; in Data Object mode the main annotation enabled and
	 * each routine given the invoke operation; Finish.
	 */
	private static Service defineServiceInterface(String name, String source, String mode, String... routines) throws Exception {
		// Passing null for the filler makes Data Object mode give every routine the invoke
		// operation.
		return defineServiceInterface(name, source, null, mode, routines);
	}

	/** As above; in Data Object mode the page filled by dataObject instead of the invoke operations. */
	private static Service defineServiceInterface(String name, String source, Consumer<ServiceMobileEditAnnotationsWizardPage> dataObject,
			String mode, String... routines) throws Exception {
		// Each call writes the source into AblServices and opens it in the ABL editor; the editor
		// is closed again before returning.
		IFile file = write(ablProject("AblServices"), name, source);
		OETextEditor editor = (OETextEditor) IDE.openEditor(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		EditorHostTest.spin();
		// One-element arrays let the page lambda, which can only capture effectively final locals,
		// hand values back.
		String[] main = new String[1];
		boolean[] nested = new boolean[1];
		// The ready test below holds off filling until the first page has selected files and
		// ModalContext reports level 0, meaning no progress run is in its modal loop.
		List<String> details = new ArrayList<>();
		// the page ticks the editor's file when its window is first activated, in a progress run
		List<String> problems = runWizard(editor, OETextEditorActionDefinitions.DEFINE_SERVICE_INTERFACE,
				page -> !((DefineServiceInterfaceWizardPage) page).getSelectedResourcesMap().isEmpty()
						&& org.eclipse.jface.operation.ModalContext.getModalLevel() == 0,
				page -> {
					// next picks the mode, ticks the routines and presses Next; the page it lands
					// on decides how main and details are read.
					IWizardPage next = next(page, mode, routines);
					if (next instanceof ServiceEditAnnotationsWizardPage edit) {
						main[0] = edit.getMainAnnotation();
						// The REST and ESB page composes one detail annotation shared by all
						// routines, so its text is added twice, one entry for each of the two
						// routines assertWritten checks.
						details.addAll(List.of(edit.getDetailAnnotation(), edit.getDetailAnnotation()));
					} else if (next instanceof ServiceMobileEditAnnotationsWizardPage mobile) {
						// Data Object mode: enableButton is ticked and its Selection fired,
						// turning the main annotation on.
						Button enable = field(mobile, ServiceMobileEditAnnotationsWizardPage.class, "enableButton");
						enable.setSelection(true);
						enable.notifyListeners(SWT.Selection, new Event());
						TableViewer invoke = field(mobile, ServiceMobileEditAnnotationsWizardPage.class, "invokeTableViewer");
						// Without a filler each row of the invoke table has its first column set
						// to 1 through the cell modifier, as a user choosing from the cell's list.
						if (dataObject != null)
							dataObject.accept(mobile);
						else
							for (TableItem item : invoke.getTable().getItems())
								invoke.getCellModifier().modify(item, (String) invoke.getColumnProperties()[0], 1);
						// Read from the model after the edits; only detail rows with a non-empty
						// name and operation are added, so unused rows contribute nothing.
						var info = mobile.getMobileAnnotationModel().get(file);
						main[0] = info.getMainAnnotationInfo().getText();
						nested[0] = info.getMainAnnotationInfo().isNested();
						// the rows that are given a routine and an operation
						info.getDetailAnnotationInfoList().stream().filter(d -> !"".equals(d.getName()) && !"".equals(d.getOperation()))
								.forEach(d -> details.add(d.getText()));
					}
				});
		// The text is read before close, which drops unsaved changes.
		String text = editor.getDocument().get();
		close(editor);
		// main[0] stays null if neither edit page was reached.
		return new Service(problems, main[0], details, text, nested[0]);
	}

	/** On Define Service Interface's first page the mode chosen and the routines ticked, then Next; returns the page shown. */
	private static IWizardPage next(WizardPage page, String mode, String... routines) {
		// The Define Service Interface page; its fields are reached by name on that class.
		DefineServiceInterfaceWizardPage first = (DefineServiceInterfaceWizardPage) page;
		Combo modes = field(first, DefineServiceInterfaceWizardPage.class, "definitionModecombo");
		modes.select(modes.indexOf(mode));
		// select sends no event, so Modify is fired for the page to react to the chosen mode.
		modes.notifyListeners(SWT.Modify, new Event());
		// The first page's routines tree; check ticks each item whose text starts with a routine
		// name, collecting texts into a throwaway list.
		CheckboxTreeViewer tree = first.getprocfuncCompsite().getProFunctionsTree().getTreeViewer();
		for (String routine : routines)
			check(tree, tree.getTree().getItems(), routine, new ArrayList<>());
		// Next is found on the dialog shell by its JFace label. When disabled, the page's error
		// message is thrown, and runWizard records the throw as a problem.
		Button nextButton = button(page.getShell(), IDialogConstants.NEXT_LABEL);
		if (!nextButton.isEnabled())
			throw new IllegalStateException("Next disabled: " + page.getErrorMessage());
		nextButton.notifyListeners(SWT.Selection, new Event());
		// After Next the container's current page is the one now shown.
		return page.getWizard().getContainer().getCurrentPage();
	}

	// ---- helpers ----

	/** Opens a file of an ABL project in the ABL editor. */
	static OETextEditor open(String name, String text) throws Exception {
		// All code-wizard files share the AblCode project; EditorHostTest.spin is called after
		// opening, before the editor is handed back.
		IFile file = write(ablProject("AblCode"), name, text);
		OETextEditor editor = (OETextEditor) IDE.openEditor(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		EditorHostTest.spin();
		return editor;
	}

	/** Closes the editor now (its own close waits for the event loop), dropping the changes. */
	static void close(OETextEditor editor) {
		editor.getSite().getPage().closeEditor(editor, false);
		EditorHostTest.spin();
	}

	/**
	 * A new-file or export wizard in a wizard dialog on the workbench window, its page filled and finished
	 * with the dialog's Finish button; returns what went wrong on the way.
	 */
	static List<String> openAndFill(IWorkbenchWizard wizard, IProject project, Consumer<WizardPage> fill) {
		// init gets the project as the selection, from which the pages take their container.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<String> problems = new ArrayList<>();
		watchDialogs(Display.getCurrent(), dialog.getShell(), problems);
		// Right after open the current page is the first; the filler types into it on this thread,
		// since open did not block.
		fill.accept((WizardPage) dialog.getCurrentPage());
		finish(dialog, problems);
		EditorHostTest.spin();
		// Each problem is prefixed with the wizard's simple class name, so a merged list shows
		// which wizard failed.
		return problems.stream().map(p -> wizard.getClass().getSimpleName() + ": " + p).toList();
	}

	/**
	 * Runs the editor's code-wizard action as its command does; while the action's wizard dialog is
	 * open, the page is filled and Finish pressed. Returns what went wrong: a Finish that stayed
	 * disabled (with the page's error message), a dialog that stayed open, a message box.
	 */
	static List<String> runWizard(OETextEditor editor, String actionId, Consumer<WizardPage> fill) {
		// A ready test that always passes: the page is filled as soon as the dialog is found.
		return runWizard(editor, actionId, page -> true, fill);
	}

	/** As above, the page filled once it is ready. */
	static List<String> runWizard(OETextEditor editor, String actionId, Predicate<WizardPage> ready, Consumer<WizardPage> fill) {
		Display display = Display.getCurrent();
		List<String> problems = new ArrayList<>();
		// done stops the timer once the action has returned, so a tick still pending after the
		// dialog is gone does nothing.
		boolean[] done = { false };
		// Scheduled before the action runs: the action opens a modal dialog whose nested event
		// loop keeps run() from returning, and timers fire inside that loop.
		display.timerExec(300, new Runnable() {
			@Override
			public void run() {
				if (done[0])
					return;
				for (Shell s : display.getShells()) {
					// A visible shell whose data is a WizardDialog and whose current page passes
					// ready is taken as the action's dialog; otherwise polling continues.
					if (s.isVisible() && s.getData() instanceof WizardDialog dialog
							&& ready.test((WizardPage) dialog.getCurrentPage())) {
						// Watching starts here because the wizard shell exists only from now on.
						watchDialogs(display, s, problems);
						try {
							fill.accept((WizardPage) dialog.getCurrentPage());
						} catch (Throwable t) {
							problems.add(t.toString());
						}
						finish(dialog, problems);
						return;
					}
					// A MessageDialog showing instead of the wizard, such as the action refusing
					// to start, is recorded with its labels and closed, and polling stops.
					if (s.isVisible() && s.getData() instanceof MessageDialog) {
						problems.add(s.getText() + ": " + labels(s));
						s.close();
						return;
					}
				}
				// Polls again in 200 ms until one of the two cases above applies.
				display.timerExec(200, this);
			}
		});
		try {
			// Blocks until the action's dialog closes; finally sets done even when the action
			// throws.
			editor.getAction(actionId).run();
		} finally {
			done[0] = true;
		}
		// EditorHostTest.spin runs after the action, before the caller reads the document.
		EditorHostTest.spin();
		return problems;
	}

	/** Lists the tree's items and checks the one that starts with the name, as a click does. */
	private static void check(CheckboxTreeViewer tree, TreeItem[] items, String name, List<String> listed) {
		// Every item on every level goes into listed, depth first, and checked items are descended
		// too; several items can be ticked if several start with the name.
		for (TreeItem item : items) {
			listed.add(item.getText());
			if (item.getText().startsWith(name)) {
				item.setChecked(true);
				// A Selection event with detail CHECK and the item is what a real checkbox click
				// sends; setChecked alone does not reach the viewer's check listeners.
				Event e = new Event();
				e.item = item;
				e.detail = SWT.CHECK;
				tree.getTree().notifyListeners(SWT.Selection, e);
			}
			check(tree, item.getItems(), name, listed);
		}
	}

	/**
	 * Presses Finish and records the outcome: a disabled button with the page's error message, or
	 * a shell still alive after pressing. The dialog is closed in every case, so the next test
	 * starts without it.
	 */
	private static void finish(WizardDialog dialog, List<String> problems) {
		Shell shell = dialog.getShell();
		Button finish = button(shell, IDialogConstants.FINISH_LABEL);
		IWizardPage page = dialog.getCurrentPage();
		if (!finish.isEnabled()) {
			problems.add("Finish disabled: " + page.getErrorMessage());
		} else {
			finish.notifyListeners(SWT.Selection, new Event());
			// A completed finish disposes the dialog's shell while the Selection is handled, so a
			// live shell here means Finish did not complete.
			if (!shell.isDisposed())
				problems.add("still open: " + page.getErrorMessage());
		}
		if (!shell.isDisposed())
			dialog.close();
	}

	/**
	 * Depth-first search of the control tree for a Button whose text equals the label exactly;
	 * returns null when none matches.
	 */
	private static Button button(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button b && label.equals(b.getText()))
				return b;
			if (c instanceof Composite comp) {
				Button b = button(comp, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** A message box that opens over the wizard is noted with its text and closed. */
	private static void watchDialogs(Display display, Shell wizardShell, List<String> problems) {
		// Re-arms itself every 200 ms for as long as the wizard shell lives. Each tick records the
		// title and labels of every visible child shell of the wizard and closes it; progress
		// monitor dialogs are skipped.
		display.timerExec(200, () -> {
			for (Shell s : display.getShells()) {
				if (s != wizardShell && s.getParent() == wizardShell && s.isVisible()
						&& !(s.getData() instanceof org.eclipse.jface.dialogs.ProgressMonitorDialog)) {
					problems.add(s.getText() + ": " + labels(s));
					s.close();
				}
			}
			// Once the wizard shell is disposed no new tick is scheduled, which ends the watch.
			if (!wizardShell.isDisposed())
				watchDialogs(display, wizardShell, problems);
		});
	}

	/**
	 * Joins the text of every Label in the tree, each followed by a space, recursing into
	 * composites.
	 */
	private static String labels(Composite parent) {
		StringBuilder b = new StringBuilder();
		for (Control c : parent.getChildren()) {
			if (c instanceof Label l)
				b.append(l.getText()).append(' ');
			if (c instanceof Composite comp)
				b.append(labels(comp));
		}
		return b.toString();
	}

	/** The member stands inside the class, which still parses with it, and names it. */
	private static void assertMember(String text, String regex, String callable) {
		// Case-insensitive, so keyword case in the generated code does not matter.
		var m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
		assertTrue(m.find(), text);
		// The match must start after the first occurrence of CLASS followed by a space and before
		// the last END CLASS.
		assertTrue(m.start() > text.indexOf("CLASS ") && m.start() < text.lastIndexOf("END CLASS"), text);
		List<String> names = declared(text);
		// Open, from SHOP, must still parse as declared, showing the insertion kept the class
		// readable; texts without Open skip this.
		assertTrue(names.contains("OPEN") || !text.contains("Open"), names.toString());
		if (callable != null)
			assertTrue(names.contains(callable), names + text);
	}

	/** The upper-case names of the callables that the parser reads from the text. */
	private static List<String> declared(String text) {
		// Parses from an in-memory Document, so the editor's unsaved text can be checked.
		ICompilationUnit cu = ASTManager.getASTManager().createAST(new Document(text),
				new PropathASTContext(null), new NullProgressMonitor(), 0);
		assertNotNull(cu);
		// VisitorReference collects names while visiting; getReferenceNamesUpper gives them
		// upper-cased, hence GETTOTAL and OPEN in the tests.
		VisitorReference visitor = new VisitorReference();
		cu.accept(visitor);
		return visitor.getReferenceNamesUpper();
	}

	private static boolean matches(IFile file, String regex) throws Exception {
		assertTrue(file.exists(), file.toString());
		// Read as UTF-8, as the new class file is.
		String text = new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).find(), text);
		return true;
	}

	/** The page's text field as the user types into it. */
	private static void set(Object page, Class<?> owner, String field, String value) {
		// Text.setText sends a Modify event, so the page validates as when the user types.
		Text text = field(page, owner, field);
		text.setText(value);
	}

	/**
	 * Reads a field declared on owner itself, not inherited, so owner must be the declaring class;
	 * an unknown name becomes an IllegalStateException, and the value is cast unchecked to the
	 * caller's type.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object page, Class<?> owner, String field) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			return (T) f.get(page);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Turns off silent overwrite and types the path of an existing .xml without its extension; the
	 * export must ask before overwriting, and the confirmation, closed by watchDialogs without an
	 * answer, leaves the file as it was.
	 */
	@Test
	void theExportAsksBeforeItOverwritesTheXmlFileOfANameTypedWithoutExtension() throws Exception {
		IProject project = ablProject("AblCode");
		DatabaseConnectionManager connections = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		List<DatabaseConnectionProfile> kept = List.of(connections.getDatabaseConnectionProfiles());
		connections.writeDatabaseConnectionFile(List.of(new DatabaseConnectionProfile("sales", "-db sales -H localhost")));
		File xml = File.createTempFile("wizards-kept", ".xml");
		xml.deleteOnExit();
		// The content kept marks the file, so any overwrite would show.
		Files.writeString(xml.toPath(), "kept");
		List<String> problems;
		try {
			problems = openAndFill(new ExportConnectionProfilesWizard(), project, page -> {
				// Unticked with its Selection event, so the page asks before replacing an existing
				// file.
				Button overwrite = button((Composite) page.getControl(), "Overwrite existing files without warning");
				overwrite.setSelection(false);
				overwrite.notifyListeners(SWT.Selection, new Event());
				((CCombo) field(page, page.getClass(), "combo")).setText(xml.getPath().replaceFirst("\\.xml$", ""));
			});
		} finally {
			// The saved profiles are written back even if the wizard run throws.
			connections.writeDatabaseConnectionFile(kept);
		}
		// the confirmation, closed unanswered, keeps the file
		assertTrue(problems.stream().anyMatch(p -> p.contains("Overwrite confirmation")), problems.toString());
		assertEquals("kept", Files.readString(xml.toPath()));
	}

	/**
	 * With an editor on acme/Shop.cls active and an empty selection, the class page's package
	 * field must start as acme.
	 */
	@Test
	void aNewClassTakesThePackageOfTheFileInTheActiveEditor() throws Exception {
		IProject project = ablProject("AblPackage");
		// Created only when missing, since creating an existing folder fails.
		if (!project.getFolder("acme").exists())
			project.getFolder("acme").create(true, true, null);
		IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				write(project, "acme/Shop.cls", SHOP));
		EditorHostTest.spin();
		NewClassWizard wizard = new NewClassWizard();
		// The empty selection leaves the active editor as the page's only source for the package.
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// nothing is selected, so the page starts from the file the editor shows
			assertEquals("acme", WizardsHostTest.<Text>field(wizard.getPages()[0], ClassWizardPage.class.getSuperclass(),
					"txtPackage").getText());
		} finally {
			// The dialog is closed even when the assertion fails, so it does not stay over the
			// workbench.
			dialog.close();
		}
	}

	/**
	 * An insertion point provider that offers no positions; the viewer must still build its combo,
	 * with no items and a null position.
	 */
	@Test
	void theInsertionPositionComboIsBuiltWhenThereIsNoPositionToOffer() throws Exception {
		// The dynamic proxy answers every call with an empty InsertionPosition array, whatever the
		// method.
		IInsertionPointProvider none = (IInsertionPointProvider) Proxy.newProxyInstance(IInsertionPointProvider.class.getClassLoader(),
				new Class<?>[] { IInsertionPointProvider.class }, (proxy, method, args) -> new InsertionPosition[0]);
		// A bare Shell hosts the viewer's control and is disposed in finally.
		Shell shell = new Shell();
		try {
			InsertionPositionViewer viewer = new InsertionPositionViewer(none);
			viewer.createControl(shell);
			assertEquals(0, viewer.getInsertionCombo().getItemCount());
			assertNull(viewer.getInsertionPosition());
		} finally {
			shell.dispose();
		}
	}
}
