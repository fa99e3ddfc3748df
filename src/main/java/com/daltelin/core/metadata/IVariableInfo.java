package com.daltelin.core.metadata;

/**
 * Provides information about an ABL variable.
 * 
 *
 */
public interface IVariableInfo extends IMemberInfo
{
	/**
	 * Returns the name given in the LIKE option of the variable.
     * @return the LIKE name of the variable.
	 */
	public String getLike();
	
	/**
	 * Returns the data type information for the variable.
     * @return the data type information for the variable.
	 */
	public IDataType getDataType();
	
	/**
	 * Returns the extent of the variable.
	 * @return the extent of the variable.
	 */
	public int getExtent();

	/**
	 * Indicates whether or not no-undo has been specified for this variable.
	 * @return
	 */
	public boolean isNoUndo();
	
	/**
	 * Indicates whether or not new shared has been specified for this variable.
	 * @return
	 */
	public boolean isNewShared();

	/**
	 * Indicates whether or not shared has been specified for this variable.
	 * @return
	 */
	public boolean isShared();
}
