/*
 * The per-thread cache of declaration descriptors that DeclarationComparator uses while sorting.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.util.LRUCache;

/**
 * Descriptor cache of a declaration comparator.
 */
public class DeclarationComparatorCache
{
	private static final int SIZE = 1000;

	private LRUCache<Object, String> cache;

	/** @return the cache, or null before initCache */
	public LRUCache<Object, String> getCache()
	{
		return cache;
	}

	/** Starts with an empty cache */
	public void initCache()
	{
		cache = new LRUCache<Object, String>(SIZE);
	}

	/** Drops the cache */
	public void clearCache()
	{
		cache = null;
	}
}
