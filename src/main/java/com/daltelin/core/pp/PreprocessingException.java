/*
 * A failure of the preprocessor on a file, with the file and PROPATH it was working with.
 */
package com.daltelin.core.pp;

/**
 * The preprocessor failed.
 */
public class PreprocessingException extends Exception
{
	private static final long serialVersionUID = 1L;

	private String fileName;

	private String propath;

	public PreprocessingException(Throwable cause)
	{
		super(cause);
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getPropath()
	{
		return propath;
	}

	public void setPropath(String propath)
	{
		this.propath = propath;
	}

	@Override
	public String getMessage()
	{
		return super.getMessage() + " (" + fileName + ", PROPATH " + propath + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
