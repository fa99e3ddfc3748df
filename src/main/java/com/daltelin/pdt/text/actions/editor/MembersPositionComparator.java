/*
 * Orders AST nodes by ascending start position using the difference of the offsets; for example,
 * nodes starting at 40 and 25 give 15.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.model.IASTNode;

import java.util.Comparator;

public class MembersPositionComparator implements Comparator<IASTNode>{

	@Override
	public int compare(IASTNode o1, IASTNode o2) {
		try {
		    final IASTNode n1 = o1;
		    final IASTNode n2 = o2;
		    return (n1.getStartPosition() - n2.getStartPosition());
		}
		catch (ClassCastException e) {
		    return -1;
		}
	}

}
