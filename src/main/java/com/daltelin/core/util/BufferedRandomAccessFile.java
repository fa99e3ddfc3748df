/*
 * A random access file with a read buffer. The r-code readers read many small fields after
 * seeking; the buffer serves them from memory and refills only when a read leaves it.
 */
package com.daltelin.core.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A read-buffered RandomAccessFile. Writing is not buffered and not used.
 */
public class BufferedRandomAccessFile extends RandomAccessFile
{
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private final byte[] buffer;

	/**
	 * File offset of buffer[0].
	 */
	private long bufferStart = 0;

	/**
	 * Number of valid bytes in the buffer.
	 */
	private int bufferLength = 0;

	/**
	 * The logical file pointer.
	 */
	private long position = 0;

	public BufferedRandomAccessFile(File file, String mode) throws IOException
	{
		this(file, mode, DEFAULT_BUFFER_SIZE);
	}

	public BufferedRandomAccessFile(File file, String mode, int bufferSize) throws IOException
	{
		super(file, mode);
		this.buffer = new byte[bufferSize];
	}

	private boolean fill() throws IOException
	{
		super.seek(position);
		bufferStart = position;
		bufferLength = Math.max(super.read(buffer, 0, buffer.length), 0);
		return bufferLength > 0;
	}

	private boolean inBuffer()
	{
		return position >= bufferStart && position < bufferStart + bufferLength;
	}

	@Override
	public int read() throws IOException
	{
		if (!inBuffer() && !fill())
		{
			return -1;
		}
		return buffer[(int) (position++ - bufferStart)] & 0xff;
	}

	@Override
	public int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int done = 0;
		while (done < len)
		{
			if (!inBuffer() && !fill())
			{
				break;
			}
			int offset = (int) (position - bufferStart);
			int n = Math.min(len - done, bufferLength - offset);
			System.arraycopy(buffer, offset, b, off + done, n);
			position += n;
			done += n;
		}
		return done == 0 && len > 0 ? -1 : done;
	}

	@Override
	public void seek(long pos) throws IOException
	{
		position = pos;
	}

	@Override
	public long getFilePointer()
	{
		return position;
	}
}
