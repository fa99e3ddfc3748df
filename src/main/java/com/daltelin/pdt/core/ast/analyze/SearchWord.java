/*
 * One word of the statement typed before the cursor, as content assist searches the grammar with
 * it: the rule and token names it can stand for (a name can also be a class name) and the text
 * actually typed. A word with no names stands for the end of the input.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;
import java.util.List;

/**
 * A search word: the rules it matches and its actual values.
 */
public class SearchWord
{
	private final List<String> rules = new ArrayList<String>();

	private final List<String> values = new ArrayList<String>();

	/**
	 * An empty word, standing for the end of the input.
	 */
	public SearchWord()
	{
	}

	public SearchWord(String rule)
	{
		add(rule);
	}

	/**
	 * Adds a rule or token name that this word matches; null is ignored.
	 */
	public void add(String rule)
	{
		if (rule != null && !rules.contains(rule))
			rules.add(rule);
	}

	/**
	 * Adds the text typed in the source for this word.
	 */
	public void addValue(String value)
	{
		if (value != null)
			values.add(value);
	}

	/**
	 * @return true when the word matches the rule or token name (exact spelling)
	 */
	public boolean contains(String rule)
	{
		return rules.contains(rule);
	}

	/**
	 * @return true when the text typed for this word is the given text, ignoring case
	 */
	public boolean containsActualValue(String value)
	{
		for (String actual : values)
		{
			if (actual.equalsIgnoreCase(value))
				return true;
		}
		return false;
	}

	/**
	 * @return the number of rule and token names of the word; 0 is the end of the input
	 */
	public int getLength()
	{
		return rules.size();
	}

	/**
	 * A value is typed text that is not a keyword: a name, a class name, a literal or an
	 * expression (its names start in lower case, or it is a quoted string or digits).
	 */
	public boolean isValue()
	{
		if (values.isEmpty())
			return false;
		for (String rule : rules)
		{
			if (Character.isLowerCase(rule.charAt(0)) || rule.equals("QUOTED__STRING") || rule.equals("DIGITS"))
				return true;
		}
		return false;
	}

	/**
	 * @return the names of the word
	 */
	public List<String> getRules()
	{
		return rules;
	}

	@Override
	public String toString()
	{
		return rules + (values.isEmpty() ? "" : "=" + values);
	}
}
