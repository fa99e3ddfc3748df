/*
 * An alias under which a connected database is also known.
 */
package com.daltelin.core.runtime;

/**
 * A database alias.
 */
public interface IDatabaseAlias
{
	String getAlias();
}
