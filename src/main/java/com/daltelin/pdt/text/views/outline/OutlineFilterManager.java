/*
 * Loads outline filters contributed to an extension point, adds a built-in element-name filter,
 * and keeps every tracked outline tree viewer in step with which filters are enabled. Filters are
 * created once in the constructor, and intializeFiltering then restores the enabled set and the
 * name-filter text and state from preferences. Enabling or disabling goes through
 * OutlineFilterImpl.setEnabled, which calls back into enableFilter or disableFilter to add or
 * remove the ViewerFilter on each tracked context. The enabled id list, name-filter text and
 * name-filter flag are written to OEPreferences whenever they change through this class.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The class <code>com.daltelin.pdt.text.views.outline.OutlineFilterManager</code> manages 
 * the outline filters for OpenEdge.  All filters are centrally located in the manager so that the
 * filters may handle every outline in OpenEdge. The outline filtering is done by reading in registered
 * extension points. The other filters that are included is the name filter
 * 
 */
public class OutlineFilterManager 
{

	/**
	 * Extension point read by loadFilters for filter contributions; also the prefix of
	 * NAME_FILTER_ID.
	 */
	public static final String FILTER_EXTENSION_POINT = "com.daltelin.pdt.text.outline";
	
	/**
	 * The ID of the outline name filter
	 */
	public static final String NAME_FILTER_ID = FILTER_EXTENSION_POINT + ".name_filter";
	
	/**
	 * Filters loaded from extensions, in load order, with unique ids because loadFilters rejects
	 * duplicates. The name filter is kept apart in nameFilter and never appears here, so
	 * getFilters and getEnabledFilters leave it out.
	 */
	private List filters = new ArrayList();
	
	/**
	 * ContentOutlineContext objects whose tree viewers receive filter changes. Contexts are added
	 * by addOutlineTree and dropped by removeOutlineTree or dispose.
	 */
	private List outlineContexts = new ArrayList();
	
	private boolean initialized = false;
	
	/**
	 * Built-in filter on element names, created at the end of loadFilters and set to null by
	 * dispose; the name-filter methods below rely on it being non-null.
	 */
	private IOutlineFilter nameFilter;
	
	/**
	 * Constructor for the filter manager
	 */
	public OutlineFilterManager() 
	{
		loadFilters();		
	}	
	
	/**
	 * Intializes the outline filters from preferences 
	 */
	public void intializeFiltering() 
	{
		if(!initialized) 
		{
			// Each stored id that matches a loaded filter is enabled, which also installs it on
			// any tracked viewers; ids with no matching filter are skipped.
			String enabledFilterIDs[] = getEnabledFilterIDs();
			
			for(int i = 0; i < enabledFilterIDs.length; i++) 
			{			
				IOutlineFilter filter = getFilterByID(enabledFilterIDs[i]);
				if(filter != null) 
				{
					filter.setEnabled(true);
				}
			}
			// Rewriting the store after enabling drops ids that matched no loaded filter and puts
			// the rest in load order, e.g. stored "x,b,a" with only a and b loaded becomes "a,b".
			updateEnabledFilterStore();
			
			//Set the stored text in the name filter
			String nameFilterText = OEPreferences.getPreference("outlineNameFilter");
			((OutlineNameFilter)nameFilter.getFilter()).setFilterText(nameFilterText);

			boolean nameFilterEnabled = OEPreferences.isTrue("outlineEnableNameFilter");
			nameFilter.setEnabled(nameFilterEnabled);

		}
	}
	
	/**
	 * Returns the filter for a id.  Returns null if the filter cannot be found	 
	 * @param id the filter's id
	 * @return the filter for the id
	 */
	public IOutlineFilter getFilterByID(String id) 
	{
		// Linear search over the extension filters only, so NAME_FILTER_ID always yields null
		// here.
		if(id == null) 
		{
			throw new IllegalArgumentException("null filter id passed");
		}
		
		Iterator iter = filters.iterator();
		while(iter.hasNext()) 
		{
			IOutlineFilter filter = (IOutlineFilter)iter.next();
			if(filter.getId().equals(id)) 
			{
				return filter;
			}
		}
		return null;
	}
	
	/**
	 * Updates the enabled filter store with the current list of filters.
	 */
	private void updateEnabledFilterStore() 
	{		
	    // Builds a comma-separated id list in load order, e.g. enabled filters a and c give "a,c";
	    // with nothing enabled the buffer stays empty.
	    StringBuffer buf = new StringBuffer();
	    IOutlineFilter[] filters = getEnabledFilters();
	    for(int i = 0; i < filters.length; i++)
	    {
	    	if(buf.length() > 0)
	    	{
	    		buf.append(",");
	    	}
	    	buf.append(filters[i].getId());
	    }
	    
	    //Store the enabled filter ids
		OEPreferences.setPreference("enabledOutlineFilters", buf.toString());
	}

	/**
	 * Returns the IDs for the enabled filters
	 * @return the enabled filters' id
	 */
	private String[] getEnabledFilterIDs()
	{
	    // Splitting on commas reverses updateEnabledFilterStore, so a filter id containing a comma
	    // could not be restored.
	    String filters = OEPreferences.getPreference("enabledOutlineFilters");		
	    return filters.split(",");
	}
	
	/**
	 * Loads the extensions for filtering the outline
	 */
	private void loadFilters() 
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(FILTER_EXTENSION_POINT);
		if(point != null) 
		{
			IExtension extensions[] = point.getExtensions();
			for(int i = 0; i < extensions.length; i++) 
			{
				IConfigurationElement configurations[] = extensions[i].getConfigurationElements();
				for(int j = 0; j < configurations.length; j++) 
				{
					// Only configuration elements named filter are used; any other element is
					// ignored.
					if("filter".equals(configurations[j].getName()))
					{
						try 
						{
							// A class that is not a ViewerFilter, a null id, name or description
							// rejected by OutlineFilterImpl, or a duplicate id throws and is
							// logged in the catch below; only that contribution is skipped and the
							// loops go on.
							Object extension = configurations[j].createExecutableExtension("class");
							String id = configurations[j].getAttribute("id");
							
							if(!(extension instanceof ViewerFilter)) 
							{
								throw new Exception(id + " is not of type " + ViewerFilter.class.toString());
							}
															
							String filterName = configurations[j].getAttribute("name");
							String filterDescription = configurations[j].getAttribute("description");
							ViewerFilter viewerFilter = (ViewerFilter)extension;
							
							IOutlineFilter filter = new OutlineFilterImpl(id, filterName, filterDescription, viewerFilter);
							
							// The first contribution with a given id wins, and later ones with the
							// same id are rejected.
							IOutlineFilter existingFilter = getFilterByID(filter.getId());
							if(existingFilter != null) 
							{
								throw new Exception(existingFilter.getId() + " filter id is already loaded.");
							}
							filters.add(filter);
							
						} 
						catch(Exception e) 
						{
							OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
						}					
					}
				}
			}
		}
		// The name filter is built last and never added to filters, so the filter table in the
		// dialog never lists it; it is driven only through the name-filter methods.
		String nameFilterText = OEPreferences.getPreference("outlineNameFilter");		
		ViewerFilter nameViewerFilter = new  OutlineNameFilter(nameFilterText);
		nameFilter = new OutlineFilterImpl(NAME_FILTER_ID, "Element Name Filter", "", nameViewerFilter);		
	}
	
	/**
	 * Sets the enabled filter in the system
	 * @param newFilters the enabled filters
	 */
	public void setEnabledFilters(IOutlineFilter[] newFilters) 
	{
		// The currently enabled set is captured before anything changes, because the disabling
		// loop below alters what getEnabledFilters would return.
		IOutlineFilter[] enabledFilters = getEnabledFilters();
		
		Iterator iter = outlineContexts.iterator();
		while(iter.hasNext()) 
		{
			ContentOutlineContext context = (ContentOutlineContext)iter.next();
			// Redraw is suspended on every tracked tree so that the remove-all then add-back
			// sequence is painted only once.
			context.getTreeViewer().getTree().setRedraw(false);			
		}
		
		int i;
		
		// Every enabled extension filter is turned off first, so a filter that is in both the old
		// and new sets is removed and then re-added. The name filter is not in the snapshot and is
		// untouched here.
		for(i = 0; i < enabledFilters.length; i++) 
		{
			enabledFilters[i].setEnabled(false);
		}
		
		for(i = 0; i < newFilters.length; i++) 
		{
			// Requested filters the manager does not recognise are ignored rather than enabled.
			if(filterIsRegistered(newFilters[i])) 
			{
				newFilters[i].setEnabled(true);
			}
		}
		
		iter = outlineContexts.iterator();
		while(iter.hasNext()) 
		{
			ContentOutlineContext context = (ContentOutlineContext)iter.next();
			context.getTreeViewer().getTree().setRedraw(true);			
		}
		
		updateEnabledFilterStore();
	}
	
	/**
	 * Returns the currently enabled filters.
	 * @return the enabled filters
	 */
	public IOutlineFilter[] getEnabledFilters() 
	{
		// Covers extension filters only; the name filter's state is read through
		// getNameFilterEnabled.
		List enabledFilters = new ArrayList();
		Iterator iter = filters.iterator();
		while(iter.hasNext()) 
		{
			IOutlineFilter filter = (IOutlineFilter)iter.next();
			if(filter.isEnabled()) 
			{
				enabledFilters.add(filter);
			}
		}
		return (IOutlineFilter[])enabledFilters.toArray(new IOutlineFilter[enabledFilters.size()]);
	}
	
	/**
	 * Returns all of the registered filters
	 * @return all of the registered filters
	 */
	public IOutlineFilter[] getFilters() 
	{
		return (IOutlineFilter[])filters.toArray(new IOutlineFilter[filters.size()]);
	}
	
	/**
	 * Enables a filter.  The filter must be acquired from the manager by means of
	 * {@link OutlineFilterManager#getFilterByID(String)}
	 * @param filter the filter to enable
	 */
	public void enableFilter(IOutlineFilter filter) 
	{
		// Unregistered filters are ignored, and the viewer filter is added only where hasFilter
		// finds it missing, so a repeated call does not install it twice on one viewer.
		if(filterIsRegistered(filter)) 
		{
			Iterator iter = outlineContexts.iterator();
			while(iter.hasNext()) 
			{
				ContentOutlineContext context = (ContentOutlineContext)iter.next();
				if(!hasFilter(context.getTreeViewer(), filter)) 
				{
					context.getTreeViewer().addFilter(filter.getFilter());
				}
			}			
		}
	}
	
	/**
	 * Validates that a filter is the name filter or a filter registered with the manager.
	 */
	private boolean filterIsRegistered(IOutlineFilter filter) 
	{
		// The name filter is matched with equals on the object, the others by id lookup, so a
		// different object whose id matches a loaded filter also counts as registered.
		if(nameFilter != null && nameFilter.equals(filter))
		{
			return true;
		}
		
		if(getFilterByID(filter.getId()) != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Disables a filter.  The filter must be acquire from the manager by means of
	 * {@link OutlineFilterManager#getFilterByID(String)}
	 * @param filter the filter to disable
	 */
	public void disableFilter(IOutlineFilter filter) 
	{
		if(filterIsRegistered(filter)) 
		{
			Iterator iter = outlineContexts.iterator();
			while(iter.hasNext()) 
			{
				ContentOutlineContext context = (ContentOutlineContext)iter.next();				
				// Removal is attempted on every tracked viewer without first checking hasFilter.
				context.getTreeViewer().removeFilter(filter.getFilter());
			}
		}
	}
	
	/**
	 * Dispose of all of the resources
	 */
	public void dispose() 
	{
		// Each filter is disabled while the contexts are still tracked, so their viewers lose the
		// installed filters before the lists are cleared. After this nameFilter is null.
		Iterator iter = filters.iterator();
		while(iter.hasNext()) 
		{
			IOutlineFilter filter = (IOutlineFilter)iter.next();
			filter.setEnabled(false);
		}
		nameFilter.setEnabled(false);
		filters.clear();
		outlineContexts.clear();
		nameFilter = null;
	}
	
	/**
	 * Add an outline context to be maintained by the filter manager
	 * @param context the context to added
	 */
	public void addOutlineTree(ContentOutlineContext context) 
	{
		// A tree that is already disposed is not tracked at all.
		if(!context.getTreeViewer().getTree().isDisposed()) 
		{
			outlineContexts.add(context);
			
			IOutlineFilter[] enabledFilters = getEnabledFilters();
			// Redraw stays off while the enabled filters are attached, so the tree repaints once
			// at the end.
			context.getTreeViewer().getTree().setRedraw(false);
			for(int i = 0; i < enabledFilters.length; i++) 
			{
				if(!hasFilter(context.getTreeViewer(), enabledFilters[i])) 
				{
					context.getTreeViewer().addFilter(enabledFilters[i].getFilter());
				}
			}
			
			// The name filter is added without the hasFilter check used for the other filters.
			if(nameFilter.isEnabled()) 
			{
				context.getTreeViewer().addFilter(nameFilter.getFilter());
			}
			context.getTreeViewer().getTree().setRedraw(true);
		}
	}
	
	/**
	 * Uses the equals of each installed ViewerFilter against the filter's own ViewerFilter object;
	 * returns false for a viewer with no filters.
	 */
	private boolean hasFilter(TreeViewer treeViewer, IOutlineFilter filter) 
	{
		ViewerFilter[] installedFilters = treeViewer.getFilters();
		for(int i = 0; i < installedFilters.length; i++) 
		{
			if(installedFilters[i].equals(filter.getFilter())) 
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the context since it has been disposed
	 * @param context the context to remove
	 */
	public void removeOutlineTree(ContentOutlineContext context) 
	{
		// The context is dropped from tracking first. Filters are removed only while its tree
		// still exists.
		outlineContexts.remove(context);
		if(!context.getTreeViewer().getTree().isDisposed()) 
		{
			//The filters were added via code, so they must be explicitly removed
			IOutlineFilter[] enabledFilters = getEnabledFilters();
			for(int i = 0; i < enabledFilters.length; i++) 
			{
				context.getTreeViewer().removeFilter(enabledFilters[i].getFilter());		
			}			
			if(nameFilter.isEnabled()) 
			{
				context.getTreeViewer().removeFilter(nameFilter.getFilter());
			}
		}
	}
	
	/**
	 * @return the name filter
	 */
	public IOutlineFilter getNameFilter() 
	{
		return nameFilter;
	}

	/**
	 * Sets if the name filter is enabled.
	 * @param enabled whether the filter is enabled
	 */
	public void setNameFilterEnabled(boolean enabled) 
	{
		// Changes the live viewers through setEnabled first, then stores the flag as the text
		// "true" or "false".
		nameFilter.setEnabled(enabled);
		OEPreferences.setPreference("outlineEnableNameFilter", enabled ? "true" : "false");
	}

	/**
	 * @return if the name filter is enabled
	 */
	public boolean getNameFilterEnabled() 
	{
		return nameFilter.isEnabled();
	}

	public String getNameFilterText() 
	{
		// Reads the stored preference rather than the OutlineNameFilter, so it returns the last
		// saved text.
		return OEPreferences.getPreference("outlineNameFilter");
	}

	public void setNameFilterText(String filterText) 
	{
		((OutlineNameFilter)nameFilter.getFilter()).setFilterText(filterText);
		OEPreferences.setPreference("outlineNameFilter", filterText);
		
		Iterator iter = outlineContexts.iterator();
		while(iter.hasNext()) 
		{
			ContentOutlineContext context = (ContentOutlineContext)iter.next();
			context.getTreeViewer().refresh();
		}
	}

	/**
	 * Returns the content outline associated with the treeViewer.
	 * @param treeViewer the tree viewer associated with the context
	 * @return the outline context associated with the tree viewer
	 */
	public ContentOutlineContext getContentOutline(TreeViewer treeViewer) 
	{
		// Matches by tree viewer equality and returns null when no tracked context uses that
		// viewer.
		Iterator iter = outlineContexts.iterator();
		while(iter.hasNext()) 
		{
			ContentOutlineContext context = (ContentOutlineContext)iter.next();
			if(context.getTreeViewer().equals(treeViewer)) 
			{
				return context;
			}
		}
		return null;
	}
}
