/*
 * Reads one element descriptor in the version 12 layout after a single seek to elType_offset: the
 * name offset, six reserved bytes, then the index position, privileges and kind.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.ElementDescriptor;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class ElementDescriptorV12 extends ElementDescriptor
{
	public ElementDescriptorV12( TextArea textArea )
	{
		super( textArea );
	}

	public void read( BufferedRandomAccessFile rfile, long elType_offset ) throws IOException
    {
        rfile.seek(elType_offset);
        
        this.name_offset = RCodeUtils.readLong(rfile);
        // Reserved bytes are read only to advance the pointer to the index position.
        byte[] reserved = new byte[6];
        rfile.read(reserved);
        index_position = RCodeUtils.readShort(rfile);
        privileges = RCodeUtils.readShort(rfile);
        kind       = RCodeUtils.readShort(rfile);
    }
}
