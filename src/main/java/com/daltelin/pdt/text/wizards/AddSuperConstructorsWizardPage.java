/*
 * Shows the candidate super constructors in a checked tree, along with an insertion-position panel
 * and a comment checkbox, and writes each choice into the shared wizard data as soon as it
 * changes. The page can be finished only while the selection validator sees at least one checked
 * constructor. The page also acts as the SWT listener for focus and position events, using focus
 * changes to show a help message for the widget in focus.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.pdt.text.dialogs.AddConstructorsContentProvider;
import com.daltelin.pdt.text.dialogs.AddConstructorsLabelProvider;
import com.daltelin.pdt.text.dialogs.StatusInfo;
import com.daltelin.pdt.text.ui.CheckedTreeSelectionViewer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Presents a list of constructors (super constructors) to the user, where the user selects(via a check box) to pick a
 * constructor to implement
 */
public class AddSuperConstructorsWizardPage extends WizardPage implements Listener
{

	private CheckedTreeSelectionViewer selectionViewer;

	private AddSuperConstructorsWizardData wizardData;

	// insertion position
	private InsertionPositionComposite insertionPostionComposite;

	/**
	 * Set by the wizard before createControl runs, since createControl passes it to the viewer as
	 * input.
	 */
	private IMethodInfo[] availableConstructors;

	protected AddSuperConstructorsWizardPage(AddSuperConstructorsWizardData wizardData)
	{
		super("addsuperconstructorspage");
		this.wizardData = wizardData;
		setTitle(Messages.AddSuperConstructorsWizardPage_page_title);
	}

	public void createControl(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL));

		selectionViewer = new CheckedTreeSelectionViewer();
		// Nothing is checked at first, so the user must pick constructors before finishing.
		selectionViewer.setInitialSelections(new IMethodInfo[0]);
		selectionViewer.setValidator(getSelectionStatusValidator());
		selectionViewer.setContentProvider(new AddConstructorsContentProvider());
		selectionViewer.setLabelProvider(new AddConstructorsLabelProvider());
		selectionViewer.setInput(availableConstructors);
		selectionViewer.setInitialTreeSize(new Point(200, 280));
		selectionViewer.setTreeViewerTitle(Messages.AddSuperConstructorsWizardPage_treeviewer_title_label);
		// The listener keeps the selection in the wizard data in step with the tree's check
		// states.
		selectionViewer.addCheckStateListener(getCheckStateListener());
		selectionViewer.createControl(comp);
		// The page itself handles FocusIn on these widgets to show a context message.
		selectionViewer.getTreeViewer().getTree().addListener(SWT.FocusIn, this);
		selectionViewer.getSelectAllButton().addListener(SWT.FocusIn, this);
		selectionViewer.getDeSelectAllButton().addListener(SWT.FocusIn, this);

		// insert position
		insertionPostionComposite = new InsertionPositionComposite(comp, 8,
		        wizardData.getInsertionPointProvider(), this);
		insertionPostionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The panel's initial position is copied right away, so doFinish has a position even if
		// the user never touches the panel.
		wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());

		createCommentSelection(comp);

		setControl(comp);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(
		 getControl(), "com.daltelin.pdt.text.SuperclassConstructor");  //$NON-NLS-1$ 

		// An error status from the viewer is shown as the page's error message.
		IStatus status = selectionViewer.getStatus();
		if (status.getSeverity() != IStatus.OK)
		{
			setErrorMessage(status.getMessage());
			setPageComplete(false);
		}
		
		if (availableConstructors == null || availableConstructors.length == 0) {
		    setPageComplete(false);
		}

		// The page always starts incomplete; only the validator below can mark it complete, once
		// it receives a non-empty selection.
		setPageComplete(false);
	}

	/**
	 * Returns the check state listener The check state listener gets called when user checks/uncheck an element in the
	 * list, and adds an item to user selected item, which then is used to generate the constructor
	 * 
	 * @return Returns the check state listener.
	 */
	protected ICheckStateListener getCheckStateListener()
	{
		return new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent event)
			{
				// The selection is rebuilt from all checked elements on every change, not only
				// from the element in the event.
				Object[] checkedElements = selectionViewer.getCheckedElements();
				IMethodInfo[] selectedConstructors = new IMethodInfo[checkedElements.length];
				// arraycopy needs every checked element to be an IMethodInfo; the tree's input is
				// the IMethodInfo array set on this page.
				System.arraycopy(checkedElements, 0, selectedConstructors, 0, checkedElements.length);
				wizardData.setSelectedConstructors(selectedConstructors);
			}
		};
	}

	/**
	 * Set the available Constructors
	 * 
	 * @param availableConstructors
	 */
	public void setAvailableConstructors(IMethodInfo[] availableConstructors)
	{
		this.availableConstructors = availableConstructors;
	}

	/**
	 * Returns the selection status validator. Validates the constructor selection
	 * 
	 * @return Returns the selection status validator. The validator does not do much, in a sense that, the finish button
	 *         will be enabled only if there was a constructor selected, else it is disabled.
	 */
	protected ISelectionStatusValidator getSelectionStatusValidator()
	{
		return new ISelectionStatusValidator() {

			public IStatus validate(Object[] selection)
			{
				// A null or empty selection gives an error status and disables finishing; any
				// non-empty selection enables it.
				if ((selection != null) && (selection.length > 0))
				{
					setPageComplete(true);
					return new StatusInfo(IStatus.OK, ""); //$NON-NLS-1$
				}
				else
				{
					setPageComplete(false);
					return new StatusInfo(IStatus.ERROR, ""); //$NON-NLS-1$
				}
			}
		};
	}

	protected Composite createCommentSelection(Composite composite)
    {
	    Composite commentComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		commentComposite.setLayout(layout);
		commentComposite.setFont(composite.getFont());

		Button commentButton = new Button(commentComposite, SWT.CHECK);
		commentButton.setText(Messages.AddSuperConstructorsWizardPage_generate_comments_label);
		commentButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e)
			{
				boolean isSelected = ((Button) e.widget).getSelection();
				wizardData.setGenerateComment(isSelected);
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				// Default selection goes through the same handler, so both paths update the flag.
				widgetSelected(e);
			}
		});
		// The initial state comes from the data object, so a flag that is already set shows as
		// checked.
		commentButton.setSelection(wizardData.isGenerateComment());
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		commentButton.setLayoutData(gd);
				
		commentButton.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				setMessage(Messages.AddSuperConstructorsWizardPage_generate_comments_message);
			}
		});

		return commentComposite;		
    }	
	
	/*
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
    public void handleEvent(Event event)
    {

        // Focus events only update the message; they never change the wizard data.
        if (event.type == SWT.FocusIn)
        {
            handleFocusEvent(event);
            return;
        }
        
        // position panel
        if (event.widget != null)
        {
            // Any other event from the insertion panel, which was given this page as its listener,
            // refreshes the stored insertion position.
            if (event.widget == insertionPostionComposite)
            {
                wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());
            }
        }
    }   
	
	private void handleFocusEvent(Event event)
	{
		// A widget that matches none of the checks clears the message to an empty string.
		String msg = ""; //$NON-NLS-1$
		if (event.widget != null)
		{
			if (event.widget == selectionViewer.getTreeViewer().getTree())
				msg = Messages.AddSuperConstructorsWizardPage_treeviewer_message;
			else if (event.widget == selectionViewer.getSelectAllButton())
				msg = Messages.AddSuperConstructorsWizardPage_select_all_message;
			else if (event.widget == selectionViewer.getDeSelectAllButton())
				msg = Messages.AddSuperConstructorsWizardPage_deselect_all_message;
			else if (event.widget == insertionPostionComposite)
                msg = Messages.AddSuperConstructorsWizardPage_position_message;
		}

		setMessage(msg);

	}
}
