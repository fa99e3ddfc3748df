package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.text.OEPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class OrganizeUsingsPreferencePage extends PreferencePage  implements
		IWorkbenchPreferencePage {


	/**
	 * Field where the user can select the order in which the new created using statements are
	 * placed.
	 */
	private RadioGroupFieldEditor placementGroupField;

	/**
	 * Field where the user can select the style in which the using statements should be used.
	 */
	private RadioGroupFieldEditor wildcardField;

	/**
	 * Field where the user can choose if the using statements should be grouped.
	 */
	private BooleanFieldEditor groupField;

	/**
	 * Field where the user can choose whether the using statements should be sorted alphabetically.
	 */
	private BooleanFieldEditor sortField; 

	/**
	 * Field where the user can choose whether the from file option should be used.
	 */
	private BooleanFieldEditor fromOptionField;

	/**
	 * Field where the user can decide the behavior of preserving the existing style for using
	 * statements.
	 */
	private BooleanFieldEditor preserveExistingStyleField;


	/** The main composite for this page */
	private Composite container;


	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(final Composite parent) {
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.OrganizeUsingsPreferences");
		


		// Field editors are created by hand here, so each one needs setPage, setPreferenceStore
		// and load, and must also be listed in performDefaults and performOk.
		container = new Composite(parent, SWT.LEFT);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


		placementGroupField = new RadioGroupFieldEditor("using.order",
				PreferenceMessages.getString("OrganizeUsingsPreferencePage.usingOrder.label"),
				1,
				new String[][]{
						{PreferenceMessages.getString("OrganizeUsingsPreferencePage.usingOrder.afterError.label"),
								"using.afterError"},
						{PreferenceMessages.getString("OrganizeUsingsPreferencePage.usingOrder.beforeError.label"),
								"using.beforeError" }},
				container,
				true);
		placementGroupField.setPage(this);
		// The store comes from init, which must therefore run before createContents.
		placementGroupField.setPreferenceStore(this.getPreferenceStore());
		placementGroupField.load();


		groupField = new BooleanFieldEditor("using.group",
				PreferenceMessages.getString("OrganizeUsingsPreferencePage.group.label"),
				container) {
			@Override
			protected void valueChanged(final boolean oldValue, final boolean newValue) {
				// Sorting is meaningful only while grouping is on, so the sort checkbox follows
				// the group checkbox.
				sortField.setEnabled(newValue, container);
				super.valueChanged(oldValue, newValue);
			}
		};
		groupField.setPage(this);
		groupField.setPreferenceStore(this.getPreferenceStore());
		groupField.load();

		sortField = new BooleanFieldEditor("using.sort",
				PreferenceMessages.getString("OrganizeUsingsPreferencePage.sort.label"),
				container);
		sortField.setPage(this);
		sortField.setPreferenceStore(this.getPreferenceStore());
		sortField.load();
		// setting the sorting enabled only when the grouping option is selected
		sortField.setEnabled(groupField.getBooleanValue(), container);

		wildcardField = new RadioGroupFieldEditor("using.style",
				PreferenceMessages.getString("OrganizeUsingsPreferencePage.usingStyle.label"),
				1,
				new String[][]{
						{PreferenceMessages.getString("OrganizeUsingsPreferencePage.usingStyle.individual.label"),
								"using.individual"},
						{PreferenceMessages.getString("OrganizeUsingsPreferencePage.usingStyle.wildcard.label"),
								"using.wildcard" }},
				container,
				true);
		wildcardField.setPage(this);
		wildcardField.setPreferenceStore(this.getPreferenceStore());
		wildcardField.load();


		fromOptionField =  new BooleanFieldEditor("using.fromOption",
				PreferenceMessages.getString("OrganizeUsingsPreferencePage.fromOption.label"),
				container);
		fromOptionField.setPage(this);
		fromOptionField.setPreferenceStore(this.getPreferenceStore());
		fromOptionField.load();


		preserveExistingStyleField = new BooleanFieldEditor("using.preserveExisting",
				PreferenceMessages.getString("OrganizeUsingsPreferencePage.usingStyle.retain.label"),
				container);
		preserveExistingStyleField.setPage(this);
		preserveExistingStyleField.setPreferenceStore(this.getPreferenceStore());
		preserveExistingStyleField.load();


		return container;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(final IWorkbench workbench) {
		setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		placementGroupField.loadDefault();
		groupField.loadDefault();
		sortField.loadDefault();
		// loadDefault can change the group value without calling valueChanged, so the sort
		// enablement is synced again here.
		sortField.setEnabled(groupField.getBooleanValue(), container);
		wildcardField.loadDefault();
		fromOptionField.loadDefault();
		preserveExistingStyleField.loadDefault();
		super.performDefaults();
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// The stores run in the same order as the fields appear on the page; each editor writes
		// only its own key.
		placementGroupField.store();
		groupField.store();
		sortField.store();
		wildcardField.store();
		fromOptionField.store();
		preserveExistingStyleField.store();
		return super.performOk();
	}

}
