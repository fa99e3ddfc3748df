/*
 * Builds a wizard page on which the user checks the methods to override in a tree, picks an
 * insertion position, turns comment generation on or off, and chooses a member generation style.
 * Each choice is written straight into the shared OverrideMethodsWizardData. The setters for
 * input, initial selection and expanded elements have to run before createControl, because only
 * createControl hands those fields to the CheckedTreeSelectionViewer. Check-state changes copy the
 * checked elements into the wizard data, while the validator decides whether the page is complete.
 * Focus-in events routed to handleEvent show a help message for the focused widget.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.pdt.text.dialogs.OverrideMemberReference;
import com.daltelin.pdt.text.dialogs.OverrideMethodsContentProvider;
import com.daltelin.pdt.text.dialogs.OverrideMethodsLabelProvider;
import com.daltelin.pdt.text.dialogs.StatusInfo;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.ui.CheckedTreeSelectionViewer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class OverrideMethodsWizardPage extends WizardPage implements Listener {

    /**
     * Shared with the wizard; every control on this page writes its current value here as soon as
     * it changes.
     */
    private OverrideMethodsWizardData wizardData;
    private InsertionPositionComposite memberInsertionPostionComposite;

    /**
     * This and the next two fields are read only in createControl, so setting them afterwards does
     * not change a tree that already exists.
     */
    private Object[] initialSelection;
    private Object[] expandedElements;
    private Object input;
    private CheckedTreeSelectionViewer selectionViewer;

    protected OverrideMethodsWizardPage(OverrideMethodsWizardData wizardData) {
        super("overridemethodspage");
        this.wizardData = wizardData;

        setTitle(Messages.OverrideMethodsWizardPage_wizard_page_title);
    }

    @Override
    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout());
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));

        // All viewer settings are given before createControl builds its widgets at the line below
        // them.
        selectionViewer = new CheckedTreeSelectionViewer();
        selectionViewer.setExpandedElements(expandedElements);
        selectionViewer.setInitialSelections(initialSelection);
        selectionViewer.setValidator(getSelectionStatusValidator());
        selectionViewer.setContentProvider(new OverrideMethodsContentProvider());
        selectionViewer.setLabelProvider(new OverrideMethodsLabelProvider());
        selectionViewer.setInput(input);
        selectionViewer.setInitialTreeSize(new Point(200, 280));
        selectionViewer.setTreeViewerTitle(Messages.OverrideMethodsWizardPage_treeviewer_label);
        selectionViewer.addCheckStateListener(getCheckStateListener());

        selectionViewer.createControl(comp);
        // The page itself is the FocusIn listener, so focus on the tree or on either button
        // reaches handleFocusEvent and picks that widget's help message.
        selectionViewer.getTreeViewer().getTree().addListener(SWT.FocusIn, this);
        selectionViewer.getSelectAllButton().addListener(SWT.FocusIn, this);
        selectionViewer.getDeSelectAllButton().addListener(SWT.FocusIn, this);

        // create insertion point groups
        memberInsertionPostionComposite = new InsertionPositionComposite(comp, SWT.PUSH,
                wizardData.getMemberInsertionPointProvider(), this);
        memberInsertionPostionComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
                true, false));
        // Seeds the wizard data with the composite's starting position, so a value exists even if
        // the user never touches it; later changes arrive through handleEvent.
        wizardData.setMemberInsertionPosition(memberInsertionPostionComposite
                .getInsertionPosition());

        // create comment groups selection
        createCommentSelection(comp);

        createMethodGenerationOptions(comp);

        setControl(comp);

        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(getControl(), "com.daltelin.pdt.text.MethodOverride"); //$NON-NLS-1$

        // A non-OK status from the viewer is shown as an error and blocks finishing the page.
        IStatus status = selectionViewer.getStatus();
        if (status.getSeverity() != IStatus.OK) {
            setErrorMessage(status.getMessage());
            setPageComplete(false);
        }

        // With nothing checked at start the page begins incomplete; the validator marks it
        // complete once a method is checked.
        if (initialSelection == null || initialSelection.length == 0) {
            setPageComplete(false);
        }
    }

    protected ICheckStateListener getCheckStateListener() {
        return new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // Replaces the whole stored selection with the current checked set on every
                // change, rather than adding or removing single items.
                wizardData.setSelectedOverrides(selectionViewer.getCheckedElements());
            }

        };
    }

    protected Composite createCommentSelection(Composite composite) {
        Composite commentComposite = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout();

        commentComposite.setLayout(layout);
        commentComposite.setFont(composite.getFont());

        Button commentButton = new Button(commentComposite, SWT.CHECK);
        commentButton.setText(Messages.OverrideMethodsWizardPage_comments_label);
        commentButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // e.widget is this checkbox, because the listener is attached only to it.
                boolean isSelected = ((Button) e.widget).getSelection();
                wizardData.setGenerateComment(isSelected);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection is handled the same as a normal toggle.
                widgetSelected(e);
            }

        });
        commentButton.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                setMessage(Messages.OverrideMethodsWizardPage_comments_message);
            }

        });

        // Starts the checkbox from the value already in the wizard data.
        commentButton.setSelection(wizardData.isGenerateComment());

        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 2;
        commentButton.setLayoutData(gd);
        return commentComposite;
    }

    protected void setInitialSelection(Object[] initialSelection) {
        this.initialSelection = initialSelection;
    }

    protected void setExpandedElements(Object[] expandedElements) {
        this.expandedElements = expandedElements;
    }

    protected void setInput(Object input) {
        this.input = input;
    }

    protected ISelectionStatusValidator getSelectionStatusValidator() {
        return new ISelectionStatusValidator() {

            @Override
            public IStatus validate(Object[] selection) {
                // An empty selection returns an OK status with an empty message, so no error text
                // appears, but Finish stays disabled.
                if (selection == null || selection.length == 0) {
                    setPageComplete(false);
                    return new StatusInfo(IStatus.OK, ""); //$NON-NLS-1$
                }
                // The first element that is an IMethodInfo or OverrideMemberReference completes
                // the page. For example, for [typeNode, methodInfo] the loop completes the page at
                // i = 1, while a selection holding only other kinds of node falls through to the
                // incomplete case below.
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i] instanceof IMethodInfo) {
                        setPageComplete(true);
                        return Status.OK_STATUS;
                    }
                    if (selection[i] instanceof OverrideMemberReference) {
                        setPageComplete(true);
                        return Status.OK_STATUS;
                    }

                }
                setPageComplete(false);
                return new StatusInfo(IStatus.OK, ""); //$NON-NLS-1$
            }
        };
    }

    protected void createMethodGenerationOptions(Composite parent) {
        Label l;
        Button b;
        Composite g = new Composite(parent, SWT.NONE);
        l = new Label(g, SWT.NONE);
        l.setText(Messages.OverrideMethodsWizardPage_options_group_label);

        GridLayout gl = new GridLayout();
        g.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        g.setLayoutData(gd);

        // Inner composite with a 10-pixel left margin, so the two radio buttons sit indented under
        // the group label.
        Composite gb = new Composite(g, SWT.NONE);
        gl = new GridLayout();
        gl.marginLeft = 10;
        gb.setLayout(gl);
        gb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        b = new Button(gb, SWT.RADIO);
        b.setText(Messages.OverrideMethodsWizardPage_include_exception_label);
        b.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // These key strings are the same values compared below to choose which radio
                // starts selected.
                wizardData.setMemberGenerationStyle("meExceptions"); //$NON-NLS-1$
            }
        });
        b.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                setMessage(Messages.OverrideMethodsWizardPage_include_exception_message);
            }

        });
        // Each time this method runs, the stored preference overwrites the style in the wizard
        // data. If the preference matches neither key, both radio buttons start unselected.
        wizardData.setMemberGenerationStyle(OEPreferences.getPreference("generatedmemberstyle")); //$NON-NLS-1$
        b.setSelection(wizardData.getMemberGenerationStyle().equals(
                "meExceptions")); //$NON-NLS-1$

        b = new Button(gb, SWT.RADIO);
        b.setText(Messages.OverrideMethodsWizardPage_include_defaults_label);
        b.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                wizardData.setMemberGenerationStyle("meDefaults"); //$NON-NLS-1$
            }
        });
        b.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                setMessage(Messages.OverrideMethodsWizardPage_include_defaults_message);
            }

        });
        b.setSelection(wizardData.getMemberGenerationStyle().equals(
                "meDefaults")); //$NON-NLS-1$

    }

    @Override
    public void handleEvent(Event event) {
        // Focus events only update the help message and then stop here.
        if (event.type == SWT.FocusIn) {
            handleFocusEvent(event);
            return;
        }
        if (event.widget != null) {
            // The composite was constructed with this page as its listener; a non-focus event from
            // it copies the new position into the wizard data.
            if (event.widget == memberInsertionPostionComposite) {
                wizardData.setMemberInsertionPosition(memberInsertionPostionComposite
                        .getInsertionPosition());
            }
        }
    }

    private void handleFocusEvent(Event event) {
        // Empty by default, so focus on a widget that is not matched clears the message.
        String msg = ""; //$NON-NLS-1$
        if (event.widget != null) {
            if (event.widget == selectionViewer.getTreeViewer().getTree()) {
                msg = Messages.OverrideMethodsWizardPage_treeviewer_message;
            } else if (event.widget == selectionViewer.getSelectAllButton()) {
                msg = Messages.OverrideMethodsWizardPage_select_all_message;
            } else if (event.widget == selectionViewer.getDeSelectAllButton()) {
                msg = Messages.OverrideMethodsWizardPage_deselect_all_message;
            } else if (event.widget == memberInsertionPostionComposite) {
                msg = Messages.OverrideMethodsWizardPage_member_insertion_message;
            }
        }
        setMessage(msg);
    }

}
