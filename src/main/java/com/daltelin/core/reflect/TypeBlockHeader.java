/*
 * The header of the type block of a class's r-code: the element counts, the offsets of the
 * class name and the text area, and the digests. The version subclasses read it; the
 * constructor reads it at once.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Base of the type block headers.
 */
public abstract class TypeBlockHeader
{
	protected BufferedRandomAccessFile rfile;

	protected long type_block_header_position;

	public int type_block_version;

	public long type_block_size;

	public int public_element_count;

	public int protected_element_count;

	public int private_element_count;

	public int package_protected_element_count;

	public int package_private_element_count;

	public int constructor_count;

	public int interfaces_count;

	public long cs_flag;

	public long text_area_size;

	public long x_info_size;

	public long name_offset;

	public long assembly_name_offset;

	public long text_area_offset;

	public byte[] private_digest;

	public byte[] comp_digest;

	protected TextArea textArea;

	public TypeBlockHeader(BufferedRandomAccessFile rfile, long type_block_header_position) throws IOException, RCodeReadException
	{
		this.rfile = rfile;
		this.type_block_header_position = type_block_header_position;
		read();
	}

	public abstract void read() throws IOException, RCodeReadException;

	public abstract int size();

	public void setTextArea(TextArea textArea)
	{
		this.textArea = textArea;
	}

	/**
	 * @return the full name of the class.
	 */
	public String getName()
	{
		return textArea == null ? null : textArea.getString(name_offset);
	}

	/**
	 * @return the assembly of a .NET-derived class, or <code>null</code>.
	 */
	public String getAssemblyName()
	{
		return textArea == null || assembly_name_offset <= 0 ? null : textArea.getString(assembly_name_offset);
	}
}
