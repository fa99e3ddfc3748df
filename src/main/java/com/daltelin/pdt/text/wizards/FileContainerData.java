package com.daltelin.pdt.text.wizards;

/**
 * Where a new-file wizard puts its file: the container (workspace path), the package and the
 * file name, filled in by the wizard page and read by the wizard when it finishes.
 */
public class FileContainerData
{
	private String containerName;

	private String packageName;

	private String fileName;

	public String getContainerName()
	{
		return containerName;
	}

	public void setContainerName(String containerName)
	{
		this.containerName = containerName;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
}
