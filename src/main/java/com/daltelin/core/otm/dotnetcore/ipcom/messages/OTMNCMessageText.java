/*
 * Writes and reads the one text that each message of the .NET type loader carries: the JSON
 * of the request parameters or of the response. The text is written as its UTF-8 length and
 * bytes, so it may be longer than 64 KB; -1 stands for null.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The text part of the loader messages.
 */
final class OTMNCMessageText
{
	private OTMNCMessageText()
	{
	}

	static void write(DataOutputStream out, String text) throws IOException
	{
		if (text == null)
		{
			out.writeInt(-1);
			return;
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	static String read(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length < 0)
		{
			return null;
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
