/*
 * Handles a response that arrives without a waiting sender.
 */
package com.galletro.ipccom;

/**
 * Handler of responses.
 */
public interface IIPCAsyncResponseHandler
{
	public void handleResponse(IIPCClient clientObject, IIPCInputMessage responseMessage) throws IPCException;

	public void handleResponse(IIPCServer serverObject, IIPCInputMessage responseMessage) throws IPCException;
}
