/*
 * A query of a class in a type block, with the names of its buffers.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A query element. Layout: name offset (4), 10 reserved bytes, buffer count, private flag,
 * cache size, flags and crc (2 each): 24 bytes, followed by one 4-byte name offset per buffer.
 */
public class QueryElement extends AccessibleClassElement
{
	public static final int QUERY_DESCRIPTOR_SIZE = 24;

	protected int buffer_count;

	protected int is_private;

	protected int cache_size;

	protected int query_flag;

	protected int crc_value;

	protected int[] buffer_name_offsets = new int[0];

	public QueryElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	public void read(BufferedRandomAccessFile rfile, long elementPosition) throws IOException
	{
		rfile.seek(elementPosition);
		name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[10]);
		buffer_count = RCodeUtils.readShort(rfile);
		is_private = RCodeUtils.readShort(rfile);
		cache_size = RCodeUtils.readShort(rfile);
		query_flag = RCodeUtils.readShort(rfile);
		crc_value = RCodeUtils.readShort(rfile);
		rfile.seek(elementPosition + QUERY_DESCRIPTOR_SIZE);
		buffer_name_offsets = new int[buffer_count];
		for (int i = 0; i < buffer_count; i++)
		{
			buffer_name_offsets[i] = RCodeUtils.readLong(rfile);
		}
	}

	public int size()
	{
		return QUERY_DESCRIPTOR_SIZE + 4 * buffer_count;
	}

	public String[] getBufferNames()
	{
		String[] names = new String[buffer_count];
		for (int i = 0; i < buffer_count; i++)
		{
			names[i] = textArea.getString(buffer_name_offsets[i]);
		}
		return names;
	}

	public void print()
	{
		System.out.println("Query: " + getName() + " buffers " + buffer_count);
	}
}
