/*
 * The root of a CodeDOM tree.
 */
package com.daltelin.pdt.core.codedom;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of code: the namespaces that hold its types.
 */
public class CompileUnit extends CodeObject {

	private final List<Namespace> namespaces = new ArrayList<Namespace>();

	public CompileUnit() {
	}

	public void addNamespace(Namespace namespace) {
		namespaces.add(namespace);
	}

	public List<Namespace> getNamespaces() {
		return namespaces;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		return namespaces;
	}
}
