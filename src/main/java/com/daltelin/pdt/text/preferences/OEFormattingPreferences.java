/*
 * Builds the formatting preference page. It has a tab group with a link to another preference page
 * and the overritespaces checkbox, an indentation group of four checkboxes, and a keyword casing
 * radio group. As-you-type expansion and casing checkboxes follow, then three checkboxes placed
 * directly on the page. Every editor is registered through addCheckbox or addField, so the base
 * page loads and stores it against the OEPlugin store set by the base constructor; this class does
 * not override init. Parents decide placement: editors given a composite go inside it, while those
 * without one go to the page's field editor parent after the outer composite.
 */
package com.daltelin.pdt.text.preferences;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Provides preferences related to code formatting and keyword manipulation 
 * 
 *
 */
public class OEFormattingPreferences extends OEFieldEditorPreferencePage
{

	@Override
	public void createFieldEditors() {
		// A single-column composite holds the groups, so they stack vertically and stretch across
		// the page.
		Composite fieldEditorParent = new Composite(getFieldEditorParent(), SWT.NONE);
		fieldEditorParent.setLayout(new GridLayout(1, false));
		fieldEditorParent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Group tabPreferenceGroup = new Group(fieldEditorParent, SWT.NONE);
		tabPreferenceGroup.setText(PreferenceMessages.getString("FormattingPreferences.tabpreferencelabel"));
		tabPreferenceGroup.setLayout(new GridLayout(2, false));
		tabPreferenceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite intedComposite = new Composite(tabPreferenceGroup, SWT.NONE);
		Link link = new Link(intedComposite, SWT.NONE);
		link.setText(PreferenceMessages.getString("FormattingPreferences.hyperlinktext"));
		// Only selection is handled; widgetDefaultSelected is left empty.
		link.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Creates a workbench preference dialog on the page whose id comes from the
				// message bundle. The null id filter leaves all pages available, and no data is
				// passed.
				PreferencesUtil.createPreferenceDialogOn(getShell(), 
						PreferenceMessages.getString("FormattingPreferences.texteditorprefpageid"), null, null);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Placed in intedComposite, so the checkbox shares a composite with the link rather than
		// the page grid.
		addCheckbox("overritespaces", PreferenceMessages.getString("FormattingPreferences.overritespaceslabel"), 
				intedComposite);
	
		Group indentationGroup = new Group(fieldEditorParent, SWT.NONE);
		indentationGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		indentationGroup.setLayout(new GridLayout(1, true));
		indentationGroup.setText(PreferenceMessages.getString("FormattingPreferences.indentationtablabel"));
		
		Composite indentationComposite = new Composite(indentationGroup, SWT.NONE);
		indentationComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		indentationComposite.setLayout(new GridLayout(1, true));
		
		// The four indentation checkboxes share one equal-width column, so they list vertically.
		addCheckbox("SmartIndentNewLine", 
				PreferenceMessages.getString("FormattingPreferences.enablesmartindentnewline"), indentationComposite);
		addCheckbox("AutoIndentOnPaste", PreferenceMessages.getString("FormattingPreferences.enableautoindentonpaste"), indentationComposite);
		addCheckbox("tabularformatting", 
				PreferenceMessages.getString("FormattingPreferences.tabularformatting"), indentationComposite);
		addCheckbox("outformatting", 
				PreferenceMessages.getString("FormattingPreferences.outformatting"), indentationComposite);
		
		Composite casingComposite = new Composite(fieldEditorParent, SWT.NONE);
		casingComposite.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		casingComposite.setLayoutData(gridData);
		
		// Three columns put all three choices on one row, and the final true draws them inside a
		// titled group. The no-action entry stores an empty string, while the others store upper
		// or lower.
		RadioGroupFieldEditor caseGrp = new RadioGroupFieldEditor(
				"keywordCasing",
				PreferenceMessages.getString("FormattingPreferences.casing"), 3,
				new String[][] {
						{ PreferenceMessages
								.getString("FormattingPreferences.casingnoaction"), "" },
						{ PreferenceMessages
								.getString("FormattingPreferences.casingupper"),
								"upper" },
						{ PreferenceMessages
								.getString("FormattingPreferences.casinglower"),
								"lower" } }, casingComposite, true);
		addField(caseGrp);
		
		// Added to the outer composite after casingComposite, so it appears below the whole casing
		// section, including the as-you-type group that is added to casingComposite later.
		addCheckbox("keywordCasingAutomatic", PreferenceMessages.getString("FormattingPreferences.casingautomatic"), 
				fieldEditorParent);
		
		// Nested in casingComposite beneath the radio group, not in the outer composite.
		Group asYouTypeGroup = new Group(casingComposite, SWT.NONE);
		asYouTypeGroup.setText(PreferenceMessages.getString("FormattingPreferences.asyoutypegrouplabel"));
		asYouTypeGroup.setLayout(new GridLayout(1, false));
		asYouTypeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite asYouTypeComposite = new Composite(asYouTypeGroup, SWT.NONE);
		asYouTypeComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		asYouTypeComposite.setLayout(new GridLayout(1, true));
		
		addCheckbox("expansion", 
				PreferenceMessages.getString("FormattingPreferences.expandkeywords"), asYouTypeComposite);
		addCheckbox("casekeywords", 
				PreferenceMessages.getString("FormattingPreferences.casekeywords"), asYouTypeComposite);
		// Without a parent argument, these go to getFieldEditorParent, so they appear below the
		// outer composite and outside any group.
		addCheckbox("dbexpansion", 
				PreferenceMessages.getString("FormattingPreferences.expandtablesfields"));
		addCheckbox("dbPrefixing", 
				PreferenceMessages.getString("FormattingPreferences.prefixwithdatabase"));
		addCheckbox("AbstractTextEditor.Navigation.SmartHomeEnd", 
		        PreferenceMessages.getString("FormattingPreferences.enablesmarthomeend"));

	}
	
	@Override
	protected Control createContents(Composite parent)
	{
		// Registers the context help id for this page before the base class creates its controls.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.OEFormattingPreferences");
		return super.createContents(parent);
	}
}
