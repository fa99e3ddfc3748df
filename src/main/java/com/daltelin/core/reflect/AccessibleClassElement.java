/*
 * Base of the elements of a class's type block. Each element reads itself at a position, knows
 * its size in the file, and takes its access flags from its element descriptor (or from the
 * accessor information its owner builds for it).
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * A type block element with access flags.
 */
public abstract class AccessibleClassElement implements IAccessorInformation
{
	protected TextArea textArea;

	protected IAccessorInformation accessor;

	protected long name_offset;

	public AccessibleClassElement(TextArea textArea, IAccessorInformation accessor)
	{
		this.textArea = textArea;
		this.accessor = accessor;
	}

	public abstract void read(BufferedRandomAccessFile rfile, long position) throws IOException;

	/**
	 * @return the number of bytes the element takes in the file.
	 */
	protected abstract int size();

	protected abstract void print();

	public String getName()
	{
		return textArea.getString(name_offset);
	}

	public boolean isPublic()
	{
		return accessor != null && accessor.isPublic();
	}

	public boolean isProtected()
	{
		return accessor != null && accessor.isProtected();
	}

	public boolean isPrivate()
	{
		return accessor != null && accessor.isPrivate();
	}

	public boolean isPackagePrivate()
	{
		return accessor != null && accessor.isPackagePrivate();
	}

	public boolean isPackageProtected()
	{
		return accessor != null && accessor.isPackageProtected();
	}

	public boolean isStatic()
	{
		return accessor != null && accessor.isStatic();
	}

	public boolean isAbstract()
	{
		return accessor != null && accessor.isAbstract();
	}

	public boolean isSerializable()
	{
		return accessor != null && accessor.isSerializable();
	}

	public boolean isNonSerializable()
	{
		return accessor != null && accessor.isNonSerializable();
	}
}
