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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * PROPATH Property Page
 */
public class ProjectPropathFolder extends PropertyPage implements
		IWorkbenchPropertyPage, OEPropertyPageUIManager.IOEPropertyPageUIListener {

	private TabFolder tabFolder;

	private IProject project;

	private OEProject oeproject;

	private OEPropathPage propathPage;

	private PropathContainer container;

	private IPropathEntryChangeListener propathEntryChangeListener = new PropathEntryChangeListener();

	private boolean propathChanged;

	private class PropathEntryChangeListener implements
			IPropathEntryChangeListener {

		/**
		 * @see com.daltelin.pdt.project.IPropathEntryChangeListener#entryChanged(com.daltelin.pdt.project.IPropathEntryChangedEvent)
		 */
		public void entryChanged(IPropathEntryChangedEvent e) {
			propathChanged = true;
		}

	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
    protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		tabFolder = new TabFolder(composite, SWT.NONE);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 500;
		tabFolder.setLayoutData(gd);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.daltelin.pdt.text.ProjectPropathProperties");
		// PROPATH
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(Messages.getString("ProjectPropathFolder.propathtablabel")); //$NON-NLS-1$
		item.setImage(SharedImages.IMAGE_PROPATH);
		Composite comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new GridLayout());
		item.setControl(comp);

		// The element this property page was opened on is assumed to be an IResource; any other
		// element type fails this cast.
		project = ((IResource) getElement()).getProject();
		oeproject = OEProject.getOEProject(project);

		// The container is fetched by type, so this page edits the shared property-page container
		// rather than the project's live PROPATH until performOk copies it back.
		container = PropathContainer.getInstance(PropathContainer.Type.PROPERTY_PAGE);
		// Pass the propathContainer to the page
		propathPage = new OEPropathPage(oeproject, container);
		IPropathHandler propathHandler = oeproject.getPropathHandler();
		// The container is seeded before the storage is attached, and this page is registered as a
		// reference holder; dispose releases it with removeReference.
		container.initializePropathEntries(this, propathHandler
				.getPropathEntries());
		if (propathHandler instanceof IPropathStorage)
			container.setStorage((IPropathStorage) propathHandler);
		propathPage.createContents(comp);

		// When the project configuration is unusable, the page stays visible but disabled, and the
		// change listener is never added, so propathChanged stays false and performOk never saves
		// or rebuilds.
		if (!ConfigFileManager.getConfigFileManager().isProjectConfigUsable(
				project)) {
			OEMessageUtil
					.messageError("Project configuration file is invalid. Fix the build.config file manually.");
			disableAllFields();
			return null;
		}

		// The listener is added only after the initial entries are loaded, so seeding the
		// container does not count as a user change.
		container.addChangeListener(propathEntryChangeListener);

		// The Defaults and Apply buttons are removed, so changes are saved only by performOk.
		noDefaultAndApplyButton();

		// Register listener so we can enable/disable fields based on the
		// OERuntimePage "Use workspace AVM" setting in this session.
		OEPropertyPageUIManager.getInstance().addOEPropertyPageUIListener(this);

		// Set initial state of fields based on project current setting.
		boolean useWorkspaceAVM = OERuntimePage.getUseWorkspaceAVM(oeproject
				.getProject());
		// The initial enablement comes from the stored project setting; later toggles in the same
		// session arrive through handleEvent.
		enableFieldsByUseWorkspaceAVM(useWorkspaceAVM);
		return null;
	}

	private void disableAllFields() {
		tabFolder.setEnabled(false);
		propathPage.setEnabled(false);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
    public boolean performOk() {
		// The nested page is committed first so its pending edits reach the container before the
		// container's entries are copied to the project.
		propathPage.performOk();

		// A failure while saving returns false and keeps the dialog open, and no build is started.
		try {
			// only fullBuild if the PROPATH is changed
			if (propathChanged) {
				updateProjectPropath(new NullProgressMonitor());
				// A full build is started only after the PROPATH file has been written, so the
				// build resolves against the new entries.
				OEBuildUtil.fullBuildJob(oeproject);
			}
		} catch (CoreException e) {
			OEMessageUtil.messageError("Save PROPATH", e
					.getMessage());
			return false;
		}
		return super.performOk();
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferencePage#performCancel()
	 */
	@Override
    public boolean performCancel() {
		propathPage.performCancel();
		return super.performCancel();
	}

	private void updateProjectPropath(IProgressMonitor monitor)
			throws CoreException {
		// The edited container entries replace the project's PROPATH handler entries, and then the
		// PROPATH file is persisted.
		PropathEntry[] newEntries = container.getPropathEntryArray();
		oeproject.getPropathHandler()
				 .setPropathEntries(newEntries);
		oeproject.getPropathHandler().savePropathFile(monitor);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
	 */
	@Override
    public void dispose() {
		// The listeners are removed before the nested page is disposed so that no late container
		// event reaches disposed widgets.
		container.removeChangeListener(propathEntryChangeListener);
		container.removeReference(this);
		propathPage.dispose();
		// Clean up listener
		OEPropertyPageUIManager.getInstance().removeOEPropertyPageUIListener(
				this);
		super.dispose();
	}

	/**
	 * Handle any events that come from OERuntimePage. Among other things, the
	 * "Use workspace AVM" checkbox selection changes. When this happens, we
	 * check to see if it's been turned on or off and enable/disable our tabs as
	 * needed.
	 * 
	 * @param ev
	 */
	public void handleEvent(TypedEvent ev) {
		if (ev instanceof SelectionEvent) {
			if (ev.widget instanceof Button) {
				Button btn = (Button) ev.widget;
				// The checkbox is matched by its label text, so this check and OERuntimePage must
				// use the same USE_WORKSPACE_AVM_LABEL constant.
				if (btn.getText().equals(OERuntimePage.USE_WORKSPACE_AVM_LABEL)) {
					Button useWorkspaceAVM = (Button) ev.widget;
					enableFieldsByUseWorkspaceAVM(useWorkspaceAVM
							.getSelection());
				}
			}
		}
	}

	/**
	 * Enable or disable access to various portions of the property page based
	 * on Use workspace AVM flag.
	 * 
	 * @param selected
	 */
	private void enableFieldsByUseWorkspaceAVM(boolean selected) {

		// When the workspace AVM is in use the PROPATH is not editable here, so the selection is
		// inverted into an enabled flag.
		boolean enabled = !selected;

		// Disable/enable propath label
		if (propathPage.getControl() instanceof Composite) {
			OERuntimePage.setLabelsEnabled((Composite) propathPage
					.getControl(), enabled);
		}

		// enable contents
		enableFields(enabled);
	}

	/**
	 * Enable fields for tabs other than the runtime tab.
	 * 
	 * @param v
	 */
	private void enableFields(boolean v) {
		tabFolder.setEnabled(v);
		propathPage.setEnabled(v);
	}

}
