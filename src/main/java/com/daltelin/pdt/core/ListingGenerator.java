/*
 * A static helper that creates compiler listings by delegating to PPManager, or returns -1 when
 * PPManager reports it is unavailable.
 */
package com.daltelin.pdt.core;

import com.daltelin.core.pp.PPManager;

/**
 * Utility class to provide methods to produce compiler listings
 */
public class ListingGenerator
{   
	/** 
	 * Hidden constructor
	 */
	private ListingGenerator()
    {
	}
    
	/**
	 * Generate listing based on source, propath and listing file.
	 * 
	 * @param file
	 * @param propath
	 * @param list
	 * 
	 * @return errorcode
	 */
    public static int generateListing(String file, String propath, String list)
    {
        // The listing is generated only when PPManager.available() is true.
        if (PPManager.available())
        	return PPManager.generateListing(file, propath, list);
        
        // -1 signals that no listing was generated.
        return -1;
    }
}
