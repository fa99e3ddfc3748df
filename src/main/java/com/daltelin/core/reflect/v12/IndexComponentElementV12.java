/*
 * Reads one key component of an index: the field position, four skipped bytes, then an ascending
 * marker and component flags read as single bytes.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.IndexComponentElement;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class IndexComponentElementV12 extends IndexComponentElement
{
	public IndexComponentElementV12( TextArea textArea )
	{
		super( textArea );
	}

	/**
	 * Seeking first lets IndexElementV12 call this for consecutive components, stepping by each
	 * component's size.
	 */
	@Override
	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);

		this.field_position = RCodeUtils.readShort(rfile);

		byte[] skip = new byte[4];
		rfile.read(skip);

		this.ascending = RCodeUtils.readByte(rfile);
		this.component_flags  = RCodeUtils.readByte(rfile);
	}
}
