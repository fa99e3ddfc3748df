/*
 * Reads a version 12 data source element. Its fixed part holds three four-byte offsets, six
 * skipped bytes and three two-byte values. One four-byte name offset per buffer follows directly
 * after it. Each multibyte value is assembled by passing the bytes just read to RCodeUtils in
 * reverse order.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.DataSourceElement;
import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class DataSourceElementV12 extends DataSourceElement
{
    
	public DataSourceElementV12( TextArea textArea, IAccessorInformation accessor )
	{
		super( textArea, accessor );
	}
	
	@Override
	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		// One four-byte buffer is reused for each offset; b[3] down to b[0] are passed, so the
		// last byte read becomes the first argument.
		byte[] b = new byte[4];
		//offset 0
        rfile.read(b); 
        this.name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
        
        //offset 4
        rfile.read(b); 
        this.query_name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
        
        //offset 8
        rfile.read(b); 
        this.key_component_names_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
        
        //offset 12
        byte[] skip = new byte[6];
        rfile.read(skip);
        
        // Get the count of buffers
        b = new byte[2];
        rfile.read(b); 
        this.buffer_count = RCodeUtils.bytesToShort(b[1], b[0]);
        
        // Now read the flags
        rfile.read(b); 
        this.datasource_flags = RCodeUtils.bytesToShort(b[1], b[0]);
        
        // and LAST, read the crc value
        rfile.read(b); 
        this.crc_value = RCodeUtils.bytesToShort(b[1], b[0]);
        
        // The fixed part ends at 4 + 4 + 4 + 6 + 2 + 2 + 2 = 24 bytes, so the buffer offsets start
        // there. The explicit seek repositions the file pointer even though the reads above end at
        // the same place.
        long base_buffer_position = element_position + 24; 
        
        // buffer name offsets follow the fixed part
        this.buffer_name_offsets = new int[this.buffer_count];
        
        rfile.seek(base_buffer_position);
        b = new byte[4];
        // A buffer_count of 0 leaves an empty array, and no further bytes are read.
        for (int i = 0; i < this.buffer_count; i++) {
            rfile.read(b);
            this.buffer_name_offsets[i] = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
        }
	}	
}
