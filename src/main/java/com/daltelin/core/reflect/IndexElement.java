/*
 * An index of a temp-table: its name, whether it is primary, and its components.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An index element. Layout: name offset (4), 8 reserved bytes, component count (2), primary and
 * key flags (1 each): 16 bytes, followed by the components.
 */
public class IndexElement
{
	/**
	 * Sum of the fixed fields: 4 name offset, 8 reserved, 2 component count, 1 primary, 1 key
	 * flags.
	 */
	public static final int INDEX_DESCRIPTOR_SIZE = 16;

	protected TextArea textArea;

	protected long name_offset;

	protected int component_count;

	protected int primary;

	protected int key_flags;

	/**
	 * Starts empty, so before read() size() gives 16 and getIndexComponents() gives an empty
	 * array.
	 */
	protected IndexComponentElement[] indexComponents = new IndexComponentElement[0];

	public IndexElement(TextArea textArea)
	{
		this.textArea = textArea;
	}

	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[8]);
		component_count = RCodeUtils.readShort(rfile);
		primary = RCodeUtils.readByte(rfile);
		key_flags = RCodeUtils.readByte(rfile);
		List<IndexComponentElement> components = new ArrayList<IndexComponentElement>();
		// Components follow the descriptor back to back, 8 bytes each; with 3 components they
		// start at +16, +24 and +32.
		long position = element_position + INDEX_DESCRIPTOR_SIZE;
		for (int i = 0; i < component_count; i++)
		{
			IndexComponentElement component = new IndexComponentElement(textArea);
			// The component seeks to its own position, so the file pointer left by the previous
			// read does not matter.
			component.read(rfile, position);
			position += component.size();
			components.add(component);
		}
		indexComponents = components.toArray(new IndexComponentElement[components.size()]);
	}

	/**
	 * Counts the components actually read: 2 components give 16 + 2 * 8 = 32.
	 */
	public int size()
	{
		int size = INDEX_DESCRIPTOR_SIZE;
		for (IndexComponentElement component : indexComponents)
		{
			size += component.size();
		}
		return size;
	}

	public String getName()
	{
		return textArea.getString(name_offset);
	}

	public boolean isPrimary()
	{
		// Any nonzero byte counts as primary.
		return primary != 0;
	}

	public IndexComponentElement[] getIndexComponents()
	{
		// The clone is shallow: callers can reorder their copy, but the component objects are
		// shared.
		return indexComponents.clone();
	}
}
