/*
 * Shows a project's PROPATH source ("src") entries in a tree beside a column of Add, Remove, Edit,
 * Move Up and Move Down buttons. The tree viewer works on the PropathContainer passed in, a filter
 * narrows it to source entries belonging to this project, and updateButtons recomputes button
 * states from the first selected element after each selection, double click, removal or edit. One
 * lazily built listener serves all five buttons and acts only when validateEdit returns OK. On OK,
 * build entries whose destination changed have their old output cleaned through
 * OEBuildUtil.removeRcode before the new path is kept; on Cancel, every build entry's path goes
 * back to its old path.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.PropathBuildEntry;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.PropathEnvironmentEntry;
import com.daltelin.pdt.project.PropathExcludedEntry;
import com.daltelin.pdt.project.PropathPlatformEntry;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.properties.ProjectPropathTreeViewer;
import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.project.properties.PropathContentProvider;
import com.daltelin.pdt.project.properties.PropathEntryLabelProvider;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.project.util.OEMessageUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

public class SourceDirectoryPage extends TreePropathPropertyPage {

	private Button addSource;
	private Button removeSource;
	private Button editEntry;
	private Button moveUp;
	private Button moveDown;

	public SourceDirectoryPage(OEProject oeproject,
			PropathContainer propathContainer) {
		super(oeproject, propathContainer);
	}

	/**
	 * Lays out a two-column grid with the tree on the left and the button column on the right,
	 * then registers the composite as the page control while returning the parent.
	 */
	@Override
    protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.daltelin.pdt.text.SourceDirectoryPage");
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		createTree(comp);
		createButtons(comp);

		setControl(comp);

		// Must come after createButtons, because it calls setEnabled on every button; with null,
		// only Add ends up enabled.
		updateButtons(null);
		// The input is the container's entry list itself; updateButtons later casts getInput()
		// back to List to rank entries.
		propathViewer.setInput(propathContainer.getPropathEntries());

		// An unusable project configuration leaves the page visible but with the tree and all
		// buttons switched off.
		if (!ConfigFileManager.getConfigFileManager().isProjectConfigUsable(
				oeproject.getProject())) {
			disableAllFields();
		}

		return parent;
	}

	/**
	 * Goes through setEnabled(false), which also turns Add off.
	 */
	public void disableAllFields() {
		setEnabled(false);
	}

	private void createTree(Composite parent) {

		propathViewer = new ProjectPropathTreeViewer(parent, propathContainer,
				oeproject);
		propathViewer.setContentProvider(new PropathContentProvider());
		propathViewer.setLabelProvider(new PropathEntryLabelProvider());

		// A selection change and a double click both send the first selected element to
		// updateButtons; an empty selection yields null, which leaves only Add enabled.
		propathViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons(((IStructuredSelection) event.getSelection())
						.getFirstElement());
			}
		});
		propathViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				updateButtons(((IStructuredSelection) event.getSelection())
						.getFirstElement());
			}
		});

		propathViewer.addFilter(new ViewerFilter() {

			// Only show source entries that belong to this project
			@Override
            public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// Elements that are not PropathEntry objects, such as build or excluded children,
				// always pass.
				if (element instanceof PropathEntry) {
					PropathEntry entry = (PropathEntry) element;
					if (!"src".equals(entry.getKind())) {
						return false;
					}
					// With an unshared runtime, only paths starting with "@{ROOT}" are kept.
					if (!oeproject.getRuntime().isShared()
							&& (!entry.getPath().startsWith("@{ROOT}"))) {
						return false;
					}
					String projectname = oeproject.getProject().getFullPath()
							.toOSString();
					// With a shared runtime, a path must equal the project's full path or lie
					// under it: for a project path "/app", "/app" and "/app/src" pass but
					// "/apps/src" does not.
					if (oeproject.getRuntime().isShared()
							&& (!entry.getPath().startsWith(
									projectname + File.separator) && (!entry
									.getPath().equals(projectname)))) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Override
    protected void updateButtons(Object obj) {
		// For a modifiable entry, the loop rebuilds the list of entries the filter would show, in
		// input order, so the entry's position among its visible siblings decides the move
		// buttons. For example, input [A src, B lib, C src] with C selected gives pos 1 of 2: Up
		// on, Down off; an entry not in the list gives -1 and both stay off.
		if (obj instanceof PropathEntry) {
			PropathEntry entry = (PropathEntry) obj;
			if (entry.isModifiable()) {
				List propathEntries = (List) propathViewer.getInput();
				List<PropathEntry> newPropathEntries = new ArrayList<PropathEntry>();
				for (Object entry2 : propathEntries) {
					if (((PropathEntry) entry2).getKind().equals("src")
							) {
						if (oeproject.getRuntime().isShared()) {
							// As in the viewer filter, the separator suffix keeps a sibling
							// project whose name begins with this project's name from counting.
							String projectname = oeproject.getProject().getFullPath()
									.toOSString();
							if (((PropathEntry) entry2).getPath().startsWith(
									projectname + File.separator)
									|| ((PropathEntry) entry2).getPath().equals(projectname))
								newPropathEntries.add(((PropathEntry) entry2));
						} else if (((PropathEntry) entry2).getPath().startsWith("@{ROOT}")) {
							newPropathEntries.add(((PropathEntry) entry2));
						}
					}
				}
				int pos = newPropathEntries.indexOf(entry);

				if (pos > 0) {
					moveUp.setEnabled(entry.isModifiable());
				} else {
					moveUp.setEnabled(false);
				}

				if (pos > -1 && pos < (newPropathEntries.size() - 1)) {
					moveDown.setEnabled(entry.isModifiable());
				} else {
					moveDown.setEnabled(false);
				}
				removeSource.setEnabled(entry.isModifiable());
			} else {
				moveUp.setEnabled(false);
				moveDown.setEnabled(false);
				removeSource.setEnabled(false);
			}
			// Add is always enabled here, and Remove follows the modifiable check.
			addSource.setEnabled(true);
			removeSource.setEnabled(entry.isModifiable());
			// Container children can never be edited; other entries can be edited only for the six
			// kinds listed.
			if (entry.isContainerChild()) {
				editEntry.setEnabled(false);
			} else {
				String kind = entry.getKind();
				if ("dir".equals(kind)
						|| "src".equals(kind)
						|| "lib".equals(kind)
						|| "proj".equals(kind)
						|| "file".equals(kind)
						|| "folder".equals(kind)) {
					editEntry.setEnabled(true);
				} else {
					editEntry.setEnabled(false);
				}
			}
		} else if (obj instanceof PropathBuildEntry) {
			// A build entry can be removed only when it has a non-empty destination; it can always
			// be edited and never moved.
			PropathBuildEntry entry = (PropathBuildEntry) obj;
			String destination = entry.getPath();
			removeSource
					.setEnabled(destination != null && destination.length() > 0);
			editEntry.setEnabled(true);
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
		} else if (obj instanceof PropathExcludedEntry) {
			PropathExcludedEntry entry = (PropathExcludedEntry) obj;
			String excludedString = entry.getExcludedEntryString();
			// Remove is enabled only when the excluded string is non-empty.
			removeSource.setEnabled(excludedString.length() > 0);
			editEntry.setEnabled(true);
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
		} else if (obj instanceof PropathEnvironmentEntry) {
			// Environment and platform entries can be edited but neither removed nor moved.
			removeSource.setEnabled(false);
			editEntry.setEnabled(true);
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
		} else if (obj instanceof PropathPlatformEntry) {
			removeSource.setEnabled(false);
			editEntry.setEnabled(true);
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
		} else {
			// Covers null and any other element type: only Add stays available.
			addSource.setEnabled(true);
			removeSource.setEnabled(false);
			editEntry.setEnabled(false);
			moveUp.setEnabled(false);
			moveDown.setEnabled(false);
		}
	}

	/**
	 * Delegates to the container with the tree's shell as dialog parent; a non-OK status makes the
	 * button handler do nothing.
	 */
	protected IStatus validateEdit() {
		return propathContainer.validateEdit(propathViewer.getTree().getShell());
	}

	private SelectionListener buttonSelectionListener;

	/**
	 * Created once and added to all five buttons; the handler tells them apart by comparing the
	 * event widget with each button field.
	 */
	private SelectionListener getButtonSelectionListener() {
		if (buttonSelectionListener == null) {
			buttonSelectionListener = new SelectionAdapter() {
				@Override
                public void widgetSelected(SelectionEvent e) {
					Widget w = e.widget;
					if (w != null
							&& validateEdit().isOK()) {
						if (w.equals(addSource))
							propathViewer.addSourceDirectory();
						else if (w.equals(removeSource)) {
							// Ask for confirmation when the only entry
							// in the PROPATH tree is about to be deleted
							boolean isPropathEntry = false;
							if (propathViewer.getSelection() instanceof IStructuredSelection) {
								Object selection = ((IStructuredSelection) propathViewer
										.getSelection()).getFirstElement();
								if (selection instanceof PropathEntry) {
									isPropathEntry = true;
								}
							}
							// getItems counts only top-level tree items, so the prompt appears
							// only when exactly one remains and the selection is a PropathEntry;
							// otherwise removal proceeds without asking, and declining the prompt
							// leaves the entry in place.
							if (propathViewer.getTree().getItems().length == 1
									&& isPropathEntry) {
								boolean proceedWithDelete = OEMessageUtil
										.messageQuestionWarning(
												"Remove Source PROPATH Entry",
												Messages
														.getString("SourceDirectoryPage.removeentrymessage"));
								if (proceedWithDelete) {
									propathViewer.removeEntry();
									// The selection is read again after removal so the buttons
									// match whatever is now selected.
									updateButtons(((IStructuredSelection) propathViewer
											.getSelection()).getFirstElement());
								}
							} else {
								propathViewer.removeEntry();
								updateButtons(((IStructuredSelection) propathViewer
										.getSelection()).getFirstElement());
							}
						} else if (w.equals(editEntry)) {
							propathViewer.editEntry();
							updateButtons(((IStructuredSelection) propathViewer
									.getSelection()).getFirstElement());
						} else if (w.equals(moveUp)) {
							propathViewer.moveSourceUp();
						} else if (w.equals(moveDown)) {
							propathViewer.moveSourceDown();
						}
					}
				}
			};
		}
		return buttonSelectionListener;
	}

	private void createButtons(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
		{
			GridLayout layout = new GridLayout();
			comp.setLayout(layout);
			// The button column stretches vertically beside the tree.
			GridData gd = new GridData(GridData.FILL_VERTICAL);
			comp.setLayoutData(gd);
		}

		addSource = new Button(comp, SWT.PUSH);
		addSource.setText(Messages
				.getString("SourceDirectoryPage.addsourcefolder")); //$NON-NLS-1$
		addSource.addSelectionListener(getButtonSelectionListener());

		removeSource = new Button(comp, SWT.PUSH);
		removeSource.setText(Messages.getString("SourceDirectoryPage.removeentry")); //$NON-NLS-1$
		removeSource.setEnabled(false);
		removeSource.addSelectionListener(getButtonSelectionListener());

		editEntry = new Button(comp, SWT.PUSH);
		editEntry.setText(Messages.getString("SourceDirectoryPage.editentry")); //$NON-NLS-1$
		editEntry.addSelectionListener(getButtonSelectionListener());

		moveUp = new Button(comp, SWT.NULL);
		moveUp.setText(Messages.getString("SourceDirectoryPage.moveup")); //$NON-NLS-1$
		moveUp.addSelectionListener(getButtonSelectionListener());

		moveDown = new Button(comp, SWT.PUSH);
		moveDown.setText(Messages.getString("SourceDirectoryPage.movedown")); //$NON-NLS-1$
		moveDown.addSelectionListener(getButtonSelectionListener());

		// The inherited DialogPage helper gives each button grid data with a standard minimum
		// width.
		setButtonLayoutData(addSource);
		setButtonLayoutData(removeSource);
		setButtonLayoutData(editEntry);
		setButtonLayoutData(moveUp);
		setButtonLayoutData(moveDown);
	}

	@Override
    protected TreeViewer getTreeViewer() {
		return propathViewer;
	}

	/**
	 * updateButtons(null) first clears Remove, Edit and both moves and enables Add, and the last
	 * line then sets Add to v: disabling leaves all five off, enabling leaves only Add on until a
	 * selection arrives.
	 */
	public void setEnabled(boolean v) {
		this.getControl().setEnabled(v);
		this.getTreeViewer().getTree().setEnabled(v);
		updateButtons(null);
		addSource.setEnabled(v);
	}

	@Override
    public boolean performOk() {
		try {
			// A first pass decides whether any build entry changed, so the progress dialog opens
			// only when there is cleanup to do.
			boolean hasBuildChanged = false;
			Iterator iterator = propathViewer.getBuildEntry().iterator();
			while (iterator.hasNext()) {
				PropathBuildEntry buildEntry = (PropathBuildEntry) iterator
						.next();
				if (buildEntry.hasBuildChanged()) {
					hasBuildChanged = true;
				}
			}
			if (hasBuildChanged) {

				ProgressMonitorDialog pmd = new ProgressMonitorDialog(
						propathViewer.getTree().getShell());
				// The task is forked and cannot be cancelled, so the loop always runs to the end; a
				// CoreException is logged and the loop goes on with the next entry.
				pmd.run(true, false, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						try {
							monitor.beginTask("Updating the Build Destination",
									IProgressMonitor.UNKNOWN);
							for (PropathBuildEntry buildEntry: propathViewer.getBuildEntry()) {
								if (!buildEntry.hasBuildChanged()) {
									continue;
								}
								// The entry's path is set back to the old destination while
								// cleanup runs and is then restored to the new value.
								String newBuildDestination = buildEntry
										.getPath();
								buildEntry
										.setPath(buildEntry.getOldPath());
								// The old destination is the parent entry's path without its first
								// segment: "/Proj/src" gives "src", so the cleaned path becomes
								// the project path plus separator plus "src", or just the project
								// path when nothing remains.
								String oldBuildDestination = new Path(
										buildEntry.getParentEntry().getPath())
										.removeFirstSegments(1).toOSString();
								OEProject oeProject = oeproject;
								if (oeProject == null) {
									// resolve the project from the entry path
									oeProject = OEProject.getOEProject(ResourcesPlugin.getWorkspace().getRoot().getProject(new Path(buildEntry.getParentEntry().getPath()).segment(0)));
								}
								if (oeProject != null) {
									String oldBuildPath = oeProject.getProject()
											.getFullPath().toOSString();
									if (oldBuildDestination.length() > 0) {
										oldBuildPath += File.separator
												+ oldBuildDestination;
									}
									try {
										IResource[] members = oeProject
												.getProject().members();
										// Every top-level member of the project is handed to
										// removeRcode together with the old build path.
										for (IResource resource : members) {
											OEBuildUtil.removeRcode(resource,
													oldBuildPath);
										}
									} catch (CoreException e) {
										OECommonServicesPlugin.log(e,
												"com.daltelin.pdt.text"); //$NON-NLS-1$
									}
								}
								buildEntry.setPath(newBuildDestination);
								// Setting the old path to the new destination makes a later Cancel
								// keep the saved value.
								buildEntry
										.setOldPath(newBuildDestination);
							}
						} finally {
							monitor.done();
						}
					}
				});
			}
		} catch (InvocationTargetException e) {
			// Dialog failures are only logged; the result still comes from super.performOk.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		} catch (InterruptedException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}

		return super.performOk();
	}

	@Override
    public boolean performCancel() {
		// Each build entry's path goes back to its old path, discarding destinations edited in
		// this session.
		List<PropathBuildEntry> buildEntries = propathViewer.getBuildEntry();
		if (!buildEntries.isEmpty()) {
			for (PropathBuildEntry buildEntry : buildEntries) {
				buildEntry.setPath(buildEntry
						.getOldPath());
			}
		}
		return super.performCancel();
	}
}
