package com.daltelin.pdt.text.views.typehierarchy;

import com.galletro.openedge.dependencymodule.typehierarchy.TreeNode;
import com.galletro.openedge.dependencymodule.typehierarchy.TypeHierarchyResult;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * This class is used to provide the content for Type Hierarchy View
 */
public class TypeHierarchyViewContentProvider implements ITreeContentProvider {

  /**
   * Returns the parent for the given element, or <code>null</code> indicating that the parent can't
   * be computed.
   */
  @Override
  public Object getParent(Object element) {
    if (element instanceof TreeNode) {
      TreeNode node = (TreeNode) element;
      // Lets the viewer reveal and expand nodes by walking up the parents. History copies have a
      // null parent.
      return node.getParent();
    }
    return null;
  }

  /**
   * Returns the child elements of the given parent element.
   */
  @Override
  public Object[] getChildren(Object parentElement) {
    if (parentElement instanceof TreeNode) {
      TreeNode parent = (TreeNode) parentElement;
      return parent.getChildren();
    }
    return new Object[0];
  }

  /**
   * Returns whether the given element has child elements.
   */
  @Override
  public boolean hasChildren(Object element) {
    // Has children only if getChildren returns a non-empty array. Anything that is not a TreeNode
    // has none.
    if (getChildren(element).length > 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns the root node of the given result as the single top-level element of the tree.
   */
  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof TypeHierarchyResult) {
      TypeHierarchyResult typeHierarchyResult = (TypeHierarchyResult) inputElement;
      // The whole result always shows as exactly one top-level element, its root. A null root is
      // passed on unchanged.
      return new Object[] {typeHierarchyResult.getRoot()};
    }
    return new Object[0];
  }

}
