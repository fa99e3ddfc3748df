/*
 * A query over buffers.
 */
package com.daltelin.core.metadata;

/**
 * A query over buffers.
 */
public interface IQueryInfo extends IMemberInfo
{
	public IBufferReferenceInfo[] getBuffers();
}
