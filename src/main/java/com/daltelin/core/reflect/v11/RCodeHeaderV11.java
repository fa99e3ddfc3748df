/*
 * Parses the fixed r-code file header at a given position into the inherited fields. read seeks to
 * header_position and reads every field in sequence with no further seeks, so the widths and order
 * of the reads define the layout. checkVersion runs as soon as the compiler version is known,
 * before the rest of the header is read.
 */
package com.daltelin.core.reflect.v11;

import com.daltelin.core.reflect.RCodeHeader;
import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class RCodeHeaderV11 extends RCodeHeader
{
    /**
     * Compiler version codes that checkVersion accepts and names in its error message.
     */
    public static final int CRVERS110 = 1100;
    public static final int CRVERS116 = 1101;
    
    public RCodeHeaderV11(BufferedRandomAccessFile rfile, long header_position)
        throws IOException, RCodeReadException
    {
        super(rfile, header_position);
    }

    @Override
    public void read() throws IOException, RCodeReadException
    {
        this.rfile.seek(this.header_position);
        this.magic_number = RCodeUtils.readLong(rfile);
        // The first four-byte value must equal this fixed constant, otherwise the position does
        // not hold a header of this layout and nothing more is read.
        if (this.magic_number != 1456395017L)
        {
            throw (new RCodeReadException("Version number was " + this.magic_number
                    + " expected " + 1456395017L));
        }
        this.time_stamp = RCodeUtils.readLong(rfile);
        // A two-byte field ahead of md5 is read only to advance the file position.
        RCodeUtils.readShort(rfile);
        this.md5 = RCodeUtils.readShort(rfile);
        this.max_file_number = RCodeUtils.readShort(rfile);
        this.compiler_ver = RCodeUtils.readShort(rfile);
        // Runs here so that an unsupported compiler version stops the read before the remaining
        // fields are filled.
        this.checkVersion();
        // Skips 13 bytes so that the demo flag byte is read from the right offset.
        rfile.read(new byte[13]);
        this.demo_version = (rfile.read() == 1);
        this.segment_table_size = RCodeUtils.readShort(rfile);
        this.serial_restriction = RCodeUtils.readLong(rfile);
        this.expiration_date = RCodeUtils.readLong(rfile);
        rfile.read(new byte[16]);// reserved1, 0
        this.signature_size = RCodeUtils.readLong(rfile);
        this.type_block_size = RCodeUtils.readLong(rfile);
        this.rcode_size = RCodeUtils.readLong(rfile);
    }

    @Override
    public void checkVersion() throws RCodeReadException
    {
        // Membership test against a fixed set of compiler codes; a value outside it, such as 1010,
        // throws.
        if ((this.compiler_ver != 1009) && (this.compiler_ver != 1006) && (this.compiler_ver != 1006)
                && (this.compiler_ver != 1005) && (this.compiler_ver != 909) && (this.compiler_ver != 908)
                && (this.compiler_ver != 1007) && (this.compiler_ver != 1008) && (this.compiler_ver != 1009)
                && (this.compiler_ver != CRVERS110) && (this.compiler_ver != CRVERS116))
        {
            throw (new RCodeReadException("Compiler version was " + this.compiler_ver
                    + " expected " + CRVERS110 + " or " + CRVERS116));
        }
    }
}
