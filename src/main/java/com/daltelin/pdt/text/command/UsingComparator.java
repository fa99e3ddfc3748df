/*
 * Orders using statements alphabetically by the full statement text that getUsingString produces.
 */
package com.daltelin.pdt.text.command;

import java.util.Comparator;

/**
 * Using statements are compared alphabetically by using statement name using
 * this comparator.
 */
public final class UsingComparator implements Comparator<UsingStatement> {

	public int compare(UsingStatement using1, UsingStatement using2) {
		return using1.getUsingString().compareTo(using2.getUsingString());
	}

}
