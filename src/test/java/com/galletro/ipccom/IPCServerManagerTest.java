/*
 * The .NET type loader's IPC over TCP on localhost: the IDE's client asks the loader's server
 * manager for a type with the loader's own messages and gets the answer back.
 */
package com.galletro.ipccom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.otm.dotnetcore.ipcom.OTMNetCoreMessageIds;
import com.daltelin.core.otm.dotnetcore.ipcom.client.OTMNCLoaderClient;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCClientInputMessageFromServer;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCClientOutputMessageToServer;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCServerInputMessageFromClient;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCServerOutputMessageToClient;
import com.daltelin.core.otm.dotnetcore.ipcom.server.OTMNCLoaderServer;

import java.net.ServerSocket;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each IPC test calls connect to start a server manager on a free localhost port and connect a
 * client to it. close then disconnects the client before closing the server. The two buffer tests
 * use neither.
 */
class IPCServerManagerTest
{
	/**
	 * Set only by connect, so it stays null in the buffer tests, which is why close checks it.
	 */
	private IPCServerManager serverManager;

	private IIPCClient client;

	/** Accepts the IDE and answers type requests, as the loader's connection handler does. */
	private final class LoaderHandler extends IPCServerManager
	{
		/**
		 * Runs when the client connects. It accepts the connection and installs an async handler
		 * that answers only type-info requests. Any other id gets null back, which the client then
		 * receives as no response.
		 */
		@Override
		public long handleClientConnect(IIPCServer server) throws IPCException
		{
			server.acceptConnection();
			server.registerAsyncMessageHandler((parent, input) -> {
				OTMNCServerInputMessageFromClient request = (OTMNCServerInputMessageFromClient) input;
				if (request.messageID() != OTMNetCoreMessageIds.NC_TYPE_INFO_MSG)
				{
					return null;
				}
				if (request.inputParameters.contains("late"))
				{
					// Requests that contain "late" wait about 300 ms, so their answer arrives
					// after a following request has already been sent.
					LockSupport.parkNanos(300_000_000L);
				}
				OTMNCServerOutputMessageToClient answer = (OTMNCServerOutputMessageToClient) parent
						.newResponseMessage(OTMNetCoreMessageIds.SERVER_OUTPUT_MSG_TO_CLIENT, 0L, 0L);
				// The "name" key is swapped for "type", so each answer can be told apart from its
				// request, e.g. {"name":"x"} comes back as {"type":"x"}.
				answer.result = request.inputParameters.replace("\"name\"", "\"type\"");
				return answer;
			});
			server.registerOutputMessage(OTMNetCoreMessageIds.SERVER_OUTPUT_MSG_TO_CLIENT, OTMNCServerOutputMessageToClient.class.getName());
			server.registerInputMessage(OTMNetCoreMessageIds.NC_TYPE_INFO_MSG, OTMNCServerInputMessageFromClient.class.getName());
			// Load-assembly is registered so the server can read that message even though the
			// handler gives it no answer.
			server.registerInputMessage(OTMNetCoreMessageIds.NC_LOAD_ASSEMBLY_MSG, OTMNCServerInputMessageFromClient.class.getName());
			return 0L;
		}
	}

	@AfterEach
	void close() throws Exception
	{
		if (client != null)
		{
			client.disconnect();
		}
		if (serverManager != null)
		{
			serverManager.closeServer(true, 0L, "done");
		}
	}

	private IIPCClient connect() throws Exception
	{
		int port;
		// Port 0 makes the OS pick a free port. The probe socket is closed at once so that the
		// manager can bind the same port.
		try (ServerSocket probe = new ServerSocket(0))
		{
			port = probe.getLocalPort();
		}
		serverManager = new IPCServerManager();
		serverManager.configureManager("tcp://localhost:" + port, new LoaderHandler(), null);
		serverManager.startServer();

		// The path is the loader server's class name with dots turned into slashes.
		String url = "tcp://localhost:" + port + "/" + OTMNCLoaderServer.class.getName().replace('.', '/');
		client = new IPCClientManager().newClientService(url, OTMNCLoaderClient.class.getName(), new IPCProperties());
		client.connect(new IPCProperties());
		// These registrations mirror the server's: each id the client sends is one the server
		// reads, and the server's output id is the client's input.
		client.registerInputMessage(OTMNetCoreMessageIds.CLIENT_INPUT_MSG_FROM_SERVER, OTMNCClientInputMessageFromServer.class.getName());
		client.registerOutputMessage(OTMNetCoreMessageIds.NC_TYPE_INFO_MSG, OTMNCClientOutputMessageToServer.class.getName());
		client.registerOutputMessage(OTMNetCoreMessageIds.NC_LOAD_ASSEMBLY_MSG, OTMNCClientOutputMessageToServer.class.getName());
		return client;
	}

	private IIPCInputMessage send(short id, String json) throws Exception
	{
		OTMNCClientOutputMessageToServer request = (OTMNCClientOutputMessageToServer) client.newSendMessage(id, 0L, 0L);
		request.inputParameters = json;
		// Passing true makes the client wait for the answer and return it.
		return client.sendMessage(true, request);
	}

	@Test
	void clientAsksLoaderServerForATypeAndGetsItBack() throws Exception
	{
		connect();
		assertTrue(client.getHandlerThread().isAlive());

		IIPCInputMessage response = send(OTMNetCoreMessageIds.NC_TYPE_INFO_MSG, "{\"name\":\"System.String\"}");

		assertEquals("{\"type\":\"System.String\"}", ((OTMNCClientInputMessageFromServer) response).result);
		// One client is connected at this point.
		assertEquals(1L, serverManager.activeClients());
		// a request the handler doesn't answer gives no response, and the connection stays usable
		assertNull(send(OTMNetCoreMessageIds.NC_LOAD_ASSEMBLY_MSG, "{}"));
		assertEquals("{\"type\":\"x\"}", ((OTMNCClientInputMessageFromServer) send(OTMNetCoreMessageIds.NC_TYPE_INFO_MSG,
				"{\"name\":\"x\"}")).result);
	}

	@Test
	void anAnswerToAnEarlierSendThatWasNotWaitedForIsNotTakenForTheNextOnes() throws Exception
	{
		connect();
		OTMNCClientOutputMessageToServer request = (OTMNCClientOutputMessageToServer) client.newSendMessage(
				OTMNetCoreMessageIds.NC_TYPE_INFO_MSG, 0L, 0L);
		request.inputParameters = "{\"name\":\"late\"}";
		// A send with false returns null without waiting. The "late" answer then arrives about 300
		// ms later, and the waiting send below must still return the answer for "next".
		assertNull(client.sendMessage(false, request));

		IIPCInputMessage response = send(OTMNetCoreMessageIds.NC_TYPE_INFO_MSG, "{\"name\":\"next\"}");

		assertEquals("{\"type\":\"next\"}", ((OTMNCClientInputMessageFromServer) response).result);
	}

	@Test
	void disconnectEndsTheServerObject() throws Exception
	{
		connect();
		client.disconnect();
		client = null;
		// The server learns of the disconnect asynchronously, so the count is polled every 20 ms
		// for up to 5 seconds.
		long deadline = System.currentTimeMillis() + 5000;
		while (serverManager.activeClients() > 0 && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(20);
		}
		assertEquals(0L, serverManager.activeClients());
	}

	@Test
	void bufferWriteToAnotherBufferCopiesItsItemsIntoIt() throws Exception
	{
		IPCBufferOutputStream source = new IPCBufferOutputStream();
		source.writeInt32Item(1, (byte) 0, 7);
		source.writeStringItem(2, (byte) 0, "ab", 0x11000000);
		IPCBufferOutputStream target = new IPCBufferOutputStream();
		target.writeByteItem(3, (byte) 0, (byte) 1);
		byte[] sourceBytes = source.toByteArray();

		source.writeTo(target);

		// The target's own earlier byte item does not remain. Afterwards the target holds exactly
		// the source's bytes and its two items, and the source is left unchanged.
		assertArrayEquals(sourceBytes, target.toByteArray());
		assertEquals(2, target.itemCount());
		assertArrayEquals(sourceBytes, source.toByteArray());
	}

	@Test
	void bufferLengthAfterWriteToCountsItsBytes() throws Exception
	{
		IPCBufferOutputStream source = new IPCBufferOutputStream();
		source.writeInt32Item(1, (byte) 0, 7);
		IPCBufferOutputStream target = new IPCBufferOutputStream();
		target.writeByteItem(3, (byte) 0, (byte) 1);

		source.writeTo(target);

		// After writeTo, length agrees with the size of toByteArray for both the source and the
		// target.
		assertEquals(source.toByteArray().length, source.length());
		assertEquals(target.toByteArray().length, target.length());
	}
}
