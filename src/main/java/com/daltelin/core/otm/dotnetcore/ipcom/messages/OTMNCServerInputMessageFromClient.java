/*
 * A request as the .NET type loader receives it: the JSON of its DotNetCoreRequestParameters; the message id says which request.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.messages;

import com.galletro.ipccom.IPCMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request as the .NET type loader receives it: the JSON of its DotNetCoreRequestParameters; the message id says which request.
 */
public class OTMNCServerInputMessageFromClient extends IPCMessage
{
	public String inputParameters;

	public OTMNCServerInputMessageFromClient()
	{
	}

	@Override
	public void writeMessage(DataOutputStream out) throws IOException
	{
		OTMNCMessageText.write(out, inputParameters);
	}

	@Override
	public void readMessage(DataInputStream in) throws IOException
	{
		inputParameters = OTMNCMessageText.read(in);
	}

	@Override
	public String toString()
	{
		return inputParameters;
	}
}
