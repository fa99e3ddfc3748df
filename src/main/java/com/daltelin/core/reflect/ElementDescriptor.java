/*
 * The 16-byte descriptor of one element of a type block: the offset of its name, its position,
 * its privileges and its kind (method, variable, temp-table, buffer, query, dataset,
 * data-source, property, event). After the element itself is read, the descriptor holds it.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Descriptor of a type block element; its privileges are the element's access flags.
 */
public class ElementDescriptor implements IAccessorInformation
{
	public static final int PRIV_PUBLIC = 0x01;

	public static final int PRIV_PROTECTED = 0x02;

	public static final int PRIV_PRIVATE = 0x04;

	public static final int PRIV_STATIC = 0x08;

	public static final int PRIV_ABSTRACT = 0x10;

	public static final int PRIV_SERIALIZABLE = 0x20;

	public static final int PRIV_NON_SERIALIZABLE = 0x40;

	public static final int PRIV_PACKAGE_PRIVATE = 0x80;

	public static final int PRIV_PACKAGE_PROTECTED = 0x100;

	protected TextArea textArea;

	protected long name_offset;

	protected int index_position;

	protected int privileges;

	protected int kind;

	private AccessibleClassElement element;

	public ElementDescriptor(TextArea textArea)
	{
		this.textArea = textArea;
	}

	/**
	 * Reads the descriptor: name offset (4), 6 reserved bytes, index position, privileges and
	 * kind (2 each).
	 */
	public void read(BufferedRandomAccessFile rfile, long position) throws IOException
	{
		rfile.seek(position);
		name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[6]);
		index_position = RCodeUtils.readShort(rfile);
		privileges = RCodeUtils.readShort(rfile);
		kind = RCodeUtils.readShort(rfile);
	}

	public int getKind()
	{
		return kind;
	}

	public String getName()
	{
		return textArea.getString(name_offset);
	}

	public AccessibleClassElement getElement()
	{
		return element;
	}

	public void setElement(AccessibleClassElement element)
	{
		this.element = element;
	}

	private boolean has(int flag)
	{
		return (privileges & flag) != 0;
	}

	public boolean isPublic()
	{
		return has(PRIV_PUBLIC);
	}

	public boolean isProtected()
	{
		return has(PRIV_PROTECTED);
	}

	public boolean isPrivate()
	{
		return has(PRIV_PRIVATE);
	}

	public boolean isPackagePrivate()
	{
		return has(PRIV_PACKAGE_PRIVATE);
	}

	public boolean isPackageProtected()
	{
		return has(PRIV_PACKAGE_PROTECTED);
	}

	public boolean isStatic()
	{
		return has(PRIV_STATIC);
	}

	public boolean isAbstract()
	{
		return has(PRIV_ABSTRACT);
	}

	public boolean isSerializable()
	{
		return has(PRIV_SERIALIZABLE);
	}

	public boolean isNonSerializable()
	{
		return has(PRIV_NON_SERIALIZABLE);
	}
}
