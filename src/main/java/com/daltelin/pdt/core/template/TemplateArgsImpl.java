/*
 * Holds template arguments in a hash map; set replaces a key's earlier value.
 */
package com.daltelin.pdt.core.template;

import java.util.HashMap;
import java.util.Map;

/**
 * Map-backed {@link ITemplateArgs}.
 */
public class TemplateArgsImpl implements ITemplateArgs
{
	private final Map<String, Object> values = new HashMap<>();

	@Override
	public void set(String key, Object value)
	{
		values.put(key, value);
	}

	@Override
	public String get(String key)
	{
		Object value = values.get(key);
		// A stored null and a missing key both read as null; other values give their toString.
		return value == null ? null : value.toString();
	}

	@Override
	public Object getObj(String key)
	{
		return values.get(key);
	}
}
