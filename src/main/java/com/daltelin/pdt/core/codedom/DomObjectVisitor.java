/*
 * Visitor of a CodeDOM tree.
 */
package com.daltelin.pdt.core.codedom;

/**
 * Visits the objects of a CodeDOM tree, parents before their children.
 */
public interface DomObjectVisitor {

	/**
	 * @param codeObject the object visited
	 * @return true to visit the object's children too
	 */
	boolean visitCodeObject(CodeObject codeObject);
}
