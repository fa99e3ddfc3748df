/*
 * Marks a project's assemblies node in the explorer and holds only that project. Equality follows
 * the wrapped project, and the hash follows its workspace project, so two instances for the same
 * project count as the same tree element. Adapters come from the platform adapter manager.
 */
package com.daltelin.pdt.text.explorer;

import com.daltelin.pdt.project.IOpenEdgeProject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class ProjectAssemblies implements IAdaptable
{
  private final IOpenEdgeProject oeproject;
  
  public ProjectAssemblies(final IOpenEdgeProject oeproject)
  {
    this.oeproject = oeproject;
  }
  
  public int hashCode()
  {
    return oeproject.getProject().hashCode();
  }
  
  public boolean equals(Object obj)
  {
    if (obj instanceof ProjectAssemblies)
    {
      ProjectAssemblies pa = (ProjectAssemblies)obj;
      return pa.oeproject.equals(oeproject);
    }
    return false;
  }
  
  public Object getAdapter(Class adapter)
  {
    return Platform.getAdapterManager().getAdapter(this, adapter);
  }
  
  public IOpenEdgeProject getOEProject() {
    return oeproject;
  }

}
