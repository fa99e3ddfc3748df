/*
 * Extends a table with temp-table details: a before-table and a LIKE table, each given by name or
 * object, an include-file origin, a serialize name, and flags recording whether indexes or LIKE
 * data were filled in. Table names are resolved on demand by asking the code container for members
 * with Table's type code 23. getType returns 13, so the inherited description and text take their
 * temp-table form. setLikeTable merges the LIKE table's columns into this table, and its indexes
 * when this table has none. A later setColumns call replaces the merged columns.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.core.metadata.ITempTableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of {@link ITempTableInfo}
 * 
 *
 */
public class TempTableInfo extends Table implements ITempTableInfo {

	private static final long serialVersionUID = 1L;
	@Expose(serialize = true, deserialize = true)
	private String beforeTableName = null;
	@Expose(serialize = true, deserialize = true)
	private String likeTableName = null;
	@Expose(serialize = true, deserialize = true)
	private ITableInfo likeTableInfo = null;
	@Expose(serialize = true, deserialize = true)
	private boolean isLikeTableUpdate = false;
	@Expose(serialize = true, deserialize = true)
	private boolean indexUpdated = false;
	@Expose(serialize = true, deserialize = true)
	private boolean fromInclude;
	@Expose(serialize = true, deserialize = true)
	private String includeFilePath;
	@Expose(serialize = true, deserialize = true)
	private String serializeName = null;

	@Override
	public String getSerializeName() {
		return serializeName;
	}

	/**
	 * @param serializeName the serializeName to set
	 */
	public void setSerializeName(String serializeName) {
		this.serializeName = serializeName;
	}

	public boolean isIndexUpdated() {
		return indexUpdated;
	}

	public void setIndexUpdated(boolean indexUpdated) {
		this.indexUpdated = indexUpdated;
	}

	public TempTableInfo(ICodeElementInfo parent) {
		super(parent);
	}

	@Override
	public ITableInfo getBeforeTable() {
		ICodeContainerInfo container = getCodeContainer();
		if (null != container) {
			// Returns the first member with that name and type code 23, or null when there is no
			// container or no match.
			ICodeElementInfo[] tables = container.findMembers(beforeTableName, 23);
			if (tables.length > 0) {
				return (ITableInfo) tables[0];
			}
		}
		return null;
	}

	@Override
	public String getBeforeTableName() {
		// Null is reported as an empty string, so two temp tables without before-tables match on
		// this part of equals.
		return beforeTableName == null ? "" : beforeTableName;
	}

	public void setBeforeTableName(String beforeTableName) {
		this.beforeTableName = beforeTableName;
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj) && obj instanceof ITempTableInfo) {
			final ITempTableInfo otherTable = (ITempTableInfo) obj;
			// Before-table names are compared ignoring case, in addition to everything
			// Table.equals checks.
			return getBeforeTableName().equalsIgnoreCase(otherTable.getBeforeTableName());
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Adds the type code 13 to Table's hash. Equal temp tables share it, so the hash still
		// agrees with equals.
		return super.hashCode() + getType();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public int getType() {
		return 13;
	}

	@Override
	public ITableInfo getLikeTable() {
		// A table given through setLikeTable takes precedence over a lookup by likeTableName.
		if (likeTableInfo != null)
			return likeTableInfo;
		ICodeContainerInfo container = getCodeContainer();
		if (null != container) {
			ICodeElementInfo[] tables = container.findMembers(likeTableName, 23);
			if (tables.length > 0) {
				return (ITableInfo) tables[0];
			}
		}
		return null;
	}

	@Override
	public String getLikeTableName() {
		return likeTableName == null ? "" : likeTableName;
	}

	public void setLikeTableName(String likeTableName) {
		this.likeTableName = likeTableName;
	}

	@Override
	public void setIndexs(IIndexInfo[] indexes) {
		super.setIndexs(indexes);
		// The flag is raised only for non-empty indexes, the only case in which super stores them.
		if (indexes != null && indexes.length > 0){
			indexUpdated = true;
		}
	}

	public void setLikeTable(ITableInfo table) {
		likeTableInfo = table;
		if (table != null) {
			// Example: with 2 own columns and 3 in the LIKE table, the result has 5 columns with
			// the own ones first. With no own columns, the LIKE table's columns are taken over. A
			// LIKE table without columns changes nothing.
			if (getColumnCount() > 0) {
				if (table.getColumnCount() > 0) {
					List<IColumnInfo> columnsInfoList = new ArrayList<IColumnInfo>(Arrays.<IColumnInfo> asList(getColumns()));
					columnsInfoList.addAll(Arrays.<IColumnInfo> asList(table.getColumns()));
					setColumns(columnsInfoList.toArray(new IColumnInfo[columnsInfoList.size()]));
				}
			} else {
				setColumns(table.getColumns());
			}
			IIndexInfo[] indexes = getIndexes();
			// Indexes come from the LIKE table only when this table has none. indexUpdated is set
			// even if the LIKE table had no indexes to give.
			if (indexes == null || indexes.length == 0) {
				setIndexs(table.getIndexes());
				indexUpdated = true;
			}
			// Set for any non-null table, even one that added nothing. Passing null clears the
			// stored table but leaves merged columns and indexes in place.
			isLikeTableUpdate = true;
		}
	}
	
	public boolean isLikeTableUpdate() {
		return isLikeTableUpdate;
	}

	public void setFromInclude(boolean fromInclude) {
		this.fromInclude = fromInclude;
	}

	@Override
	public boolean isFromIncludeFile() {
		return fromInclude;
	}

	public void setIncludeFilePath(String path) {
		this.includeFilePath = path;
	}

	@Override
	public String getIncludeFilePath() {
		return includeFilePath;
	}

	
}
