/*
 * Reads a query record: a 4-byte name offset, 10 skipped bytes, five 2-byte fields (buffer count,
 * private flag, cache size, query flag, CRC), then buffer_count 4-byte buffer name offsets.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.QueryElement;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class QueryElementV12 extends QueryElement {

	public QueryElementV12(TextArea textArea, IAccessorInformation accessor) {
		super(textArea, accessor);
	}

	@Override
	public void read(BufferedRandomAccessFile rfile, long elementPosition) throws IOException {
		rfile.seek(elementPosition);

		byte [] b = new byte[4];
		rfile.read(b);
		// The bytes are handed to the converter from last to first, reversing their order in the
		// file; every multi-byte field here is read the same way.
		name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
		rfile.read(new byte [10]);

		b = new byte[2];
		rfile.read(b);
		buffer_count = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		is_private = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		cache_size = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		query_flag = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		crc_value = RCodeUtils.bytesToShort(b[1], b[0]);

		b = new byte[4];
		// The fixed fields take 4 + 10 + 5 * 2 = 24 bytes, so the offset list starts 24 bytes
		// after the record; the seek places it there explicitly.
		long baseBufferPosition = elementPosition + 24;
		buffer_name_offsets = new int[buffer_count];
		rfile.seek(baseBufferPosition);

		// Offsets are packed back to back at 4 bytes each, so buffer i sits at elementPosition +
		// 24 + 4 * i.
		for (int i=0; i < buffer_count; i++) {
			rfile.read(b);
			buffer_name_offsets[i] = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
		}

	}

}
