/*
 * Builds the wizard page that collects a new test procedure's name, annotation and insertion
 * position, and writes each choice into the shared AddTestProcedureWizardData. createControl lays
 * out the widgets and registers the page itself as the SWT listener for focus and modify events.
 * handleEvent then routes each change to the matching data setter or to validateProcedureName.
 * Validation rejects blank names and names that match an existing declaration, ignoring case and
 * surrounding quotes, and it drives setPageComplete. The page starts incomplete, so it cannot
 * complete until a valid name is typed.
 */
package com.daltelin.pdt.text.wizards;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

@SuppressWarnings("nls")
public class AddTestProcedureWizardPage extends WizardPage implements Listener 
{

	private static final String TITLE = "Add internal test procedure to the current file"; 
	private static final String ANNOTATION = "Annotation:             ";
	/**
	 * Passed in by the owning wizard; the page writes user choices into it and reads the insertion
	 * provider and the existing declaration names from it.
	 */
	private AddTestProcedureWizardData wizardData;
	
	private Text procedureName;
	private Button privateButton;
	private Button catchButton;
	private Button finallyButton;
	private InsertionPositionComposite insertionPostionComposite;
	private Combo annotationCombo;
	private Label annotationLabel;
	private Button expected;
	
	protected static final String PROCEDURE_FILE_MESSAGE = "Enter the name of new test procedure.";
										 
	protected AddTestProcedureWizardPage(
			AddTestProcedureWizardData wizardData) 
	{
		super("addtestprocedurepage");
		this.wizardData = wizardData;
		this.setTitle(TITLE);
	}
	
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		// Three columns: each label takes one, the text field and combo beside them span the other
		// two, and the insertion composite spans all three.
		GridLayout gridLayout = new GridLayout(3,false);
		comp.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(gridData);
		
		Label label = new Label(comp,SWT.NONE);
		label.setText(Messages.AddProcedureWizardPage_procedure_name_label);
		procedureName = new Text(comp,SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		procedureName.setLayoutData(gridData);
		procedureName.addListener(SWT.FocusIn, this);
		procedureName.addListener(SWT.Modify, this);
		
		// A second focus handler on the name field that shows the entry prompt, in addition to the
		// message set through handleFocusEvent.
		procedureName.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) 
			{
				AddTestProcedureWizardPage.this.setMessage(PROCEDURE_FILE_MESSAGE);
			}

			public void focusLost(FocusEvent e) {				
			}
		});
		

		annotationLabel = new Label(comp,SWT.NONE);
		annotationLabel.setText(ANNOTATION);
		
		annotationCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		annotationCombo.add("Before");
		annotationCombo.add("Setup");
		annotationCombo.add("Test");
		annotationCombo.add("TearDown");
		annotationCombo.add("After");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		annotationCombo.setLayoutData(gridData);
				
		annotationCombo.addModifyListener(new ModifyListener()
		{
			
			@Override
			public void modifyText(ModifyEvent e) {
				 // Stores the text of the item at the selected index; for example, index 2 stores
				 // "Test".
				 int selectionIndex = annotationCombo.getSelectionIndex();
				 String selectedAnnotation = annotationCombo.getItem(selectionIndex);
				 wizardData.setAnnotatonSelected(selectedAnnotation);
			}
			
		}
		);
		
		// Defaults the annotation to "Test", the third item added above.
		annotationCombo.select(2);
		
		// The page is passed in as the listener, so changes in the composite come back through
		// handleEvent and update the stored insertion position.
		insertionPostionComposite = new InsertionPositionComposite(comp, SWT.READ_ONLY, wizardData.getInsertionProvider(), this);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		insertionPostionComposite.setLayoutData(gridData);
		// Stores the composite's initial position now, so the data holds a value even if the user
		// never changes it.
		wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());
		
		this.setControl(comp);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this.getControl(), "com.daltelin.pdt.text.AddTestProcedure");
		// No name has been entered yet, so the page stays incomplete until validateProcedureName
		// succeeds.
		this.setPageComplete(false);
		

	}
	
	/**
	 * Focus events only update the help message; any other event, such as Modify, is matched by
	 * widget against the page's controls, and that control's state is copied into the wizard data.
	 */
	public void handleEvent(Event event) 
	{
		if (event.type == SWT.FocusIn)
		{
			handleFocusEvent(event);
		}
		
		else if (event.widget != null) 
		{
			if (event.widget.equals(catchButton)) 
			{
				wizardData.setGenerateCatch(catchButton.getSelection());
			} 
			else if (event.widget.equals(finallyButton)) 
			{
				wizardData.setGenerateFinally(finallyButton.getSelection());
			} 
			else if (event.widget.equals(procedureName)) 
			{
				validateProcedureName();
			} 
			else if (event.widget.equals(privateButton)) 
			{
				wizardData.setPrivate(privateButton.getSelection());
			} 
			else if (event.widget.equals(insertionPostionComposite)) 
			{
				wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());
			}
			
  		}
	}

	private void handleFocusEvent(Event event) 
	{
		// Stays empty when the focused widget matches none of the known controls, which clears the
		// message.
		String msg = "";
		if(event.widget != null)
		{
			if(event.widget.equals(catchButton))
			{
				msg = Messages.AddProcedureWizardPage_insert_catch_message;
			}
			else if(event.widget.equals(finallyButton))
			{
				msg = Messages.AddProcedureWizardPage_insert_finally_message;
			}
			else if(event.widget.equals(procedureName))
			{
				msg = Messages.AddProcedureWizardPage_procedure_name_message;
			}
			else if(event.widget.equals(privateButton))
			{
				msg = Messages.AddProcedureWizardPage_private_message;
			}
			else if(event.widget.equals(insertionPostionComposite))
			{
				msg = Messages.AddProcedureWizardPage_position_message;
			}
			this.setMessage(msg);
		}
	}

	/**
	 * Trims the name, clears the previous error, then checks the blank and duplicate cases; the
	 * trimmed name is stored even when invalid, and the result sets page completion.
	 */
	private boolean validateProcedureName() {
		boolean valid = true;
		String name = procedureName.getText().trim();
		this.setErrorMessage(null);
		
		if("".equals(name))
		{
			valid = false;
			this.setErrorMessage(Messages.AddProcedureWizardPage_invalid_procedure_name_error);
		}
	
		if(valid)
		{
			List<String> currentProcedures = wizardData.getDeclarationList();
			// use case insensitive comparisons
			if(currentProcedures == null)
			{
				// no user functions or procedures defined yet, so just continue
				currentProcedures = new ArrayList<String>();
			}
			// Compares with quotes stripped and case ignored: an existing 'MyProc' and a typed
			// myproc both become the same text, so the name is rejected. The loop keeps going
			// after a match, which only sets the same message again.
			for (Iterator<String> iterator = currentProcedures.iterator(); iterator
					.hasNext();) 
			{
				String existingName = iterator.next();
				if(stripQuotes(existingName).equalsIgnoreCase(stripQuotes(name)))
				{
					valid = false;
					this.setErrorMessage(Messages.AddProcedureWizardPage_name_exists_error_message);
					
				}
			}

		}
		wizardData.setProcedureName(name);
		this.setPageComplete(valid);
		
		return valid;
	}

	private String stripQuotes(String name) 
	{
		// The length check stops a lone quote character from counting as both opening and closing
		// quote, where substring(1, 0) would throw. Mismatched quotes such as "a' are left
		// unchanged.
		if((name.startsWith("\"") && name.endsWith("\"") && (name.length() > 1))
			||(name.startsWith("'") && name.endsWith("'") && (name.length() > 1))) 
		{
			return name.substring(1, name.length()-1);
		}
		
		return name;
	}
	
	/**
	 * On failure, moves focus to the name field and selects its text so the user can retype it at
	 * once.
	 */
	protected boolean revalidate()
	{
		boolean ok = validateProcedureName();
		if(!ok)
		{
			procedureName.setFocus();
			procedureName.selectAll();
		}
		return ok;
	}

}
