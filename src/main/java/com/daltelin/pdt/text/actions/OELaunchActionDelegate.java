/*
 * Drives a toolbar pulldown that launches the selected or edited program in several modes. init
 * builds a menu on the window shell with one shared selection listener, and getMenu rebuilds the
 * items each time the menu opens so their enablement follows the current selection. Clicking an
 * item creates a throwaway Action that carries the item's "menuid" and passes it to run. run sends
 * that action to a run-resource delegate when a resource is selected, or otherwise to the active
 * editor's action with the same id, falling back to a web-run delegate for Run Web; Run
 * Configuration opens the launch configuration dialog.
 * selectionChanged sets the enablement of the toolbar actions themselves.
 */
package com.daltelin.pdt.text.actions;

import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.actions.resource.OEResourceAction;
import com.daltelin.pdt.text.actions.resource.RunResource;
import com.daltelin.pdt.text.actions.resource.RunWebResource;
import com.daltelin.pdt.text.editor.IActionRegistry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;
import org.eclipse.ui.PlatformUI;

public class OELaunchActionDelegate extends OEResourceAction implements
        IWorkbenchWindowPulldownDelegate {

    private Menu menu = null;
    /**
     * Read once when the class loads, then compared against fixed values to decide whether GUI
     * launch is available.
     */
    private static final int PLATFORM = PlatformPlugin.getDefault().getPlatformSupport().getPlatform();

    private SelectionListener selectionListener = null;
      
    /* (non-Javadoc)
     * @see com.daltelin.pdt.text.actions.resource.OEResourceAction#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Run Web and Run Debug are enabled only for a compilable resource that is not linked, and
        // Run Web is also disabled for classes. Example: a compilable, unlinked class file leaves
        // rundebug enabled and runweb disabled.
        if (action.getId().equals("com.daltelin.pdt.text.editor.actions.runweb") || action.getId().equals("com.daltelin.pdt.text.editor.actions.rundebug"))
        {
            super.selectionChanged(action, selection);
            // These extra checks only narrow what the superclass already enabled, so a disabled
            // action stays disabled.
            if (action.isEnabled())
            {
                IResource resource = getResource();
                boolean enabled = resource != null && OEProjectUtil.isCompilable(resource) && ! resource.isLinked();
                
                if(resource != null && action.getId().equals("com.daltelin.pdt.text.editor.actions.runweb") && OEProjectUtil.isClass(resource) )
                    enabled = false;

                action.setEnabled(enabled);
            }
        }
        else
        {
            // Only rungui lets the superclass see the selection. Every other id, and rungui too,
            // is then enabled unconditionally.
            if (action.getId().equals("com.daltelin.pdt.text.editor.actions.rungui"))
            {
                super.selectionChanged(action, selection);
            }
            action.setEnabled(true);
        }
    }

    public void dispose()
    {
        super.dispose();
        if (menu != null && ! menu.isDisposed())
        {
            for (int i = 0; i < menu.getItemCount(); i++)
            {
                disposeItem(menu.getItem(i));
            }
            // Disposing the menu also disposes any items still attached to it.
            menu.dispose();
        }
    }

    public Menu getMenu(Control parent)
    {
        // The items are rebuilt on every open because their enabled states and the "Run" label are
        // computed only when the items are created.
        updateMenuItems(menu);
        return menu;
    }

    public void init(IWorkbenchWindow window)
    {
        super.init(window);
        // The menu is created only on the first init, and later calls reuse it.
        if (menu == null) menu = new Menu(window.getShell());
        // The listener must exist before the items are built, because each item registers it.
        createSelectionListener();
        createDefaultMenuItems(menu);
    }

    private void createSelectionListener()
    {
        selectionListener = new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                
            }

            public void widgetSelected(SelectionEvent e)
            {
                // Each item stores its command id under "menuid", which becomes the id of a
                // throwaway Action so that run can dispatch on it.
                String menuid = (String)((Widget)e.getSource()).getData("menuid");
                Action action = new Action() {};
                action.setId(menuid);
                run(action);
            }
        };        
    }
    
    private boolean isClassResourceSelected()
    {
        boolean enabled = true;
        {
            // Reads the workbench's current selection instead of the selection field, so the
            // result reflects the active window at the time the menu is built.
            ISelectionService selService =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
            ISelection selection = selService.getSelection();
            
            IResource resource = null;
            // A selected folder passes isResourceSelection, but selection2file returns null for
            // it, so resource stays null and the editor is not consulted.
            if (isResourceSelection(selection))
            {
                resource = selection2file(selection);
            }
            else
            {
                resource = getEditorResource();
            }
        	
        	// Having no resource counts as not being a class.
        	enabled = resource != null && OEProjectUtil.isClass(resource);
        }
        
        return enabled;
    }
    
	private boolean isRunnableResourceSelected()
    {
        boolean enabled = true;
        {
            ISelectionService selService =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
            ISelection selection = selService.getSelection();
            
            IResource resource = null;
            if (isResourceSelection(selection))
            {
                resource = selection2file(selection);
            }
            else
            {
                resource = getEditorResource();
            }
        	
        	// Having no resource, as with two selected files or no open editor, disables every
        	// item that depends on this check.
        	enabled = resource != null && OEProjectUtil.isCompilable(resource);
        }
        
        return enabled;
    }

    private void createDefaultMenuItems(Menu menu )
    {
        MenuItem item = new MenuItem(menu, SWT.NONE);
        // The label uses getResource, which reads the selection field, while enablement below uses
        // the workbench selection. With no resource the label is just "Run ".
        item.setText("Run " + getResourceName());
        item.setData("menuid", "com.daltelin.pdt.text.editor.actions.rungui");
        item.addSelectionListener(selectionListener);
        item.setImage(SharedImages.RUN_FILE);
		boolean isRunnable = isRunnableResourceSelected(); 
        item.setEnabled(isRunnable);
        
        item = new MenuItem(menu, SWT.NONE);
        item.setText("Run Web");
        item.setData("menuid", "com.daltelin.pdt.text.editor.actions.runweb");
        item.addSelectionListener(selectionListener);
        item.setImage(SharedImages.RUN_WEB);
        
        boolean isClass = isClassResourceSelected();
        // Run Web needs a runnable resource that is not a class, the same rule selectionChanged
        // applies.
        item.setEnabled(isRunnable && !isClass);
        
        item = new MenuItem(menu, SWT.SEPARATOR);
        item.setData("menuid", "com.daltelin.pdt.text.actions.separator");
        
        item = new MenuItem(menu, SWT.NONE);
        item.setText("Run as GUI application");
        item.setData("menuid", "com.daltelin.pdt.text.launchgui");
        item.addSelectionListener(selectionListener);
        item.setImage(SharedImages.RUN_GUI);
        
        // GUI launch is only available on platforms 0 and 4
        if (PLATFORM == 0 ||
        	PLATFORM == 4) 
        {
			item.setEnabled(isRunnable);
        }
        else 
        {
        	item.setEnabled(false);
        }
        
        item = new MenuItem(menu, SWT.NONE);
        item.setText("Run as TTY application");
        item.setData("menuid", "com.daltelin.pdt.text.launchtty");
        item.addSelectionListener(selectionListener);
        item.setImage(SharedImages.RUN_TTY);
        item.setEnabled(isRunnable);        
        
        // setEnabled is never called on Run Configuration, so it keeps SWT's default enabled
        // state.
        item = new MenuItem(menu, SWT.NONE);
        item.setText("Run Configuration...");
        item.setData("menuid", "com.daltelin.pdt.text.actions.Config");
        item.addSelectionListener(selectionListener);
        item.setImage(SharedImages.RUN_CONFIGURATION);
    }

    private String getResourceName()
    {
        String name = "";
        IResource res = getResource();
        if (res != null)
        {
            name = res.getName();
        }
        return name;
    }

    private IResource getEditorResource()
    {
        IWorkbenchPage page = window.getActivePage();
        if (page != null) {
            IEditorPart editorPart = page.getActiveEditor();
            if (editorPart != null) {
                // The editor input is adapted to IResource, and an input with no workspace
                // resource yields null.
                return editorPart.getEditorInput().getAdapter(IResource.class);
            }
        }
        return null;
    }

    private boolean isResourceSelection(ISelection selection)
    {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;      
            Object selectedResource = structuredSelection.getFirstElement();  
            // Only the first element is checked, so a mixed or multi-element selection still
            // counts as a resource selection.
            if (selectedResource instanceof IResource )return true;  
        }
        return false;
    }

    private IResource selection2file(ISelection selection)
    {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            // Only a single selected file yields a resource; two files, a folder or a project give
            // null.
            if (structuredSelection.size() == 1) {
                Object selectedResource = structuredSelection.getFirstElement();  
                if (selectedResource instanceof IFile )
                {
                    return (IResource) selectedResource;  
                }
            }
        }
        return null;
    }

    protected IResource getResource()
    {
        IResource resource = null;
        // Reads the selection field held by the superclass. A resource selection never falls back
        // to the editor, even when it yields null.
        if (isResourceSelection(selection))
        {
            resource = selection2file(selection);
        }
        else
        {
            resource = getEditorResource();
        }
        return resource;
    }
    
    private void disposeItem(MenuItem item)
    {
        item.removeSelectionListener(selectionListener);
        item.dispose();
    }

    private void updateMenuItems(Menu menu)
    {
        MenuItem item = null;
        if (menu != null)
        {
            // Item 0 is removed repeatedly because each dispose shrinks the item list, and
            // indexing forward would skip items.
            while (menu.getItemCount() > 0)
            {
                item = menu.getItem(0);
                disposeItem(item);
            }
            createDefaultMenuItems(menu);
        }
    }
    
    public void run(IAction action)
    {
        IActionDelegate resourceAction = null;
        IAction editorAction = null;
        // Run Configuration opens the launch configuration dialog of the run group, whatever is
        // selected.
        if (action.getId().equals("com.daltelin.pdt.text.actions.Config"))
        {
            DebugUITools.openLaunchConfigurationDialogOnGroup(window.getShell(), new StructuredSelection(), IDebugUIConstants.ID_RUN_LAUNCH_GROUP);
            return;
        }
        // Dispatch depends on the first selected element: a resource goes to a freshly created
        // delegate, and anything else goes to the active editor.
        if (isResourceSelection(selection))
        {
            // Only runweb and rungui map to a delegate. Other menu ids such as launchtty get null
            // here, so nothing runs for a resource selection.
            resourceAction = getResourceAction(action);
            if (resourceAction != null)
            {
                // The new delegate holds no selection yet, so it is given one before run is
                // called.
                resourceAction.selectionChanged(action, selection);
                resourceAction.run(action);
            }
        }
        else
        {
            editorAction = getEditorAction(action);
            // The editor's own action with the same id runs only if it exists and is enabled.
            if (editorAction != null && editorAction.isEnabled())
            {
                editorAction.run();
            }
            else if (action.getId().equals("com.daltelin.pdt.text.editor.actions.runweb"))
            {
                resourceAction = getWebAction();
                if (resourceAction != null)
                {
                    resourceAction.run(action);
                }
            }
        }
    }

    protected IEditorPart getEditor()
    {
        return window.getActivePage().getActiveEditor();
    }

    protected IAction getEditorAction(IAction action)
    {
        IEditorPart editor = getEditor();
        
        IActionRegistry actionProvider = null;
        
        if (editor == null)
        {
            return null;
        }
        
        // Editors expose their actions through an IActionRegistry adapter, and an editor without
        // one gives null.
        actionProvider = editor.getAdapter(IActionRegistry.class);
        
        if (actionProvider != null)
        {
            IAction editorAction = actionProvider.getAction(action.getId());
            if (editorAction != null)
            {
                return editorAction;
            }
        }
        return null;
        
    }

    protected IWorkbenchWindowActionDelegate getWebAction()
    {
        IResource resource = getResource();
        if (resource != null)
        {
            RunWebResource webAction = new RunWebResource();
            // Unlike the delegates from getResourceAction, this one is initialised with the active
            // window, because run calls it without first calling selectionChanged.
            webAction.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            return webAction;
        }
        return null;
    }

    protected IWorkbenchWindowActionDelegate getResourceAction(IAction action)
    {
        // The check uses the concrete StructuredSelection class, so other IStructuredSelection
        // implementations give null.
        if (selection != null && selection instanceof StructuredSelection)
        {
            Object element = ((StructuredSelection)selection).getFirstElement();
            // Folders and projects give null, and for a file the action id picks the delegate.
            if (element instanceof IFile) {
                if (action.getId().equals("com.daltelin.pdt.text.editor.actions.runweb")) {
                    return new RunWebResource();
                }
                else if (action.getId().equals("com.daltelin.pdt.text.editor.actions.rungui")) {
                    return new RunResource();
                }
            }
        }
        return null;
    }
}
