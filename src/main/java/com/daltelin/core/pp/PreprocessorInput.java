/*
 * A file on disk as preprocessor input, with the PROPATH of its editor or project.
 */
package com.daltelin.core.pp;

import com.daltelin.core.runtime.IPropath;

import java.io.File;

/**
 * Preprocessor input of a file.
 */
public class PreprocessorInput implements IPreprocessorInput
{
	private final String filePath;

	private final IPropath propath;

	/**
	 * @param filePath the absolute path of the file
	 * @param propath its PROPATH, or null
	 */
	public PreprocessorInput(String filePath, IPropath propath)
	{
		this.filePath = filePath;
		this.propath = propath;
	}

	/**
	 * A file on disk needs no update.
	 */
	public boolean update()
	{
		return true;
	}

	/**
	 * @return true when the file exists
	 */
	public boolean isValid()
	{
		return filePath != null && new File(filePath).isFile();
	}

	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * @return the PROPATH entries, resolved, separated by commas; "" for none
	 */
	public String getPropath()
	{
		if (propath == null) return ""; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		for (org.eclipse.core.runtime.IPath p : propath.getPropathEntries())
		{
			if (sb.length() > 0) sb.append(',');
			sb.append(p.toOSString());
		}
		return sb.toString();
	}
}
