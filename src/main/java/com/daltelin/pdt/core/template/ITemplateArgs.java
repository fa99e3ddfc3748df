package com.daltelin.pdt.core.template;

/**
 * The named values a wizard hands to a code template generator.
 */
public interface ITemplateArgs
{
	/**
	 * Stores a value under the given key, replacing any earlier one.
	 */
	void set(String key, Object value);

	/**
	 * Returns the value stored under the key as text, or null when there is none.
	 */
	String get(String key);

	/**
	 * Returns the value stored under the key, or null when there is none.
	 */
	Object getObj(String key);
}
