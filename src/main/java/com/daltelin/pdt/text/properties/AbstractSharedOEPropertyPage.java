package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.IProjectPropertyModifier;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Common base for all Property/Preference Pages
 * 
 */
public abstract class AbstractSharedOEPropertyPage extends PropertyPage
		implements IWorkbenchPreferencePage, IWorkbenchPropertyPage, IProjectPropertyModifier,
		OEPropertyPageUIManager.IOEPropertyPageUIListener
{
    protected OEPropertyStore m_oePropertyStore;
    /**
     * Every property page must have an constants of this  type to refer corresponding help context   
     * @return
     */
    public abstract String getHelpContextId();
    
    
    /**
     * Return whether the current page is property or preference page. If it return <code>true</code> it means current page is an property page. <p>
     * @return <code>true</code> if it is a Property Page and <code> false </code> if it is Preference Page.
     */
    public boolean isPropertyPage()
    {
    	// Eclipse sets an element only on property pages, so a null element means this page was
    	// opened as a workspace preference page.
    	if(getElement() != null)
    		return true;
    	return false;
    }
    
	public void init(IWorkbench workbench)
	{
	}
     
	
	/**
	 * Returns the project for this page.  The project comes from the element the
	 * receiver is adapted to.  If the element cannot be adapted, <b>null</b>
	 * is returned.
	 * 
	 * @return an <code>IProject</code> or <b>null</b>
	 */
	public IProject getProject() 
	{
		IProject proj = null;
		IAdaptable element = getElement();
		if (element != null) {
			// Adapting rather than casting lets pages opened on any adaptable element still
			// resolve a project; the result is null when the element has no project adapter.
			proj = getElement().getAdapter(IProject.class);
		}
		return proj;
	}
	
	 protected   void createOEPropertyStore()
    {
		// The element is set only when the page is opened on a resource, so a property page stores
		// values per project while a preference page writes to the plugin's shared preference
		// store under the "sharedavm" key.
		if (isPropertyPage())
			m_oePropertyStore = new OEPropertyStore(getProject());
		else
			m_oePropertyStore = new OEPropertyStore(OEProjectPlugin.getDefault().getPreferenceStore(),"sharedavm");
    }
}
