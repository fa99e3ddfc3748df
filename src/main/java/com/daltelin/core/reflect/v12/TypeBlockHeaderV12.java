/*
 * Reads the fixed 192-byte header of a type block: a version that must be 1200, element counts by
 * access level, constructor and interface counts, the offsets and sizes that locate the text area,
 * two kept digests, and package-level element counts. TypeBlockV12 uses text_area_offset and
 * text_area_size to build the text area, and it uses all six element counts to find where the
 * element descriptors end.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.v11.TypeBlockHeaderV11;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class TypeBlockHeaderV12 extends TypeBlockHeaderV11 {
    public static final int TYPE_VERSION_V12 = 1200;
    /**
     * Sum of the reads: 2 + 5*2 + 4*2 + 4 + 5*4 + 3*32 + 2*16 + 2*2 + 16 = 192.
     */
    protected static final int V12_TYPE_BLOCK_HEADER_SIZE = 192;
	public TypeBlockHeaderV12( BufferedRandomAccessFile rfile, long typeBlockHeaderPosition ) throws IOException, RCodeReadException {
		super(rfile, typeBlockHeaderPosition);
	}

	@Override
	public void read() throws IOException, RCodeReadException {

		rfile.seek(type_block_header_position);	
		type_block_version = RCodeUtils.readShort(rfile);
		// Checked first, so a block of any other version fails before the counts are read.
		if (type_block_version != TYPE_VERSION_V12)
			throw new RCodeReadException("Type Block Version was " + type_block_version + " expected " + TYPE_VERSION_V12);

		public_element_count = RCodeUtils.readShort(rfile);
		protected_element_count = RCodeUtils.readShort(rfile);
		private_element_count = RCodeUtils.readShort(rfile);
		constructor_count = RCodeUtils.readShort(rfile);
		interfaces_count = RCodeUtils.readShort(rfile);
		name_offset = RCodeUtils.readLong(rfile);
		assembly_name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte [4]);  // Type kind
		text_area_offset = RCodeUtils.readLong(rfile);
		type_block_size = RCodeUtils.readLong(rfile);
		cs_flag = RCodeUtils.readLong(rfile); 
		text_area_size = RCodeUtils.readLong(rfile);
		x_info_size = RCodeUtils.readLong(rfile);
		// Of the three 32-byte digests only the private and comp digests are kept; the schema
		// digest and the two 16-byte guids are skipped.
		private_digest = new byte[32];  // Private Digest
		rfile.read(private_digest);
		comp_digest = new byte[32];  // Comp Digest
		rfile.read(comp_digest);
		rfile.read(new byte [32]);  // Schema Digest
		rfile.read(new byte [16]);  //  type block guid
		rfile.read(new byte [16]);  //  digest guid
		// These two counts sit after the digests and are added with the earlier counts in
		// TypeBlockV12.getElementCount.
		package_protected_element_count = RCodeUtils.readShort(rfile);
		package_private_element_count = RCodeUtils.readShort(rfile);
		rfile.read(new byte[16]);  //  Padding

	}

	@Override
	public int size() {
		return V12_TYPE_BLOCK_HEADER_SIZE;
	}
}
