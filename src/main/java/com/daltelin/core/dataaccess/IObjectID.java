/*
 * The value of an object-id column: set when read from the database, or retrieved when a new row
 * needs one.
 */
package com.daltelin.core.dataaccess;

/**
 * An object id.
 */
public interface IObjectID
{
	/**
	 * @return true when the id has a value
	 */
	boolean isSet();

	/**
	 * Gives the id a new value.
	 */
	void retrieveValue() throws DataException;

	/**
	 * @return the value, null while not set
	 */
	Object getValue();
}
