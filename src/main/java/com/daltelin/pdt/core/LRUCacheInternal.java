/*
 * A size-bounded, least-recently-used map whose values are held through SoftReferences. The map is
 * kept in access order, so every get or put moves a key to the newest end. After each put,
 * removeEldestEntry drops the oldest entry once the size passes maxEntries. Because the garbage
 * collector may clear a value, get can return null even for a key that is present. Every map
 * access is synchronized on the map itself.
 */
package com.daltelin.pdt.core;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A generic least-recently-used (LRU) cache implementation.
 * 
 * 
 */
public class LRUCacheInternal<K, V>
{
	private final Map<K, SoftReference<V>> cache;
	/**
	 * Read by removeEldestEntry on every put. At most one entry is dropped per put, so shrinking
	 * from 100 to 50 with 100 entries does not reduce the size: the next put reaches 101 and
	 * removes one, leaving 100.
	 */
	private int maxEntries;
	private static final float LOAD_FACTOR = 0.75f;

	/**
	 * Creates a cache based on an access ordered linked HashMap
	 * 
	 * @param cacheSize
	 */
	public LRUCacheInternal(int cacheSize)
	{
		maxEntries = cacheSize;
		// The third argument true selects access order rather than insertion order.
		cache = new LinkedHashMap<K, SoftReference<V>>(cacheSize, LOAD_FACTOR, true)
		{
			/** serialVersionUID */
			private static final long serialVersionUID = -681734088355613354L;

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
			 */
			@Override
			protected boolean removeEldestEntry(java.util.Map.Entry<K, SoftReference<V>> eldest)
			{
				// Ensure we have not exceeded the number of allowed entries (Least Recently Used)
				if (size() > maxEntries)
				{
					// With maxEntries 2, putting a, b, c removes a, unless a was read after b was
					// put.
					return true;
				}

				return false;
			}
		};
	}

	/**
	 * Returns the previous value associated with key, or null.
	 * 
	 * @param key the key with which the specified value is to be associated
	 * @param value the value to be associated with the specified key
	 * 
	 * @return
	 */
	public V put(K key, V value)
	{
		V prevValue = null;
		synchronized (cache)
		{
			// Each value gets a new SoftReference; replacing an existing key also counts as an
			// access.
			SoftReference<V> prevRefValue = cache.put(key, new SoftReference<V>(value));
			if (prevRefValue != null)
			{
				// The old referent may already be cleared, giving null just as if there had been
				// no entry.
				prevValue = prevRefValue.get();
			}
		}
		return prevValue;
	}

	/**
	 * Returns the value to which the specified key is mapped, or null if this cache contains no mapping for the key.
	 * 
	 * @param key the key whose associated value is to be returned
	 * 
	 * @return
	 */
	public V get(K key)
	{
		V prevValue = null;
		synchronized (cache)
		{
			// Under access order a get is a structural change, which is one reason reads are
			// synchronized too.
			SoftReference<V> prevRefValue = cache.get(key);
			if (prevRefValue != null)
			{
				prevValue = prevRefValue.get();
			}
		}
		return prevValue;
	}

	/**
	 * Removes all cache entries
	 */
	public void dispose()
	{
		synchronized (cache)
		{
			cache.clear();
		}
	}

	/**
	 * Used to modify the maximum number of allowed entries
	 * 
	 * @param cacheSize
	 */
	public void resize(int cacheSize)
	{
		// Zero or negative sizes are ignored and the old limit stays.
		if (cacheSize > 0)
		{
			maxEntries = cacheSize;
		}
	}

}
