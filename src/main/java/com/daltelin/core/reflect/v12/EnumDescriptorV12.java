/*
 * Holds one enum member entry: eight raw value bytes, a duplicate index and reserved bytes. read
 * fills the fields from a file position, and print writes them to standard output. size reports
 * the constant record length, which callers walking consecutive entries can use to step.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.AccessibleClassElement;
import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class EnumDescriptorV12 extends AccessibleClassElement	
{
	/**
	 * Fixed record length returned by size, independent of how many bytes read consumes.
	 */
	protected static final int ENUM_DESCRIPTOR_SIZE 	= 16;
	protected byte[] enumValue;
	protected int enumDupIdx;

	public EnumDescriptorV12( TextArea textArea, IAccessorInformation accessor )
	{
		super(textArea, accessor);
	}

	public void read( BufferedRandomAccessFile rfile, long filePointer )
			throws IOException
	{
		rfile.seek( filePointer );
       
        // The value is kept as raw bytes without conversion, and each read allocates a fresh array
        // that replaces any earlier value.
        this.enumValue = new byte[8];
        rfile.read(this.enumValue);
        this.enumDupIdx = RCodeUtils.readShort(rfile);
        
        // skip reserved bytes
        byte[] reserved = new byte[6];
        rfile.read(reserved);
        
	}
	
	/**
	 * Depends on read having run, since enumValue is only allocated there. Each value byte goes
	 * through RCodeUtils.byteToInt before it is printed.
	 */
	@Override
	protected void print()
	{
		System.out.println("Enum Element ======");
		System.out.print("Enum Value:  ");
		for (int i = 0; i < enumValue.length; i++) {
			System.out.print(RCodeUtils.byteToInt(enumValue[i]) + " ");
		}
		System.out.println("enumDupIdx:  " + enumDupIdx );
		System.out.println();	
	}
	
	@Override
	protected int size() 
	{
		return ENUM_DESCRIPTOR_SIZE;
	}
	
}
