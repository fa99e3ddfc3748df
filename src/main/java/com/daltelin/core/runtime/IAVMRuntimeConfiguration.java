/*
 * The settings a runtime (AVM) is started with: version, working and temporary directories,
 * start-up parameters, character mode and the like.
 */
package com.daltelin.core.runtime;

import com.daltelin.pdt.platform.Proversion;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Configuration of a runtime client.
 */
public interface IAVMRuntimeConfiguration
{
	/**
	 * @return the installed version to run
	 */
	Proversion getProversion();

	IPath getWorkingDirectory();

	/**
	 * @return the directory for the runtime's temporary files, or null for its default
	 */
	IPath getTempDirectory();

	/**
	 * @return the folder of the .NET assemblies, or null
	 */
	IPath getAssembliesPath();

	/**
	 * @return the start-up parameters of the runtime
	 */
	String getStartupParameters();

	/**
	 * @return true to run the runtime in character mode
	 */
	boolean useTTY();

	/**
	 * @return true to hide the character-mode console
	 */
	boolean isHideTTY();

	/**
	 * @return OK when the configuration can start a runtime, else the problem
	 */
	IStatus getConfigurationStatus();
}
