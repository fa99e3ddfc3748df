package com.daltelin.pdt.project;

/**
 * The build (r-code) destination of a source entry; empty means beside the sources. It keeps the
 * destination it had when loaded, so that a change can be seen and the old r-code removed.
 */
public class PropathBuildEntry
{
	private final PropathEntry parentEntry;

	private String path;

	private String oldPath;

	public PropathBuildEntry(PropathEntry parentEntry, String path)
	{
		this.parentEntry = parentEntry;
		this.path = path == null ? "" : path; //$NON-NLS-1$
		this.oldPath = this.path;
	}

	public PropathEntry getParentEntry()
	{
		return parentEntry;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path == null ? "" : path; //$NON-NLS-1$
	}

	public String getOldPath()
	{
		return oldPath;
	}

	public void setOldPath(String oldPath)
	{
		this.oldPath = oldPath;
	}

	public boolean hasBuildChanged()
	{
		return !path.equals(oldPath);
	}

	public boolean isEmpty()
	{
		return path.length() == 0;
	}

	@Override
	public String toString()
	{
		return path;
	}
}
