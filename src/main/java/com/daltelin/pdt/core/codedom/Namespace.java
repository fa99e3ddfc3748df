/*
 * A namespace (ABL package) of a CodeDOM tree.
 */
package com.daltelin.pdt.core.codedom;

import java.util.ArrayList;
import java.util.List;

/**
 * A namespace with its imports and its types.
 */
public class Namespace extends CodeObject {

	private final String name;

	private final List<NamespaceImport> imports = new ArrayList<NamespaceImport>();

	private final List<DOMTypeDeclaration> classes = new ArrayList<DOMTypeDeclaration>();

	/**
	 * @param name the package name; an empty string is the default package
	 */
	public Namespace(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addImport(NamespaceImport namespaceImport) {
		imports.add(namespaceImport);
	}

	public List<NamespaceImport> getImports() {
		return imports;
	}

	public void addClass(DOMTypeDeclaration type) {
		classes.add(type);
	}

	public List<DOMTypeDeclaration> getClasses() {
		return classes;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		List<CodeObject> children = new ArrayList<CodeObject>(imports);
		children.addAll(classes);
		return children;
	}
}
