/*
 * Reads a version 12 event element: three name offsets, six reserved bytes, then flags, return
 * type and parameter count. That many parameter records follow, each parsed by MethodParameterV12.
 * The parameter list is rebuilt on every read and stored as an IParameter array.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.EventElement;
import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.core.reflect.MethodParameter;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventElementV12 extends EventElement
{
	public EventElementV12( TextArea textArea, IAccessorInformation accessor )
	{
		super( textArea, accessor );
	}

	@Override
	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		
		this.name_offset = RCodeUtils.readLong(rfile); 
		this.t_name_offset = RCodeUtils.readLong(rfile); 
		this.delegate_name_offset = RCodeUtils.readLong(rfile);
		
		byte[] b = new byte[6];
		rfile.read(b); // reserved space
		
		this.event_flags  = RCodeUtils.readShort(rfile);
		this.return_type  = RCodeUtils.readShort(rfile);
		this.parameter_count  = RCodeUtils.readShort(rfile);
        
		List<MethodParameter> parameters = new ArrayList<MethodParameter>();
		// parameters follow the 24-byte event descriptor
		long position = element_position + 24;
        
        long param_position = position;
        // Each parameter is numbered by its index i and read at the previous position plus the
        // previous parameter's size, so the records must be contiguous. A parameter_count of 0
        // gives an empty array.
        for (int i = 0; i < this.parameter_count; i ++) {
        	MethodParameter parameter = new MethodParameterV12( this.textArea, i);
        	parameter.read(rfile, param_position);
            
        	param_position += parameter.size();
        	parameters.add(parameter);
        }
        this.parameters = parameters.toArray(new IParameter[parameters.size()]);
        
	}
}
