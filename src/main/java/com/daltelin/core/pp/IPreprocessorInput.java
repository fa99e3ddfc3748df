/*
 * The input of the preprocessor: a file and the PROPATH its includes are looked up in.
 */
package com.daltelin.core.pp;

/**
 * Preprocessor input.
 */
public interface IPreprocessorInput
{
	/**
	 * Brings the input up to date before it is preprocessed.
	 * 
	 * @return false when the input cannot be preprocessed now
	 */
	boolean update();

	/**
	 * @return true when the input can be preprocessed
	 */
	boolean isValid();

	/**
	 * @return the absolute path of the file
	 */
	String getFilePath();

	/**
	 * @return the PROPATH, entries separated by commas
	 */
	String getPropath();
}
