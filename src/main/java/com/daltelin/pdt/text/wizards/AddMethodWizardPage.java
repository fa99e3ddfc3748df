/*
 * The single page of the Add Method wizard. It lays out the method name, the return type (a combo
 * of the project's return types plus a browsed class), the extent, the access and other modifiers,
 * CATCH/FINALLY options and the insertion position, and copies every choice into the shared
 * AddMethodWizardData. The name decides whether Finish is enabled: a blank name, a name that is not
 * a valid ABL name, or one already used in the class is refused with an error message.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.SharedImages;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The page is its own listener for every control: a FocusIn event only shows that control's help
 * text, while any other event copies the changed value into wizardData, updates which modifiers
 * may be combined, and validates again to set the error message and whether Finish is enabled.
 */
public class AddMethodWizardPage extends WizardPage implements Listener
{
	/**
	 * Shared with the wizard: the page reads the type declaration, editor, known method names and
	 * insertion provider from it, and writes every user choice back into it.
	 */
	private final AddMethodWizardData wizardData;

	/** False for interfaces: only a public prototype is generated. */
	private final boolean generateBody;

	/** True only when a body is generated and the class is abstract. */
	private final boolean isAbstractEnabled;

	/**
	 * Package-protected and package-private are offered only when the class has a named package
	 * and a body is generated.
	 */
	private final boolean isNamedPackage;

	/** The last type chosen with Browse, kept as the last item of the return type combo. */
	private ITypeInfo typeInfo;

	private Text methodNameText;
	private Combo returnTypeCombo;
	private Button browseButton;
	private Button extentButton;
	private Text extentSize;
	private Button publicButton;
	private Button packageProtectedButton;
	private Button protectedButton;
	private Button packagePrivateButton;
	private Button privateButton;
	private Button staticButton;
	private Button finalButton;
	private Button abstractButton;
	private Button catchButton;
	private Button finallyButton;
	private InsertionPositionComposite insertionPostionComposite;

	/**
	 * The type declaration is read here, so wizardData must already hold it; for an interface
	 * generateBody is false, so isAbstractEnabled is false whatever isAbstract() says.
	 */
	public AddMethodWizardPage(AddMethodWizardData wizardData, boolean generateBody)
	{
		super("addmethodpage"); //$NON-NLS-1$
		this.wizardData = wizardData;
		this.generateBody = generateBody;
		setTitle(Messages.AddMethodWizardPage_wizard_page_title);
		setImageDescriptor(SharedImages.getImageDescriptor("icons/16/method-lrg.gif")); //$NON-NLS-1$
		isAbstractEnabled = generateBody && wizardData.getTypeDeclaration().isAbstract()
				&& !wizardData.getTypeDeclaration().isInterface();
		isNamedPackage = wizardData.getTypeDeclaration().hasNamedPackage();
	}

	@Override
	public void createControl(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		// Three columns: a label, a field, and the Browse button; rows with no third control let
		// their field span two columns.
		comp.setLayout(new GridLayout(3, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// method name
		new Label(comp, SWT.NONE).setText(Messages.AddMethodWizardPage_method_name_label);
		methodNameText = new Text(comp, SWT.BORDER);
		methodNameText.setToolTipText(Messages.AddMethodWizardPage_method_name_tooltip);
		methodNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		methodNameText.addListener(SWT.FocusIn, this);
		// Listening to Modify validates the name on every keystroke, so Finish is enabled as soon
		// as the name becomes valid.
		methodNameText.addListener(SWT.Modify, this);

		// return type
		new Label(comp, SWT.NONE).setText(Messages.AddMethodWizardPage_return_type_label);
		returnTypeCombo = new Combo(comp, SWT.DROP_DOWN);
		returnTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		OEProject oeproject = wizardData.getEditor().getABLContext().getOEProject();
		returnTypeCombo.setItems(OEutil.getReturnTypes(oeproject));
		// indexOf gives -1 when the project's list has no VOID, and then the first item is
		// selected instead.
		int voidIndex = returnTypeCombo.indexOf("VOID"); //$NON-NLS-1$
		returnTypeCombo.select(voidIndex >= 0 ? voidIndex : 0);
		// Stored at once so wizardData holds a return type even if the user never touches the
		// combo.
		wizardData.setReturnType(returnTypeCombo.getText());
		returnTypeCombo.addListener(SWT.Selection, this);
		// The combo is editable, so Selection covers picking an item and Modify covers typing a
		// class name by hand.
		returnTypeCombo.addListener(SWT.Modify, this);
		returnTypeCombo.addListener(SWT.FocusIn, this);
		browseButton = new Button(comp, SWT.NONE);
		browseButton.setText(Messages.AddMethodWizardPage_browse_label);
		browseButton.addListener(SWT.FocusIn, this);
		browseButton.addListener(SWT.Selection, this);

		// extent
		new Label(comp, SWT.NONE);
		Composite extentComp = new Composite(comp, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		extentComp.setLayout(gl);
		extentComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		extentButton = new Button(extentComp, SWT.CHECK);
		extentButton.setText(Messages.AddMethodWizardPage_extent_label);
		extentButton.setSelection(wizardData.isUseExtent());
		extentButton.addListener(SWT.FocusIn, this);
		extentButton.addListener(SWT.Selection, this);
		extentSize = makeIntegerField(extentComp);
		GridData gd = new GridData();
		gd.widthHint = 40;
		extentSize.setLayoutData(gd);
		// Five digits allow at most 99999; values over 28000 are refused later by
		// validateExtentSize.
		extentSize.setTextLimit(5);
		extentSize.addListener(SWT.FocusIn, this);
		extentSize.addListener(SWT.Modify, this);
		// Needs both extent controls created, since it sets both; with VOID preselected the check
		// box and the size field both start disabled.
		updateExtentEnablement();

		// modifiers
		Group modifiers = new Group(comp, SWT.NONE);
		modifiers.setText(Messages.AddMethodWizardPage_modifiers_group_label);
		modifiers.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		modifiers.setLayout(new GridLayout(3, false));
		publicButton = createButton(modifiers, SWT.RADIO, Messages.AddMethodWizardPage_public_label, generateBody);
		// Matches the access mode 4 stored below; when no body is generated every radio is
		// disabled, so public stays the only choice.
		publicButton.setSelection(true);
		packageProtectedButton = createButton(modifiers, SWT.RADIO, Messages.AddMethodWizardPage_package_protected_label,
				generateBody && isNamedPackage);
		protectedButton = createButton(modifiers, SWT.RADIO, Messages.AddMethodWizardPage_protected_label, generateBody);
		packagePrivateButton = createButton(modifiers, SWT.RADIO, Messages.AddMethodWizardPage_package_private_label,
				generateBody && isNamedPackage);
		privateButton = createButton(modifiers, SWT.RADIO, Messages.AddMethodWizardPage_private_label, generateBody);
		// Fills the sixth cell so the five radios take exactly two rows of three, and static,
		// final and abstract start a new row.
		new Label(modifiers, SWT.NONE);
		staticButton = createButton(modifiers, SWT.CHECK, Messages.AddMethodWizardPage_static_label, generateBody);
		finalButton = createButton(modifiers, SWT.CHECK, Messages.AddMethodWizardPage_final_label, generateBody);
		abstractButton = createButton(modifiers, SWT.CHECK, Messages.AddMethodWizardPage_abstract_label, isAbstractEnabled);
		// Access codes used by handleEvent: 4 public, 3 package-protected, 2 protected, 1
		// package-private, 0 private.
		wizardData.setAccessMode(4);

		// options
		Group options = new Group(comp, SWT.NONE);
		options.setText(Messages.AddMethodWizardPage_options_group_label);
		options.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		options.setLayout(new GridLayout(2, false));
		catchButton = createButton(options, SWT.CHECK, Messages.AddMethodWizardPage_insert_catch_label, generateBody);
		finallyButton = createButton(options, SWT.CHECK, Messages.AddMethodWizardPage_insert_finally_label, generateBody);

		// insertion point
		insertionPostionComposite = new InsertionPositionComposite(comp, SWT.READ_ONLY,
				wizardData.getInsertionProvider(), this);
		insertionPostionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());

		setControl(comp);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.daltelin.pdt.text.AddMethod"); //$NON-NLS-1$
		methodNameText.setFocus();
		// Finish stays disabled until a valid method name is typed.
		setPageComplete(false);
	}

	/**
	 * Every button reports Selection and FocusIn to the page; the enabled flag set here is only
	 * the start, as handleEvent later re-enables static, final, private and abstract.
	 */
	private Button createButton(Composite parent, int style, String text, boolean enabled)
	{
		Button button = new Button(parent, style);
		button.setText(text);
		button.setEnabled(enabled);
		button.addListener(SWT.Selection, this);
		button.addListener(SWT.FocusIn, this);
		return button;
	}

	/**
	 * Checks the name and the extent again, with focus on the first field that fails.
	 */
	protected boolean revalidate()
	{
		// Checks run in the order name, extent, return type; the extent and return type checks set
		// their own error messages, so only focus is handled here for them.
		String error = validateMethodName();
		if (error != null)
		{
			setErrorMessage(error);
			methodNameText.setFocus();
			methodNameText.selectAll();
			return false;
		}
		if (!validateExtentSize())
		{
			extentSize.setFocus();
			extentSize.selectAll();
			return false;
		}
		return validateReturnType();
	}

	/**
	 * Stores the trimmed name and returns the message of the first check it fails (blank, not a
	 * valid ABL name, already used in the class ignoring case), or null.
	 */
	private String validateMethodName()
	{
		// Saving the trimmed name is a side effect of every validation, so wizardData always holds
		// the latest name.
		wizardData.setMethodName(methodNameText.getText().trim());
		if ("".equals(wizardData.getMethodName())) //$NON-NLS-1$
			return Messages.AddMethodWizardPage_name_blank_error;
		if (!OOABLUtil.isValid(wizardData.getMethodName()))
			return Messages.AddMethodWizardPage_invalid_name_error;
		// The name is upper-cased before the lookup, so typing getName is refused when the class
		// already has GETNAME; a null list skips the check.
		if (wizardData.getMethodNames() != null && wizardData.getMethodNames().contains(wizardData.getMethodName().toUpperCase()))
			return Messages.AddMethodWizardPage_name_exists_error;
		return null;
	}

	/**
	 * A blank return type is an error; a type that is neither built in nor a known class only
	 * gives a warning.
	 */
	private boolean validateReturnType()
	{
		String returnType = returnTypeCombo.getText().trim();
		if (returnType.length() == 0)
		{
			setErrorMessage(Messages.AddMethodWizardPage_error_return_type_not_specified);
			return false;
		}
		// Only a warning: an unknown class name still returns true and leaves Finish enabled.
		if (!WizardUtil.isValidType(returnType, wizardData.getEditor()))
			setMessage(Messages.AddMethodWizardPage_invalid_return_type, WARNING);
		return true;
	}

	/**
	 * While the extent is used, -1 (no size given) up to 28000 is accepted.
	 */
	private boolean validateExtentSize()
	{
		// With the extent unchecked, any stored value passes, including -2 from earlier bad input.
		if (wizardData.isUseExtent())
		{
			int extent = wizardData.getExtent();
			// -2, stored for text that could not be parsed, lands here as too small.
			if (extent < -1)
			{
				setErrorMessage(Messages.AddMethodWizardPage_error_extent_size_too_small);
				return false;
			}
			// For example 30000 is refused, and the message is formatted with the 28000 limit.
			if (extent > 28000)
			{
				setErrorMessage(MessageFormat.format(Messages.AddMethodWizardPage_error_extent_size_too_big, Integer.valueOf(28000)));
				return false;
			}
		}
		return true;
	}

	private void updateExtentEnablement()
	{
		// A class name has no built-in data type, so dataType is null and the extent stays
		// available; only VOID disables it.
		IDataType dataType = DataTypes.getDataType(returnTypeCombo.getText());
		boolean isVoid = dataType != null && DataTypes.VOID.equals(dataType);
		extentButton.setEnabled(!isVoid);
		// The size field is usable only when the return type is not VOID and the extent box is
		// checked.
		extentSize.setEnabled(!isVoid && extentButton.getSelection());
	}

	private void handleFocusEvent(Event event)
	{
		// A control with no entry below leaves the message empty, which clears the message area.
		String msg = ""; //$NON-NLS-1$
		if (event.widget == methodNameText)
			msg = Messages.AddMethodWizardPage_name_message;
		else if (event.widget == returnTypeCombo)
			msg = Messages.AddMethodWizardPage_data_type_message;
		else if (event.widget == browseButton)
			msg = Messages.AddMethodWizardPage_select_type_message;
		else if (event.widget == extentButton)
			msg = Messages.AddMethodWizardPage_extent_message;
		else if (event.widget == extentSize)
			msg = Messages.AddMethodWizardPage_extent_size_message;
		else if (event.widget == publicButton)
			msg = Messages.AddMethodWizardPage_public_message;
		else if (event.widget == packageProtectedButton)
			msg = Messages.AddMethodWizardPage_package_protected_message;
		else if (event.widget == protectedButton)
			msg = Messages.AddMethodWizardPage_protected_message;
		else if (event.widget == packagePrivateButton)
			msg = Messages.AddMethodWizardPage_package_private_message;
		else if (event.widget == privateButton)
			msg = Messages.AddMethodWizardPage_private_message;
		else if (event.widget == staticButton)
			msg = Messages.AddMethodWizardPage_static_message;
		else if (event.widget == finalButton)
			msg = Messages.AddMethodWizardPage_final_message;
		else if (event.widget == abstractButton)
			msg = Messages.AddMethodWizardPage_abstract_message;
		else if (event.widget == catchButton)
			msg = Messages.AddMethodWizardPage_insert_catch_message;
		else if (event.widget == finallyButton)
			msg = Messages.AddMethodWizardPage_insert_finally_message;
		else if (event.widget == insertionPostionComposite)
			msg = Messages.AddMethodWizardPage_position_message;
		setMessage(msg);
	}

	@Override
	public void handleEvent(Event event)
	{
		// Focus changes return early, so moving between fields neither stores values nor
		// revalidates.
		if (event.type == SWT.FocusIn)
		{
			handleFocusEvent(event);
			return;
		}
		if (event.widget == browseButton)
		{
			showClassSelection();
		}
		else if (event.widget == returnTypeCombo)
		{
			// Both a picked item and typed text are stored trimmed, and the extent controls follow
			// the new type.
			wizardData.setReturnType(returnTypeCombo.getText().trim());
			updateExtentEnablement();
		}
		else if (event.widget == extentButton)
		{
			wizardData.setUseExtent(extentButton.getSelection());
			// The size field follows the check box; the box itself is disabled while the type is
			// VOID.
			extentSize.setEnabled(extentButton.getSelection());
		}
		else if (event.widget == extentSize)
		{
			// blank = -1 (extent without size), a bad number = -2 (refused)
			String value = extentSize.getText().trim();
			try
			{
				// Math.max folds every parsed value below -2 into -2, so for example "-5" is
				// refused like unparsable text, while a blank field gives -1.
				wizardData.setExtent(value.length() == 0 ? -1 : Math.max(Integer.parseInt(value), -2));
			}
			catch (NumberFormatException e)
			{
				wizardData.setExtent(-2);
			}
		}
		else if (event.widget == publicButton && publicButton.getSelection())
			wizardData.setAccessMode(4);
		else if (event.widget == packageProtectedButton && packageProtectedButton.getSelection())
			wizardData.setAccessMode(3);
		else if (event.widget == protectedButton && protectedButton.getSelection())
			wizardData.setAccessMode(2);
		else if (event.widget == packagePrivateButton && packagePrivateButton.getSelection())
			wizardData.setAccessMode(1);
		else if (event.widget == privateButton && privateButton.getSelection())
			wizardData.setAccessMode(0);
		else if (event.widget == staticButton)
			wizardData.setGenerateStatic(staticButton.getSelection());
		else if (event.widget == finalButton)
			wizardData.setFinal(finalButton.getSelection());
		else if (event.widget == abstractButton)
			wizardData.setAbstract(abstractButton.getSelection());
		else if (event.widget == catchButton)
			wizardData.setGenerateCatch(catchButton.getSelection());
		else if (event.widget == finallyButton)
			wizardData.setGenerateFinally(finallyButton.getSelection());
		else if (event.widget == insertionPostionComposite)
			wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());

		// abstract excludes static, final and private
		boolean isAbstract = abstractButton.getSelection();
		staticButton.setEnabled(generateBody && !isAbstract);
		finalButton.setEnabled(generateBody && !isAbstract);
		privateButton.setEnabled(generateBody && !isAbstract);
		// Abstract is enabled only while the class allows it and none of static, final and private
		// is checked, so the exclusion works both ways: checking static greys out abstract, and
		// checking abstract greys out the other three.
		abstractButton.setEnabled(isAbstractEnabled && !staticButton.getSelection() && !finalButton.getSelection()
				&& !privateButton.getSelection());

		String error = validateMethodName();
		// Short-circuiting means the return type warning is only shown once the name and extent
		// are valid.
		if (error == null && validateExtentSize() && validateReturnType())
		{
			setErrorMessage(null);
			setPageComplete(true);
		}
		else
		{
			// Extent and return type errors were already set by their checks; only the name error
			// has to be set here.
			if (error != null)
				setErrorMessage(error);
			setPageComplete(false);
		}
	}

	/**
	 * Lets the user pick a class as the return type; it replaces the class picked before.
	 */
	protected void showClassSelection()
	{
		OEProject project = wizardData.getEditor().getABLContext().getOEProject();
		ITypeInfo selectedType = WizardUtil.showClassSelectionDialog(browseButton.getShell(), project,
				Messages.AddMethodWizardPage_type_selection_dialog_title, getContainer());
		// A null result means the dialog was cancelled, and the combo stays as it was.
		if (selectedType == null)
			return;
		// Only the last item is removed, and only while it still names the previous browsed type,
		// so the combo holds at most one browsed class; browsing A then B drops A and appends B.
		if (typeInfo != null)
		{
			int last = returnTypeCombo.getItemCount() - 1;
			if (returnTypeCombo.getItem(last).equalsIgnoreCase(getTypeName(typeInfo)))
				returnTypeCombo.remove(last);
		}
		typeInfo = selectedType;
		returnTypeCombo.add(getTypeName(typeInfo));
		returnTypeCombo.select(returnTypeCombo.getItemCount() - 1);
		wizardData.setReturnType(returnTypeCombo.getText());
		updateExtentEnablement();
	}

	private String getTypeName(ITypeInfo type)
	{
		// A non-generic type keeps its full name; a generic one is shown as its parsed ABL name
		// followed by "<>".
		return !type.isGeneric() ? type.getFullName()
				: OTMUtil.parseABLTypeName(type.getFullName()).getABLName(true) + "<>"; //$NON-NLS-1$
	}

	protected Text makeIntegerField(Composite parent)
	{
		Text field = new Text(parent, SWT.BORDER | SWT.RIGHT);
		field.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event)
			{
				// Input is accepted when its text occurs in the digit string or when it comes with
				// key code 0, as text set or pasted without a key does; an empty text, as from
				// Backspace, is found at index 0 and allowed.
				if ("0123456789".indexOf(event.text) < 0 && event.keyCode != 0) //$NON-NLS-1$
					event.doit = false;
			}
		});
		return field;
	}
}
