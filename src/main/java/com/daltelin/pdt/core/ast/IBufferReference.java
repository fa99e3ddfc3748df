/*
 * A text file buffer an include file of a parsed source was read from, with the modification
 * stamp it had then.
 */
package com.daltelin.pdt.core.ast;

import org.eclipse.core.filebuffers.ITextFileBuffer;

/**
 * Reference to the buffer of a file read during a parse.
 */
public interface IBufferReference
{
	ITextFileBuffer getBuffer();

	long getModificationStamp();

	/** Takes the buffer's current modification stamp */
	void updateModificationStamp();

	/** @return whether the buffer is unchanged since the stamp was taken */
	boolean isSynchronized();
}
