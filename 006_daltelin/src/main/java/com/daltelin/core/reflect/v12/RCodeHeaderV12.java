/*
 * Reads a fixed-layout binary header from a random-access file at a given position, field by field
 * in file order, into fields inherited from the version 11 header class. The magic number is
 * checked first and the compiler version is checked as soon as it is read, so an unreadable file
 * fails before the remaining fields are consumed. The header size reported is 84.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.v11.RCodeHeaderV11;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class RCodeHeaderV12 extends RCodeHeaderV11 {
    public static final int HEADER_SIZE_V12 = 84;
    public static final int CRVERS120 = 1200;

    public RCodeHeaderV12(BufferedRandomAccessFile rfile, long headerPosition)
            throws IOException, RCodeReadException {
        super(rfile, headerPosition);
    }
    
    @Override
    public void read() throws IOException, RCodeReadException {
        // Seeking to the stored header position first means read can be called repeatedly and
        // starts at the same offset each time.
        rfile.seek(header_position);
        this.magic_number = RCodeUtils.readLong(rfile);
        if (this.magic_number != 1456395017L)
            throw new RCodeReadException("Version number was "
                    + this.magic_number + " expected "
                    + 1456395017L);

        // Each read advances the file pointer, so the order of these calls must match the on-disk
        // layout exactly; the short read just below is discarded to skip a reserved slot.
        this.time_stamp = RCodeUtils.readLong(rfile);
        // reserved short
        RCodeUtils.readShort(rfile);
        this.md5 = RCodeUtils.readShort(rfile);
        this.max_file_number = RCodeUtils.readShort(rfile);
        this.compiler_ver = RCodeUtils.readShort(rfile);

        checkVersion();

        // reserved bytes
        byte[] rfu2 = new byte[13];
        rfile.read(rfu2);

        // A single byte equal to 1 marks a demo version; every other byte value gives false.
        this.demo_version = (rfile.read() == 1) ? true : false;
        this.segment_table_size = RCodeUtils.readShort(rfile);
        this.serial_restriction = RCodeUtils.readLong(rfile);
        this.expiration_date = RCodeUtils.readLong(rfile);

        //again, reserved bytes
        byte[] rfu3 = new byte[16];
        rfile.read(rfu3);

        this.signature_size = RCodeUtils.readLong(rfile);
        this.type_block_size = RCodeUtils.readLong(rfile);

        //once again some reserved bytes
        byte[] rfu4 = new byte[16];
        rfile.read(rfu4);

        this.rcode_size = RCodeUtils.readLong(rfile);
    }
    
    @Override
    protected int getHeaderSize() {
        return HEADER_SIZE_V12;
    }
    
    @Override
    public void checkVersion() throws RCodeReadException {
        //These rcode versions are readable
    	if(compiler_ver != 1009 && compiler_ver != 1006 && compiler_ver != 1006 
    		&& compiler_ver != 1005 && compiler_ver != 909 && compiler_ver != 908 
    		&& compiler_ver != 1007 && compiler_ver != 1008 && compiler_ver != 1009 
    		&& compiler_ver != 1100 && compiler_ver != 1101 && compiler_ver != CRVERS120)
    		throw new RCodeReadException("Compiler version was " + this.compiler_ver + " expected " + CRVERS120);            	
    }  
}
