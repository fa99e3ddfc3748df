/*
 * Reads one parameter record in the version 12 layout after a single seek, filling name offsets,
 * type, mode, extent, data type, CRC, flags and full name length in file order. MethodElementV12
 * and EventElementV12 call it for each parameter in turn and use the inherited size to step to the
 * next record.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.MethodParameter;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class MethodParameterV12 extends MethodParameter
{	
    /**
     * Creates a parameter with the given parameter number.
     */
	public MethodParameterV12(TextArea textArea, int parameterNum) 
    {
    	super(textArea, parameterNum);
    }

    public void read(BufferedRandomAccessFile rfile, long parameter_offset) throws IOException
    {
        rfile.seek(parameter_offset);
        
        this.argument_name_offset = RCodeUtils.readLong(rfile);
        this.name_offset = RCodeUtils.readLong(rfile);
        // Two reserved bytes sit between the name offsets and the parameter type; reading them
        // keeps every later field at its position.
        byte[] skip = new byte[2]; // 2 reserved bytes
        rfile.read(skip);
        this.parameter_type = RCodeUtils.readShort(rfile);
        this.parameter_mode = RCodeUtils.readShort(rfile);
        this.extent = RCodeUtils.readShort(rfile);
        this.data_type = RCodeUtils.readShort(rfile);
        this.crc_value = RCodeUtils.readShort(rfile);
        this.parameter_flags = RCodeUtils.readShort(rfile);
        this.full_name_length = RCodeUtils.readShort(rfile);
    }
  
}
