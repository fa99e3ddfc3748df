/*
 * Searches the statement grammar of KeyReader with the words typed before the cursor: it walks the
 * start rule, matching each search word with SpecialRules.isMatchingRules, and collects what the
 * grammar expects after the last word: keywords, and the word kinds content assist proposes
 * itself (expressions, names, types, programs, schema names, constants, widgets).
 */
package com.daltelin.pdt.core.ast.analyze;

import com.daltelin.pdt.core.ast.Keywords;

import java.util.List;

/**
 * The keyword search of content assist.
 */
public class KeywordSearcher
{
	/** How deep rules are expanded inside each other */
	private static final int MAX_DEPTH = 12;

	private SearchWord[] words;

	private SearchResult result;

	private String prefix;

	/**
	 * @param input the words before the cursor and the prefix being typed
	 * @param startRule the rule the statement is searched from
	 * @return the keywords and categories that may follow the words
	 */
	public SearchResult search(SearchArg input, String startRule)
	{
		words = input.getWords();
		prefix = input.getPrefix();
		result = new SearchResult();
		KeyReader grammar = KeyReader.getGrammar();
		match(startRule, 0, 0, new End());
		if (input.isClassFile() && startRule.equals(SpecialRules.getDefaultStartRule()) && grammar.getRule("class__statement") != null)
			match("class__statement", 0, 0, new End());
		return result;
	}

	/** What follows a part of the grammar, given the index of the next word */
	private interface Next
	{
		void at(int index);
	}

	/** The end of the start rule: the statement is complete */
	private static class End implements Next
	{
		@Override
		public void at(int index)
		{
			// nothing follows a complete statement
		}
	}

	@SuppressWarnings("unchecked")
	private void match(Object part, int index, int depth, Next next)
	{
		if (part instanceof String)
		{
			matchWord((String) part, index, depth, next);
		}
		else if (part instanceof List)
		{
			matchSequence((List<Object>) part, 0, index, depth, next);
		}
		else
		{
			Object[] group = (Object[]) part;
			if (group[0].equals("["))
			{
				next.at(index);
				match(group[1], index, depth, next);
			}
			else
			{
				for (Object alternative : (List<Object>) group[1])
					match(alternative, index, depth, next);
			}
		}
	}

	private void matchSequence(final List<Object> sequence, final int item, int index, final int depth, final Next next)
	{
		if (item == sequence.size())
		{
			next.at(index);
			return;
		}
		match(sequence.get(item), index, depth, new Next() {
			@Override
			public void at(int i)
			{
				matchSequence(sequence, item + 1, i, depth, next);
			}
		});
	}

	private void matchWord(String word, int index, int depth, Next next)
	{
		Object rule = KeyReader.getGrammar().getRule(word);
		if (rule != null)
		{
			if (depth < MAX_DEPTH)
				match(rule, index, depth + 1, next);
			return;
		}
		if (index == words.length)
		{
			expect(word);
		}
		else if (matches(word, words[index]))
		{
			next.at(index + 1);
		}
	}

	/** A keyword also matches its abbreviation; a rule name goes through SpecialRules */
	private static boolean matches(String word, SearchWord input)
	{
		if (SpecialRules.isMatchingRules(word, input))
			return true;
		if (Character.isUpperCase(word.charAt(0)))
		{
			String keyword = word.replace("__", "-");
			for (String typed : input.getRules())
			{
				if (keyword.equals(Keywords.getExpandedKeywordIfExists(typed.replace("__", "-"))))
					return true;
			}
		}
		return false;
	}

	private void expect(String word)
	{
		if (Character.isUpperCase(word.charAt(0)))
		{
			String keyword = word.replace("__", "-");
			if (!SpecialRules.canIgnoreTerminal(word) && keyword.startsWith(prefix))
				result.addKeyword(keyword);
			return;
		}
		ProposalKind kind = kindOf(word);
		if (kind != null)
			result.addProposal(new ProposalCategory(kind));
	}

	private static ProposalKind kindOf(String rule)
	{
		switch (rule)
		{
			case "exp1":
			case "value":
				return ProposalKind.EXPRESSION;
			case "name":
				return ProposalKind.NEW_NAME;
			case "dtypename":
			case "vardef__new__dtypename":
				return ProposalKind.DATA_TYPE;
			case "clsname":
			case "vardef__new__clsname":
				return ProposalKind.TYPE;
			case "pname1":
				return ProposalKind.PROGRAM_NAME;
			case "record":
			case "schemaref":
				return ProposalKind.SCHEMA;
			case "constant":
				return ProposalKind.CONSTANT;
			case "widname":
				return ProposalKind.WIDGET_NAME;
			default:
				return null;
		}
	}
}
