/*
 * Stand-in for the log viewer's colouring rule (de.anbos.eclipse.logviewer), which no registry
 * serves. It holds the fields that the project's rule parser sets, and their getters for the
 * preference converter.
 */
package de.anbos.eclipse.logviewer.plugin.preferences.rule;

import org.eclipse.swt.graphics.RGB;

/**
 * One colouring rule of the log viewer: a value matched in the log lines, how it is matched, and
 * the colours of the matching lines.
 */
public class RulePreferenceData {

	private RGB foregroundColor;
	private RGB backgroundColor;
	private String ruleNameShort;
	private String matchMode;
	private boolean coloringEnabled;
	private boolean enabled;
	private int position;
	private String ruleName;
	private String ruleValue;

	public RGB getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(RGB foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public RGB getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(RGB backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getRuleNameShort() {
		return ruleNameShort;
	}

	public void setRuleNameShort(String ruleNameShort) {
		this.ruleNameShort = ruleNameShort;
	}

	public String getMatchMode() {
		return matchMode;
	}

	public void setMatchMode(String matchMode) {
		this.matchMode = matchMode;
	}

	public boolean isColoringEnabled() {
		return coloringEnabled;
	}

	public void setColoringEnabled(boolean coloringEnabled) {
		this.coloringEnabled = coloringEnabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleValue() {
		return ruleValue;
	}

	public void setRuleValue(String ruleValue) {
		this.ruleValue = ruleValue;
	}
}
