/*
 * Builds and runs the wizard page that collects the settings for a new event: its name, access
 * mode, abstract or static flags, an optional delegate type and an insertion position. Every
 * choice is written into the shared AddEventWizardData as the user acts, so that object holds the
 * page's current state. Most controls send their events to the page's single handleEvent, which
 * updates the data and then re-runs validation. Some controls also have their own listeners that
 * keep abstract, static and private consistent. Delegate types are either typed in or picked in a
 * browse dialog, and both paths must end in a type that inherits from System.MulticastDelegate and
 * whose Invoke returns void.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IReturnValueInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.search.CodeModelElementProvider;
import com.daltelin.core.metadata.search.ICodeElementProvider;
import com.daltelin.core.metadata.search.ITypeFilter;
import com.daltelin.core.metadata.search.TypeInfoGatherer;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.dialogs.ClassesSelectionDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Acts as the shared Listener for most of its own widgets, so the page itself is passed to
 * addListener and to the insertion composite.
 */
public class AddEventWizardPage extends WizardPage implements Listener {

	private Text eventNameText;
	private Button delegateButton;

	/**
	 * The delegate type last picked in the browse dialog; only showDelegateSelection sets it, and
	 * validation works from the delegate name text instead.
	 */
	protected ITypeInfo type = null;
	private Button abstractButton;
	private Button publicButton;
	private Button packageProtectedButton;
	private Button protectedButton;
	private Button packagePrivateButton;
	private Button privateButton;
	private Text delegateText;
	private Button delegateBrowseButton;

	private InsertionPositionComposite insertionPostionComposite;
	private Button staticButton;

	/**
	 * Shared with the wizard; the page writes every user choice into it and reads the target type
	 * and the existing event names from it.
	 */
	private AddEventWizardData wizardData;
	
	/**
	 * When false, every modifier control is disabled, so only the name, the delegate and the
	 * position can be changed.
	 */
	private boolean generateBody;
	/**
	 * Gates the package-protected and package-private radios, which only make sense when the
	 * target type has a named package.
	 */
	private boolean isNamedPackage;
	
	// Only enable the abstract button if generateBody and if the type is abstract and not an interface
	final boolean isAbstractEnabled;
	
	/**
	 * Compared without regard to case, both by inheritance and by full name.
	 */
	final String delegateSuperClass = "System.MulticastDelegate"; //$NON-NLS-1$ 

	/**
	 * Reads the target type from the wizard data, so that data must already hold a type
	 * declaration when the page is built.
	 */
	public AddEventWizardPage(AddEventWizardData _wizardData, boolean _generateBody) {
		super("addeventpage");  //$NON-NLS-1$
		wizardData = _wizardData;
		generateBody = _generateBody;
		// Matches the unchecked delegate box; the delegate checkbox later flips this to the
		// opposite of its own state.
		wizardData.setGenerateSignature(true);

		setTitle(Messages.AddEventWizardPage_wizard_page_title); 
		setImageDescriptor(SharedImages.getImageDescriptor("icons/16/event_wiz.gif")); //$NON-NLS-1$

		isAbstractEnabled = _generateBody && wizardData.getTypeDeclaration().isAbstract() && !wizardData.getTypeDeclaration().isInterface(); 
		isNamedPackage = wizardData.getTypeDeclaration().hasNamedPackage();
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Four columns: the name row uses 1 for the label plus 3 for the text, and the delegate
		// row uses 1 for the checkbox, 2 for the text and 1 for the browse button.
		GridLayout layout = new GridLayout(4, false);
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// event name
		Label nameLabel = new Label(container, SWT.NONE);
		nameLabel.setToolTipText(Messages.AddEventWizardPage_event_name_tooltip); 
		nameLabel.setText(Messages.AddEventWizardPage_event_name_label); 
		eventNameText = new Text(container, SWT.BORDER);
		eventNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		eventNameText.addListener(SWT.Modify, this);
		eventNameText.addListener(SWT.FocusIn, this);
		eventNameText.setFocus();

		//Access Modifiers group
		Group accessModifiersGroup = new Group(container, SWT.NONE);
		accessModifiersGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 4, 1));
		accessModifiersGroup.setText(Messages.AddEventWizardPage_modifiers_group_label); 
		GridLayout accessModifiersLayout = new GridLayout();
		accessModifiersLayout.horizontalSpacing = 15;
		// Three columns give two rows of radios; abstract and static each span all three, so each
		// gets its own row.
		accessModifiersLayout.numColumns = 3;
		accessModifiersGroup.setLayout(accessModifiersLayout);

		// Access modifier : per default the event is public
		publicButton = new Button(accessModifiersGroup, SWT.RADIO);
		publicButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		// Only the radio is preselected here; the access mode in the wizard data changes only when
		// a radio's Selection event reaches handleEvent.
		publicButton.setSelection(true);
		publicButton.setAlignment(SWT.LEFT);
		publicButton.setText(Messages.AddEventWizardPage_public_label); 
		publicButton.addListener(SWT.Selection, this);
		publicButton.addListener(SWT.FocusIn, this);
		publicButton.setEnabled(generateBody);

		packageProtectedButton = new Button(accessModifiersGroup, SWT.RADIO);
		packageProtectedButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		packageProtectedButton.setAlignment(SWT.LEFT);
		packageProtectedButton.setText(Messages.AddEventWizardPage_packageProtected_label); 
		packageProtectedButton.addListener(SWT.Selection, this);
		packageProtectedButton.addListener(SWT.FocusIn, this);
		// Package radios need both a body to generate and a named package on the target type.
		packageProtectedButton.setEnabled(generateBody && isNamedPackage);
		
		protectedButton = new Button(accessModifiersGroup, SWT.RADIO);
		protectedButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		protectedButton.setAlignment(SWT.LEFT);
		protectedButton.setText(Messages.AddEventWizardPage_protected_label); 
		protectedButton.addListener(SWT.Selection, this);
		protectedButton.addListener(SWT.FocusIn, this);
		protectedButton.setEnabled(generateBody);

		packagePrivateButton = new Button(accessModifiersGroup, SWT.RADIO);
		packagePrivateButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		packagePrivateButton.setAlignment(SWT.LEFT);
		packagePrivateButton.setText(Messages.AddEventWizardPage_packagePrivate_label); 
		packagePrivateButton.addListener(SWT.Selection, this);
		packagePrivateButton.addListener(SWT.FocusIn, this);
		packagePrivateButton.setEnabled(generateBody && isNamedPackage);
		
		privateButton = new Button(accessModifiersGroup, SWT.RADIO);
		GridData privateButtonData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		privateButton.setLayoutData(privateButtonData);
		privateButton.setAlignment(SWT.LEFT);
		privateButton.setText(Messages.AddEventWizardPage_private_label); 
		privateButton.addListener(SWT.Selection, this);
		privateButton.addListener(SWT.FocusIn, this);
		// No Abstract if private
		privateButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Making sure we only enable when we really can
				abstractButton.setEnabled(isAbstractEnabled && !privateButton.getSelection() && !staticButton.getSelection());
			}
		});
		privateButton.setEnabled(generateBody);

		abstractButton = new Button(accessModifiersGroup, SWT.CHECK);
		abstractButton.setText(Messages.AddEventWizardPage_abstract_label); 
		abstractButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		abstractButton.addListener(SWT.Selection, this);
		abstractButton.addListener(SWT.FocusIn, this);
		//If abstract then static should not be possible and visa versa
		abstractButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (abstractButton.getSelection()) {
					staticButton.setSelection(false);
					staticButton.setEnabled(false);
					privateButton.setEnabled(false);
				} else {
					// Static is re-enabled only if this listener disabled it, and it follows
					// generateBody so it stays off when no body is generated.
					if (!staticButton.getEnabled()) {
						staticButton.setEnabled(generateBody);
					}
					privateButton.setEnabled(generateBody);
				}
			}
		});
		abstractButton.setEnabled(isAbstractEnabled);
		
		staticButton = new Button(accessModifiersGroup, SWT.CHECK);
		staticButton.setText(Messages.AddEventWizardPage_static_label); 
		staticButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		staticButton.addListener(SWT.Selection, this);
		staticButton.addListener(SWT.FocusIn, this);
		//If abstract then static should not be possible and visa versa
		staticButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (staticButton.getSelection()) {
					abstractButton.setSelection(false);
					abstractButton.setEnabled(false);
				} else {
					if (!abstractButton.getEnabled()) {
						// Unchecking static re-enables abstract only when the type allows it and
						// private is not selected, the same conditions the private radio's
						// listener uses.
						abstractButton.setEnabled(isAbstractEnabled && !privateButton.getSelection());
					}
				}
			}
		});
		staticButton.setEnabled(generateBody);
		
		// Option to generate as delegate
		delegateButton = new Button(container, SWT.CHECK);
		delegateButton.setLayoutData(new GridData());
		delegateButton.setText(Messages.AddEventWizardPage_delegate_label);
		delegateButton.addListener(SWT.FocusIn, this);
		delegateButton.addListener(SWT.Selection, this);
		delegateText = new Text(container, SWT.BORDER);
		delegateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		delegateText.addListener(SWT.FocusIn, this);
		delegateText.addListener(SWT.Modify, this);
		// The checkbox starts unchecked, so the delegate text and browse button start disabled;
		// handleEvent toggles them together with the checkbox.
		delegateText.setEnabled(delegateButton.getSelection());
		delegateBrowseButton = new Button(container, SWT.NONE);
		delegateBrowseButton.setLayoutData(new GridData());
		delegateBrowseButton.setText(Messages.AddEventWizardPage_browse_label); 
		delegateBrowseButton.addListener(SWT.FocusIn, this);
		delegateBrowseButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				showDelegateSelection();
			}});
		delegateBrowseButton.setEnabled(delegateButton.getSelection());

		// The page is passed as the composite's listener; handleEvent treats events whose widget
		// is the composite as position changes.
		insertionPostionComposite = new InsertionPositionComposite(container, 8, wizardData.getInsertionProvider(), this);
		insertionPostionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		// Seeds the position before any event, so the wizard data has the composite's initial
		// position even if the user never touches it.
		wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());

		setControl(container);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.daltelin.pdt.text.AddEvent"); //$NON-NLS-1$
		
		// There is no delegate support on linux, thus disable the option
		if (PlatformUtil.isLinuxPlatform()) {
			delegateButton.setEnabled(false);
		}
		
		// The page cannot finish until some non-focus event runs validate and every check passes.
		setPageComplete(false);

	}
	
	/**
	 * Ask user to select a delegate type 
	 */
	protected void showDelegateSelection() {
		// A missing project gives a null model, which is handed to the element provider unchanged.
		OEProject oeproject = wizardData.getEditor().getABLContext().getOEProject();
		ICodeModel model = oeproject == null ? null : oeproject.getCodeModel();
		ICodeElementProvider provider = new CodeModelElementProvider(model, getDelegateClassGatherer());
		ClassesSelectionDialog dialog = new ClassesSelectionDialog(delegateBrowseButton.getShell(), provider, Messages.AddEventWizardPage_delegate_selection_dialog_title);
		dialog.setTypeFilter(getDelegateFilter());
		dialog.setRunnableContext(getContainer());
		// On cancel, the delegate text and the stored type stay as they were.
		if (dialog.open() != Window.OK) {
			return;
		}

		// store the selected delegate
		type = (ITypeInfo)dialog.getFirstResult();

		// For a generic type, the ABL form of the name is taken and "<>" is appended to mark it as
		// generic.
		String qualifiedName = type.getFullName();
		if (type.isGeneric()) {
			qualifiedName = OTMUtil.parseABLTypeName(qualifiedName).getABLName(true) + "<>";	//$NON-NLS-1$
		}

		// Setting the text fires a Modify event, so handleEvent then stores the delegate name and
		// re-validates, just as it does after typing.
		delegateText.setText(qualifiedName);
	}
	
	/**
	 * Create a gatherer for delegate types
	 */
	protected TypeInfoGatherer getDelegateClassGatherer() {
		// Lists non-generic types that either are System.MulticastDelegate, matched by full
		// name, or inherit from it; the void-return rule is applied afterwards by the dialog's
		// filter.
		TypeInfoGatherer gatherer = new TypeInfoGatherer() {

			// Runs per candidate type; only types accepted here reach the dialog's list.
			public boolean gather(ITypeInfo type) {

				// always discard generic delegates
				if (type.isGeneric()) {
					return false;
				}

				if (type.isInheritedFrom(delegateSuperClass) ||
						type.getFullName().equalsIgnoreCase(delegateSuperClass)) {

					return true;
				}

				return false;
			}
		};
		
		return gatherer;
	}

	/**
	 * Create a filter for acceptable delegate types
	 */
	protected ITypeFilter getDelegateFilter() {
		// Supplies the void-Invoke check and the message the dialog uses for a type that fails it.
		ITypeFilter filter = new ITypeFilter() {
			public boolean accept(ITypeInfo type) {
				return isVoidDelegate(type);
			}

			public String errorMessage(ITypeInfo type) {
				return Messages.AddEventWizardPage_void_delegate_error;
			}
		};
		
		return filter;
	}

	/**
	 * Verifies if the delegate is as declared with return VOID
	 * 
	 * @param delegate the delegate to verify
	 * @return true if the delegate return VOID, false otherwise
	 */
	private boolean isVoidDelegate(ITypeInfo delegate) {

		// Starts false, so a type with no matching Invoke, or one whose return info is missing,
		// counts as not void.
		boolean isVoidDelegate = false;
		
		IMethodInfo[] methods = delegate.getMethods();
		for (int i=0; i<methods.length; i++) {
			// Method and type names are matched ignoring case, so "Invoke" with return type "Void"
			// gives true.
			if (methods[i].getName().equalsIgnoreCase("invoke")) {	//$NON-NLS-1$
				IReturnValueInfo returnInfo = methods[i].getReturnType();
				// An Invoke with no return info or data type is skipped rather than rejected, and
				// the search goes on to any other Invoke overload.
				if (returnInfo == null)
					continue;
				
				IDataType returnType = returnInfo.getDataType();
				if (returnType == null)
					continue;
				
				if (returnType.getDataTypeName().equalsIgnoreCase("void")) { //$NON-NLS-1$   
					isVoidDelegate = true;
					break;
				}
			}
		}
		
		return isVoidDelegate;
	}
	
	

	/**
	 * Validates the entered name for an event.
	 * <ul>
	 * <li>not blank</li>
	 * <li>a valid name</li>
	 * <li>not already used by another event</li>
	 * </ul>
	 * 
	 * @return true if valid, false otherwise.
	 */
	private boolean validateEventName() {
		// The trimmed name is stored before any check, so the wizard data holds the text even when
		// it is invalid.
		wizardData.setEventName(eventNameText.getText().trim());

		if ("".equals(wizardData.getEventName())) { //$NON-NLS-1$
			//no event name provided
			setErrorMessage(Messages.AddEventWizardPage_event_name_blank_error); 
			return false;
		}

		if (!OOABLUtil.isValid(wizardData.getEventName())) {
			//invalid event name
			setErrorMessage(Messages.AddEventWizardPage_invalid_event_name_error); 
			return false;
		}

		// The candidate is uppercased before lookup, so it matches only existing names stored in
		// uppercase; e.g. "onClick" is found as "ONCLICK".
		if (wizardData.getEventNames() != null && !wizardData.getEventNames().isEmpty() && wizardData.getEventNames().contains(wizardData.getEventName().toUpperCase())) {
			//same event name
			setErrorMessage(Messages.AddEventWizardPage_event_name_exists_error); 
			return false;
		}

		return true;
	}

	/**
	 * Maps the focused widget to its help message; any widget not listed sets an empty message.
	 */
	private void handleFocusEvent(Event event) {
		String msg = ""; //$NON-NLS-1$
		if (event.widget.equals(eventNameText)) {
			msg = Messages.AddEventWizardPage_event_name_message; 
		} else if (event.widget.equals(delegateText) || event.widget.equals(delegateButton)) {
			msg = Messages.AddEventWizardPage_delegate_name_message; 
		} else if (event.widget.equals(insertionPostionComposite)) {
			msg = Messages.AddEventWizardPage_position_message; 
		} else if (event.widget.equals(publicButton)) {
			msg = Messages.AddEventWizardPage_public_message; 
		} else if (event.widget.equals(protectedButton)) {
			msg = Messages.AddEventWizardPage_protected_message; 
		} else if (event.widget.equals(privateButton)) {
			msg = Messages.AddEventWizardPage_private_message; 
		} else if (event.widget.equals(abstractButton)) {
			msg = Messages.AddEventWizardPage_abstract_message; 
		} else if (event.widget.equals(staticButton)) {
			msg = Messages.AddEventWizardPage_static_message; 
		} else if (event.widget.equals(delegateBrowseButton)) {
			msg = Messages.AddEventWizardPage_select_delegate_message; 
		}
		setMessage(msg);
	}

	/**
	 * Focus events only change the help message; every other event updates the wizard data from
	 * the widget that fired it and then re-validates.
	 */
	public void handleEvent(Event event) {
		boolean valid = true;
		if (event.type == SWT.FocusIn) {
			handleFocusEvent(event);
			return;
		}
		
		// access modes: 4 public, 3 package-protected, 2 protected, 1 package-private, 0 private
		if (event.widget.equals(eventNameText)) {
		} else if (event.widget.equals(abstractButton)) {	
			wizardData.setAbstract(abstractButton.getSelection());
		} else if (event.widget.equals(publicButton) && publicButton.getSelection()) {
			wizardData.setAccessMode(4);
		} else if (event.widget.equals(packageProtectedButton) && packageProtectedButton.getSelection()) {
			wizardData.setAccessMode(3);
		} else if (event.widget.equals(packagePrivateButton) && packagePrivateButton.getSelection()) {
			wizardData.setAccessMode(1);
		} else if (event.widget.equals(protectedButton) && protectedButton.getSelection()) {
			wizardData.setAccessMode(2);
		} else if (event.widget.equals(privateButton) && privateButton.getSelection()) {
			wizardData.setAccessMode(0);
		} else if (event.widget.equals(insertionPostionComposite)) {
			wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());
		} else if(event.widget.equals(staticButton)) {
			wizardData.setGenerateStatic(staticButton.getSelection());
		} else if (event.widget.equals(delegateButton)) {
			// Signature and delegate generation are kept opposite, and the delegate text and
			// browse button follow the checkbox.
			wizardData.setGenerateSignature(!delegateButton.getSelection());
			wizardData.setGenerateDelegate(delegateButton.getSelection());
			delegateText.setEnabled(delegateButton.getSelection());
			delegateBrowseButton.setEnabled(delegateButton.getSelection());
		} else if (event.widget.equals(delegateText)) {
			wizardData.setDelegateName(delegateText.getText());
		}
		// Runs for every non-focus event, including a radio's deselection and the name text, whose
		// branch is empty.
		valid = validate();

		// When invalid, the message set by the failing check stays shown.
		if (valid) {
			//clear the error message
			setErrorMessage(null);
		}
	}

	/**
	 * Checks run in order and stop at the first failure: name, then delegate type, then whether a
	 * delegate is required but blank.
	 */
	private boolean validate() {

		boolean ok = validateEventName();

		if (ok) {
			ok = validateDelegateName();
		}
		
		if (ok) {
			ok = validateDelegate();
		}
		
		// Keeps the wizard's Finish state in step with the latest result.
		setPageComplete(ok);
		
		return ok;
	}
	
	/**
	 * Only runs when delegate generation is on and the name is not blank; a blank name passes here
	 * and is caught by validateDelegate.
	 */
	private boolean validateDelegateName() {

		OEProject oeproject = wizardData.getEditor().getABLContext().getOEProject();
		ICodeModel model = oeproject == null ? null : oeproject.getCodeModel();
		
		if (wizardData.isGenerateDelegate() && wizardData.getDelegateName() != null && wizardData.getDelegateName().trim().length() != 0) {
			// With no project model the lookup cannot run, so any typed name is reported as
			// invalid.
			ITypeInfo typeInfo = model == null ? null : model.getType(wizardData.getDelegateName());
			// Unlike the browse gatherer, this test requires inheritance and does not also match
			// the base class by full name.
			if (typeInfo == null || !typeInfo.isInheritedFrom(delegateSuperClass) ) {
				super.setErrorMessage(Messages.AddEventWizardPage_delegate_name_invalid); 
				return false;
			} else {

				// A type that passes inheritance but has no void Invoke gets the same error the
				// browse dialog's filter reports.
				if (!isVoidDelegate(typeInfo)) {
					super.setErrorMessage(Messages.AddEventWizardPage_void_delegate_error); 					
					return false;
				}
			}
			return true;
		}
		return true;		
	}

	/**
	 * Reads the widgets directly: a checked delegate box with empty or all-space text fails.
	 */
	private boolean validateDelegate() {
		if (delegateButton.getSelection() && delegateText.getText().trim().length() == 0) {
			setErrorMessage(Messages.AddEventWizardPage_delegate_name_not_specified); 
			return false;
		}
		
		return true;

	}
}
