/*
 * Reads a 24-byte variable record (4 + 4 + 6 + 5 * 2), taking each field in sequence from the
 * given position without checking the values read.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.reflect.VariableElement;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/*
 * Layout: name offset, type name offset, 6 bytes padding, data type,
 * record position, extent, flags, full name length.
 */
public class VariableElementV12 extends VariableElement {

	public VariableElementV12 (TextArea textArea,  IAccessorInformation accessor ) {
		super (textArea, accessor);	
	}

	@Override
	public void read(BufferedRandomAccessFile rfile, long elementPosition) throws IOException {
		// Seeks first, so callers can pass any position; TableElementV12 passes computed positions
		// and PropertyElementV12 passes the current file pointer.
		rfile.seek(elementPosition);		
		name_offset = RCodeUtils.readLong(rfile);	
		type_name_offset = RCodeUtils.readLong(rfile);	
		rfile.read(new byte[6]); // padding
		data_type  = RCodeUtils.readShort(rfile);								
		record_position  = RCodeUtils.readShort(rfile);								
		extent = RCodeUtils.readShort(rfile);			
		flags  = RCodeUtils.readShort(rfile);
		full_name_length  = RCodeUtils.readShort(rfile);                
	}

}
