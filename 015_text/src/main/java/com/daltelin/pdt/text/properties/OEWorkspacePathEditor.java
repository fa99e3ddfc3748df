package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.util.ProjectPdtUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class OEWorkspacePathEditor extends OEPathEditor
{
    public final static String FOLDER_SELECTION = "Folder Selection";
	/**
	 * The editor picks a folder through a workspace folder dialog instead of a plain file chooser.
	 */
	public OEWorkspacePathEditor(String name, String labelText, Composite parent)
	{
		super(name, labelText, parent);
		
	}

	@Override
	protected String changePressed()
	{
		return getWorkspaceDirectory();
	}
	
	private String getWorkspaceDirectory()
	{
	    return ProjectPdtUtil.openFolderDialog (Display.getDefault().getActiveShell(),  getTextControl().getText(), FOLDER_SELECTION, 1);
	}
	
	@Override
	protected boolean validateFields()
	{
		boolean fieldsok = true;

		// validate resource field
		String filePath = getTextControl().getText();
		// A platform:/resource path is first resolved to a file system path; if that fails the
		// text is greyed and the field is invalid.
		if(CorePdtUtil.isNotEmptyOrNull(filePath)) 
		{
		    try 
		    {
		        filePath = ProjectPdtUtil.resolvePlatformResourceURI(filePath.trim());
	        }
	        catch (IOException e) 
	        {
	            getTextControl().setForeground (new Color(null, 200, 200, 200));
                return false;
	        }		    
		}
		
		if (CorePdtUtil.isNotEmptyOrNull(filePath))
		{
			IPath path = new Path(filePath);	
			// The current foreground colour is disposed before it is replaced, so the grey Color
			// created for a missing path is not leaked.
			getTextControl().getForeground().dispose();
			File file = path.toFile();
			// A missing path only greys the text; the field still counts as valid.
			if(file != null && file.exists())
			   getTextControl().setForeground (null);
			else
			   getTextControl().setForeground (new Color(null, 200, 200, 200));
			
		}
		else
		{
			getTextControl().setForeground (null);
		}			
		
		return fieldsok;
	}	
}
