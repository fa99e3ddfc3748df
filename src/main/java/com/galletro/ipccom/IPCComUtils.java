/*
 * Helpers of the IPC library: the parts of an IPC URL ("tcp://host:port/path"), the frames
 * that carry messages over a connection, and the creation of messages from their registered
 * classes.
 *
 * A frame is a 4-byte length and then the message id (2 bytes), the request id and flags
 * (8 bytes each) and the content that the message writes, all big-endian.
 */
package com.galletro.ipccom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * Static helpers of the IPC library.
 */
public final class IPCComUtils
{
	private static final String FACILITY = "IPCComUtils";

	/**
	 * Ids of the frames of the library itself.
	 */
	static final short CONNECT_FRAME = -1;

	static final short ACCEPT_FRAME = -2;

	static final short DISCONNECT_FRAME = -3;

	static final short NO_RESPONSE_FRAME = -4;

	private IPCComUtils()
	{
	}

	public static String getScheme(String url)
	{
		return url == null ? null : URI.create(url).getScheme();
	}

	public static String getHost(String url)
	{
		return URI.create(url).getHost();
	}

	public static int getPort(String url)
	{
		return URI.create(url).getPort();
	}

	/**
	 * @return the path of the URL without its leading '/', "" when it has none.
	 */
	public static String getPath(String url)
	{
		String path = URI.create(url).getPath();
		return path == null || path.length() == 0 ? "" : path.substring(1);
	}

	/**
	 * One frame read from a connection.
	 */
	static final class Frame
	{
		final short messageID;

		final long requestID;

		final long flags;

		final byte[] content;

		Frame(short messageID, long requestID, long flags, byte[] content)
		{
			this.messageID = messageID;
			this.requestID = requestID;
			this.flags = flags;
			this.content = content;
		}

		DataInputStream contentStream()
		{
			return new DataInputStream(new ByteArrayInputStream(content));
		}
	}

	static void writeFrame(DataOutputStream out, short messageID, long requestID, long flags, byte[] content) throws IOException
	{
		synchronized (out)
		{
			out.writeInt(18 + content.length);
			out.writeShort(messageID);
			out.writeLong(requestID);
			out.writeLong(flags);
			out.write(content);
			out.flush();
		}
	}

	static void writeMessage(DataOutputStream out, IIPCOutputMessage message) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.writeMessage(new DataOutputStream(bytes));
		long requestID = message instanceof IPCMessage ? ((IPCMessage) message).requestID() : 0L;
		long flags = message instanceof IPCMessage ? ((IPCMessage) message).flags() : 0L;
		writeFrame(out, message.messageID(), requestID, flags, bytes.toByteArray());
	}

	static Frame readFrame(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		short messageID = in.readShort();
		long requestID = in.readLong();
		long flags = in.readLong();
		byte[] content = new byte[length - 18];
		in.readFully(content);
		return new Frame(messageID, requestID, flags, content);
	}

	/**
	 * Creates a message of the class registered for the id.
	 */
	static IPCMessage newMessage(Map<Short, String> registry, ClassLoader loader, short messageID, long requestID, long flags)
			throws IPCException
	{
		String className = registry.get(Short.valueOf(messageID));
		if (className == null)
		{
			throw new IPCException(4L, FACILITY, "No message class registered for id " + messageID);
		}
		try
		{
			IPCMessage message = (IPCMessage) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
			message.setHeader(messageID, requestID, flags);
			return message;
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			throw new IPCException(-100L, FACILITY, "Cannot create message " + className, e);
		}
	}

	/**
	 * Creates the message of a received frame and reads its content.
	 */
	static IIPCInputMessage readMessage(Map<Short, String> registry, ClassLoader loader, Frame frame) throws IPCException
	{
		IPCMessage message = newMessage(registry, loader, frame.messageID, frame.requestID, frame.flags);
		try
		{
			message.readMessage(frame.contentStream());
		}
		catch (IOException e)
		{
			throw new IPCException(-100L, FACILITY, "Cannot read message " + frame.messageID, e);
		}
		return message;
	}
}
