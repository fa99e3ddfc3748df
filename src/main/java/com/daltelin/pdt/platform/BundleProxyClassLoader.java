package com.daltelin.pdt.platform;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import org.osgi.framework.Bundle;

/**
 * A class loader that loads classes and resources from a bundle first and from the parent loader
 * when the bundle does not have them.
 */
public class BundleProxyClassLoader extends ClassLoader
{
	private final Bundle bundle;

	public BundleProxyClassLoader(Bundle bundle, ClassLoader parent)
	{
		super(parent);
		this.bundle = bundle;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		if (bundle == null) throw new ClassNotFoundException(name);
		return bundle.loadClass(name);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		Class<?> c;
		try
		{
			c = findClass(name);
		}
		catch (ClassNotFoundException e)
		{
			c = getParent().loadClass(name);
		}
		if (resolve) resolveClass(c);
		return c;
	}

	@Override
	public URL getResource(String name)
	{
		URL url = bundle == null ? null : bundle.getResource(name);
		return url != null ? url : getParent().getResource(name);
	}

	@Override
	protected Enumeration<URL> findResources(String name) throws IOException
	{
		return bundle == null ? super.findResources(name) : bundle.getResources(name);
	}
}
