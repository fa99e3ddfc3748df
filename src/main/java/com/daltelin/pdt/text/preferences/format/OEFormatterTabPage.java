package com.daltelin.pdt.text.preferences.format;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This is the page where a tab is fully created and properly initialize
 */
public abstract class OEFormatterTabPage {

	/**
	 * Basic interface guaranteed to be implemented by any class needing to
	 * interact with this tab page.
	 */
	public interface IModificationListener {
		/** Important update occurred on page, depending listeners should refresh */
		public abstract void valuesModified();

		/** Update the status of a given page */
		public abstract void updateStatus(IStatus status);
	}

	/** Observer updating the preview automatically on any change */
	protected final Observer fUpdater = new Observer() {
		// Every observed preference change reformats the preview first and only then tells the
		// page listener, so listeners see an up-to-date preview.
		@Override
		public void update(Observable o, Object arg) {
			doUpdatePreview();
			notifyValuesModified();
		}

		private void notifyValuesModified() {
			// The listener is taken as given by the constructor; a null listener fails here on the
			// first change.
			fModifyListener.valuesModified();
		}
	};

	/** Pixel converter used for better look&feel on page creation */
	protected PixelConverter fPixelConverter;
	/** Working values map */
	protected final Map<String, String> fWorkingValues;
	/** Modification listener */
	private final IModificationListener fModifyListener;
	
	/**
	 * Creates a tab holding the settings pane and a preview pane.
	 * 
	 * @param modifyListener
	 *            the listener notified when values are modified
	 * @param workingValues
	 *            the working values map
	 */
	public OEFormatterTabPage(IModificationListener modifyListener, Map<String, String> workingValues) {
		this.fWorkingValues = workingValues;
		fModifyListener = modifyListener;
	}

	/**
	 * Creates a grid layout with the default margin and spacing. Convenience
	 * method to create a grid layout.
	 * 
	 * @param numColumns
	 *            the number of columns to use
	 * @param margins
	 *            <code>true</code> to use default margins, <code>false</code>
	 *            to use no margins
	 * @return the created grid layout
	 */
	protected GridLayout createGridLayout(int numColumns, boolean margins) {
		GridLayout layout = new GridLayout(numColumns, false);

		// fPixelConverter is only set in createContents, so this and createGroup must be called
		// from within that method or after it.
		layout.verticalSpacing = fPixelConverter.convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = fPixelConverter.convertHorizontalDLUsToPixels(4);
		if (margins) {
			layout.marginHeight = fPixelConverter.convertVerticalDLUsToPixels(7);
			layout.marginWidth = fPixelConverter.convertHorizontalDLUsToPixels(7);
		} else {
			layout.marginHeight = 0;
			layout.marginWidth = 0;
		}
		return layout;
	}

	/**
	 * Gets the grid data for the control.
	 * 
	 * @param numColumns
	 *            the number of columns
	 * @param style
	 *            SWT control alignment
	 * @param widthHint
	 *            the witdth of the control
	 * @return the grid data
	 */
	protected static GridData createGridData(int numColumns, int style, int widthHint) {
		GridData gd = new GridData(style);
		gd.horizontalSpan = numColumns;
		gd.widthHint = widthHint;
		return gd;
	}

	/**
	 * Gets the label control used to display label style settings.
	 * 
	 * @param numColumns
	 *            the number of columns
	 * @param parent
	 *            parent composite
	 * @param text
	 *            the text to display
	 * 
	 * @return The label acting as the title of the settings
	 */
	protected static Label createLabel(int numColumns, Composite parent, String text) {
		return createLabel(numColumns, parent, text, GridData.FILL_HORIZONTAL);
	}

	/**
	 * Gets the label control used to display label style settings.
	 * 
	 * @param numColumns
	 *            the number of columns to use
	 * @param parent
	 *            parent composite
	 * @param text
	 *            the description text of the control
	 * @param gridDataStyle
	 *            the style to use for the gridData
	 * @return the label control
	 */
	protected static Label createLabel(int numColumns, Composite parent, String text, int gridDataStyle) {
		Label label = new Label(parent, SWT.WRAP);
		label.setFont(parent.getFont());
		label.setText(text);
		PixelConverter pixelConverter = new PixelConverter(parent);
		// A fixed width hint of 150 dialog units keeps a wrapping label from stretching its column
		// to the full text length.
		label.setLayoutData(createGridData(numColumns, gridDataStyle, pixelConverter.convertHorizontalDLUsToPixels(150)));
		return label;
	}

	/**
	 * Creates a group component with the parent composite.
	 * 
	 * @param numColumns
	 *            the number of columns
	 * @param parent
	 *            the parent group
	 * @param text
	 *            the string containing the label
	 * @return the new group
	 */
	protected Group createGroup(int numColumns, Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setFont(parent.getFont());
		group.setLayoutData(createGridData(numColumns, GridData.FILL_HORIZONTAL, SWT.DEFAULT));
		GridLayout layout = new GridLayout(numColumns, false);
		layout.verticalSpacing = fPixelConverter.convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = fPixelConverter.convertHorizontalDLUsToPixels(4);
		layout.marginHeight = fPixelConverter.convertVerticalDLUsToPixels(4);
		group.setLayout(layout);
		group.setText(text);
		return group;
	}

	/**
	 * Creates the content of the tab
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the parent composite of this tab
	 */
	public final Composite createContents(Composite parent) {
		// Lazily create the pixel converter for the parent's font
		if (fPixelConverter == null)
			fPixelConverter = new PixelConverter(parent);
		SashForm fSashForm = new SashForm(parent, SWT.HORIZONTAL);
		fSashForm.setFont(parent.getFont());
		Composite settingsPane = new Composite(fSashForm, SWT.NONE);
		settingsPane.setFont(fSashForm.getFont());
		GridLayout layout = new GridLayout(4, false);
		// Settings rows get one and a half times the usual vertical spacing used by
		// createGridLayout.
		layout.verticalSpacing = (int) (1.5 * fPixelConverter.convertVerticalDLUsToPixels(4));
		layout.horizontalSpacing = fPixelConverter.convertHorizontalDLUsToPixels(4);
		layout.marginHeight = fPixelConverter.convertVerticalDLUsToPixels(7);
		layout.marginWidth = fPixelConverter.convertHorizontalDLUsToPixels(7);
		settingsPane.setLayout(layout);
		// The preference widgets are created before the preview pane, and initializePage runs only
		// after both exist.
		doCreatePreferences(settingsPane, 4);

		Composite previewPane = new Composite(fSashForm, SWT.NONE);
		previewPane.setLayout(createGridLayout(4, true));
		previewPane.setFont(fSashForm.getFont());
		doCreatePreviewPane(previewPane, 4);

		initializePage();
		// Equal weights split the sash evenly between the settings and preview panes.
		fSashForm.setWeights(new int[] { 3, 3 });
		return fSashForm;
	}

	/**
	 * Initialize the tab page with the proper values
	 */
	protected abstract void initializePage();

	/**
	 * Creates the preview pane for the tab page
	 * 
	 * @param parent
	 *            the parent composite
	 * @param numColumns
	 *            the number of columns
	 * @return the parent composite
	 */
	protected Composite doCreatePreviewPane(Composite parent, int numColumns) {
		createLabel(numColumns, parent, Messages.OEFormatterTabPage_preview_title);
		OEFormatterPreview preview = doCreateOEPreview(parent);
		// Zero width and height hints stop the preview text from dictating the pane size;
		// FILL_BOTH then lets it take the space the sash gives.
		GridData gd = createGridData(numColumns, GridData.FILL_BOTH, 0);
		gd.widthHint = 0;
		gd.heightHint = 0;
		preview.getControl().setLayoutData(gd);
		return parent;
	}

	/**
	 * Factory method to create a formatter preview pane
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the formatter preview pane
	 */
	protected abstract OEFormatterPreview doCreateOEPreview(Composite parent);

	/**
	 * Abstract creation of al preferences for this page
	 * 
	 * @param parent
	 *            parent composite
	 * @param numColumns
	 *            number of columns
	 */
	protected abstract void doCreatePreferences(Composite parent, int numColumns);

	/**
	 * Update the preview
	 */
	protected abstract void doUpdatePreview();

	/**
	 * Base preference abstraction backed by an entry of the preference map
	 */
	protected abstract class Preference extends Observable {
		/** The preference map */
		private final Map<String, String> fPreferences;
		/** Is the preference enabled */
		private boolean fEnabled;
		/** Preference key */
		private String fKey;

		/**
		 * Creates a new Preference.
		 * 
		 * @param preferences
		 *            the set of preferences
		 * @param key
		 *            the key to handle (it might be <code>null</code>)
		 */
		public Preference(Map<String, String> preferences, String key) {
			this.fPreferences = preferences;
			fEnabled = true;
			fKey = key;
		}

		/**
		 * Provides access to the (current | working) map this field is obtained from
		 * 
		 * @return the preference map
		 */
		protected final Map<String, String> getPreferences() {
			return fPreferences;
		}

		/**
		 * Set up if the preference is enabled or not
		 * 
		 * @param enabled
		 *            value
		 */
		public final void setEnabled(boolean enabled) {
			this.fEnabled = enabled;
			updateWidget();
		}

		/**
		 * Get the enabling flag
		 * 
		 * @return the enabling flag value
		 */
		public final boolean getEnabled() {
			return fEnabled;
		}

		/**
		 * Set the key value
		 * 
		 * @param key
		 *            the key, or <code>null</code> for no key.
		 */
		public final void setKey(String key) {
			// A null key always triggers a widget refresh, even when the key was already null; a
			// repeated non-null key does not.
			if (key == null || !key.equals(fKey)) {
				this.fKey = key;
				updateWidget();
			}
		}

		/**
		 * Get the key value
		 * 
		 * @return the key value or <code>null</code> if none
		 */
		public final String getKey() {
			return fKey;
		}

		/**
		 * Retrieve the control associate to this preference
		 * 
		 * @return the control of the preference component
		 */
		public abstract Control getControl();

		/**
		 * Force the preference widget to update its value.
		 */
		protected abstract void updateWidget();
	}

	/**
	 * Preference backed by a single button, such as a checkbox
	 */
	protected class ButtonPreference extends Preference {
		/** The preference values */
		private final String[] fValues;
		/** The checkbox */
		private final Button fCheckbox;

		/**
		 * Creates a button preference
		 * 
		 * @param parent
		 *            container to provide the widget into
		 * @param numColumns
		 *            the number of columns used
		 * @param preferences
		 *            the preference map
		 * @param key
		 *            the key in the preference map
		 * @param values
		 *            the possible values of the preference (unchecked / checked)
		 * @param text
		 *            the text for the preference
		 * @param buttonStyle
		 *            the SWT style for the button
		 */
		public ButtonPreference(Composite parent, int numColumns, Map<String, String> preferences, String key,
				String[] values, String text, int buttonStyle) {
			super(preferences, key);
			// Both arguments are checked up front because the constructor goes on to use text and
			// updateWidget indexes into values.
			if (values == null || text == null)
				throw new IllegalArgumentException(Messages.OEFormatterTabPage_illegal_values_label);

			this.fValues = values;
			this.fCheckbox = new Button(parent, buttonStyle);
			fCheckbox.setText(text);
			fCheckbox.setLayoutData(createGridData(numColumns, GridData.FILL_HORIZONTAL, -1));
			fCheckbox.setFont(parent.getFont());

			updateWidget();

			fCheckbox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					checkboxChecked(((Button) e.widget).getSelection());
				}
			});
		}

		/**
		 * Performs the action of when the button is checked
		 * 
		 * @param selection
		 *            the button state
		 */
		protected void checkboxChecked(boolean selection) {
			// The checkbox state picks values[1] when checked and values[0] when not, so values
			// needs at least two entries, and getChecked treats any stored value other than
			// values[1] as unchecked.
			getPreferences().put(getKey(), selection ? fValues[1] : fValues[0]);
			setChanged();
			notifyObservers();
		}

		/**
		 * Update the widget to be enabled and with the proper value
		 */
		@Override
		protected void updateWidget() {
			// With no key the checkbox is shown unchecked and disabled whatever the enabled flag
			// says, so setEnabled(true) has no visible effect until a key is set.
			if (getKey() != null) {
				fCheckbox.setEnabled(getEnabled());
				fCheckbox.setSelection(getChecked());
			} else {
				fCheckbox.setSelection(false);
				fCheckbox.setEnabled(false);
			}
		}

		/**
		 * Retrieve whether the button is checked or not
		 * 
		 * @return whether checked or not
		 */
		public boolean getChecked() {
			return fValues[1].equals(getPreferences().get(getKey()));
		}

		/**
		 * Set up the button value as checked or not
		 * 
		 * @param checked
		 *            whether the button will be checked or not
		 */
		public void setChecked(boolean checked) {
			// Unlike checkboxChecked, this writes the map and refreshes the widget without
			// notifying observers, so the preview is not updated.
			getPreferences().put(getKey(), checked ? fValues[1] : fValues[0]);
			updateWidget();
		}

		/**
		 * Get the button that makes up this preference
		 * 
		 * @return the button control
		 */
		@Override
		public Control getControl() {
			return fCheckbox;
		}

		/**
		 * Clear the preference value
		 */
		public void clear() {
			// Stores values[0], the unchecked value, so this reads as unchecked through getChecked
			// if that value differs from values[1].
			getPreferences().put(getKey(), fValues[0]);
			updateWidget();
		}
	}

	/**
	 * Specific implementation of the ButtonPreference to provide the checkbox
	 * button preference
	 */
	protected final class CheckboxPreference extends ButtonPreference {
		/**
		 * Constructs a new checkbox preference
		 * 
		 * @param parent
		 *            the parent container
		 * @param numColumns
		 *            the number of columns
		 * @param preferences
		 *            the preference map
		 * @param key
		 *            the key pointing to the preference
		 * @param values
		 *            the values of the preference
		 * @param text
		 *            the description of the preference
		 */
		public CheckboxPreference(Composite parent, int numColumns, Map<String, String> preferences, String key,
				String[] values, String text) {
			super(parent, numColumns, preferences, key, values, text, SWT.CHECK);
		}
	}

	/**
	 * Provide a radio button preference used to configure the preference
	 * represented by this page. Radio preferences always come in groups and are
	 * always tied up to a preference key and have proper values.
	 */
	protected class RadioPreference extends Preference {
		/** The preference values */
		private final Map<String, String> fValues;
		/** The radio buttons that make up this preference */
		private final Button[] fRadioButtons;
		private final Composite composite;

		/**
		 * Creates a new radio button preference in a group container
		 * 
		 * @param parent
		 *            the parent container of the radio button
		 * @param numColumns
		 *            the number of columns
		 * @param preferences
		 *            the preference map
		 * @param key
		 *            the key pointing to the preference value
		 * @param values
		 *            the values allowed for this radio preference
		 * @param texts
		 *            the descriptions for the radio preference
		 */
		public RadioPreference(Composite parent, int numColumns, Map<String, String> preferences, String key,
				String[] values, String[] texts) {
			super(preferences, key);
			if (values == null || texts == null)
				throw new IllegalArgumentException(Messages.OEFormatterTabPage_illegal_values_label);

			this.composite = parent;

			this.fValues = new HashMap<String, String>();
			this.fRadioButtons = new Button[texts.length];
			for (int i = 0; i < texts.length; i++) {
				fRadioButtons[i] = new Button(parent, SWT.RADIO);
				fRadioButtons[i].setText(texts[i]);
				fRadioButtons[i].setLayoutData(createGridData(numColumns, GridData.FILL_HORIZONTAL, -1));
				fRadioButtons[i].setFont(parent.getFont());

				fRadioButtons[i].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The button text is the lookup key into fValues, so two radio buttons
						// with the same text share one value and the later entry wins.
						if (((Button) e.widget).getSelection())
							radioSelected(((Button) e.widget).getText());
					}
				});
				// values is indexed by the texts position, so it needs at least as many entries as
				// texts.
				fValues.put(texts[i], values[i]);
			}
			updateWidget();
		}

		/**
		 * Performs the action of when a given button is checked
		 * 
		 * @param button
		 *            the text of the button selected
		 */
		protected void radioSelected(String button) {
			getPreferences().put(getKey(), fValues.get(button));
			setChanged();
			notifyObservers();
		}

		/**
		 * Update the button preference
		 */
		@Override
		protected void updateWidget() {
			if (getKey() != null) {
				// A key missing from the map gives a null value here and makes the equals call
				// fail, so the map needs an entry for the key before the widget is built.
				String value = getSelection();
				for (Button button : fRadioButtons) {
					button.setSelection(value.equals(fValues.get(button.getText())));
				}
			}
		}

		/**
		 * Retrieve the value of this preference as a string
		 * 
		 * @return the preference value
		 */
		public String getSelection() {
			return getPreferences().get(getKey());
		}

		/**
		 * Set up the checked preference to the value of the radio
		 * 
		 * @param button
		 *            the text of the checked button
		 */
		public void setChecked(String button) {
			// The map is written and the widget refreshed, and then radioSelected writes the same
			// value again and notifies observers, so the preview updates.
			getPreferences().put(getKey(), fValues.get(button));
			updateWidget();
			radioSelected(button);
		}

		/**
		 * Get the composite holding the radio buttons
		 * 
		 * @return the parent composite of the buttons
		 */
		@Override
		public Control getControl() {
			// Returns the parent passed in rather than a dedicated group, so enabling or hiding
			// this control affects everything else in that parent.
			return composite;
		}
	}

	/**
	 * Create a checkbox preference
	 * 
	 * @param parent
	 *            the parent container for the checkbox
	 * @param numColumns
	 *            the number of columns
	 * @param text
	 *            the description of the checkbox
	 * @param key
	 *            the key pointing to the preference value in the preference map
	 * @param values
	 *            the preference values for this checkbox
	 * @return the checkbox preference
	 */
	protected CheckboxPreference createCheckboxPref(Composite parent, int numColumns, String text, String key, String[] values) {
		CheckboxPreference pref = new CheckboxPreference(parent, numColumns, fWorkingValues, key, values, text);
		pref.addObserver(fUpdater);
		return pref;
	}

	/**
	 * Create a radio button preference
	 * 
	 * @param parent
	 *            the parent container
	 * @param numColumns
	 *            the number of columns
	 * @param text
	 *            the labels of the radio buttons
	 * @param key
	 *            the key pointing to the preference value
	 * @param values
	 *            the values allowed for this preference
	 * @return the radio button that represent the preference
	 */
	protected RadioPreference createRadioPref(Composite parent, int numColumns, String[] text, String key, String[] values) {
		RadioPreference pref = new RadioPreference(parent, numColumns, fWorkingValues, key, values, text);
		pref.addObserver(fUpdater);
		return pref;
	}

	/**
	 * Populate the default values for the UI page include both location and
	 * preview
	 */
	protected void populateDefaults() {
		doUpdatePreview();
	}

	/**
	 * Initializes the preference keys of the page
	 */
	public abstract void initializeKeys();

	/**
	 * Saves the preferences to the store
	 */
	public abstract void saveToStore();
}
