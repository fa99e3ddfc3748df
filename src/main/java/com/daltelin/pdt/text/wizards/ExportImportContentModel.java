/*
 * Loads connection profiles, either from a connection file at a given path or from the workspace
 * manager, and wraps each one in a DatabaseConnectionReference for table viewers. Content
 * providers take the references through getElements. Label providers take cell text through
 * getValue, which asks the wrapped profile for a column.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.connection.DatabaseConnectionReference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.xml.sax.ErrorHandler;

public class ExportImportContentModel {

	private List<DatabaseConnectionReference>list;
	
	public ExportImportContentModel(IPath path){
		this(path, null);
	}
	
	public ExportImportContentModel(IPath path, ErrorHandler errorHandler){
		
		DatabaseConnectionProfile dbcp[];
		list = new ArrayList<>();

		try{

			// A null or empty path selects the workspace's profiles; otherwise the file is read
			// with the given error handler, which is null when the one-argument constructor is
			// used.
			if(path != null && !path.isEmpty()){
				dbcp = OEProjectPlugin.getDefault().getDatabaseConnectionManager()
						.readDatabaseConnectionFile(path, true, errorHandler);
			}
			else{
				dbcp = OEProjectPlugin.getDefault()
						.getDatabaseConnectionManager().getDatabaseConnectionProfiles();
			}
			if (dbcp != null) {
				for (int i = 0; i < dbcp.length; i++) {
					DatabaseConnectionProfile object = dbcp[i];
					list.add(new DatabaseConnectionReference(object));
				}
			}
		}
		catch (Exception e) {
			// Any failure is logged and leaves the list with whatever was added so far, so
			// getElements then returns those references, possibly none.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}

	}
	
	/**
	 * Returns DatabaseConnectionReference objects.
	 * 
	 * @return DatabaseConnectionReference[]
	 */
	public DatabaseConnectionReference[] getElements() {
		return list.toArray(new DatabaseConnectionReference[list.size()]);
	}

	/**
	 * Returns the string value of the given column index
	 * 
	 * @param element
	 *            a DatabaseConnectionReference
	 * @param col
	 *            the column index
	 * @return String 
	 */
	public String getValue(Object element, int col) {
		DatabaseConnectionReference e = (DatabaseConnectionReference) element;
		return e.getConnectionProfile().getValue(col);
	}

}
