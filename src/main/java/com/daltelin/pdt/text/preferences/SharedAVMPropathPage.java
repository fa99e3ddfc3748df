/*
 * Edits the shared AVM PROPATH through an OEPropathEditor placed in a single tab. createContents
 * gets the preference-page PropathContainer, builds the editor on it and registers a change
 * listener; initFields then loads the entries from SharedAVM's propath handler into the container
 * and the editor. The listener sets propathChanged and refreshes the editor. performOk either
 * writes the PROPATH straight back, or, if a build entry's destination changed, first removes
 * r-code for the old destinations inside a progress dialog and then saves and starts full builds.
 * performCancel puts the old build paths back, and dispose removes the listener and this page's
 * container reference.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IPropathEntryChangeListener;
import com.daltelin.pdt.project.IPropathEntryChangedEvent;
import com.daltelin.pdt.project.IPropathStorage;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.PropathBuildEntry;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.properties.OEPropathEditor;
import com.daltelin.pdt.project.properties.ProjectPropathTreeViewer;
import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.sharedavm.SharedAVMPropath;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.properties.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * A preference page to edit the shared AVM PROPATH
 */
public class SharedAVMPropathPage extends PreferencePage implements IWorkbenchPreferencePage {

	private TabFolder tabFolder;
	private OEPropathEditor propathEditor;
	/**
	 * Kept so that dispose can remove the same listener instance that was registered.
	 */
	IPropathEntryChangeListener listener;
	private PropathContainer propathContainer;
	/**
	 * Set by any container change event and never reset in this class, so once set, every OK
	 * writes the PROPATH.
	 */
	private boolean propathChanged;
	/**
	 * Filled with projects found during build-destination cleanup, which are fully rebuilt after
	 * saving; performOk recreates it each time.
	 */
	private List<OEProject> oeProjects;

	protected Control createContents(Composite parent) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.SharedAVMPropathPage");
		Font font = parent.getFont();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setFont(font);
		// The container must exist before createTabFolder, because both the editor and the
		// listener are bound to it.
		propathContainer = PropathContainer.getInstance(PropathContainer.Type.PREFERENCE_PAGE);
		createTabFolder(composite);

		// Runs after the editor is built because it sets the editor's input.
		initFields();
		noDefaultAndApplyButton();

		return composite;
	}

	private void createTabFolder(Composite parent) {
		tabFolder = new TabFolder(parent, SWT.NONE);
		tabFolder.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;
		gd.heightHint = 200;
		tabFolder.setLayoutData(gd);

		TabItem item1 = new TabItem(tabFolder, SWT.NONE);
		item1.setText(Messages.getString("ProjectPropathFolder.propathtablabel"));
		item1.setImage(SharedImages.IMAGE_PROPATH);

		Composite comp1 = new Composite(tabFolder, SWT.NONE);
		comp1.setLayout(new GridLayout(2, false));
		comp1.setLayoutData(new GridData(GridData.FILL_BOTH));
		item1.setControl(comp1);
		createOEPropathEditor(comp1);
	}

	private void createOEPropathEditor(Composite parent) {
		// create the OEPropathEditor in the PROPATH TAB
		propathEditor = new OEPropathEditor(parent, propathContainer, 56);
		listener = getEntryChangeListener();
		propathContainer.addChangeListener(listener);
	}

	private IPropathEntryChangeListener getEntryChangeListener() {
		return new IPropathEntryChangeListener() {
			public void entryChanged(IPropathEntryChangedEvent event) {
				// Before the event's own entry is handled, every "proj" entry whose name differs
				// from its path has its name reset to the path and its row updated.
				propathChanged = true;
				List propathEntries = (List) propathEditor.getInput();
				for (Iterator iterator = propathEntries.iterator(); iterator.hasNext();) {
					Object object = iterator.next();
					PropathEntry treeEntry = ((PropathEntry) object);
					if ("proj".equals(treeEntry.getKind())) {
						if (!treeEntry.getPath().equals(treeEntry.getName())) {
							treeEntry.setName(treeEntry.getPath());
							propathEditor.update(treeEntry, null);
						}
					}
				}
				Object entry = event.getPropathEntry();
				// Handling depends on the payload: null only updates the buttons; a whole
				// container refreshes the tree; a "proj" entry refreshes its subtree and labels;
				// any other entry updates its row.
				if (entry == null) {
					propathEditor.updateButtons(null);
				} else if (entry instanceof PropathContainer) {
					propathEditor.refresh();
					propathEditor.updateButtons(null);
				} else if (entry instanceof PropathEntry) {
					PropathEntry propathEntry = (PropathEntry) entry;
					if ("proj".equals(propathEntry.getKind())) {
						propathEditor.refresh(entry, true);
					} else {
						propathEditor.update(entry, null);
					}
				}
			}
		};
	}

	public void initFields() {
		List<PropathEntry> treeEntries = new ArrayList<PropathEntry>();
		SharedAVMPropath propathHandler = SharedAVM.getInstance().getPropathHandler();
		// Handler entries are copied into an array for the container, and this page is passed as
		// the owner that dispose later releases with removeReference.
		for (PropathEntry propathEntry : propathHandler.getPropathEntries()) {
			treeEntries.add(propathEntry);
		}
		propathContainer.initializePropathEntries(this, treeEntries.toArray(new PropathEntry[treeEntries.size()]));
		// The handler is used as the container's storage only when it implements IPropathStorage.
		if (propathHandler instanceof IPropathStorage) {
			propathContainer.setStorage(propathHandler);
		}
		propathEditor.setInput(propathContainer.getPropathEntries());
	}

	@Override
	public void dispose() {
		// Undoes the registrations made in createOEPropathEditor and createContents before the
		// superclass disposes the page.
		propathContainer.removeChangeListener(listener);
		propathContainer.removeReference(this);
		super.dispose();
	}

	@Override
	public boolean performOk() {
		try {
			oeProjects = new ArrayList<OEProject>();
			final ProjectPropathTreeViewer propathViewer = propathEditor.getTreeViewer();
			// Without a tree viewer nothing is saved, and the superclass result is returned.
			if (propathViewer == null)
				return super.performOk();
			boolean hasChanged = false;
			// A single build entry with a changed destination sends the save through the cleanup
			// dialog.
			for (PropathBuildEntry buildEntry : propathViewer.getBuildEntry()) {
				if (buildEntry.hasBuildChanged()) {
					hasChanged = true;
				}
			}
			// In this branch oeProjects is still empty, so no builds start; a save failure is
			// shown to the user and returns false, which keeps the page open.
			if (!hasChanged) {
				if (propathChanged) {
					try {
						updatePropath(new NullProgressMonitor());
						for (OEProject project : oeProjects) {
							OEBuildUtil.fullBuildJob(project);
						}
					} catch (CoreException e) {
						OEMessageUtil.messageError("Save PROPATH", e.getMessage());
						return false;
					}
				}
				return super.performOk();
			}
			ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(getShell());
			// Runs the cleanup in a forked thread that cannot be cancelled, with a task of unknown
			// length.
			monitorDialog.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					PropathBuildEntry currentEntry = null;
					String currentNewPath = null;
					try {
						monitor.beginTask("Updating the Build Destination", -1);
						// remove the r-code from the old build destination of each build entry
						for (PropathBuildEntry buildEntry : propathViewer.getBuildEntry()) {
							if (!buildEntry.hasBuildChanged()) {
								continue;
							}
							String newPath = buildEntry.getPath();
							currentEntry = buildEntry;
							currentNewPath = newPath;
							// The entry points at its old destination during removal; afterwards
							// the new path becomes both current and old, so a later cancel keeps
							// it.
							buildEntry.setPath(buildEntry.getOldPath());
							// The parent path's first segment names the project and the rest is
							// relative; for example, "/P/src" gives project "P" and relative
							// "src", so the entry path becomes P's full path plus a separator plus
							// "src".
							String relativePath = new Path(buildEntry.getParentEntry().getPath()).removeFirstSegments(1).toOSString();
							OEProject oeProject = OEProject.getOEProject(ResourcesPlugin
									.getWorkspace().getRoot().getProject(new Path(buildEntry.getParentEntry().getPath()).segment(0)));
							if (oeProject != null) {
								oeProjects.add(oeProject);
								String propathEntryPath;
								if (relativePath.length() > 0) {
									propathEntryPath = oeProject.getProject().getFullPath().toOSString().concat(File.separator).concat(
											relativePath);
								} else {
									propathEntryPath = oeProject.getProject().getFullPath().toOSString();
								}
								// remove the r-code for the PROPATH entry path from every project member
								for (IResource resource : oeProject.getProject().members())
									OEBuildUtil.removeRcode(resource, propathEntryPath);
							}
							buildEntry.setPath(newPath);
							buildEntry.setOldPath(newPath);
						}
					} catch (CoreException e1) {
						if (currentEntry != null)
							currentEntry.setPath(currentNewPath);
						throw new InvocationTargetException(e1);
					} finally {
						monitor.done();
					}
				}
			});

		} catch (InvocationTargetException e1) {
			// A cleanup failure is logged and shown, and the PROPATH is not saved.
			OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
			OEMessageUtil.messageError("Save PROPATH", e1.getTargetException().getMessage());
			return false;
		} catch (InterruptedException e1) {
			OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
		}
		try {
			// Each project collected during cleanup gets a full build job once the PROPATH file is
			// saved.
			if (propathChanged) {
				updatePropath(new NullProgressMonitor());
				for (OEProject project : oeProjects) {
					OEBuildUtil.fullBuildJob(project);
				}
			}
		} catch (CoreException e) {
			OEMessageUtil.messageError("Save PROPATH", e.getMessage());
			return false;
		}
		return super.performOk();
	}

	@Override
	public boolean performCancel() {
		// Build entries go back to their old paths so that destination edits are dropped on
		// cancel.
		List<PropathBuildEntry> buildEntry = propathEditor.getTreeViewer().getBuildEntry();
		if (!buildEntry.isEmpty())
			for (PropathBuildEntry entry : buildEntry) {
				entry.setPath(entry.getOldPath());
			}
		return super.performCancel();
	}

	public void init(IWorkbench workbench) {
	}

	private void updatePropath(IProgressMonitor monitor) throws CoreException {

		// The editor input is the container's entry list set in initFields; it is stored on the
		// handler in this order and then written to the PROPATH file.
		List<PropathEntry> treeEntries = (List) propathEditor.getInput();
		PropathEntry[] propathEntries = treeEntries.toArray(new PropathEntry[treeEntries.size()]);
		SharedAVM.getInstance().getPropathHandler().setPropathEntries(propathEntries);
		SharedAVM.getInstance().getPropathHandler().savePropathFile(monitor);
	}

}
