/*
 * A reference to another type in a type block: the base class or an implemented interface,
 * known by the offset of its name in the text area.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A type named by a type block.
 */
public class TypeInformation
{
	/**
	 * Size of the entry up to version 11: name offset, 4 reserved bytes, 16-byte digest.
	 */
	public static final int TYPE_DESCRIPTOR_SIZE = 24;

	protected TextArea textArea;

	protected long name_offset;

	protected byte[] comp_digest;

	protected TypeInformation(TextArea textArea)
	{
		this.textArea = textArea;
	}

	protected void read(BufferedRandomAccessFile rfile, long type_information_offset) throws IOException
	{
		rfile.seek(type_information_offset);
		name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[4]);
		comp_digest = new byte[16];
		rfile.read(comp_digest);
	}

	protected int size()
	{
		return TYPE_DESCRIPTOR_SIZE;
	}

	public String getName()
	{
		return textArea.getString(name_offset);
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
