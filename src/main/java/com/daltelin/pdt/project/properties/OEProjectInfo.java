package com.daltelin.pdt.project.properties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;

/**
 * Copies project properties to and from files: a named profile (profiles/NAME.properties in the
 * plug-in's state folder), or, without a name, the project's shared settings file
 * (.settings/com.daltelin.pdt.project.properties) that travels with the project. The shared
 * AVM's properties go to and come from a file the caller names.
 */
public class OEProjectInfo
{
	private static final String SHARED_FILE = ".settings/com.daltelin.pdt.project.properties"; //$NON-NLS-1$

	private static final String SHARED_AVM_PREFIX = "sharedavm."; //$NON-NLS-1$

	private static IPath getProfilesFolder()
	{
		return OEProjectPlugin.getDefault().getStateLocation().append("profiles"); //$NON-NLS-1$
	}

	private static IPath getFile(IProject project, String profile)
	{
		return profile == null ? project.getLocation().append(SHARED_FILE) : getProfilesFolder().append(profile + ".properties"); //$NON-NLS-1$
	}

	/**
	 * The files of the saved profiles.
	 */
	public static IPath[] getProfileLocations()
	{
		File[] files = getProfilesFolder().toFile().listFiles((dir, name) -> name.endsWith(".properties")); //$NON-NLS-1$
		if (files == null) return new IPath[0];
		IPath[] paths = new IPath[files.length];
		for (int i = 0; i < files.length; i++)
			paths[i] = new Path(files[i].getAbsolutePath());
		return paths;
	}

	/**
	 * Writes the project's properties to the profile, or to its shared settings file when the
	 * profile is null.
	 */
	public static void exportProperties(IProject project, String profile)
	{
		Properties properties = new Properties();
		try
		{
			for (Map.Entry<QualifiedName, String> e : project.getPersistentProperties().entrySet())
			{
				if (OEProjectPlugin.PLUGIN_ID.equals(e.getKey().getQualifier())) properties.setProperty(e.getKey().getLocalName(), e.getValue());
			}
			store(properties, getFile(project, profile));
			if (profile == null) project.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		catch (CoreException | IOException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
		}
	}

	/**
	 * Sets the project's properties from the profile, or from its shared settings file when the
	 * profile is null.
	 *
	 * @return false when the file does not exist or cannot be read
	 */
	public static boolean importProperties(IProject project, String profile)
	{
		Properties properties = load(getFile(project, profile));
		if (properties == null) return false;
		for (String name : properties.stringPropertyNames())
			OEProperties.setProperty(project, name, properties.getProperty(name));
		return true;
	}

	/**
	 * Writes the shared AVM's properties that were set.
	 */
	public static void exportSharedAVMProperties(IPath file)
	{
		IPreferenceStore store = OEProjectPlugin.getDefault().getPreferenceStore();
		Properties properties = new Properties();
		try
		{
			for (String key : InstanceScope.INSTANCE.getNode(OEProjectPlugin.PLUGIN_ID).keys())
			{
				if (key.startsWith(SHARED_AVM_PREFIX)) properties.setProperty(key.substring(SHARED_AVM_PREFIX.length()), store.getString(key));
			}
			store(properties, file);
		}
		catch (IOException | BackingStoreException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
		}
	}

	public static void importSharedAVMProperties(IPath file)
	{
		Properties properties = load(file);
		if (properties == null) return;
		IPreferenceStore store = OEProjectPlugin.getDefault().getPreferenceStore();
		for (String name : properties.stringPropertyNames())
			store.setValue(SHARED_AVM_PREFIX + name, properties.getProperty(name));
	}

	private static void store(Properties properties, IPath file) throws IOException
	{
		Files.createDirectories(file.toFile().toPath().getParent());
		try (OutputStream out = Files.newOutputStream(file.toFile().toPath()))
		{
			properties.store(out, null);
		}
	}

	private static Properties load(IPath file)
	{
		if (!file.toFile().isFile()) return null;
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file.toFile().toPath()))
		{
			properties.load(in);
			return properties;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
