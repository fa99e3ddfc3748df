/*
 * The server side of one client connection: a thread that reads the client's messages, hands
 * them to its message handler and sends the responses back.
 */
package com.galletro.ipccom;

/**
 * One connection on the server side.
 */
public interface IIPCServer
{
	/**
	 * Tells the client that the connection is accepted.
	 */
	public void acceptConnection() throws IPCException;

	public IIPCAsyncMessageHandler registerAsyncMessageHandler(IIPCAsyncMessageHandler handler) throws IPCException;

	/**
	 * Registers the class that received messages with the id are created as.
	 */
	public void registerInputMessage(short messageID, String className) throws IPCException;

	/**
	 * Registers the class that response messages with the id are created as.
	 */
	public void registerOutputMessage(short messageID, String className) throws IPCException;

	public IIPCOutputMessage newResponseMessage(short messageID, long requestID, long flags) throws IPCException;

	public void setDestinationURL(String destinationURL);

	public String destinationURL();

	public void stopThread();
}
