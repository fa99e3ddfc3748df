/*
 * A procedure library (.pl): one file that holds r-code and other files under their paths,
 * with a directory of its members and the code page of their names.
 *
 * The layout is this project's own, as the maker's library tool can't be had: the magic
 * "PLIB", a version (2 bytes), the code page and the number of members (4 bytes), then per
 * member its name, its file type (1 byte), and the offset and length of its content in the
 * file (8 bytes each), followed by the contents. Numbers are big-endian and strings in
 * modified UTF-8 with a 2-byte length, as RandomAccessFile writes them.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the directory of a procedure library, and creates empty libraries.
 */
public class ProgressLibrary
{
	private static final int MAGIC = 0x504C4942;

	private static final short VERSION = 1;

	private final File file;

	private BufferedRandomAccessFile rfile;

	private String codePage;

	private List<LibraryEntry> entries;

	public ProgressLibrary(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * Opens the library and reads its directory.
	 *
	 * @throws LibraryReadException when the file is not a procedure library
	 */
	public void open() throws IOException, LibraryReadException
	{
		close();
		rfile = new BufferedRandomAccessFile(file, "r");
		if (rfile.length() < 6 || rfile.readInt() != MAGIC)
		{
			throw new LibraryReadException(file.getPath() + " is not a procedure library");
		}
		if (rfile.readShort() != VERSION)
		{
			throw new LibraryReadException(file.getPath() + " has an unknown library version");
		}
		codePage = rfile.readUTF();
		int count = rfile.readInt();
		List<LibraryEntry> list = new ArrayList<LibraryEntry>();
		for (int i = 0; i < count; i++)
		{
			String name = rfile.readUTF();
			int fileType = rfile.readUnsignedByte();
			long offset = rfile.readLong();
			long length = rfile.readLong();
			if (offset < 0 || length < 0 || offset + length > rfile.length())
			{
				throw new LibraryReadException(name + " lies outside of " + file.getPath());
			}
			list.add(new LibraryEntry(this, name, fileType, offset, length));
		}
		entries = list;
	}

	/**
	 * @return the members of the library, reading its directory when it is not open.
	 */
	public List<LibraryEntry> list() throws IOException, LibraryReadException
	{
		if (entries == null)
		{
			try
			{
				open();
			}
			finally
			{
				close();
			}
		}
		return entries;
	}

	/**
	 * @return the code page of the member names, or <code>null</code> before the library is
	 *         read.
	 */
	public String getCodePage()
	{
		return codePage;
	}

	/**
	 * Writes an empty library.
	 *
	 * @param codePage the code page of the member names
	 * @param overwrite whether an existing file is replaced
	 * @throws IllegalArgumentException when the code page is unknown, or the file exists and
	 *             may not be replaced
	 */
	public void create(String codePage, boolean overwrite) throws IOException
	{
		if (codePage == null || !Charset.isSupported(codePage))
		{
			throw new IllegalArgumentException("Unknown code page " + codePage);
		}
		if (file.exists() && !overwrite)
		{
			throw new IllegalArgumentException(file.getPath() + " already exists");
		}
		close();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			out.setLength(0);
			out.writeInt(MAGIC);
			out.writeShort(VERSION);
			out.writeUTF(codePage);
			out.writeInt(0);
		}
		this.codePage = codePage;
		entries = new ArrayList<LibraryEntry>();
	}

	/**
	 * Closes the library file; the directory read stays available.
	 */
	public void close()
	{
		if (rfile != null)
		{
			try
			{
				rfile.close();
			}
			catch (IOException e)
			{
				// nothing is left to release
			}
			rfile = null;
		}
	}
}
