/*
 * What the native preprocessor gives back for a file: its data items, in source order, and an
 * error flag.
 */
package com.daltelin.core.pp;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of preprocessing a file; filled by the preprocessor.
 */
public class PPResult
{
	private final List<PPToken> data = new ArrayList<PPToken>();

	private int error;

	/**
	 * @return the status code the preprocessor set
	 */
	public int getError()
	{
		return error;
	}

	public void setError(int error)
	{
		this.error = error;
	}

	/**
	 * @return the data items, in source order
	 */
	public List<PPToken> getData()
	{
		return data;
	}

	/**
	 * Adds a data item.
	 */
	public void add(PPToken token)
	{
		data.add(token);
	}
}
