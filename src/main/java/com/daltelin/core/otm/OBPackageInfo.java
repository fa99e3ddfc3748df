/*
 * Represents one package inside a library for the type model, identified by its name together with
 * its owning library. The constructor fixes the documentation id, while the package's types are
 * fetched from the library only on the first getTypes call. That same call records whether any
 * type is not browsable, which hasHidden reads. dispose drops the cached types so the next
 * getTypes fetches them again.
 */
package com.daltelin.core.otm;

import com.google.gson.annotations.Expose;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

/**
 * This class implements the type model interface for package objects.
 * 
 */
public class OBPackageInfo implements IPackageInfo {
  private final ILibraryInfo m_libraryInfo;

  @Expose(serialize = true, deserialize = true)
  private final String m_packageName;

  @Expose(serialize = true, deserialize = true)
  private String m_documentationId;

  @Expose(serialize = true, deserialize = true)
  private ITypeInfo[] m_types = null;

  @Expose(serialize = true, deserialize = true)
  private Boolean m_hasHidden = null;

  protected OBPackageInfo(ILibraryInfo libraryInfo, String packageName) {
    if (libraryInfo == null) {
      throw new IllegalArgumentException("library info is null");
    }
    if (packageName == null) {
      throw new IllegalArgumentException("Package name is null");
    }
    m_libraryInfo = libraryInfo;
    m_packageName = packageName;
    // Assemblies not provided by Progress get an "N:" prefix and every other library gets
    // "package:", so package "A.B" in such an assembly yields "N:A.B".
    if (libraryInfo.isAssembly() && !libraryInfo.isProgressProvidedLibrary()) {
      m_documentationId = "N:" + packageName; //$NON-NLS-1$
    } else {
      m_documentationId = "package:" + packageName; //$NON-NLS-1$ 
    }
  }

  @Override
  public String getName() {
    return m_packageName;
  }

  @Override
  public String getDocumentationId() {
    return m_documentationId;
  }

  @Override
  public ILibraryInfo getLibraryInfo() {
    return m_libraryInfo;
  }
  
  @Override
  public int getElementType() {
    return 4;
  }
  
  @Override
public String getElementTypeName() {
	return "package"; //$NON-NLS-1$
}
  
  @Override
  public String getFullName() {
	    // Package "A" in library "Lib" gives "A, Lib".
	    return m_packageName + ", " + m_libraryInfo.getName(); //$NON-NLS-1$
  }

  @Override
  public ITypeInfo[] getTypes() {
    // A null array means the types are not loaded yet; m_hasHidden is set to false before the
    // scan, so an empty result leaves it false.
    if (m_types == null) {
		m_hasHidden = false;
		m_types = m_libraryInfo.getTypes(getName());
		// The loop stops at the first non-browsable type, because one is enough to set the flag.
		for (ITypeInfo typeInfo : m_types)
			if (!typeInfo.isBrowsable()) {
				m_hasHidden = true;
				break;
			}
    }
    return m_types;
  }

  public boolean hasHidden() {
	  // A null flag means getTypes has never run, so it is called here to fill both the types and
	  // the flag.
	  if (m_hasHidden == null) getTypes();
	  return m_hasHidden;
  }
  
  @Override
public boolean equals(Object obj) {
	if (this == obj) return true;
	if (obj instanceof OBPackageInfo) {
		OBPackageInfo pack = (OBPackageInfo)obj;

		// Two packages are equal only if both their library and their name match; the hash is
		// taken from the combined "name, library" string.
		if (!getLibraryInfo().equals(pack.getLibraryInfo())) {
			return false;
		}    
		return getName().equals(pack.getName());
	}
	return false;
}

@Override
public int hashCode() {
	return getFullName().hashCode();
}

public void dispose() {
    m_types = null;
  }

}
