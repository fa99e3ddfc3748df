/*
 * A reference to a buffer, as used by a query.
 */
package com.daltelin.core.metadata;

/**
 * A reference to a buffer, as used by a query.
 */
public interface IBufferReferenceInfo extends ICodeElementInfo
{
	public String getBufferName();
	public String[] getFieldNames();
	public String[] getExcludedFieldNames();
}
