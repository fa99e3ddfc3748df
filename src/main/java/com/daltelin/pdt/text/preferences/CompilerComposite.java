/*
 * Builds a preference panel whose table lists four strictness options, each row with a read-only
 * combo for choosing Ignore, Warning or Error. The constructor fills three lookup maps before
 * building widgets: mIndex gives array positions, mDescription gives localized descriptions, and
 * mOptions holds the current severity per option. Combo selections and setSeverityLevel both write
 * into mOptions, which getElements hands out. Selecting a table row shows that option's
 * description in a text area placed in the parent.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.text.properties.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CompilerComposite extends Composite {

	private Table fTable;
	private Text fDescription;
	/**
	 * The order here fixes the table row order and the combo index, and these exact strings key
	 * all three maps.
	 */
	private String[] strictOptions = new String[] {"Require full names","Require field qualifiers",
			           					"Require full keywords","Require return values"};
	/**
	 * Index 0, "Ignore", is the starting and default severity for every option.
	 */
	private String[] severityLevels = new String[] {"Ignore","Warning","Error"};
	private Map<String, String> mDescription = new HashMap<String, String>();
	/**
	 * Option names and severity names share one map, which works only because no string appears in
	 * both arrays; e.g. "Require full keywords" maps to 2 and "Warning" maps to 1.
	 */
	private Map<String, Integer> mIndex = new HashMap<String, Integer>();
	/**
	 * getElements returns this same map, so callers see later combo changes without asking again.
	 */
	private Map<String, String> mOptions = new HashMap<String, String>();
	/**
	 * One combo per option, at the same index as strictOptions; the entries stay null until
	 * createControls runs.
	 */
	private Combo[] fCombo = new Combo[strictOptions.length];
	
	private void buildIndex() {
		//Option
		for (int index = 0; index < strictOptions.length; index++) {
		    mIndex.put(strictOptions[index], Integer.valueOf(index));
		}
		//SeverityLevel
		for (int index = 0; index < severityLevels.length; index++) {
		    mIndex.put(severityLevels[index], Integer.valueOf(index));
		}
	}        
	
	private void buildDescription() {
		mDescription.put("Require full names", Messages.getString("CompilerOptionsPage.descrequirefullnames"));
		mDescription.put("Require field qualifiers",Messages.getString("CompilerOptionsPage.descrequirefieldqualifiers"));
		mDescription.put("Require full keywords",Messages.getString("CompilerOptionsPage.descrequirefullkeywords"));
		mDescription.put("Require return values",Messages.getString("CompilerOptionsPage.descrequirereturnvalue"));
	}
	
	private void buildOptions() {
		mOptions.put("Require full names", severityLevels[0] /*ignore*/); 
		mOptions.put("Require field qualifiers", severityLevels[0]); 
		mOptions.put("Require full keywords", severityLevels[0]); 
		mOptions.put("Require return values", severityLevels[0]); 
	}	
	
	/**
	 * The maps must be filled before setSeverityLevel is called, because it reads mIndex.
	 */
	public void init() {
		buildDescription();
		buildIndex();
		buildOptions();
	}
	
	/**
	 * Resets the map and every combo to index 0, so createControls must already have created the
	 * combos.
	 */
	public void performDefaults() {	
		buildOptions();
		for (int i=0; i<strictOptions.length; i++) {
			fCombo[i].select(0);
		}
	}
	
	
	public CompilerComposite(Composite parent, int style) {
		super(parent, style);
		init();
		createControls(parent);
	}
	
	/**
	 * An empty severity changes nothing. Both names must come from the arrays, or mIndex.get
	 * returns null and the unboxing throws NullPointerException. For example, ("Require return
	 * values", "Error") selects item 2 in combo 3.
	 */
	public void setSeverityLevel(String element, String severityLevel) {
		
		if (!"".equals(severityLevel)) {
			fCombo[mIndex.get(element).intValue()].select(mIndex.get(severityLevel).intValue());
			mOptions.put(element, severityLevel);
		}
	}

	public Map<String, String> getElements() {
		return mOptions;
	}
		
	private void createControls(Composite parent) {
		
		final GridLayout gridLayout = new GridLayout(1, false);
		setLayout(gridLayout);
		// The span of 2 assumes a two-column grid in the parent.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
				
		
		Composite compTable = new Composite(this, SWT.WRAP);
		compTable.setLayout(new GridLayout(1, false));
		compTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// SINGLE selection means getSelectionIndex in the listener below refers to exactly one
		// row.
		fTable = new Table(compTable, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		fTable.setLayoutData(gd);
		
		fTable.setDragDetect(true);
		fTable.setHeaderVisible(true);
		fTable.setLinesVisible(false);
		

		TableColumn column = new TableColumn(fTable, SWT.NONE);
		column.setWidth(200);
		column.setText("Options");

		column = new TableColumn(fTable, SWT.NONE);
		column.setWidth(200);
		column.setText("Severity Level");

		for (int i = 0; i < strictOptions.length; i++) {
		      TableItem item = new TableItem(fTable, SWT.NONE);
		      item.setText(strictOptions[i]);

		      
		      TableEditor editor = new TableEditor(fTable);
		      fCombo[i]= new Combo(fTable, SWT.READ_ONLY);
		      fCombo[i].setFont(fTable.getFont());
		      fCombo[i].setItems(severityLevels);
		      fCombo[i].select(0);
		      // The row index stored as widget data lets the shared listener code find which
		      // option's combo fired.
		      fCombo[i].setData(Integer.valueOf(i));
		      fCombo[i].addSelectionListener( new SelectionAdapter() {
		            @Override
		            public void widgetSelected(SelectionEvent evt) {
		            		int severityLevelIndex =  ((Integer)evt.widget.getData()).intValue();
		            		// A read-only combo's text is always one of severityLevels, so
		            		// mOptions only ever holds valid severity names.
		            		mOptions.put(strictOptions[severityLevelIndex], fCombo[severityLevelIndex].getText());
		                    }
		                  });
		                // The combo is sized to fill the whole severity cell of its row.
		                editor.grabHorizontal = true;
		                editor.grabVertical   = true;
		                editor.setEditor(fCombo[i], item, 1);
		            }
		    fTable.addSelectionListener(new SelectionAdapter() {
		            @Override
		            public void widgetSelected(SelectionEvent e) {
		            	// fDescription is created later in this method, but before any selection
		            	// event can fire.
		            	fDescription.setText(mDescription.get(strictOptions[fTable.getSelectionIndex()]));
		                    }
		           });
		
		// The label and description are added to the parent rather than to this composite, so they
		// sit in the parent's grid and each spans two columns.
		Label lblDescription = new Label(parent, SWT.LEFT);
		lblDescription.setText(Messages.getString("CompilerOptionsPage.groupdesc"));
		lblDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		fDescription = new Text(parent, SWT.LEFT | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
		GridData gDesc = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// The description box asks for 80 pixels of height.
		gDesc.heightHint = 80;
		fDescription.setLayoutData(gDesc);
	}
	
	public Text getfDescription() {
		return fDescription;
	}
	
	public void setEnable(boolean state) {
		fTable.setEnabled(state);
		for (int i=0; i<strictOptions.length; i++) {
			fCombo[i].setEnabled(state);
		}
	}

}
