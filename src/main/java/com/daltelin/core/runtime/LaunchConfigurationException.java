/*
 * Thrown when a runtime configuration cannot be launched.
 */
package com.daltelin.core.runtime;

/**
 * A runtime configuration is not complete or cannot be launched.
 */
public class LaunchConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LaunchConfigurationException(String message)
	{
		super(message);
	}
}
