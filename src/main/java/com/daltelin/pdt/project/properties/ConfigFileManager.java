package com.daltelin.pdt.project.properties;

import java.io.InputStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Checks the configuration files of projects before the runtime is used for them.
 */
public class ConfigFileManager
{
	private static final ConfigFileManager INSTANCE = new ConfigFileManager();

	public static ConfigFileManager getConfigFileManager()
	{
		return INSTANCE;
	}

	/**
	 * True when the project is open and its configuration files (.propath, .dbconnection) are
	 * absent or well-formed.
	 */
	public boolean isProjectConfigUsable(IProject project)
	{
		if (project == null || !project.isAccessible() || project.getLocation() == null) return false;
		return isWellFormed(project.getLocation().append(".propath")) && isWellFormed(project.getLocation().append(".dbconnection")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static boolean isWellFormed(IPath file)
	{
		if (!file.toFile().isFile()) return true;
		try (InputStream in = Files.newInputStream(file.toFile().toPath()))
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			factory.newDocumentBuilder().parse(in);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
