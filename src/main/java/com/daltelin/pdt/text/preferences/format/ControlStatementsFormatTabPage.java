/*
 * Holds the settings tab for IF/THEN/ELSE layout. It binds six checkbox preferences to the shared
 * working-value map and shows a formatted sample in a preview built over that same map. The call
 * order is: initializeKeys fills the map from the store, doCreateOEPreview and doCreatePreferences
 * build the widgets, and initializePage loads the sample text. saveToStore then copies the map
 * back into the store. Two checkboxes depend on a parent checkbox and are enabled only while that
 * parent is unchecked.
 */
package com.daltelin.pdt.text.preferences.format;

import com.daltelin.pdt.text.preferences.format.FormatterPreferences.FormatterOptions;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ControlStatementsFormatTabPage extends OEFormatterTabPage {
	/**
	 * Value pair handed to every checkbox, with "false" first and "true" second.
	 */
	private static final String[] FALSE_TRUE = new String[]{FormatterPreferences.FALSE, FormatterPreferences.TRUE};
	/**
	 * Sample source shown in the preview. It covers a one-statement IF THEN, an ELSE IF with a DO
	 * block, an ELSE IF with an inline statement, and a final ELSE, so that each option on this
	 * tab has something to act on.
	 */
	private static final String PREVIEW = "IF TRUE THEN \n"+
			"MESSAGE \"Only if STATEMENT\".\n"+
	    	"\n"+
	    	"ELSE IF TRUE THEN \n"+
	    	 "DO:\n"+
	                "DISPLAY \"Message 1\".\n"+
	                "DISPLAY \"Message 2\"\n"+
	                "END.\n"+
	    	"\n"+
	    	"ELSE IF TRUE THEN DISPLAY \"print message\".\n"+
	    	"\n"+
	    	"ELSE\n"+        
	        "DISPLAY \"print message\".\n";
	
	/**
	 * The same six option names as the FormatterOptions enum, in the same order. initializeKeys
	 * and saveToStore walk this array, so an option missing from it is never loaded into the
	 * working map or saved.
	 */
	private static final String[] CONTROL_STATEMENT_KEYS = new String[]{
			FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_IFTHEN_IN_ONE_LINE),
			FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_THEN_IN_NEW_LINE),
			FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_ELSEIF_IN_ONE_LINE),
			FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_ELSE_AND_IF_IN_SEPERATE_LINE),
			FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_SIMPLE_IFTHEN_STATEMENT_IN_SAME_LINE),
			FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_SIMPLE_ELSE_STATEMENT_IN_SAME_LINE)
	};
	
	/**
	 * Set by doCreatePreferences. Until that runs these fields are null, so populateDefaults must
	 * not be called earlier.
	 */
	private CheckboxPreference ifThenOneLineOption;
	private CheckboxPreference thenInNewLineOption;
	private CheckboxPreference elseIfOneLineOption;
	private CheckboxPreference elseAndIfSeparateOption;
	private CheckboxPreference simpleIfThenSameLineOption;
	private CheckboxPreference simpleElseSameLineOption;
    
    /**
     * Created in doCreateOEPreview. initializePage and doUpdatePreview dereference it, so the
     * preview must be built before either of them runs.
     */
    private OEFormatterPreview fPreview;
	
	public ControlStatementsFormatTabPage(IModificationListener modifyListener, Map<String, String> workingValues) {
		super(modifyListener, workingValues);
	}
	
	/**
	 * Resets each checkbox from the store's default value. A box is checked only when the default
	 * string equals "true", so a missing or empty default leaves it unchecked.
	 */
	protected void populateDefaults() {
		ifThenOneLineOption.setChecked(FormatterPreferences.TRUE.equals(FormatterPreferences.getDefaultPreference(
				FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_IFTHEN_IN_ONE_LINE))));
		thenInNewLineOption.setChecked(FormatterPreferences.TRUE.equals(FormatterPreferences.getDefaultPreference(
				FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_THEN_IN_NEW_LINE))));
		elseIfOneLineOption.setChecked(FormatterPreferences.TRUE.equals(FormatterPreferences.getDefaultPreference(
				FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_ELSEIF_IN_ONE_LINE))));
		elseAndIfSeparateOption.setChecked(FormatterPreferences.TRUE.equals(FormatterPreferences.getDefaultPreference(
				FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_ELSE_AND_IF_IN_SEPERATE_LINE))));
		simpleIfThenSameLineOption.setChecked(FormatterPreferences.TRUE.equals(FormatterPreferences.getDefaultPreference(
				FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_SIMPLE_IFTHEN_STATEMENT_IN_SAME_LINE))));
		simpleElseSameLineOption.setChecked(FormatterPreferences.TRUE.equals(FormatterPreferences.getDefaultPreference(
				FormatterPreferences.getOption(FormatterOptions.FORMATTER_KEEP_SIMPLE_ELSE_STATEMENT_IN_SAME_LINE))));
		
		// The dependent rows are re-enabled or disabled here so they match the parent boxes just
		// reset. For example, if the IF/THEN one-line default is "true", the THEN-on-new-line box
		// ends up disabled.
		thenInNewLineOption.setEnabled(!ifThenOneLineOption.getChecked());
		elseAndIfSeparateOption.setEnabled(!elseIfOneLineOption.getChecked());

		super.populateDefaults();
	}
	
	protected void doUpdatePreview() {
		fPreview.update();
	}

	/**
	 * Copies the current store value of each option into the shared map. The checkboxes and the
	 * preview are created later and read their state from this map.
	 */
	public void initializeKeys() {
		for(String key : CONTROL_STATEMENT_KEYS){
			fWorkingValues.put(key, FormatterPreferences.getPreference(key));
		}
	}
	
	/**
	 * Writes the working values back to the store, one key at a time.
	 */
	public void saveToStore() {
		for(String key : CONTROL_STATEMENT_KEYS){
			FormatterPreferences.setPreference(key, fWorkingValues.get(key));
		}
	}
	
	protected void initializePage() {
		fPreview.setPreviewText(PREVIEW);
	}

	/**
	 * The preview gets the same working map as the checkboxes, so it formats with the values
	 * currently being edited.
	 */
	protected OEFormatterPreview doCreateOEPreview(Composite parent) {
		fPreview = new OECompilationUnitPreview(fWorkingValues, parent);
		return fPreview;
	}

	protected void doCreatePreferences(Composite composite, int numColumns) {
		Group groupIfThenElse = createGroup(numColumns,composite, Messages.ControlStatementsFormatTabPage_ifthenelse_group_title);
		ifThenOneLineOption = createOption(groupIfThenElse, numColumns, Messages.ControlStatementsFormatTabPage_keep_ifthen_in_one_line, 
				FormatterOptions.FORMATTER_KEEP_IFTHEN_IN_ONE_LINE, FALSE_TRUE);
		
		// An empty label four characters wide takes one grid column and indents the dependent row.
		// That is why the next option spans numColumns - 1: with 3 columns the spacer takes 1 and
		// the option takes 2, and the row fills the grid.
		Label l = new Label(groupIfThenElse,SWT.NONE);
    	GridData gd = new GridData();
    	gd.widthHint = fPixelConverter.convertWidthInCharsToPixels(4);
    	l.setLayoutData(gd);
    	
    	thenInNewLineOption = createOption(groupIfThenElse, numColumns - 1, Messages.ControlStatementsFormatTabPage_keep_then_in_new_line, 
    			FormatterOptions.FORMATTER_KEEP_THEN_IN_NEW_LINE, FALSE_TRUE);
    	
    	// When the IF/THEN one-line box changes, the THEN-on-new-line box is enabled only if the
    	// parent is now unchecked, and clear() is called on the dependent box.
    	ifThenOneLineOption.addObserver(new Observer(){
			public void update(Observable observable, Object data) {
				thenInNewLineOption.setEnabled(!ifThenOneLineOption.getChecked());
				thenInNewLineOption.clear();
			}});
    	// The observer only reacts to later changes, so the starting enabled state is set directly
    	// from the value the parent has now.
    	thenInNewLineOption.setEnabled(!ifThenOneLineOption.getChecked());
    	
    	elseIfOneLineOption = createOption(groupIfThenElse, numColumns, Messages.ControlStatementsFormatTabPage_keep_elseif_in_one_line, 
    			FormatterOptions.FORMATTER_KEEP_ELSEIF_IN_ONE_LINE, FALSE_TRUE);
    	
    	l = new Label(groupIfThenElse,SWT.NONE);
    	gd = new GridData();
    	gd.widthHint = fPixelConverter.convertWidthInCharsToPixels(4);
    	l.setLayoutData(gd);
    	
    	elseAndIfSeparateOption = createOption(groupIfThenElse, numColumns - 1, Messages.ControlStatementsFormatTabPage_keep_else_and_if_in_seperate_line, 
    			FormatterOptions.FORMATTER_KEEP_ELSE_AND_IF_IN_SEPERATE_LINE, FALSE_TRUE);
    	
    	// Same dependency as above, with ELSE IF on one line as the parent and ELSE and IF on
    	// separate lines as the dependent.
    	elseIfOneLineOption.addObserver(new Observer(){
			public void update(Observable observable, Object data) {
				elseAndIfSeparateOption.setEnabled(!elseIfOneLineOption.getChecked());
				elseAndIfSeparateOption.clear();
			}});
    	elseAndIfSeparateOption.setEnabled(!elseIfOneLineOption.getChecked());
    	
    	simpleIfThenSameLineOption = createOption(groupIfThenElse, numColumns - 1, Messages.ControlStatementsFormatTabPage_keep_simple_ifthen_statement_in_same_line, 
    			FormatterOptions.FORMATTER_KEEP_SIMPLE_IFTHEN_STATEMENT_IN_SAME_LINE, FALSE_TRUE);
 
    	simpleElseSameLineOption = createOption(groupIfThenElse, numColumns - 1, Messages.ControlStatementsFormatTabPage_keep_simple_else_statement_in_same_line, 
    			FormatterOptions.FORMATTER_KEEP_SIMPLE_ELSE_STATEMENT_IN_SAME_LINE, FALSE_TRUE);
	}
	
	/**
	 * Turns the enum constant into its option string before creating the checkbox, so each
	 * widget's key matches an entry in CONTROL_STATEMENT_KEYS.
	 */
	private CheckboxPreference createOption(Composite composite, int span, String name, FormatterOptions key, String[] values){
    	return createCheckboxPref(composite,span, name, FormatterPreferences.getOption(key), values);
	}
}
