package com.daltelin.pdt.text.preferences;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Field editor for one syntax color: a label, a color button that edits the color stored under
 * the editor's preference name, and a check box that edits the bold flag stored under a second
 * key. Both values are loaded, reset and stored together.
 */
public class OEColorFieldEditor extends FieldEditor {

	private final String boldKey;

	private final String boldLabel;

	private ColorSelector colorSelector;

	private Button boldButton;

	/**
	 * @param name the key of the color
	 * @param labelText the label shown before the color button
	 * @param boldKey the key of the bold flag
	 * @param boldLabel the text of the bold check box
	 * @param parent the field editor parent
	 */
	public OEColorFieldEditor(String name, String labelText, String boldKey, String boldLabel, Composite parent) {
		this.boldKey = boldKey;
		this.boldLabel = boldLabel;
		init(name, labelText);
		createControl(parent);
	}

	protected void adjustForNumColumns(int numColumns) {
		// The check box takes what the label and the color button leave of the row.
		((GridData) boldButton.getLayoutData()).horizontalSpan = numColumns - 2;
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelControl(parent).setLayoutData(new GridData());

		colorSelector = new ColorSelector(parent);
		colorSelector.getButton().setLayoutData(new GridData());
		colorSelector.addListener(event -> {
			fireValueChanged(VALUE, event.getOldValue(), event.getNewValue());
			setPresentsDefaultValue(false);
		});

		boldButton = new Button(parent, SWT.CHECK);
		boldButton.setText(boldLabel);
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns - 2;
		boldButton.setLayoutData(gd);
		boldButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPresentsDefaultValue(false);
			}
		});
	}

	protected void doLoad() {
		IPreferenceStore store = getPreferenceStore();
		colorSelector.setColorValue(PreferenceConverter.getColor(store, getPreferenceName()));
		boldButton.setSelection(store.getBoolean(boldKey));
	}

	protected void doLoadDefault() {
		IPreferenceStore store = getPreferenceStore();
		colorSelector.setColorValue(PreferenceConverter.getDefaultColor(store, getPreferenceName()));
		boldButton.setSelection(store.getDefaultBoolean(boldKey));
	}

	protected void doStore() {
		IPreferenceStore store = getPreferenceStore();
		PreferenceConverter.setValue(store, getPreferenceName(), colorSelector.getColorValue());
		store.setValue(boldKey, boldButton.getSelection());
	}

	/**
	 * When the defaults are shown the base class only resets the color key, so the bold key is
	 * reset here as well.
	 */
	public void store() {
		super.store();
		if (presentsDefaultValue() && getPreferenceStore() != null) {
			getPreferenceStore().setToDefault(boldKey);
		}
	}

	public int getNumberOfControls() {
		return 3;
	}
}
