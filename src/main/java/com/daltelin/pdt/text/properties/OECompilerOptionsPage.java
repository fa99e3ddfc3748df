/*
 * Provides an Eclipse page for compiler options: general build settings (save r-code, xcode key,
 * session key file, XREF XML output and its path) kept per project through OEProperties, and
 * strict-compilation severities kept in m_oePropertyStore. createContents builds the widgets,
 * registers the page as a property modifier of the configuration from getConfiguration, and calls
 * initFields to load stored values. performOk compares the stored strict settings with the edited
 * ones, may ask whether to rebuild, and then writes everything back. The triggerBuild flag is
 * shared by performOk and setTriggerBuild, and the isValidFile flag set in initFields decides
 * whether performOk saves anything.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IOpenEdgeProjectConfiguration;
import com.daltelin.pdt.project.OEProjectConfiguration;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.util.CompileStrictOptionsUtil;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.preferences.CompilerComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This is the implementation of the page for the project level compiler
 * options
 * 
 */
public class OECompilerOptionsPage extends AbstractSharedOEPropertyPage {

	/**
	 * Matched against the stored project-specific-settings value in initFields (case-sensitive)
	 * and against the checkbox's string in performOk (case-insensitive).
	 */
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String FALSE = "false"; //$NON-NLS-1$
	// id of the workspace level compiler options preference page
	private static final String WORKSPACE_COMPILER_OPTIONS_PREFERENCES = "com.daltelin.pdt.text.preferences.CompilerOptions"; //$NON-NLS-1$
	/**
	 * Its checked state is saved as project-specific-settings, and toggling it enables or disables
	 * the severity table through initTableFields.
	 */
	private Button changeAVMsettings;
	/**
	 * Raised when project-specific-settings or any of the four severities differs from the stored
	 * value; it is cleared again at the end of performOk or when the rebuild dialog is cancelled.
	 */
	private boolean triggerBuild = false;
	/**
	 * Opens the variable selection dialog for the XREF XML path and is enabled only while
	 * writeXREFXML is checked.
	 */
	private Button btnVariable;

	/**
	 * Obtained from compilerComposite in createContents; the focus and selection listeners clear
	 * it.
	 */
	private Text fDescription;

	private Button saveRCode;
	private OEStringFieldEditor xCodeKey;
	private OEFileFieldEditor xCodeSessionKey;
	private Button writeXREFXML;
	private OEPathEditor xrefxmlPathDest;
	private Link linkWorkspaceLevelSettings;
	/**
	 * Resolved from getProject in createContents and used for the configuration and for the clean
	 * build in performOk.
	 */
	private IOpenEdgeProject oeproject = null;

	// Boolean variable used for handling invalid configFile
	private boolean isValidFile;

	/**
	 * Resets the widgets to default values through performDefaults instead of reloading the stored
	 * ones.
	 */
	public void refreshValues() {
		performDefaults();
	}

	/**
	 * Turns project-specific settings off and resets the severity table. It checks save r-code,
	 * clears both keys, unchecks XREF output and empties its path, which leaves the path editor
	 * and Variables button disabled. Nothing is persisted until performOk runs.
	 */
	@Override
	protected void performDefaults() {
		updateFields(false);
		compilerComposite.performDefaults();

		xCodeKey.setStringValue(""); //$NON-NLS-1$
		xCodeSessionKey.setStringValue(""); //$NON-NLS-1$
		saveRCode.setSelection(true);
		writeXREFXML.setSelection(false);
		xrefxmlPathDest.setStringValue(""); //$NON-NLS-1$
		xrefxmlPathDest.setEnabled(writeXREFXML.getSelection());
		btnVariable.setEnabled(writeXREFXML.getSelection());

		super.performDefaults();
	}

	/**
	 * Goes through the whole performOk flow, so it may show the rebuild dialog; the returned
	 * result is discarded.
	 */
	public void storeValues() {
		performOk();

	}

	/**
	 * Typed events are ignored by this page.
	 */
	@Override
	public void handleEvent(TypedEvent event) {

	}

	@Override
	public String getHelpContextId() {
		return "com.daltelin.pdt.text.OECompilerOptionsPage"; //$NON-NLS-1$
	}

	/**
	 * Keeps the XREF XML options consistent with the xcode key. Typing "k" into an empty key
	 * unchecks and disables writeXREFXML, which disables the path editor and the Variables button.
	 * Clearing the key enables the checkbox again, but it stays unchecked.
	 */
	private ModifyListener modifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			// The listener can fire after the field's text control is disposed, and in that case
			// it does nothing.
			if (xCodeKey == null || xCodeKey.getTextControl().isDisposed()) {
				return;
			}

			if (xCodeKey.getStringValue().length() > 0) {
				// If xcode key is set, xrefxml is disabled
				writeXREFXML.setEnabled(false);
				writeXREFXML.setSelection(false);
			} else {
				writeXREFXML.setEnabled(true);
			}
			xrefxmlPathDest.setEnabled(writeXREFXML.getSelection());
			btnVariable.setEnabled(writeXREFXML.getSelection());
		}
	};

	/**
	 * Holds the strict-compilation severity table; dispose treats a non-null value as proof that
	 * createContents ran.
	 */
	private CompilerComposite compilerComposite;

	@Override
	protected Control createContents(Composite parent) {
		// The property store has to exist before initFields and the Variables dialog read
		// m_oePropertyStore.
		createOEPropertyStore();
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, getHelpContextId());
		oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel()
				.getOpenEdgeProject(getProject());

		// Created once and reused on every Variables press; its elements are refreshed on each
		// press.
		final StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(parent.getShell());

		// Two-column grid; the section labels and checkboxes span both columns.
		Composite compositeMain = new Composite(parent, SWT.WRAP);
		GridLayout layout1 = new GridLayout(2, false);
		compositeMain.setLayout(layout1);
		compositeMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// general compilation section
		Label lblGeneral = new Label(compositeMain, SWT.NONE);
		lblGeneral
				.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false, 2, 1));
		lblGeneral.setText(Messages
				.getString("CompilerOptionsPage.generalcompilation"));

		/* bld_rcodesave checkbox */
		saveRCode = new Button(compositeMain, SWT.CHECK);
		saveRCode
				.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false, 2, 1));
		saveRCode.setText(Messages.getString("BuildPage.savercodelabel")); //$NON-NLS-1$
		saveRCode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fDescription.setText(""); //$NON-NLS-1$
			}
		});

		// Four-column grid holding the xcode fields, the XREF checkbox, the path composite and the
		// Variables button.
		Composite destComp = new Composite(compositeMain, SWT.WRAP);
		GridLayout destLayout = new GridLayout(4, false);
		destComp.setLayout(destLayout);
		destComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
				1));

		/* bld_xcode string field */
		xCodeKey = new OEStringFieldEditor("bld_xcode", //$NON-NLS-1$
				Messages.getString("BuildPage.xcodelabel"), destComp); //$NON-NLS-1$
		GridData xCodeKeyGridData = new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1);
		xCodeKey.getTextControl().setLayoutData(xCodeKeyGridData);

		// Clears the description when the field gains focus
		xCodeKey.getTextControl().addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
			}

			public void focusGained(FocusEvent e) {

				fDescription.setText(""); //$NON-NLS-1$
			}
		});

		/* pvm_xcode_session_key file field */
		xCodeSessionKey = new OEFileFieldEditor("pvm_xcode_session_key", //$NON-NLS-1$
				Messages.getString("BuildPage.xcodesessionkeylabel"), destComp); //$NON-NLS-1$

		xCodeKey.getTextControl().addModifyListener(modifyListener);

		// Clears the description when the field gains focus
		xCodeSessionKey.getTextControl().addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
			}

			public void focusGained(FocusEvent e) {

				fDescription.setText(""); //$NON-NLS-1$
			}

		});

		/* bld_writexrefxml checkbox */
		writeXREFXML = new Button(destComp, SWT.CHECK);
		writeXREFXML.setText(Messages.getString("BuildPage.writexrefxmllabel")); //$NON-NLS-1$
		// Spanning all four columns moves the path composite and the Variables button onto the
		// next row.
		GridData writeXREFXMLGridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		writeXREFXMLGridData.horizontalSpan = 4;
		writeXREFXML.setLayoutData(writeXREFXMLGridData);
		writeXREFXML.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				xrefxmlPathDest.setEnabled(writeXREFXML.getSelection());
				btnVariable.setEnabled(writeXREFXML.getSelection());
				fDescription.setText(""); //$NON-NLS-1$
			}
		});

		// Three-column grid for the path editor, spanning two of destComp's four columns so the
		// Variables button fits beside it.
		Composite destComp1 = new Composite(destComp, SWT.NONE);
		destComp1.setLayout(new GridLayout(3, false));
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		destComp1.setLayoutData(layoutData);
		// GridData is read when the layout runs, so setting the span after setLayoutData still
		// takes effect.
		layoutData.horizontalSpan = 2;

		/* bld_xrefxmlpath file field */
		xrefxmlPathDest = new OEPathEditor("bld_xrefxmlpath", //$NON-NLS-1$
				Messages.getString("BuildPage.xrefxmldestination"), destComp1); //$NON-NLS-1$
		xrefxmlPathDest.getTextControl().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
			}

			public void focusGained(FocusEvent e) {
				fDescription.setText(""); //$NON-NLS-1$
			}
		});

		btnVariable = new Button(destComp, SWT.PUSH);
		btnVariable.setText("Variables...");
		setButtonLayoutData(btnVariable);
		((GridData) btnVariable.getLayoutData()).widthHint = 0;
		btnVariable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The elements come from the current property store. The chosen expression is
				// converted by getModifiedVariableExpression before it replaces the path text, and
				// cancelling leaves the text unchanged.
				dialog.setElements(ConfigurationVariablesUtil.getElements(m_oePropertyStore));
				if (dialog.open() == Window.OK) {
					xrefxmlPathDest.getTextControl().setText(
							ConfigurationVariablesUtil.getModifiedVariableExpression(
									dialog.getVariableExpression(), m_oePropertyStore));
				}
			}
		});
		// strict compilation section
		Label separator = new Label(compositeMain, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2,
				1));

		Label lblStrict = new Label(compositeMain, SWT.NONE);
		lblStrict
				.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false, 2, 1));
		lblStrict.setText(Messages
				.getString("CompilerOptionsPage.strictcompilation"));

		changeAVMsettings = new Button(compositeMain, SWT.CHECK);
		changeAVMsettings.setText(Messages
				.getString("CompilerOptionsPage.projectavmsettings"));
		changeAVMsettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean state = changeAVMsettings.getSelection();
				// initTableFields reloads the severities from the store, so unsaved table edits
				// are replaced whenever this checkbox is toggled.
				initTableFields(state);
			}
		});

		// link control
		linkWorkspaceLevelSettings = new Link(compositeMain, SWT.NONE);
		linkWorkspaceLevelSettings.setFont(compositeMain.getFont());
		linkWorkspaceLevelSettings
				.setText("<A>Configure Workspace Settings...</A>"); //$NON-NLS-1$
		GridData gridData = new GridData(SWT.RIGHT, SWT.NONE, true, false);
		linkWorkspaceLevelSettings.setLayoutData(gridData);
		linkWorkspaceLevelSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the workspace compiler options preference dialog, filtered so only that
				// page is shown.
				Dialog dialog = PreferencesUtil
						.createPreferenceDialogOn(
								OECompilerOptionsPage.this.getShell(),
								WORKSPACE_COMPILER_OPTIONS_PREFERENCES,
								new String[] { WORKSPACE_COMPILER_OPTIONS_PREFERENCES },

								null);

				dialog.open();
			}
		});

		// Message for showing up the strict mode compilation settings
		compilerComposite = new CompilerComposite(compositeMain, SWT.WRAP);

		// The focus and selection listeners clear this control; they run on user events after
		// createContents returns, by which time it is assigned.
		fDescription = compilerComposite.getfDescription();

		// Registered as a property modifier of the project, or of the shared AVM on the preference
		// page; dispose removes it again.
		getConfiguration().addPropertyModifier(
				OECompilerOptionsPage.this);

		// Initialises all the fields
		initFields();

		return compositeMain;
	}

	/**
	 * Sets the checkbox and the enabled state of the table together so the two stay in step.
	 */
	private void updateFields(boolean state) {
		changeAVMsettings.setSelection(state);
		compilerComposite.setEnable(state);

	}

	/**
	 * The severities are always reloaded from the store, whatever the value of state. The row
	 * labels used here are the same map keys read by setTriggerBuild and processTableChanges, so a
	 * changed label must change in all three places.
	 */
	private void initTableFields(boolean state) {
		updateFields(state);
		compilerComposite.setSeverityLevel(
				"Require full names",
				CompileStrictOptionsUtil.handleValue(m_oePropertyStore
						.getProperty("require-full-names")));

		compilerComposite.setSeverityLevel(
				"Require full keywords",
				CompileStrictOptionsUtil.handleValue(m_oePropertyStore
						.getProperty("require-full-keywords")));

		compilerComposite
				.setSeverityLevel(
						"Require field qualifiers",
						CompileStrictOptionsUtil.handleValue(m_oePropertyStore
								.getProperty("require-field-qualifiers")));

		compilerComposite.setSeverityLevel(
				"Require return values",
				CompileStrictOptionsUtil.handleValue(m_oePropertyStore
						.getProperty("require-return-values")));
	}

	/**
	 * On the preference page isValidFile becomes true without checking any file.
	 */
	private void initFields() {
		// An unusable config file leaves every control disabled and skips loading, and performOk
		// checks the same flag. The shared AVM has no project configuration file.
		isValidFile = !isPropertyPage() || ConfigFileManager.getConfigFileManager().isProjectConfigUsable(getProject());
		// On an unusable file the widgets keep their initial state and are disabled; performOk
		// then skips every write.
		if (!isValidFile) {
			OEMessageUtil
					.messageError("Project configuration file is invalid. Fix the build.config file manually.");
			disableAllFields();
			return;
		}
		// The table is enabled only when the stored value is exactly "true".
		initTableFields(TRUE.equals(m_oePropertyStore
				.getProperty("project-specific-settings")));

		xCodeKey.setStringValue(OEProperties.getProperty(getProject(),
				"bld_xcode"));//$NON-NLS-1$
		xCodeSessionKey.setStringValue(OEProperties.getProperty(getProject(),
				"pvm_xcode_session_key"));//$NON-NLS-1$
		saveRCode.setSelection(OEProperties.isTrue(getProject(),
				"bld_rcodesave"));//$NON-NLS-1$
		writeXREFXML.setSelection(OEProperties.isTrue(getProject(),
				"bld_writexrefxml"));//$NON-NLS-1$
		xrefxmlPathDest.setStringValue(OEProperties.getProperty(getProject(),
				"bld_xrefxmlpath"));//$NON-NLS-1$
		// The path editor and Variables button are usable only while XREF output is checked.
		xrefxmlPathDest.setEnabled(writeXREFXML.getSelection());
		btnVariable.setEnabled(writeXREFXML.getSelection());

	}

	/**
	 * Used only for an unusable configuration file, so none of the controls can be edited.
	 */
	private void disableAllFields() {
		saveRCode.setEnabled(false);
		xCodeKey.setEnabled(false);
		xCodeSessionKey.setEnabled(false);
		writeXREFXML.setEnabled(false);
		xrefxmlPathDest.setEnabled(false);
		btnVariable.setEnabled(false);
		changeAVMsettings.setEnabled(false);
		compilerComposite.setEnable(false);
		linkWorkspaceLevelSettings.setEnabled(false);
	}

	@Override
	public boolean performOk() {

		// Nothing is written, but the base class's performOk still runs.
		if (!isValidFile) {
			return super.performOk();
		}

		// An empty stored value counts as "false". For example, with a stored "" and the checkbox
		// unchecked, both sides are "false" and no rebuild is triggered.
		String oldSettingValue = m_oePropertyStore.getProperty(
				"project-specific-settings").equals("") ? "false"
				: m_oePropertyStore.getProperty("project-specific-settings");

		String newSettingValue = changeAVMsettings != null ? String.valueOf(changeAVMsettings.getSelection()) : "";

		// The comparison is case-insensitive, so a stored "TRUE" against a checked box does not
		// trigger a build.
		if (!oldSettingValue.equalsIgnoreCase(newSettingValue)) {
			triggerBuild = true;
		}

		// Keys are the row labels and values are the severities the user selected in the table.
		Map<String, String> selectedElements = compilerComposite.getElements();

		/*
		 * Setting trigger build if the other values e.g. require-field-qualifier,
		 * require-full-names, require-full-keywords and require-return values
		 * changes change from project specific settings.
		 */
		if (newSettingValue.equalsIgnoreCase(TRUE)) {
			// Severity differences count only when the project-specific settings are on after the
			// save. Turning them off is already caught by the comparison above.
			setTriggerBuild(selectedElements);
		}

		// The shared AVM's options belong to no project, so nothing is built for them.
		if (triggerBuild && isPropertyPage()) {
			// Stays false when the workspace has no projects, so the settings are then saved
			// without a build.
			boolean doBuild = false;
			String title = Messages.getString("ABLCompilerOptions.needsbuild_title");
			String message = getBuildDialogMessage(false);

			// if there are no project currently in the workspace we do not want
			// to display the dialog or do the build
			if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length != 0) {
				// Button index 2 (Cancel) is the default. Any result other than 0 or 1 is handled
				// as Cancel, which clears triggerBuild and returns false so the page stays open
				// with nothing stored.
				MessageDialog dialog = new MessageDialog(getShell(), title, null,
						message, MessageDialog.QUESTION, new String[] {
								IDialogConstants.YES_LABEL,
								IDialogConstants.NO_LABEL,
								IDialogConstants.CANCEL_LABEL }, 2);
				int res = dialog.open();

				if (res == 0) // YES_LABEL pressed
				{
					doBuild = true;
				} else if (res == 1) // NO_LABEL pressed
				{
					doBuild = false;
				} else // CANCEL_LABEL pressed
				{
					triggerBuild = false;
					return false;
				}
			}

			// important to do it before the build
			processTableChanges(selectedElements);
			List<IOpenEdgeProject> projectToBuild = new ArrayList<IOpenEdgeProject>();

			// updateProperties runs after processTableChanges has written the table values, so the
			// configuration holds them before cleanBuildProjects starts.
			projectToBuild.add(oeproject);
			((OEProjectConfiguration) oeproject.getConfiguration())
					.updateProperties();

			// Only this page's project is clean-built; choosing No still saves the settings.
			if (doBuild) {
				// A copy is passed to the build utility before the original list is cleared.
				List<IOpenEdgeProject> projects = new ArrayList<IOpenEdgeProject>(
						projectToBuild);
				OEBuildUtil.cleanBuildProjects(projects);

			}

			projectToBuild.clear();
		}

		// The table values are written on every path, so they are written a second time when the
		// rebuild branch ran.
		processTableChanges(selectedElements);

		// General options go to the project through OEProperties, and both path values pass
		// through changePathSeparator.
		OEProperties.setProperty(getProject(), "bld_xcode",
				xCodeKey.getStringValue());
		OEProperties.setProperty(
				getProject(),
				"pvm_xcode_session_key",
				OEProjectUtil.changePathSeparator(xCodeSessionKey
						.getStringValue()));
		OEProperties.setProperty(getProject(), "bld_rcodesave",
				String.valueOf(saveRCode.getSelection()));
		OEProperties.setProperty(getProject(), "bld_writexrefxml",
				String.valueOf(writeXREFXML.getSelection()));
		OEProperties.setProperty(
				getProject(),
				"bld_xrefxmlpath",
				OEProjectUtil.changePathSeparator(xrefxmlPathDest
						.getStringValue()));
		// settings are stored so we reset the value
		triggerBuild = false;

		// triggerBuild is cleared above because the settings are now stored, so the next save
		// starts from a clean flag.
		return super.performOk();
	}

	/**
	 * While pushing it back to properties files we set trigger build upon the
	 * change of project specific settings.
	 * 
	 * @param selectedElements
	 *            current row values
	 */
	private void setTriggerBuild(Map<String, String> selectedElements) {

		// Only the stored side is passed through handleValue; the table value is compared as
		// returned, case-insensitively. A missing map entry (null) counts as a change. The flag is
		// only ever raised here, never cleared.
		String oldVal = CompileStrictOptionsUtil
				.handleValue(m_oePropertyStore
						.getProperty("require-full-names"));
		String newVal = selectedElements.get("Require full names");
		if (!oldVal.equalsIgnoreCase(newVal))
			triggerBuild = true;

		oldVal = CompileStrictOptionsUtil.handleValue(m_oePropertyStore
				.getProperty("require-field-qualifiers"));
		newVal = selectedElements.get("Require field qualifiers");
		if (!oldVal.equalsIgnoreCase(newVal))
			triggerBuild = true;

		oldVal = CompileStrictOptionsUtil.handleValue(m_oePropertyStore
				.getProperty("require-full-keywords"));
		newVal = selectedElements.get("Require full keywords");
		if (!oldVal.equalsIgnoreCase(newVal))
			triggerBuild = true;

		oldVal = CompileStrictOptionsUtil.handleValue(m_oePropertyStore
				.getProperty("require-return-values"));
		newVal = selectedElements.get("Require return values");
		if (!oldVal.equalsIgnoreCase(newVal))
			triggerBuild = true;

	}

	/**
	 * Executes the tables changes. This method is used to set the values to the
	 * property file when not required to rebuild and also be called after
	 * rebuild
	 * 
	 * @param selectedElements
	 */
	private void processTableChanges(Map<String, String> selectedElements) {
		// Stored as "true" or "false" taken from the checkbox, which initFields later reads back.
		m_oePropertyStore.setProperty("project-specific-settings",
				changeAVMsettings != null ? String.valueOf(changeAVMsettings.getSelection()) : "");//$NON-NLS-1$

		// Each selected value passes through handleValue before it is stored, the same conversion
		// used when loading in initTableFields.
		m_oePropertyStore.setProperty("require-full-names",
				CompileStrictOptionsUtil.handleValue(selectedElements
						.get("Require full names")));
		m_oePropertyStore.setProperty("require-field-qualifiers",
				CompileStrictOptionsUtil.handleValue(selectedElements
						.get("Require field qualifiers")));
		m_oePropertyStore.setProperty("require-full-keywords",
				CompileStrictOptionsUtil.handleValue(selectedElements
						.get("Require full keywords")));
		m_oePropertyStore.setProperty("require-return-values",
				CompileStrictOptionsUtil.handleValue(selectedElements
						.get("Require return values")));

	}

	/**
	 * Creates the build dialog message
	 * 
	 * @param workspaceSettings
	 *            whether the message is for workspace level settings
	 */
	public String getBuildDialogMessage(boolean workspaceSettings) {
		// performOk always passes false, asking for the project-level message.
		String message;
		if (workspaceSettings) {
			message = Messages
					.getString("ABLCompilerOptions.needsfullbuild_message");
		} else {
			message = Messages
					.getString("ABLCompilerOptions.needsprojectbuild_message");
		}
		return message;
	}

	@Override
	public void dispose() {
		// createContents registers the page whether or not the file is valid, so it is removed
		// whenever the contents were created.
		if (compilerComposite != null) {
			// Matches the addPropertyModifier call in createContents against the same
			// configuration.
			getConfiguration().removePropertyModifier(this);
		}
		super.dispose();
	}

	/**
	 * The configuration of the page's project, or the shared AVM's on the preference page.
	 */
	private IOpenEdgeProjectConfiguration getConfiguration() {
		// On the preference page this is the configuration of the single SharedAVM instance;
		// isPropertyPage from the base class decides which one.
		return isPropertyPage() ? oeproject.getConfiguration() : SharedAVM.getInstance().getConfiguration();
	}
}
