/*
 * Shows the insertion points from a provider in a labelled read-only combo and keeps track of the
 * chosen one. createControl builds the combo, fills it in provider order and preselects the first
 * entry. After that, each combo selection updates the current position and is passed on to the
 * registered listeners. Until createControl runs, getInsertionPosition returns null and
 * getInsertionCombo returns null.
 */
package com.daltelin.pdt.text.ui;

import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class InsertionPositionViewer {
	private IInsertionPointProvider insertionPointProvider;
	private InsertionPosition insertionPosition;
	/**
	 * Index i in this array is the combo item at index i, because items are added in array order;
	 * both selection handlers rely on this.
	 */
	private InsertionPosition[] insertionPositions;
	/**
	 * Null until createControl has run.
	 */
	private Combo enterCombo;
	private List<SelectionListener> selectionListeners;
	
	public InsertionPositionViewer (IInsertionPointProvider insertionPointProvider){
		this.insertionPointProvider = insertionPointProvider;
		this.selectionListeners = new ArrayList<SelectionListener>();
	}
	
	public Control createControl(Composite parent){
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label enterLabel = new Label(comp, SWT.NONE);
		
        enterLabel.setText("&Insertion position:");
        enterCombo = new Combo(comp, SWT.READ_ONLY);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        enterCombo.setLayoutData(gd);
        // The listener is attached before the items are added, but programmatic fills and select
        // calls do not fire SWT selection events, so it only reacts to the user.
        enterCombo.addSelectionListener(getSelectionListener());
        
        fillInsertionPositions(enterCombo);
        // On an empty combo SWT ignores this select, so the index below is -1 and the position
        // stays null.
        enterCombo.select(0);
        int selection = enterCombo.getSelectionIndex();
        if (selection >= 0) {
        	insertionPosition = insertionPositions[selection];
        }
        
        return comp;
	}

	/**
	 * Both callbacks first store the newly chosen position, then notify listeners, so a listener
	 * that calls getInsertionPosition sees the new choice.
	 */
	protected SelectionListener getSelectionListener() {
		return new SelectionAdapter(){
			public void widgetDefaultSelected(SelectionEvent e) {
				insertionPosition = insertionPositions[enterCombo.getSelectionIndex()];
				// The listener list is copied before iterating, so a listener can add or remove
				// listeners during notification without a ConcurrentModificationException.
				for (SelectionListener listener : selectionListeners.toArray(new SelectionListener[selectionListeners.size()])) {
					listener.widgetDefaultSelected(e);
				}
			}
			public void widgetSelected(SelectionEvent e) {
				insertionPosition = insertionPositions[enterCombo.getSelectionIndex()];
				for (SelectionListener listener : selectionListeners.toArray(new SelectionListener[selectionListeners.size()])) {
					listener.widgetSelected(e);
				}
			}
		};
	}

	public InsertionPosition getInsertionPosition(){
		return insertionPosition;
	}

	private void fillInsertionPositions(Combo insertionPostionCombo) {
		try {
			insertionPositions = insertionPointProvider.getInsertionPoints();
	        for (InsertionPosition position : insertionPositions) {
	        	insertionPostionCombo.add(position.getName());
	        }
			// An empty array leaves no position chosen, as a calculation failure does.
			if (insertionPositions.length > 0) {
				insertionPosition = insertionPositions[0];
			}
		} catch (InsertionPositionCalculationException e) {
			// Replacing the array with an empty one keeps the length check in createControl valid;
			// the combo stays empty and the position stays as it was, which is null on the first
			// fill.
			insertionPositions = new InsertionPosition[0];
		}
	}
	
	/**
	 * Duplicates are detected by equals, so the same listener is notified only once per event.
	 */
	public void addSelectionListener(SelectionListener listener){
		if (!selectionListeners.contains(listener)){
			selectionListeners.add(listener);
		}
	}
	
	public void removeSelectionListener(SelectionListener listener){
		selectionListeners.remove(listener);
	}
	
	public Combo getInsertionCombo(){
		return enterCombo;
	}
}
