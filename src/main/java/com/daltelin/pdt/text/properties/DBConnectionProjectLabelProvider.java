/*
 * Table label provider for database connection rows. Column 0 is always blank, and only column 1
 * gets the connection image. Text for column n, from 1 up, is the connection profile's value n-1.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.connection.DatabaseConnectionReference;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DBConnectionProjectLabelProvider extends LabelProvider implements
		ITableLabelProvider
{
	public Image getColumnImage(Object element, int columnIndex)
	{
		if (columnIndex == 1)
		{
			return SharedImages.IMAGE_DB_CONNECT;
		}

		else
		{
			return null;
		}
	}

	public String getColumnText(Object element, int columnIndex)
	{
		if (columnIndex == 0)
		{
			return "";
		} 
		else
		{
			if (element instanceof DatabaseConnectionReference)
			{
				DatabaseConnectionReference ref = (DatabaseConnectionReference) element;
				// Shifted by one because column 0 is blank: column 1 shows profile value 0, column
				// 2 shows value 1.
				return ref.getConnectionProfile().getValue(columnIndex - 1);
			}
			return "";
		}
	}
}
