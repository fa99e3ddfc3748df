package com.daltelin.pdt.langref.help;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LanguageOptionKeyword implements Comparable
{
	private final Set appliesTo = new HashSet(); 

	// the name of the statement
	private final String name;
	
	// the first associated statement
	private OptionAppliesToKeyword firstApplies;

	public static final long serialVersionUID = 1L;
	
	public LanguageOptionKeyword(String name)
	{
		this.name = name;

	}

	public void addAppliesTo(OptionAppliesToKeyword optionAppliesTo)
	{
		// The first option added is remembered for getFirstStatement and getFirstDescription; a
		// HashSet alone has no order.
		if (appliesTo.size() == 0)
		{
			firstApplies = optionAppliesTo;
		}
		
		appliesTo.add(optionAppliesTo);
	}
	
	@Override
	public int compareTo(Object o)
	{
		// Compares by name only, matching LanguageKeyword's compareTo for option arguments, so
		// options and keywords can be sorted together.
		if (o instanceof LanguageKeyword)
		{
			return name.compareTo(((LanguageKeyword) o).getName());
		}
		else if (o instanceof LanguageOptionKeyword)
		{
			LanguageOptionKeyword x = (LanguageOptionKeyword) o;
			return name.compareTo(x.getName());
		}
		else
			return -1;
	}

	public OptionAppliesToKeyword getAppliesto(String appliesToStatement)
	{
		Iterator iter = appliesTo.iterator();
		OptionAppliesToKeyword applies;
		while (iter.hasNext())
		{
			applies = (OptionAppliesToKeyword) iter.next();
			// Match is case-insensitive and returns the first hit in HashSet iteration order, so
			// duplicate statement names give an arbitrary match.
			if (applies.getStatement().getName().equalsIgnoreCase(appliesToStatement))
				return applies;
		}
		return null;
	}

	// whenever checking for equivalence only check the name
	@Override
	public boolean equals(Object option)
	{
		// handles null
		if (option == null || !(option instanceof LanguageOptionKeyword))
			return false;

		return name.equals(((LanguageOptionKeyword) option).getName());
	}

	// hash on the name only, consistent with equals
	@Override
	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * @return the name of the option
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Override the toString to return the name when added to a list - it's all
	 * thats displayed
	 */
	@Override
	public String toString() {
		// Options always display with the type string at index 2 of KEYWORD_TYPES.
		return new StringBuilder().append(getName()).append(" - ").append(HelpManager.KEYWORD_TYPES[HelpManager.OPTION]).toString();
	}
	
	public LanguageKeyword getFirstStatement()
	{
		if (firstApplies != null)
			return firstApplies.getStatement();
		else
			return null;
	}
	
	public String getFirstDescription()
	{
		if (firstApplies != null)
			return firstApplies.getDescription();
		else
			return null;
	}
	
}
