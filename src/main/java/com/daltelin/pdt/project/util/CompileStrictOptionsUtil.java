package com.daltelin.pdt.project.util;

/**
 * Values of the strict-compile options (require-full-names, require-field-qualifiers,
 * require-full-keywords, require-return-values): "Ignore", "Warning" or "Error".
 */
public class CompileStrictOptionsUtil
{
	private static final String[] LEVELS = { "Ignore", "Warning", "Error" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The level a stored or chosen value stands for, in its usual spelling; a missing or unknown
	 * value is "Ignore".
	 */
	public static String handleValue(String value)
	{
		if (value != null)
		{
			for (String level : LEVELS)
			{
				if (level.equalsIgnoreCase(value.trim())) return level;
			}
		}
		return LEVELS[0];
	}
}
