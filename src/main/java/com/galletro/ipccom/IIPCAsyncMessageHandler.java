/*
 * Handles a message that a server received and gives the response to send back.
 */
package com.galletro.ipccom;

/**
 * Handler of received messages on the server side.
 */
public interface IIPCAsyncMessageHandler
{
	/**
	 * @return the response, or <code>null</code> when there is none.
	 */
	public IIPCOutputMessage handleMessage(IIPCServer parentServer, IIPCInputMessage inputMessage) throws IPCException;
}
