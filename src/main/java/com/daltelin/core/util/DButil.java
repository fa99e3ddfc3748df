/*
 * Database utilities that run the language runtime's own database tools from its installation
 * directory (the "Install.Dir" system property, else the DLC environment variable).
 */
package com.daltelin.core.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database server utilities.
 */
public final class DButil
{
	private DButil()
	{
	}

	/**
	 * Shuts down the server of a database with the installation's shutdown tool, in batch mode.
	 * 
	 * @param host the server's host, empty for this machine
	 * @param database the database name or path
	 * @param service the server's service name or port, empty for a local server
	 * @return true when the tool ran and ended with status 0; false without an installation
	 */
	public static boolean stopDB(String host, String database, String service)
	{
		String dlc = System.getProperty("Install.Dir", System.getenv("DLC")); //$NON-NLS-1$ //$NON-NLS-2$
		if (dlc == null || database == null || database.length() == 0) return false;
		File tool = new File(new File(dlc, "bin"), "proshut"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!tool.canExecute()) return false;
		List<String> command = new ArrayList<String>();
		command.add(tool.getPath());
		command.add(database);
		command.add("-by"); //$NON-NLS-1$
		if (host != null && host.length() > 0)
		{
			command.add("-H"); //$NON-NLS-1$
			command.add(host);
		}
		if (service != null && service.length() > 0)
		{
			command.add("-S"); //$NON-NLS-1$
			command.add(service);
		}
		try
		{
			return new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
		}
		catch (IOException e)
		{
			return false;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
