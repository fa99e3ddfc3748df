/*
 * The text area of an r-code type block: a run of NUL-terminated names that the elements point
 * into by offset.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The names of a type block.
 */
public class TextArea
{
	private final byte[] text;

	public TextArea(BufferedRandomAccessFile rfile, long position, long size) throws IOException
	{
		text = new byte[(int) size];
		rfile.seek(position);
		rfile.read(text);
	}

	/**
	 * @return the NUL-terminated string at the offset, or <code>null</code> for an offset outside
	 *         the area.
	 */
	public String getString(long offset)
	{
		if (offset < 0 || offset >= text.length)
		{
			return null;
		}
		int end = (int) offset;
		while (end < text.length && text[end] != 0)
		{
			end++;
		}
		return new String(text, (int) offset, end - (int) offset, StandardCharsets.UTF_8);
	}
}
