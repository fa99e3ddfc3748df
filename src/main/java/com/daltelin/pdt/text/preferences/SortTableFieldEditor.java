package com.daltelin.pdt.text.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * This {@link FieldEditor} is used to create {@link TableViewer} with only sort column.
 * 
 */
public class SortTableFieldEditor extends FieldEditor {

	/**
	 * Holds the Preference keys for the input array (in the same order of input).
	 */
	private String[] keys = null;

	/**
	 * Parent {@link Composite}.
	 */
	private Composite parent = null;

	/**
	 * {@link Table}.
	 */
	private Table table = null;

	/**
	 * Width of the table.
	 */
	private int width = 0;

	/**
	 * Height of the table.
	 */
	private int height = 0;

	/**
	 * {@link CellLabelProvider} for the {@link TableViewer}
	 */
	private CellLabelProvider labelProvider = null;

	/**
	 * {@link IStructuredContentProvider} for the {@link TableViewer}
	 */
	private IStructuredContentProvider contentProvider = null;

	/**
	 * Input array for the {@link TableViewer}.
	 */
	private String[] input = null;

	/**
	 * Holds the default values for the {@link FieldEditor}.
	 */
	private String[] defaultValues = null;

	/**
	 * {@link TableViewer}
	 */
	private TableViewer viewer = null;

	/**
	 * The Map of input value vs its preference key.
	 */
	private Map<String, String> keyInputMap = null;

	/**
	 * @return the contentProvider
	 */
	public IStructuredContentProvider getContentProvider() {
		return contentProvider;
	}

	/**
	 * @return the labelProvider
	 */
	public CellLabelProvider getLabelProvider() {
		return labelProvider;
	}

	/**
	 * @param parent
	 * @param width
	 * @param height
	 * @param labelProvider
	 * @param contentProvider
	 * @param keys
	 * @param values
	 */
	public SortTableFieldEditor(Composite parent, int width, int height,
			CellLabelProvider labelProvider, IStructuredContentProvider contentProvider, String[] keys,
			String[] values) {
		this.keys = keys;
		this.parent = parent;
		this.width = width;
		this.labelProvider = labelProvider;
		this.contentProvider = contentProvider;
		this.height = height;
		this.input = values;
		// The copy keeps the defaults fixed even when input is reordered in place through the
		// array passed to setValues or shared with the viewer.
		this.defaultValues = values.clone();
		keyInputMap = new HashMap<String, String>();
		int index = 0;
		// Pairs each value with the key at the same index, so keys must be at least as long as
		// values. A duplicate value keeps only the last key.
		for (String value : values) {
			keyInputMap.put(value, keys[index++]);
		}
		// Registers the editor under a fixed name and label. The stored order lives under the
		// per-value keys, not under this name.
		init("contentassist.sort", "Sorting");
		initTable();
	}

	/**
	 * Initializes the {@link Table}
	 */
	private void initTable() {
		table = new Table(parent, SWT.BORDER);
		table.setEnabled(true);
		viewer = new TableViewer(table);
		viewer.setContentProvider(contentProvider);
		// The viewer holds input itself, so doStore later reads the order back from
		// viewer.getInput() rather than from the field.
		viewer.setInput(input);
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setWidth(width);
		if (labelProvider != null) {
			ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
			column.setLabelProvider(labelProvider);
		}
		// Spans 2 columns and 5 rows. doFillIntoGrid is empty, so this is the only layout the
		// table gets.
		GridData gd = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 5);
		gd.heightHint = height;
		table.setLayoutData(gd);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.preference.FieldEditor#adjustForNumColumns(int)
	 */
	@Override
	protected void adjustForNumColumns(int numColumns) {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid(org.eclipse.swt.widgets.Composite, int)
	 */
	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.preference.FieldEditor#doLoad()
	 */
	@Override
	protected void doLoad() {
		IPreferenceStore preferenceStore = getPreferenceStore();
		String[] updatedList = new String[input.length];
		int i = 0;
		for (String string : input) {
			// The lookup and the read below are both by value, so the current order of input
			// does not matter.
			if (!preferenceStore.contains(keyInputMap.get(string))) {
				/*
				 * If a preference is missing, store the current order instead.
				 */
				doStore();
				return;
			}
			// Stored positions are 1-based, as written by doStore. For example, a key holding 3
			// puts its value at index 2. A position outside 1..input.length throws.
			updatedList[preferenceStore.getInt(keyInputMap.get(string)) - 1] = string;
		}
		// Nothing is assigned until every key is present, so a missing key leaves the current
		// order untouched.
		input = updatedList;
		viewer.setInput(updatedList);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.preference.FieldEditor#doLoadDefault()
	 */
	@Override
	protected void doLoadDefault() {
		input = defaultValues.clone();
		viewer.setInput(input);
		// Fires a selection event with no item so that listeners refresh after the reset.
		table.notifyListeners(SWT.Selection, new Event());
		setPresentsDefaultValue(false);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.preference.FieldEditor#doStore()
	 */
	@Override
	protected void doStore() {
		IPreferenceStore preferenceStore = getPreferenceStore();
		String[] updated = (String[]) viewer.getInput();
		for (int i = 0; i < updated.length; i++) {
			String element = updated[i];
			// Writes 1-based positions: the first row is stored as 1 and the last as
			// updated.length.
			preferenceStore.setValue(keyInputMap.get(element), i + 1);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.preference.FieldEditor#getNumberOfControls()
	 */
	@Override
	public int getNumberOfControls() {
		// Return what all controls the field editor contributes to
		return 1;
	}

	/**
	 * @param input
	 *            the String[] to set
	 */
	public void setValues(String[] input) {
		this.input = input;
		viewer.setInput(input);
	}

	/**
	 * @return the String[]
	 */
	public String[] getValues() {
		return input;
	}

	/**
	 * @return
	 * 
	 * @see org.eclipse.swt.widgets.Table#getSelectionIndex()
	 */
	public int getSelectedIndex() {
		return table.getSelectionIndex();
	}

	/**
	 * Add listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addSelectionListener(Listener listener) {
		if (listener != null) {
			table.addListener(SWT.Selection, listener);
		}
	}

}
