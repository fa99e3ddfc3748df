/*
 * Shows a label and a read-only combo listing the insertion positions offered by the provider, and
 * keeps track of the one currently chosen. On creation the combo first selects the entry whose
 * name starts with the value saved under the preference key "addwizards.insertionposition.key",
 * and falls back to the first entry. Each selection updates that key and, like focus events, is
 * passed on to the owner's listener with the composite as the event's widget. getInsertionPosition
 * returns the chosen position, or null when the provider offered none.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Composite for displaying insertion position related information in
 * a customized wizard format.
 */
public class InsertionPositionComposite extends Composite implements Listener{

	private Combo insertionPositionCombo;
	private InsertionPosition insertionPosition;
	/**
	 * Parallel to the combo items: combo index i shows insertionPositions[i]. Starts as an empty
	 * array and is replaced only when the provider succeeds.
	 */
	private InsertionPosition[] insertionPositions;
	private final IInsertionPointProvider insertionPointProvider;
	private final Listener listener;
	
	/**
	 * Uses a default label and a combo width of 200.
	 */
	public InsertionPositionComposite(Composite parent, int style,
			IInsertionPointProvider insertionPointProvider, Listener listener)
			throws IllegalArgumentException {
		this(parent, style, "Insertion position : ", 200, insertionPointProvider, listener); //$NON-NLS-1$
	}
	
	public InsertionPositionComposite(Composite parent, int style,
			String label, int comboWidth,
			IInsertionPointProvider insertionPointProvider, Listener listener)
			throws IllegalArgumentException {
		// The composite is created in the parent before the null checks, so it exists there even
		// when the exception is thrown.
		super(parent, style);
		insertionPosition = null;
		insertionPositionCombo = null;
		insertionPositions = new InsertionPosition[0];
		
		if (insertionPointProvider == null || listener == null) {
			throw new IllegalArgumentException("Insertion point provider or listener cannot be null"); //$NON-NLS-1$
		}
		
		this.insertionPointProvider = insertionPointProvider;
		this.listener = listener;
		createComposite(label, comboWidth);
	}

	/**
	 * Creates the content of the composite
	 * @param label the label to put in front of the insertion position combo
	 * @param comboWidth The width of the combo
	 */
	private void createComposite(String label, int comboWidth) {
		GridLayout ipGridLayout = new GridLayout(2, false);
		ipGridLayout.marginLeft = 0;
		ipGridLayout.marginWidth = 0;
		setLayout(ipGridLayout);
		
		Label insertionPositionLabel = new Label(this, SWT.NONE);
		insertionPositionLabel.setText(label);
		GridData labelGridData = new GridData();
		insertionPositionLabel.setLayoutData(labelGridData);
		insertionPositionLabel.pack();
		insertionPositionCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Filling must come first, since restoring the saved choice below loops over the array
		// filled here.
		fillInsertionPositions(insertionPositionCombo);
		insertionPositionCombo.addListener(SWT.FocusIn, this);
		insertionPositionCombo.addListener(SWT.Selection, this);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = comboWidth;
		insertionPositionCombo.setLayoutData(gridData);
		String persistentProperty = OEPlugin.getDefault().getPreferenceStore().getString("addwizards.insertionposition.key"); //$NON-NLS-1$
		if (insertionPositions != null && insertionPositions.length > 0 && persistentProperty != null) {
			for (int i=0; i < insertionPositions.length; i++) {
				// The saved value is a full name or a prefix such as "Last "; any name starting
				// with "Last " matches, and the first match wins.
				if (insertionPositions[i].getName().startsWith(persistentProperty)) {
					insertionPositionCombo.select(i);
					break;
				}
			}
		}
		// With an empty combo select(0) does nothing, so the index stays -1 and insertionPosition
		// stays null.
		if (insertionPositionCombo.getSelectionIndex() == -1){
			insertionPositionCombo.select(0);
		}
		// The combo stays empty when no insertion point could be computed
		if (insertionPositionCombo.getSelectionIndex() != -1){
    		insertionPosition = insertionPositions[insertionPositionCombo.getSelectionIndex()];
		}
	}
	
	/**
	 * Fill the insertion position combo with possible insertion points
	 * @param ipCombo combo to change
	 */
	private void fillInsertionPositions(Combo ipCombo){
		// The local array shadows the field; the field is set only once the provider has returned,
		// so after an exception it stays empty.
		InsertionPosition [] insertionPositions;
		try {
				insertionPositions = insertionPointProvider.getSelectableInsertionPoints();
				this.insertionPositions = insertionPositions;
				for (InsertionPosition position : insertionPositions) {
					ipCombo.add(position.getName());
				}
		} catch (InsertionPositionCalculationException e) {
			// No insertion position can be offered
			return;
		}
	}

	@Override
	public void handleEvent(Event event) {
    	if (event.widget == insertionPositionCombo){
    		if (event.type == SWT.Selection){
    	    	insertionPosition = insertionPositions[insertionPositionCombo.getSelectionIndex()];
    	    	String name = insertionPosition.getName();
    	    	// Exact names are saved whole, while names starting with "First " or "Last " are
    	    	// saved as that prefix only, so a later wizard restores the first entry with the
    	    	// same prefix. Other names leave the saved value unchanged.
    	    	if (name.equals("Alphabetical order") || name.equals("Cursor position")){ //$NON-NLS-1$ //$NON-NLS-2$
    	    		OEPlugin.getDefault().getPreferenceStore().setValue("addwizards.insertionposition.key", name); //$NON-NLS-1$
    	    	}
    	    	else if (name.startsWith("First ")){ //$NON-NLS-1$
    	    		OEPlugin.getDefault().getPreferenceStore().setValue("addwizards.insertionposition.key", "First "); //$NON-NLS-1$ //$NON-NLS-2$
    	    	}
    	    	else if (name.startsWith("Last ")){ //$NON-NLS-1$
    	    		OEPlugin.getDefault().getPreferenceStore().setValue("addwizards.insertionposition.key", "Last "); //$NON-NLS-1$ //$NON-NLS-2$
    	    	}
    		}
    		// The event object is changed in place so the owner sees this composite, not the inner
    		// combo, as the source of both focus and selection events.
    		event.widget = this;
    		listener.handleEvent(event);
    	}
	}

	/**
	 * Null until a position has been selected, and stays null when no positions could be computed.
	 */
	protected InsertionPosition getInsertionPosition(){
		return insertionPosition;
	}
}
