/*
 * A dataset of a class in a type block: its buffers and data-relations.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A dataset element. Layout: name offset (4), 10 reserved bytes, buffer count, relation count,
 * private flag, flags and crc (2 each): 24 bytes, followed by one 4-byte name offset per buffer
 * and the relations.
 */
public class DatasetElement extends AccessibleClassElement
{
	public static final int DATASET_DESCRIPTOR_SIZE = 24;

	protected int buffer_count;

	protected int relationship_count;

	protected int is_private;

	protected int dataset_flags;

	protected int crc_value;

	protected int[] buffer_name_offsets = new int[0];

	protected DataRelationElement[] relations = new DataRelationElement[0];

	public DatasetElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[10]);
		buffer_count = RCodeUtils.readShort(rfile);
		relationship_count = RCodeUtils.readShort(rfile);
		is_private = RCodeUtils.readShort(rfile);
		dataset_flags = RCodeUtils.readShort(rfile);
		crc_value = RCodeUtils.readShort(rfile);
		long bufferPosition = element_position + DATASET_DESCRIPTOR_SIZE;
		rfile.seek(bufferPosition);
		buffer_name_offsets = new int[buffer_count];
		for (int i = 0; i < buffer_count; i++)
		{
			buffer_name_offsets[i] = RCodeUtils.readLong(rfile);
		}
		List<DataRelationElement> list = new ArrayList<DataRelationElement>();
		long position = bufferPosition + getBuffersSize();
		for (int i = 0; i < relationship_count; i++)
		{
			DataRelationElement relation = new DataRelationElement(textArea);
			relation.read(rfile, position);
			position += relation.size();
			list.add(relation);
		}
		relations = list.toArray(new DataRelationElement[list.size()]);
	}

	/**
	 * @return the bytes taken by the buffer name offsets.
	 */
	public long getBuffersSize()
	{
		return 4L * buffer_count;
	}

	public int size()
	{
		int size = DATASET_DESCRIPTOR_SIZE + (int) getBuffersSize();
		for (DataRelationElement relation : relations)
		{
			size += relation.size();
		}
		return size;
	}

	public String[] getBufferNames()
	{
		String[] names = new String[buffer_count];
		for (int i = 0; i < buffer_count; i++)
		{
			names[i] = textArea.getString(buffer_name_offsets[i]);
		}
		return names;
	}

	public DataRelationElement[] getRelations()
	{
		return relations.clone();
	}

	public void print()
	{
		System.out.println("Dataset: " + getName() + " buffers " + buffer_count + " relations " + relationship_count);
	}
}
