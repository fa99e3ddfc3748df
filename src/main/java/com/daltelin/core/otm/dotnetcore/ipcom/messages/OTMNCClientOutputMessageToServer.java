/*
 * A request of the IDE to the .NET type loader: the JSON of its DotNetCoreRequestParameters; the message id says which request.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.messages;

import com.galletro.ipccom.IPCMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request of the IDE to the .NET type loader: the JSON of its DotNetCoreRequestParameters; the message id says which request.
 */
public class OTMNCClientOutputMessageToServer extends IPCMessage
{
	public String inputParameters;

	public OTMNCClientOutputMessageToServer()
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
