/*
 * A pool of names: equal type and member names read from many r-code files and libraries share
 * one String instance.
 */
package com.daltelin.pdt.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Canonical instances of names.
 */
public final class NamePool
{
	private static final ConcurrentHashMap<String, String> POOL = new ConcurrentHashMap<String, String>();

	private NamePool()
	{
	}

	/**
	 * @return the pooled instance equal to the name, or null for null
	 */
	public static String getCachedValue(String name)
	{
		if (name == null) return null;
		String pooled = POOL.putIfAbsent(name, name);
		return pooled == null ? name : pooled;
	}
}
