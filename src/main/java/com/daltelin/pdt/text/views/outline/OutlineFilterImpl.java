/*
 * Holds one outline filter's id, display name, description and JFace ViewerFilter, plus an enabled
 * flag. The flag's setter also tells the plug-in's filter manager to install or remove the viewer
 * filter on the tracked outlines. The constructor rejects null for every text field and for the
 * filter, so getName, getId and getFilter never return null.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.text.OEPlugin;

import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The <code>com.daltelin.pdt.text.views.outline.OutlineFilterImpl</code> class
 * This class represents a filter that can be applied to an outline.  
 * 
 */
public class OutlineFilterImpl implements IOutlineFilter 
{
	private String id, name, description;
	private ViewerFilter filter;
	/**
	 * Starts false; only setEnabled changes it.
	 */
	private boolean enabled;
	
	public OutlineFilterImpl(String id, String name, String description, ViewerFilter filter) 
	{
		if(id == null) 
		{
			throw new IllegalArgumentException("Filter id cannot be null");
		}
		
		if(name == null) 
		{
			throw new IllegalArgumentException("Name must not be null.  It shouldn't be blank either");
		}
		
		if(description == null) 
		{
			throw new IllegalArgumentException("Description cannot be null. blank is ok though.");
		}
		
		if(filter == null) 
		{
			throw new IllegalArgumentException("Filter cannot be null");
		}
		
		this.id = id;
		this.name = name;
		this.description = description;
		this.filter = filter;
	}
	
	/**
	 * @see IOutlineFilter#getDescription()
	 */
	public String getDescription() 
	{
		return description;
	}
	
	/**
	 * @see IOutlineFilter#getFilter()
	 */
	public ViewerFilter getFilter() 
	{
		return filter;
	}
	
	/**
	 * @see IOutlineFilter#getId()
	 */
	public String getId() 
	{
		return id;
	}
	
	/**
	 * @see IOutlineFilter#getName()
	 */
	public String getName() 
	{
		// A blank name falls back to the id, so a filter declared with name "" is shown by its id
		// instead.
		if("".equals(name)) 
		{
			return id;
		}
		return name;
	}
	
	/**
	 * @see IOutlineFilter#isEnabled()
	 */
	public boolean isEnabled() 
	{		
		return enabled;
	}
	
	/**
	 * @see IOutlineFilter#setEnabled(boolean)
	 */
	public void setEnabled(boolean enableFilter) 
	{
		// The flag changes first and the manager call follows; the manager adds or removes the
		// viewer filter only when it recognises this object as registered.
		this.enabled = enableFilter;
		if(enableFilter)
			OEPlugin.getDefault().getFilterManager().enableFilter(this);
		else
			OEPlugin.getDefault().getFilterManager().disableFilter(this);
	}

}
