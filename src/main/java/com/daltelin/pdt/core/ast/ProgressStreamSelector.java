/*
 * The stream selector the ABL lexers share: ANTLR's selector, switching between the main lexer
 * and the lexers of include files, that also keeps which files are being expanded (so an include
 * cycle stops) and finds the stream of a file.
 */
package com.daltelin.pdt.core.ast;

import antlr.TokenStream;
import antlr.TokenStreamSelector;

import java.util.HashSet;
import java.util.Set;

/**
 * Token stream selector of the ABL lexers.
 */
public class ProgressStreamSelector extends TokenStreamSelector
{
	private final Set<String> expanded = new HashSet<String>();

	public ProgressStreamSelector()
	{
		super();
	}

	/** Marks the file as being expanded */
	public void addFile(String file)
	{
		expanded.add(file.toLowerCase());
	}

	public void removeFile(String file)
	{
		if (file != null)
		{
			expanded.remove(file.toLowerCase());
		}
	}

	/** @return whether the file is being expanded */
	public boolean isExpanded(String file)
	{
		return file != null && expanded.contains(file.toLowerCase());
	}

	/** @return the stream registered under the file name, or null */
	public TokenStream getTokenStream(String filename)
	{
		if (filename == null)
		{
			return null;
		}
		try
		{
			return getStream(filename);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
