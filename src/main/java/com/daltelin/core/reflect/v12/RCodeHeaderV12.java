/*
 * Reads and validates the fixed-size file header of an r-code file in this layout, reusing the V11
 * header's fields and constructor. read seeks to the header position and throws RCodeReadException
 * when the first 4-byte value is not the expected magic number. It then reads the timestamp, MD5
 * value and file count, followed by the compiler version. That version is checked before anything
 * else is read, and the rest of the header (segment table size, serial restriction, expiration,
 * signature and type block sizes, total r-code size) follows, with reserved ranges skipped.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.v11.RCodeHeaderV11;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class RCodeHeaderV12 extends RCodeHeaderV11 {
	/**
	 * Sum of the bytes read in read: 4+4+2+2+2+2+13+1+2+4+4+16+4+4+16+4 = 84.
	 */
	public static final int HEADER_SIZE_V12 = 84;
	public static final int CRVERS120 = 1200;
	public static final int CRVERS1202 = 1202;

	public RCodeHeaderV12(BufferedRandomAccessFile rfile,
			long headerPosition) throws IOException, RCodeReadException {
		super(rfile, headerPosition);
	}	

	@Override
	public void read() throws IOException, RCodeReadException {
		rfile.seek(header_position);
		magic_number = RCodeUtils.readLong(rfile);
		if (magic_number != 1456395017L)
			throw new RCodeReadException ("Version number was " + magic_number + " expected " + 1456395017L);
		time_stamp = RCodeUtils.readLong(rfile);
		// Read only to advance the pointer; the value is discarded.
		RCodeUtils.readShort(rfile); // File Version
		md5 = RCodeUtils.readShort(rfile);
		max_file_number = RCodeUtils.readShort(rfile);

		compiler_ver = RCodeUtils.readShort(rfile);
		// Checked immediately, so a file from an unsupported compiler fails before the remaining
		// fields are parsed.
		checkVersion();
		rfile.read(new byte[13]);

		// Only a byte equal to 1 marks a demo version; 0, any other value, and -1 at end of file
		// all give false.
		demo_version = rfile.read() == 0x1;
		segment_table_size = RCodeUtils.readShort(rfile);
		serial_restriction = RCodeUtils.readLong(rfile); 
		expiration_date = RCodeUtils.readLong(rfile);
		rfile.read(new byte[16]); // Crc and padding
		signature_size = RCodeUtils.readLong(rfile);
		type_block_size = RCodeUtils.readLong(rfile);
		rfile.read(new byte[16]); // ClassFlags and padding
		rcode_size = RCodeUtils.readLong(rfile);
	}

	@Override
	protected int getHeaderSize() {
		return HEADER_SIZE_V12;
	}

	@Override
	public void checkVersion() throws RCodeReadException {
		// Accepts the listed older compiler versions as well as the two constants declared above;
		// any other value throws.
		if ((compiler_ver != 1009) && 
				(compiler_ver != 1006) &&
				(compiler_ver != 1006) &&
				(compiler_ver != 1005) &&
				(compiler_ver != 909) &&
				(compiler_ver != 908) &&
				(compiler_ver != 1007) &&
				(compiler_ver != 1008) &&
				(compiler_ver != 1009) &&
				(compiler_ver != 1100) &&
				(compiler_ver != 1101) &&
				(compiler_ver != RCodeHeaderV12.CRVERS120) &&
				(compiler_ver != RCodeHeaderV12.CRVERS1202))
			throw new RCodeReadException("Compiler version was " + compiler_ver + " expected " + RCodeHeaderV12.CRVERS120 + " or " + RCodeHeaderV12.CRVERS1202);
	}
}
