/*
 * Property-page base that builds a multi-select table beside a column of push buttons and keeps
 * the buttons' enabled state in step with the table selection. Button presses and double clicks
 * become add, remove, modify and move actions. Subclasses call createContents first, because
 * addListEditor and addListControls both place their widgets in the composite it stores, and they
 * set columns before any action runs. Row contents are gathered into a String array and handed to
 * the subclass's modifyRow, which decides whether an add or edit goes through.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.rules.IOpenEdgeDefaultColors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Base class for support of lists of data within a table.
 */
public abstract class GenericListEditor extends PropertyPage {

	public static final int ENABLE_ALWAYS = 0;

	public static final int ENABLE_SINGLE = 1;

	public static final int ENABLE_ANY = 2;

	public static final int ACTION_ADD = 1001;

	public static final int ACTION_REMOVE = 1002;

	public static final int ACTION_MODIFY = 1003;

	public static final int ACTION_UP = 1004;

	public static final int ACTION_DOWN = 1005;

	/**
	 * Parallel to buttontype: entry i in each list describes the same button, in the order the
	 * buttons were added.
	 */
	private List buttons;

	private List buttontype;

	protected int columns;

	private Table table;

	/**
	 * Last known table selection; null until the first selection event, and read by the enabling
	 * rules and the modify action.
	 */
	protected TableItem[] selection;

	protected Composite composite;

	public Control createContents(Composite composite) {
		this.composite = composite;
		GridLayout grid = new GridLayout();
		grid.numColumns = 2;
		composite.setLayout(grid);
		return composite;
	}

	protected Table addListEditor() {
		table = new Table(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData c1 = new GridData(GridData.FILL_BOTH);
		c1.grabExcessHorizontalSpace = true;
		c1.grabExcessVerticalSpace = true;
		table.setLayoutData(c1);
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		table.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {
				doubleclick();
			}
		});

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selection = table.getSelection();
				// Requires addListControls to have run, because the buttons list is only created
				// there.
				for (int i = 0; i < buttons.size(); i++) {
					enableButton(i);
				}
			}
		});
		return table;
	}

	protected void enableButton(int i) {
		Button x = (Button) buttons.get(i);
		int type = ((Integer) buttontype.get(i)).intValue();
		// Exactly one selected row enables every button; ENABLE_ANY buttons also stay on for two
		// or more rows, and ENABLE_ALWAYS buttons regardless. With no rows selected only
		// ENABLE_ALWAYS buttons are on; with three selected, ENABLE_SINGLE buttons are off.
		x.setEnabled(type == ENABLE_ALWAYS || selection.length == 1 || (type == ENABLE_ANY && selection.length > 1));
	}

	/**
	 * The three arrays are read index by index, so label and type must be at least as long as cmd.
	 */
	protected Composite addListControls(int[] cmd, String[] label, int[] type) {
		Composite comp = new Composite(composite, SWT.NULL);
		comp.setLayout(new FillLayout(SWT.VERTICAL));
		buttons = new ArrayList();
		buttontype = new ArrayList();
		for (int i = 0; i < cmd.length; i++) {
			addButton(comp, cmd[i], label[i], type[i]);
		}
		return comp;
	}

	protected void addButton(Composite comp, int cmd, String label, int type) {
		Button button = new Button(comp, SWT.PUSH);
		buttons.add(button);
		buttontype.add(Integer.valueOf(type));
		button.setEnabled(type == ENABLE_ALWAYS);
		button.setText(label);
		button.addListener(SWT.Selection, new ButtonListener(cmd));
	}

	public class ButtonListener implements Listener {
		private int cmd;

		public ButtonListener(int cmd) {
			this.cmd = cmd;
		}

		public void handleEvent(Event event) {
			buttonAction(cmd);
		}
	}

	protected void doubleclick() {
		buttonAction(ACTION_MODIFY);
	}

	// Returns true if the row data was accepted, false if the edit was cancelled
	protected abstract boolean modifyRow(String[] data, boolean edit);

	protected void addRow(String[] data) {
		TableItem row = new TableItem(table, SWT.NULL);
		row.setText(data);
	}

	protected void buttonAction(int cmd) {
		switch (cmd) {
		case ACTION_ADD:
			// A new row starts as columns empty strings and is appended only if the subclass
			// accepts it.
			String[] data = new String[columns];
			for (int i = 0; i < columns; i++)
				data[i] = ""; //$NON-NLS-1$
			if (modifyRow(data, false)) {
				addRow(data);
			}
			break;

		case ACTION_REMOVE:
			int[] indices = table.getSelectionIndices();
			table.remove(indices);
			// Keeps the selection near the removed block: removing rows 2 and 3 of five leaves
			// three rows and selects the one now at index 2; if the removed rows were last,
			// nothing is selected.
			if (indices[0] < table.getItems().length) {
				table.select(indices[0]);
			}
			selection = table.getSelection();
			setButtonsEnabled(true);
			break;

		case ACTION_MODIFY:
			// A double click before any selection leaves the field null, which returns here as
			// well.
			if (this.selection == null || this.selection.length == 0)
				return;
			data = new String[columns];
			for (int i = 0; i < columns; i++)
				data[i] = this.selection[0].getText(i);
			if (modifyRow(data, true))
				this.selection[0].setText(data);
			break;

		case ACTION_UP:
		case ACTION_DOWN:
			int[] sel = table.getSelectionIndices();
			int[] newsel = new int[sel.length];
			TableItem all[] = table.getItems();
			if (all.length < 2) {
				break;
			}

			if (cmd == ACTION_UP) {
				int start = sel[0] - 1;
				// If the top selected row is already first, the whole move is skipped, so the
				// block moves together or not at all.
				if (start < 0)
					return;
				for (int i = 0; i < sel.length; i++) {
					// Swapping each selected row with the one above, top to bottom, shifts the
					// block up; with rows 1 and 2 selected, the swaps are with row 0 and then row
					// 1, so row 0's text ends at index 2 and rows 0 and 1 become selected.
					swapRows(all[sel[i] - 1], all[sel[i]]);
					newsel[i] = sel[i] - 1;
				}
			}
			else {
				int start = sel[sel.length - 1] + 1;
				if (start >= all.length)
					return;
				// Moving down walks the selection from its last row so each swap uses the row just
				// below, the mirror of the upward case.
				for (int i = sel.length; i-- > 0;) {
					swapRows(all[sel[i] + 1], all[sel[i]]);
					newsel[i] = sel[i] + 1;
				}
			}
			table.deselectAll();
			table.select(newsel);
			selection = table.getSelection();
			break;
		}
	}

	/**
	 * Exchanges only the text of each column; the TableItem objects stay where they are.
	 */
	private void swapRows(TableItem row1, TableItem row2) {
		String[] data1 = new String[columns];
		String[] data2 = new String[columns];
		for (int i = 0; i < columns; i++) {
			data1[i] = row1.getText(i);
			data2[i] = row2.getText(i);
		}
		row1.setText(data2);
		row2.setText(data1);
	}

	protected void addLabel(String text) {
		Label label = new Label(composite, SWT.NULL);
		fillLine(label);
		label.setText(text);
		label.setForeground(OEPlugin.getDefault().getSharedTextColors().getColor(IOpenEdgeDefaultColors.SINGLE_LINE_COMMENT));
	}

	protected void fillLine(Object obj) {
		((Control) obj).setLayoutData(getGrid());
	}

	protected GridData setGrid(int span) {
		GridData cell = new GridData();
		cell.horizontalSpan = span;
		cell.horizontalAlignment = GridData.BEGINNING;
		return cell;
	}

	/**
	 * Builds a cell that fills horizontally across three columns with a 150-pixel width hint, used
	 * by fillLine for full-width labels.
	 */
	protected GridData getGrid() {
		int span = 3;
		int width = 150;

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = span;
		gd.widthHint = width;
		return gd;
	}

	public void performVars() {
	}

	protected void setButtonsEnabled(boolean enabled) {
		selection = table.getSelection();
		for (int i = 0; i < buttons.size(); i++) {
			if (enabled) {
				enableButton(i);
			}
			else {
				((Button) buttons.get(i)).setEnabled(enabled);
			}
		}
	}
}
