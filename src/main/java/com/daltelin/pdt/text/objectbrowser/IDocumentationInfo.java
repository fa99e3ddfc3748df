package com.daltelin.pdt.text.objectbrowser;

/**
 * 
 * This interface represents the documentation information for a OO4GL element. 
 * It provides the classes and/or methods to get the documentation. A class can be
 * implemented to implement this interface, or an adapter can be written to provide
 * these capabilities. The documentation information will be displayed in the browser widget.
 * 
 *
 */
public interface IDocumentationInfo {

	/**
	 * Returns the name of the element. The name would include the signature of the method 
	 * for the method
	 */
	public String getName();
	/**
	 * returns the summary text 
	 */
	public String getSummaryText();
	
	/**
	 * Returns the return value text
	 */
	public String getReturnValueText();
		
	/**
	 * Returns the list of parameter names
	 */
	public String[] getParameterNames();
	
	
	
	/**
	 * Returns the summary text for the parameters
	 * For the implementations of the methods, there is no way to 
	 * mimic the two indexed arrays .
	 */
	public String[] getParameterSummaryText();
	

	/**
	 * Index into the same order as getParameterNames.
	 */
	public String getParameterSummaryText(int index);

	/**
	 * Looks up by parameter name; implementations may return null when the name is absent.
	 */
	public String getParameterSummaryText(String parameter);

	public String[] getExampleTitles ();
	public String[] getExampleLocations ();

}
