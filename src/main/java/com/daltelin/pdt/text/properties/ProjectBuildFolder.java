/*
 * Shows a build tab and a source-directory tab, both working on one PROPATH container that is
 * filled from the project's current PROPATH entries. A listener notes any change to the entries in
 * that container. On OK both tabs save, and if the PROPATH changed it is written back and a full
 * build is started. If the project configuration is not usable, OK and Cancel skip the tabs.
 * dispose detaches the listener and this page's reference from the container.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.IPropathEntryChangeListener;
import com.daltelin.pdt.project.IPropathEntryChangedEvent;
import com.daltelin.pdt.project.IPropathHandler;
import com.daltelin.pdt.project.IPropathStorage;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Project property page that handles both Source Directory and Build configuration.
 */
public class ProjectBuildFolder extends PropertyPage implements IWorkbenchPropertyPage
{

	private TabFolder tabFolder;
	
	private IProject project;
	private OEProject oeproject;

	private OEBuildPage buildPage;
	private SourceDirectoryPage sourcePage;
	private PropathContainer container;
	
	/**
	 * Sets propathChanged on any entry change; the flag is never cleared inside this page.
	 */
	private IPropathEntryChangeListener propathEntryChangeListener = 
		new PropathEntryChangeListener();
	
	/**
	 * Whether the project configuration is usable; it gates the work done by performOk,
	 * performCancel and dispose.
	 */
	private boolean isValidFile;
	private boolean propathChanged;
	
	private class PropathEntryChangeListener implements IPropathEntryChangeListener
    {
		public void entryChanged(IPropathEntryChangedEvent event)
        {
			propathChanged = true;
		}
    }
	
	@Override
	protected Control createContents(Composite parent)
	{
		
		// 	 main container
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		tabFolder = new TabFolder(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 500;
		tabFolder.setLayoutData(gd);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.OEBuildPage");
		
		project = ((IResource)getElement()).getProject();
		oeproject = OEProject.getOEProject(project);
		
		// The container is shared per type; this page is registered with it as a reference and
		// removes itself in dispose.
		container = PropathContainer.getInstance(PropathContainer.Type.PROPERTY_PAGE);
		IPropathHandler propathHandler = oeproject.getPropathHandler();
		container.initializePropathEntries(this, propathHandler.getPropathEntries());
		// Storage is attached only when the handler implements IPropathStorage.
		if (propathHandler instanceof IPropathStorage)
		{
			container.setStorage((IPropathStorage)propathHandler);
		}		
		container.addChangeListener(propathEntryChangeListener);
		
		buildPage = new OEBuildPage(oeproject, getShell());
		sourcePage = new SourceDirectoryPage(oeproject, container);
		
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(Messages.getString("ProjectBuildFolder.buildtablabel"));
		item.setImage(SharedImages.IMAGE_BUILD_TAB);

		Composite comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new GridLayout());
		item.setControl(comp);
		buildPage.createContents(comp);
		
		TabItem item2 = new TabItem(tabFolder, SWT.NONE);
		item2.setText(Messages.getString("ProjectBuildFolder.sourcetablabel"));
		item2.setImage(SharedImages.IMAGE_SOURCE_FOLDER);

		Composite comp2 = new Composite(tabFolder, SWT.NONE);
		comp2.setLayout(new GridLayout());
        item2.setControl(comp2);
		sourcePage.createContents(comp2);
		
		
		// this hides the apply & default buttons in the window
		noDefaultAndApplyButton();
		
		// Checked after both tabs are built.
		isValidFile = ConfigFileManager.getConfigFileManager().isProjectConfigUsable(project);
		
		return null;
	}

	@Override
	public boolean performOk()
	{
	    if (!isValidFile)
        {
            return super.performOk();
        }
	    
		// The tabs save before the PROPATH so that their changes are in place when the build
		// starts.
		buildPage.performOk();
		sourcePage.performOk();
		
		try
        {
        	// The build is started only after the PROPATH has been saved without error, since an
        	// exception jumps past it.
        	if(propathChanged)
        	{
        		updateProjectPropath(new NullProgressMonitor());
        		OEBuildUtil.fullBuildJob(oeproject);
        	}
        }
        catch (CoreException e)
        {
			// Returning false keeps the dialog open after the error is shown.
			OEMessageUtil.messageError("Save PROPATH", e.getMessage());
			return false;
		}
		
		return super.performOk();
	}

	@Override
	public boolean performCancel()
	{

	    if (!isValidFile)
        {
            return super.performOk();
        }
	    
		sourcePage.performCancel();
		return super.performCancel();
	}

	@Override
	public void dispose()
	{
		container.removeChangeListener(propathEntryChangeListener);
		container.removeReference(this);
		// Uses the same isValidFile condition as performOk.
		if (isValidFile)
        {
            buildPage.dispose();
            sourcePage.dispose();
        }
		super.dispose();
	}

	
	private void updateProjectPropath(IProgressMonitor monitor) throws CoreException
    {
        PropathEntry[] newEntries = container.getPropathEntryArray();
        // A connected, shared runtime takes the entries through its PROPATH handler; otherwise the
        // project's own handler is used. Either way the entries are set before the file is saved.
        if(oeproject.getRuntime().isConnected() && oeproject.getRuntime().isShared()) 
        {
            // Save to server
            oeproject.getPropathHandler().setPropathEntries(newEntries);
            oeproject.getPropathHandler().savePropathFile(monitor);
        }
        else
        {
            oeproject.getOEProjectPropathHandler().setPropathEntries(newEntries);
            oeproject.getOEProjectPropathHandler().savePropathFile(monitor);
        }
        
    }
	
}
