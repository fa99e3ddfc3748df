/*
 * The result of a search of the object type model by text: the packages and types whose names
 * contain the text, and those whose names equal it.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.IElementInfo;

import java.util.Collections;
import java.util.List;

/**
 * Matches of a type model search.
 */
public class SearchResult
{
	private List<IElementInfo> matchedResults = Collections.emptyList();

	private List<IElementInfo> excatMatch = Collections.emptyList();

	public List<IElementInfo> getMatchedResults()
	{
		return matchedResults;
	}

	public void setMatchedResults(List<IElementInfo> matchedResults)
	{
		this.matchedResults = matchedResults;
	}

	/**
	 * @return the elements whose name equals the text.
	 */
	public List<IElementInfo> getExcatMatch()
	{
		return excatMatch;
	}

	public void setExcatMatch(List<IElementInfo> excatMatch)
	{
		this.excatMatch = excatMatch;
	}
}
