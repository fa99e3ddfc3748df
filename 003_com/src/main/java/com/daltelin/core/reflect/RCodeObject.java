/*
 * An r-code file, or an r-code member of a procedure library at an offset: reads the header,
 * chooses the reader of the compiler version (11 or 12), and reads the signature block and, for
 * a class, the type block.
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
	 * Reads the header, the signature block and, for a class, the type block.
	 */
	public void readEverything(BufferedRandomAccessFile rfile, long offset) throws IOException, RCodeReadException
	{
		rfile.seek(offset + COMPILER_VERSION_OFFSET);
		boolean v12 = RCodeUtils.readShort(rfile) >= RCodeHeaderV12.CRVERS120;
		header = v12 ? new RCodeHeaderV12(rfile, offset) : new RCodeHeaderV11(rfile, offset);
		classInfo = null;
		signature = null;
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
	 * Drops what was read.
	 */
	public void dispose()
	{
		header = null;
		classInfo = null;
		signature = null;
	}
}
