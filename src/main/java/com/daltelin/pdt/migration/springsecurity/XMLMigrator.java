/*
 * Merges a newer web.xml into an older one in place: selected filter elements from the new file
 * are copied into the old one, a context parameter's text is updated from the new file, and
 * selected listener and servlet entries in the old file are commented out. Each change is
 * described by XPath expressions that must match exactly one element. Both files are parsed to DOM
 * first, the three edit passes run in order on the in-memory old document, and only then is the
 * result written back over the old file. Any parse, XPath or transform failure is logged and
 * raised as an Ant BuildException.
 */
package com.daltelin.pdt.migration.springsecurity;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Ant task whose oldFile and newFile attributes arrive through the setters or the two-argument
 * constructor; both must be set before execute runs, or building the File objects fails.
 */
public class XMLMigrator extends Task {

	/**
	 * Placement rule for an entry. addElements handles the two insert cases and treats every other
	 * value, INSERT_CHILD and TEXT_NODE included, as append-as-last-child. updateElements acts
	 * only on TEXT_NODE.
	 */
	private enum XMLNode {
		TEXT_NODE, INSERT_BEFORE, INSERT_AFTER, INSERT_CHILD
	}

	/**
	 * Pairs an XPath into the new document (the source node) with an XPath into the old document
	 * (the anchor or target node) and how the two relate.
	 */
	private class XMLElement {
		private String newXPath;
		private String oldXPath;
		private XMLNode position;

		public XMLElement(String npath, String opath, XMLNode pos) {
			this.newXPath = npath;
			this.oldXPath = opath;
			this.position = pos;
		}

		public String getNewXPath() {
			return newXPath;
		}

		public String getOldXPath() {
			return oldXPath;
		}

		public XMLNode getPostion() {
			return position;
		}
	}

	/**
	 * The old file is both read and overwritten by writeToFile; the new file is only read.
	 */
	private String oldFile;
	private String newFile;

	public XMLMigrator() {

	};

	public XMLMigrator(String oldFile, String newFile) {
		this.oldFile = oldFile;
		this.newFile = newFile;
	}

	public void setOldFile(String oldFile) {
		this.oldFile = oldFile;
	}

	public void setNewFile(String newFile) {
		this.newFile = newFile;
	}

	@Override
	public void execute() {
		migrateWebXML();
	}

	public void migrateWebXML() {
		List<String> removeXMLElements = new ArrayList<String>();
		removeXMLElements.add("web-app/listener[listener-class='com.galletro.appserv.adapters.soap.OEWsaServletContextListener']");
		removeXMLElements.add("web-app/servlet[servlet-name='wsa']");
		removeXMLElements.add("web-app/servlet-mapping[servlet-name='wsa']");

		// Entries run in list order, so the two INSERT_BEFORE entries on the same apsv servlet
		// leave the old file as filter, filter-mapping, servlet, each inserted directly before the
		// anchor.
		List<XMLElement> addXMLElements = new ArrayList<XMLElement>();
		addXMLElements.add(new XMLElement("web-app/filter[filter-name='APSV Transport Filter']", "web-app/servlet[servlet-name='apsv']", XMLNode.INSERT_BEFORE));
		addXMLElements.add(new XMLElement("web-app/filter-mapping[filter-name='APSV Transport Filter']", "web-app/servlet[servlet-name='apsv']", XMLNode.INSERT_BEFORE));

		addXMLElements.add(new XMLElement("web-app/filter[filter-name='REST Transport Filter']", "web-app/servlet[servlet-name='OERestAdapter']", XMLNode.INSERT_BEFORE));
		addXMLElements.add(new XMLElement("web-app/filter-mapping[filter-name='REST Transport Filter']", "web-app/servlet[servlet-name='OERestAdapter']", XMLNode.INSERT_BEFORE));

		addXMLElements.add(new XMLElement("web-app/filter[filter-name='WEB Transport Filter']", "web-app/servlet[servlet-name='OEWebServlet']", XMLNode.INSERT_BEFORE));
		addXMLElements.add(new XMLElement("web-app/filter-mapping[filter-name='WEB Transport Filter']", "web-app/servlet[servlet-name='OEWebServlet']", XMLNode.INSERT_BEFORE));

		// Old and new XPaths are the same here, so the param-value text for contextConfigLocation
		// is copied straight across.
		List<XMLElement> updateXMLElements = new ArrayList<XMLElement>();
		updateXMLElements.add(new XMLElement(
		"web-app/context-param/param-value[../param-name='contextConfigLocation']",
		"web-app/context-param/param-value[../param-name='contextConfigLocation']",
		XMLNode.TEXT_NODE));

		Document newDoc = null;
		Document oldDoc = null;
		// Both files are parsed before any edit, so a missing or malformed file stops the task
		// before anything changes.
		try {
			newDoc = getDocument(new File(this.newFile));
			oldDoc = getDocument(new File(this.oldFile));
		} catch (ParserConfigurationException | SAXException | IOException e1) {
			OECommonServicesPlugin.log(e1, "com.daltelin.pdt.migration");
			throw new BuildException("Could not be migrate 'web.xml'.");
		}

		// All three passes edit only the in-memory old document; if any XPath check throws,
		// writeToFile is never reached and the old file on disk is left unchanged.
		try {
			addElements(newDoc, oldDoc, addXMLElements);
			updateElements(newDoc, oldDoc, updateXMLElements);
			removeElements(oldDoc, removeXMLElements);
			writeToFile(oldDoc);
		} catch (XPathExpressionException | TransformerFactoryConfigurationError | TransformerException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.migration");
			throw new BuildException("Could not be migrate 'web.xml'.");
		}
	}

	/**
	 * Removes list of elements
	 * @param oldDoc
	 * @param removeXpaths
	 * @throws XPathExpressionException
	 * @throws TransformerFactoryConfigurationError
	 */
	private void removeElements(Document oldDoc, List<String> removeXpaths) throws XPathExpressionException, TransformerFactoryConfigurationError {

		XPath xpath = XPathFactory.newInstance().newXPath();
		for (String removePath:removeXpaths) {
			NodeList elementsOld = (NodeList) xpath.compile(removePath).evaluate(oldDoc, XPathConstants.NODESET);
			// Zero matches or several matches both abort the whole migration rather than skipping
			// or removing more than one element.
			if (elementsOld.getLength() != 1) {
				throw new XPathExpressionException("xpath should return single element to be removed in old xml file");
			}
			Element elementOld = (Element) elementsOld.item(0);
			// The element is serialized and swapped for a comment holding its markup, so the old
			// entry stays visible in the output instead of vanishing.
			Comment comment = oldDoc.createComment(nodeToString(elementOld));
			elementOld.getParentNode().replaceChild(comment, elementOld);
		}
	}

	/**
	 * Update values for list of elements
	 * @param newDoc
	 * @param oldDoc
	 * @param updateXMLElements
	 * @throws XPathExpressionException
	 */
	private void updateElements(Document newDoc, Document oldDoc, List<XMLElement> updateXMLElements) throws XPathExpressionException {

		XPath xpath = XPathFactory.newInstance().newXPath();
		// Only the TEXT_NODE branch reads or sets this variable; entries with any other position
		// pass both match checks but change nothing.
		String newTextContent = "";
		for (XMLElement element:updateXMLElements) {
			NodeList elementsNew = (NodeList) xpath.compile(element.getNewXPath()).evaluate(newDoc, XPathConstants.NODESET);
			if (elementsNew.getLength() != 1) {
				throw new XPathExpressionException("xpath should return single element to be modified in new xml file");
			}
			NodeList elementsOld = (NodeList) xpath.compile(element.getOldXPath()).evaluate(oldDoc, XPathConstants.NODESET);
			if (elementsOld.getLength() != 1) {
				throw new XPathExpressionException("xpath should return single element to be modified in old xml file");
			}

			Element elementNew = (Element) elementsNew.item(0);
			Element elementOld = (Element) elementsOld.item(0);

			if (element.getPostion() == XMLNode.TEXT_NODE) {
				newTextContent = elementNew.getTextContent();
				// setTextContent replaces all children of the old element with one text node
				// holding the new element's concatenated text.
				elementOld.setTextContent(newTextContent);
			}
		}
	}

	/**
	 * Writes the document to the file.
	 * @param doc
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	private void writeToFile(Document doc) throws TransformerFactoryConfigurationError, TransformerException {
		// The old file path is reused for output, so the source file is overwritten with the
		// merged, indented document.
		doc.getDocumentElement().normalize();
		TransformerFactory transFactory = TransformerFactory.newInstance();
		transFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Transformer transformer = transFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(new File(this.oldFile));
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(source, result);
	}

	/**
	 * Adds all the list of elements to the existing xml.
	 * @param newDoc
	 * @param oldDoc
	 * @param addXMLElements
	 * @throws XPathExpressionException
	 * @throws TransformerFactoryConfigurationError
	 */
	private void addElements(Document newDoc, Document oldDoc, List<XMLElement> addXMLElements) throws XPathExpressionException, TransformerFactoryConfigurationError {

		XPath xpath = XPathFactory.newInstance().newXPath();
		for (XMLElement xmlElement:addXMLElements) {
			NodeList elementsNew = (NodeList) xpath.compile(xmlElement.getNewXPath()).evaluate(newDoc, XPathConstants.NODESET);
			if (elementsNew.getLength() != 1) {
				throw new XPathExpressionException("xpath should return single element to be queried from new xml file");
			}
			NodeList elementsOld = (NodeList) xpath.compile(xmlElement.getOldXPath()).evaluate(oldDoc, XPathConstants.NODESET);
			if (elementsOld.getLength() != 1) {
				throw new XPathExpressionException("xpath should return single element to be added to old xml file");
			}

			Element elementNew = (Element) elementsNew.item(0);
			Element elementOld = (Element) elementsOld.item(0);
			// A node from newDoc cannot be inserted into oldDoc directly; importNode makes a deep
			// copy owned by oldDoc.
			Node temp = oldDoc.importNode(elementNew, true);

			switch (xmlElement.getPostion()) {
			case INSERT_BEFORE:
				elementOld.getParentNode().insertBefore(temp, elementOld);
				break;
			case INSERT_AFTER:
				// DOM has no insertAfter, so the copy goes before the anchor's next sibling, or is
				// appended when the anchor is the last child.
				Node next = elementOld.getNextSibling();
				if (next != null)
					next.getParentNode().insertBefore(temp, next);
				else
					elementOld.getParentNode().appendChild(temp);
				break;
			default:
				// The copy becomes the anchor's last child rather than a sibling.
				elementOld.appendChild(temp);
				break;
			}
		}
	}

	/**
	 * Gets document from the given file.
	 * @param file
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private Document getDocument(File file) throws ParserConfigurationException, SAXException, IOException{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Secure processing lets the JAXP implementation cap resource-heavy constructs while
		// parsing.
		dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

		DocumentBuilder dbuilder = dbFactory.newDocumentBuilder();
		Document doc = dbuilder.parse(file);
		// normalize merges adjacent text nodes, which keeps text comparisons in the XPath
		// predicates and getTextContent results consistent.
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * Serializes a single node without an XML declaration so the text can sit inside a comment.
	 */
	private static String nodeToString(Node node) {
		StringWriter sw = new StringWriter();
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer t = factory.newTransformer();

			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException e) {
			// On a transform failure the error is only logged, and the method returns whatever
			// text was written before the failure.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.migration");
		}
		return sw.toString();
	}

}
