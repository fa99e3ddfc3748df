/*
 * Reads one type block in this layout. The header is parsed once and cached together with the text
 * area it locates, and the other parts are read at positions derived from it. Element descriptors
 * follow the 192-byte header at 16 bytes each, and the base type record sits right after them.
 * readElement dispatches on each descriptor's kind to the matching V12 reader and attaches the
 * parsed element to the descriptor. getElementCount and readBaseType call readHeader themselves,
 * so they work even before the header has been read explicitly.
 */
package com.daltelin.core.reflect.v12;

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
import com.daltelin.core.reflect.TypeInformation;
import com.daltelin.core.reflect.VariableElement;
import com.daltelin.core.reflect.v11.TypeBlockV11;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TypeBlockV12 extends TypeBlockV11 {

	public TypeBlockV12( BufferedRandomAccessFile rfile, long typeBlockPosition) {
		super(rfile, typeBlockPosition);
	}
	
	@Override
	public void readHeader() throws IOException, RCodeReadException {
		// The null check means the header and text area are built once and reused on later calls.
		if (header == null) {
			header = new TypeBlockHeaderV12 ( rfile, type_block_position );
		
			// The text area offset is relative to the start of the type block, not the file.
			long textAreaPosition = type_block_position + header.text_area_offset;
			textArea = new TextArea (rfile, textAreaPosition, header.text_area_size);
		
			// The header shares the same text area instance that is later passed to every element
			// reader.
			header.setTextArea(textArea);
		}
	}
	
	@Override
	protected void readBaseType() throws IOException,RCodeReadException {
		readHeader();

		long base_type_position = getBaseTypePosition();
	    this.baseType = new TypeInformationV12 (textArea);
	    ((TypeInformationV12)this.baseType).read(rfile, base_type_position);
	}
	
	@Override
	public int getElementCount() throws IOException, RCodeReadException {
		readHeader();
		// All six counts, constructors and package-level elements included, have one 16-byte
		// descriptor each.
		return header.public_element_count + header.protected_element_count + header.constructor_count + header.private_element_count + header.package_private_element_count + header.package_protected_element_count;
	}

	/**
	 * Example: a block at 1000 with 3 elements puts the base type at 1000 + 192 + 3 * 16 = 1240.
	 */
	@Override
	public long getBaseTypePosition() throws IOException, RCodeReadException {
		// each element descriptor takes 16 bytes
		return type_block_position + TypeBlockHeaderV12.V12_TYPE_BLOCK_HEADER_SIZE + (16 * getElementCount());
	}	
	
	@Override
	protected List<ElementDescriptor> readElementDescriptors (long elementHeaderPosition, int numberOfElements)  throws IOException, RCodeReadException {
		List <ElementDescriptor> elementsList = new ArrayList<ElementDescriptor>();
		long headerPosition = elementHeaderPosition;		
		for (int i=0; i < numberOfElements; i++ ) {
			ElementDescriptor elementHeader = new ElementDescriptorV12 ( textArea );
			elementHeader.read(rfile, headerPosition);
			elementsList.add(elementHeader);
			// Fixed 16-byte stride, matching the descriptor size used in getBaseTypePosition.
			headerPosition += 16L;
		}	
		return elementsList;
	}	
	
	@Override
	public void readElement (ElementDescriptor elementDescriptor, long elementPosition) throws IOException, RCodeReadException {
		// Kinds 1 to 9 each map to one V12 reader; any other kind throws RCodeReadException and
		// the descriptor gets no element.
		switch (elementDescriptor.getKind()) {
		case 1: // method
			MethodElement method = new MethodElementV12 (textArea, elementDescriptor);
			method.read(rfile, elementPosition);
			elementDescriptor.setElement(method);
			break;
		case 2: // variable
			VariableElement variable = new VariableElementV12 ( textArea, elementDescriptor );
			variable.read(rfile, elementPosition);
			elementDescriptor.setElement(variable);
			break;
		case 3: // temp-table
			TableElement tempTable = new TableElementV12 (textArea, elementDescriptor);
			tempTable.read(rfile, elementPosition);
			elementDescriptor.setElement(tempTable);
			break;
		case 4: // buffer
			// Buffers are the only kind that also receive this type block.
			BufferElement buffer = new BufferElementV12 (this, textArea, elementDescriptor);
			buffer.read(rfile, elementPosition);
			elementDescriptor.setElement(buffer);
			break;
		case 5: // query
			QueryElement query = new QueryElementV12 (textArea, elementDescriptor);
			query.read(rfile, elementPosition);
			elementDescriptor.setElement(query);
			break;
		case 6: // dataset
			DatasetElement dataset = new DatasetElementV12 (textArea, elementDescriptor);
			dataset.read(rfile, elementPosition);
			elementDescriptor.setElement(dataset);
			break;
		case 7: // data-source
			DataSourceElement datasource = new DataSourceElementV12 (textArea, elementDescriptor);
			datasource.read(rfile, elementPosition);
			elementDescriptor.setElement(datasource);
			break;
        case 8: // property
            PropertyElement property = new PropertyElementV12(
                textArea,
                elementDescriptor);
            property.read (rfile, elementPosition);
            elementDescriptor.setElement(property);
            break;        		
        case 9: // event
            EventElement event = new EventElementV12(
                textArea,                
                elementDescriptor);
            event.read (rfile, elementPosition);
            elementDescriptor.setElement(event);
            break;				
		default:
			throw new RCodeReadException ("Unknown type element " + elementDescriptor.getKind());
		}
		
	}
	
    @Override
    protected int getTypeInformationSize() {
        return TypeInformationV12.TYPE_DESCRIPTOR_SIZE_V12;
    }
    
    @Override
    protected void readInterfaces () throws IOException, RCodeReadException{
        // Interfaces are consecutive fixed-size records, each getTypeInformationSize() bytes (56)
        // long.
        long base_interface_position = getBaseInterfacePosition();  

        long interfacePosition = base_interface_position;
        List<TypeInformation> interfacesList = new ArrayList<TypeInformation> (header.interfaces_count);
        // The guard only skips the loop; with zero interfaces the result is still an empty array.
        if (header.interfaces_count > 0) {
            for (int i=0; i < header.interfaces_count; i++) {
               TypeInformation interfaceType = new TypeInformationV12 (textArea);
               ((TypeInformationV12)interfaceType).read(rfile, interfacePosition);
               interfacesList.add(interfaceType);
               interfacePosition += getTypeInformationSize();
            }
        }   
        interfaces = interfacesList.toArray(new TypeInformationV12 [interfacesList.size()]);
    }
    
	
}
