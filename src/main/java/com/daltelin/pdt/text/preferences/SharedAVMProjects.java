/*
 * Lists every open workspace project that has the "com.daltelin.pdt.text.progressNature" nature in
 * a check list, and lets the user switch each project's "pvm_use_workspace_avm" property.
 * createContents uses the workspace as the table input. Its content provider calls getOEProjects,
 * and projects whose property is already true start out checked. A selection listener keeps
 * projectsNotInPropath in step with the checks so the page can show warning messages. On OK,
 * performOk finds the rows whose check differs from the stored property and asks the user to save
 * dirty editors in those projects. Only then does it flip the property and refresh caches and
 * configurations that depend on it.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.project.AbstractAVMConfiguration;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IOpenEdgeProjectConfiguration;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.properties.OERuntimePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Page for showing Shared AVM projects in a table
 */
public class SharedAVMProjects extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Its rows carry IProject data, and performOk reads back both that data and each row's checked
	 * state.
	 */
	private CheckboxTableViewer tableViewer;
	/**
	 * Holds projects checked by the user for which isShrdProjectContainsSourceEntrs returned
	 * false; while it is non-empty, checking a project keeps the warning shown.
	 */
	private List<IProject> projectsNotInPropath = new ArrayList<IProject>();

	/**
	 * Constructs the contents of this preference page.
	 * 
	 * @param parent the parent composite
	 */
	protected Control createContents(Composite parent) {

		// Use the parent's font so we inherit the language-defined font
		Font font = parent.getFont();

		// Use the default dialog's font data
		int widthHint;

		// The label's width is taken from the character count of the warning text, so the message
		// area can hold it; any failure falls back to -1.
		try {
			GC gc = new GC(parent);
			FontMetrics fontMetrics = gc.getFontMetrics();
			// The GC is disposed as soon as the metrics are read because it holds a native
			// graphics resource.
			gc.dispose();
			widthHint = Dialog.convertWidthInCharsToPixels(fontMetrics, PreferenceMessages
					.getString("SharedAVMProjects.warningprojectnotinsharedavm").length());
		} catch (Exception e) {
			widthHint = -1;
		}

		// Create and configure the composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setFont(font);

		// Add the label
		Label label = new Label(composite, SWT.NONE);
		label.setText(PreferenceMessages.getString("SharedAVMProjects.label"));

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		// With the -1 fallback the hint works out to 119 pixels.
		data.widthHint = widthHint + 120;
		label.setLayoutData(data);

		// Add the project table
		tableViewer = CheckboxTableViewer.newCheckList(composite, 2176);
		tableViewer.getTable().setFont(font);

		data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.heightHint = 400;
		tableViewer.getTable().setLayoutData(data);

		// Create the providers
		tableViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		// A workspace element yields its filtered projects and any other element yields no
		// children, so the table stays a flat list of projects.
		tableViewer.setContentProvider(new WorkbenchContentProvider() {
			public Object[] getChildren(Object element) {
				if (element instanceof IWorkspace) {
					return getOEProjects((IWorkspace) element);
				}
				return new Object[0];
			}
		});
		// The default ViewerComparator sorts rows by their label text.
		tableViewer.setComparator(new ViewerComparator());

		// Every selection event re-reads item.getChecked(), a plain row click included, and events
		// on items without IProject data are ignored.
		tableViewer.getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!((Object) e.item instanceof TableItem))
					return;
				if (!(e.item.getData() instanceof IProject))
					return;
				TableItem item = (TableItem) (Object) e.item;
				IProject project = (IProject) item.getData();
				// Checking a project that lacks shared source entries records it, and the warning
				// stays up as long as any recorded project remains.
				if (item.getChecked()) {
					if (!OERuntimePage.isShrdProjectContainsSourceEntrs(project) && !projectsNotInPropath.contains(project)) {
						projectsNotInPropath.add(project);
					}
					if (projectsNotInPropath.size() != 0) {
						setMessage(PreferenceMessages.getString("SharedAVMProjects.warningprojectnotinsharedavm"), IMessageProvider.WARNING);
					} else {
						setMessage(null);
					}
				} else {
					// Unchecking drops the project. If the project has no source entries of its
					// own, a different warning appears; otherwise the message clears only once no
					// recorded project is left.
					projectsNotInPropath.remove(project);
					if (!OERuntimePage.isProjectContainsSourceEntries(project)) {
						setMessage(PreferenceMessages.getString("SharedAVMProjects.warningprojectwithnosourceentries"), IMessageProvider.WARNING);
					} else if (projectsNotInPropath.size() == 0) {
						setMessage(null);
					}
				}
			}
		});

		// Initialize
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Setting the input makes the content provider call getChildren with the workspace, which
		// fills the table.
		tableViewer.setInput(workspace);

		// Initialize checked items
		IProject[] projects = getOEProjects(workspace);
		// Programmatic checks send no selection events, so projectsNotInPropath starts empty even
		// for projects that are already checked.
		tableViewer.setCheckedElements(getProjectsUsingSharedAVM(projects));

		// Hide default and apply buttons
		noDefaultAndApplyButton();

		return composite;
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Keeps, in their original order, the projects for which OEProperties.isTrue reports the
	 * "pvm_use_workspace_avm" property.
	 */
	private IProject[] getProjectsUsingSharedAVM(IProject[] projects) {
		List<IProject> list = new ArrayList<IProject>();
		for (IProject project : projects) {
			if (OEProperties.isTrue(project, "pvm_use_workspace_avm"))
				list.add(project);
		}
		return list.toArray(new IProject[list.size()]);
	}

	/**
	 * Because of short-circuiting, hasNature is only asked of open projects; a project whose check
	 * throws CoreException is skipped without notice.
	 */
	private IProject[] getOEProjects(IWorkspace workspace) {
		List<IProject> list = new ArrayList<IProject>();
		IProject[] projects = workspace.getRoot().getProjects();
		for (IProject project : projects) {
			try {
				if (project.isOpen() && project.hasNature("com.daltelin.pdt.text.progressNature")) {
					list.add(project);
				}
			} catch (CoreException e) {
			}
		}
		return list.toArray(new IProject[list.size()]);
	}

	@Override
	public boolean performOk() {

		// Collects the projects whose checkbox differs from the stored property.
		List<IOpenEdgeProject> projectsToRestart = new ArrayList<IOpenEdgeProject>();

		TableItem[] items = tableViewer.getTable().getItems();
		for (TableItem item : items) {
			if (item.getData() instanceof IProject) {
				IProject project = (IProject) item.getData();
				IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
				String oldValue = OEProperties.getProperty(project, "pvm_use_workspace_avm");
				// String.valueOf gives "true" or "false"; a project with no stored value has a
				// null oldValue, which is read as "false".
				String newValue = String.valueOf(item.getChecked());
				if (!newValue.equals(String.valueOf(Boolean.parseBoolean(oldValue)))) {
					projectsToRestart.add(oeProject);
				}
			}
		}

		// Returning false before any property is written keeps the page open when the user
		// declines to save.
		boolean ok = verifyUnSavedEditorState(projectsToRestart);
		if (!ok) {
			return false;
		}

		// Only rows whose check differs are in the list, so inverting the stored value yields the
		// checked state; for example, a stored "true" with the box cleared becomes "false".
		for (IOpenEdgeProject oeProject : projectsToRestart) {
			String oldValue = OEProperties.getProperty(oeProject.getProject(), "pvm_use_workspace_avm");
			boolean bval = Boolean.parseBoolean(oldValue);
			bval = !bval;
			OEProperties.setProperty(oeProject.getProject(), "pvm_use_workspace_avm", String.valueOf(bval));
		}

		// The connection cache is cleared and the database view refreshed once, and only when at
		// least one project changed.
		if (projectsToRestart.size() > 0) {
			OEProjectPlugin.getDefault().getDatabaseConnectionManager().clearCache();
			OEutil.refreshDBView();
		}

		// If a runtime property page is open on one of the changed projects, it is told to update
		// its workspace AVM state.
		OERuntimePage instance = OERuntimePage.getOERuntimePageInstance();
		if (instance != null && projectsToRestart.contains(instance.getProject())) {
			instance.updateWorkspaceAVM();
		}

		// Configurations that report a pending property change reapply their properties after the
		// new values are stored.
		for (IOpenEdgeProject oeProject : projectsToRestart) {
			IOpenEdgeProjectConfiguration projectConfig = oeProject.getConfiguration();
			if (projectConfig instanceof AbstractAVMConfiguration) {
				AbstractAVMConfiguration config = (AbstractAVMConfiguration) projectConfig;
				if (config.getPropertyChanged()) {
					config.updateProperties();
				}
			}
		}

		return true;

	}

	/**
	 * Collects the dirty editors on files of the given projects and asks to save them.
	 * 
	 * @return true if there were no dirty editors or all of them were saved
	 */
	protected boolean verifyUnSavedEditorState(List<IOpenEdgeProject> oeProjects) {
		// Dirty editors from all the given projects are gathered so the user gets one combined
		// save request.
		List<IEditorPart> dirtyEditors = new ArrayList<IEditorPart>();

		for (IOpenEdgeProject oeProject : oeProjects) {
			IEditorPart[] projectDirtyEditors = getAllDirtyEditorsForProject(oeProject.getProject());
			Collections.addAll(dirtyEditors, projectDirtyEditors);
		}

		// With nothing dirty the caller can go ahead without prompting.
		if (dirtyEditors.size() == 0)
			return true;

		return OEProjectUtil.saveAll(dirtyEditors.toArray(new IEditorPart[dirtyEditors.size()]));

	}

	/**
	 * Return all of the dirty editors in this project.
	 * 
	 * @param project
	 * @return {@link IEditorPart}[]
	 */
	private IEditorPart[] getAllDirtyEditorsForProject(IProject project) {
		// Walks every window, page and editor reference; getEditor(false) returns null for editors
		// not yet restored, and those are skipped.
		List<IEditorPart> result = new ArrayList<IEditorPart>();

		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference ref : page.getEditorReferences()) {
					IEditorPart part = ref.getEditor(false);
					if (part != null && part.isDirty()) {
						IEditorInput input = part.getEditorInput();
						if (input instanceof IFileEditorInput) {
							IFileEditorInput finput = (IFileEditorInput) input;
							// A file editor input is matched by the project that owns its file.
							if (finput.getFile().getProject().equals(project)) {
								result.add(part);
							}
						} else {
							// Other inputs are adapted to IResource, then IFile, then IProject,
							// and the first non-null result is used; inputs that adapt to none of
							// these are ignored.
							IResource resource = input.getAdapter(IResource.class);
							if (resource == null) {
								resource = (IResource) input.getAdapter(IFile.class);
							}
							if (resource == null) {
								resource = (IResource) input.getAdapter(IProject.class);
							}
							if (resource != null && resource.getProject().equals(project)) {
								result.add(part);
							}
						}
					}
				}
			}
		}
		return result.toArray(new IEditorPart[result.size()]);
	}
}
