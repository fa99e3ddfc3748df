/*
 * Reading of the little-endian numbers and the text of r-code files. A "long" of the r-code
 * format is four bytes, a "short" two; both are read least significant byte first. The
 * preamble of the signature block writes its numbers as ASCII hex digits.
 */
package com.daltelin.core.reflect;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * Static helpers for decoding r-code.
 */
public final class RCodeUtils
{
	private RCodeUtils()
	{
	}

	/**
	 * Reads a four-byte little-endian number.
	 */
	public static int readLong(RandomAccessFile rfile) throws IOException
	{
		byte[] b = new byte[4];
		rfile.read(b);
		return bytesToInt(b[3], b[2], b[1], b[0]);
	}

	/**
	 * Reads a two-byte little-endian number, unsigned.
	 */
	public static int readShort(RandomAccessFile rfile) throws IOException
	{
		byte[] b = new byte[2];
		rfile.read(b);
		return bytesToShort(b[1], b[0]);
	}

	/**
	 * Reads one byte, unsigned.
	 */
	public static int readByte(RandomAccessFile rfile) throws IOException
	{
		return rfile.read() & 0xff;
	}

	/**
	 * @return the number of the four bytes, most significant first.
	 */
	public static int bytesToInt(byte b3, byte b2, byte b1, byte b0)
	{
		return ((b3 & 0xff) << 24) | ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff);
	}

	/**
	 * @return the unsigned number of the two bytes, most significant first.
	 */
	public static int bytesToShort(byte b1, byte b0)
	{
		return ((b1 & 0xff) << 8) | (b0 & 0xff);
	}

	public static int byteToInt(byte b)
	{
		return b & 0xff;
	}

	/**
	 * @return the number that the hex digits spell, e.g. "00A2" gives 162.
	 */
	public static int asciiHexToInt(char[] hex)
	{
		return Integer.parseInt(new String(hex).trim(), 16);
	}

	/**
	 * Reads characters up to a NUL character or the end of the input.
	 */
	public static String getString(InputStreamReader reader) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		int c;
		while ((c = reader.read()) > 0)
		{
			builder.append((char) c);
		}
		return builder.toString();
	}
}
