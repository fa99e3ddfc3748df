/*
 * One field of an index of a temp-table: the field's position and the sort order.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * An index component. Layout: field position (2), 4 reserved bytes, ascending and flags (1
 * each): 8 bytes.
 */
public class IndexComponentElement
{
	public static final int COMPONENT_DESCRIPTOR_SIZE = 8;

	protected TextArea textArea;

	protected int field_position;

	protected int ascending;

	protected int component_flags;

	public IndexComponentElement(TextArea textArea)
	{
		this.textArea = textArea;
	}

	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		field_position = RCodeUtils.readShort(rfile);
		rfile.read(new byte[4]);
		ascending = RCodeUtils.readByte(rfile);
		component_flags = RCodeUtils.readByte(rfile);
	}

	public int size()
	{
		return COMPONENT_DESCRIPTOR_SIZE;
	}

	public int getFieldPosition()
	{
		return field_position;
	}

	public boolean isAscending()
	{
		return ascending != 0;
	}
}
