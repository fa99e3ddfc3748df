/*
 * Opens the web browser view on a URL built from the "webspeed" resource bundle's StartupHost and
 * StartupPath, joined around a port. The port comes from the runtime server if one exists and is
 * 3333 otherwise. For example, host h, path /p and no server give h:3333/p.
 */
package com.daltelin.pdt.text.views;

import com.daltelin.core.runtime.RuntimeServer;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.browser.WebBrowserView;

/**
 * OEWebspeedView
 * Browser client to show homepage of an OpenEdge WebSpeed environment.
 *
 */
public class OEWebspeedView extends WebBrowserView 
{
	public static final String VIEW_ID = "com.daltelin.pdt.text.views.OEWebspeedView";
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.daltelin.pdt.text.views.webspeed");
	private static final int	PORT_NUMBER = 3333;
	
	@Override
	public void createPartControl(Composite parent) 
	{
		super.createPartControl(parent);
		setURL(getResourceString("StartupHost") + ":" + getStartupPort() + getResourceString("StartupPath"));
	}

	private static int getStartupPort() 
	{
		int ServerPort = PORT_NUMBER;
		try
		{
			RuntimeServer server = OECommonServicesPlugin.getDefault().getRuntimeServer();
			if (server != null)
			{
				// If reading the port throws NumberFormatException, the error is logged and the
				// default port 3333 is kept.
				ServerPort =server.getServerPort();
			}
		}
		catch (NumberFormatException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		return ServerPort;
	}

	private static String getResourceString(String key) 
	{
		try 
		{
			return resourceBundle.getString(key);
		}
		catch (MissingResourceException e) 
		{
			// A missing key falls back to the key text itself, so the URL then contains, for
			// example, "StartupHost" literally.
			return key;
		}
		catch (NullPointerException e) 
		{
			// A null key reaches this branch and yields "!null!".
			return '!' + key + '!';
		}
	}
}
