/*
 * Orders explorer elements in fixed tiers: the ProjectAssemblies node first, then the
 * ProjectLibraries node, then containers by label, then all other elements by label or by file
 * extension. The criterion is set from outside with setCriteria and read with getCriteria. The
 * field's default of 0 behaves like NAME. Labels come from the resource or storage name, the
 * workbench adapter, or the viewer's label provider, in that order, and are compared with the
 * inherited ViewerSorter string comparison.
 */
package com.daltelin.pdt.text.explorer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Sort extension class for the OpenEdge Project Explorer.
 * 
 */
public class OEProjectExplorerSorter extends ViewerSorter
{
  /**
   * Values for criteria; any value other than these two or 0 makes compare return 0 for two
   * non-container elements.
   */
  public static final int NAME = 1;
  public static final int TYPE = 2;

  private int             criteria;

  public int compare(Viewer viewer, Object o1, Object o2)
  {
    // These checks pin the two special nodes above everything else. If both arguments are
    // ProjectAssemblies, the first check already returns -1.
    if(o1 instanceof ProjectAssemblies) return -1;
    if(o2 instanceof ProjectAssemblies) return  1;
    if(o1 instanceof ProjectLibraries && !(o2 instanceof ProjectAssemblies)) return -1;
    if(o2 instanceof ProjectLibraries) return 1;
    // Folders and projects always sort before other elements and are ordered by label whatever the
    // criterion.
    if ((o1 instanceof IContainer)
        && (o2 instanceof IContainer))
    {
      return this.compareNames(viewer, o1, o2);
    }
    if (o1 instanceof IContainer)
    {
      return -1;
    }
    if (o2 instanceof IContainer)
    {
      return 1;
    }
    if (criteria == TYPE)
    {
      return compareTypes(viewer, o1, o2);
    }
    else if (criteria == NAME || criteria == 0)
    {
      return compareNames(viewer, o1, o2);
    }
    return 0;
  }

  /**
   * Sets the sorting criteria used by this viewer sorter.
   * 
   * @param criteria
   *          one of the constants
   */
  protected void setCriteria(int criteria)
  {
    this.criteria = criteria;
  }

  /**
   * Returns the element's label, or <code>null</code> if a label can not be retrieved.
   * 
   * @param element
   *          the element
   * 
   * @return the label
   */
  private String getElementLabel(Viewer viewer, Object element)
  {
    if (element instanceof IResource)
    {
      return ((IResource)element).getName();
    }
    if (element instanceof IStorage)
    {
      return ((IStorage)element).getName();
    }
    // Elements that are neither resources nor storages use the workbench adapter's label when they
    // can be adapted to one.
    if (element instanceof IAdaptable)
    {
      IWorkbenchAdapter adapter = ((IAdaptable)element).getAdapter(IWorkbenchAdapter.class);
      if (adapter != null)
      {
        return adapter.getLabel(element);
      }
    }
    // Last resort is the viewer's label provider; if none applies the label is null.
    if ((viewer instanceof ContentViewer))
    {
      IBaseLabelProvider prov = ((ContentViewer)viewer).getLabelProvider();
      if ((prov instanceof ILabelProvider))
      {
        return ((ILabelProvider)prov).getText(element);
      }
    }
    return null;
  }

  private int compareNames(Viewer viewer, Object o1, Object o2)
  {
    // Compares the two labels rather than the elements themselves (the inherited compare would
    // look up the labels of the two strings again).
    return getComparator().compare(getElementLabel(viewer, o1), getElementLabel(viewer, o2));
  }

  private int compareTypes(Viewer viewer, Object o1, Object o2)
  {

    // The type is the extension of the label: a resource's name, a library entry's label.
    String ext1 = getExtensionFor(getElementLabel(viewer, o1));
    String ext2 = getExtensionFor(getElementLabel(viewer, o2));

    // Case is ignored, so a.P and a.p count as the same type; for a.p against b.w the result is
    // negative because p sorts before w.
    int result = ext1.compareToIgnoreCase(ext2);

    if (result != 0)
      return result;

    /* Both resources have the same type sort on the names */
    return compareNames(viewer, o1, o2);
  }

  /**
   * @return Returns the criteria.
   */
  protected int getCriteria()
  {
    return criteria;
  }

  /**
   * Returns the extension of the given name. The extension does not include the "." separator.
   * E.g. for "foo.java" it returns "java". Returns the empty string if the name contains no dot or
   * is <code>null</code>.
   * 
   * @param name
   *          the element's label
   * @return the file extension, or the empty string if the given name contains no dot
   */
  private String getExtensionFor(String name)
  {
    // A name without an extension gives the empty string, so such files sort before all files that
    // have one.
    int dot = name == null ? -1 : name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1); //$NON-NLS-1$
  }

}
