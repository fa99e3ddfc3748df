/*
 * A message received over IPC. The receiver creates it from the class registered for its
 * message id and lets it read its content.
 */
package com.galletro.ipccom;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A received message.
 */
public interface IIPCInputMessage
{
	public short messageID();

	/**
	 * Reads the content that the sender's writeMessage wrote.
	 */
	public void readMessage(DataInputStream in) throws IOException;
}
