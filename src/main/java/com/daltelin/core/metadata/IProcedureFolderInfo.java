/*
 * A folder of procedures inside a library.
 */
package com.daltelin.core.metadata;

import java.util.List;

/**
 * A folder of procedures inside a library.
 */
public interface IProcedureFolderInfo extends ICodeFolderInfo
{

	public List<IProcedureInfo> getProcedures();
}
