/*
 * A data-source of a class in a type block: its query, key fields and buffers.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A data-source element. Layout: name, query name and key component names offsets (4 each), 6
 * reserved bytes, buffer count, flags and crc (2 each): 24 bytes, followed by one 4-byte name
 * offset per buffer.
 */
public class DataSourceElement extends AccessibleClassElement
{
	public static final int DATASOURCE_DESCRIPTOR_SIZE = 24;

	protected long query_name_offset;

	protected long key_component_names_offset;

	protected int buffer_count;

	protected int datasource_flags;

	protected int crc_value;

	protected int[] buffer_name_offsets = new int[0];

	public DataSourceElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		name_offset = RCodeUtils.readLong(rfile);
		query_name_offset = RCodeUtils.readLong(rfile);
		key_component_names_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[6]);
		buffer_count = RCodeUtils.readShort(rfile);
		datasource_flags = RCodeUtils.readShort(rfile);
		crc_value = RCodeUtils.readShort(rfile);
		rfile.seek(element_position + DATASOURCE_DESCRIPTOR_SIZE);
		buffer_name_offsets = new int[buffer_count];
		for (int i = 0; i < buffer_count; i++)
		{
			buffer_name_offsets[i] = RCodeUtils.readLong(rfile);
		}
	}

	public int size()
	{
		return DATASOURCE_DESCRIPTOR_SIZE + 4 * buffer_count;
	}

	public String getQueryName()
	{
		return query_name_offset <= 0 ? null : textArea.getString(query_name_offset);
	}

	public void print()
	{
		System.out.println("Data-source: " + getName() + " buffers " + buffer_count);
	}
}
