/*
 * Collects a new property's name, type, extent and insertion point through one wizard page, checks
 * them against the declarations already in the editor's source, then renders a property template,
 * formats it and inserts it into the editor document. The constructor parses the current document
 * so the page can see existing buffers, variables, temp-tables and properties. doFinish parses the
 * document again in step with the editor, repeats the name check, and runs the text edit on the
 * display thread. When the finish run fails, performFinish revalidates the page so the user can
 * correct the input and try again.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.DataTypeProperty;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.OOABLProperty;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Display;

public class AddPropertyWizard extends EditorCodeWizard {

	/**
	 * Shared with the page and changed in doFinish: the extent, the initial flag and the initial
	 * value of the property are rewritten before generation.
	 */
	private AddPropertyWizardData wizardData;

	private AddPropertyWizardPage addPropertyPage;

	/**
	 * Passed both to the page and to the template as the "generatebody" argument.
	 */
	private boolean generateBody;

	@SuppressWarnings("restriction")
	public AddPropertyWizard(AddPropertyWizardData wizardData, boolean generateBody) {
		super();
		this.wizardData = wizardData;
		this.generateBody = generateBody;

		IDocument doc = wizardData.getEditor().getDocument();
		// If the parse yields no unit, the declaration list is left as it was, which is null for
		// fresh data.
		ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, -1);

		if (cu != null) {
			wizardData.setDeclarationList(getAllVariables(cu));
		}

		addPropertyPage = new AddPropertyWizardPage(wizardData, generateBody);
		this.setNeedsProgressMonitor(true);
		this.setWindowTitle(Messages.AddPropertyWizard_wizard_title);
	}

	/**
	 * List order is buffers, variables, temp-tables, properties, and doFinish throws at the first
	 * name match in that order, so a name used by both a buffer and a property reports the buffer
	 * error.
	 */
	private List<AbstractDeclaration> getAllVariables(ICompilationUnit cu) {
		List<AbstractDeclaration> declarations = new ArrayList<AbstractDeclaration>();
		declarations.addAll(cu.getBuffers());
		declarations.addAll(cu.getVariables());
		declarations.addAll(cu.getTempTables());
		declarations.addAll(cu.getProperties());
		return declarations;
	}

	@Override
	public void addPages() {
		super.addPages();
		addPage(addPropertyPage);
	}

	/**
	 * Taking the delimiter from the document keeps the generated code's line endings the same as
	 * the file's.
	 */
	protected String getLineDelimiter() {
		return TextUtilities.getDefaultLineDelimiter(getDocument());
	}

	protected IDocument getDocument() {
		return wizardData.getEditor().getDocument();
	}

	/**
	 * The page's completion state is reset from a fresh revalidation only when the base finish
	 * reports failure, so Finish stays enabled only if the input still passes.
	 */
	@Override
	public boolean performFinish() {
		boolean ok = super.performFinish();
		if (!ok) {
			ok = addPropertyPage.revalidate();
			addPropertyPage.setPageComplete(ok);
		}
		return ok;
	}

	@Override
	@SuppressWarnings("restriction")
	protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {

		// The document may have changed since the constructor ran, so the unit is fetched again
		// and the declaration list refreshed from it.
		ICompilationUnit cu = getASTSyncCompilationUnit(wizardData.getEditor(), monitor);
		if (cu == null) {
			throw new InvocationTargetException(new NullPointerException("Add Procedure: AST is null")); //$NON-NLS-1$
		}
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		List<AbstractDeclaration> propertyList = getAllVariables(cu);
		wizardData.setDeclarationList(propertyList);

		IDataType dataType = DataTypes.getDataType(wizardData.getProperty()
				.getType());
		boolean isVoid = false;
		// VOID is accepted by the type lookup but is not a legal property type, so it is rejected
		// here; an unknown type (null lookup) passes this check.
		if (dataType != null && DataTypes.VOID.equals(dataType)) {
			isVoid = true;
		}

		if (isVoid) {
			throw new InvocationTargetException(null,
					MessageFormat.format(
							Messages.AddPropertyWizard_error_illegal_datatype,
							wizardData.getProperty().getType()));
		}

		// Without an extent the stored extent is forced to 0. With one, the accepted range is -1
		// to 28000: -2 fails as too small and 28001 fails as too big.
		if (!wizardData.isUseExtent()) {
			wizardData.getProperty().setExtent(0);
		} else {
			if (wizardData.getProperty().getExtent() < -1) {
				throw new InvocationTargetException(
						null,
						Messages.AddPropertyWizard_error_extent_size_too_small);
			}

			if (wizardData.getProperty().getExtent() > 28000) {
				throw new InvocationTargetException(
						null,
						MessageFormat
								.format(
										Messages.AddPropertyWizard_error_extent_size_too_big,
										28000));
			}

			// Extent properties lose any initial value: the flag is cleared and the value emptied
			// before generation.
			if (wizardData.getProperty() instanceof DataTypeProperty) {
				DataTypeProperty dataTypeProperty = (DataTypeProperty) wizardData
						.getProperty();
				dataTypeProperty.setInitial(false);
				dataTypeProperty.setInitialValue(""); //$NON-NLS-1$
			}
		}

		final IDocument doc;
		final InsertionPosition finalPosition;

		// Names are compared case-insensitively, so "myProp" clashes with an existing "MYPROP"; a
		// match of any other declaration kind is not rejected.
		for (Iterator iter = propertyList.iterator(); iter.hasNext();) {
			IASTNode element = (IASTNode) iter.next();

			if (element.getName().equalsIgnoreCase(wizardData.getName())) {

				if (element instanceof BufferDeclaration) {
					throw new InvocationTargetException(null,
							Messages.AddPropertyWizard_buffer_exists_error);
				}

				if (element instanceof PropertyDeclaration) {
					throw new InvocationTargetException(null,
							Messages.AddPropertyWizard_property_exists_error);
				}

				if (element instanceof VariableDeclarationStatement) {
					throw new InvocationTargetException(null,
							Messages.AddPropertyWizard_variable_exists_error);
				}

				if (element instanceof TemptableDeclaration) {
					throw new InvocationTargetException(null,
							Messages.AddPropertyWizard_temp_table_exists_error);
				}

			}

		}

		doc = getDocument();

		// Calculating the insertion position for found offset
		InsertionPosition insertionPoint = wizardData.getInsertionPosition();
		// Only positions whose name starts with "Alphabetical order" get ",<name>" appended, e.g.
		// "Alphabetical order" with name "Total" becomes "Alphabetical order,Total", which is then
		// passed to the provider.
		if (insertionPoint.getName().indexOf("Alphabetical order") == 0) { //$NON-NLS-1$
			insertionPoint = new InsertionPosition(insertionPoint.getName()
					+ "," + wizardData.getName(), insertionPoint.getOffset(), insertionPoint.getLength()); //$NON-NLS-1$
		}

		InsertionPosition updatedPoint = null;
		try {
			// The provider recomputes the position against the current source; its calculation
			// failure is wrapped so the wizard reports it like the other errors.
			updatedPoint = wizardData.getInsertionPointProvider()
					.updateInsertionPosition(insertionPoint, monitor);
		} catch (InsertionPositionCalculationException e1) {
			throw new InvocationTargetException(e1);
		}

		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
		OETemplateFactory factory = OETemplateFactory.getInstance();

		ITemplateGenerator template = null;
		try {
			template = factory.getTemplate(
					"com.daltelin.pdt.text.NewProperty", getLineDelimiter()); //$NON-NLS-1$
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}

		ITemplateArgs args = new TemplateArgsImpl();
		args.set("generatebody", generateBody); //$NON-NLS-1$
		// Comments are never generated by this wizard, whatever the body setting.
		args.set("generatecomments", Boolean.FALSE); //$NON-NLS-1$

		OOABLProperty property = wizardData.getProperty();
		if (property instanceof DataTypeProperty) {
			DataTypeProperty dataTypeProperty = (DataTypeProperty) property;
			String type = dataTypeProperty.getType();

			// For CHARACTER and LONGCHAR the initial value is wrapped in single quotes on the
			// property object itself, e.g. abc becomes 'abc'.
			if ("CHARACTER".equalsIgnoreCase(type) || "LONGCHAR".equalsIgnoreCase(type)) { //$NON-NLS-1$ //$NON-NLS-2$
				dataTypeProperty.setInitialValue("'" + dataTypeProperty.getInitialValue() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		args.set("propertyinfo", wizardData.getProperty()); //$NON-NLS-1$
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		String code = null;
		// The property style preference is switched to "pDefaults" only for the generate call and
		// then set back to its previous value.
		String origPropertyStyle = OEPreferences.getPreference("generatedpropertystyle"); //$NON-NLS-1$
		OEPreferences.setPreference("generatedpropertystyle", "pDefaults"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			code = template.generate(args);
		} catch (TemplateGenerationException e1) {
			throw new InvocationTargetException(e1);
		} finally {
			OEPreferences.setPreference("generatedpropertystyle", origPropertyStyle); //$NON-NLS-1$
		}

		String formattedCode = null;
		try {
			// Formatting takes the editor's ABL context and the recomputed target offset.
			formattedCode = formatCode(code, wizardData.getEditor().getABLContext(), doc,
					updatedPoint.getOffset(), monitor);
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}

		final String docChange = formattedCode;
		finalPosition = updatedPoint;

		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
		// The edit runs synchronously on the display thread; the Runnable cannot throw checked
		// exceptions, so a failure is stored in runtimeException instead.
		Display display = getContainer().getShell().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (monitor.isCanceled()) {
					runtimeException = new InterruptedException();
					return;
				}

				DocumentRewriteSession session = null;
				IDocumentExtension4 doc4 = null;

				// When the document supports it, the insertion is wrapped in a sequential rewrite
				// session, which the finally block stops even if the replace fails.
				if (doc instanceof IDocumentExtension4) {
					doc4 = (IDocumentExtension4) doc;
					session = doc4
							.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				}

				try {
					// A length of 0 makes this a pure insertion at the offset; no existing text is
					// replaced.
					doc.replace(finalPosition.getOffset(), 0, docChange);
				} catch (BadLocationException e) {
					runtimeException = e;
					return;
				} finally {
					if (session != null)
						doc4.stopRewriteSession(session);
				}

				// The caret is placed at the insertion offset plus the count returned by
				// getDelimiterOffsetsToSkip for the inserted text and the document's delimiter.
				wizardData
						.getEditor()
						.selectAndReveal(
								finalPosition.getOffset()
										+ getDelimiterOffsetsToSkip(
												docChange,
												getLineDelimiter()), 0);
			}
		});
		monitor.done();
	}
}
