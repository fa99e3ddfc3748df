/*
 * Adds a test method to the source open in an editor. The wizard shows one page that fills a
 * shared AddTestMethodWizardData, and doFinish reads that data to generate and insert the code.
 * doFinish parses the editor's compilation unit to collect existing names, rechecks the extent and
 * name rules, and resolves the insertion offset. It then fills the NewTestMethod template, formats
 * the result and inserts it on the display thread. Failures surface as InvocationTargetException,
 * and a cancelled monitor as InterruptedException, at several checkpoints before the document is
 * touched.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Display;

public class AddTestMethodWizard extends EditorCodeWizard {

	private static final String WINDOW_TITLE = "Add New Test Method"; //$NON-NLS-1$

	private AddTestMethodWizardData wizardData;
	private AddTestMethodWizardPage addMethodPage;
	private boolean generateBody;

	/**
	 * The page is built here, before addPages runs, and its constructor reads the type declaration
	 * from wizardData, so that must already be set when this wizard is created; generateBody goes
	 * to both the page and the template.
	 */
	public AddTestMethodWizard(AddTestMethodWizardData wizardData,
			boolean generateBody) {
		super();
		this.wizardData = wizardData;
		this.generateBody = generateBody;
		addMethodPage = new AddTestMethodWizardPage(wizardData, generateBody);
		// doFinish receives this monitor and polls it for cancellation between parsing,
		// generation, formatting and the document edit.
		setNeedsProgressMonitor(true);
		setWindowTitle(WINDOW_TITLE);
	}

	@Override
	public void addPages() {
		super.addPages();
		addPage(addMethodPage);
	}

	/**
	 * Passed to the template and used for the caret offset after insertion, so the generated text
	 * uses the same line endings as the document it lands in.
	 */
	protected String getLineDelimiter() {
		return TextUtilities.getDefaultLineDelimiter(getDocument());
	}

	protected IDocument getDocument() {
		return wizardData.getEditor().getDocument();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doFinish(final IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		final IDocument doc = getDocument();
		ICompilationUnit cu = getASTSyncCompilationUnit(
				wizardData.getEditor(), monitor);
		// Without a syntax tree the existing names cannot be collected, so the wizard fails rather
		// than risk inserting a duplicate method.
		if (cu == null)
			throw new InvocationTargetException(new NullPointerException(
					"Add Procedure: AST is null")); //$NON-NLS-1$
		if (monitor.isCanceled())
			throw new InterruptedException();
		// VisitorReference yields upper-cased names, and the check below upper-cases the new name
		// too, so the clash test ignores case: a new testFoo collides with an existing TESTFOO.
		List<String> methodNamesUpperList = new ArrayList<>();
		if (cu != null) {
			VisitorReference visitor = new VisitorReference();
			cu.accept(visitor);
			methodNamesUpperList = visitor.getReferenceNamesUpper();
		}
		wizardData.setMethodNames(methodNamesUpperList);

		// Skip extent checking for void method return type
		IDataType dataType = DataTypes.getDataType(wizardData.getReturnType());
		boolean isVoid = false;
		if (dataType != null && DataTypes.VOID.equals(dataType))
			isVoid = true;
		// A void return type forces extent off; when extent is off it is reset to 0 so a value
		// typed earlier on the page does not leak into the data. Otherwise the page encoding is
		// bounds-checked: -1 (blank) passes, -2 (bad input) fails as too small, and 30000 fails as
		// above 28000.
		if (isVoid) {
			wizardData.setUseExtent(false);
		}
		if (!wizardData.isUseExtent()) {
			wizardData.setExtent(0);
		} else {
			if (wizardData.getExtent() < -1)
				throw new InvocationTargetException(
						null,
						Messages.AddMethodWizard_error_extent_size_too_small);
			if (wizardData.getExtent() > 28000)
				throw new InvocationTargetException(
						null,
						MessageFormat
								.format(Messages.AddMethodWizard_error_extent_size_too_big,
										Integer.valueOf(28000)));
		}
		// Check if method exists
		if (wizardData.getMethodNames() != null
				&& !wizardData.getMethodNames().isEmpty()
				&& wizardData.getMethodNames().contains(
						wizardData.getMethodName().toUpperCase()))
			throw new InvocationTargetException(null,
					Messages.AddMethodWizard_method_exists_error);
		InsertionPosition insertionPoint = wizardData.getInsertionPosition();
		// Only positions whose name starts with "Alphabetical order" get the method name appended,
		// e.g. "Alphabetical order,testFoo", before the provider recomputes the position.
		if (insertionPoint.getName().indexOf("Alphabetical order") == 0) { //$NON-NLS-1$
			insertionPoint = new InsertionPosition(insertionPoint.getName()
					+ "," + wizardData.getMethodName(), //$NON-NLS-1$
					insertionPoint.getOffset(), insertionPoint.getLength());
		}
		try {
			insertionPoint = wizardData.getInsertionProvider()
					.updateInsertionPosition(insertionPoint, monitor);
		} catch (InsertionPositionCalculationException e) {
			throw new InvocationTargetException(e);
		}
		// A final copy is needed because the Runnable below captures it.
		final InsertionPosition updatedInsertionPoint = insertionPoint;

		final OETemplateFactory factory = OETemplateFactory.getInstance();

		ITemplateGenerator template = null;
		try {
			template = factory.getTemplate(
					"com.daltelin.pdt.text.NewTestMethod", //$NON-NLS-1$
					getLineDelimiter());
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}
		ITemplateArgs args = new TemplateArgsImpl();

		String annotationSelected = wizardData.getAnnotationSelected();

		// generatecomments is always TRUE here, while generatebody comes from the constructor flag
		// and annotationValue from the page's combo.
		args.set("methodname", wizardData.getMethodName()); //$NON-NLS-1$
		args.set("generatecomments", Boolean.TRUE); //$NON-NLS-1$
		args.set("generatebody", generateBody); //$NON-NLS-1$
		args.set("annotationValue", annotationSelected); //$NON-NLS-1$

		if (monitor.isCanceled())
			throw new InterruptedException();

		String code = null;

		try {
			code = template.generate(args);
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}

		String formattedCode = null;

		try {
			// The template output is formatted for the resolved insertion offset in the editor's
			// ABL context, and that formatted text is what gets inserted verbatim.
			formattedCode = formatCode(code, wizardData.getEditor()
					.getABLContext(), doc, updatedInsertionPoint.getOffset(),
					monitor);
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}
		final String docChange = formattedCode;
		if (monitor.isCanceled())
			throw new InterruptedException();

		// syncExec runs the edit on the display thread and blocks until it finishes, so
		// monitor.done() below runs only after the document has changed or the edit was abandoned.
		Display display = getContainer().getShell().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				// Runnable.run cannot throw checked exceptions, so cancellation and bad offsets
				// are recorded in runtimeException instead.
				if (monitor.isCanceled()) {
					runtimeException = new InterruptedException();
					return;
				}
				DocumentRewriteSession session = null;
				IDocumentExtension4 docExtension = null;
				// A sequential rewrite session is opened only when the document supports
				// IDocumentExtension4; a plain IDocument is edited directly.
				if (doc instanceof IDocumentExtension4) {
					docExtension = (IDocumentExtension4) doc;
					session = docExtension
							.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				}
				try {
					doc.replace(updatedInsertionPoint.getOffset(), 0, docChange);
				} catch (BadLocationException e) {
					runtimeException = e;
					return;
				} finally {
					if (session != null)
						docExtension.stopRewriteSession(session);
				}
				// Select the new method
				wizardData
						.getEditor()
						.selectAndReveal(
								updatedInsertionPoint.getOffset()
										+ getDelimiterOffsetsToSkip(docChange,
												getLineDelimiter()), 0);
			}
		});
		monitor.done();
	}
}
