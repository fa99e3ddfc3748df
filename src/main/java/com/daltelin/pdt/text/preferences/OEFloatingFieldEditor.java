package com.daltelin.pdt.text.preferences;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A field editor for a floating type preference.
 * <p>
 * This class may be used as is, or may be subclassed as required.
 * </p>
 * <p>
 * The <code>StringFieldEditor</code> class may be used instead of this class.
 * </p>
 * @see #setErrorMessage
 * @see #setEmptyStringAllowed.
 * @see #checkState
 * 
 *
 */

public class OEFloatingFieldEditor extends StringFieldEditor {
	
    /**
     * Default range is 0 to Double.MAX_VALUE, so negative values fail checkState until
     * setValidRange is called.
     */
    private double minValidValue = 0;
    private double maxValidValue = Double.MAX_VALUE;
    /**
     * Caps the typed fraction digits and also the digits kept when the value is stored.
     */
    private int maxDecimalPlaces = 10;
    
    /*
     *The maximum number of characters or integer.
     */
    private static final int DEFAULT_TEXT_LIMIT = 10;
    
    /**
     * Default Message resource bundle.
     */
    private static final String RESOURCE_BUNDLE_NAME = "com.daltelin.pdt.text.preferences.messages";
    
    public int getMaxDecimalPlaces() {
		return maxDecimalPlaces;
	}

	public void setMaxDecimalPlaces(int maxDecimalPlaces) {
		this.maxDecimalPlaces = maxDecimalPlaces;
	}

	/**
     * static Resource bundle.
     */
	private static final ResourceBundle messages = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
	/**
	 * This constructor does no init or control creation; the caller must do both.
	 */
	protected OEFloatingFieldEditor() {
	}
	
    /**
     * Creates a text field editor. 
     */
	public OEFloatingFieldEditor(String name, String labelText,
			Composite parent) {
		this(name, labelText, parent,DEFAULT_TEXT_LIMIT);
	}
	
    /**
     * Creates a text field editor with the given text limit    
     */
	public OEFloatingFieldEditor(String name, String labelText, Composite parent, int textLimit) {
		init(name,labelText);
		setTextLimit(textLimit);
		// Empty text is rejected, which matches checkState failing on an unparsable string.
		setEmptyStringAllowed(false);
		setDefaultErrorMessage();
		createControl(parent);
	}
	
	/**
     * set default error message.
     *
     */
	public void setDefaultErrorMessage(){
		setErrorMessage(messages.getString("OEFloatingFieldEditor.errorMessage"));
	}
	
    /**
     * Sets the valid range for the preference that
     * this field editor presents.
     *
     * @param min minimum allowed value (inclusive)
     * @param max maximum allowed value (inclusive)
     *
     */
	public void setValidRange(int min, int max){
	    minValidValue = min;
	    maxValidValue = max;
	    // Replaces the default error text; the int bounds are boxed as Double for the message
	    // pattern.
	    setErrorMessage(format(messages.getString("OEFloatingFieldEditor.errorMessageRange"),new Object[]{new Double(min),new Double(max)}));
	}
	
    /*
     * (non-Javadoc)
     * Method declared on StringFieldEditor (and FieldEditor).
     */
	protected boolean checkState(){
		Text text = getTextControl();
		if(text==null)
			return false;
		
		String numberString = text.getText();
		try{
			double number = Double.valueOf(numberString).doubleValue();
			// A value with too many fraction digits is rejected even if it is within range; for
			// example "1.12345678901" has 11 digits, more than the default 10.
			if(isExeedDecimalPoints()){
				showErrorMessage();
				return false;	
			} else if (number >= minValidValue && number <= maxValidValue){
				clearErrorMessage();
				return true;
			}else{
				showErrorMessage(); 
				return false;
			}
		}
		catch(NumberFormatException e1){
			showErrorMessage();
		}
		
		return false;
	}
	
    /*
     * (non-Javadoc)
     * Method declared on StringFieldEditor (and FieldEditor).
     * Loads the value from the preference store and sets it to the text field.
     */
	protected void doLoad() {
		Text text = getTextControl();
		if(text!=null){
			double value = getPreferenceStore().getDouble(getPreferenceName());
			text.setText(value+"");
			oldValue = value+"";
		}
	}
	
    /*
     * (non-Javadoc)
     * Method declared on StringFieldEditor (and FieldEditor).
     * Loads the default value from the preference store and sets it to the text field.
     */
	protected void doLoadDefault() {
		Text text = getTextControl();
		if(text!=null){
			double value = getPreferenceStore().getDefaultDouble(getPreferenceName());
			text.setText(value+"");
		}
		valueChanged();
	}
	
    /*
     * (non-Javadoc)
     * Method declared on StringFieldEditor (and FieldEditor).
     * Stores the preference value from the text field into
     * the preference store.
     */
    protected void doStore() {
		Text text = getTextControl();
		if(text!=null){
			Double d = new Double(text.getText()); 
			// Uses the US locale so the output uses '.' and Double.valueOf can parse it again in
			// any default locale.
			NumberFormat numberInstance = NumberFormat.getNumberInstance(Locale.US);
			numberInstance.setMaximumFractionDigits(maxDecimalPlaces);
			// grouping separators would make the formatted value unparsable
			numberInstance.setGroupingUsed(false);
			// Rounds to maxDecimalPlaces before storing; with 2 places, 3.14159 is stored as 3.14.
			d=Double.valueOf(numberInstance.format(d.doubleValue()));
			getPreferenceStore().setValue(getPreferenceName(), d.doubleValue());
		}
    }
    
    /**
     * Returns this field editor's value.
     *
     * @return the value
     * @exception NumberFormatException if the String cannot be converted into the
     * the field editor's valid type
     */
    public double getDoubleValue() throws NumberFormatException {
            return new Double(getStringValue()).doubleValue();
    }
    
	/**
     * Helper method to format message by subsituting the given arguments in the template 
     * retrived by the key
     * 
     */
    private String format(String str, Object[] args) {
		return MessageFormat.format(str,args);
	}
    
    private boolean isExeedDecimalPoints() {
		Text text = getTextControl();
		if(text!=null){
			String strValue = text.getText();
			// With no '.', the value is an integer and never exceeds the limit; exponent forms
			// such as "1e5" also pass here.
			if (strValue.indexOf(".") == -1) {
				return false;
			}
			String decPart = strValue.substring(strValue.indexOf("."));
			decPart = decPart.substring(decPart.indexOf(".")+1);
			if(decPart.length() <= maxDecimalPlaces){
				return false;
			}
		}
		// Also reached when there is no text control, which counts as exceeding the limit.
		return true;
    }
}
