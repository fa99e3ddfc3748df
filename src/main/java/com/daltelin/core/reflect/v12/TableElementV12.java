/*
 * Reads a temp-table record: a 24-byte fixed part (name offset, before-name offset, 4 skipped
 * bytes and six 2-byte counts and flags), then field_count variable records packed back to back,
 * then index_count index records starting right after the last field. Each nested record's
 * position is the previous position plus that record's size, so the sizes reported by the nested
 * readers decide where the next record is read.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.AccessorInformation;
import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.IndexElement;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TableElement;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.reflect.VariableElement;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TableElementV12 extends TableElement {

	public TableElementV12 ( TextArea textArea, IAccessorInformation accessor ) {
		super(textArea, accessor);
	}

	@Override
	public void read(BufferedRandomAccessFile rfile, long elementPosition) throws IOException {

		rfile.seek(elementPosition);
		byte [] b = new byte[4];
		rfile.read(b);
		name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
		
		rfile.read(b);
		before_name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
	
		rfile.read(new byte [4]);

		b = new byte[2];
		rfile.read(b);
		field_count = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		index_count = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		table_flags = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		crc_value = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		is_private = RCodeUtils.bytesToShort(b[1], b[0]);
		
		rfile.read(b);
		index_component_count = RCodeUtils.bytesToShort(b[1], b[0]);		

		// Fixed fields take 4 + 4 + 4 + 6 * 2 = 24 bytes.
		long baseVariablePosition = elementPosition + 24;
		long variablePosition = baseVariablePosition;

		List<VariableElement> fieldList = new ArrayList<VariableElement> ();
		for (int i=0; i < field_count; i++ ) {
			// Every field is given public access, with static, abstract and serializable flags
			// copied from the table itself.
			VariableElement variable = new VariableElementV12 (textArea, new AccessorInformation(true, false, isStatic(), isAbstract(), isSerializable(),isNonSerializable()));
			variable.read(rfile, variablePosition);
			fieldList.add(variable);
			// Advancing by size() instead of a fixed stride lets records differ in length; a table
			// at 100 with two 24-byte fields reads them at 124 and 148 and the first index at 172.
			variablePosition += variable.size();			
		}
		// With a count of zero the loop never runs and fields is an empty array, not null.
		fields = fieldList.toArray(new VariableElement [fieldList.size()]);


		// Indexes begin where the field loop stopped; with no fields that is the end of the fixed
		// part.
		long baseIndexPosition = variablePosition;
		long indexPosition = baseIndexPosition;

		List<IndexElement> indexList = new ArrayList<IndexElement> ();
		for (int i=0; i < index_count; i++ ) {
			IndexElement index = new IndexElementV12 (textArea);
			index.read(rfile, indexPosition);
			indexList.add(index);
			indexPosition += index.size();			
		}
		indexes = indexList.toArray(new IndexElement [indexList.size()]);
	}
}
