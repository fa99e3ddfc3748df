package com.galletro.openedge.dependencymodule.typehierarchy;

/**
 * The answer to a type hierarchy query: the tree of types under a root, and its direction.
 */
public class TypeHierarchyResult {

	private final TreeNode root;

	private final HierarchyType hierarchyType;

	/**
	 * @param root the node of the queried type
	 * @param hierarchyType whether the children of a node are its supertypes or its subtypes
	 */
	public TypeHierarchyResult(TreeNode root, HierarchyType hierarchyType) {
		this.root = root;
		this.hierarchyType = hierarchyType;
	}

	public TreeNode getRoot() {
		return root;
	}

	public HierarchyType getHierarchyType() {
		return hierarchyType;
	}
}
