/*
 * Plain holder for one foreign-key reference: the constraint name, the referencing table and its
 * fields, and the referenced table and its fields. Values go in through setters and come back
 * exactly as stored, lists included. Only the constraint name and table name carry @Expose, so a
 * serializer that honours that annotation leaves out the field lists and the referenced table
 * name.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.IForeignKeyRefInfo;

import java.util.List;

public class ForeignKeyRefInfo implements IForeignKeyRefInfo{

	@Expose(serialize = true, deserialize = true)
	private String refCnstrName; // DB constraint Name
	@Expose(serialize = true, deserialize = true)
	private String tableName;

	private List<String> fields;

	private String refTableName;

	private List<String> refFields;

	public void setRefCnstrName(String refCnstrName) {
		this.refCnstrName = refCnstrName;
	}



	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	

	public void setRefTableName(String refTableName) {
		this.refTableName = refTableName;
	}

	
	public void setRefFields(List<String> refFields) {
		this.refFields = refFields;
	}

	@Override
	public String getTable() {
		return tableName;
	}

	@Override
	public List<String> getForeignKeyRefTableFeild() {
		return fields;
	}

	@Override
	public String getParentTable() {
		return refTableName;
	}

	@Override
	public List<String> getForeignKeyRefParentTableFeilds() {
		return refFields;
	}
	
	public String getRefCnstrName() {
		return refCnstrName;
	}

	public void setTableName(String table) {
		this.tableName = table;
	}

}
