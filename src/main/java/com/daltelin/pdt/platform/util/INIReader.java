package com.daltelin.pdt.platform.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes an INI file ("[section]" lines followed by "key=value" lines); sections and
 * keys keep their order, their names are matched without regard to case, and comment lines (";"
 * or "#") are dropped.
 */
public class INIReader
{
	private final Map<String, Map<String, String[]>> sections = new LinkedHashMap<String, Map<String, String[]>>();

	private final Map<String, String> sectionNames = new LinkedHashMap<String, String>();

	public void load(InputStream in) throws IOException
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		String section = ""; //$NON-NLS-1$
		String line;
		while ((line = r.readLine()) != null)
		{
			String t = line.trim();
			if (t.isEmpty() || t.startsWith(";") || t.startsWith("#")) continue; //$NON-NLS-1$ //$NON-NLS-2$
			if (t.startsWith("[") && t.endsWith("]")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				section = t.substring(1, t.length() - 1).trim();
				section(section);
				continue;
			}
			int eq = t.indexOf('=');
			if (eq < 0) setProperty(section, t, ""); //$NON-NLS-1$
			else setProperty(section, t.substring(0, eq).trim(), t.substring(eq + 1).trim());
		}
	}

	private Map<String, String[]> section(String name)
	{
		String key = name.toLowerCase();
		sectionNames.putIfAbsent(key, name);
		return sections.computeIfAbsent(key, k -> new LinkedHashMap<String, String[]>());
	}

	/**
	 * @return the value, or null when the section or key is absent
	 */
	public String getProperty(String section, String key)
	{
		Map<String, String[]> s = sections.get(section.toLowerCase());
		if (s == null) return null;
		String[] kv = s.get(key.toLowerCase());
		return kv == null ? null : kv[1];
	}

	public void setProperty(String section, String key, String value)
	{
		Map<String, String[]> s = section(section);
		String[] kv = s.get(key.toLowerCase());
		if (kv == null) s.put(key.toLowerCase(), new String[] { key, value });
		else kv[1] = value;
	}

	public void store(OutputStream out) throws IOException
	{
		PrintWriter w = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.ISO_8859_1));
		for (Map.Entry<String, Map<String, String[]>> e : sections.entrySet())
		{
			if (!e.getKey().isEmpty() || !e.getValue().isEmpty())
			{
				if (!e.getKey().isEmpty()) w.print("[" + sectionNames.get(e.getKey()) + "]\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				for (String[] kv : e.getValue().values())
					w.print(kv[0] + "=" + kv[1] + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				w.print("\r\n"); //$NON-NLS-1$
			}
		}
		w.flush();
	}
}
