/*
 * The client side of an IPC connection: connects to the server that its URL names, sends
 * messages and waits for the responses.
 */
package com.galletro.ipccom;

/**
 * A client connection.
 */
public interface IIPCClient
{
	public void connect(IIPCProperties connectProperties) throws IPCException;

	public void disconnect() throws IPCException;

	public void registerInputMessage(short messageID, String className) throws IPCException;

	public void registerOutputMessage(short messageID, String className) throws IPCException;

	public IIPCOutputMessage newSendMessage(short messageID, long requestID, long flags) throws IPCException;

	/**
	 * Sends the message; with <code>waitForResponse</code>, returns the server's response.
	 */
	public IIPCInputMessage sendMessage(boolean waitForResponse, IIPCOutputMessage message) throws IPCException;

	/**
	 * @return the thread that reads the server's messages; alive while connected.
	 */
	public Thread getHandlerThread();
}
