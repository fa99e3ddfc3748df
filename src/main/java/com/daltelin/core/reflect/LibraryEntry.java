/*
 * One member of a procedure library (.pl): its name, file type, and the offset and length of
 * its content in the library file.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A member of a procedure library.
 */
public class LibraryEntry
{
	/**
	 * The file type of an r-code member.
	 */
	public static final int RCODE_FILE = 10;

	public String entryName;

	public long entryOffset;

	private final long length;

	private final int fileType;

	private final ProgressLibrary library;

	LibraryEntry(ProgressLibrary library, String name, int fileType, long offset, long length)
	{
		this.library = library;
		this.entryName = name;
		this.fileType = fileType;
		this.entryOffset = offset;
		this.length = length;
	}

	/**
	 * @return the path of the member in the library, e.g. <code>src\a\b.r</code>.
	 */
	public String getName()
	{
		return entryName;
	}

	/**
	 * @return the file type; 10 for r-code.
	 */
	public int getFileType()
	{
		return fileType;
	}

	public long getOffset()
	{
		return entryOffset;
	}

	public long getLength()
	{
		return length;
	}

	public ProgressLibrary getLibrary()
	{
		return library;
	}

	/**
	 * Reads the member as r-code from the library file, which is closed afterwards.
	 */
	public RCodeObject getRCodeObject() throws IOException, RCodeReadException
	{
		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(library.getFile(), "r"))
		{
			return new RCodeObject(rfile, entryOffset);
		}
	}
}
