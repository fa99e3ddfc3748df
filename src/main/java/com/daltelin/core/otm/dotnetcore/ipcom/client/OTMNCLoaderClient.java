/*
 * The client endpoint class whose name the client manager passes to `newClientService`. It adds
 * nothing to `IPCClient` beyond its two constructors.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.client;

import com.galletro.ipccom.IIPCClientManager;
import com.galletro.ipccom.IIPCEndPoint;
import com.galletro.ipccom.IIPCProperties;
import com.galletro.ipccom.IPCClient;

public class OTMNCLoaderClient extends IPCClient
{

	public OTMNCLoaderClient()
	{
		super();
	}

	public OTMNCLoaderClient(IIPCClientManager parentManager, IIPCEndPoint transport, String serverURL,
			String connectionID, IIPCProperties clientProperties)
	{
		super(parentManager, transport, serverURL, connectionID, clientProperties);
		
	}

	
	
	
}
