/*
 * Orders using statements by the start offset of their existing using declaration in the parsed
 * source.
 */
package com.daltelin.pdt.text.command;

import java.util.Comparator;

/**
 * Using statements are compared using position in the parse tree using this
 * comparator.
 */
public final class UsingPositionComparator implements Comparator<UsingStatement> {

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(UsingStatement using1, UsingStatement using2) {

		// A statement with no declaration counts as offset -1, so it sorts before every statement
		// that has one.
		int using1Offset = using1.getUsingDeclaration() == null ? -1 : using1
				.getUsingDeclaration().getStartOffset();
		int using2Offset = using2.getUsingDeclaration() == null ? -1 : using2
				.getUsingDeclaration().getStartOffset();
		return using1Offset - using2Offset;
	}

}
