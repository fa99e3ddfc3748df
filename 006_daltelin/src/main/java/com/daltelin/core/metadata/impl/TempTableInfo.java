/*
 * Extends Table with temp-table details. It stores optional before-table and LIKE table names,
 * resolved on demand against the enclosing code container, and a serialize name that falls back to
 * the element name. It also records include-file origin and flags for whether indexes or
 * LIKE-table data were filled in. setLikeTable merges the LIKE table's columns into this table,
 * and copies its indexes when this table has none. Equality adds a case-insensitive before-table
 * name check to Table's.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.core.metadata.ITempTableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TempTableInfo extends Table implements ITempTableInfo
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both names stay null until set; their getters return "" instead.
	 */
	private String beforeTableName = null;
	private String likeTableName = null;
	/**
	 * The table handed to setLikeTable; once non-null, getLikeTable returns it instead of looking
	 * up likeTableName.
	 */
	private ITableInfo likeTableInfo = null;
	private boolean isLikeTableUpdate = false;
	/**
	 * Set by setIndexs with a non-empty array or by setLikeTable when it copies indexes;
	 * setIndexUpdated can also clear it.
	 */
	private boolean indexUpdated = false;
	private boolean fromInclude;
	private String  includeFilePath;
	private String serializeName = null;
	
	@Override
	public String getSerializeName() {
		if (serializeName!=null) {
			return serializeName;
		}
		return getName();
	}	

	public void setSerializeName(String serializeName) {
		this.serializeName = serializeName;
	}

	public boolean isIndexUpdated()
	{
		return this.indexUpdated;
	}

	public void setIndexUpdated(boolean indexUpdated)
	{
		this.indexUpdated = indexUpdated;
	}

	public TempTableInfo(ICodeElementInfo parent )
	{
		super(parent);
	}

	/**
	 * Looks up the before-table among the container's table members (type 23).
	 */
	@Override
	public ITableInfo getBeforeTable()
	{
		ICodeContainerInfo container = getCodeContainer();
		if (container != null)
		{
			// Only the first match is used; a missing container or no match gives null.
			ICodeElementInfo[] tables = container.findMembers(beforeTableName, 23);
			if (tables.length > 0)
			{
				return (ITableInfo) tables[0];
			}
		}
			return null;
	}

	@Override
	public String getBeforeTableName()
	{
		return (beforeTableName == null)? "": beforeTableName;
	}

	public void setBeforeTableName(String beforeTableName)
	{
		this.beforeTableName = beforeTableName;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( super.equals( obj ) &&  obj instanceof ITempTableInfo)
		{
			ITempTableInfo otherTable = (ITempTableInfo) obj;
			// Uses the getters, so a null before-table name and "" compare equal.
			return getBeforeTableName().equalsIgnoreCase( otherTable.getBeforeTableName());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Adds the constant type code to Table's hash; objects that are equal share the super
		// hash, so the result stays consistent.
		return super.hashCode() + getType();
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	/**
	 * Returns the element type code of a temp-table.
	 */
	@Override
	public int getType()
	{
		return 13;
	}

	@Override
	public ITableInfo getLikeTable()
	{
		if (likeTableInfo != null)
		{
			return likeTableInfo;
		}
		ICodeContainerInfo container = getCodeContainer();
		if (container != null)
		{
			ICodeElementInfo[] tables = container.findMembers(likeTableName, 23);
			if (tables.length > 0)
			{
				return (ITableInfo) tables[0];
			}
		}
			return null;
	}

	@Override
	public String getLikeTableName()
	{
		return (likeTableName == null)? "": likeTableName;
	}

	public void setLikeTableName( String likeTableName )
	{
		this.likeTableName = likeTableName;
	}

	@Override
	public void setIndexs( IIndexInfo[] indexes )
	{
		super.setIndexs( indexes );
		// A null or empty array leaves indexUpdated as it was rather than clearing it.
		if (indexes != null && indexes.length > 0)
		{
			this.indexUpdated = true;
		}
	}
	
	public void setLikeTable(ITableInfo table)
	{
		this.likeTableInfo = table;
		if (table!=null) {
			// With 2 own columns and 3 LIKE columns the result is 5, own first. With no own
			// columns, the LIKE columns are taken as they are. If the LIKE table has none, own
			// columns stay unchanged.
			if (getColumnCount()>0) {
				if (table.getColumnCount()>0) {
					List<IColumnInfo> columnsInfoList = new ArrayList<IColumnInfo>(Arrays.asList(getColumns()));
					columnsInfoList.addAll(Arrays.asList(table.getColumns()));
					setColumns(columnsInfoList.toArray(new IColumnInfo[columnsInfoList.size()]));
				}
			} else {
				setColumns(table.getColumns());
			}
			IIndexInfo[] indexes = getIndexes();
			// The flag is set here explicitly because setIndexs marks only non-empty arrays; an
			// empty LIKE index list still counts as updated.
			if (indexes == null || indexes.length == 0) {
				setIndexs(table.getIndexes());
				this.indexUpdated = true;
			}
			
			// Set only for a non-null table; passing null clears likeTableInfo but leaves this
			// flag and any merged columns in place.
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

	public void setIncludeFilePath(String includeFilePath)
	{
		this.includeFilePath = includeFilePath;
	}

	@Override
	public String getIncludeFilePath()
	{
		return includeFilePath;
	}
}
