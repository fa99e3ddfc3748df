/*
 * Mutable list of configuration variables that backs the variable dialogs and their tables.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariable;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationVariablesModel
{
	private List<ConfigurationVariable> list = new ArrayList<ConfigurationVariable>();
	
	
	public void remove(ConfigurationVariable selectedVariable)
	{
		list.remove(selectedVariable);
	}
	
	
	/**
	 * Appends to what is already held and does not clear it, so calling it twice lists each
	 * variable twice.
	 */
	public void init(List< ConfigurationVariable> arrayList)
	{
		for(ConfigurationVariable configurationVariable : arrayList)
		{
			list.add(configurationVariable);
		}
	}
	
	public void updateList(ConfigurationVariable configVariable)
	{
		list.add(configVariable);
	}
	
	public Object[] getElements()
	{
		// Returns a new array, so later adds or removes do not change arrays already handed out.
		return list.toArray();
	}
}
