/*
 * The ABL keywords: the token types of ProgressParserTokenTypes that are keywords (their names
 * with "__" written as "-"), and the abbreviations the language allows for some of them (a
 * keyword may be shortened down to its minimum length).
 */
package com.daltelin.pdt.core.ast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keyword lookups.
 */
public final class Keywords
{
	/** Keyword text by token type */
	private static final Map<Integer, String> KEYWORDS = new HashMap<Integer, String>();

	/** Token type by keyword text */
	private static final Map<String, Integer> TYPES = new HashMap<String, Integer>();

	/** Minimum abbreviation length of the keywords that can be abbreviated */
	private static final Map<String, Integer> ABBREVIATIONS = new LinkedHashMap<String, Integer>();

	static
	{
		for (Field f : ProgressParserTokenTypes.class.getFields())
		{
			try
			{
				int type = f.getInt(null);
				if (Modifier.isStatic(f.getModifiers()) && isKeywordType(type))
				{
					String text = f.getName().replace("__", "-");
					KEYWORDS.put(type, text);
					TYPES.put(text, type);
				}
			}
			catch (IllegalAccessException e)
			{
				// constants of an interface are public
			}
		}
		String[][] abbreviations = { { "DEFINE", "3" }, { "VARIABLE", "3" }, { "CHARACTER", "4" },
				{ "INTEGER", "3" }, { "DECIMAL", "3" }, { "LOGICAL", "3" }, { "INITIAL", "4" },
				{ "PARAMETER", "5" }, { "PROCEDURE", "5" }, { "DISPLAY", "4" }, { "FORMAT", "4" },
				{ "EXCLUSIVE-LOCK", "9" }, { "SHARE-LOCK", "5" }, { "TRANSACTION", "5" },
				{ "EXTENT", "4" }, { "COLUMN-LABEL", "10" }, { "PERSISTENT", "7" }, { "MESSAGE", "4" } };
		for (String[] a : abbreviations)
		{
			ABBREVIATIONS.put(a[0], Integer.valueOf(a[1]));
		}
	}

	private Keywords()
	{
	}

	/** Keyword token types: 4 to 14 and from 210 on; the others are lexical or node types */
	private static boolean isKeywordType(int type)
	{
		return (type >= 4 && type <= 14) || type >= 210;
	}

	/** @return the keyword text of the token type, or null when it is no keyword */
	public static String getKeyword(int type)
	{
		return KEYWORDS.get(type);
	}

	/** @return the token type of the keyword or its abbreviation, or null */
	public static Integer getTokenType(String word)
	{
		String keyword = getExpandedKeywordIfExists(word);
		return keyword == null ? null : TYPES.get(keyword);
	}

	public static boolean isKeyword(String word)
	{
		return getExpandedKeywordIfExists(word) != null;
	}

	/** @return the full keyword of the word or abbreviation, upper case, or null */
	public static String getExpandedKeywordIfExists(String word)
	{
		if (word == null)
		{
			return null;
		}
		String upper = word.toUpperCase();
		if (TYPES.containsKey(upper))
		{
			return upper;
		}
		for (Map.Entry<String, Integer> a : ABBREVIATIONS.entrySet())
		{
			if (upper.length() >= a.getValue() && a.getKey().startsWith(upper))
			{
				return a.getKey();
			}
		}
		return null;
	}

	/** @return the full keyword of the word or abbreviation, or the word itself */
	public static String getExpandedKeyword(String word)
	{
		String keyword = getExpandedKeywordIfExists(word);
		return keyword != null ? keyword : word;
	}
}
