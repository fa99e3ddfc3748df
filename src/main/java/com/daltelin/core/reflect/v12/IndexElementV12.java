/*
 * Reads a version 12 index element. Its fixed part holds the name offset, eight skipped bytes, the
 * component count and two one-byte values, primary and key flags, for 4 + 8 + 2 + 1 + 1 = 16
 * bytes. component_count key components follow, each parsed by IndexComponentElementV12.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.IndexComponentElement;
import com.daltelin.core.reflect.IndexElement;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IndexElementV12 extends IndexElement
{
	public IndexElementV12( TextArea textArea )
	{
		super( textArea );
	}

	@Override  
	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		byte[] b = new byte[4];

		// Bytes are passed to bytesToInt from last to first, the same order used for the two-byte
		// count.
		rfile.read(b);
		this.name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);

		// skip 8 bytes
		byte[] skip = new byte[8];
		rfile.read(skip);

		b = new byte[2];
		rfile.read(b);
		this.component_count = RCodeUtils.bytesToShort(b[1], b[0]);

		// primary and key_flags are single bytes, so one one-byte buffer is reused for both.
		b = new byte[1];
		rfile.read(b);
		this.primary = RCodeUtils.byteToInt(b[0]);

		rfile.read(b);
		this.key_flags = RCodeUtils.byteToInt(b[0]);

		// components follow the 16-byte index descriptor
		long element_component_position = element_position + 16;

		// Each component seeks to its own position, and the next position adds that component's
		// size. With 0 components the result is an empty array.
		long index_component_position = element_component_position;        
		List<IndexComponentElement> components = new ArrayList<IndexComponentElement>();
		for (int i = 0; i < this.component_count; i ++) {
			IndexComponentElement component = new IndexComponentElementV12(this.textArea);
			component.read(rfile, index_component_position);

			index_component_position += component.size();
			components.add(component);
		}
		this.indexComponents = components.toArray(new IndexComponentElement[components.size()]);
	} 
}
