/*
 * Keeps one project's library infos in a synchronized list that addResource fills without
 * duplicates. Two cached arrays sit on top of it: getResources builds a pruned, sorted array, and
 * getResourcesByType builds a filtered array that is held only softly. Both caches are reset only
 * by finalizeResources, so the remove methods and addResource leave any array already built
 * unchanged until finalizeResources runs. Each remove method takes out the matching entries and
 * returns them to the caller.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.ElementInfoComparator;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.runtime.IAssemblyReference;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class OBProjectInfo {
    
    private IProject project;
    private List<ILibraryInfo> m_resources = Collections.synchronizedList(new ArrayList<>());
    private ILibraryInfo[] m_resourcesArray = null;
    private SoftReference<ILibraryInfo[]> m_softResources = new SoftReference<ILibraryInfo[]>(null);
    private IPath assembliesPath = null;
    
    public OBProjectInfo(IProject project) {
        this.project = project;
    }
    
    public IProject getProject() {
        return project;
    }
    
    public String getName() {
    	return project.getName();
    }
    
    /**
     * When the project has no local file-system location, the URI string is returned instead of an
     * OS path.
     */
    public String getLocation() {
        if (project.getLocation() == null) {
            return project.getLocationURI().toString();
        }
        return project.getLocation().toOSString();
    }
    
    /**
     * The flags matter only when the array is rebuilt. While the soft reference still holds an
     * array, that same array is returned for any flags, until finalizeResources runs or the
     * garbage collector clears it.
     */
    public ILibraryInfo[] getResourcesByType(boolean includeBuiltIns, boolean includeAssemblies) {
		ILibraryInfo[] resources = m_softResources.get();
		if (resources != null) return resources;

		List<ILibraryInfo> list;
		// Locks on this so the scan does not interleave with the synchronized methods of this
		// class.
		synchronized (this) {
			list = new ArrayList<ILibraryInfo>();
			ILibraryInfo element;
			for (Iterator<ILibraryInfo> iter = m_resources.iterator(); iter.hasNext();) {
				element = (ILibraryInfo) iter.next();
				if (element.isAssembly()) {
					if (includeAssemblies) {
						list.add(element);
					}
				} else if (!element.isBuiltIn() || includeBuiltIns) {
						list.add(element);
				}
			}
		}
		resources = list.toArray(new ILibraryInfo[list.size()]);
		m_softResources = new SoftReference<ILibraryInfo[]>(resources);
		return resources;
	}
    
    
	public synchronized ILibraryInfo[] getResources() {
		// The first build removes empty non-assembly libraries from m_resources itself, not just
		// from the array, and sorts the list in place. Those entries therefore stay gone after
		// finalizeResources.
		if (m_resourcesArray == null) {
			// Remove non-assembly libraries which contain no types.
			for (Iterator<ILibraryInfo> iter = m_resources.iterator(); iter.hasNext();) {
				ILibraryInfo element = (ILibraryInfo) iter.next();
				if (element.isAssembly()) {
					continue;
				}
				if (element.getTypes().length == 0) {
					iter.remove();
				}
			}
			Collections.sort(m_resources, new ElementInfoComparator());
			m_resourcesArray = m_resources.toArray(new ILibraryInfo[m_resources
					.size()]);
		}
		return m_resourcesArray;
	}

	public void addResource(ILibraryInfo resource) {
		// Duplicates are judged by the libraries' equals method.
		if (!m_resources.contains(resource)) {
			m_resources.add(resource);
		}
	}
	

	public synchronized void finalizeResources() {
		m_resourcesArray = null;
		m_softResources = new SoftReference<ILibraryInfo[]>(null);
	}
	
	@Override
    public boolean equals(Object obj) {
		if (obj instanceof OBProjectInfo) {
			OBProjectInfo projInfo = (OBProjectInfo) obj;
			return getProject().equals(projInfo.getProject());
		}
		return false;
	}
	
	@Override
    public int hashCode() {
		return getProject().hashCode();
	}
	
	public List<ILibraryInfo> removeAssemblies() {
		List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();
		synchronized (this) {
			for (Iterator<ILibraryInfo> iter = m_resources.iterator(); iter.hasNext();) {
				ILibraryInfo element = (ILibraryInfo) iter.next();
				if (element.isAssembly()) {
					list.add(element);
					iter.remove();
				}
			}
		}

		return list;
	}


	public List<ILibraryInfo> removeAssemblies(IAssemblyReference[] removals) {
		List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();
		synchronized (this) {
			for (Iterator<ILibraryInfo> iter = m_resources.iterator(); iter.hasNext();) {
				ILibraryInfo element = (ILibraryInfo) iter.next();
				if (element.isAssembly()) {
					// Matching is by case-insensitive full name, and references without a full
					// name are skipped. The break ensures an element is removed at most once, even
					// if several references match it.
					for (IAssemblyReference assembly : removals) {
						if (assembly.getFullName() != null
								&& assembly.getFullName().equalsIgnoreCase(element.getFullName())) {
							list.add(element);
							iter.remove();
							break;
						}
					}
				}
			}
		}

		return list;
	}
	
	public List<ILibraryInfo> removePathResources() {
		List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();
		
		synchronized (this) {
			for (Iterator<ILibraryInfo> iter = m_resources.iterator(); iter.hasNext();) {
				ILibraryInfo element = (ILibraryInfo) iter.next();
				if (element.isPath()) {
					list.add(element);
					iter.remove();
				}
			}
		}
		return list;
	}
	
	public boolean hasResource(ILibraryInfo libraryInfo) {
		return m_resources.contains(libraryInfo);
	}

	public synchronized List<ILibraryInfo> getResourceList() {
		// Returns a fresh copy, so callers can change it without touching m_resources.
		List<ILibraryInfo> list;
		synchronized (m_resources) {
			list = new ArrayList<ILibraryInfo>(m_resources.size());
			for (ILibraryInfo libraryInfo : m_resources) {
				list.add(libraryInfo);
			}
		}
		return list;
		
	}
	
	public List<ILibraryInfo> removeProcedureLibrariesResources() {
		List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();
		
		synchronized (this) {
			for (Iterator<ILibraryInfo> iter = m_resources.iterator(); iter.hasNext();) {
				ILibraryInfo element = (ILibraryInfo) iter.next();
				if (element.isProcedureLibrary()) {
					list.add(element);
					iter.remove();
				}
			}
		}
		return list;
	} 

	public void setAssembliesPath(IPath path) {
		assembliesPath = path;
		
	}

	public IPath getAssembliesPath() {
		return assembliesPath;
	}
}
