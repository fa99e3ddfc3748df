/*
 * Builds the page's extra input area for a new source file. It adds description, purpose and
 * author text boxes and, when error handling is enabled for the page, a checkbox with block-level
 * and routine-level radio buttons whose first states come from preferences. Every text edit calls
 * dialogChanged, which copies all widget state into the shared FileWizardData before handing off
 * to the base page. Focusing a text box shows that box's help message unless an error message is
 * set. setErrorHandleSupported must be called before createControls, because that flag decides
 * whether the error-handling widgets exist at all.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewFileWizardPage extends AbstractFileWizardPage
{

	protected Text		descriptionText;
	protected Text		purposeText;
	protected Text		authorText;
	protected Button    routineButton  ;
	protected Button    blockButton    ;
	protected Button    errorHandleButton;
	/**
	 * Read both when the controls are built and in dialogChanged; the three buttons exist only if
	 * this was true when createControls ran, so it must not change afterward.
	 */
	protected boolean   isErrorHandleSupported;
	protected boolean   isErrorHandle;
	/**
	 * Shared model the page writes into; it also supplies the first checkbox and radio states once
	 * they are loaded from preferences.
	 */
	protected FileWizardData wizardData;

	/**
	 * Help texts shown in the message area on focus; each stays null until its setter runs.
	 */
	private String authorMessage;
    private String descriptionMessage;
	private String purposeMessage;

	public NewFileWizardPage(ISelection selection, FileWizardData wizardData, FileContainerData containerData)
	{
		super("newFilePage", selection, containerData); //$NON-NLS-1$
		this.wizardData = wizardData;
	}

 	public void createControls(Composite container)
	{
		// The base controls come first, so these rows follow them in the same grid; each row is
		// laid out for three columns, a label plus a two-column span.
		super.createControls(container);

		Label label = new Label(container, SWT.NULL);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		label.setText("&Description:"); //$NON-NLS-1$
		label.setLayoutData(gd);
		descriptionText = new Text(container, SWT.BORDER | 
                                              SWT.MULTI | 
                                              SWT.V_SCROLL | 
                                              SWT.WRAP);
		// Grabs spare space both ways so the multi-line box grows with the dialog, and spans the
		// two columns next to its label.
		gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		descriptionText.setLayoutData(gd);
		descriptionText.addFocusListener(new FocusListener()
		{
		    public void focusGained(FocusEvent e)
            {
                // The hint replaces the message only when no error message is set; otherwise the
                // message is left unchanged.
                if (getErrorMessage() == null)
                {
                    setMessage(descriptionMessage);
                }
            }
		    public void focusLost(FocusEvent e)
            {
            }
		});
		descriptionText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Any keystroke re-syncs the whole model, not just this field.
				dialogChanged();
			}
		});
		
		label = new Label(container, SWT.NULL);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		label.setText("&Purpose:"); //$NON-NLS-1$
		label.setLayoutData(gd);
		purposeText = new Text(container, SWT.BORDER | 
                                          SWT.MULTI | 
                                          SWT.V_SCROLL |
                                          SWT.WRAP);
		gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL| GridData.VERTICAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 2;
		purposeText.setLayoutData(gd);
		purposeText.addFocusListener(new FocusListener()
		{
		    public void focusGained(FocusEvent e)
            {
                if (getErrorMessage() == null)
                {
                    setMessage(purposeMessage);
                }
            }
		    public void focusLost(FocusEvent e)
            {
            }
		});
		purposeText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		
		//label and text Widgets for Author
		label = new Label(container, SWT.NULL);
		label.setText("&Author:"); //$NON-NLS-1$

		authorText = new Text(container, SWT.MULTI | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		authorText.setLayoutData(gd);
		// Prefilled from the JVM's user.name property; this is set before the modify listener
		// below is attached, so the prefill alone does not call dialogChanged.
		authorText.setText(System.getProperty("user.name")); //$NON-NLS-1$
		authorText.addFocusListener(new FocusListener()
		{
		    public void focusGained(FocusEvent e)
            {
                if (getErrorMessage() == null)
                {
                    setMessage(authorMessage);
                }
            }
		    public void focusLost(FocusEvent e)
            {
            }
		});
		
		authorText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		
		// Everything in this branch runs only for wizards that enabled error handling before the
		// controls were built.
		if(isErrorHandleSupported)
		{
		   // The model is loaded from the preference first so the checkbox can take its first
		   // state from it.
		   wizardData.setErrorHandle(OEPreferences.getBoolean("addErrorhandling")); //$NON-NLS-1$
           errorHandleButton = new Button(container,SWT.CHECK);
           errorHandleButton.setText(Messages.ClassWizardPage_error_handle_stmt);
           errorHandleButton.addListener(SWT.Selection,
                   new Listener()
                   {
                       // Toggling the checkbox records the flag and enables or disables the two
                       // radio buttons; their selection is kept and dialogChanged is not called.
                       public void handleEvent(Event event)
                       {
                           boolean isSelected = errorHandleButton.getSelection();
                           wizardData.setErrorHandle(isSelected);
                           // blockButton and routineButton are created further down, but this
                           // handler runs only on user clicks, after both exist.
                           blockButton.setEnabled(isSelected);
                           routineButton.setEnabled(isSelected);
                       }
                   });
           errorHandleButton.setSelection(wizardData.isErrorHandle());
           
           Composite errorHandlingComposite = new Composite(container, SWT.NONE);
	           // Two equal-width columns put the radio buttons side by side, indented 20 pixels.
	           GridLayout layout = new GridLayout(2, true);
	           layout.marginWidth = 20;
	           errorHandlingComposite.setLayout(layout);
           // Spans all three columns and does not grab extra space.
           errorHandlingComposite.setLayoutData(new GridData(SWT.FILL, 
           														   SWT.FILL, 
                                                                   false, 
                                                                   false, 
                                                                   3, 
                                                                   1));
		   wizardData.setBlockLevel(OEPreferences.getBoolean("addBlockLevelStmt")); //$NON-NLS-1$
           blockButton   = new Button(errorHandlingComposite, SWT.RADIO);
           blockButton.setText(Messages.ClassWizardPage_block_level_error_label);
           blockButton.addListener(SWT.Selection,
                   new Listener()
                   {
                       public void handleEvent(Event event)
                       {
                           // Clicking one radio sends Selection to both the newly selected and the
                           // deselected button, so each listener records its own state.
                           if(isErrorHandleSupported)
                               wizardData.setBlockLevel(blockButton.getSelection());
                       }
                   });
           blockButton.setSelection(wizardData.isBlockLevel());
           // Disabled unless error handling is on, matching what the checkbox handler does.
           blockButton.setEnabled(wizardData.isErrorHandle());
		   
		   wizardData.setRoutineLevel(OEPreferences.getBoolean("addRoutineLevelStmt")); //$NON-NLS-1$
           routineButton = new Button(errorHandlingComposite, SWT.RADIO);
           routineButton.setText(Messages.ClassWizardPage_routine_level_error_label);
           routineButton.addListener(SWT.Selection,
                   new Listener()
                   {
                       public void handleEvent(Event event)
                       {
                           if(isErrorHandleSupported)
                               wizardData.setRoutineLevel(routineButton.getSelection());
                       }
                   });
           routineButton.setSelection(wizardData.isRoutineLevel());
           routineButton.setEnabled(wizardData.isErrorHandle());
		   
		    // force at least one choice
		    if (!blockButton.getSelection() && !routineButton.getSelection()){
		        errorHandleButton.setSelection(true);
		        blockButton.setSelection(true);
		        wizardData.setErrorHandle(errorHandleButton.getSelection());
                wizardData.setBlockLevel(blockButton.getSelection());
                routineButton.setEnabled(wizardData.isErrorHandle());
                blockButton.setEnabled(wizardData.isErrorHandle());
		    }
		}

	}

	/**
	 * Copies the author, description and purpose text into wizardData, then the two radio states
	 * and the checkbox when those widgets exist, and then calls the base dialogChanged. It runs on
	 * every text change, so wizardData follows the widgets as the user types.
	 */
	protected void dialogChanged()
	{	    
	    wizardData.setAuthor(authorText.getText());
	    wizardData.setDescription(descriptionText.getText());
	    wizardData.setPurpose(purposeText.getText());
	    if(isErrorHandleSupported)
	    {
	        wizardData.setRoutineLevel(routineButton.getSelection());
	        wizardData.setBlockLevel(blockButton.getSelection());
	        wizardData.setErrorHandle(errorHandleButton.getSelection());
	    }
	    
		super.dialogChanged();
	}

	/**
	 * Sets the message shown when the author field gets focus.
	 */
	public void setAuthorMessage(String provided)
    {
	    authorMessage = provided;
    }
	
	/**
	 * Sets the message shown when the description field gets focus.
	 */
	public void setDescriptionMessage(String provided)
	{
	    descriptionMessage = provided;
	}
	
	/**
	 * Sets the message shown when the purpose field gets focus.
	 */
	public void setPurposeMessage(String provided)
    {
	    purposeMessage = provided;
    }
	
	/**
	 * Left empty: this page keeps no data taken from the chosen container.
	 */
	protected void updateContainerData(IContainer currentContainer)
	{
	}
	
	protected String getDefaultHelpContextId()
	{
		// Same string as OEWizardHelpIds.NEW_FILE_WIZARD_PAGE; the file wizards in this package
		// also call setHelpContextId with their own ids.
		return "com.daltelin.pdt.text.OENewFileWizard"; //$NON-NLS-1$
	}
	
	/**
	 * Reads wizardData, so it reflects the last copy made by dialogChanged or a button handler,
	 * not the live widget.
	 */
	public boolean isAddRountineLevel()
	{
		return wizardData.isRoutineLevel();
	}

	/**
	 * @param isErrorHandleSupported the isErrorHandleSupported to set
	 */
	public void setErrorHandleSupported(boolean isErrorHandleSupported)
	{
		this.isErrorHandleSupported = isErrorHandleSupported;
	}

	public boolean isAddBlockLevel()
	{
		return wizardData.isBlockLevel();
	}
	
	/**
	 * Stores only into the page field; isErrorHandle below reads wizardData, not this field.
	 */
	public void setErrorHandle(boolean isErrorHandle)
	{
		this.isErrorHandle = isErrorHandle;
	}
	
	public boolean isErrorHandle()
	{
		return wizardData.isErrorHandle();
	}

}
