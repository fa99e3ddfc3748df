/*
 * One parent-to-child field link of a data relation: each side's column object, its name and its
 * SerName.
 */
package com.daltelin.core.metadata;

public interface IFieldPairInfo extends ICodeElementInfo {
	
	public IColumnInfo getParentField();

	public String getParentFieldName();

	public IColumnInfo getChildField();

	public String getChildFieldName();

	public String getChildFieldSerName();

	public String getParentFieldSerName();
}
