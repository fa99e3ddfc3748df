/*
 * The answer of the .NET type loader as the IDE receives it: the JSON of its DotNetCoreResponseParameters.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.messages;

import com.galletro.ipccom.IPCMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The answer of the .NET type loader as the IDE receives it: the JSON of its DotNetCoreResponseParameters.
 */
public class OTMNCClientInputMessageFromServer extends IPCMessage
{
	public String result;

	public OTMNCClientInputMessageFromServer()
	{
	}

	@Override
	public void writeMessage(DataOutputStream out) throws IOException
	{
		OTMNCMessageText.write(out, result);
	}

	@Override
	public void readMessage(DataInputStream in) throws IOException
	{
		result = OTMNCMessageText.read(in);
	}

	@Override
	public String toString()
	{
		return result;
	}
}
