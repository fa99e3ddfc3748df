/*
 * Builds and validates the single page of the add-test-method dialog, writing every user choice
 * into the shared AddTestMethodWizardData. createControl lays out a method-name field, an
 * annotation combo and an insertion-position composite, and the page itself is registered as the
 * Listener for their events. handleEvent shows a hint on focus, and on other events copies the
 * changed widget's value into the data, then revalidates the method name to decide whether Finish
 * is enabled. The name checks mirror the ones doFinish repeats, so a stale page cannot insert a
 * duplicate method.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.SharedImages;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AddTestMethodWizardPage extends WizardPage implements Listener {

	private static final String ADD_TEST_METHOD_ = "Add test method to the current file"; //$NON-NLS-1$
	protected static final String METHOD_MESSAGE = "Enter the name of new test method."; //$NON-NLS-1$

	protected ITypeInfo type = null;

	private Button finalButton;
	private Button abstractButton;
	private Button publicButton;
	private Button protectedButton;
	private Button privateButton;
	private Combo retrunTypecombo;
	private Button browseButton;
	private InsertionPositionComposite insertionPostionComposite;
	private Button staticButton;
	private Button catchButton;
	private Button finallyButton;
	private Button extentButton;
	private Text extentSize;

	private AddTestMethodWizardData wizardData;
	private boolean generateBody;
	/**
	 * True only when a body is generated and the target type is abstract but not an interface.
	 */
	final boolean isAbstractEnabled;

	private Text methodNameText;
	private Label annotationLabel;
	private Combo annotationCombo;

	/**
	 * The padded text keeps this label as wide as the method-name label above it in the
	 * three-column grid.
	 */
	private static final String ANNOTATION = "Annotation:             ";

	public AddTestMethodWizardPage(AddTestMethodWizardData wizardData,
			boolean generateBody) {
		super("addmethodpage"); //$NON-NLS-1$
		this.wizardData = wizardData;
		this.generateBody = generateBody;
		setTitle(ADD_TEST_METHOD_);
		setImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method-lrg.gif")); //$NON-NLS-1$
		isAbstractEnabled = generateBody
				&& wizardData.getTypeDeclaration().isAbstract()
				&& !wizardData.getTypeDeclaration().isInterface();
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		comp.setLayout(gridLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(gd);

		// method name controls
		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.AddMethodWizardPage_method_name_label);
		this.methodNameText = new Text(comp, SWT.BORDER);
		// Spans the two remaining grid columns so the label and field fill one row of the
		// three-column layout.
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		methodNameText.setLayoutData(gd);
		methodNameText.addListener(SWT.FocusIn, this);
		methodNameText.addListener(SWT.Modify, this);
		methodNameText.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
			}

			public void focusGained(FocusEvent e) {
				AddTestMethodWizardPage.this.setMessage(METHOD_MESSAGE);
			}
		});

		annotationLabel = new Label(comp, SWT.NONE);
		annotationLabel.setText(ANNOTATION);
		annotationCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		annotationCombo.add("Before");
		annotationCombo.add("Setup");
		annotationCombo.add("Test");
		annotationCombo.add("TearDown");
		annotationCombo.add("After");

		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		annotationCombo.setLayoutData(gd);
		annotationCombo.addModifyListener(new ModifyListener() {

			// The chosen item text, not its index, is stored, so reordering the items does not
			// change what the template receives.
			public void modifyText(ModifyEvent e) {
				int selectionIndex = annotationCombo.getSelectionIndex();
				String selectedAnnotation = annotationCombo
						.getItem(selectionIndex);
				wizardData.setAnnotatonSelected(selectedAnnotation);
			}
		});

		// Index 2 is "Test", the default annotation.
		annotationCombo.select(2);

		// insertion point controls
		this.insertionPostionComposite = new InsertionPositionComposite(comp,
				SWT.READ_ONLY, wizardData.getInsertionProvider(), this);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		insertionPostionComposite.setLayoutData(gd);
		// The composite's initial position is copied at once so doFinish has a position even if
		// the user never touches that control.
		wizardData.setInsertionPosition(insertionPostionComposite
				.getInsertionPosition());

		setControl(comp);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getControl(), "com.daltelin.pdt.text.AddTestMethod");
		// Finish stays disabled until the first valid method name arrives through handleEvent.
		setPageComplete(false);
	}

	/**
	 * Stops at the first failing check, putting focus on the offending field with its text
	 * selected so the user can retype it; the name is checked before the extent.
	 */
	protected boolean revalidate() {
		String validate = validateMethodName();
		if (validate != null) {
			methodNameText.setFocus();
			methodNameText.selectAll();
			return false;
		}
		boolean ok = validateExtentSize();
		if (!ok) {
			extentSize.setFocus();
			extentSize.selectAll();
			return ok;
		}
		return ok;
	}

	/**
	 * Also stores the trimmed name in wizardData as a side effect. The checks run in order: blank,
	 * not a valid ABL name per OOABLUtil, then a case-insensitive clash with the collected names.
	 * The first failure's message is returned, or null when the name passes.
	 */
	private String validateMethodName() {
		wizardData.setMethodName(methodNameText.getText().trim());
		if ("".equals(wizardData.getMethodName())) { //$NON-NLS-1$
			return Messages.AddMethodWizardPage_name_blank_error;
		}
		if (!OOABLUtil.isValid(wizardData.getMethodName())) {
			return Messages.AddMethodWizardPage_invalid_name_error;
		}
		if (wizardData.getMethodNames() != null
				&& !wizardData.getMethodNames().isEmpty()
				&& wizardData.getMethodNames().contains(
						wizardData.getMethodName().toUpperCase()))
			return Messages.AddMethodWizardPage_name_exists_error;
		return null;
	}

	/**
	 * Maps the focused widget to its hint text; a widget not listed leaves an empty message.
	 */
	private void handleFocusEvent(Event event) {
		String msg = ""; //$NON-NLS-1$
		if (event.widget.equals(methodNameText)) {
			msg = Messages.AddMethodWizardPage_name_message;
		} else if (event.widget.equals(retrunTypecombo)) {
			msg = Messages.AddMethodWizardPage_data_type_message;
		} else if (event.widget.equals(insertionPostionComposite)) {
			msg = Messages.AddMethodWizardPage_position_message;
		} else if (event.widget.equals(publicButton)) {
			msg = Messages.AddMethodWizardPage_public_message;
		} else if (event.widget.equals(protectedButton)) {
			msg = Messages.AddMethodWizardPage_protected_message;
		} else if (event.widget.equals(privateButton)) {
			msg = Messages.AddMethodWizardPage_private_message;
		} else if (event.widget.equals(finalButton)) {
			msg = Messages.AddMethodWizardPage_final_message;
		} else if (event.widget.equals(abstractButton)) {
			msg = Messages.AddMethodWizardPage_abstract_message;
		} else if (event.widget.equals(staticButton)) {
			msg = Messages.AddMethodWizardPage_static_message;
		} else if (event.widget.equals(browseButton)) {
			msg = Messages.AddMethodWizardPage_select_type_message;
		} else if (event.widget.equals(catchButton)) {
			msg = Messages.AddMethodWizardPage_insert_catch_message;
		} else if (event.widget.equals(finallyButton)) {
			msg = Messages.AddMethodWizardPage_insert_finally_message;
		} else if (event.widget.equals(extentButton)) {
			msg = Messages.AddMethodWizardPage_extent_message;
		} else if (event.widget.equals(extentSize)) {
			msg = Messages.AddMethodWizardPage_extent_size_message;
		}
		setMessage(msg);
	}

	/**
	 * Focus events only update the hint and return early, so they never change the data or the
	 * page-complete state.
	 */
	public void handleEvent(Event event) {
		boolean valid = true;
		if (event.type == SWT.FocusIn) {
			handleFocusEvent(event);
			return;
		}
		if (event.widget.equals(methodNameText)) {
			String error = validateMethodName();
			// An error is shown for a bad name, but it is cleared below only when validate passes,
			// so any other event keeps an old error visible until the name is valid.
			if (error != null)
				this.setErrorMessage(error);
		} else if (event.widget.equals(finalButton)) {
			wizardData.setFinal(finalButton.getSelection());
		} else if (event.widget.equals(abstractButton)) {
			wizardData.setAbstract(abstractButton.getSelection());
		} else if (event.widget.equals(publicButton) && publicButton.getSelection()) {
			// Access modes are stored as numbers: 4 public, 2 protected, 0 private.
			wizardData.setAccessMode(4);
		} else if (event.widget.equals(protectedButton) && protectedButton.getSelection()) {
			wizardData.setAccessMode(2);
		} else if (event.widget.equals(privateButton) && privateButton.getSelection()) {
			wizardData.setAccessMode(0);
		} else if (event.widget.equals(retrunTypecombo)) {
			wizardData.setReturnType(retrunTypecombo.getText());
			IDataType dataType = DataTypes.getDataType(retrunTypecombo
					.getText());
			boolean isVoid = false;
			if (dataType != null && DataTypes.VOID.equals(dataType))
				isVoid = true;
			// A void return type disables the extent checkbox, and the size field is enabled only
			// while that box is both enabled and checked.
			extentButton.setEnabled(isVoid ? false : true);
			extentSize.setEnabled(extentButton.isEnabled()
					&& extentButton.getSelection());
		} else if (event.widget.equals(insertionPostionComposite)) {
			wizardData.setInsertionPosition(insertionPostionComposite
					.getInsertionPosition());
		} else if (event.widget.equals(staticButton)) {
			wizardData.setGenerateStatic(staticButton.getSelection());
		} else if (event.widget.equals(catchButton)) {
			wizardData.setGenerateCatch(catchButton.getSelection());
		} else if (event.widget.equals(finallyButton)) {
			wizardData.setGenerateFinally(finallyButton.getSelection());
		} else if (event.widget.equals(extentButton)) {
			wizardData.setUseExtent(extentButton.getSelection());
			extentSize.setEnabled(extentButton.getSelection());
		} else if (event.widget.equals(extentSize)) {
			String value = ((Text) (event.widget)).getText();
			// Encodes the size for later checks: "12" gives 12, "-3" or "abc" gives -2, and blank
			// gives -1, which validateExtentSize and doFinish then accept or reject.
			if (value.trim().length() > 0) {
				try {
					int size = Integer.parseInt(value);
					if (size < 0) {
						wizardData.setExtent(-2); // invalid
					} else {
						wizardData.setExtent(size);
					}
				} catch (NumberFormatException e) {
					wizardData.setExtent(-2); // invalid
				}
			} else {
				wizardData.setExtent(-1);
			}
		}
		valid = validate();
		if (valid) {
			this.setErrorMessage(null);
		}
	}

	/**
	 * Only the method name decides whether the page is complete; the extent and return-type checks
	 * are not part of this result.
	 */
	private boolean validate() {
		boolean ok = (validateMethodName() == null);
		this.setPageComplete(ok);
		return ok;
	}

	/**
	 * A blank type is an error, but a type WizardUtil does not recognise only raises a warning and
	 * still returns true; once the type becomes valid, a leftover warning is swapped back to the
	 * plain data-type hint.
	 */
	private boolean validateReturnType() {
		if (retrunTypecombo.getText().trim().length() == 0) {
			this.setErrorMessage(Messages.AddMethodWizardPage_error_return_type_not_specified);
			return false;
		}
		String returnType = retrunTypecombo.getText().trim();
		boolean validReturnType = WizardUtil.isValidType(returnType,
				wizardData.getEditor());
		String invalidRetTypeMessage = Messages.AddMethodWizardPage_invalid_return_type;
		// An unknown return type only produces a warning
		this.setErrorMessage(null);
		if (!validReturnType) {
			this.setMessage(invalidRetTypeMessage, WARNING);
		} else if (invalidRetTypeMessage.equals(this.getMessage())) {
			this.setMessage(Messages.AddMethodWizardPage_data_type_message);
		}

		return true;
	}

	/**
	 * Bounds are checked only while extent is in use; -1 (blank) passes, anything below it or
	 * above 28000 sets an error.
	 */
	private boolean validateExtentSize() {
		if (wizardData.isUseExtent()) {
			int extent = wizardData.getExtent();
			if (extent < -1) {
				this.setErrorMessage(Messages.AddMethodWizardPage_error_extent_size_too_small);
				return false;
			}
			if (extent > 28000) {
				this.setErrorMessage(MessageFormat.format(
						Messages.AddMethodWizardPage_error_extent_size_too_big,
						Integer.valueOf(28000)));
				return false;
			}
		}
		return true;
	}

	private void fillReturnTypes(Combo retrunTypecombo) {
		OEProject oeproject = wizardData.getEditor().getABLContext()
				.getOEProject();
		String[] returnTypes = OEutil.getReturnTypes(oeproject);
		for (int i = 0; i < returnTypes.length; i++) {
			retrunTypecombo.add(returnTypes[i]);
		}
	}

	protected Text makeIntegerField(Composite parent) {
		Text field = new Text(parent, SWT.BORDER | SWT.RIGHT);
		field.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				String checkdigit = "0123456789"; //$NON-NLS-1$
				// Text is kept only when it occurs inside the digit string, so a typed "5" stays
				// and "a" is dropped; an empty insertion such as a deletion matches at index 0 and
				// passes, and changes with keyCode 0 are not filtered.
				if (checkdigit.indexOf(event.text) < 0 && event.keyCode != 0) {
					event.doit = false;
				}
			}
		});
		return field;
	}
}
