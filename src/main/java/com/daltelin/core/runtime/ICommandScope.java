/*
 * A named scope in which the runtime runs commands, such as DEFAULT or EXTERNAL.
 */
package com.daltelin.core.runtime;

import org.eclipse.core.runtime.IPath;

/**
 * A command scope of the runtime.
 */
public interface ICommandScope
{
	/**
	 * @return the name that commands give as their scope
	 */
	String getName();

	/**
	 * @return the program that serves the scope in the runtime, or null for a built-in scope
	 */
	IPath getProgramName();

	/**
	 * @return true when the scope needs the visual designer running in the runtime
	 */
	boolean needsAppbuilder();
}
