/*
 * The result of a keyword search: the keywords that may follow the words typed before the cursor,
 * and the categories of other words (expressions, types, names ...) that may follow them.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keywords and proposal categories found by KeywordSearcher.
 */
public class SearchResult
{
	private final Set<String> keywords = new TreeSet<String>();

	private final List<ProposalCategory> proposals = new ArrayList<ProposalCategory>();

	/**
	 * Adds the category unless one of the same kind is already there.
	 */
	public void addProposal(ProposalCategory category)
	{
		for (ProposalCategory p : proposals)
		{
			if (p.kind == category.kind)
				return;
		}
		proposals.add(category);
	}

	public List<ProposalCategory> getProposals()
	{
		return proposals;
	}

	public void addKeyword(String keyword)
	{
		keywords.add(keyword);
	}

	/**
	 * @return the keywords, sorted, as written in the source ("NO-UNDO")
	 */
	public Set<String> getKeywords()
	{
		return keywords;
	}

	@Override
	public String toString()
	{
		return proposals + " " + keywords;
	}
}
