/*
 * Answers project-level questions for a single editor, such as its propath, Progress version, word
 * store and database context, by resolving the editor's input to an OEProject on each call and
 * using defaults when no project is found. getLocation turns the input into a path, trying a
 * workspace file, then a storage's full path, then a location provider; getOEProject and
 * getPropath fall back on it. The word store is built from the project at construction and
 * replaced only by updateOEWord, so it reflects the project as it was at that moment.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.pp.PPManager;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.help.OEWord;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This class currently delegates to the OEProject for getting a
 * Propath and providing an equals method.
 */
public class ABLEditorContext implements IABLContext {

	private IEditorPart editor;
	private OEWord oeWord;

	public ABLEditorContext(IEditorPart editor) {
		this.editor = editor;
		oeWord = new OEWord(getOEProject());
	}
	
	public IPropath getPropath() {
		OEProject oeproject = getOEProject();
		if (oeproject == null) {
			IPath location = getLocation();
			if (location != null) {
				// With no project, the folder holding the file becomes the base with the single
				// entry "."; for example /work/src/a.p gives base /work/src.
				return new Propath(getLocation().makeAbsolute().removeLastSegments(1), new String[] {"."});				
			}
			// No project and no location give an empty propath.
			return getDummyPropath();
		}			
		return oeproject.getPropath();
	}
	
	private IPropath getDummyPropath() {
		return Propath.EMPTY_PROPATH;
	}
	
	/**
	 * Returns the Proversion of the editor's project, or the Proversion of the
	 * default Progress version when the editor has no project.
	 *
	 * @return the Proversion
	 */
	public Proversion getProversion() {
		OEProject oeproject = getOEProject();
		if (oeproject == null) {
			return PlatformPlugin.getDefault().getPlatformSupport().getProversion(CorePdtUtil.getDefaultProgressVersion());             
		}
		return oeproject.getProversion();
	}
	
	public OEWord getWordStore() {
		return oeWord;
	}
	
	public void updateOEWord() {
		oeWord = new OEWord(getOEProject());
	}

	public IPath getLocation() {
		IEditorInput input = editor.getEditorInput();
		IPath location = null;		
        if (input instanceof FileEditorInput) {
            IFile file = ((FileEditorInput) input).getFile();
            location = file.getLocation();
        }
		
		// Other storage inputs (a FileEditorInput is one too) give the storage's full path.
		if (location == null && input instanceof IStorageEditorInput) {
			try {
				IStorageEditorInput storage = (IStorageEditorInput) input;
				// A CoreException is ignored, leaving location null so the location provider below
				// is tried.
				location = storage.getStorage().getFullPath();
			} catch (CoreException e) {
			}
		}
		
        if (location == null) {
            ILocationProvider locationProvider = input.getAdapter(ILocationProvider.class);
            if (locationProvider != null)
            	location = locationProvider.getPath(input);
        }
		
		return location;
	}
	
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Equal to another IABLContext only when this editor has a project and both resolve to the
		// same one; against any other IASTContext the propaths are compared.
		if (o instanceof IABLContext) {
			OEProject oeproject = getOEProject();
			if (oeproject != null) {
				IABLContext ablc = (IABLContext)o;
				if (oeproject.equals(ablc.getOEProject())) {
					return true;
				}				
			} 
		} else if (o instanceof IASTContext) {
			IASTContext iastc = (IASTContext)o;
			if (getPropath().equals(iastc.getPropath())) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		// Follows equals for the project case; without a project it falls back to the editor's
		// hash.
		OEProject oeproject = getOEProject();
		if (oeproject != null) {
			return oeproject.hashCode();
		} else {
			return editor.hashCode();
		}		
	}
	
	public OEProject getOEProject() {
		// When the input does not adapt to a resource, its path is mapped back to a workspace file
		// before the project lookup.
		IResource resource = editor.getEditorInput().getAdapter(IResource.class);
		if (resource == null) {
			IPath location = getLocation();
			if (location == null) return null;
			resource = OEProjectUtil.findFileForLocation(null, location);			
		}
		return OEProject.getOEProject(resource);
	}

	public IDatabaseContext getDatabaseContext() {
		// Comes from the cached word store, so it changes only after updateOEWord.
		return getWordStore().getDataWord();
	}

	public boolean isPreprocessEnabled() {
		return PPManager.enabled();
	}

	public IEditorPart getEditor() {
		return editor;
	}
}
