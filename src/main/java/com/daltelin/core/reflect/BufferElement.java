/*
 * A buffer of a class in a type block, defined for a temp-table of the class or a database
 * table.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A buffer element. Layout: name, table name and database name offsets (4 each), 6 reserved
 * bytes, flags, crc and private flag (2 each): 24 bytes.
 */
public class BufferElement extends AccessibleClassElement
{
	public static final int BUFFER_DESCRIPTOR_SIZE = 24;

	protected TypeBlock typeBlock;

	protected long table_name_offset;

	protected long database_name_offset;

	protected int buffer_flags;

	protected int crc_value;

	protected int is_private;

	public BufferElement(TypeBlock typeBlock, TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
		this.typeBlock = typeBlock;
	}

	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		name_offset = RCodeUtils.readLong(rfile);
		table_name_offset = RCodeUtils.readLong(rfile);
		database_name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[6]);
		buffer_flags = RCodeUtils.readShort(rfile);
		crc_value = RCodeUtils.readShort(rfile);
		is_private = RCodeUtils.readShort(rfile);
	}

	public int size()
	{
		return BUFFER_DESCRIPTOR_SIZE;
	}

	public String getTableName()
	{
		return textArea.getString(table_name_offset);
	}

	/**
	 * @return the database of a database table, or <code>null</code> for a temp-table.
	 */
	public String getDatabaseName()
	{
		return database_name_offset <= 0 ? null : textArea.getString(database_name_offset);
	}

	public void print()
	{
		System.out.println("Buffer: " + getName() + " for " + getTableName());
	}
}
