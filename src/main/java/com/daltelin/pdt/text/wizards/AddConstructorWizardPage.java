/*
 * Builds the one wizard page where the user picks options for a generated constructor, and copies
 * each choice into the shared AddConstructorWizardData as soon as it is made. createControl lays
 * out a radio group of five access levels, check boxes for catch and finally blocks, and an
 * insertion-position composite, and registers this page as the Selection and FocusIn listener of
 * each. handleEvent splits the traffic: focus changes go to handleFocusEvent, which swaps the page
 * message for a hint about the focused control, while any other event writes the matching value
 * into the wizard data. The page reads the type declaration, editor and insertion provider from
 * that data object.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.multiver.MultipleVersionInfoManager;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class AddConstructorWizardPage extends WizardPage implements Listener
{
	private AddConstructorWizardData wizardData;
	
	/**
	 * Whether the target type has a named package, fixed at construction and used only to enable
	 * or disable the two package-level radio buttons.
	 */
	private boolean isNamedPackage;
	
	/**
	 * Radio buttons in one group, so selecting one clears the others; handleEvent maps each to a
	 * numeric access mode.
	 */
	private Button	                 publicButton;
	private Button                   packageProtectedButton;
	private Button	                 protectedButton;
	private Button  				 packagePrivateButton;
	private Button  			     privateButton;

	private InsertionPositionComposite insertionPostionComposite;
	
	/**
	 * Check boxes whose state is copied into the wizard data on each selection, not read later.
	 */
	private Button insertCatch;
  private Button insertFinally;
	
  /**
   * Action key passed to MultipleVersionInfoManager together with the project's version to decide
   * whether the private button is enabled.
   */
  private static final String ID_FOR_DISABLING_PRIVATE_ACCESS = "com.daltelin.pdt.text.ui.AddConstructorDialog.DisablePrivateAccess";	
	
	/**
	 * Reads the package status right away, so wizardData must already hold its type declaration
	 * when the page is built; a null declaration would fail here with a NullPointerException.
	 */
	protected AddConstructorWizardPage(AddConstructorWizardData wizardData)
	{
		super("addconstructorpage");
		this.wizardData = wizardData;
		
		isNamedPackage = wizardData.getTypeDeclaration().hasNamedPackage();
		
		setImageDescriptor(SharedImages.getImageDescriptor("icons/16/constructor.gif"));
		setTitle(Messages.AddConstructorWizardPage_wizard_page_title);
		setMessage(Messages.AddConstructorWizardPage_wizard_page_description);
	}

	public void createControl(Composite parent)
	{
		// Sets a minimum size on the whole wizard shell, not just this page, so the three groups
		// are not clipped when the dialog is shrunk.
		parent.getShell().setMinimumSize(450, 470);
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
	
		// access modifier group
		
		Group accessGroup = new Group(container, SWT.NONE);
		accessGroup.setText(Messages.AddConstructorWizardPage_modifier_group_label);
		accessGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		accessGroup.setLayout(new GridLayout(3, false));

		publicButton = new Button(accessGroup, SWT.RADIO);
		// Public starts selected, but setSelection sends no Selection event, so the wizard data
		// keeps whatever access mode it already holds until a button is clicked.
		publicButton.setSelection(true);
		publicButton.setAlignment(SWT.LEFT);
		publicButton.setText(Messages.AddConstructorWizardPage_public_label);
		publicButton.addListener(SWT.Selection, this);
		publicButton.addListener(SWT.FocusIn, this);
		publicButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		packageProtectedButton = new Button(accessGroup, SWT.RADIO);
		packageProtectedButton.setAlignment(SWT.LEFT);
		packageProtectedButton.setText(Messages.AddConstructorWizardPage_packageProtected_label);
		packageProtectedButton.addListener(SWT.Selection, this);
		packageProtectedButton.addListener(SWT.FocusIn, this);
		// Both package-level choices are disabled when the type has no named package, leaving only
		// public, protected and private.
		packageProtectedButton.setEnabled(isNamedPackage);
		packageProtectedButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		protectedButton = new Button(accessGroup, SWT.RADIO);
		protectedButton.setAlignment(SWT.LEFT);
		protectedButton.setText(Messages.AddConstructorWizardPage_protected_label);
		protectedButton.addListener(SWT.Selection, this);
		protectedButton.addListener(SWT.FocusIn, this);
		protectedButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		packagePrivateButton = new Button(accessGroup, SWT.RADIO);
		packagePrivateButton.setAlignment(SWT.LEFT);
		packagePrivateButton.setText(Messages.AddConstructorWizardPage_packagePrivate_label);
		packagePrivateButton.addListener(SWT.Selection, this);
		packagePrivateButton.addListener(SWT.FocusIn, this);
		packagePrivateButton.setEnabled(isNamedPackage);
		packagePrivateButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		privateButton = new Button(accessGroup, SWT.RADIO);
		privateButton.setAlignment(SWT.LEFT);
		privateButton.setText(Messages.AddConstructorWizardPage_private_label);
		privateButton.addListener(SWT.Selection, this);
		privateButton.addListener(SWT.FocusIn, this);
		privateButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// generate method body group
		
		Group insertGroup = new Group(container, SWT.NONE);
		insertGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		insertGroup.setLayout(new GridLayout(1, true));
		insertGroup.setText(Messages.AddConstructorWizardPage_options_group_label);
	    
		insertCatch = new Button(insertGroup, SWT.CHECK);
		insertCatch.setText(Messages.AddConstructorWizardPage_insert_catch_label);
		insertCatch.addListener(SWT.Selection, this);
		insertCatch.addListener(SWT.FocusIn, this);
			
		insertFinally = new Button(insertGroup, SWT.CHECK);
		insertFinally.setText(Messages.AddConstructorWizardPage_insert_finally_label);
		insertFinally.addListener(SWT.Selection, this);
		insertFinally.addListener(SWT.FocusIn, this);
    
		// The private button is gated by version only when the editor has an OEProject; with a
		// null project it keeps its default enabled state.
		OEProject oeProject = wizardData.getEditor().getABLContext().getOEProject();
		if (oeProject != null )
			privateButton.setEnabled(MultipleVersionInfoManager.getInstance().isActionEnabled(oeProject.getProversion().getVersion(), ID_FOR_DISABLING_PRIVATE_ACCESS));

    // Insertion position group.
		insertionPostionComposite = new InsertionPositionComposite(container,
		                                                           8,
		                                                           wizardData.getInsertionPositionProvider(),
		                                                           this);
		// The composite was given this page, and both handlers compare event.widget with it, which
		// is how its focus hint and position changes reach the page.
		insertionPostionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    
		// Stores the composite's initial position at once, so the wizard data holds a position
		// even if the user never touches this group.
		wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());
		
		setControl(container);
			
    // Must follow setControl, because getControl() returns the container only after it has been
    // set; the help id is bound to the whole page.
    PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.daltelin.pdt.text.AddConstructor");
	}
	
	/**
	 * Picks a hint by comparing the event's widget with each known control in turn; a null widget
	 * or one that matches none leaves msg at its initial value.
	 */
	private void handleFocusEvent(Event event)
	{
		String msg = ""; 
		
		if (event.widget != null)
		{
			if (event.widget.equals (insertionPostionComposite))
				msg = Messages.AddConstructorWizardPage_insertion_position_message;
			else if (event.widget.equals(insertCatch))
				msg = Messages.AddConstructorWizardPage_insert_catch_message;
			else if (event.widget.equals(insertFinally))
				msg = Messages.AddConstructorWizardPage_insert_finally_message;
			else if (event.widget.equals(publicButton))
				msg = Messages.AddConstructorWizardPage_public_message;
			else if (event.widget.equals(packageProtectedButton))
				msg = Messages.AddConstructorWizardPage_packageProtected_message;
			else if (event.widget.equals(protectedButton))
				msg = Messages.AddConstructorWizardPage_protected_message;
			else if (event.widget.equals(packagePrivateButton))
				msg = Messages.AddConstructorWizardPage_packagePrivate_message;
			else if (event.widget.equals(privateButton))
				msg = Messages.AddConstructorWizardPage_private_message;
		}
		
		// Called on every focus event, matched or not, so the description set in the constructor
		// is replaced after the first focus change.
		setMessage(msg);			
	}

	/**
	 * Entry point for every listener registered in createControl: FocusIn events only change the
	 * hint, and any other event from a known widget updates the wizard data. A radio button sets
	 * the mode fixed for that button only while it is selected, whereas the check boxes pass
	 * their current selection.
	 */
	public void handleEvent(Event event)
	{	
		// Focus events
		if (event.type == SWT.FocusIn)
		{
			handleFocusEvent(event);
		}
		// Other events
		else if (event.widget != null)
		{
			// Modes run from 4 for public down to 0 for private, so clicking the protected button
			// stores 2 and the package-private button stores 1.
			if (event.widget.equals(publicButton) && publicButton.getSelection())
				wizardData.setAccessMode(4);
			else if (event.widget.equals(packageProtectedButton) && packageProtectedButton.getSelection())
				wizardData.setAccessMode(3);
			else if (event.widget.equals(protectedButton) && protectedButton.getSelection())
				wizardData.setAccessMode(2);
			else if (event.widget.equals(packagePrivateButton) && packagePrivateButton.getSelection())
				wizardData.setAccessMode(1);
			else if (event.widget.equals(privateButton) && privateButton.getSelection())
				wizardData.setAccessMode(0);
			else if (event.widget.equals(insertCatch))
				wizardData.setInsertCatch(insertCatch.getSelection());
			else if (event.widget.equals(insertFinally))
				wizardData.setInsertFinally(insertFinally.getSelection());
			else if (event.widget.equals (insertionPostionComposite))
				wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());
		}			
	}

}
