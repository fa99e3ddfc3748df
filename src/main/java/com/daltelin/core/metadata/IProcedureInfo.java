/*
 * A procedure file of the code model with its internal procedures, functions and data definitions.
 */
package com.daltelin.core.metadata;

/**
 * A procedure file of the code model with its internal procedures, functions and data definitions.
 */
public interface IProcedureInfo extends ICodeContainerInfo
{

	public IFunctionInfo[] getFunctions();

	public IProcedureInfo[] getInternalProcedures();

	public IParameterInfo[] getParameters();

	public boolean isInternal();
}
