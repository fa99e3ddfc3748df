/*
 * A path editor whose change action opens a folder dialog seeded with the current text, and whose
 * validation greys the text when the path cannot be resolved or does not exist. validateFields
 * returns false only when resolving a platform:/resource URI throws. Otherwise it returns true,
 * and a missing folder only changes the text colour.
 */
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
    /**
     * Title passed to the folder dialog.
     */
    public final static String FOLDER_SELECTION = "Folder Selection";
    /**
     * Created the first time grey is needed and set back to null after it is disposed.
     */
    private Color greyColor;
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
	    // The dialog starts from whatever the text field currently holds.
	    return ProjectPdtUtil.openFolderDialog (Display.getDefault().getActiveShell(),  getTextControl().getText(), FOLDER_SELECTION, 1);
	}
	
	@Override
	protected boolean validateFields()
	{
		boolean fieldsok = true;

		// validate resource field
		String filePath = getTextControl().getText();
		if(CorePdtUtil.isNotEmptyOrNull(filePath)) 
		{
		    try 
		    {
		        // A resolution failure greys the text and is the only case in which the method
		        // returns false.
		        filePath = ProjectPdtUtil.resolvePlatformResourceURI(filePath.trim());
	        }
	        catch (IOException e) 
	        {
	            setGreyForeground(true);
                return false;
	        }		    
		}
		
		if (CorePdtUtil.isNotEmptyOrNull(filePath))
		{
			IPath path = new Path(filePath);	
			// The grey Color owned by this editor is reused and disposed when it is no longer
			// shown, so the grey Color created for a missing path is not leaked.
			File file = path.toFile();
			if(file != null && file.exists())
			   setGreyForeground(false);
			else
			   setGreyForeground(true);
			
		}
		else
		{
			setGreyForeground(false);
		}			
		
		return fieldsok;
	}	

	private void setGreyForeground(boolean grey)
	{
		if (grey && greyColor == null)
			greyColor = new Color(null, 200, 200, 200);
		// The foreground is reset to the default before the colour is disposed, so the control
		// never holds a disposed Color.
		getTextControl().setForeground(grey ? greyColor : null);
		if (!grey && greyColor != null)
		{
			greyColor.dispose();
			greyColor = null;
		}
	}
}
