package com.daltelin.core.metadata;

/**
 * A dataset: named buffers plus the relations that link them.
 */
public interface IDatasetInfo extends IMemberInfo
{

	public String[] getBufferNames();
	public IBufferInfo[] getBuffers();
	public IDataRelationInfo[] getRelations();

	public boolean isFromIncludeFile();

	/**
	 * Get parent file path this type is defined from
	 */
	public String getIncludeFilePath();

	public String getSerializeName();

	public boolean isSerializeHidden();
}
