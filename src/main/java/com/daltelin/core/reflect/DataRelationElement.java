/*
 * A data-relation of a dataset: the parent and child buffers, its name and its field pairs.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A data-relation. Layout: parent buffer, child buffer, name and field pairs offsets (4 each), 4
 * reserved bytes, pair count and flags (2 each): 24 bytes.
 */
public class DataRelationElement
{
	public static final int RELATION_DESCRIPTOR_SIZE = 24;

	protected TextArea textArea;

	protected long parent_buffer_name_offset;

	protected long child_buffer_name_offset;

	protected long name_offset;

	protected long field_pairs_offset;

	protected int pair_count;

	protected int relation_flags;

	public DataRelationElement(TextArea textArea)
	{
		this.textArea = textArea;
	}

	public void read(BufferedRandomAccessFile rfile, long relation_offset) throws IOException
	{
		rfile.seek(relation_offset);
		parent_buffer_name_offset = RCodeUtils.readLong(rfile);
		child_buffer_name_offset = RCodeUtils.readLong(rfile);
		name_offset = RCodeUtils.readLong(rfile);
		field_pairs_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[4]);
		pair_count = RCodeUtils.readShort(rfile);
		relation_flags = RCodeUtils.readShort(rfile);
	}

	public int size()
	{
		return RELATION_DESCRIPTOR_SIZE;
	}

	public String getName()
	{
		return textArea.getString(name_offset);
	}

	public String getParentBufferName()
	{
		return textArea.getString(parent_buffer_name_offset);
	}

	public String getChildBufferName()
	{
		return textArea.getString(child_buffer_name_offset);
	}

	/**
	 * @return the field pairs as the text area holds them, "parent,child,…".
	 */
	public String getFieldPairs()
	{
		return textArea.getString(field_pairs_offset);
	}
}
