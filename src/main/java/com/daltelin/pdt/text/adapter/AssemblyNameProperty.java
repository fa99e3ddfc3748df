/*
 * Describes the read-only name entry of an assembly's property sheet. It reads its category,
 * description and display name from the Messages bundle and uses its class as its id.
 */
package com.daltelin.pdt.text.adapter;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class AssemblyNameProperty implements
		IPropertyDescriptor {

	public AssemblyNameProperty() {
		super();
	}

	/* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#createPropertyEditor(org.eclipse.swt.widgets.Composite)
     */
    public CellEditor createPropertyEditor(Composite parent) {
        // Null here leaves the name entry without an editor, so it stays read-only in the sheet.
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#getCategory()
     */
    public String getCategory() {
        return Messages.AssemblyNameProperty_CATEGORY;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#getDescription()
     */
    public String getDescription() {
        return Messages.AssemblyNameProperty_DESCRIPTION;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#getDisplayName()
     */
    public String getDisplayName() {
        return Messages.AssemblyNameProperty_DISPLAY_NAME;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#getFilterFlags()
     */
    public String[] getFilterFlags() {
        // No filter flags are set, because the array is empty.
        return new String[0];
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#getHelpContextIds()
     */
    public Object getHelpContextIds() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#getId()
     */
    public Object getId() {
        // The id is the class object itself, so every instance shares one id that can be compared
        // with AssemblyNameProperty.class.
        return this.getClass();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#getLabelProvider()
     */
    
    public ILabelProvider getLabelProvider() {
        return new LabelProvider();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#isCompatibleWith(org.eclipse.ui.views.properties.IPropertyDescriptor)
     */
    public boolean isCompatibleWith(IPropertyDescriptor anotherProperty) {
    	// Compatible only with another AssemblyNameProperty, since Class objects compare by
    	// identity. A null id on the other descriptor raises NullPointerException.
    	return anotherProperty.getId().equals(getId());
    }

}
