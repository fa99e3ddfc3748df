package com.daltelin.pdt.project.objectbrowser;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs a SAX handler over a documentation XML file of the object browser. A missing file is
 * skipped, and a handler that throws OBSAXDoneParsingException ends the parse normally.
 */
public class OBXMLParser {

	private final SAXParserFactory factory;

	public OBXMLParser() {
		factory = SAXParserFactory.newInstance();
		try {
			// The documentation files are read without fetching any outside DTD or schema.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.project"); //$NON-NLS-1$
		}
	}

	/**
	 * Parses the file with the handler.
	 *
	 * @param xmlFileName the file's path; null or a path that is not a file parses nothing
	 * @param handler the handler that receives the SAX events
	 */
	public void parse(String xmlFileName, DefaultHandler handler) {
		if (xmlFileName == null || !new File(xmlFileName).isFile()) {
			return;
		}
		try {
			SAXParser parser = factory.newSAXParser();
			parser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			parser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); //$NON-NLS-1$
			parser.parse(new File(xmlFileName), handler);
		} catch (OBSAXDoneParsingException e) {
			// the handler found what it was looking for
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.project", "Cannot read " + xmlFileName); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
