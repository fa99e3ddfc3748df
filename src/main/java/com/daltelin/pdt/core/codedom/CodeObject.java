/*
 * The base of every CodeDOM object: the namespaces, types, members, statements and expressions
 * that BaseABLCodeDom builds from an ABL compilation unit.
 */
package com.daltelin.pdt.core.codedom;

import java.util.Collections;
import java.util.List;

/**
 * A CodeDOM object. It may keep the AST node it was built from.
 */
public class CodeObject {

	/** The AST declaration this object was built from, or null */
	public Object declaration;

	/**
	 * Visits this object and, when the visitor asks for it, its children.
	 */
	public void accept(DomObjectVisitor visitor) {
		if (visitor.visitCodeObject(this)) {
			for (CodeObject child : getChildren()) {
				if (child != null) {
					child.accept(visitor);
				}
			}
		}
	}

	/**
	 * @return the objects this one holds, in order
	 */
	protected List<? extends CodeObject> getChildren() {
		return Collections.emptyList();
	}
}
