/*
 * Checked exception that carries either a text message or another exception as its cause.
 */
package com.daltelin.core.otm.dotnetcore;

public class DotNetCoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public DotNetCoreException(String message) {
		super(message);
	}

	public DotNetCoreException(Exception e) {
		super(e);
	}

}
