/*
 * Reads the fixed type block header at a given position, checks its version, and fills the
 * inherited counts, flag, sizes, offsets and two digests in on-disk order. The sequence of reads
 * defines the layout, so size() must stay equal to the total width read.
 */
package com.daltelin.core.reflect.v11;

import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TypeBlockHeader;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class TypeBlockHeaderV11 extends TypeBlockHeader
{

    /**
     * The sum of the widths that read consumes: 2+2+4, five 2-byte counts, 2 reserved bytes, six
     * 4-byte values, 4 ignored bytes and two 16-byte digests make 80.
     */
    public static final int V11_TYPE_BLOCK_HEADER_SIZE = 80;

    public TypeBlockHeaderV11(BufferedRandomAccessFile rfile,
            long type_block_header_position)
        throws IOException, RCodeReadException
    {
        super(rfile, type_block_header_position);
    }

    @Override
    public void read() throws IOException, RCodeReadException
    {
        this.rfile.seek(this.type_block_header_position);
        this.type_block_version = RCodeUtils.readShort(rfile); // 2 byte short
        // Any other version stops the read before the remaining fields are read.
        if (this.type_block_version != 10101)
            throw new RCodeReadException("Type Block Version was "
                    + this.type_block_version + " expected "
                    + 10101);
        this.rfile.read(new byte[2]); /* skip 2 reserved bytes */

        // total length of the type block and header
        this.type_block_size = RCodeUtils.readLong(rfile); // 4 byte long
        this.public_element_count = RCodeUtils.readShort(rfile);// 2 byte short
        this.protected_element_count = RCodeUtils.readShort(rfile);// 2 byte
                                                                   // short
        this.private_element_count = RCodeUtils.readShort(rfile);// 2 byte short
        this.constructor_count = RCodeUtils.readShort(rfile);// 2 byte short
        this.interfaces_count = RCodeUtils.readShort(rfile);// 2 byte short
        this.rfile.read(new byte[2]); /* skip 2 reserved bytes */
        this.cs_flag = RCodeUtils.readLong(rfile);
        this.text_area_size = RCodeUtils.readLong(rfile); // in bytes
        this.x_info_size = RCodeUtils.readLong(rfile);
        this.name_offset = RCodeUtils.readLong(rfile);
        this.assembly_name_offset = RCodeUtils.readLong(rfile);
        this.text_area_offset = RCodeUtils.readLong(rfile);
        this.rfile.read(new byte[4]); // ignored diagnostic field

        // 16 byte digests
        this.private_digest = new byte[16];
        this.rfile.read(this.private_digest);

        this.comp_digest = new byte[16];
        this.rfile.read(this.comp_digest);
    }
    
    /**
     * Returns the fixed layout size, not a count of the bytes actually read.
     */
    @Override
    public int size()
    {
        return V11_TYPE_BLOCK_HEADER_SIZE;
    }
}
