/*
 * Reads a version 12 dataset element in three consecutive regions. The first is a fixed part with
 * the name offset, buffer and relationship counts, private marker, flags and CRC. The second is a
 * list of four-byte buffer name offsets. The third holds the data relations, each parsed by
 * DataRelationElementV12. This method replaces the inherited version 11 read completely. Where the
 * relations start depends on getBuffersSize.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.DataRelationElement;
import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.reflect.v11.DatasetElementV11;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DatasetElementV12 extends DatasetElementV11
{
	public DatasetElementV12( TextArea textArea, IAccessorInformation accessor )
	{
		super( textArea, accessor );
	}

	
	@Override
	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		byte[] b = new byte[4];
		//offset 0
        rfile.read(b);
        this.name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
        
        //offset 4
        byte[] skip = new byte[10];
        // Ten bytes after the name offset are unused, which puts the buffer count at offset 14.
        rfile.read(skip);
        
        // Get the count of buffers
        b = new byte[2];
        rfile.read(b); 
        this.buffer_count = RCodeUtils.bytesToShort(b[1], b[0]);
        
        // Next, the count of relationships
        rfile.read(b); 
        this.relationship_count = RCodeUtils.bytesToShort(b[1], b[0]);
        
        // Next, is the dataset private?
        rfile.read(b);
        this.is_private = RCodeUtils.bytesToShort(b[1], b[0]);
        
     	// Now read the flags
        rfile.read(b);  
        this.dataset_flags = RCodeUtils.bytesToShort(b[1], b[0]);
        
        // and LAST, read the crc value
        rfile.read(b);
        this.crc_value = RCodeUtils.bytesToShort(b[1], b[0]);
        
        // The fixed part is 4 + 10 + 2 * 5 = 24 bytes, so the buffer name offsets begin at
        // element_position + 24.
        b = new byte[4];	
        long base_buffer_position = element_position + 24;
        
        this.buffer_name_offsets = new int[this.buffer_count];
        
        rfile.seek(base_buffer_position);
        for (int i  = 0; i < this.buffer_count; i++) {
            rfile.read(b);
            this.buffer_name_offsets[i] = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
        }
        
        List<DataRelationElement> relationsList = new ArrayList<DataRelationElement>();
        
        // Relations start right after the buffer name list, whose length in bytes getBuffersSize
        // supplies.
        long base_relations_position = base_buffer_position + getBuffersSize();
        long relation_offset = base_relations_position;
        // Each relation seeks to its own offset, and the next offset adds the size that relation
        // reports. A wrong size would therefore shift every following relation.
        for (int i = 0; i < this.relationship_count; i ++) {
            DataRelationElement relation = new DataRelationElementV12( this.textArea );
            relation.read(rfile, relation_offset);
            relationsList.add(relation);
            
            relation_offset += relation.size();
        }
        
        // With relationship_count 0 this yields an empty array, not null.
        this.relations = relationsList.toArray(new DataRelationElement[relationsList.size()]);
    }
    
}
