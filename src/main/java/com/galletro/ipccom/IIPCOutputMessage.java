/*
 * A message to send over IPC; it writes its own content.
 */
package com.galletro.ipccom;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message to send.
 */
public interface IIPCOutputMessage
{
	public short messageID();

	/**
	 * Writes the content of the message.
	 */
	public void writeMessage(DataOutputStream out) throws IOException;
}
