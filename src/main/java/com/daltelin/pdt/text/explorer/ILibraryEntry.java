package com.daltelin.pdt.text.explorer;

/**
 * Common view of a directory or file node in a procedure library tree, used to place entries by
 * level and name prefix.
 */
public interface ILibraryEntry {
	/**
	 * 
	 * @return Level in file tree view
	 */
	public int getLevel();
	/**
	 * 
	 * @return short name for the entry.
	 */
	public String getName();
	/**
	 * Cleanup the entry.
	 */
	public void dispose();
}
