/*
 * The type block of a class's r-code: after its header come the element descriptors (16 bytes
 * each), the base type, the implemented interfaces and then the elements, each at the offset its
 * descriptor gives from the end of the interfaces. The version subclasses read the header and
 * the parts whose layout changed; read() walks the whole block.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the type block readers.
 */
public abstract class TypeBlock
{
	protected static final int ELEMENT_DESCRIPTOR_SIZE = 16;

	protected BufferedRandomAccessFile rfile;

	protected long type_block_position;

	protected TypeBlockHeader header;

	protected TextArea textArea;

	protected TypeInformation baseType;

	protected TypeInformation[] interfaces = new TypeInformation[0];

	protected List<ElementDescriptor> elements = new ArrayList<ElementDescriptor>();

	public TypeBlock(BufferedRandomAccessFile rfile, long type_block_position)
	{
		this.rfile = rfile;
		this.type_block_position = type_block_position;
	}

	/**
	 * Reads the header and the text area, once.
	 */
	public abstract void readHeader() throws IOException, RCodeReadException;

	public abstract int getElementCount() throws IOException, RCodeReadException;

	public abstract long getBaseTypePosition() throws IOException, RCodeReadException;

	public abstract void readElement(ElementDescriptor elementDescriptor, long element_position) throws IOException, RCodeReadException;

	/**
	 * @return <code>true</code> to read the private elements too.
	 */
	public abstract boolean readPrivateMembers();

	/**
	 * Reads the whole block: header, base type, interfaces, element descriptors and elements.
	 */
	public void read() throws IOException, RCodeReadException
	{
		readHeader();
		readBaseType();
		readInterfaces();
		elements = readElementDescriptors(type_block_position + header.size(), getElementCount());
		long elementsPosition = getBaseInterfacePosition() + (long) header.interfaces_count * getTypeInformationSize();
		for (ElementDescriptor descriptor : elements)
		{
			if (!descriptor.isPrivate() || readPrivateMembers())
			{
				readElement(descriptor, elementsPosition + descriptor.index_position);
			}
		}
	}

	protected void readBaseType() throws IOException, RCodeReadException
	{
		readHeader();
		baseType = new TypeInformation(textArea);
		baseType.read(rfile, getBaseTypePosition());
	}

	protected int getTypeInformationSize()
	{
		return TypeInformation.TYPE_DESCRIPTOR_SIZE;
	}

	protected long getBaseInterfacePosition() throws IOException, RCodeReadException
	{
		return getBaseTypePosition() + getTypeInformationSize();
	}

	protected void readInterfaces() throws IOException, RCodeReadException
	{
		List<TypeInformation> list = new ArrayList<TypeInformation>();
		long position = getBaseInterfacePosition();
		for (int i = 0; i < header.interfaces_count; i++)
		{
			TypeInformation type = new TypeInformation(textArea);
			type.read(rfile, position);
			position += getTypeInformationSize();
			list.add(type);
		}
		interfaces = list.toArray(new TypeInformation[list.size()]);
	}

	protected List<ElementDescriptor> readElementDescriptors(long elementHeaderPosition, int numberOfElements) throws IOException, RCodeReadException
	{
		List<ElementDescriptor> list = new ArrayList<ElementDescriptor>();
		long position = elementHeaderPosition;
		for (int i = 0; i < numberOfElements; i++)
		{
			ElementDescriptor descriptor = new ElementDescriptor(textArea);
			descriptor.read(rfile, position);
			list.add(descriptor);
			position += ELEMENT_DESCRIPTOR_SIZE;
		}
		return list;
	}

	public TypeBlockHeader getHeader()
	{
		return header;
	}

	public TypeInformation getBaseType()
	{
		return baseType;
	}

	public TypeInformation[] getInterfaces()
	{
		return interfaces.clone();
	}

	public List<ElementDescriptor> getElements()
	{
		return new ArrayList<ElementDescriptor>(elements);
	}
}
