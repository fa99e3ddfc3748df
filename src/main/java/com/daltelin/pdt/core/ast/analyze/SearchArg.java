/*
 * The input of a keyword search: the words of the statement before the cursor, the prefix being
 * typed (upper case) and whether the source is a class file.
 */
package com.daltelin.pdt.core.ast.analyze;

/**
 * Search words, prefix and file kind for KeywordSearcher.
 */
public class SearchArg
{
	private final SearchWord[] words;

	private String prefix = "";

	private boolean classFile;

	public SearchArg(SearchWord[] words)
	{
		this.words = words;
	}

	public SearchWord[] getWords()
	{
		return words;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix == null ? "" : prefix;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setClassFile(boolean classFile)
	{
		this.classFile = classFile;
	}

	public boolean isClassFile()
	{
		return classFile;
	}
}
