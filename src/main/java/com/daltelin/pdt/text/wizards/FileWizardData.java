package com.daltelin.pdt.text.wizards;

/**
 * The header fields and error-handling options of a new procedure or include file, filled in by
 * NewFileWizardPage and handed to the file template by NewFileWizard.
 */
public class FileWizardData
{
	private String description;

	private String purpose;

	private String author;

	private boolean errorHandle;

	private boolean routineLevel;

	private boolean blockLevel;

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getPurpose()
	{
		return purpose;
	}

	public void setPurpose(String purpose)
	{
		this.purpose = purpose;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public boolean isErrorHandle()
	{
		return errorHandle;
	}

	public void setErrorHandle(boolean errorHandle)
	{
		this.errorHandle = errorHandle;
	}

	public boolean isRoutineLevel()
	{
		return routineLevel;
	}

	public void setRoutineLevel(boolean routineLevel)
	{
		this.routineLevel = routineLevel;
	}

	public boolean isBlockLevel()
	{
		return blockLevel;
	}

	public void setBlockLevel(boolean blockLevel)
	{
		this.blockLevel = blockLevel;
	}
}
