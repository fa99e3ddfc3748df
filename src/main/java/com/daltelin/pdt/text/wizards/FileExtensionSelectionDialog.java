package com.daltelin.pdt.text.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;

/**
 * Resource list dialog that can be narrowed to files of a single extension.
 */
public class FileExtensionSelectionDialog extends ResourceListSelectionDialog {    
    String ext;
    
    
    /**
     * Constructor.
     *
     * @param parent parent shell
     * @param container container to search for files
     */
    public FileExtensionSelectionDialog(Shell parent, IContainer container, int typeMask) {
        super(parent, container,typeMask);
       
    }

    /**
     * Constructor.
     *
     * @param parent parent shell
     * @param resources resources to search for files
     */
    public FileExtensionSelectionDialog(Shell parent, IResource[] resources) {
        super(parent, resources);
       
    }

    /*
     * @see ResourceListSelectionDialog.select(IResource)
     */
    protected boolean select(IResource resource) {
    	if(ext!=null)
    		return ext.equals(resource.getFileExtension());
    	else
    		return true;
    }
    
    /**
     * Pass null to remove the filter; the extension is given without a leading dot.
     */
    public void setFilterExtension(String ext) {
    	this.ext=ext;
    }
}
