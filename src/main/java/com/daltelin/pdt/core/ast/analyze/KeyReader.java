/*
 * Reads, once, what content assist searches: the statement grammar (resource abl-grammar.txt
 * beside this class: one rule a line, "rule : alternative | alternative", with [ ] for optional
 * parts and ( | ) for choices) and the ABL functions that take a BREAK-GROUP parameter (through
 * FunctionReader). Keyword token types are those of the V003 numbering (Keywords).
 */
package com.daltelin.pdt.core.ast.analyze;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Keywords;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grammar and function lists of content assist.
 */
public class KeyReader
{
	private static final String GRAMMAR_FILE = "abl-grammar.txt";

	private static KeyReader grammar;

	private static List<String> breakByFunctions;

	/** Rule name to its parsed body: a String (a word), a List (a sequence) or an Object[] {"|" or "[", parts} */
	private final Map<String, Object> rules = new HashMap<String, Object>();

	private KeyReader()
	{
		InputStream stream = KeyReader.class.getResourceAsStream(GRAMMAR_FILE);
		if (stream == null)
			return;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				int colon = line.indexOf(" : ");
				if (line.startsWith("#") || colon < 0)
					continue;
				String[] words = line.substring(colon + 3).trim().split("\\s+");
				int[] pos = { 0 };
				rules.put(line.substring(0, colon).trim(), parseChoice(words, pos));
			}
		}
		catch (IOException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "Unable to read the content assist grammar");
		}
	}

	/** choice := sequence ( "|" sequence )* */
	private static Object parseChoice(String[] words, int[] pos)
	{
		List<Object> alternatives = new ArrayList<Object>();
		alternatives.add(parseSequence(words, pos));
		while (pos[0] < words.length && words[pos[0]].equals("|"))
		{
			pos[0]++;
			alternatives.add(parseSequence(words, pos));
		}
		return alternatives.size() == 1 ? alternatives.get(0) : new Object[] { "|", alternatives };
	}

	/** sequence := ( word | "[" choice "]" | "(" choice ")" )* */
	private static List<Object> parseSequence(String[] words, int[] pos)
	{
		List<Object> sequence = new ArrayList<Object>();
		while (pos[0] < words.length)
		{
			String word = words[pos[0]];
			if (word.equals("|") || word.equals("]") || word.equals(")"))
				break;
			pos[0]++;
			if (word.equals("[") || word.equals("("))
			{
				Object inner = parseChoice(words, pos);
				pos[0]++; // the closing bracket
				sequence.add(word.equals("[") ? new Object[] { "[", inner } : inner);
			}
			else
			{
				sequence.add(word);
			}
		}
		return sequence;
	}

	/**
	 * @return the grammar, read on the first call
	 */
	public static synchronized KeyReader getGrammar()
	{
		if (grammar == null)
			grammar = new KeyReader();
		return grammar;
	}

	/**
	 * @return the token type of a keyword or its abbreviation, or null when the text is no keyword
	 */
	public Integer getTokenType(String text)
	{
		return Keywords.getTokenType(text);
	}

	/**
	 * @return the parsed body of a rule, or null for the rules content assist interprets itself
	 */
	public Object getRule(String name)
	{
		return rules.get(name);
	}

	/**
	 * @return the names of the ABL functions that take a BREAK-GROUP parameter
	 */
	public static synchronized List<String> getABLBreakByFunctions()
	{
		if (breakByFunctions == null)
			breakByFunctions = new FunctionReader().getBreakByFunctions();
		return breakByFunctions;
	}
}
