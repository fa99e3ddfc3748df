/*
 * Builds one RulePreferenceData per rule element from SAX callbacks. startElement creates the
 * current rule, reads the colour attributes at once and raises a flag for each text-valued child
 * element. characters stores the text for whichever flag is raised, and endElement appends the
 * finished rule to the list. The current rule, the flags and the value buffer are shared state
 * across callbacks, so getRuleList is meant to be read only after parsing ends.
 */
package com.daltelin.pdt.text.logviewer;

import de.anbos.eclipse.logviewer.plugin.preferences.rule.RulePreferenceData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RuleParserHandler extends DefaultHandler
{
	/**
	 * Each flag marks that the next characters callback carries the text of that element;
	 * whitespace between elements arrives while no flag is raised and is ignored.
	 */
	private boolean ruleNameShort = false;
	private boolean matchMode = false;
	private boolean coloringEnabled = false;
	private boolean enabled = false;
	private boolean position = false;
	private boolean ruleName = false;
	private boolean ruleValue = false;
	/**
	 * Emptied at the start of every ruleValue element, so text from one rule never carries over
	 * into the next rule's value.
	 */
	private StringBuilder ruleValueText = new StringBuilder();

	private RulePreferenceData ruleData;
	private List<RulePreferenceData> ruleList = new ArrayList<RulePreferenceData>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Element names are matched case-insensitively, so "Rule" or "RULE" are treated the same
		// as "rule".
		if (qName.equalsIgnoreCase("rule"))
		{
			ruleData = new RulePreferenceData();
		}
		else if (qName.equalsIgnoreCase("ruleNameShort"))
		{
			ruleNameShort = true;
		}
		else if (qName.equalsIgnoreCase("matchMode"))
		{
			matchMode = true;
		}
		else if (qName.equalsIgnoreCase("foregroundColor"))
		{
			// A missing or non-numeric attribute makes Integer.parseInt throw
			// NumberFormatException, which ends the parse; the values are passed to RGB in its
			// red, green, blue argument order.
			int red = Integer.parseInt(attributes.getValue("red"));
			int blue = Integer.parseInt(attributes.getValue("blue"));
			int green = Integer.parseInt(attributes.getValue("green"));

			ruleData.setForegroundColor(new RGB(red, green, blue));
		}
		else if (qName.equalsIgnoreCase("coloringEnabled"))
		{
			coloringEnabled = true;
		}
		else if (qName.equalsIgnoreCase("backgroundColor"))
		{
			int red = Integer.parseInt(attributes.getValue("red"));
			int blue = Integer.parseInt(attributes.getValue("blue"));
			int green = Integer.parseInt(attributes.getValue("green"));

			ruleData.setBackgroundColor(new RGB(red, green, blue));

		}
		else if (qName.equalsIgnoreCase("enabled"))
		{
			enabled = true;
		}
		else if (qName.equalsIgnoreCase("position"))
		{
			position = true;
		}
		else if (qName.equalsIgnoreCase("ruleName"))
		{
			ruleName = true;
		}
		else if (qName.equalsIgnoreCase("ruleValue"))
		{
			ruleValue = true;
			ruleValueText.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equalsIgnoreCase("rule"))
		{
			// A fresh object is created at each rule start, so list entries are never the same
			// instance.
			ruleList.add(ruleData);
		}
		else if (qName.equalsIgnoreCase("ruleValue") && ruleValue)
		{
			ruleData.setRuleValue(ruleValueText.toString());
			ruleValue = false;
		}
	}

	public RulePreferenceData[] getRuleList()
	{
		// Rules come back in document order; with no rule elements the result is an empty array,
		// not null.
		return ruleList.toArray(new RulePreferenceData[ruleList.size()]);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Each flag except ruleValue is cleared after its first chunk of text, so such a value the
		// parser delivers in several chunks keeps only the first piece; rule value text is gathered
		// until its element closes.
		String tagValue = new String(ch, start, length);
		if (ruleNameShort)
		{
			ruleData.setRuleNameShort(tagValue);
			ruleNameShort = false;
		}
		else if (matchMode)
		{
			ruleData.setMatchMode(tagValue);
			matchMode = false;
		}
		else if (coloringEnabled)
		{
			// Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
			// including padded text such as " true", gives false.
			ruleData.setColoringEnabled(Boolean.parseBoolean(tagValue));
			coloringEnabled = false;
		}
		else if (enabled)
		{
			ruleData.setEnabled(Boolean.parseBoolean(tagValue));
			enabled = false;
		}
		else if (position)
		{
			// Non-numeric or whitespace-padded text makes Integer.parseInt throw and stops the
			// parse.
			ruleData.setPosition(Integer.parseInt(tagValue));
			position = false;
		}
		else if (ruleName)
		{
			ruleData.setRuleName(tagValue);
			ruleName = false;
		}
		else if (ruleValue)
		{
			ruleValueText.append(ch, start, length);
		}
	}

}
