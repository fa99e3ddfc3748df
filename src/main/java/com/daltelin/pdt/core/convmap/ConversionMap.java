/*
 * Reads the table of contents of a conversion map file: which code-page conversions, case
 * tables and collation tables it holds. The file is text, "#" starting a comment: a
 * "CODEPAGE-NAME name" line opens the tables of a code page; in it a "CONVMAP" block names its
 * "SOURCE" and "TARGET" code pages, a "CASE" block its "CASE-NAME", a "COLLATION" block its
 * "COLLATION-NAME"; "ENDCODEPAGE" closes the code page. A block ends with "END" and its name (e.g. "ENDCASE").
 */
package com.daltelin.pdt.core.convmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A conversion map's table of contents.
 */
public class ConversionMap
{
	private final List<ConversionMapEntry> toc = new ArrayList<ConversionMapEntry>();

	/**
	 * Reads the map; the stream stays open.
	 * 
	 * @throws ConversionMapException when a table lies outside a code page or lacks its names
	 */
	public ConversionMap(InputStream stream) throws IOException, ConversionMapException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.ISO_8859_1));
		String codePage = null;
		String block = null;
		String source = null;
		String target = null;
		int lineNo = 0;
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			lineNo++;
			int hash = line.indexOf('#');
			String[] words = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+"); //$NON-NLS-1$
			String key = words[0].toUpperCase();
			String value = words.length > 1 ? words[1] : null;
			if (key.isEmpty()) continue;
			if (key.equals("CODEPAGE-NAME")) codePage = value; //$NON-NLS-1$
			else if (key.equals("ENDCODEPAGE")) codePage = null; //$NON-NLS-1$
			else if (key.equals("CONVMAP") || key.equals("CASE") || key.equals("COLLATION")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				if (codePage == null) throw new ConversionMapException("Table outside a code page at line " + lineNo); //$NON-NLS-1$
				block = key;
				source = codePage;
				target = null;
			}
			else if (key.equals("SOURCE")) source = value; //$NON-NLS-1$
			else if (key.equals("TARGET") || key.equals("CASE-NAME") || key.equals("COLLATION-NAME")) target = value; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			else if (key.startsWith("END") && block != null && key.equals("END" + block)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				if (source == null || target == null) throw new ConversionMapException("Table without its names at line " + lineNo); //$NON-NLS-1$
				int type = block.equals("CONVMAP") ? 1 : block.equals("CASE") ? 3 : 4; //$NON-NLS-1$ //$NON-NLS-2$
				toc.add(new ConversionMapEntry(source, target, type));
				block = null;
			}
		}
	}

	/**
	 * @return the map's tables, in file order
	 */
	public ConversionMapEntry[] getTOC()
	{
		return toc.toArray(new ConversionMapEntry[toc.size()]);
	}
}
