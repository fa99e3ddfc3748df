/*
 * Workbench view that hosts an ObjectBrowserForm and wires toolbar and menu actions to it.
 * Browsing state lives in the ObjectBrowserManager singleton: the browse mode and the last input
 * are read back from it when the view is created. The view registers as a listener with the
 * manager and unregisters on dispose. Switching to project mode, the Refresh action and update
 * events in project mode run a background job that resets the manager. A done-listener then pushes
 * fresh input to the form on the UI thread through syncExec. At creation, when
 * OTM.ASSEMBLY_SUPPORT is set, the view also checks that the required assemblies exist and records
 * the result with OTM.setIsAvailable.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.otm.OTM;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.runtime.BgJob;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.project.objectbrowser.ClassBrowserEvent;
import com.daltelin.pdt.project.objectbrowser.ObjectBrowserManager;
import com.daltelin.pdt.text.OEPlugin;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * View for browsing CLR references (assemblies, modules, classes, methods,
 * fields, properties).
 */
public class ObjectBrowserView extends ViewPart implements ObjectBrowserManager.IClassBrowserListener
{
    public static final String VIEW_ID = "com.daltelin.pdt.text.views.ClassBrowserView";
    
    /**
     * Browse by Project mode.
     */
    public static final int BROWSE_BY_PROJECT = 1;

    /**
     * Browse by Resource mode.
     */
    public static final int BROWSE_BY_RESOURCE = 0;

    private ObjectBrowserForm objectBrowserForm;

    private Action browseByResource;

    private Action browseByProject;

    private Action backwardNavigation;

    private Action forwardNavigation;
    
    private Action collapseAll;
    
    /**
     * Starts in resource mode, but createPartControl immediately replaces it with the mode stored
     * in the manager. setBrowseMode keeps the field and the manager in step.
     */
    private int browseMode = BROWSE_BY_RESOURCE;

    /**
     * Creates an object browser with toolbar and pulldowns.
     *  
     */
    public ObjectBrowserView()
    {
        super();
    }

    public void createPartControl(Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.daltelin.pdt.text.ClassBrowserView");

        // The order matters. The form must exist before createMenu, which asks it for its global
        // actions. The toolbar actions must exist before setBrowseMode, which sets their checked
        // state.
        createComposite(parent);
        createToolbar();
        createMenu();
        if (OTM.ASSEMBLY_SUPPORT)
            checkClassBrowserDependencies();
        Display display = Display.getCurrent();
        if (display != null) {
            // Runs the manager's getInstance call under a busy cursor when on the UI thread. The
            // returned instance is not used here.
            BusyIndicator.showWhile(display, new Runnable() {
                public void run() {
                    ObjectBrowserManager.getInstance();
                }
            });
        }
        // Paired with removeClassBrowserListener in dispose, so a closed view stops receiving
        // events.
        ObjectBrowserManager.getInstance().addClassBrowserListener(this);

        objectBrowserForm.intializeForm();
        // Restores the mode kept by the manager, so a reopened view shows the same mode as before.
        // This also sets the form's input.
        setBrowseMode(ObjectBrowserManager.getInstance().getBrowseMode());
        resetPreservedInput();
    }

    /**
     * Inits the form with the input preserved by the ObjectBrowserManager.
     */
    private void resetPreservedInput()
    {
        // Nothing is restored when the manager has no last input. Otherwise the form gets back the
        // expanded elements, member elements and both selections.
        if (ObjectBrowserManager.getInstance().getLastInput() != null)
            objectBrowserForm.resetPreservedInput(ObjectBrowserManager.getInstance()
                    .getLastInput(), ObjectBrowserManager.getInstance()
                    .getExpandedBrowserElements(), ObjectBrowserManager
                    .getInstance().getLastMemberElements(),
                    ObjectBrowserManager.getInstance().getBrowserSelection(),
                    ObjectBrowserManager.getInstance()
                            .getLastMemberSelection());
    }

    public void dispose()
    {
        ObjectBrowserManager.getInstance().removeClassBrowserListener(this);
        super.dispose();
    }

    /**
     * Checks to ensure the assembly dependencies are available by checking the
     * following dlls will all be available at runtime: ASSEMBLY_CLRAPI,
     * Progress.Messages, ASSEMBLY_CLRBRIDGE, Progress.Telerik and
     * JNILibraryPathName. Missing Progress.NetUI.NetCore or
     * Progress.clrbridge.netcore is only logged. If the required dlls are not
     * available, a message will be shown to the user.
     *  
     */
    public void checkClassBrowserDependencies()
    {
        // Without the platform plugin the check is skipped, and OTM availability is left as it
        // was.
        if (PlatformPlugin.getDefault() == null)
            return;
        
        // Each required assembly is checked only while ok is still true, so the first missing one
        // stops the chain. For example, if the second file is missing, the third and fourth are
        // never looked at. A null load directory skips all the file checks.
        boolean ok = true;
        StringBuilder msg = new StringBuilder();
        String assemblyDir = OTM.getAssemblyLoadDirectory();
        if (assemblyDir == null)
            ok = false;
        IPath assemblyPath = null;
        File file = null;
        if (ok) {
            assemblyPath = new Path(assemblyDir);
            file = new File(assemblyPath.append(OTM.ASSEMBLY_CLRAPI).addFileExtension("dll").toOSString());
            if (!file.isFile())
                ok = false;
        }
        if (ok) {
            file = new File(assemblyPath.append("Progress.Messages").addFileExtension("dll").toOSString());
            if (!file.isFile())
                ok = false;
        }            
        if (ok) {
            file = new File(assemblyPath.append(OTM.ASSEMBLY_CLRBRIDGE).addFileExtension("dll").toOSString());
            if (!file.isFile())
                ok = false;
        }            
        if (ok) {
            file = new File(assemblyPath.append("Progress.Telerik").addFileExtension("dll").toOSString());
            if (!file.isFile())
                ok = false;
        }
        
        // Any missing required assembly produces a warning and marks OTM unavailable. The return
        // skips the optional assemblies and the JNI library check.
        if (!ok) {
            MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    "Error", "Dependencies for the Class Browser could not be found. No content is available for the Class Browser view.");
            OTM.setIsAvailable(false);
            return;
        }
        
        // The two optional assemblies are only logged under code 20040; they never change ok, so
        // the view still works without them.
        File netUINetCore = new File(
                assemblyPath.append("Progress.NetUI.NetCore").addFileExtension("dll").toOSString());
        if (!netUINetCore.exists() || !netUINetCore.isFile()) {
            OECommonServicesPlugin.log("com.daltelin.pdt.text",
                    "Dependency for the Class Browser could not be found : Progress.NetUI.NetCore." +
                    " Could not find the Progress.NetUI.NetCore.dll in the location "
                            + assemblyPath.toOSString(),
                            20040);
        }
        File clrBridgeNetCore = new File(
                assemblyPath.append("Progress.clrbridge.netcore").addFileExtension("dll").toOSString());
        if (!clrBridgeNetCore.exists() || !clrBridgeNetCore.isFile()) {
            OECommonServicesPlugin.log("com.daltelin.pdt.text",
                    "Dependency for the Class Browser could not be found : Progress.clrbridge.netcore."
                            + " Could not find the Progress.clrbridge.netcore.dll in the location "
                            + assemblyPath.toOSString(),
                            20040);
        }

        // A null JNI library name passes the check. A name that is not an existing file fails it,
        // and its path becomes the only entry in msg.
        String libraryPathName = OTM.getJNILibraryPathName();
        file = (libraryPathName != null) ? new File(libraryPathName) : null;
        if (file != null && !file.isFile()) {
            ok = false;
            msg.append("\n\t" + file.getPath());
        }
        
        // Sets availability to the JNI result. The error dialog is shown only when availability
        // reads back as false, and it lists the missing path.
        OTM.setIsAvailable(ok);
        if (!OTM.isAvailable()) {
            MessageDialog
                    .openError(PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow().getShell(), "Error",
                            "Dependencies for the Class Browser could not be found. "
                                    + "No content can be displayed."
                                    + "\nCheck that the following dlls are available; "
                                    + "then restart the session: " + msg.toString());
        }
    }

    public void setFocus()
    {
        objectBrowserForm.setFocus();
    }

    /**
     * Creates composite with tree and table viewers
     *  
     */
    private void createComposite(Composite parent)
    {
        // The form is given a reference back to this view, which it needs to call the
        // enable*Button methods.
        objectBrowserForm = new ObjectBrowserForm(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH
                | GridData.VERTICAL_ALIGN_FILL);
        objectBrowserForm.setLayoutData(gridData);
        objectBrowserForm.setView(this);
    }

    /**
     * Creates toolbar
     *  
     */
    private void createToolbar()
    {
        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager toolBar = actionBars.getToolBarManager();

        backwardNavigation = new Action() {
            public void run()
            {
                objectBrowserForm.back();
            }
        };
        backwardNavigation.setImageDescriptor(PlatformUI.getWorkbench()
                .getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
        backwardNavigation.setDisabledImageDescriptor(PlatformUI.getWorkbench()
                .getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_BACK_DISABLED));
        backwardNavigation.setToolTipText("Back");
        // Back and forward start disabled. The form turns them on through enableBackButton and
        // enableForwardButton as its history grows.
        backwardNavigation.setEnabled(false);
        toolBar.add(backwardNavigation);

        forwardNavigation = new Action() {
            public void run()
            {
                objectBrowserForm.forward();
            }
        };
        forwardNavigation.setImageDescriptor(PlatformUI.getWorkbench()
                .getSharedImages().getImageDescriptor(
                        ISharedImages.IMG_TOOL_FORWARD));
        forwardNavigation.setDisabledImageDescriptor(PlatformUI.getWorkbench()
                .getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD_DISABLED));
        forwardNavigation.setText("Forward");
        forwardNavigation.setToolTipText("Forward");
        forwardNavigation.setEnabled(false);
        toolBar.add(forwardNavigation);
        
        toolBar.add(new Separator());
        
        browseByResource = new Action() {
            public void run()
            {
                setBrowseMode(BROWSE_BY_RESOURCE);
            }
        };
        browseByResource.setToolTipText("Browse by Resource");
        browseByResource.setImageDescriptor(OEPlugin.imageDescriptorFromPlugin(
                "com.daltelin.pdt.text", "icons/16/browse_resource.gif"));
        // Reflects the field's value at creation time; setBrowseMode updates both check marks
        // later.
        browseByResource.setChecked(browseMode == BROWSE_BY_RESOURCE);
        toolBar.add(browseByResource);

        browseByProject = new Action() {
            public void run()
            {
                setBrowseMode(BROWSE_BY_PROJECT);
            }
        };
        browseByProject.setToolTipText("Browse by Project");
        browseByProject.setImageDescriptor(OEPlugin.imageDescriptorFromPlugin(
                "com.daltelin.pdt.text", "icons/16/browse_project.gif"));
        browseByProject.setChecked(browseMode == BROWSE_BY_PROJECT);
        toolBar.add(browseByProject);

        toolBar.add(new Separator());

        Action addReference = new Action() {
            public void run()
            {
                objectBrowserForm.processGetExternalReferences();
            }
        };
        addReference.setToolTipText("Add External Resources");
        addReference.setImageDescriptor(OEPlugin.imageDescriptorFromPlugin(
                "com.daltelin.pdt.text", "icons/16/add_reference.gif"));
        toolBar.add(addReference);
        
        toolBar.add(new Separator());
        
        collapseAll = new Action() {
            public void run()
            {
                objectBrowserForm.collapseAll();
            }
        };
        collapseAll.setToolTipText("Collapse All");
        collapseAll.setImageDescriptor(
                OEPlugin.imageDescriptorFromPlugin("com.daltelin.pdt.text", "icons/eclipse/collapseall.gif"));
        collapseAll.setDisabledImageDescriptor(PlatformUI.getWorkbench()
                .getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_COLLAPSEALL_DISABLED));
        toolBar.add(collapseAll);

        Action refresh = new Action() {
            public void run()
            {
                // Qualified call so the anonymous action reaches the view's private refresh
                // method.
                ObjectBrowserView.this.refresh();
            }
        };
        refresh.setToolTipText("Refresh");
        // The F5 accelerator triggers the same background reset-and-refresh as the toolbar button.
        refresh.setAccelerator(SWT.F5);
        refresh.setImageDescriptor(OEPlugin.imageDescriptorFromPlugin(
                "com.daltelin.pdt.text", "icons/16/refresh.gif"));
        toolBar.add(refresh);
    }

    /**
     * Creates menu
     *  
     */
    private void createMenu()
    {
        IActionBars actionBars = getViewSite().getActionBars();
        IMenuManager dropDownMenu = actionBars.getMenuManager();

        IAction[] globalActions = objectBrowserForm.getGlobalActions();
        // A null entry in the form's global actions becomes a menu separator rather than an item.
        for (IAction action : globalActions) {
            if (action == null)
                dropDownMenu.add(new Separator());
            else
                dropDownMenu.add(action);
        }
    }

    /**
     * Returns input for browser tree.
     */
    private Object getInput(int inputPageId)
    {
        // Resource mode reads getResources and project mode reads getProjects; any other id
        // returns null.
        if (inputPageId == BROWSE_BY_RESOURCE)
            return ObjectBrowserManager.getInstance().getResources();
        else if (inputPageId == BROWSE_BY_PROJECT)
            return ObjectBrowserManager.getInstance().getProjects();
        else
            return null;
    }

    /**
     * Sets browser mode.
     */
    public void setBrowseMode(int browseMode)
    {
        this.browseMode = browseMode;
        ObjectBrowserManager.getInstance().setBrowseMode(browseMode);
        
        browseByResource.setChecked(browseMode == BROWSE_BY_RESOURCE);
        browseByProject.setChecked(browseMode == BROWSE_BY_PROJECT);
        
        // Project mode resets the manager in a background job before setting input. Resource mode
        // sets input at once on the calling thread. With no workbench display, project mode sets
        // no input at all.
        if (browseMode == BROWSE_BY_PROJECT) {
            Display display = PlatformUI.getWorkbench().getDisplay();
            if (display != null) {
                Job job = resetObjectBrowserManager();
                setInputAfterJobDone(job, display);
            }
        }
        else
            setInputInForm(browseMode);
    }

    private void setInputInForm(int inputPageId) {
        // The input always goes into slot 0 of the form.
        objectBrowserForm.setInput(0, getInput(inputPageId));
    }
    
    private void setInputAfterJobDone(Job backgroundRefreshJob, final Display display) {
        backgroundRefreshJob.addJobChangeListener(new JobChangeAdapter()
        {
            @Override
            public void done(IJobChangeEvent event) {
            // done runs on a job thread, so syncExec moves the form update onto the UI thread.
            // browseMode is read when the job finishes, so a mode switched in the meantime wins.
            display.syncExec(() -> {
                setInputInForm(browseMode);
            });
            }
        });
        // Scheduled only after the listener is added, matching the note in
        // resetObjectBrowserManager.
        backgroundRefreshJob.schedule();
    }

    /**
     * Return browser mode.
     */
    public int getBrowseMode()
    {
        return browseMode;
    }
    
    /**
     * Refresh the object browser form
     */
    private void refresh() {
        // Display.getCurrent is non-null only on a UI thread; called from anywhere else, refresh
        // does nothing.
        Display display = Display.getCurrent();
        if (display != null) {
            Job job = resetObjectBrowserManager();
            refreshUIAfterJobDone(job, display);
        }
    }

    private Job resetObjectBrowserManager() {
        // Only builds the job that calls reset on the manager; it is not scheduled here.
        BgJob job = new BgJob("Refreshing Class Browser View",
            () -> { 
            ObjectBrowserManager.getInstance().reset();
        });
        // The caller schedules the job after adding its done-listener, so the listener cannot miss
        // a job that has already finished.
        return job;
    }
    
    private void refreshUIAfterJobDone(Job backgroundRefreshJob, final Display display) {
        backgroundRefreshJob.addJobChangeListener(new JobChangeAdapter()
        {
            @Override
            public void done(IJobChangeEvent event) {
                // Called on the job's thread; refreshForm uses syncExec to reach the UI thread.
                refreshForm(display);
            }
        });
        backgroundRefreshJob.schedule();
    }
    
    /**
     * Sets selection. External selection = selection outside browser. Delegates
     * selection to objectBrowserForm.
     */
    public void setSelection(ISelection sel)
    {
        objectBrowserForm.setSelection(sel);
    }
       
    /**
     * Handles class browser events; on an update the form is refreshed
     * through the display.
     */
    public void handleEvent(ClassBrowserEvent event)
    {
        Display display = PlatformUI.getWorkbench().getDisplay();
        // Only UPDATE events are handled, and only while the form is not disposed. Project mode
        // resets the manager first, while resource mode refreshes straight away.
        if (event.getType() == ClassBrowserEvent.Type.UPDATE && display != null && !objectBrowserForm.isDisposed()) {
            if (browseMode == BROWSE_BY_PROJECT) {
                Job job = resetObjectBrowserManager();
                refreshUIAfterJobDone(job, display);
            } else
                refreshForm(display);
        }
    }

    /**
     * Refreshes the form with new objects.
     */
    private void refreshForm(final Display display) {
        display.syncExec(() -> {
            // Runs on the UI thread and rebuilds the form from the input for the current mode.
            objectBrowserForm.refresh(getInput(browseMode), true, true);
        });
    }

    /**
     * Enables/Disables the backward button.
     */
    public void enableBackButton(boolean enabled)
    {
        // Called by the form through the reference set in createComposite.
        backwardNavigation.setEnabled(enabled);
    }

    /**
     * Enables/Disables the forward button.
     */
    public void enableForwardButton(boolean enabled)
    {
        forwardNavigation.setEnabled(enabled);
    }

    /**
     * Enables/Disables the button that collapses the whole tree.
     * 
     */
    public void enableCollapseAllButton(boolean enabled)
    {
        collapseAll.setEnabled(enabled);
    }
    
}
