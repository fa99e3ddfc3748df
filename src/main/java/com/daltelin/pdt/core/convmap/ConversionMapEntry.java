/*
 * One table of a conversion map, as listed in its table of contents.
 */
package com.daltelin.pdt.core.convmap;

/**
 * A table of a conversion map: a code-page conversion (type 1, from the code page to the
 * target code page), a case table (type 3) or a collation table (type 4) of a code page, the
 * target then naming the table.
 */
public class ConversionMapEntry
{
	private final String codePage;

	private final String target;

	private final int type;

	ConversionMapEntry(String codePage, String target, int type)
	{
		this.codePage = codePage;
		this.target = target;
		this.type = type;
	}

	public String getCodePage()
	{
		return codePage;
	}

	public String getCodePageTarget()
	{
		return target;
	}

	public int getCodePageStructureType()
	{
		return type;
	}
}
