/*
 * An element that can be written to and read back from the code model cache.
 */
package com.daltelin.core.metadata;

/**
 * An element that can be written to and read back from the code model cache.
 */
public interface ICacheableElement
{

	public boolean isModified();

	public void setModified(boolean isModified);

	public boolean isCompletelyBuilt();

	public void setCompletelyBuilt(boolean isCompletelyBuilt);

	public long getModificationStamp();

	public void updateModificationStamp();
}
