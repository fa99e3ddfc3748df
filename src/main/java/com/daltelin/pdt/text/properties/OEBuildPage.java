/*
 * Builds a project property page for build settings: an r-code destination path, a static file
 * destination path, a WebUI build checkbox when the project has the openedge.webui facet, and a
 * read-only list of compilable extensions taken from workspace preferences. Pages contributed
 * through the build page extension point are loaded in the constructor and then called at each
 * step: creating controls, loading values, disabling and saving. createContents builds the
 * widgets, registers the page with the project configuration and loads values through initFields.
 * performOk writes the values back as project properties. If the project configuration file is
 * unusable, an error is shown and every field is disabled instead.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.IProjectPropertyModifier;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.facet.OEFacetUtil;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.preferences.PreferenceMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyPage;

public class OEBuildPage extends PropertyPage implements IWorkbenchPropertyPage, IProjectPropertyModifier {

	/**
	 * Contract for contributed sections: createContents adds their controls to the page,
	 * initFields loads values when the configuration is usable, disableAllFields runs when it is
	 * not, and performOk saves; this page ignores the boolean returned by performOk.
	 */
	public interface IOEBuilderPageExtension {
		public void createContents(Composite parent);

		public void initFields(IProject proj);

		public boolean performOk(IProject proj);

		public void disableAllFields();

	}

	private static final String EXTENSION_PREFERENCES_PAGE_ID = "com.daltelin.pdt.text.preferences.OEExtensionPreferences"; //$NON-NLS-1$

	public static final String BUILDPAGE_EXTENSION_POINT = "com.daltelin.pdt.text.buildpage"; //$NON-NLS-1$

	private OEPathEditor compDest;

	private OEPathEditor staticPathDest;

	private List<IOEBuilderPageExtension> extensionPageList = new ArrayList<IOEBuilderPageExtension>();

	private OEProject oeProject;

	/**
	 * Set only by the two-argument constructor; with the workbench's no-argument constructor it
	 * stays null when passed as the parent of the preferences dialog.
	 */
	private Shell shell;

	/**
	 * Read-only display of the workspace "buildableext" preference; it is refreshed when the
	 * preferences dialog closes with OK.
	 */
	private Text text;

	private OEPropertyStore m_oePropertyStore;

	private Button variable;

	private Button variable1;

	private Composite destComp2;

	/**
	 * Created only when the project has the openedge.webui facet, so it is null otherwise;
	 * disableAllFields checks for that.
	 */
	private Button buildWebUI;

	private Link buildLink;

	public OEBuildPage() {
		super();
		loadOEBuilderPageExtension();
	}

	/**
	 * Used when the page is embedded with a known project; createContents then skips resolving the
	 * project from the page element.
	 */
	public OEBuildPage(final OEProject oeProject, final Shell shell) {
		super();
		this.loadOEBuilderPageExtension();
		this.oeProject = oeProject;
		this.shell = shell;
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	@Override
	public Control createContents(Composite parent) {

		// The workbench builds the page through the no-argument constructor and gives it the
		// project as its element.
		if (oeProject == null) {
			oeProject = OEProject.getOEProject(getElement().getAdapter(IProject.class));
		}
		// The store must exist before either Variables button is pressed, because both read
		// m_oePropertyStore.
		createOEPropertyStore();
		// One variable selection dialog is shared by both Variables buttons; its elements are
		// reset before each open.
		final StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(
				parent.getShell());

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.daltelin.pdt.text.OEBuildPage"); //$NON-NLS-1$

		Composite xcomp = new Composite(parent, SWT.NONE);
		xcomp.setLayout(new GridLayout(2, false));
		xcomp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		if (OEFacetUtil.isProjectContiansFacetID(
						oeProject.getProject(), "openedge.webui")) {//$NON-NLS-1$
			buildWebUI = new Button(parent, SWT.CHECK);
			buildWebUI.setText(Messages.getString("BuildPage.buildwebui")); //$NON-NLS-1$
		}

		Composite destComp = new Composite(parent, SWT.NONE);
		// Four columns: each path editor composite spans two and its Variables button takes one,
		// so the second editor, needing two more cells, wraps onto its own row with its button.
		destComp.setLayout(new GridLayout(4,false));
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		destComp.setLayoutData(layoutData);
		// RCode Destination
		Composite destComp1 = new Composite(destComp, SWT.NONE);
		destComp1.setLayout(new GridLayout(3, false));
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		destComp1.setLayoutData(layoutData);
		layoutData.horizontalSpan = 2;
		// The r-code destination treats any text as a valid path, while the static path editor
		// keeps OEPathEditor's own check.
		compDest = new OEPathEditor("bld_rcodepath", Messages.getString("BuildPage.builddestination"), destComp1) { //$NON-NLS-1$ //$NON-NLS-2$

			@Override
			protected boolean isValidPath(String path, boolean b) {
				return true;
			}
		};
		
		variable = new Button(destComp, SWT.PUSH);
		variable.setText("Variables...");
		setButtonLayoutData(variable);
		((GridData) variable.getLayoutData()).widthHint = 90;
		variable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Elements are rebuilt from the property store on every click; on OK the chosen
				// expression is converted through getModifiedVariableExpression and replaces the
				// whole field text.
				dialog.setElements(ConfigurationVariablesUtil
						.getElements(m_oePropertyStore));
				if (dialog.open() == Window.OK) {
					compDest.getTextControl().setText(
							ConfigurationVariablesUtil
									.getModifiedVariableExpression(
											dialog.getVariableExpression(),
											m_oePropertyStore));
				}
			}
		});

		// Static files destination
		destComp2 = new Composite(destComp, SWT.NONE);
		destComp2.setLayout(new GridLayout(3, false));
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		destComp2.setLayoutData(layoutData);
		layoutData.horizontalSpan = 2;
		staticPathDest = new OEPathEditor("bld_staticpath", Messages.getString("BuildPage.staticfiledestination"), destComp2); //$NON-NLS-1$ //$NON-NLS-2$
		
		variable1 = new Button(destComp, SWT.PUSH);
		variable1.setText("Variables...");
		setButtonLayoutData(variable1);
		((GridData) variable1.getLayoutData()).widthHint = 90;
		// Same behaviour as the first Variables button, but it fills the static files path.
		variable1.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dialog.setElements(ConfigurationVariablesUtil
						.getElements(m_oePropertyStore));
				if (dialog.open() == Window.OK) {
					staticPathDest.getTextControl().setText(
							ConfigurationVariablesUtil
									.getModifiedVariableExpression(
											dialog.getVariableExpression(),
											m_oePropertyStore));
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// extensions
		Iterator<IOEBuilderPageExtension> iter = extensionPageList.iterator();
		while (iter.hasNext()) {
			IOEBuilderPageExtension element = iter.next();
			element.createContents(parent);
		}

		// add new group
		Group g1 = new Group(parent, SWT.NONE);
		g1.setText(PreferenceMessages
				.getString("ExtensionPreferences.extensiongrouptitle")); //$NON-NLS-1$
		g1.setLayout(new GridLayout(2, false));
		g1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//to link extension page
		buildLink = new Link(g1, SWT.NONE);
		buildLink.setText("<A>Configure Workspace settings</A>"); //$NON-NLS-1$
		GridData data2 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data2.horizontalSpan = 2;
		buildLink.setLayoutData(data2);

		buildLink.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens a preferences dialog restricted to the workspace extension preferences
				// page; on OK the preference is reread so the read-only field shows the new value.
				int open = PreferencesUtil.createPreferenceDialogOn(shell,
						EXTENSION_PREFERENCES_PAGE_ID,
						new String[] { EXTENSION_PREFERENCES_PAGE_ID }, null)
						.open();

				if (open == Dialog.OK) {
					String exts = OEProjectPreferences.getPreference("buildableext"); //$NON-NLS-1$

					if (text != null) {
						text.setText(exts);
					}
				}
			}
		});

		Composite buildComposite = new Composite(g1, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.numColumns = 2;
		buildComposite.setLayout(layout);
		GridData g = new GridData(GridData.FILL_HORIZONTAL);
		g.horizontalSpan = 2;
		buildComposite.setLayoutData(g);
		// getting extensions from OEProjectPreferences
		String exts = OEProjectPreferences.getPreference("buildableext"); //$NON-NLS-1$

		Label label = new Label(buildComposite, SWT.NONE);
		label.setText("Compilable File Extensions:  "); //$NON-NLS-1$

		text = new Text(buildComposite, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		text.setLayoutData(gridData);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(exts);
		// Not editable here; the value changes only through the workspace settings link.
		text.setEditable(false);

		// Registration lets the project configuration call refreshValues and storeValues on this
		// page; dispose removes it again.
		oeProject.getConfiguration().addPropertyModifier(this);
		noDefaultAndApplyButton();
		initFields();
		return parent;
	}

	private void initFields() {
		// Values are loaded only from a usable configuration file; otherwise the page shows an
		// error and stays disabled.
		if (ConfigFileManager.getConfigFileManager().isProjectConfigUsable(oeProject.getProject())) {
			// Same facet test as in createContents, so buildWebUI exists whenever this branch uses
			// it.
			if (OEFacetUtil.isProjectContiansFacetID(
							oeProject.getProject(), "openedge.webui"))//$NON-NLS-1$
				buildWebUI.setSelection(OEProperties.isTrue(
						oeProject.getProject(), "bld_webui")); //$NON-NLS-1$
			// get the relative compilation path
			String rCodePath = OEProperties.getProperty(
					oeProject.getProject(), "bld_rcodepath"); //$NON-NLS-1$
			compDest.setStringValue(rCodePath);

			String staticPath = OEProperties.getProperty(
					oeProject.getProject(), "bld_staticpath"); //$NON-NLS-1$
			staticPathDest.setStringValue(staticPath);

			Iterator<IOEBuilderPageExtension> iter = extensionPageList
					.iterator();
			while (iter.hasNext()) {
				IOEBuilderPageExtension element = iter.next();
				element.initFields(oeProject.getProject());
			}
		} else {
			OEMessageUtil
					.messageError("Project configuration file is invalid. Fix the build.config file manually."); //$NON-NLS-1$
			// Disables this page's own controls, then each contributed section's controls.
			disableAllFields();
			Iterator<IOEBuilderPageExtension> iter = extensionPageList
					.iterator();
			while (iter.hasNext()) {
				IOEBuilderPageExtension element = iter.next();
				element.disableAllFields();
			}
		}
	}

	private void disableAllFields() {

		compDest.setEnabled(false);
		staticPathDest.setEnabled(false);
		variable.setEnabled(false);
		variable1.setEnabled(false);
		text.setEnabled(false);
		buildLink.setEnabled(false);
		if (buildWebUI != null)
			buildWebUI.setEnabled(false);
	}

	@Override
	public boolean performOk() {
		// The facet test again guards buildWebUI, which exists only for WebUI projects.
		if (OEFacetUtil.isProjectContiansFacetID(
						oeProject.getProject(), "openedge.webui")) { //$NON-NLS-1$
			OEProperties.setProperty(oeProject.getProject(), "bld_webui", //$NON-NLS-1$
					String.valueOf(buildWebUI.getSelection()));
		}

		// The r-code path is stored after changePathSeparator, whereas the static path is stored
		// exactly as entered.
		OEProperties.setProperty(oeProject.getProject(), "bld_rcodepath", //$NON-NLS-1$
				OEProjectUtil.changePathSeparator(compDest.getStringValue()));

		OEProperties.setProperty(oeProject.getProject(), "bld_staticpath", //$NON-NLS-1$
				staticPathDest.getStringValue());

		Iterator<IOEBuilderPageExtension> iter = extensionPageList.iterator();
		while (iter.hasNext()) {
			IOEBuilderPageExtension element = iter.next();
			// Each contributed section saves its own values; their results do not affect what this
			// method returns.
			element.performOk(oeProject.getProject());
		}

		return super.performOk();
	}

	/**
	 * Called through the property modifier registration to reload every field from the stored
	 * properties.
	 */
	public void refreshValues() {
		initFields();
	}

	/**
	 * Called through the property modifier registration to save by running the full performOk.
	 */
	public void storeValues() {
		performOk();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	@Override
	public void dispose() {
		// Undoes the registration made in createContents so the configuration stops calling this
		// page.
		oeProject.getConfiguration().removePropertyModifier(this);
	}

	/**
	 * Loads the build page extensions contributed to the build page extension point.
	 */
	private void loadOEBuilderPageExtension() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry
				.getExtensionPoint(BUILDPAGE_EXTENSION_POINT);
		// Without the extension point, the list stays empty and the page shows only its own
		// controls.
		if (point != null) {
			IExtension[] extensions = point.getExtensions();
			for (IExtension extension : extensions) {
				IConfigurationElement[] configurations = extension
						.getConfigurationElements();
				for (IConfigurationElement element : configurations) {

					// Only "buildpage" elements are used; each is instantiated from its "class"
					// attribute, objects not implementing IOEBuilderPageExtension are dropped, an
					// equal instance already listed is not added twice, and a CoreException skips
					// just that contribution.
					if ("buildpage".equals(element.getName())) { //$NON-NLS-1$
						try {

							final Object objectClass = element
									.createExecutableExtension("class"); //$NON-NLS-1$
							if (objectClass instanceof IOEBuilderPageExtension) {
								if (!extensionPageList.contains(objectClass)) {
									extensionPageList
											.add((IOEBuilderPageExtension) objectClass);

								}
							}
						} catch (CoreException exception) {
							// ignore
						}
					}

				}
			}
		}
	}

	/**
	 * Creates a new OEProperty store for the project.
	 */
	protected void createOEPropertyStore() {

		// A new store is built on each call, and createContents makes that call every time the
		// page's controls are built.
		m_oePropertyStore = new OEPropertyStore(oeProject.getProject());

	}
}
