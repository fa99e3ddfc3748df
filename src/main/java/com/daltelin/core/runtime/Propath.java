/*
 * A PROPATH given as a working directory and a list of entries; relative entries are taken
 * relative to the working directory, as the runtime does.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.reflect.LibraryEntry;
import com.daltelin.core.reflect.ProgressLibrary;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A PROPATH of directories and procedure libraries.
 */
public class Propath implements IPropath
{
	/** The device of a path that names a member of a procedure library. */
	private static final String LIBRARY_DEVICE = "library:"; //$NON-NLS-1$

	/** A PROPATH with no entries and no working directory. */
	public static final Propath EMPTY_PROPATH = new Propath(null, new String[0]);

	private final IPath workingDirectory;

	private final String[] entries;

	/**
	 * @param workingDirectory the directory relative entries refer to, or null
	 * @param entries the PROPATH entries, in search order
	 */
	public Propath(IPath workingDirectory, String[] entries)
	{
		this.workingDirectory = workingDirectory;
		this.entries = entries == null ? new String[0] : entries.clone();
	}

	public IPath search(String name, boolean searchLibraries)
	{
		if (name == null || name.length() == 0) return null;
		File file = new File(name);
		if (file.isAbsolute()) return file.isFile() ? new Path(file.getAbsolutePath()) : null;
		for (IPath entry : getPropathEntries())
		{
			File dir = entry.toFile();
			if (dir.isDirectory())
			{
				File candidate = new File(dir, name);
				if (candidate.isFile()) return new Path(candidate.getAbsolutePath());
			}
			else if (searchLibraries && dir.isFile() && "pl".equalsIgnoreCase(entry.getFileExtension())) //$NON-NLS-1$
			{
				LibraryEntry member = findMember(dir, name);
				if (member != null)
					return new Path(LIBRARY_DEVICE, dir.getAbsolutePath()).append(member.getName().replace('\\', '/'));
			}
		}
		return null;
	}

	/**
	 * @return the member of a procedure library that a path from search names, or null
	 */
	public LibraryEntry resolve(IPath libraryPath)
	{
		if (libraryPath == null || !LIBRARY_DEVICE.equals(libraryPath.getDevice())) return null;
		IPath path = libraryPath.setDevice(null);
		for (int i = path.segmentCount() - 1; i > 0; i--)
		{
			File library = path.uptoSegment(i).toFile();
			if (library.isFile()) return findMember(library, path.removeFirstSegments(i).toString());
		}
		return null;
	}

	/**
	 * @return the member of the library with the name (separators and case ignored), or with
	 *         the name's r-code (".r") name; null when there is none or the library cannot be read
	 */
	private static LibraryEntry findMember(File library, String name)
	{
		String wanted = name.replace('\\', '/');
		int dot = wanted.lastIndexOf('.');
		String rcode = (dot > wanted.lastIndexOf('/') && dot >= 0 ? wanted.substring(0, dot) : wanted) + ".r"; //$NON-NLS-1$
		ProgressLibrary pl = new ProgressLibrary(library);
		try
		{
			pl.open();
			for (LibraryEntry e : pl.list())
			{
				String member = e.getName().replace('\\', '/');
				if (member.equalsIgnoreCase(wanted) || member.equalsIgnoreCase(rcode)) return e;
			}
		}
		catch (Exception e)
		{
			// an unreadable library holds nothing to find
		}
		finally
		{
			pl.close();
		}
		return null;
	}

	public IPath[] getPropathEntries()
	{
		IPath[] paths = new IPath[entries.length];
		for (int i = 0; i < entries.length; i++)
		{
			IPath p = new Path(entries[i].trim());
			if (!p.isAbsolute() && workingDirectory != null) p = workingDirectory.append(p);
			paths[i] = p;
		}
		return paths;
	}

	public String toRuntimeString()
	{
		return String.join(",", entries); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Propath)) return false;
		Propath other = (Propath) obj;
		return Arrays.equals(entries, other.entries)
				&& (workingDirectory == null ? other.workingDirectory == null : workingDirectory.equals(other.workingDirectory));
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(entries) * 31 + (workingDirectory == null ? 0 : workingDirectory.hashCode());
	}

	@Override
	public String toString()
	{
		return toRuntimeString();
	}
}
