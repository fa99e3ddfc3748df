/*
 * Builds a field-editor preference page for editor behaviour: hover and context-help checkboxes,
 * content-assist options with a validated timeout, content-assist filter checkboxes, and a
 * reorderable sort table. Each setting is registered through the inherited addCheckbox or
 * addField, so the base page loads and stores it under the string key given here.
 * createFieldEditors stacks the sections in a single-column composite. The content-assist group
 * holds the completion options followed by two labelled subsections, filtering and sorting. The
 * sort table is paired with Move Up and Move Down buttons whose enabled state is kept in step with
 * the table selection by listeners created in fillSortingSection.
 */
package com.daltelin.pdt.text.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class OEEditorPreferences extends OEFieldEditorPreferencePage
{

    /**
     * Order matters for layout. The context section comes first, then the content-assist group
     * with completion options, filtering and sorting, and adjustGridLayout runs last so it sees
     * every registered editor.
     */
    @Override
    public void createFieldEditors()
    {
        // Parent container
        Composite comp1 = new Composite(getFieldEditorParent(), SWT.NONE);
        comp1.setLayout(new GridLayout(1, false));
        comp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fillContextSection(comp1);

        // Code Completion/Auto completion/ content assist group
        Group g = new Group(comp1, SWT.NONE);
        g.setText(PreferenceMessages.getString("OEEditorPreferences.contentassistgrouptitle"));
        GridLayout layout = new GridLayout(1, false);
        g.setLayout(layout);
        g.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fillCodeCompletionSection(g);

        // Filtering
        Composite filterParent =
                createSubsection(g, PreferenceMessages.getString("ContentAssistPreferences.filtering"));
        fillFilterSection(filterParent);

        // Sorting
        Composite sortingParent =
                createSubsection(g, PreferenceMessages.getString("ContentAssistPreferences.sorting"));
        fillSortingSection(sortingParent);

        adjustGridLayout();
    }

    protected Control createContents(Composite parent)
    {
        // Attaches the context-help id to the parent before the base class builds the field
        // editors into it.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.OEEditorPreferences");

        return super.createContents(parent);
    }

    /**
     * Adds a caption label and returns an empty composite under it. Callers set the composite's
     * layout themselves, as fillFilterSection and fillSortingSection do.
     */
    private Composite createSubsection(Composite parent, String label)
    {
        Label label2 = new Label(parent, SWT.NONE);
        label2.setText(label);
        Composite group = new Composite(parent, 32);
        return group;
    }

    /**
     * Context assist and hover help group
     * 
     * @param comp1 parent container
     */
    private void fillContextSection(Composite comp1)
    {
        // Hover Help Group ( Context Assist Help Group )
        Group hoverHelpGroup = new Group(comp1, SWT.NONE);
        hoverHelpGroup.setText(PreferenceMessages.getString("EditorPreferences.contextassistgrouptitle"));
        hoverHelpGroup.setLayout(new GridLayout(2, false));
        hoverHelpGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Two-column grid holding the three main checkboxes, then the help label next to the
        // nested hover options.
        Composite contextAssistComposite = new Composite(hoverHelpGroup, SWT.NONE);
        contextAssistComposite.setLayout(new GridLayout(2, false));
        contextAssistComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        addCheckbox("contextassist", PreferenceMessages.getString("EditorPreferences.contextassist"), //$NON-NLS-1$
                    contextAssistComposite);
        addCheckbox("bracketMatching", PreferenceMessages.getString("EditorPreferences.bracketmatcher"),
                    contextAssistComposite);

        addCheckbox("databaseDescriptions",
                    PreferenceMessages.getString("EditorPreferences.databasedescriptions"),
                    contextAssistComposite);

        Label showHelpLabel = new Label(contextAssistComposite, SWT.NONE);
        showHelpLabel.setText(PreferenceMessages.getString("EditorPreferences.helpLabel"));

        // comp4's left margin of 10 indents the two hover checkboxes under the help label, showing
        // they belong to that option.
        Composite comp4 = new Composite(contextAssistComposite, SWT.NONE);
        GridLayout comp4layout = new GridLayout(1, false);
        comp4layout.marginLeft = 10;
        comp4.setLayout(comp4layout);

        // sub group of contextassist
        Composite comp5 = new Composite(comp4, SWT.NONE);
        addCheckbox("texthoverdatabase",
                    PreferenceMessages.getString("EditorPreferences.helponschemahover"), comp5);
        addCheckbox("texthoverkeyword", PreferenceMessages.getString("EditorPreferences.helponkeywordhover"),
                    comp5);
    }

    /**
     * @param g Group
     */
    private void fillCodeCompletionSection(Composite g)
    {
        // code completion group
        Composite comp2 = new Composite(g, SWT.NONE);
        comp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        comp2.setLayout(new GridLayout(2, false));

        // Anonymous subclass tightening validation: the timeout must parse as an integer of at
        // least 1.
        IntegerFieldEditor astTimeout =
                new IntegerFieldEditor("assistanceTimeout",
                                       PreferenceMessages.getString("OEEditorPreferences.contentassisttimeout"),
                                       comp2) {
                    @Override
                    protected boolean checkState()
                    {
                        Text text = getTextControl();

                        // Before the text control exists there is nothing to validate, so the
                        // editor reports itself invalid.
                        if (text == null)
                        {
                            return false;
                        }

                        String numberString = text.getText();
                        try
                        {
                            // Example: "0" parses, fails the minimum and shows the minimum-value
                            // message, and "5" passes. Text that does not parse, such as "abc", is
                            // handed to the base IntegerFieldEditor check, which applies its own
                            // number validation and message.
                            int number = Integer.valueOf(numberString);
                            if (number < 1)
                            {
                                setErrorMessage(PreferenceMessages.getString("OEEditorPreferences.contentassisttimeoutminwarning"));
                                showErrorMessage();
                                return false;
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            return super.checkState();
                        }

                        // Reached only for a parsed value of 1 or more, so any earlier error text
                        // is removed.
                        clearErrorMessage();
                        return true;
                    }

                };

        // A width hint of 35 keeps the timeout box narrow instead of letting it stretch across the
        // row.
        Text astText = astTimeout.getTextControl(comp2);
        GridData gd = new GridData();
        gd.widthHint = 35;
        astText.setLayoutData(gd);

        // check boxes group
        Composite comp3 = new Composite(g, SWT.NONE);

        addCheckbox("autocompletetrigger",
                    PreferenceMessages.getString("EditorPreferences.autocompletion"), comp3);
        addCheckbox("bracketing", PreferenceMessages.getString("EditorPreferences.autobracketing"), comp3);
        addCheckbox("using.contentAssist",
                    PreferenceMessages.getString("OrganizeUsingsPreferencePage.contentAssist.label"), comp3);
        // The timeout editor is registered after the checkboxes, so it is loaded and stored with
        // the rest of the page.
        addField(astTimeout);

        // Re-run after the timeout editor joins comp2, so the parent grid reflects the editors
        // added so far.
        adjustGridLayout();
    }

    /**
     * Ten filter checkboxes, each with a tooltip. Each is stored under its "filter." key.
     */
    private void fillFilterSection(Composite genGroup)
    {
        addCheckbox("filter.dataaware",
                    PreferenceMessages.getString("ContentAssistPreferences.filter.dataaware"),
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.dataaware.tooltip"),
                    genGroup);
        addCheckbox("filter.var",
                    PreferenceMessages.getString("ContentAssistPreferences.filter.var"),
                    PreferenceMessages.getString("ContentAssistPreferences.filter.var.tooltip"), genGroup);
        addCheckbox("filter.glblvar",
                    PreferenceMessages.getString("ContentAssistPreferences.filter.glblvar"),
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.glblvar.tooltip"), genGroup);
        addCheckbox("filter.ds",
                    PreferenceMessages.getString("ContentAssistPreferences.filter.datastructures"),
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.datastructures.tooltip"),
                    genGroup);
        addCheckbox("filter.prgrmStructure",
                    PreferenceMessages.getString("ContentAssistPreferences.filter.prgrmStructure"),
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.prgrmStructure.tooltip"),
                    genGroup);
        addCheckbox("filter.superprocedures",
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.superprocedures"),
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.superprocedures.tooltip"),
                    genGroup);
        addCheckbox("filter.macro",
                    PreferenceMessages.getString("ContentAssistPreferences.filter.macro"),
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.macro.tooltip"), genGroup);
        addCheckbox("filter.database",
                    PreferenceMessages.getString("ContentAssistPreferences.filter.database"),
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.database.tooltip"),
                    genGroup);
        addCheckbox("filter.keywords",
                    PreferenceMessages.getString("ContentAssistPreferences.filter.keywords"),
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.keywords.tooltip"), genGroup);
        addCheckbox("filter.abstractclasses",
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.abstractclasses"),
                    PreferenceMessages
                            .getString("ContentAssistPreferences.filter.abstractclasses.tooltip"),
                    genGroup);

        // The layout is applied after the checkboxes are added. Four columns with 50 pixels of
        // horizontal spacing spread the checkboxes across the subsection.
        GridData data1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        GridLayout layout1 = new GridLayout();
        layout1.numColumns = 4; // set the number of columns here
        layout1.marginTop = 2;
        layout1.horizontalSpacing = 50;
        genGroup.setLayout(layout1);
        genGroup.setLayoutData(data1);
    }

    /**
     * Builds the sort-order table. Eight categories are shown; the data-aware and abstract-class
     * filters have no sort entry. The display labels in input and the store keys in keys list
     * those categories in the same order.
     */
    private void fillSortingSection(Composite sortParent)
    {
        // Maps each displayed label to its sort tooltip. Lookups go by the label text itself, so
        // two categories with identical label text would share one entry.
        final Map<String, String> labelTooltip = new HashMap<String, String>();
        labelTooltip.put(PreferenceMessages.getString("ContentAssistPreferences.filter.var"),
                         PreferenceMessages.getString("ContentAssistPreferences.sort.var.tooltip"));
        labelTooltip.put(PreferenceMessages.getString("ContentAssistPreferences.filter.glblvar"),
                         PreferenceMessages.getString("ContentAssistPreferences.sort.glblvar.tooltip"));
        labelTooltip.put(PreferenceMessages.getString("ContentAssistPreferences.filter.datastructures"),
                         PreferenceMessages.getString("ContentAssistPreferences.sort.datastructures.tooltip"));
        labelTooltip.put(PreferenceMessages.getString("ContentAssistPreferences.filter.prgrmStructure"),
                         PreferenceMessages.getString("ContentAssistPreferences.sort.prgrmStructure.tooltip"));
        labelTooltip.put(PreferenceMessages.getString("ContentAssistPreferences.filter.superprocedures"),
                         PreferenceMessages.getString("ContentAssistPreferences.sort.superprocedures.tooltip"));
        labelTooltip.put(PreferenceMessages.getString("ContentAssistPreferences.filter.macro"),
                         PreferenceMessages.getString("ContentAssistPreferences.sort.macro.tooltip"));
        labelTooltip.put(PreferenceMessages.getString("ContentAssistPreferences.filter.keywords"),
                         PreferenceMessages.getString("ContentAssistPreferences.sort.keywords.tooltip"));
        labelTooltip.put(PreferenceMessages.getString("ContentAssistPreferences.filter.database"),
                         PreferenceMessages.getString("ContentAssistPreferences.sort.database.tooltip"));

        String[] input = new String[] {
                PreferenceMessages.getString("ContentAssistPreferences.filter.var"),
                PreferenceMessages.getString("ContentAssistPreferences.filter.glblvar"),
                PreferenceMessages.getString("ContentAssistPreferences.filter.datastructures"),
                PreferenceMessages.getString("ContentAssistPreferences.filter.prgrmStructure"),
                PreferenceMessages.getString("ContentAssistPreferences.filter.superprocedures"),
                PreferenceMessages.getString("ContentAssistPreferences.filter.macro"),
                PreferenceMessages.getString("ContentAssistPreferences.filter.keywords"),
                PreferenceMessages.getString("ContentAssistPreferences.filter.database") };

        // For a String[] input it returns a fresh copy of the array rather than the input itself.
        // Any other input gives null.
        IStructuredContentProvider contentProvider = new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement)
            {
                if (inputElement instanceof String[])
                {
                    String[] input = (String[])inputElement;
                    String[] copy = new String[input.length];
                    System.arraycopy(input, 0, copy, 0, input.length);
                    return copy;
                }
                return null;
            }

            public void dispose()
            {
                // Do nothing
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
                // Do nothing
            }
        };
        // Tooltips come from labelTooltip by the element's string form. A label with no entry gets
        // no tooltip.
        ColumnLabelProvider labelProvider = new ColumnLabelProvider() {
            public String getToolTipText(Object element)
            {
                if (element != null)
                {
                    return labelTooltip.get(element.toString());
                }
                return null;
            }
        };
        String[] keys = new String[] { "sort.var", "sort.glblvar", "sort.ds", "sort.prgrmStructure",
                "sort.superprocedures", "sort.macro", "sort.keywords", "sort.database" };
        final SortTableFieldEditor tableFieldEditor =
                new SortTableFieldEditor(sortParent, 260, 90, labelProvider, contentProvider, keys, input);
        addField(tableFieldEditor);
        // Both buttons start disabled because no row is selected yet.
        final Button upButton = createButton(sortParent, "Move Up", null, null);
        upButton.setEnabled(false);
        final Button downButton = createButton(sortParent, "Move Down", null, null);
        downButton.setEnabled(false);

        // Recomputes the button states on each table selection. Up needs a row above it (index >
        // 0). Down needs a selected row that is not the last (0 <= index <= length - 2). With 8
        // rows, index 0 enables only Down, index 7 enables only Up, and no selection (-1) disables
        // both.
        tableFieldEditor.addSelectionListener(new Listener() {
            public void handleEvent(Event event)
            {
                int index = tableFieldEditor.getSelectedIndex();
                upButton.setEnabled(index > 0);
                downButton.setEnabled(index < tableFieldEditor.getValues().length - 1
                        && index >= 0);
            }

        });

        SelectionListener btnListener = new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Do nothing
            }

            public void widgetSelected(SelectionEvent e)
            {
                // Swaps the selected row with the one above. This relies on the selection listener
                // keeping Up disabled at index 0, where index - 1 would be out of range.
                if (e.getSource() == upButton)
                {
                    String[] orig = tableFieldEditor.getValues();
                    int index = tableFieldEditor.getSelectedIndex();

                    // Moving the row at index 1 puts it at the top, so Up is turned off. Down is
                    // always turned on because the moved row can no longer be last.
                    if (index == 1)
                    {
                        upButton.setEnabled(false);
                    }
                    downButton.setEnabled(true);

                    String temp = orig[index - 1];
                    orig[index - 1] = orig[index];
                    orig[index] = temp;
                    tableFieldEditor.setValues(orig);
                }
                else if (e.getSource() == downButton)
                {
                    String[] orig = tableFieldEditor.getValues();
                    int index = tableFieldEditor.getSelectedIndex();

                    // With 8 rows, moving index 6 down makes it the last row, so Down is turned
                    // off. Up is turned on because the moved row is no longer first. This relies
                    // on Down being disabled for the last row.
                    if (index == orig.length - 2)
                    {
                        downButton.setEnabled(false);
                    }
                    upButton.setEnabled(true);

                    String temp = orig[index + 1];
                    orig[index + 1] = orig[index];
                    orig[index] = temp;
                    tableFieldEditor.setValues(orig);
                }
            }
        };
        upButton.addSelectionListener(btnListener);
        downButton.addSelectionListener(btnListener);

        // The sorting subsection spans two columns of its parent and lays out its own children,
        // the table and the two buttons, in a three-column grid.
        GridData data = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
        data.horizontalSpan = 2;
        data.grabExcessHorizontalSpace = false;
        sortParent.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3; // set the number of columns here
        layout.marginTop = 2;
        sortParent.setLayout(layout);

    }

    /**
     * Creates a push button using the parent's font. The label and image are applied only when
     * non-null. The button is centred in its cell, takes spare horizontal space and is at least 80
     * pixels wide.
     */
    protected Button createButton(Composite parent, String label, Image image, SelectionListener listener)
    {
        final Button button = new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());
        if (label != null)
        {
            button.setText(label);
        }
        if (image != null)
        {
            button.setImage(image);
        }
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.CENTER;
        gd.grabExcessHorizontalSpace = true; 
        gd.verticalAlignment = GridData.CENTER;
        gd.minimumWidth = 80;
        button.setLayoutData(gd);
        return button;
    }
}
