/*
 * Describes a table member by its name, access mode, columns, indexes and foreign key references,
 * and serves these to visitors, descriptors, equality checks and display text. Arrays are stored
 * through setColumns, setIndexs and setForeignKeyReferenceInfos, and the getters return empty
 * arrays when nothing was stored. getDescription and toString call getType and switch to
 * temp-table wording on 13, the code the TempTableInfo subclass returns.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IForeignKeyRefInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * Implementation of {@link ITableInfo}
 * 
 *
 */
public class Table extends MemberInfo implements ITableInfo {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each array stays null until a non-empty one is set. Until then the count methods return 0
	 * and the getters return empty arrays.
	 */
	@Expose(serialize = true, deserialize = true)
	private IColumnInfo[] columns = null;
	@Expose(serialize = true, deserialize = true)
	private IIndexInfo[] indexs = null;	

	@Expose(serialize = true, deserialize = true)
	private IForeignKeyRefInfo[] foreignKeys = null;	
	
	public Table(ICodeElementInfo parentCodeElementInfo) {
		super(parentCodeElementInfo);
	}
	
	@Override
	public int getColumnCount() {
		return columns == null ? 0 : columns.length;
	}
	
	@Override
	public IColumnInfo[] getColumns() {
		return columns == null ? CodeInfoUtil.EMPTY_COLUMNINFOS : (IColumnInfo[])CorePdtUtil.cloneArray(columns);
	}

	@Override
	public int getIndexCount() {
		return indexs == null ? 0 : indexs.length;
	}

	@Override
	public IIndexInfo[] getIndexes() {
		return indexs == null ? CodeInfoUtil.EMPTY_INDEXINFOS : (IIndexInfo[])CorePdtUtil.cloneArray(indexs);
	}

	public void setColumns(IColumnInfo[] columns) {
		// Null or empty input is ignored, so columns once set can't be cleared here; setIndexs
		// follows the same rule. A non-empty array replaces the earlier columns rather than adding
		// to them.
		if (columns != null && columns.length > 0) {
			this.columns = (IColumnInfo[])CorePdtUtil.cloneArray(columns);
		}
	}

	public void setIndexs(IIndexInfo[] indexes) {
		if (indexes != null && indexes.length > 0) {
			this.indexs = (IIndexInfo[])CorePdtUtil.cloneArray(indexes);
		}
	}

	@Override
	public int getType() {
		return 23;
	}

	@Override
	public void accept(IOpenEdgeElementVisitor visitor) {
		if(!visitor.isDone()) {
			if (visitor.visit(this)) {
				if (!visitor.isDone()) {
					// Columns are visited before indexes, and foreign key references are never
					// visited. The break and the return below both end the walk once the visitor
					// is done.
					if (getColumnCount() > 0) {
						IColumnInfo[] columnInfo = getColumns();
						for (IColumnInfo info : columnInfo) {
							if (visitor.isDone())
								break;
							info.accept(visitor);
						}
					}

					if (getIndexCount() > 0) {
						IIndexInfo[] indexInfos = getIndexes();
						for (IIndexInfo info : indexInfos) {
							if (visitor.isDone())
								return;
							info.accept(visitor);
						}
					}
				}
			}
		}
	}
	
	@Override
	public IElementDescriptor getDescription() {
		// The label is the name and the container's full name joined by " - ". The detail text
		// also adds a temp-table tag for type 13 and one line per named column.
		StringBuilder labelBuffer = new StringBuilder(getName());
		labelBuffer.append(" - ");
		labelBuffer.append(getCodeContainer().getFullName());
		String label = labelBuffer.toString();
		StringBuilder buffer = new StringBuilder(getName());
		buffer.append(" - ");
		if (getType() == 13) {
			buffer.append("[Temp-table] ");
		}
		buffer.append(getCodeContainer().getFullName());
		buffer.append("\n");
		buffer.append(getFieldsString(getColumns()));
		ElementDescriptor elementDescriptor = new ElementDescriptor(label, buffer.toString());
		return elementDescriptor;
	}

	private String getFieldsString(IColumnInfo[] columns) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			// Columns with a null name are skipped. The newline depends only on position, so a
			// skipped last column leaves the text ending in a newline.
			if(columns[i].getName() != null){
				buffer.append(columns[i].getDescription().getLabel() + (i < columns.length - 1 ? "\n" : ""));
			}
		}
		return buffer.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ITableInfo)) {
			return false;
		}
		final ITableInfo otherTable = (ITableInfo) obj;
		
		// Columns and indexes must match in order. Foreign key references play no part here or in
		// hashCode.
		if (CorePdtUtil.equivalentABLIdentifier(getName(), otherTable.getName())
				&& getAccessMode() == otherTable.getAccessMode()
				&& Arrays.equals(getColumns(), otherTable.getColumns())
				&& Arrays.equals(getIndexes(), otherTable.getIndexes())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		// Access mode weighs 7, each column 11 and each index 17. With mode 1 and no columns or
		// indexes, the result is the normalized name's hash plus 7.
		hash += getAccessMode().getMode() * 7;
		if (columns != null) {
			for (IColumnInfo column : columns) {
				hash += column.hashCode() * 11;
			}
		}
		if (indexs != null) {
			for (IIndexInfo index : indexs) {
				hash += index.hashCode() * 17;
			}
		}
		return hash;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		if (getType() == 13) {
			buffer.append("Temp-table ");
		} else {
			buffer.append("Table ");
		}
		buffer.append(getName());
		buffer.append(" - ");
		buffer.append(getFieldsString(getColumns()));
		buffer.append(" - ");
		buffer.append(getCodeContainer().getFullName());
		return buffer.toString();
	}

	@Override
	public IForeignKeyRefInfo[] getForeignKeyReferences() {
		return foreignKeys == null ? new IForeignKeyRefInfo[0] : CorePdtUtil.cloneArray(foreignKeys);
	}
	
	public void setForeignKeyReferenceInfos(IForeignKeyRefInfo[] array) {
		// Stored as given, null included, so the caller's array stays shared with this table.
		// Unlike the other setters, an empty array is kept.
		this.foreignKeys = array;
	}

}
