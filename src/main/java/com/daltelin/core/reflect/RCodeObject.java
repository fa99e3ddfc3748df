/*
 * An r-code file, or an r-code member of a procedure library at an offset: reads the header,
 * chooses the reader of the compiler version (11 or 12), and reads the signature block and, for
 * a class, the type block. The segment table that follows the header holds, for each segment
 * after the code, its position from the start of the r-code object and its size (4 bytes each);
 * the first entry is the debug segment (DebugBlock). An empty table, or a debug segment of size
 * 0, means that the r-code has no debug information.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.reflect.v11.RCodeHeaderV11;
import com.daltelin.core.reflect.v11.SignatureBlockV11;
import com.daltelin.core.reflect.v11.TypeBlockV11;
import com.daltelin.core.reflect.v12.RCodeHeaderV12;
import com.daltelin.core.reflect.v12.TypeBlockV12;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;

/**
 * The content of one r-code object.
 */
public class RCodeObject
{
	/**
	 * Offset of the compiler version in the header.
	 */
	private static final int COMPILER_VERSION_OFFSET = 14;

	private RCodeHeader header;

	private RCodeClassInfo classInfo;

	private SignatureBlock signature;

	private DebugBlock debug;

	public RCodeObject()
	{
	}

	/**
	 * Reads the r-code file; the file is closed afterwards.
	 */
	public RCodeObject(File file) throws IOException, RCodeReadException
	{
		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(file, "r"))
		{
			readEverything(rfile, 0);
		}
	}

	/**
	 * Reads the r-code object at the offset of an open file.
	 */
	public RCodeObject(BufferedRandomAccessFile rfile, long offset) throws IOException, RCodeReadException
	{
		readEverything(rfile, offset);
	}

	/**
	 * Reads the header, the signature block, for a class the type block, and the debug segment.
	 */
	public void readEverything(BufferedRandomAccessFile rfile, long offset) throws IOException, RCodeReadException
	{
		rfile.seek(offset + COMPILER_VERSION_OFFSET);
		boolean v12 = RCodeUtils.readShort(rfile) >= RCodeHeaderV12.CRVERS120;
		header = v12 ? new RCodeHeaderV12(rfile, offset) : new RCodeHeaderV11(rfile, offset);
		classInfo = null;
		signature = null;
		debug = null;
		if (header.getSignatureSize() > 0)
		{
			signature = new SignatureBlockV11(this);
			signature.read(rfile, header.getSignaturePosition(), (int) header.getSignatureSize());
		}
		if (header.getTypeBlockSize() > 0)
		{
			TypeBlock typeBlock = v12 ? new TypeBlockV12(rfile, header.getTypeBlockPosition())
					: new TypeBlockV11(rfile, header.getTypeBlockPosition());
			typeBlock.read();
			classInfo = new RCodeClassInfo(typeBlock);
		}
		if (header.getSegmentTableSize() >= 8)
		{
			rfile.seek(header.getSegmentTablePosition());
			long position = RCodeUtils.readLong(rfile);
			int size = RCodeUtils.readLong(rfile);
			if (size > 0)
			{
				debug = new DebugBlock(rfile, offset + position, size);
			}
		}
	}

	public RCodeHeader getHeader()
	{
		return header;
	}

	/**
	 * @return <code>true</code> when the r-code is that of a class.
	 */
	public boolean isClass()
	{
		return classInfo != null;
	}

	/**
	 * @return the class information, or <code>null</code> for the r-code of a procedure.
	 */
	public RCodeClassInfo getClassInfo()
	{
		return classInfo;
	}

	/**
	 * @return the signatures of the main block, internal procedures and functions, or
	 *         <code>null</code> when the r-code has none.
	 */
	public SignatureBlock getSignature()
	{
		return signature;
	}

	/**
	 * @param create when <code>true</code>, an r-code without debug information gives an empty
	 *            debug block instead of <code>null</code>.
	 * @return the debug information: the files that the compile used.
	 */
	public DebugBlock getDebug(boolean create)
	{
		return debug == null && create ? new DebugBlock() : debug;
	}

	/**
	 * Drops what was read.
	 */
	public void dispose()
	{
		header = null;
		classInfo = null;
		signature = null;
		debug = null;
	}
}
