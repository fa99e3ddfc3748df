/*
 * A procedure, user-defined function or the main block, as the signature block of r-code
 * describes it.
 */
package com.daltelin.core.reflect;

/**
 * A callable entry of an r-code signature.
 */
public interface IInternalProcedure
{
	public String getName();

	public IParameter[] getParameters();
}
