/*
 * Builds a title-area dialog where the user picks an access modifier, optional catch and finally
 * blocks, and an insertion position for a generated ABL class constructor. The caller reads the
 * choices back through the getters after the dialog closes. Every widget sends its Selection and
 * FocusIn events to this object's handleEvent, which stores the choice in fields and, on focus,
 * shows a hint as the title-area message. The insertion-point provider must be set before the
 * dialog area is built, because createDialogArea fills the position combo from it only once. The
 * OEProject, when given, decides whether the private option is enabled.
 */
package com.daltelin.pdt.text.ui;

import com.daltelin.pdt.core.multiver.MultipleVersionInfoManager;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog which provides selections for construction method creation, asks user
 * to select insertion type
 */
public class AddConstructorDialog extends TitleAreaDialog implements Listener {

    /**
     * Code for the chosen modifier: handleEvent stores 4 for public, 2 for protected and 0 for
     * private. It starts at 4 to match the public radio button, which is selected at creation.
     */
    private int accessMode = 4;

    /**
     * Index into insertionPositions of the chosen entry. It stays 0 until the user changes the
     * combo, because the select(0) call in createDialogArea fires no Selection event, so the first
     * position is the default. Combo.getSelectionIndex can store -1 here.
     */
    private int insertionIndex;

    private OEProject oeProject = null;

    private Button publicButton;

    private Button protectedButton;

    private Button privateButton;

    private Combo insertionPostionCombo;

    /**
     * isInsertCatch and isInsertFinally mirror these check boxes. They start false, like the
     * unchecked boxes, and change only through handleEvent or the public setters.
     */
    private Button insertCatch, insertFinally;

    private boolean isInsertCatch;

    private boolean isInsertFinally;

    /**
     * Positions from the provider, in the same order as the combo items, so a combo index
     * addresses this array directly; the array is empty when the provider failed.
     */
    private InsertionPosition[] insertionPositions;

    private IInsertionPointProvider positionProvider;

    private Image dlgTitleImage;

    /**
     * Action identifier that is passed to MultipleVersionInfoManager together with the project's
     * version to decide whether the private radio button is enabled.
     */
    private static final String ID_FOR_DISABLING_PRIVATE_ACCESS = "com.daltelin.pdt.text.ui.AddConstructorDialog.DisablePrivateAccess"; //$NON-NLS-1$

    public AddConstructorDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * The project is used only for the version check on the private radio button; the one-argument
     * constructor leaves it null, so private stays enabled.
     */
    public AddConstructorDialog(Shell parentShell, OEProject oeproject) {
        super(parentShell);
        this.oeProject = oeproject;
    }

    /**
     * Lays out a two-column grid: the modifier group and the code-generation group span both
     * columns, and the position label and combo share the last row. Each interactive widget
     * registers this dialog for both Selection and FocusIn, so one handleEvent serves all of them.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this.getShell(), "com.daltelin.pdt.text.AddConstructor"); //$NON-NLS-1$

        Composite container = new Composite(area, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);

        container.setLayout(layout);
        container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        Group accessGroup = new Group(container, SWT.NONE);

        accessGroup.setText("Modifiers");
        accessGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        accessGroup.setLayout(new GridLayout(3, true));

        publicButton = new Button(accessGroup, SWT.RADIO);
        publicButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        // Public starts selected, which is why accessMode is initialised to the public code 4.
        publicButton.setSelection(true);
        publicButton.setAlignment(SWT.LEFT);
        publicButton.setText("Public");
        publicButton.addListener(SWT.Selection, this);
        publicButton.addListener(SWT.FocusIn, this);

        protectedButton = new Button(accessGroup, SWT.RADIO);
        protectedButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        protectedButton.setAlignment(SWT.LEFT);
        protectedButton.setText("Protected");
        protectedButton.addListener(SWT.Selection, this);
        protectedButton.addListener(SWT.FocusIn, this);

        privateButton = new Button(accessGroup, SWT.RADIO);
        privateButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        privateButton.setAlignment(SWT.LEFT);
        privateButton.setText("Private");
        privateButton.addListener(SWT.Selection, this);
        privateButton.addListener(SWT.FocusIn, this);

        Group insertGroup = new Group(container, SWT.NONE);
        insertGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        insertGroup.setLayout(new GridLayout(1, true));

        insertGroup.setText("Code generation options");
        insertCatch = new Button(insertGroup, SWT.CHECK);
        insertCatch.setText("Insert catch block");
        insertCatch.addListener(SWT.Selection, this);
        insertCatch.addListener(SWT.FocusIn, this);

        insertFinally = new Button(insertGroup, SWT.CHECK);
        insertFinally.setText("Insert finally block");
        insertFinally.addListener(SWT.Selection, this);
        insertFinally.addListener(SWT.FocusIn, this);

        // Private access is only enabled if the project version supports it
        if (oeProject != null) {
            // Without a project this check is skipped and private stays enabled. Disabling the
            // button here does not change accessMode, which still holds the public code.
            privateButton.setEnabled(MultipleVersionInfoManager.getInstance().isActionEnabled(oeProject.getProversion().getVersion(),
                    ID_FOR_DISABLING_PRIVATE_ACCESS));
        }

        Label insertionPointLabel = new Label(container, SWT.NONE);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        insertionPointLabel.setLayoutData(data);
        insertionPointLabel.setText("Constructor position:");
        insertionPostionCombo = new Combo(container, SWT.READ_ONLY);
        GridData data_Combo = new GridData(GridData.FILL_BOTH);
        data_Combo.verticalIndent = 4;
        insertionPostionCombo.setLayoutData(data_Combo);

        // The combo is filled before select(0) so that index 0 exists when at least one position
        // was found; with no positions, select(0) has no effect.
        fillInsertionPositions(insertionPostionCombo);
        insertionPostionCombo.select(0);
        insertionPostionCombo.addListener(SWT.Selection, this);
        insertionPostionCombo.addListener(SWT.FocusIn, this);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        setTitle("Add Constructor");
        setMessage("Add default constructor to ABL class");
        // The image is created per dialog and owned by it; close disposes it.
        dlgTitleImage = (SharedImages.getImageDescriptor("icons/16/constructor.gif")).createImage();//$NON-NLS-1$ 
        this.setTitleImage(dlgTitleImage);
        return area;
    }

    @Override
    public boolean close() {
        // Releases the title image's native resource; the null check covers a close before
        // createDialogArea has run.
        if (dlgTitleImage != null) {
            dlgTitleImage.dispose();
        }

        return super.close();
    }

    public final int getAccessMode() {
        return accessMode;
    }

    public final boolean isAddCallToSuper() {
        return true;// we should always add call to super in constructor
    }

    /**
     * Asks the provider for all positions once and adds each name in order, which keeps combo
     * indices aligned with insertionPositions. If the calculation fails, the combo and the array
     * are both left empty, and getSelectedInsertionPosition then returns null.
     */
    private void fillInsertionPositions(Combo insertionPostionCombo) {
        try {
            insertionPositions = getInsertionPositionProvider().getInsertionPoints();
            for (InsertionPosition position : insertionPositions) {
                insertionPostionCombo.add(position.getName());
            }
        }
        catch (InsertionPositionCalculationException e) {
            insertionPositions = new InsertionPosition[0];
        }

    }

    /**
     * Replaces the default OK label with Generate; OK stays the default button, so pressing Enter
     * confirms.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Generate", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size in pixels; the user can still resize the shell because getShellStyle
        // adds SWT.RESIZE.
        return new Point(379, 320);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add Constructor");
    }

    /**
     * Picks a hint for the focused widget and shows it as the title-area message; an unknown
     * widget or a null source sets an empty message.
     */
    private void handleFocusEvent(Event event) {
        String msg = "";//$NON-NLS-1$
        if (event.widget != null) {
            if (event.widget.equals(insertionPostionCombo)) {
                msg = "Select the exact position where the constructor needs to be created";
            }
            else if (event.widget.equals(insertCatch)) {
                msg = "Generate the catch block before end statement";
            }
            else if (event.widget.equals(insertFinally)) {
                msg = "Generate the finally block before end statement";
            }
            else if (event.widget.equals(publicButton)) {
                msg = "Access modifier is public for the given constructor ";
            }
            else if (event.widget.equals(protectedButton)) {
                msg = "Access modifier is protected for the given constructor ";
            }
            else if (event.widget.equals(privateButton)) {
                msg = "Access modifier is private for the given constructor ";
            }
        }
        setMessage(msg);
    }

    @Override
    public void handleEvent(Event event) {
        // Both event types go on to the dispatch below, which records the state of whichever
        // widget sent the event.
        if (event.type == SWT.FocusIn) {
            handleFocusEvent(event);
        }
        if (event.widget != null) {
            if (event.widget.equals(publicButton) && publicButton.getSelection()) {
                accessMode = 4;
            }
            else if (event.widget.equals(protectedButton) && protectedButton.getSelection()) {
                accessMode = 2;
            }
            else if (event.widget.equals(privateButton) && privateButton.getSelection()) {
                accessMode = 0;
            }
            else if (event.widget.equals(insertCatch)) {
                setInsertCatch(insertCatch.getSelection());
            }
            else if (event.widget.equals(insertFinally)) {
                setInsertFinally(insertFinally.getSelection());
            }
            else if (event.widget.equals(insertionPostionCombo)) {
                // getSelectionIndex returns -1 when nothing is selected, and
                // getSelectedInsertionPosition treats that as no choice.
                insertionIndex = insertionPostionCombo.getSelectionIndex();
            }
        }

    }

    @Override
    protected int getShellStyle() {
        return super.getShellStyle() | SWT.RESIZE;
    }

    public boolean isInsertCatch() {
        return isInsertCatch;
    }

    public void setInsertCatch(boolean isInsertCatch) {
        this.isInsertCatch = isInsertCatch;
    }

    public boolean isInsertFinally() {
        return isInsertFinally;
    }

    public void setInsertFinally(boolean isInsertFinally) {
        this.isInsertFinally = isInsertFinally;
    }

    /**
     * Returns null when there is no selection or no positions. Otherwise it returns the array
     * entry at the combo index, which lines up with the array because the combo was filled from
     * it.
     */
    public InsertionPosition getSelectedInsertionPosition() {
        if (insertionIndex == -1 || (insertionPositions == null || insertionPositions.length == 0)) {
            return null;
        }
        return this.insertionPositions[insertionIndex];
    }

    /**
     * Must be called before the dialog opens, because fillInsertionPositions reads the provider
     * only once, while createDialogArea runs.
     */
    public void setInsertionPointProvider(IInsertionPointProvider positionProvider) {
        this.positionProvider = positionProvider;
    }

    protected IInsertionPointProvider getInsertionPositionProvider() {
        return positionProvider;
    }

}
