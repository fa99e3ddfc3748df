/*
 * Shows a title-area dialog that lists candidate templates in a checkbox table, previews the
 * pattern of the highlighted row in a read-only text box, and offers a radio pair for keeping or
 * overwriting existing templates. The caller must call setInput before opening, because
 * createDialogArea passes the stored input to the viewer only once. The content provider turns a
 * List into rows and returns null for any other input. Check-state changes and the Select All and
 * Deselect All buttons copy the viewer's checked elements into selectedTemplates, and the radio
 * listeners update keepTemplates. Both values stay readable through the getters after the dialog
 * closes.
 */
package com.daltelin.pdt.text.migration;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog to select which macros to migrate to templates.
 */
public class OEMigrateMacrosDialog extends TitleAreaDialog
{
    private Text text;
    private Table table;

    private Object input;

    private CheckboxTableViewer checkBoxTableViewer;

    /**
     * Starts as an empty array, so pressing Finish with nothing checked gives a zero-length result
     * rather than null. It is reassigned only by the check-state listener and the two bulk-check
     * buttons, and each of them re-reads the full checked set.
     */
    private Object[] selectedTemplates = new Object[0];
    
    /**
     * Defaults to true to match the Keep existing radio, which is selected when the group is
     * built.
     */
    private boolean keepTemplates = true;

    /**
     * Create the dialog
     * @param parentShell the parent shell
     */
    public OEMigrateMacrosDialog(Shell parentShell)
    {
        super (parentShell);
    }

    /**
     * Must be called before open(), since the value reaches the viewer only inside
     * createDialogArea. The providers and the preview listener cast each element to Template, so a
     * List of Template objects is expected.
     */
    public void setInput(Object input)
    {
        this.input = input;
    }

    /**
     * Create contents of the dialog
     * @param parent the parent composite
     * @return area
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        PlatformUI.getWorkbench()
                .getHelpSystem()
                .setHelp(parent,
                        "com.daltelin.pdt.text.OEMigrateMacrosDialog"); //$NON-NLS-1$//$NON-NLS-1$

        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite container = new Composite(area, SWT.NULL);
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        container.setLayout(gridLayout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        final Label templateLabel = new Label(container, SWT.NULL);
        templateLabel.setText("List of macros:");
        // The container has two columns, so a horizontal span of 2 gives the label a full row; the
        // table, preview label, preview text and radio composite use the same span.
        templateLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 0));
        checkBoxTableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        checkBoxTableViewer.setContentProvider(new TemplatesContentProvider());
        checkBoxTableViewer.setLabelProvider(new TemplatesLabelProvider());
        // Shows the pattern of the first selected row in the preview box; an empty selection
        // leaves the previous preview in place. The text field is created further down, but this
        // listener only runs after the whole area exists, so it is set by then.
        checkBoxTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                final ISelection selection = event.getSelection();
                if (!selection.isEmpty())
                {
                    final StructuredSelection structuredSelection = (StructuredSelection) selection;
                    final Template templete = (Template) structuredSelection.getFirstElement();
                    text.setText(templete.getPattern());
                }
            }
        });
        // Takes a snapshot of every checked element, not only the one that changed, so
        // selectedTemplates always mirrors the table's full checked state.
        checkBoxTableViewer.addCheckStateListener(new ICheckStateListener(){

            public void checkStateChanged(CheckStateChangedEvent event) {
                selectedTemplates = checkBoxTableViewer.getCheckedElements();
            }});
        table = checkBoxTableViewer.getTable();
        final GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 0);
        gd_table.heightHint = 200;
        table.setLayoutData(gd_table);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        // Weights 1 and 2 split the table width between Name and Description in a 1:2 ratio; for
        // example, a 450-pixel-wide table gives about 150 and 300 pixels.
        final TableLayout tableLayout = new TableLayout();
        tableLayout.addColumnData(new ColumnWeightData(1));
        tableLayout.addColumnData(new ColumnWeightData(2));

        TableColumn column1 = new TableColumn(table, SWT.LEFT);
        column1.setText("Name");
        column1.setResizable(true);

        TableColumn column2 = new TableColumn(table, SWT.LEFT);
        column2.setText("Description");
        column2.setResizable(true);

        table.setLayout(tableLayout);

        final Label previewLabel = new Label(container, SWT.NULL);
        previewLabel.setText("Preview:");
        previewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 0));

        text = new Text(container, SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        final GridData gd_text = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 0);
        gd_text.heightHint = 100;
        text.setLayoutData(gd_text);

        // The Select All and Deselect All buttons each fill one cell of the two-column grid, so
        // together they share one row.
        final Button selectallButton = new Button(container, SWT.NONE);
        selectallButton.setText("&Select All");
        selectallButton.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(final Event event)
            {
                checkBoxTableViewer.setAllChecked(true);
                selectedTemplates = checkBoxTableViewer.getCheckedElements();
            }
        });

        final Button deselectAllButton = new Button(container, SWT.NONE);
        deselectAllButton.setText("&Deselect All");
        deselectAllButton.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(final Event event)
            {
                checkBoxTableViewer.setAllChecked(false);
                selectedTemplates = checkBoxTableViewer.getCheckedElements();
            }
        });
        
        Composite buttonsComposite = new Composite(container, SWT.NONE);
        buttonsComposite.setLayout(new GridLayout(1, false));
        buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 0));
        
        Group group = new Group(buttonsComposite, SWT.NONE);
        group.setLayout(new GridLayout(2, true));
        group.setText("Overwrite templates");
        group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        
        final Button keepButton = new Button(group, SWT.RADIO);
        keepButton.setText("&Keep existing");
        keepButton.setSelection(true);
        keepButton.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(final Event event)
            {
                // Radio buttons send a Selection event both when they gain and when they lose
                // selection. This listener copies its own button's state, and the overwrite
                // listener copies the negation of its button's state, so either event leaves
                // keepTemplates consistent with the visible radio.
                setKeepTempales(keepButton.getSelection());
            }
        });
        
        final Button overWriteButton = new Button(group, SWT.RADIO);
        overWriteButton.setText("&Overwrite existing");
        overWriteButton.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(final Event event)
            {
                setKeepTempales(!overWriteButton.getSelection());
            }
        });

        // Rows come from the input set earlier, and every row starts unchecked. This matches the
        // initial empty selectedTemplates until the user checks something.
        checkBoxTableViewer.setInput(input);
        checkBoxTableViewer.setAllChecked(false);

        Dialog.applyDialogFont(parent);

        setTitle("Migrate macros to templates");
        setMessage("Select those macros that you wish to migrate");
        return area;
    }

    /**
     * Create contents of the button bar
     * @param parent the parent composite
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent)
    {
        // The OK button is labelled Finish and is the default button, so pressing it makes open()
        // return Window.OK to the caller.
        createButton(parent, OK, "Finish", true);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }

    public Object[] getSelectedTemplates()
    {
        return selectedTemplates;
    }

    /**
     * Return the initial size of the dialog
     */
    @Override
    protected Point getInitialSize()
    {
        // Fixed starting size of 500 by 620 pixels; the RESIZE style added in getShellStyle lets
        // the user change it afterwards.
        return new Point(500, 620);
    }

    /**
     * return the dialog style
     */
    @Override
    protected int getShellStyle()
    {
        return super.getShellStyle() | SWT.RESIZE;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Migrate macros to templates");
    }

    class TemplatesContentProvider implements IStructuredContentProvider
    {
        public void dispose()
        {
        }

        /**
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement)
        {
            // A List input becomes an array of rows in list order; any other input, including
            // null, makes the method return null.
            if (inputElement instanceof List)
            {
                return ((List) inputElement).toArray();
            }

            return null;
        }

        /**
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {

        }

    }

    class TemplatesLabelProvider extends LabelProvider implements ITableLabelProvider
    {

        /**
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
         */
        public String getColumnText(Object element, int columnIndex)
        {
            // Column 0 shows the template name and column 1 its description; any other index gets
            // an empty string, although the table defines only these two columns.
            Template template = (Template) element;
            switch (columnIndex)
            {
                case 0:
                    return template.getName();
                case 1:
                    return template.getDescription();
                default:
                    return "";
            }
        }

        /**
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
         */
        public Image getColumnImage(Object element, int columnIndex)
        {
            // Returns null for every cell, so no icons are drawn.
            return null;
        }
    }

    public boolean isKeepOriginalTemplates() {
        return keepTemplates;
    }

    /**
     * Only the two radio listeners call this, so the flag changes only through user interaction.
     */
    private void setKeepTempales(boolean keepTemplates) {
        this.keepTemplates = keepTemplates;
    }
}
