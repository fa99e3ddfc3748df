/*
 * Labels a two-part table row for exporting connections: column 0 stays blank, column 1 shows a
 * database-connect image, and each text column from 1 on is read from the content model one index
 * lower.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ExportConnectionLabelProvider extends LabelProvider implements ITableLabelProvider {
    
    /**
     * Supplies all cell text; the constructor stores whatever it is given.
     */
    ExportImportContentModel dbcm = null;
    
    public ExportConnectionLabelProvider(ExportImportContentModel dbcm) {
        super();
        this.dbcm = dbcm;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        // Every other column, including 0, gets no image.
        if (columnIndex == 1) {
            return SharedImages.IMAGE_DB_CONNECT;
        } 
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
        
        if (columnIndex == 0) {
            return "";
        }

        // Shifted by one because column 0 has no model data: column 2 reads model index 1.
        String columnText = dbcm.getValue(element, columnIndex - 1);
        
        return columnText;
    }
}
