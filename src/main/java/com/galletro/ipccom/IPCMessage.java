/*
 * Base of the IPC messages: the message id and two numbers that the sender sets (a request id
 * and flags). Subclasses write and read their own fields.
 */
package com.galletro.ipccom;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message with an id; by default without content.
 */
public abstract class IPCMessage implements IIPCInputMessage, IIPCOutputMessage
{
	private short messageID;

	private long requestID;

	private long flags;

	public short messageID()
	{
		return messageID;
	}

	public long requestID()
	{
		return requestID;
	}

	public long flags()
	{
		return flags;
	}

	/**
	 * Sets the header; the library calls this when it creates the message.
	 */
	void setHeader(short messageID, long requestID, long flags)
	{
		this.messageID = messageID;
		this.requestID = requestID;
		this.flags = flags;
	}

	public void readMessage(DataInputStream in) throws IOException
	{
	}

	public void writeMessage(DataOutputStream out) throws IOException
	{
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + messageID + "]";
	}
}
