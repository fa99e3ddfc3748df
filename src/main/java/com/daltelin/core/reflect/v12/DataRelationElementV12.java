/*
 * Parses one data relation record of a dataset in the version 12 layout: parent and child buffer
 * name offsets, the relation name offset and the field pairs offset, four skipped bytes, then the
 * pair count and flags.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.DataRelationElement;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class DataRelationElementV12 extends DataRelationElement
{

	public DataRelationElementV12( TextArea textArea )
	{
		super( textArea );
	}
	
	/**
	 * Seeking first lets DatasetElementV12 step through consecutive relations by adding each one's
	 * size to the offset. The four skipped bytes keep the pair count and flags at their positions.
	 */
	@Override
	public void read( BufferedRandomAccessFile rfile, long relation_offset ) throws IOException
	{
        rfile.seek(relation_offset);
        
        this.parent_buffer_name_offset = RCodeUtils.readLong(rfile);
        this.child_buffer_name_offset = RCodeUtils.readLong(rfile);
        this.name_offset = RCodeUtils.readLong(rfile);
        this.field_pairs_offset = RCodeUtils.readLong(rfile);
        byte[] skip = new byte[4];
        rfile.read(skip);
        this.pair_count = RCodeUtils.readShort(rfile);
        this.relation_flags = RCodeUtils.readShort(rfile);      
	}
}
