/*
 * Represents one procedure library archive on disk as a tree root in the explorer, acting as its
 * own workbench adapter. getChildren opens the archive once and caches its entry list. It then
 * turns the entry names into a map of LibraryFile and LibraryDirectory nodes and returns only the
 * top-level ones. Directory nodes receive a reference to this object, whose getDirList exposes the
 * shared map. dispose clears the cached data and the file reference and sets the flag that
 * isDisposed reports.
 */
package com.daltelin.pdt.text.explorer;

import com.daltelin.core.reflect.LibraryEntry;
import com.daltelin.core.reflect.LibraryReadException;
import com.daltelin.core.reflect.ProgressLibrary;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.LibraryImages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Container for Procedure Library archive file. 
 * 
 */
public class ProcedureLibrary implements IAdaptable, IWorkbenchAdapter {

  private String filename = null;

  private File library = null;
  
  /**
   * Entries read from the archive; null until the first successful read, so a failed read is tried
   * again on the next getChildren call.
   */
  private List libraryentries = null;
  
  /**
   * A TreeMap keeps its keys sorted, so the nodes are iterated in key order.
   */
  private Map dirlist = new TreeMap();
  
  private boolean isDisposed = false;

  public ProcedureLibrary(String filename) {
    this.filename = filename;
    this.library = new File(filename);
  }

  public Map getDirList() {
  	return this.dirlist;
  }

  public Object[] getChildren(Object o) {
    // The archive is read only once, and only if the file exists.
    if (libraryentries == null && library.exists()) {
    	ProgressLibrary pl = new ProgressLibrary(this.library);
    	try {
        pl.open();
    		libraryentries = pl.list();
    	} catch (IllegalArgumentException e) {
    	  OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
    	} catch (IOException e) {
        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
    	} catch (LibraryReadException e) {
        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
  		} finally {
  			// Closes the archive whether the read succeeded or failed.
  			if (pl != null) {
  				pl.close();
  			}
    	}
    }
    Object[] entries = null;
    if (libraryentries != null) {
      // Runs on every call: files are created anew and replace their map entries, while
      // directories already present are kept.
      createDirectories();
      List childs = new ArrayList();
      Iterator i = dirlist.values().iterator();
      while (i.hasNext()) {
      	ILibraryEntry entry = (ILibraryEntry) i.next();
      	// Only nodes at level 0 are returned here.
      	if (entry.getLevel() == 0) {
      		childs.add(entry);
      	}
      }
      entries = childs.toArray();
      return entries;
    } else {
      // A missing or unreadable archive shows no children.
      entries = new Object[0];
      return entries;
    }
  }

  /**
   * For the entry src\a\b.p the name becomes src/a/b.p and splits into src, a and b.p. That adds a
   * LibraryDirectory src at level 0 and src/a at level 1 if they are absent, plus a LibraryFile
   * keyed src/a/b.p at level 2. A single-segment name such as x.p becomes a LibraryFile at level 0.
   */
  private void createDirectories() {
    Iterator i = libraryentries.iterator();
    while (i.hasNext()) {
      LibraryEntry x = (LibraryEntry) i.next();
      // Backslashes become slashes so both separator styles split the same way.
      String name = x.getName().replace('\\','/');
      if (!name.equals("")) {
      	String[] path = name.split("/");
        String fpath = "";
      	if (path.length == 1 && !path[0].equals("")) {
      		dirlist.put(path[0], new LibraryFile(x, 0));
      	} else {
      	  for (int j=0;j<path.length;j++) {
      		  if (fpath.equals("")) {
      			  fpath = path[j];
      		  } else {
      		  	fpath = fpath + "/" + path[j];
      		  }
      		  if (j == (path.length -1)) {
      		    dirlist.put(fpath, new LibraryFile(x, j));
      		  } else if (!dirlist.containsKey(fpath)) {
      		    dirlist.put(fpath, new LibraryDirectory(this, fpath, j));
      		  }
      	  }
      	}
      }
    }
  }

  public ImageDescriptor getImageDescriptor(Object object) {
    return LibraryImages.getImageDescriptor("icons/16/pl_lib.gif");
  }

  public String getLabel(Object o) {
    return this.filename;
  }

  public Object getParent(Object o) {
    return null;
  }

  public String getName() {
    return this.filename;
  }
  
  public String getFileName() {
    return this.filename;
  }

  public Object getAdapter(Class adapter) {
    // Answers IWorkbenchAdapter with itself; other types go to the platform adapter manager.
    if (adapter == IWorkbenchAdapter.class) return this;
    return Platform.getAdapterManager().getAdapter(this, adapter);
  }

  public boolean hasChildren(Object element) {
    // Reports children whenever the file exists, even if the archive later proves unreadable or
    // empty.
    if (!this.library.exists()) {
      return false;
    }
    return true;
  }

  public void dispose() {
    this.library = null;
    this.isDisposed = true;
    try {
      if (libraryentries != null) {
        libraryentries.clear();
        libraryentries = null;
      }
      if (dirlist != null) {
        dirlist.clear();
        dirlist = null;
      }
    }catch (UnsupportedOperationException e) {}
  }
  
  public boolean isDisposed() {
    return this.isDisposed;
  }
}
