/*
 * Static file helpers for the scratchpad's persisted data, with no instances. Tab info is read as
 * one line and overwritten whole. Content written by writeToFile uses the encoding chosen by
 * getEncoding.
 */
package com.daltelin.pdt.text.views.scratchpad;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.WorkbenchEncoding;
import org.eclipse.ui.ide.IDEEncoding;

public class ScratchPadFileUtil
{
	private ScratchPadFileUtil()
	{
		// Not called
	}

	/**
	 * A missing file yields an empty string. Otherwise only the first line is returned, which is
	 * null for an empty file.
	 */
	public static String readTabInfo(File file) throws IOException
	{
		if (!file.exists())
			return "";
		BufferedReader br = null;
		String line = "";
		try
		{
			br = new BufferedReader(new FileReader(file));

			line = br.readLine();

		}
        catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e) { }
			}
		}
		
		return line;
	}
	
	/**
	 * Overwrites the file rather than appending. FileWriter uses the platform default charset,
	 * unlike writeToFile.
	 */
	public static void writeTabInfo(File file, String contents) throws IOException
	{
		if(!file.exists())
			file.createNewFile();
		BufferedWriter bw = null;

		try
		{
			bw = new BufferedWriter(new FileWriter(file,false));

			bw.write(contents);

		}
		finally
		{
			if (bw != null)
			{
				try
				{
					bw.close();
				}
				catch (IOException e) { }
			}
		}
	}
	public static void writeToFile(File f, String contents) throws IOException
	{
		// try-with-resources closes the writer, and so flushes it, even when write fails.
		try ( BufferedWriter br =
			 new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f),getEncoding())) ) {
			br.write(contents);

		}
		catch(IOException e)
		{
			throw e;

		}

	}
	
	/**
	 * The IDE resource encoding is tried first, then the workspace root's explicitly set charset,
	 * then the workbench default.
	 */
	public static String getEncoding() 
	{
		String encoding = IDEEncoding.getResourceEncoding();

		if (encoding != null)
		{
			return encoding;
		}

		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		if (workspaceRoot instanceof IContainer)
		{
			try
			{
				// Passing false asks only for an explicitly set charset, which is null when none
				// is set, so the workbench default is used below.
				String charSet = ((IContainer)workspaceRoot).getDefaultCharset(false);
				if (charSet != null)
				{
					return charSet;
				}
			}
			catch (CoreException ce)
			{
				// Ignore if we couldn't figure out the charset.
			}
		}
		return WorkbenchEncoding.getWorkbenchDefaultEncoding();
	}

}
