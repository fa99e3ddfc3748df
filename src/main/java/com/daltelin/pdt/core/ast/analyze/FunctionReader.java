/*
 * Builds, at construction, the list of functions that take a BREAK-GROUP parameter, reading an XML
 * resource with SAX and using this object as the handler. startElement records the name of each
 * codesection of type function, and each BREAK-GROUP param inside that section adds the name to
 * the list. endElement clears the name when the section ends. Parse failures are logged and keep
 * whatever was collected up to that point.
 */
package com.daltelin.pdt.core.ast.analyze;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FunctionReader extends DefaultHandler{
	
	private String fileName = "ABLFunctions.xml";	
	/**
	 * A function gets one entry per BREAK-GROUP param, so the same name can appear more than once.
	 */
	private List<String> breakByFunctions = null;
	private String functionName = null;
	
	public FunctionReader(){
		breakByFunctions = new ArrayList<String>();
		readFunctions();
	}
	
	/**
	 * Get the list of BREAK BY functions
	 * @return list of functions
	 */
	public List<String> getBreakByFunctions(){
		return breakByFunctions;
	}
	
	/**
	 * Reads the BREAK by functions from an XML.  
	 */
	private void readFunctions(){
		// The resource name is resolved relative to this class's package.
		InputStream stream = getClass().getResourceAsStream(fileName);
		SAXParserFactory factory = SAXParserFactory.newInstance();
	    SAXParser saxParser;
		try {
			// Secure processing is set before the parser is created so that it applies to that
			// parser.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			saxParser = factory.newSAXParser();
			saxParser.parse(stream, this);
		} catch (ParserConfigurationException ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core", "Unable to fetch ABL functions", 20040);
		} catch (SAXException ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core", "Unable to fetch ABL functions", 20040);
		} catch (IOException ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core", "Unable to fetch ABL functions", 20040);
		} finally {
			if (stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "IO exception in closing stream", 20040);
				}
			}			
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		// Compares the qualified name. A param outside a function section finds functionName null
		// and is ignored.
		if (name.equals("codesection") && "function".equals(attributes.getValue("type"))) {
			functionName = attributes.getValue("name");
		}else if (( functionName != null) && name.equals("param") && "BREAK-GROUP".equals(attributes.getValue("type"))) {
			breakByFunctions.add(functionName);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		if (name.equals("codesection")) {
			functionName = null;
		}	
	}
	
	
	/**
	 * Prints each collected name on its own line.
	 */
	public static void main(String args[]){
		List<String> functions = (new FunctionReader()).getBreakByFunctions();
		for(String function : functions){
			System.out.println(function);
		}
	}
}
