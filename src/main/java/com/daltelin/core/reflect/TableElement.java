/*
 * A temp-table of a class in a type block: its name, the name of its before-table, its fields
 * and its indexes.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A temp-table element. Layout: name offset and before-table name offset (4 each), 4 reserved
 * bytes, field count, index count, flags, crc, private flag, index component count (2 each):
 * 24 bytes, followed by the fields and the indexes.
 */
public class TableElement extends AccessibleClassElement
{
	/**
	 * Size of the fixed part that read decodes before the first field: three 4-byte values and six
	 * 2-byte values, 12 + 12 = 24.
	 */
	public static final int TABLE_DESCRIPTOR_SIZE = 24;

	/**
	 * Offset in the text area; getBeforeTableName treats 0 or below as no before-table.
	 */
	protected long before_name_offset;

	protected int field_count;

	protected int index_count;

	protected int table_flags;

	protected int crc_value;

	protected int is_private;

	protected int index_component_count;

	protected VariableElement[] fields = new VariableElement[0];

	protected IndexElement[] indexes = new IndexElement[0];

	public TableElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	/**
	 * Fields and then indexes lie packed right after the fixed part, and each element's size moves
	 * position on, so with two 24-byte fields the first index is read at elementPosition + 72.
	 */
	public void read(BufferedRandomAccessFile rfile, long elementPosition) throws IOException
	{
		rfile.seek(elementPosition);
		name_offset = RCodeUtils.readLong(rfile);
		before_name_offset = RCodeUtils.readLong(rfile);
		// Skips the four reserved bytes so that field_count is read at offset 12.
		rfile.read(new byte[4]);
		field_count = RCodeUtils.readShort(rfile);
		index_count = RCodeUtils.readShort(rfile);
		table_flags = RCodeUtils.readShort(rfile);
		crc_value = RCodeUtils.readShort(rfile);
		is_private = RCodeUtils.readShort(rfile);
		index_component_count = RCodeUtils.readShort(rfile);
		long position = elementPosition + TABLE_DESCRIPTOR_SIZE;
		List<VariableElement> fieldList = new ArrayList<VariableElement>();
		for (int i = 0; i < field_count; i++)
		{
			// Each field gets its own accessor, which carries over this table's static, abstract
			// and serialization flags.
			VariableElement field = new VariableElement(textArea, new AccessorInformation(true, false, isStatic(), isAbstract(), isSerializable(), isNonSerializable()));
			field.read(rfile, position);
			position += field.size();
			fieldList.add(field);
		}
		// size() sums these arrays, so it matches the bytes read only after read has run; before
		// that it gives 24.
		fields = fieldList.toArray(new VariableElement[fieldList.size()]);
		List<IndexElement> indexList = new ArrayList<IndexElement>();
		for (int i = 0; i < index_count; i++)
		{
			IndexElement index = new IndexElement(textArea);
			index.read(rfile, position);
			position += index.size();
			indexList.add(index);
		}
		indexes = indexList.toArray(new IndexElement[indexList.size()]);
	}

	public int size()
	{
		int size = TABLE_DESCRIPTOR_SIZE;
		for (VariableElement field : fields)
		{
			size += field.size();
		}
		for (IndexElement index : indexes)
		{
			size += index.size();
		}
		return size;
	}

	public String getBeforeTableName()
	{
		// An offset outside the text area also gives null, through TextArea.getString.
		return before_name_offset <= 0 ? null : textArea.getString(before_name_offset);
	}

	public VariableElement[] getFields()
	{
		// A shallow copy: callers can't replace entries of this table's array, but they share the
		// field objects.
		return fields.clone();
	}

	public IndexElement[] getIndexes()
	{
		return indexes.clone();
	}

	public void print()
	{
		System.out.println("Temp-table: " + getName() + " fields " + fields.length + " indexes " + indexes.length);
	}
}
