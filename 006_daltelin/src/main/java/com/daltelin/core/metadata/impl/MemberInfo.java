/*
 * Abstract base for a member in the code model, holding its access mode, modifier flags, name,
 * annotations and a link to the parent element. The values are set one by one through the setters,
 * and the getters return them with defaults for anything never set. The ancestor lookups all start
 * at getParent and follow each element's getParent upward. Each lookup stops at the first element
 * whose getType matches or at null, so a member never finds itself.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IMemberInfo;

import org.eclipse.core.runtime.Assert;

public abstract class MemberInfo implements IMemberInfo
{

  private static final long serialVersionUID = 1L;
  /**
   * Stays null until setAccessMode is called, and getAccessMode returns it as is.
   */
  private AccessMode accessMode = null;
  /**
   * Null means no annotations were ever set; getAnnotations then returns the shared empty constant
   * rather than allocating one.
   */
  private IAnnotationInfo[] annotations = null;
  private String name = null;
  private boolean isFinal = false;
  private boolean isGlobal;
  private boolean isStatic;
  private boolean isAbstract;

  private ICodeElementInfo parentElement = null;

  public MemberInfo(ICodeElementInfo parentCodeElementInfo)
  {
    parentElement = parentCodeElementInfo;
  }

  public AccessMode getAccessMode()
  {
    return accessMode;
  }

  public IAnnotationInfo[] getAnnotations()
  {
    // Every call returns a new array, so a caller that changes the result leaves the stored
    // annotations as they were.
    if (annotations == null)
      return CodeInfoUtil.EMPTY_ANNOTATIONINFOS;
    IAnnotationInfo[] copy = new IAnnotationInfo[annotations.length];
    System.arraycopy(annotations, 0, copy, 0, annotations.length);
    return copy;
  }

  public String getName()
  {
    // Returns "" both when no name was ever set and after setName(null), so callers never get null
    // here.
    return name == null ? "" : name;
  }

  public boolean isFinal()
  {
    return isFinal;
  }

  public boolean isGlobal()
  {
    return isGlobal;
  }

  public boolean isStatic()
  {
    return isStatic;
  }

  public boolean isAbstract()
  {
    return isAbstract;
  }

  public void setAccessMode(AccessMode accessMode)
  {
    this.accessMode = accessMode;
  }

  public void setAnnotationInfos(IAnnotationInfo[] annotations)
  {
    // A null array fails the assertion instead of clearing the annotations; an empty array is
    // stored as a zero-length copy.
    Assert.isNotNull(annotations);
    IAnnotationInfo[] copy = new IAnnotationInfo[annotations.length];
    System.arraycopy(annotations, 0, copy, 0, annotations.length);
    this.annotations = copy;
  }

  public void setFinal(boolean isFinal)
  {
    this.isFinal = isFinal;
  }

  public void setGlobal(boolean isGlobal)
  {
    this.isGlobal = isGlobal;
  }

  public void setStatic(boolean isStatic)
  {
    this.isStatic = isStatic;
  }

  public void setAbstract(boolean isAbstract)
  {
    this.isAbstract = isAbstract;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public ICodeElementInfo getAncestor(int type)
  {
    ICodeElementInfo parent = getParent();
    while (parent != null && parent.getType() != type)
    {
      parent = parent.getParent();
    }
    // Returns null when no ancestor has the requested type.
    return parent;
  }

  public ICodeContainerInfo getCodeContainer()
  {
    // walk up to the nearest ancestor of element type 6 or 5
    ICodeElementInfo parent = getParent();
    while (parent != null && parent.getType() != 6
        && parent.getType() != 5)
    {
      parent = parent.getParent();
    }
    // When the walk runs off the top, parent is null and the cast yields null rather than
    // throwing.
    return (ICodeContainerInfo) parent;
  }

  public ICodeFolderInfo getCodeFolderInfoWrapper()
  {
    // walk up to the nearest ancestor of element type 3 or 4
    ICodeElementInfo parent = getParent();
    while (parent != null && parent.getType() != 3
        && parent.getType() != 4)
    {
      parent = parent.getParent();
    }
    return (ICodeFolderInfo) parent;
  }

  public ICodeModel getCodeModel()
  {
    return (ICodeModel) getAncestor(1);
  }

  public ICodeElementInfo getParent()
  {
    return parentElement;
  }

  /**
   * Changing the parent changes what every ancestor lookup finds from then on, because none of
   * them caches a result.
   */
  protected void setParent(ICodeElementInfo info)
  {
    parentElement = info;
  }

}
