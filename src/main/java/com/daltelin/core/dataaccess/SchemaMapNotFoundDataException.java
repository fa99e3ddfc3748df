/*
 * A schema, or a name needed to find it, is not in the schema map.
 */
package com.daltelin.core.dataaccess;

/**
 * A schema, or a name needed to find it, is not in the schema map.
 */
public class SchemaMapNotFoundDataException extends DataException
{
	private static final long serialVersionUID = 1L;

	public SchemaMapNotFoundDataException(String message)
	{
		super(message);
	}
}
