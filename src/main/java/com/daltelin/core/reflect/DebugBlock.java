/*
 * The debug segment of an r-code file: the names of the files that the compile used, each ended
 * by a NUL byte (UTF-8), the compiled source first, then the include files in the order the
 * compile read them, as they were named in the source (relative to the PROPATH). The first
 * entry of the segment table locates it.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The debug information of an r-code object.
 */
public class DebugBlock
{
	private final String[] files;

	/**
	 * Debug information that names no file.
	 */
	DebugBlock()
	{
		files = new String[0];
	}

	/**
	 * Reads the segment of the size at the file position.
	 */
	public DebugBlock(BufferedRandomAccessFile rfile, long position, int size) throws IOException
	{
		byte[] bytes = new byte[size];
		rfile.seek(position);
		rfile.readFully(bytes);
		List<String> names = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < size; i++)
		{
			if (bytes[i] == 0)
			{
				names.add(new String(bytes, start, i - start, StandardCharsets.UTF_8));
				start = i + 1;
			}
		}
		files = names.toArray(new String[names.size()]);
	}

	/**
	 * @return the compiled source, then the include files, with the names the compile used.
	 */
	public String[] getRelativeIncludeFiles()
	{
		return files.clone();
	}
}
