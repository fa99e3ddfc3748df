/*
 * Orders elements of the object type model by name, ignoring case, as the object browser lists
 * them.
 */
package com.daltelin.core.ooabl.model;

import java.util.Comparator;

/**
 * Compares elements by name, ignoring case, then by full name.
 */
public class ElementInfoComparator implements Comparator<IElementInfo>
{
	public int compare(IElementInfo first, IElementInfo second)
	{
		int result = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(first.getName()), String.valueOf(second.getName()));
		if (result == 0)
		{
			result = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(first.getFullName()), String.valueOf(second.getFullName()));
		}
		return result;
	}
}
