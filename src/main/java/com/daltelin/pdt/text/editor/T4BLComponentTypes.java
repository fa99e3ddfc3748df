/*
 * Enumerates component kinds as int codes 0 to 13 with no gaps, zero meaning unknown.
 */
package com.daltelin.pdt.text.editor;

/**
 * Legal components types
 */
public final class T4BLComponentTypes 
{
	/**
	 * Zero is the default for an unset int field, so uninitialised values read as UNKNOWN.
	 */
	public static final int UNKNOWN = 0;
	public static final int BUSINESS_ENTITY = 1;
	public static final int DATA_ACCESS_OBJECT = 2;
	public static final int TABLE = 3;  
	public static final int COLUMN = 4; 
	public static final int INCLUDE_FILE = 5;
	public static final int PROCEDURE_FILE = 6; 
	public static final int CLASS_FILE = 7;
	public static final int QUERY = 8; 
	public static final int DATASET = 9;
	public static final int METHOD = 10;
	public static final int FUNCTION = 11; 
	public static final int INTERNAL_PROCEDURE = 12; 
	public static final int DATASOURCE = 13;
}
