/*
 * Reads the 56-byte type reference record used for a base type or interface: a 4-byte name offset,
 * 4 skipped bytes, a 32-byte digest kept as comp_digest, and 16 skipped bytes (4 + 4 + 32 + 16 =
 * 56).
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.reflect.TypeInformation;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class TypeInformationV12 extends TypeInformation {	
	
	public static final int TYPE_DESCRIPTOR_SIZE_V12 = 56;
	
	/**
	 * Protected, so it is created from this package or subclasses, as TypeBlockV12 does for base
	 * types and interfaces.
	 */
	protected TypeInformationV12 ( TextArea textArea ) {		
		super(textArea);
	}

	@Override
	protected void read(BufferedRandomAccessFile rfile, long type_information_offset) throws IOException {

		rfile.seek(type_information_offset);
		byte [] b = new byte[4];
		rfile.read(b);
		// The bytes are handed to the converter from last to first, like the other V12 readers.
		this.name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
		
		rfile.read(new byte [4]);
		comp_digest = new byte [32];
		rfile.read(comp_digest);
		rfile.read(new byte [16]);
	}
		
    @Override
    protected int size () {
        return TYPE_DESCRIPTOR_SIZE_V12;
    }	
}
