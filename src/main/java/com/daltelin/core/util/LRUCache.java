/*
 * A map of bounded size that drops its least recently used entry when it grows past its capacity.
 */
package com.daltelin.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used cache.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V>
{
	private static final long serialVersionUID = 1L;

	private final int capacity;

	/**
	 * @param capacity the most entries the cache keeps
	 */
	public LRUCache(int capacity)
	{
		super(16, 0.75f, true);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
	{
		return size() > capacity;
	}
}
