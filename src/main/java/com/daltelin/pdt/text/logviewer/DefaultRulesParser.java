/*
 * Finds the rules XML inside the plug-in bundle, turns it into a file path and parses it with a
 * SAX parser. A RuleParserHandler collects the rules during parsing and returns them as an array
 * afterwards. Any exception raised inside the try block is logged, and the method then returns
 * null.
 */
package com.daltelin.pdt.text.logviewer;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import de.anbos.eclipse.logviewer.plugin.preferences.rule.RulePreferenceData;

import java.io.File;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Reads the default Log Analyzer rules.
 */
public class DefaultRulesParser
{
	private static final String PLUGIN_ID = "com.daltelin.pdt.text";
	private static final String DEFAULT_LOG_RULES_XML = "rules/defaultLogRules.xml";

	public static RulePreferenceData[] readRuleFile()
	{
		RulePreferenceData[] ruleArray = null;
		File file = null;

		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		URL fileURL = bundle.getEntry(DEFAULT_LOG_RULES_XML);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

			file = new File(FileLocator.resolve(fileURL).getFile());

			SAXParser saxParser = factory.newSAXParser();
			saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

			RuleParserHandler handler = new RuleParserHandler();
			saxParser.parse(file, handler);
			ruleArray = handler.getRuleList();
		}
		catch (Exception e)
		{
			OECommonServicesPlugin.log(e, PLUGIN_ID);
		}
		// Null whenever the try block failed, because the catch only logs, so callers must handle
		// a null array.
		return ruleArray;
	}

}
