/*
 * A buffer of IPC message items: each item is a header word (tag id, mask and item type), a
 * length and the data.
 */
package com.galletro.ipccom;

/**
 * A message buffer that can be embedded in another one.
 */
public interface IIPCBufferOutputStream
{
	/**
	 * @return the number of bytes in the buffer.
	 */
	public int length();

	/**
	 * @return the bytes of the buffer.
	 */
	public byte[] toByteArray();
}
