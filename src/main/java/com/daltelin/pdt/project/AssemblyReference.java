package com.daltelin.pdt.project;

import java.util.LinkedHashMap;
import java.util.Map;

import com.daltelin.core.runtime.IAssemblyReference;

/**
 * A .NET assembly reference by its full name: "Name, Version=1.0.0.0, Culture=neutral,
 * PublicKeyToken=…, processorArchitecture=MSIL"; the parts after the name are optional.
 */
public class AssemblyReference implements IAssemblyReference
{
	/**
	 * The keys as the getters name them; a key written in another case is stored under these.
	 */
	private static final String[] KEYS = { "Version", "Culture", "PublicKeyToken", "processorArchitecture" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private String partialName = ""; //$NON-NLS-1$

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	private Object context;

	private boolean available = true;

	public AssemblyReference(String fullName)
	{
		String[] parts = fullName == null ? new String[0] : fullName.split(","); //$NON-NLS-1$
		if (parts.length > 0) partialName = parts[0].trim();
		for (int i = 1; i < parts.length; i++)
		{
			int eq = parts[i].indexOf('=');
			if (eq <= 0) continue;
			String key = parts[i].substring(0, eq).trim();
			for (String known : KEYS)
				if (known.equalsIgnoreCase(key)) key = known;
			attributes.put(key, parts[i].substring(eq + 1).trim());
		}
	}

	public String getFullName()
	{
		StringBuilder sb = new StringBuilder(partialName);
		for (Map.Entry<String, String> e : attributes.entrySet())
		{
			if (e.getValue() != null && e.getValue().length() > 0) sb.append(", ").append(e.getKey()).append('=').append(e.getValue()); //$NON-NLS-1$
		}
		return sb.toString();
	}

	public String getPartialName()
	{
		return partialName;
	}

	public void setPartialName(String partialName)
	{
		this.partialName = partialName;
	}

	public String getVersion()
	{
		return attributes.get("Version"); //$NON-NLS-1$
	}

	public void setVersion(String version)
	{
		attributes.put("Version", version); //$NON-NLS-1$
	}

	public String getCulture()
	{
		return attributes.get("Culture"); //$NON-NLS-1$
	}

	public void setCulture(String culture)
	{
		attributes.put("Culture", culture); //$NON-NLS-1$
	}

	public String getPublicKeyToken()
	{
		return attributes.get("PublicKeyToken"); //$NON-NLS-1$
	}

	public void setPublicKeyToken(String token)
	{
		attributes.put("PublicKeyToken", token); //$NON-NLS-1$
	}

	public String getArchitecture()
	{
		return attributes.get("processorArchitecture"); //$NON-NLS-1$
	}

	public void setArchitecture(String architecture)
	{
		attributes.put("processorArchitecture", architecture); //$NON-NLS-1$
	}

	/**
	 * The project whose assemblies hold the reference, null for the shared AVM's.
	 */
	public Object getContext()
	{
		return context;
	}

	public void setContext(Object context)
	{
		this.context = context;
	}

	/**
	 * False when the assembly could not be found by the runtime.
	 */
	public boolean isAvailable()
	{
		return available;
	}

	public void setAvailable(boolean available)
	{
		this.available = available;
	}

	/**
	 * References are equal when their full names are, ignoring case.
	 */
	@Override
	public boolean equals(Object other)
	{
		return other instanceof AssemblyReference && getFullName().equalsIgnoreCase(((AssemblyReference) other).getFullName());
	}

	@Override
	public int hashCode()
	{
		return getFullName().toLowerCase().hashCode();
	}

	@Override
	public String toString()
	{
		return getFullName();
	}
}
