/*
 * Acts as the Procedure Libraries node under a project, and as its own workbench adapter, listing
 * one ProcedureLibrary for each PROPATH entry that ends in .pl. getChildren builds new library
 * objects on every call and keeps the latest array so that dispose can dispose each one. Equality
 * and hashing follow the project, so nodes for the same project match. The sorter places this node
 * ahead of everything but the assemblies node.
 */
package com.daltelin.pdt.text.explorer;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.LibraryImages;
import com.daltelin.pdt.project.OEProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Container for the procedure libraries on a project's PROPATH.
 *
 */
public class ProjectLibraries implements IAdaptable, IWorkbenchAdapter {

  private OEProject oeproject;
	
	/**
	 * Libraries from the most recent getChildren call; these are the ones dispose releases.
	 */
	private Object[] projectLibraries = null;

	public ProjectLibraries(IProject project) {
		// getLibraryResources returns an empty array when this lookup gives null.
		this.oeproject = OEProject.getOEProject(project);
	}
	
	public int hashCode() {
		return oeproject.getProject().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ProjectLibraries) {
			ProjectLibraries pl = (ProjectLibraries) obj;
			return pl.oeproject.equals(oeproject);
		}
		return false;
	}

  public void dispose() {
    if (projectLibraries != null) {
      for (int i=0;i<projectLibraries.length;i++) {
        ProcedureLibrary lib = (ProcedureLibrary) projectLibraries[i];
        lib.dispose();
      }
      projectLibraries = null;
      return;
    }
  }

  public Object getAdapter(Class adapter) {
		if (adapter == IWorkbenchAdapter.class) return this;
		// Code asking for a resource gets the project itself.
		if (adapter == IResource.class) return oeproject.getProject();
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

  public IProject getProject() {
  	return oeproject.getProject();
  }
 
	public Object[] getChildren(Object o) {
		Object[] libraries = null;
		// Only a ProjectLibraries argument lists libraries; any other argument gives an empty
		// array.
		if (o instanceof ProjectLibraries) {
			libraries = getLibraryResources();
		}
    if (libraries == null) {
      return new Object[0];
		} else {
			return libraries;
		}
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return LibraryImages.getImageDescriptor("icons/16/libraries.gif");
	}

	public String getLabel(Object o) {
		return "Procedure Libraries";
	}

	public Object getParent(Object o) {
		return oeproject.getProject();
	}

  private Object[] getLibraryResources() {
    String propath = null;
    if (this.oeproject == null) {
      return new Object[0];
    }
    propath = oeproject.getPropath().toRuntimeString();
    String[] pathentries = null;
    if (propath != null) {
      // Entries are split on commas, so src,lib/a.pl,lib/b.PL yields one library, for lib/a.pl,
      // because the suffix test is case-sensitive.
      pathentries = propath.split(",");
			List paths = new ArrayList();
			for (int i = 0; i < pathentries.length; i++) {
				String path = pathentries[i];
				if (path.endsWith(".pl")) {
					try {
						paths.add(new ProcedureLibrary(path));
					} catch (Throwable t) {
					  OECommonServicesPlugin.log(t, "com.daltelin.pdt.text");
					}
				}
			}
			projectLibraries = paths.toArray();
			return projectLibraries;
    } else {
      return new Object[0];
    }
  }

	public boolean hasChildren(Object element) {
		// Reports children when .pl occurs after the first character of the PROPATH string,
		// without building any library objects.
		if (oeproject.getPropath().toRuntimeString().indexOf(".pl") > 0) {
			return true;
		}
		return false;
	}
}
