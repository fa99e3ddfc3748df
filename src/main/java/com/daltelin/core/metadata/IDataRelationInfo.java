package com.daltelin.core.metadata;

/**
 * Describes one relation between a parent buffer and a child buffer of a dataset, joined by its
 * field pairs.
 */
public interface IDataRelationInfo extends ICodeElementInfo {
	
	public String getName();

	public String getChildBufferName();

	public String getParentBufferName();
	
	public IFieldPairInfo[] getFieldPairs();
	
	/**
	 * 
	 * @return if this is a NESTED relation
	 */
	public boolean isNested();
	
	/**
	 * 
	 * @return true if this is a recursive parent-child relationship.
	 */
	public boolean isRecursive();
}
