/*
 * A code element that holds members: a class, interface or procedure.
 */
package com.daltelin.core.metadata;

/**
 * A code element that holds members: a class, interface or procedure.
 */
public interface ICodeContainerInfo extends ICodeElementInfo
{

	public String getName();

	public String getFullName();

	/**
	 * @return the source file path when there is one, else the r-code file path.
	 */
	public String getFullPath();

	public String getSourceFilePath();

	public String getRfilePath();

	public boolean isProcedure();

	public IMemberInfo[] getAllMembers();

	public IVariableInfo[] getVariables();

	public IBufferInfo[] getBuffers();

	public ITempTableInfo[] getTempTables();

	public IDatasetInfo[] getDatasets();

	/**
	 * @return the members with the given element type code and name.
	 */
	public ICodeElementInfo[] findMembers(String name, int type);
}
