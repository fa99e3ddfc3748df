/*
 * Stand-in for the log viewer's preference converter (de.anbos.eclipse.logviewer), which no
 * registry serves. It holds the one member that the project's code calls: writing the colouring
 * rules as one preference string.
 */
package de.anbos.eclipse.logviewer.plugin.preferences;

import de.anbos.eclipse.logviewer.plugin.preferences.rule.RulePreferenceData;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Converts log viewer preference values to their string form.
 */
public class PreferenceValueConverter {

	/** Separates the rules in the string */
	public static final String RULE_SEPARATOR = "\n"; //$NON-NLS-1$

	/** Separates the fields of one rule */
	public static final String FIELD_SEPARATOR = "\t"; //$NON-NLS-1$

	private PreferenceValueConverter() {
	}

	/**
	 * Writes the rules as one string: one line per rule, its fields separated by tabs (position,
	 * enabled, colouring enabled, name, short name, match mode, value, foreground, background).
	 * @param rules the rules
	 * @return the string form
	 */
	public static String asString(RulePreferenceData[] rules) {
		StringBuilder buffer = new StringBuilder();
		for (RulePreferenceData rule : rules) {
			if (buffer.length() > 0) {
				buffer.append(RULE_SEPARATOR);
			}
			buffer.append(rule.getPosition()).append(FIELD_SEPARATOR)
				.append(rule.isEnabled()).append(FIELD_SEPARATOR)
				.append(rule.isColoringEnabled()).append(FIELD_SEPARATOR)
				.append(nonNull(rule.getRuleName())).append(FIELD_SEPARATOR)
				.append(nonNull(rule.getRuleNameShort())).append(FIELD_SEPARATOR)
				.append(nonNull(rule.getMatchMode())).append(FIELD_SEPARATOR)
				.append(nonNull(rule.getRuleValue())).append(FIELD_SEPARATOR)
				.append(asString(rule.getForegroundColor())).append(FIELD_SEPARATOR)
				.append(asString(rule.getBackgroundColor()));
		}
		return buffer.toString();
	}

	private static String asString(RGB rgb) {
		return rgb == null ? "" : StringConverter.asString(rgb); //$NON-NLS-1$
	}

	private static String nonNull(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}
}
