/*
 * Reads the fixed fields of a version 12 buffer element in one forward pass after a single seek:
 * three name offsets, six reserved bytes, then flags, CRC and a private marker.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.BufferElement;
import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.reflect.TypeBlock;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class BufferElementV12 extends BufferElement
{

	public BufferElementV12( TypeBlock typeBlock, TextArea textArea, IAccessorInformation accessor )
	{
		super( typeBlock, textArea, accessor );
	}

	/**
	 * The field order must match the file layout exactly, since no position is recomputed between
	 * reads; the reserved bytes are read only to move the file pointer past them.
	 */
	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
        this.name_offset = RCodeUtils.readLong(rfile);
        this.table_name_offset = RCodeUtils.readLong(rfile);
        this.database_name_offset = RCodeUtils.readLong(rfile);
        byte[] reserved = new byte[6];
        rfile.read(reserved);
        this.buffer_flags = RCodeUtils.readShort(rfile);
        this.crc_value = RCodeUtils.readShort(rfile);
        this.is_private = RCodeUtils.readShort(rfile);
	}
}
