/*
 * Shows a project's propath entries in a filtered tree with a column of nine buttons beside it,
 * and enables each button according to the selected node's type, kind and list position. Every
 * button shares one listener that first asks the propath container to validate the edit and then
 * runs the viewer operation for the pressed widget. On OK, each build entry whose destination
 * changed has its old path put back while OEBuildUtil.removeRcode runs over the project members
 * inside a progress dialog, and then the new path is stored as both current and old. Cancel puts
 * every build entry back to its old path. createContents must run before updateButtons or
 * setEnabled, because both call methods on the buttons it creates.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.PropathBuildEntry;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.PropathEnvironmentEntry;
import com.daltelin.pdt.project.PropathExcludedEntry;
import com.daltelin.pdt.project.PropathIncludeToolingEntry;
import com.daltelin.pdt.project.PropathPlatformEntry;
import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.project.properties.PropathContentProvider;
import com.daltelin.pdt.project.properties.PropathEntryLabelProvider;
import com.daltelin.pdt.project.util.OEBuildUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Propath Settings page.
 * 
 * Use buttons to add and remove entries in the propath tree.
 */
public class OEPropathPage extends TreePropathPropertyPage
{

	/**
	 * moveUp, moveDown, remove and editEntry follow the selection through updateButtons; the five
	 * add buttons are only switched by setEnabledButtons.
	 */
	private org.eclipse.swt.widgets.Button moveUp;
	private org.eclipse.swt.widgets.Button moveDown;
	private org.eclipse.swt.widgets.Button remove;
	
	private org.eclipse.swt.widgets.Button addProjectPL;
	private org.eclipse.swt.widgets.Button addExternalPL;
	
	private org.eclipse.swt.widgets.Button addDirectory;
	private org.eclipse.swt.widgets.Button addExternalDir;
	
	private org.eclipse.swt.widgets.Button addContainer;
	
	private org.eclipse.swt.widgets.Button editEntry;
	/**
	 * Created lazily by getListener and attached to all nine buttons, so the handler tells them
	 * apart by comparing e.widget.
	 */
	private SelectionListener selectionListener;
	
	private PropathContentProvider contentProvider;
	
	public OEPropathPage(OEProject oeproject, PropathContainer propathContainer) {
		super(oeproject, propathContainer);
	}

	/**
	 * Returns parent, not comp, although comp is the control registered with setControl.
	 */
	public Control createContents(Composite parent) {
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent, "com.daltelin.pdt.text.OEPropathPage"); //$NON-NLS-1$

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Buttons must exist before updateButtons(null), which calls setEnabled on them and would
		// throw on null fields.
		createPropathTree(comp);
		createButtons(comp);
		
		updateButtons(null);
		// The same list set as input here is read back by updateButtons through getInput to find
		// an entry's position.
		propathViewer.setInput(propathContainer.getPropathEntries());
		
		setControl(comp);
		
		return parent;
	}
	
	private void createPropathTree(Composite parent) {
		propathViewer = createPropathTreeViewer(parent);
		contentProvider = new PropathContentProvider();
		propathViewer.setContentProvider(contentProvider);
		propathViewer.setLabelProvider(new PropathEntryLabelProvider());
		// Hides PropathEntry elements of kind "var"; every other element, including nodes that are
		// not PropathEntry, stays visible.
		propathViewer.addFilter(new ViewerFilter()
		{

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				if(element instanceof PropathEntry)
				{
					PropathEntry entry = (PropathEntry) element;
					if("var".equals(entry.getKind()))   //$NON-NLS-1$
						return false;
				}
				
				return true;
			}
		
		});
		
		propathViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons(((IStructuredSelection) event.getSelection()).getFirstElement());
			}
		});
		
		// A double-click only refreshes the button states from the clicked node and performs no
		// edit itself.
		propathViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				updateButtons(((IStructuredSelection) event.getSelection()).getFirstElement());
			}
		});
	}
	
	private void createButtons(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		moveUp = new org.eclipse.swt.widgets.Button(comp, SWT.NONE);
		moveUp.setText(Messages.getString("OEPropathPage.moveup")); //$NON-NLS-1$
		setButtonLayoutData(moveUp);
		moveUp.addSelectionListener(getListener());

		moveDown = new org.eclipse.swt.widgets.Button(comp, SWT.PUSH);
		moveDown.setText(Messages.getString("OEPropathPage.movedown")); //$NON-NLS-1$
		setButtonLayoutData(moveDown);
		moveDown.addSelectionListener(getListener());
		
		remove = new org.eclipse.swt.widgets.Button(comp, SWT.PUSH);
		remove.setText(Messages.getString("OEPropathPage.remove")); //$NON-NLS-1$
		setButtonLayoutData(remove);
		remove.addSelectionListener(getListener());
		
		editEntry = new org.eclipse.swt.widgets.Button(comp, SWT.PUSH);
		editEntry.setText(Messages.getString("OEPropathPage.editentry")); //$NON-NLS-1$
		setButtonLayoutData(editEntry);
		editEntry.addSelectionListener(getListener());
		
		addProjectPL = new org.eclipse.swt.widgets.Button(comp, SWT.PUSH);
		addProjectPL.setText(Messages.getString("OEPropathPage.addprocedurelibrary")); //$NON-NLS-1$
		setButtonLayoutData(addProjectPL);
		addProjectPL.addSelectionListener(getListener());
		
		addExternalPL = new org.eclipse.swt.widgets.Button(comp, SWT.PUSH);
		addExternalPL.setText(Messages.getString("OEPropathPage.addexternallibrary")); //$NON-NLS-1$
		setButtonLayoutData(addExternalPL);
		addExternalPL.addSelectionListener(getListener());
		
		addDirectory = new org.eclipse.swt.widgets.Button(comp, SWT.PUSH);
		addDirectory.setText(Messages.getString("OEPropathPage.adddirectory")); //$NON-NLS-1$
		setButtonLayoutData(addDirectory);
		addDirectory.addSelectionListener(getListener());
		
		addExternalDir = new org.eclipse.swt.widgets.Button(comp, SWT.PUSH);
		addExternalDir.setText(Messages.getString("OEPropathPage.addexternaldirectory")); //$NON-NLS-1$
		setButtonLayoutData(addExternalDir);
		addExternalDir.addSelectionListener(getListener());
		
		addContainer = new org.eclipse.swt.widgets.Button(comp, SWT.PUSH);
		addContainer.setText(Messages.getString("OEPropathPage.addstandardpath")); //$NON-NLS-1$
		setButtonLayoutData(addContainer);
		addContainer.addSelectionListener(getListener());
	}
	
	private SelectionListener getListener() {
		if (selectionListener == null) {
			selectionListener = new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
										
					// Validate the edit get ready to update the propath
					if (validateEdit().isOK()) {

						Widget w = e.widget;
						if (w.equals(remove)) {
							// Only remove and edit refresh the buttons afterwards, reading the
							// viewer's selection as it stands after the operation.
							propathViewer.removeEntry();
							updateButtons(((IStructuredSelection) propathViewer.getSelection()).getFirstElement());
						} else if (w.equals(addExternalDir)) {
							propathViewer.addExternalDir();
						} else if (w.equals(addProjectPL)) {
							propathViewer.addProcedureLibrary();
						} else if (w.equals(moveUp)) {
							propathViewer.moveUp();
						} else if (w.equals(moveDown)) {
							propathViewer.moveDown();
						} else if (w.equals(addDirectory)) {
							propathViewer.addDirectory();
						} else if (w.equals(addExternalPL)) {
							propathViewer.addExternalPL();
						} else if (w.equals(addContainer)) {
							propathViewer.addContainer();
						} else if (w.equals(editEntry)) {
							propathViewer.editEntry();
							updateButtons(((IStructuredSelection) propathViewer.getSelection()).getFirstElement());
						}
					}
				}
			};	
		}
		return selectionListener;
	}
	
	protected IStatus validateEdit() {
		return propathContainer.validateEdit(getShell());
	}
	
	/**
	 * With a three-entry list, a modifiable entry at index 0 enables only moveDown, index 2
	 * enables only moveUp, and index 1 enables both. A node missing from the input list (indexOf
	 * -1) gets neither. Any unrecognised selection, including null, disables all four
	 * selection-dependent buttons.
	 */
	protected void updateButtons(Object selection) {
		if ( selection instanceof PropathEntry)
		{
			PropathEntry entry = (PropathEntry) selection;
			if ( entry.isModifiable() )
			{
				List propathEntries = (List) propathViewer.getInput();
				int pos = propathEntries.indexOf(entry);
				// Inside this branch isModifiable() is already true, so these setEnabled calls
				// pass true.
				if ( pos > 0 )
					moveUp.setEnabled(entry.isModifiable());
				else
					moveUp.setEnabled(false);
					
				if ( pos > -1 && pos < propathEntries.size() -1 )
					moveDown.setEnabled(entry.isModifiable());
				else
					moveDown.setEnabled(false);
					
				remove.setEnabled(entry.isModifiable());
			}
			else
			{
				moveUp.setEnabled(false);
				moveDown.setEnabled(false);
				remove.setEnabled(false);
			}
			// Container children can never be edited; every other entry is editable only when its
			// kind is dir, src, lib, proj, file or folder.
			if (entry.isContainerChild()){
				editEntry.setEnabled(false);
			}else {
				String kind = entry.getKind();
				if ("dir".equals(kind) || "src".equals(kind) || "lib".equals(kind) || 
					"proj".equals(kind)|| "file".equals(kind) || "folder".equals(kind)) {
					editEntry.setEnabled(true);	
				}else {
					editEntry.setEnabled(false);
				}

			}
		}
		else if(selection instanceof PropathEnvironmentEntry)
		{
			// Environment, platform and tooling nodes can be edited but never moved or removed.
			editEntry.setEnabled(true);
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
			remove.setEnabled(false);
		}
		else if(selection instanceof PropathPlatformEntry)
		{
			editEntry.setEnabled(true);
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
			remove.setEnabled(false);
		}
		else if(selection instanceof PropathBuildEntry)
		{
			editEntry.setEnabled(true);
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
			PropathBuildEntry buildEntry = (PropathBuildEntry) selection;
			String destination = buildEntry.getPath();
			// A build entry can be removed only when its destination path is non-null and
			// non-empty.
			if (null != destination && destination.length() > 0)
				remove.setEnabled(true);
			else
				remove.setEnabled(false);
		}
		else if (selection instanceof PropathExcludedEntry) 
		{
			PropathExcludedEntry excludedEntry = (PropathExcludedEntry) selection;
			String excludedString = excludedEntry.getExcludedEntryString();
			// getExcludedEntryString must not return null here, because length() is called on it
			// directly.
			if (excludedString.length() > 0) {
				remove.setEnabled(true);
			}
			else
				remove.setEnabled(false);
			editEntry.setEnabled(true);
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
		} 
		else if (selection instanceof PropathIncludeToolingEntry) {
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
			remove.setEnabled(false);
			editEntry.setEnabled(true);
		}
		else
		{
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
			remove.setEnabled(false);
			editEntry.setEnabled(false);
		}
	}
	
	@Override
	protected TreeViewer getTreeViewer() {
		return propathViewer;
	}
	
	/**
	 * updateButtons(null) runs first, but setEnabledButtons then sets all nine buttons to enable.
	 * With enable true every button becomes active whatever the selection, until the next
	 * selection change calls updateButtons.
	 */
	public void setEnabled(boolean enable) {
		getControl().setEnabled(enable);
		getTreeViewer().getTree().setEnabled(enable);
		updateButtons(null);
		this.setEnabledButtons(enable);
	}
	
	private void setEnabledButtons(boolean enabled) {
		
		addContainer.setEnabled(enabled);
		addDirectory.setEnabled(enabled);
		addExternalDir.setEnabled(enabled);
		addExternalPL.setEnabled(enabled);
		addProjectPL.setEnabled(enabled);
		editEntry.setEnabled(enabled);
		moveUp.setEnabled(enabled);
		moveDown.setEnabled(enabled);
		remove.setEnabled(enabled);
		
	}
	
	public boolean performOk() {
		try {
			boolean hasChanged = false;
			
			// The first pass only looks for a changed build entry; when none has changed, no
			// progress dialog is opened.
			for (PropathBuildEntry buildEntry : propathViewer.getBuildEntry()) {
				if (buildEntry.hasBuildChanged()) {
					hasChanged = true;
				}
			}
			
			if (!hasChanged) {
				return super.performOk();
			}
			ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(propathViewer.getTree().getShell());
			// The arguments run the task forked and not cancelable. A failure is logged, and
			// super.performOk is still called below.
			monitorDialog.run(true, false, new IRunnableWithProgress() {
				
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						
						monitor.beginTask("Updating the Build Destination", -1);
						for (PropathBuildEntry buildEntry : propathViewer.getBuildEntry()) {
							if (!buildEntry.hasBuildChanged()) {
								continue;
							}
							String newPath = buildEntry.getPath();
							// The entry holds its previous path while removeRcode runs, and only
							// receives the new path once that step has finished.
							buildEntry.setPath(buildEntry.getOldPath());
							
							try {
								// Drops the first segment, the project name, from the parent path:
								// "/Proj/src/app" becomes "src/app" in OS form, and "/Proj" alone
								// becomes "".
								String relativePath = new Path(buildEntry.getParentEntry().getPath()).removeFirstSegments(1).toOSString();
								OEProject oeProject = oeproject;
								if (oeProject == null) {
									// Without a page project, the project is found from the first
									// segment of the parent path; if none is found, no members are
									// passed to removeRcode, but the path is still updated below.
									oeProject = OEProject.getOEProject(ResourcesPlugin.getWorkspace().getRoot().getProject(new Path(buildEntry.getParentEntry().getPath()).segment(0)));
								}
								if (oeProject != null) {
									String propathEntryPath;
									if (relativePath.length() > 0) {
										// For "/Proj/src/app" this joins the project's full path
										// in OS form, the separator and "src/app"; an empty
										// relative path leaves just the project path.
										propathEntryPath = oeProject.getProject().getFullPath().toOSString().concat(File.separator).concat(relativePath);
									} else {
										propathEntryPath = oeProject.getProject().getFullPath().toOSString();
									}
									for (IResource resource : oeProject.getProject().members()) {
										OEBuildUtil.removeRcode(resource, propathEntryPath);
									}
								}
							} catch (CoreException e) {
								// A CoreException is logged, and the entry still receives its new
								// path afterwards.
								OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
							}
							buildEntry.setPath(newPath);
							// Setting the old path to the new value means later OK or cancel calls
							// treat the entry as unchanged.
							buildEntry.setOldPath(newPath);
						}
					} finally {
						// Runs in finally so the monitor is closed even if an entry throws.
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		} catch (InterruptedException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		return super.performOk();
	}
	
	/**
	 * Restores every build entry to its old path, so destination edits that were never confirmed
	 * by OK are discarded.
	 */
	public boolean performCancel() {
		List<PropathBuildEntry> buildEntry = propathViewer.getBuildEntry();
		if (!buildEntry.isEmpty()) {
			for (PropathBuildEntry entry : buildEntry) {
				entry.setPath(entry.getOldPath());
			}
		}
		return super.performCancel();
	}
}
