package com.daltelin.pdt.text.annotations.service;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.text.annotations.Annotation;
import com.daltelin.pdt.text.annotations.AnnotationHandler;
import com.daltelin.pdt.text.annotations.FieldAnnotationDetail;
import com.daltelin.pdt.text.annotations.Property;
import com.daltelin.pdt.text.annotations.Value;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ServiceMobileEditAnnotationsWizardPage extends WizardPage implements Listener,
ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack
{

    private Composite annoComposite;
    private Map<String, Object> propertyModel = new HashMap<>();
    private AnnotationHandler annotationHandler = AnnotationHandler.getInstance();
    private Annotation selectedAnnotation;
    private Value selectedValue;
    private TableViewer fieldTableViewer;
    private IStructuredSelection selection = null;
    private Combo combo;
    private Combo tempTable;
    private Combo fields;
    private Group annotationDetailGroup;
    private Combo annotationsCombo;
    private TableColumn fieldColumn1;
    private TableColumn fieldColumn2;
    private TableColumn fieldColumn3;
    private ScrolledComposite sc1;
    private Composite annoDetails;
    private Button applyBtn;
    private List<FieldAnnotationDetail> list;
    private Map<IFile, List<FieldAnnotationDetail>> fileAnnotationMap = new HashMap<>();
    private TableColumnLayout fieldTableColumnLayout;
    private Label path;
    private StackLayout layout;
    private Combo foreignKeyParentTableCombo;
    private Combo foreignKeyParentFieldCombo;
    private Text foreignKeyNameText;
    private Text foreignKeySchemaFileText;
    private String resourceName;

    private void createBrowseButton(Composite foreignKeyGroup, final Text foreignKeySchemaFileText)
    {
        Button btnBrowse = new Button(foreignKeyGroup, SWT.PUSH);
        btnBrowse.setText(Messages.BROWSE);
        btnBrowse.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                String selectedSchemaFile = browseParentSchemaFile(foreignKeySchemaFileText);
                if (!"".equals(selectedSchemaFile)){
                    setForeignKeySchema(selectedSchemaFile);
                    validateApplyButton();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
    }

    private void createParentTableCombo(Composite foreignKeyGroup,	GridData gridData)
    {
        Label label = new Label(foreignKeyGroup, SWT.NONE);
        label.setText(Messages.PARENT_TABLE);

        foreignKeyParentTableCombo = new Combo(foreignKeyGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        foreignKeyParentTableCombo.setLayoutData(gridData);
        foreignKeyParentTableCombo.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                handleParentTableSelection();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
    }

    private void enableApplyButton(boolean enable)
    {
        applyBtn.setEnabled(enable);
    }

    private void createAnnotationText()
    {
        String annoText = selectedAnnotation.getAnnotationText();
        if (selectedValue != null)
        {
            String temp = selectedValue.getAnnotationText();
            if (temp != null && !"".equals(temp))
            {
                annoText = temp;
            }
        }

        // Both combos must have a selection here, because getItem(-1) throws.
        String fieldName = fields.getItem(fields.getSelectionIndex());
        String tempTableName = tempTable.getItem(tempTable.getSelectionIndex());
        // The return sits after the item lookups, so a missing template still needs valid field
        // and temp-table selections.
        if (annoText == null)
            return;

        // replaceAll treats the pattern and the replacement as regular expressions, so a field
        // name containing '$' or '\' would be misread here; the foreign key path uses the literal
        // replace instead.
        annoText = annoText.replaceAll(Messages.FIELD_NAME, fieldName);
        for (Map.Entry<String, Object> element : propertyModel.entrySet())
        {
            String widgetLabel = element.getKey();
            Object obj = element.getValue();
            if (obj instanceof Button)
            {
                Boolean b = ((Button)obj).getSelection();
                // Checkbox placeholders become the literal text "true" or "false".
                annoText = annoText.replaceAll("%" + widgetLabel + "%", b.toString());
            }
            else if (obj instanceof Text)
            {
                String value = ((Text)obj).getText();
                if(!"".equals(value))
                {
                    annoText = annoText.replaceAll("%" + widgetLabel + "%", value);
                }
                else
                {
                    // An empty text value removes the whole optional member, including the leading
                    // comma and the quoted key, instead of leaving an empty value behind; for
                    // example `, "x" : %x%` disappears when x is blank.
                    annoText = annoText.replaceAll(",\\s*\""+widgetLabel+"\"\\s*:\\s*%"+widgetLabel+"%", value);
                }
            }
            else if (obj instanceof Combo)
            {
                Combo combo = ((Combo)obj);
                // An unselected combo leaves its %label% placeholder in the text untouched.
                if (combo.getSelectionIndex() != -1)
                    annoText = annoText.replaceAll("%" + widgetLabel + "%", combo.getItem(combo.getSelectionIndex()));
            }
            else if (obj instanceof String)
            {
                annoText = annoText.replaceAll("%" + widgetLabel + "%", (String)obj);
            }
            else if (obj instanceof org.eclipse.swt.widgets.List)
            {
                String selection = new String();
                String[] selectedItems = ((org.eclipse.swt.widgets.List) obj).getSelection();
                // Joins the picked items with ", "; for example a selection of A and B gives "A,
                // B", and an empty selection gives "".
                for (int i=0; i< selectedItems.length; i++)
                {
                    if (i !=0)
                        selection = selection.concat(", ");
                    String str = selectedItems[i];
                    selection = selection.concat(str);
                }
                annoText = annoText.replaceAll("%" + widgetLabel + "%", selection);
            }
        }

        // Regular annotations carry no foreign key name, so null is stored in that slot.
        setFileAnnotationMap(annoText, fieldName, tempTableName, null);
        validateDialog();
    }

    private void setFileAnnotationMap(String annoText, String fieldName,	String tempTableName, String fkName)
    {
        // Entries accumulate per selected file; the same list object is reused, so every add also
        // shows in the map and in the viewer input.
        if ( fileAnnotationMap.containsKey(getSelectedFile()))
        {
            list = fileAnnotationMap.get(getSelectedFile());
        }
        else
        {
            list = new ArrayList<FieldAnnotationDetail>();
        }
        list.add(new FieldAnnotationDetail(tempTableName, fieldName, annoText, getTempTablePath(tempTableName), fkName));
        fileAnnotationMap.put(getSelectedFile(), list);
        fieldTableViewer.setInput(list);
    }

    private void createForeignKeyAnnotationText()
    {
        // The %...% markers are filled in below through the Messages variable constants, which
        // must match these markers exactly or the placeholders stay in the text.
        String annoText = "@openapi.openedge.entity.foreignkey (name=\"%NAME%\", fields=\"%FIELD_NAME%\", parent=\"%PARENT_TABLE%\", parentFields=\"%PARENT_FIELDS%\").";

        final String tempTableName = tempTable.getItem(tempTable.getSelectionIndex());
        String fieldName = fields.getItem(fields.getSelectionIndex());

        // The annotation refers to the serialized field name when the temp-table declares one, and
        // to the plain name otherwise.
        fieldName = getSerializedFieldName(tempTableName, fieldName);
        annoText = annoText.replace(Messages.FIELD_NAME, fieldName);

        String parentFieldName = foreignKeyParentFieldCombo.getItem(foreignKeyParentFieldCombo.getSelectionIndex());

        // The schema text is read as a workspace-relative file path.
        IResource pResource = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(foreignKeySchemaFileText.getText()));

        String parentTableSerName = "";
        String parentTableName = foreignKeyParentTableCombo.getItem(foreignKeyParentTableCombo.getSelectionIndex());

        // Without a parsed parent unit, the plain parent table and field names from the combos are
        // used unchanged.
        ICompilationUnit pcu = createCompilationUnit(pResource.getLocation());
        if (pcu != null)
        {
            parentTableSerName = getSerializedTableName(pcu, parentTableName);
            parentFieldName = getSerializedFieldName(pcu, parentTableName, parentFieldName);
        }

        // The parent reference is qualified with resourceName, giving for example "Orders.Order"
        // for resourceName "Orders" and table "Order".
        annoText = annoText.replace(Messages.PARENT_TABLE_VARIABLE, resourceName + "." + (parentTableSerName != null ? parentTableSerName : parentTableName));
        annoText = annoText.replace(Messages.PARENT_FIELDS_VARIABLE, parentFieldName);

        String fkname = foreignKeyNameText.getText();
        annoText = annoText.replace(Messages.FOREIGN_KEY_NAME_VARIABLE, fkname);

        setFileAnnotationMap(annoText, fieldName, tempTableName, foreignKeyNameText.getText());
        validateDialog();
    }

    private String getSerializedTableName(ICompilationUnit pcu, String parentTableName)
    {
        // Based on the parent table name fetch the serialized table name
        List<TemptableDeclaration> tempTableList = pcu.getTempTables();
        Iterator iterator = tempTableList.iterator();
        TemptableDeclaration table;
        while (iterator.hasNext())
        {
            table = (TemptableDeclaration) iterator.next();
            if (!table.getName().equals(parentTableName))
                continue;
            // Returns the declared serialize name even when it is null; the caller then falls back
            // to the plain table name.
            return table.getSerializeName();
        }
        // No matching table leaves the name as it was given.
        return parentTableName;
    }

    private String getSerializedFieldName(ICompilationUnit pcu, String parentTableName, String parentFieldName)
    {
        //Based on the parent table and field name fetch the serialized field name
        if (pcu != null)
        {
            List<TemptableDeclaration> tempTableList =	pcu.getTempTables();
            // There is no break, so if several tables share the name the last match wins.
            for (TemptableDeclaration table : tempTableList){
                if (table.getName().equals(parentTableName))
                {
                    parentFieldName = getSerializedFieldName(table, parentFieldName);
                }
            }
            return parentFieldName;
        }
        return parentFieldName; //Return the original name if there is no compilation unit
    }

    private String getSerializedFieldName(String tempTableName,	String fieldName)
    {
        TemptableDeclaration ttDesc = getTempTable(tempTableName);
        if (ttDesc != null){
            //the temp-table is declared in the current compilation unit
            fieldName = getSerializedFieldName(ttDesc, fieldName);
        }
        return fieldName;
    }

    private String getSerializedFieldName(TemptableDeclaration ttDesc, String fieldName)
    {
        //Based on the tabledeclaration get the serialized field name for the fieldname passed
        IField field =  ttDesc.getColumn(fieldName);
        // The name is only replaced when the column is a FieldDeclaration with a serialize name;
        // any other IField keeps the original name.
        if (field instanceof FieldDeclaration
                && (((FieldDeclaration)field).getSerializeName() != null))
        {
            fieldName = ((FieldDeclaration)field).getSerializeName();
        }
        return fieldName;
    }

    private TemptableDeclaration getTempTable(String tempTableName)
    {
        //Find the temp-table declaration with the given name
        List<TemptableDeclaration> tempTableList = getTempTableList();
        Iterator iterator = tempTableList.iterator();
        TemptableDeclaration table;
        while (iterator.hasNext())
        {
            table = (TemptableDeclaration) iterator.next();
            if (!table.getName().equals(tempTableName))
                continue;
            return table;
        }
        return null;
    }

    private String getTempTablePath(String tempTableName)
    {
        // Defaults to the selected file's location when no temp-table matches.
        String filePath = getSelectedFile().getLocation().toOSString();
        List<TemptableDeclaration> tempTables = getTempTableList();
        if (tempTables != null && !tempTables.isEmpty())
        {
            Iterator iterator = tempTables.iterator();
            TemptableDeclaration element;
            while (iterator.hasNext())
            {
                element = (TemptableDeclaration)iterator.next();
                // This matches on getTableName, while the other lookups match on getName.
                if (element.getTableName().equals(tempTableName))
                {
                    filePath = element.getFileName();
                    // A null file name means the temp-table is declared in the selected file
                    // itself.
                    if (filePath == null) //It is a temp-table defined in current file
                        filePath = getSelectedFile().getLocation().toOSString();
                    break;
                }
            }
        }
        return filePath;
    }

    private List<TemptableDeclaration> getTempTableList() {
        List<TemptableDeclaration> tempTableList = null;
        ICompilationUnit cu = getCunit();
        if (cu != null){
            tempTableList = cu.getTempTables();
        }
        return tempTableList;
    }

    private void createAnnotationLayout(String annotation)
    {
        clearAnnotationDetailGroup();
        propertyModel.clear();
        // A new annotation starts without a chosen value, so createAnnotationText uses the
        // annotation's own template until a child combo picks one.
        selectedValue = null;
        selectedAnnotation = annotationHandler.getAnnotation(annotation);
        Property property = null;
        Map<String, Property> properties = annotationHandler.getProperties(annotation);
        for (Map.Entry<String, Property> element : properties.entrySet())
        {
            property = element.getValue();
            createProperties(property, element.getKey());
        }
        // Recomputes the scroll size after widgets change, or new rows would be clipped inside the
        // scrolled composite.
        sc1.setMinSize(annoComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        annotationDetailGroup.layout(true);
        // Brings the detail group to the top of the stack layout.
        layout.topControl = annotationDetailGroup;
        annoComposite.layout(true);
    }

    private Map<String, Property> getProperty(Map<String, Value> values,
            String name)
            {
        Set<String> keys = values.keySet();
        Map<String, Property> properties = null;
        for (String key : keys)
        {
            // Returns null when no key matches, and the caller then skips building child
            // properties.
            if (key.equals(name))
            {
                properties = values.get(key).getProperties();
                break;
            }
        }
        return properties;
            }


    private void createProperties(final Property property, final String label){

        if (property == null)
            return;

        // Properties without an editor get no widget; their default string is substituted directly
        // into the template.
        if (property.getEditor() == null)
        {
            propertyModel.put(label, property.getDefaultValue());
        }
        else
        {
            String labelText = label;
            if (property.getLabel() != null ){
                labelText = property.getLabel();
            }
            switch (property.getEditor())
            {
            case "TextInput":
            case "NumberInput":
            case "IntegerInput":
                Label l = new Label(annotationDetailGroup, SWT.NULL);
                l.setText(labelText + ":");
                final Text t = new Text(annotationDetailGroup, SWT.SINGLE|SWT.BORDER);
                if(property.getDefaultValue() != null) {
                    t.setText(property.getDefaultValue());
                }
                // The editor kind is stored on the widget so readers of the Text can tell text,
                // number and integer inputs apart.
                t.setData(property.getEditor());
                propertyModel.put(label, t);
                t.addModifyListener(new ModifyListener() {

                    @Override
                    public void modifyText(ModifyEvent e) {
                    }
                });
                break;
            case "ToggleBox":
                // The checkbox comes before its label, unlike the other editors.
                final Button b = new Button(annotationDetailGroup, SWT.CHECK);
                if (property.getDefaultValue() != null)
                {
                    Boolean sel = Boolean.parseBoolean(property.getDefaultValue());
                    b.setSelection(sel);
                }
                propertyModel.put(label, b);
                Label l1 = new Label(annotationDetailGroup, SWT.NULL);
                l1.setText(labelText + ":");
                break;
            case "ComboBox":
                Label l2 = new Label(annotationDetailGroup, SWT.NULL);
                l2.setText(labelText + ":");
                final Combo combo = new Combo(annotationDetailGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
                final List<String> items = property.getItems();
                //populate combo with values
                if (items.size() > 0)
                {
                    String[] itemsArray; //Array used to sort and load after loading it from List of items
                    // An item starting with "@" names a value set; its keys become the choices
                    // instead of the literal items.
                    if (items.get(0).startsWith("@"))
                    {
                        Map<String, Value> map1 = annotationHandler.getValues(items.get(0));
                        itemsArray = map1.keySet().toArray(new String[map1.keySet().size()]);
                    }
                    else
                        itemsArray = items.toArray(new String[property.getItems().size()]);

                    // The items are sorted, so the default is found by indexOf rather than by its
                    // original position.
                    Arrays.sort(itemsArray);
                    combo.setItems(itemsArray);
                }
                propertyModel.put(label, combo);
                if (property.getDefaultValue() != null){
                    // A default that is not among the items gives index -1, and select(-1) leaves
                    // the combo without a selection.
                    combo.select(combo.indexOf(property.getDefaultValue()));
                }else{
                    combo.select(0);
                }
                if (property.isHasChildProperties())
                {
                    combo.addSelectionListener(new SelectionListener() {

                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            enableApplyButton(true);
                            propertyModel.clear();
                            // Clearing the model drops every property registered before this
                            // combo, so only this combo and the child properties built below feed
                            // later annotation text.
                            propertyModel.put(label, combo);
                            String selection = combo.getItem(combo.getSelectionIndex());
                            Map<String, Property> map = getProperty(annotationHandler.getValues(items.get(0)), selection);
                            selectedValue = ServiceMobileEditAnnotationsWizardPage.this.getValue(selection, items.get(0));
                            // dispose the child property widgets, keeping the combo and its label
                            int size = annotationDetailGroup.getChildren().length;
                            // Stops above index 1 so the first two children, this combo's label
                            // and the combo itself, survive; this assumes they are the group's
                            // first two children, which holds only when the combo was the first
                            // property laid out.
                            for (int i=size -1; i>1; i--)
                            {
                                annotationDetailGroup.getChildren()[i].dispose();
                            }
                            sc1.setMinSize(annoComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                            annotationDetailGroup.layout(true);
                            if (map != null)
                            {
                                for (Map.Entry<String, Property> element : map.entrySet())
                                {
                                    createProperties(element.getValue(), element.getKey());
                                }
                            }
                        }

                        @Override
                        public void widgetDefaultSelected(SelectionEvent e) {}
                    });
                }
                // Fires the selection listener once at build time, so a combo with child
                // properties shows the children of its initial item without the user touching it;
                // for a combo without children there is no listener and this does nothing.
                combo.notifyListeners(SWT.Selection, new Event());
                break;
            case "PickList":
                Label l3 = new Label(annotationDetailGroup, SWT.NULL);
                l3.setText(labelText + ":");
                final org.eclipse.swt.widgets.List lst = new org.eclipse.swt.widgets.List(annotationDetailGroup, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
                lst.setItems(property.getItems().toArray(new String[property.getItems().size()]));
                if (property.getDefaultValue() != null){
                    // Defaults are split on plain commas, with no trimming, so "a, b" selects "a"
                    // and " b".
                    String[] defaultsSplits = property.getDefaultValue().split(",");
                    lst.setSelection(defaultsSplits);
                }
                propertyModel.put(label, lst);
            }
        }
        sc1.setMinSize(annoComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        annotationDetailGroup.layout(true);
    }

    private Value getValue(String item, String valueName)
    {
        HashMap<String, Value> value = annotationHandler.getValues(valueName);
        Set<Entry<String, Value>> entrySet = value.entrySet();
        Value value2 = null;
        Iterator<Entry<String, Value>> iterator = entrySet.iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Value> element = iterator.next();
            if (element.getKey().equals(item))
            {
                value2 = element.getValue();
                break;
            }
        }
        return value2;
    }

    private void createFieldTableColumns()
    {
        fieldTableColumnLayout = new TableColumnLayout();

        TableViewerColumn viewerCol1 = new TableViewerColumn(fieldTableViewer, SWT.NONE);
        fieldColumn1 = viewerCol1.getColumn();
        fieldColumn1.setText(Messages.TEMP_TABLES);
        viewerCol1.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                FieldAnnotationDetail field = (FieldAnnotationDetail) element;
                return field.getTempTable();
            }
        });
        // The weights are relative: 20, 20 and 80, so the annotation column gets two thirds of the
        // width.
        fieldTableColumnLayout.setColumnData(fieldColumn1, new ColumnWeightData(20));

        TableViewerColumn viewerCol2 = new TableViewerColumn(fieldTableViewer, SWT.NONE);
        fieldColumn2 = viewerCol2.getColumn();
        fieldColumn2.setText(Messages.FIELDS);
        viewerCol2.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                FieldAnnotationDetail field = (FieldAnnotationDetail) element;
                return field.getField();
            }
        });
        fieldTableColumnLayout.setColumnData(fieldColumn2, new ColumnWeightData(20));

        TableViewerColumn viewerCol3 = new TableViewerColumn(fieldTableViewer, SWT.NONE);
        fieldColumn3 = viewerCol3.getColumn();
        fieldColumn3.setText(Messages.ANNOTATIONS);
        viewerCol3.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                FieldAnnotationDetail field = (FieldAnnotationDetail) element;
                return field.getAnnotaion();
            }
        });
        fieldTableColumnLayout.setColumnData(fieldColumn3, new ColumnWeightData(80));

    }

    private void handleFieldSelection(SelectionEvent e)
    {
        // The annotation list is filled only on the first field selection; later field changes
        // keep the current choice.
        if (annotationsCombo.getItemCount() == 0)
        {
            List<String> annotationList = annotationHandler.getAnnotations("field");
            if (annotationList == null){
                // The handler can return null, so an empty list still lets "Foreign Key" be
                // offered.
                annotationList = new ArrayList<String>();
            }
            // add foreign key under field
            annotationList.add("Foreign Key");
            Collections.sort(annotationList);
            annotationsCombo.setItems(annotationList.toArray(new String[annotationList.size()]));
            // Index 1 is chosen after sorting, so the preselected entry depends on the sort order;
            // a list holding only "Foreign Key" has no index 1 and ends up with no selection.
            annotationsCombo.select(1);
            // Programmatic select does not fire listeners, so the event is sent explicitly to
            // build the layout for the chosen annotation.
            annotationsCombo.notifyListeners(SWT.Selection, new Event());
        }
    }

    private void handleTempTableSelection(SelectionEvent e)
    {
        int index = tempTable.getSelectionIndex();
        if(index >= 0)
        {
            String tempTableName = tempTable.getItem(index);
            List<String> fieldNames = getFieldNames(tempTableName);
            String filePath = getTempTablePath(tempTableName);
            IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();

            // The path is shown relative to the workspace root.
            String relative = new Path(filePath).makeRelativeTo(workspacePath).toOSString();
            path.setText(relative);
            annoDetails.layout(true);
            Collections.sort(fieldNames);
            fields.setItems(fieldNames.toArray(new String[fieldNames.size()]));
            // Selecting the first field and firing the event makes the annotation combo populate
            // on the first temp-table choice.
            fields.select(0);
            fields.notifyListeners(SWT.Selection, new Event());
        }
    }

}
