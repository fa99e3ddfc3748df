/*
 * A class package inside a library.
 */
package com.daltelin.core.metadata;

import java.util.List;

/**
 * A class package inside a library.
 */
public interface IPackageInfo extends ICodeFolderInfo
{

	public List<ITypeInfo> getTypes();
}
