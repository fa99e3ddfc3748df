/*
 * Reads a version 12 method element: a 56-byte fixed descriptor with name and type name offsets,
 * method bits, return type, parameter count and extent, followed by param_count parameter records
 * parsed by MethodParameterV12. Package-level visibility comes from two bits in method_bits unless
 * an accessor is present, in which case the accessor answers. size adds the parameter sizes to the
 * fixed length, so it covers the same bytes that read walks through.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.core.reflect.MethodElement;
import com.daltelin.core.reflect.MethodParameter;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MethodElementV12 extends MethodElement
{	
	/**
	 * Bit masks tested against method_bits only when no accessor is set. Both can be set at once;
	 * method_bits 0xC000 makes both checks true.
	 */
	public static final int PACKAGE_PROTECTED_METHOD = 0x4000;
	public static final int PACKAGE_PRIVATE_METHOD = 0x8000;
	public static final int METHOD_DESCRIPTOR_SIZE_V12	= 56;
	
	public MethodElementV12( TextArea textArea, IAccessorInformation accessor )
	{
		super(textArea, accessor);
	}
	
	/**
	 * An accessor, when present, takes precedence over method_bits. With none, the answer is
	 * whether bit 0x8000 is set, so 0x8001 gives true and 0x4000 gives false.
	 */
	@Override
	public boolean isPackagePrivate() 
	{
		if ( (accessor == null) )
		{
			// package level
			if ( (method_bits & PACKAGE_PRIVATE_METHOD) != 0) 
				return true;
			else
				return false; 
		}
		else
			return accessor.isPackagePrivate();		
	}

	/**
	 * Same rule as isPackagePrivate but with bit 0x4000: method_bits 0x4000 gives true, while
	 * 0x8000 alone gives false.
	 */
	@Override
	public boolean isPackageProtected() 
	{
		if ( (accessor == null) )
		{
			// package level
			if ( (method_bits & PACKAGE_PROTECTED_METHOD) != 0) 
				return true;
			else
				return false; 
		}
		else
			return accessor.isPackageProtected();		
	}
	
	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		this.name_offset = RCodeUtils.readLong(rfile);
		this.type_name_offset = RCodeUtils.readLong(rfile);
		byte[] skip = new byte[6];
		rfile.read(skip);
		this.method_bits = RCodeUtils.readShort(rfile);
		this.return_type = RCodeUtils.readShort(rfile);
		this.param_count = RCodeUtils.readShort(rfile);
		skip = new byte[2];
		rfile.read(skip);
		this.extent = RCodeUtils.readShort(rfile);
		
		// The 32 spare bytes end the fixed part at METHOD_DESCRIPTOR_SIZE_V12, where the
		// parameters begin.
		skip = new byte[32]; // spare bytes
        rfile.read(skip);
		
		List<MethodParameter> parameters = new ArrayList<MethodParameter>();
		long position = element_position + METHOD_DESCRIPTOR_SIZE_V12;
        
        long param_position = position;
        // Parameters are contiguous: each is numbered by its index, and the next one starts at the
        // previous position plus its size.
        for (int i = 0; i < this.param_count; i ++) {
            MethodParameter parameter = new MethodParameterV12( this.textArea, i);
            parameter.read(rfile, param_position);
            
            param_position += parameter.size();
            parameters.add(parameter);
        }
        this.parameters = parameters.toArray(new IParameter[parameters.size()]);
	}
	
	/**
	 * Needs read to have run, since parameters is filled there. For two parameters of 20 bytes
	 * each the result is 56 + 40 = 96.
	 */
	public int size()
	{
		int nSize = METHOD_DESCRIPTOR_SIZE_V12;
		
		for (int i = 0; i < this.parameters.length; i++)
		{
			MethodParameter p = (MethodParameter) this.parameters[i];
			nSize += p.size();
		}
		
		return nSize;
	}
	
}
