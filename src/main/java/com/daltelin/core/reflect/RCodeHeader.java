/*
 * The fixed header at the start of an r-code file: magic number, time stamp, compiler version,
 * sizes of the segment table, signature block, type block and code. The version subclasses read
 * it; the constructor reads it at once. The segment table follows the header and locates the
 * segments that follow the code (see RCodeObject).
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Base of the r-code headers.
 */
public abstract class RCodeHeader
{
	/**
	 * Size of the header up to version 11.
	 */
	public static final int HEADER_SIZE = 68;

	protected BufferedRandomAccessFile rfile;

	protected long header_position;

	protected long magic_number;

	protected long time_stamp;

	protected int md5;

	protected int max_file_number;

	protected int compiler_ver;

	protected boolean demo_version;

	protected int segment_table_size;

	protected long serial_restriction;

	protected long expiration_date;

	protected long signature_size;

	protected long type_block_size;

	protected long rcode_size;

	public RCodeHeader(BufferedRandomAccessFile rfile, long header_position) throws IOException, RCodeReadException
	{
		this.rfile = rfile;
		this.header_position = header_position;
		read();
	}

	public abstract void read() throws IOException, RCodeReadException;

	public abstract void checkVersion() throws RCodeReadException;

	protected int getHeaderSize()
	{
		return HEADER_SIZE;
	}

	public int getCompilerVersion()
	{
		return compiler_ver;
	}

	public long getTimeStamp()
	{
		return time_stamp;
	}

	/**
	 * @return the file position of the segment table, which follows the header.
	 */
	public long getSegmentTablePosition()
	{
		return header_position + getHeaderSize();
	}

	public int getSegmentTableSize()
	{
		return segment_table_size;
	}

	/**
	 * @return the file position of the signature block, which follows the header and the
	 *         segment table.
	 */
	public long getSignaturePosition()
	{
		return getSegmentTablePosition() + segment_table_size;
	}

	public long getSignatureSize()
	{
		return signature_size;
	}

	/**
	 * @return the file position of the type block, which follows the signature block.
	 */
	public long getTypeBlockPosition()
	{
		return getSignaturePosition() + signature_size;
	}

	public long getTypeBlockSize()
	{
		return type_block_size;
	}
}
