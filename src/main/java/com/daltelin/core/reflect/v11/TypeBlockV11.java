/*
 * Reads a version 11 type block: the header and its text area are built lazily on first need, and
 * each element descriptor is turned into a concrete element object chosen by its kind code. The
 * element count is the sum of the header's public, protected, constructor and private counts, and
 * it also fixes where data after the descriptor table begins. textArea is set in readHeader, so
 * readElement should follow a call that has read the header, such as getElementCount. Every
 * element reader shares the same file handle and text area, and each one seeks to its own position
 * before reading.
 */
package com.daltelin.core.reflect.v11;

import com.daltelin.core.reflect.BufferElement;
import com.daltelin.core.reflect.DataSourceElement;
import com.daltelin.core.reflect.DatasetElement;
import com.daltelin.core.reflect.ElementDescriptor;
import com.daltelin.core.reflect.EventElement;
import com.daltelin.core.reflect.MethodElement;
import com.daltelin.core.reflect.PropertyElement;
import com.daltelin.core.reflect.QueryElement;
import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.reflect.TableElement;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.reflect.TypeBlock;
import com.daltelin.core.reflect.VariableElement;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class TypeBlockV11 extends TypeBlock
{
    /**
     * Kind codes compared with the descriptor's kind in readElement; only 0x01 to 0x09 have a case
     * there, so CLASS_GENMETHOD, CLASS_ANYTYPE, CLASS_DATA and CLASS_CONSTRUCTOR fall to the
     * default branch and throw.
     */
    public static final int CLASS_METHOD      					= 0x01;
    public static final int CLASS_VARIABLE						= 0x02;
    public static final int CLASS_TEMP_TABLE					= 0x03;
    public static final int CLASS_BUFFER	   					= 0x04;
    public static final int CLASS_QUERY							= 0x05;
    
    public static final int CLASS_DATASET						= 0x06;
    public static final int CLASS_DATASOURCE					= 0x07;
    public static final int CLASS_PROPERTY						= 0x08;
    public static final int CLASS_EVENT							= 0x09;
    public static final int CLASS_GENMETHOD    					= 0x0A;
    
    public static final int CLASS_ANYTYPE      					= 0x64;
    public static final int CLASS_DATA							= 0x65;
    public static final int CLASS_CONSTRUCTOR					= 0x66;
    
    public TypeBlockV11(BufferedRandomAccessFile rfile, long type_block_position)
    {
        super(rfile, type_block_position);
    }

    /**
     * The null check builds the header only once, so repeated calls from getElementCount cost
     * nothing after the first. The header's text area offset is relative to the type block, so it
     * is added to type_block_position to get an absolute file position. The header then receives
     * the same TextArea.
     */
    public void readHeader() throws IOException, RCodeReadException
    {
        if (this.header == null) {
            this.header = new TypeBlockHeaderV11(this.rfile, this.type_block_position);
            
            long text_area_position = this.type_block_position + this.header.text_area_offset; 
            this.textArea = new TextArea(this.rfile, text_area_position, this.header.text_area_size);
            this.header.setTextArea(textArea);
        }
    }
    
    /**
     * Returns false unconditionally for this block version.
     */
    public boolean readPrivateMembers()    {return false;}
    
    /**
     * For a block at position 1000 with 3 elements the result is 1000 + 80 + 48 = 1128.
     */
    public long getBaseTypePosition() throws IOException, RCodeReadException
    {
        // 80-byte header followed by one 16-byte descriptor per element
        return this.type_block_position + 80L + 16 * getElementCount();
    }
    
    /**
     * Reads the header if needed, then adds the four counts; for example 2 public, 1 protected, 1
     * constructor and 0 private give 4.
     */
    public int getElementCount() throws IOException, RCodeReadException
    {
        readHeader();
        return this.header.public_element_count + this.header.protected_element_count + this.header.constructor_count + this.header.private_element_count;
    }
    
    public void readElement(ElementDescriptor elementDescriptor, long element_position) throws IOException, RCodeReadException
    {
        // Each case creates the matching element with the shared text area, lets it read itself at
        // element_position, and stores it on the descriptor. BufferElement alone also receives
        // this type block, and the dataset case uses DatasetElementV11.
        switch(elementDescriptor.getKind())
        {
        case CLASS_METHOD:
            MethodElement method = new MethodElement(this.textArea, elementDescriptor);
            method.read( this.rfile, element_position);
            elementDescriptor.setElement(method);
            break;
        case CLASS_VARIABLE:
            VariableElement variable = new VariableElement(this.textArea, elementDescriptor);
            variable.read( this.rfile, element_position);
            elementDescriptor.setElement(variable);
            break;
        case CLASS_TEMP_TABLE:
            TableElement tempTable = new TableElement(this.textArea, elementDescriptor);
            tempTable.read(this.rfile, element_position);
            elementDescriptor.setElement(tempTable);
            break;
        case CLASS_BUFFER:
            BufferElement buffer = new BufferElement(this, this.textArea, elementDescriptor);
            buffer.read(this.rfile, element_position);
            elementDescriptor.setElement(buffer);
            break;
        case CLASS_QUERY:
            QueryElement query = new QueryElement(this.textArea, elementDescriptor);
            query.read(this.rfile, element_position);
            elementDescriptor.setElement(query);
            break;
        case CLASS_DATASET:
            DatasetElement dataset = new DatasetElementV11(this.textArea, elementDescriptor);
            dataset.read(this.rfile, element_position);
            elementDescriptor.setElement(dataset);
            break;   
        case CLASS_DATASOURCE:
            DataSourceElement datasource = new DataSourceElement(this.textArea, elementDescriptor);
            datasource.read(this.rfile, element_position);
            elementDescriptor.setElement(datasource);
            break;
        case CLASS_PROPERTY:
            PropertyElement property = new PropertyElement(this.textArea, elementDescriptor);
            property.read(this.rfile, element_position);
            elementDescriptor.setElement(property);
            break;
        case CLASS_EVENT:
            EventElement event = new EventElement(this.textArea, elementDescriptor);
            event.read(this.rfile, element_position);
            elementDescriptor.setElement(event);
            break;
        
        // Any kind without a case fails the whole read, and the kind number is included in the
        // message.
        default:
            throw new RCodeReadException("Unknown type element " + elementDescriptor.getKind());
        }
    }
    
}
