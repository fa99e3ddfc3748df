/*
 * The error raised while a CodeDOM is built from ABL code: the message and the line and file of
 * the code that caused it.
 */
package com.daltelin.pdt.core.codedom;

/**
 * An error in building a CodeDOM, with the source line and file it refers to.
 */
public class CodeDomException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int line;

	private final String fileName;

	public CodeDomException(String message, int line, String fileName) {
		super(message);
		this.line = line;
		this.fileName = fileName;
	}

	public CodeDomException(String message, int line, String fileName, Throwable cause) {
		super(message, cause);
		this.line = line;
		this.fileName = fileName;
	}

	/**
	 * @return the line of the code that caused the error
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @return the file of the code that caused the error, or null for code given as a string
	 */
	public String getFileName() {
		return fileName;
	}
}
