/*
 * What the editor offers for a given version of the language runtime: the scalar data types a
 * variable, parameter or property may have, the return types of methods and functions, and
 * whether a version-dependent action is enabled.
 */
package com.daltelin.pdt.core.multiver;

import com.daltelin.core.metadata.DataTypes;

/**
 * Version-dependent language information, one shared instance. Every version supported here has
 * the same data types and enables every action.
 */
public class MultipleVersionInfoManager
{
	private static final MultipleVersionInfoManager INSTANCE = new MultipleVersionInfoManager();

	private static final String[] DATA_TYPES = { DataTypes.DTNAME_CHARACTER, DataTypes.DTNAME_COMPONENT_HANDLE,
			DataTypes.DTNAME_DATE, DataTypes.DTNAME_DATETIME, DataTypes.DTNAME_DATETIME_TZ, DataTypes.DTNAME_DECIMAL,
			DataTypes.DTNAME_HANDLE, DataTypes.DTNAME_INT64, DataTypes.DTNAME_INTEGER, DataTypes.DTNAME_LOGICAL,
			DataTypes.DTNAME_LONG_CHAR, DataTypes.DTNAME_MEMPTR, DataTypes.DTNAME_RAW, DataTypes.DTNAME_RECID,
			DataTypes.DTNAME_ROWID };

	private MultipleVersionInfoManager()
	{
	}

	public static MultipleVersionInfoManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @param version the runtime version, or null for the default one
	 * @return the scalar data type names, sorted
	 */
	public String[] getDataTypes(String version)
	{
		return DATA_TYPES.clone();
	}

	/**
	 * @param version the runtime version, or null for the default one
	 * @return VOID followed by the scalar data type names
	 */
	public String[] getReturnTypes(String version)
	{
		String[] types = new String[DATA_TYPES.length + 1];
		types[0] = DataTypes.DTNAME_VOID;
		System.arraycopy(DATA_TYPES, 0, types, 1, DATA_TYPES.length);
		return types;
	}

	/**
	 * @param version the runtime version
	 * @param actionId the action's identifier
	 * @return whether the action is enabled for that version
	 */
	public boolean isActionEnabled(String version, String actionId)
	{
		return true;
	}
}
