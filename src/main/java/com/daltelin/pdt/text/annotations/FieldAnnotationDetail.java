/*
 * Carries one row of the field selection table as plain strings: temp-table, field, annotation
 * text, file path and fkName.
 */
package com.daltelin.pdt.text.annotations;

/**
 * 
 * This class used to create an object used in table 
 * in Select table field wizard page
 *
 */

public class FieldAnnotationDetail {
	
	private String tempTable;
	private String field;
	private String annotaion;
	private String filePath;
	private String fkName;
	
	public FieldAnnotationDetail(String tempTable, String field, String annotation, String filePath, String fkName) {
		this.tempTable = tempTable;
		this.field = field;
		this.annotaion = annotation;
		this.filePath = filePath;
		this.fkName = fkName;
	}
	
	public String getTempTable() {
		return tempTable;
	}
	
	public void setTempTable(String tempTable) {
		this.tempTable = tempTable;
	}
	
	public String getField() {
		return field;
	}
	
	public void setField(String field) {
		this.field = field;
	}
	
	public String getAnnotaion() {
		return annotaion;
	}
	
	public void setAnnotaion(String annotaion) {
		this.annotaion = annotaion;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * The parameter name differs, but this sets the same filePath that the constructor fills.
	 */
	public void setFilePath(String includeFilePath) {
		this.filePath = includeFilePath;
	}
	
	public String getFkName() {
		// Never returns null, because a missing fkName reads as an empty string. The other getters
		// return whatever was stored, null included.
		return fkName != null ? fkName : "";
	}
}
