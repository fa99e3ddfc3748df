package com.galletro.openedge.dependencymodule.typehierarchy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A type in a type hierarchy tree: its fully qualified type name, the full path of its source
 * file, whether it is a class or an interface, and the nodes under it. Two nodes are equal when
 * they name the same type in the same file.
 */
public class TreeNode {

	private final String fqtn;

	private final String fullPath;

	private final boolean isClass;

	private final TreeNode parent;

	private final List<TreeNode> children = new ArrayList<TreeNode>();

	/**
	 * Creates a node and adds it to the children of its parent.
	 *
	 * @param fqtn the fully qualified type name
	 * @param fullPath the full path of the type's source file, or null for a built-in type
	 * @param isClass true for a class, false for an interface
	 * @param parent the parent node, or null for a root
	 */
	public TreeNode(String fqtn, String fullPath, boolean isClass, TreeNode parent) {
		this.fqtn = fqtn;
		this.fullPath = fullPath;
		this.isClass = isClass;
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public String getFqtn() {
		return fqtn;
	}

	public String getFullPath() {
		return fullPath;
	}

	public boolean isClass() {
		return isClass;
	}

	public boolean isInterface() {
		return !isClass;
	}

	public TreeNode getParent() {
		return parent;
	}

	public TreeNode[] getChildren() {
		return children.toArray(new TreeNode[children.size()]);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TreeNode)) {
			return false;
		}
		TreeNode other = (TreeNode) obj;
		return Objects.equals(fqtn, other.fqtn) && Objects.equals(fullPath, other.fullPath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fqtn, fullPath);
	}

	@Override
	public String toString() {
		return fqtn;
	}
}
