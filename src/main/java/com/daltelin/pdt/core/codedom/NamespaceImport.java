/*
 * An imported namespace (an ABL USING) of a CodeDOM tree.
 */
package com.daltelin.pdt.core.codedom;

/**
 * The import of a namespace.
 */
public class NamespaceImport extends CodeObject {

	private final String namespace;

	public NamespaceImport(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}
}
