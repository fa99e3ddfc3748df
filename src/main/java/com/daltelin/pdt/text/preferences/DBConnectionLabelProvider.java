/*
 * Supplies table labels for database connections: column 0 shows the shared DB-connect image and
 * the other columns show none.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.project.connection.DBConnectionModel;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DBConnectionLabelProvider extends LabelProvider implements
        ITableLabelProvider {

    DBConnectionModel dbcm;
    
    public DBConnectionLabelProvider(DBConnectionModel dbcm) {
        this.dbcm = dbcm;
    }


    public Image getColumnImage(Object element, int columnIndex) {
        if (columnIndex == 0 )
            return SharedImages.IMAGE_DB_CONNECT;
        else
            return null;
            
    }

    /**
     * Text for every column is delegated to the model given at construction, using the element and
     * column index.
     */
    public String getColumnText(Object element, int columnIndex) {
        String columnText = dbcm.getValue(element, columnIndex);
        return columnText;
    }
}
