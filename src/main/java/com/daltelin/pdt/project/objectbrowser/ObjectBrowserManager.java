package com.daltelin.pdt.project.objectbrowser;

import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.otm.OBLibraryInfo;
import com.daltelin.core.otm.OBProjectInfo;
import com.daltelin.core.otm.OTM;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.core.otm.SearchResult;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Holds what the object browser (class browser) shows: the libraries of the ABL projects, the
 * libraries the user added by hand (external resources), the browse mode, and the state of the
 * view's trees, kept while the view is closed. Listeners are told when the libraries change.
 */
public class ObjectBrowserManager {

	/**
	 * Listens for changes of the libraries shown by the object browser.
	 */
	public interface IClassBrowserListener {
		void handleEvent(ClassBrowserEvent event);
	}

	private static ObjectBrowserManager instance;

	private final List<IClassBrowserListener> listeners = new ArrayList<IClassBrowserListener>();

	private final List<ILibraryInfo> externalResources = new ArrayList<ILibraryInfo>();

	private OBProjectInfo[] projects;

	private int browseMode;

	private Object lastInput;

	private Object[] expandedBrowserElements;

	private Object[] browserSelection;

	private Object[] lastMemberElements;

	private Object[] lastMemberSelection;

	private ObjectBrowserManager() {
	}

	/**
	 * Returns the shared manager, creating it on the first call.
	 */
	public static synchronized ObjectBrowserManager getInstance() {
		if (instance == null) {
			instance = new ObjectBrowserManager();
		}
		return instance;
	}

	/**
	 * Returns the installation directory of the ABL runtime.
	 */
	public IPath getDLC() {
		return OTM.getInstance().getDLC();
	}

	/**
	 * Returns the packages of a library.
	 */
	public IPackageInfo[] getPackages(ILibraryInfo resource) {
		return resource.getPackages();
	}

	/**
	 * Returns every library: the built-in ones, those of the projects and the external ones, each
	 * once.
	 */
	public synchronized ILibraryInfo[] getResources() {
		List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();
		for (OBProjectInfo project : getProjects()) {
			for (ILibraryInfo resource : project.getResources()) {
				if (!list.contains(resource)) {
					list.add(resource);
				}
			}
		}
		for (ILibraryInfo resource : externalResources) {
			if (!list.contains(resource)) {
				list.add(resource);
			}
		}
		return list.toArray(new ILibraryInfo[list.size()]);
	}

	/**
	 * Returns the ABL projects with their libraries, reading them on the first call.
	 */
	public synchronized OBProjectInfo[] getProjects() {
		if (projects == null) {
			reset();
		}
		return projects;
	}

	/**
	 * Reads the libraries of the ABL projects again. Each project holds the built-in library, where
	 * the type library has loaded it, and its own folder as a PROPATH entry.
	 */
	public synchronized void reset() {
		List<OBProjectInfo> list = new ArrayList<OBProjectInfo>();
		ILibraryInfo builtIn = OTMManager.getInstance().getProgressBuiltIn();
		for (IOpenEdgeProject oeProject : OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects()) {
			IProject project = oeProject.getProject();
			OBProjectInfo info = new OBProjectInfo(project);
			if (builtIn != null) {
				info.addResource(builtIn);
			}
			if (project.getLocation() != null) {
				ILibraryInfo folder = OTMManager.getInstance().getLibraryInfo(ILibraryInfo.Type.PATH_ENTRY,
						project.getLocation().toOSString(), null);
				if (folder != null) {
					info.addResource(folder);
				}
			}
			info.finalizeResources();
			list.add(info);
		}
		projects = list.toArray(new OBProjectInfo[list.size()]);
	}

	/**
	 * Adds a library that the user chose: an assembly, a folder or a procedure library.
	 *
	 * @return the library, or null when it cannot be loaded
	 */
	public ILibraryInfo addExternalResource(ILibraryInfo.Type type, String reference) {
		ILibraryInfo resource = OTMManager.getInstance().getLibraryInfo(type, reference, null);
		if (resource == null || !resource.isAvailable()) {
			return null;
		}
		if (resource instanceof OBLibraryInfo) {
			((OBLibraryInfo) resource).setIsExternalResource(true);
		}
		synchronized (this) {
			if (!externalResources.contains(resource)) {
				externalResources.add(resource);
			}
		}
		fireEvent(new ClassBrowserEvent(ClassBrowserEvent.Type.UPDATE));
		return resource;
	}

	/**
	 * Removes libraries that the user had added.
	 */
	public void removeExternalResources(ILibraryInfo[] resources) {
		synchronized (this) {
			for (ILibraryInfo resource : resources) {
				externalResources.remove(resource);
			}
		}
		fireEvent(new ClassBrowserEvent(ClassBrowserEvent.Type.UPDATE));
	}

	/**
	 * Returns the packages and types whose name contains the text.
	 */
	public ObjectBrowserResult search(String text) {
		SearchResult result = OTMManager.getInstance().search(text);
		List<IElementInfo> items = result.getMatchedResults();
		String label = items.isEmpty() ? "No match found for '" + text + "'" //$NON-NLS-1$ //$NON-NLS-2$
				: "Search results for '" + text + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		return new ObjectBrowserResult(items, result.getExcatMatch(), label);
	}

	public void addClassBrowserListener(IClassBrowserListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeClassBrowserListener(IClassBrowserListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void fireEvent(ClassBrowserEvent event) {
		IClassBrowserListener[] array;
		synchronized (listeners) {
			array = listeners.toArray(new IClassBrowserListener[listeners.size()]);
		}
		for (IClassBrowserListener listener : array) {
			listener.handleEvent(event);
		}
	}

	public int getBrowseMode() {
		return browseMode;
	}

	public void setBrowseMode(int browseMode) {
		this.browseMode = browseMode;
	}

	public Object getLastInput() {
		return lastInput;
	}

	public void setLastInput(Object lastInput) {
		this.lastInput = lastInput;
	}

	public Object[] getExpandedBrowserElements() {
		return expandedBrowserElements;
	}

	public void setExpandedBrowserElements(Object[] elements) {
		this.expandedBrowserElements = elements;
	}

	public Object[] getBrowserSelection() {
		return browserSelection;
	}

	public void setBrowserSelection(Object[] selection) {
		this.browserSelection = selection;
	}

	public Object[] getLastMemberElements() {
		return lastMemberElements;
	}

	public void setLastMemberElements(Object[] elements) {
		this.lastMemberElements = elements;
	}

	public Object[] getLastMemberSelection() {
		return lastMemberSelection;
	}

	public void setLastMemberSelection(Object[] selection) {
		this.lastMemberSelection = selection;
	}
}
