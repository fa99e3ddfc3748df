/*
 * Builds, from SAX callbacks, a map from widget type to event category to event names, plus a map
 * from widget type to its default event. startElement sets a parsing mode, characters appends text
 * into the current widget type, category, event or default event according to that mode, and
 * endElement stores the collected value and clears it. Events read outside any widget go into a
 * per-category pool, which a later EVENT_LIST with contains="ALL" copies into the current widget's
 * category. That pool must therefore be filled earlier in the document than any widget list that
 * copies it.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class EventListXMLParser extends DefaultHandler {
    private static final String WIDGETS_TAG = "WIDGETS"; //$NON-NLS-1$

    private static final String WIDGET_TAG = "WIDGET"; //$NON-NLS-1$

    private static final String WIDGET_TYPE_TAG = "TYPE"; //$NON-NLS-1$

    private static final String EVENT_LIST_TAG = "EVENT_LIST"; //$NON-NLS-1$

    private static final String EVENT_TAG = "EVENT"; //$NON-NLS-1$

    private static final String EVENT_CATEGORYS_TAG = "EVENT_CATEGORYS"; //$NON-NLS-1$

    private static final String EVENT_CATEGORY_TAG = "EVENT_CATEGORY"; //$NON-NLS-1$

    private static final String CATEGORY_NAME_TAG = "CATEGORY_NAME"; //$NON-NLS-1$

    private static final String DEFAULT_EVENT = "DEFAULT_EVENT"; //$NON-NLS-1$

    private static final String EVENT_LIST_ATT = "conatins"; //$NON-NLS-1$

    private static final String ALL = "ALL"; //$NON-NLS-1$

    private static enum ParsingMode {
        NONE, WIDGETS, WIDGET, WIDGET_TYPE, EVENT_CATEGORYS, EVENT_CATEGORY, CATEGORY_NAME, EVENT_LIST, EVENT, DEFAULT_EVENT
    }

    /**
     * Stays empty outside a WIDGET element, and endElement uses that emptiness to tell pooled
     * events from widget events.
     */
    private String currentWidgetType = ""; //$NON-NLS-1$

    private String currentCategory = ""; //$NON-NLS-1$

    private String currentEvent = ""; //$NON-NLS-1$

    /**
     * Reset to NONE at every end tag, so text between elements, such as indentation after a
     * closing tag, is dropped by characters.
     */
    private ParsingMode mode = ParsingMode.NONE;

    // Map<widgetType, Map<category, Event List>>
    private Map<String, Map<String, List<String>>> widgetEventCategoryMap = new HashMap<String, Map<String, List<String>>>();

    /**
     * Events read outside any WIDGET, keyed by category name; only read when an EVENT_LIST asks
     * for all events.
     */
    private Map<String, List<String>> categoryToAllEventListMap = new HashMap<String, List<String>>();

    /**
     * Filled piece by piece in characters while a DEFAULT_EVENT element is open.
     */
    private Map<String, String> widgetTypeToDefaultEventMap = new HashMap<String, String>();

    public Map<String, String> getWidgetTypeToDefaultEventMap() {
        return widgetTypeToDefaultEventMap;
    }

    /**
     * Tag names are matched on localName, which the SAX parser fills when it is namespace-aware,
     * as main sets up. Names match in any letter case.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Start of Widget type block
        if (WIDGET_TAG.equalsIgnoreCase(localName)) {
            mode = ParsingMode.WIDGET;
        } else if (WIDGET_TYPE_TAG.equalsIgnoreCase(localName)) {
            // Start of Widget type
            mode = ParsingMode.WIDGET_TYPE;
        } else if (EVENT_CATEGORYS_TAG.equalsIgnoreCase(localName)) {
            // Start of Event categories block
            mode = ParsingMode.EVENT_CATEGORYS;
        } else if (EVENT_CATEGORY_TAG.equalsIgnoreCase(localName)) {
            // Start of Event category block
            mode = ParsingMode.EVENT_CATEGORY;
        } else if (CATEGORY_NAME_TAG.equalsIgnoreCase(localName)) {
            // Start of category name
            mode = ParsingMode.CATEGORY_NAME;
        } else if (EVENT_LIST_TAG.equalsIgnoreCase(localName)) {
            // Start of Event List Items
            mode = ParsingMode.EVENT_LIST;

            // The value must be exactly "ALL": "all" or a missing attribute copies nothing. The
            // copy happens at this start tag, so only events pooled before this point are
            // included.
            String conatinsVal = atts.getValue("contains"); //$NON-NLS-1$
            if (ALL.equals(conatinsVal)) {
                // load all events from other elements
                List<String> events = categoryToAllEventListMap.get(currentCategory);
                // If no global events were recorded for the category, events is null and nothing
                // is copied.
                addEventListToCategory(this.currentWidgetType, currentCategory, events);
            }
        } else if (EVENT_TAG.equalsIgnoreCase(localName)) {
            // Start of Event item
            mode = ParsingMode.EVENT;
        } else if (DEFAULT_EVENT.equalsIgnoreCase(localName)) {
            // Start of default Event item
            mode = ParsingMode.DEFAULT_EVENT;
            // Clears any earlier default so the text collected for this element replaces it rather
            // than being appended to it.
            widgetTypeToDefaultEventMap.remove(this.currentWidgetType);
        }

    }

    /**
     * Example: WIDGET, TYPE "T", CATEGORY_NAME "C", EVENT "E" ends with the map holding T -> C ->
     * [E]. Empty strings left after each reset keep the += appends in characters from starting
     * with null.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (WIDGET_TAG.equalsIgnoreCase(localName)) {
            this.currentWidgetType = ""; //$NON-NLS-1$
        } else if (EVENT_CATEGORY_TAG.equalsIgnoreCase(localName)) {
            this.currentCategory = ""; //$NON-NLS-1$
        } else if (EVENT_TAG.equalsIgnoreCase(localName)) {
            // A non-empty widget type means this event belongs to that widget. Otherwise it goes
            // to the shared pool for the current category.
            if (this.currentWidgetType != null && this.currentWidgetType.length() > 0) {
                addEventToCategory(this.currentWidgetType, this.currentCategory, this.currentEvent);
            } else {
                addEventToCategoryAllEvents(this.currentCategory, this.currentEvent);
            }
            this.currentEvent = ""; //$NON-NLS-1$
        } else if (WIDGET_TYPE_TAG.equalsIgnoreCase(localName)) {
            // Registers the type as soon as its name is complete, so a widget with no categories
            // still appears with an empty category map.
            addWidgetType(this.currentWidgetType);
        } else if (CATEGORY_NAME_TAG.equalsIgnoreCase(localName) && this.currentWidgetType != null
                && this.currentWidgetType.length() > 0) {
            // Creates the widget's list for this category even if no EVENT follows. Category names
            // read outside a widget are not registered here.
            addCategoryToWidgetType(this.currentWidgetType, this.currentCategory);
        }
        mode = ParsingMode.NONE;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text node over several calls, so each piece is appended to what the
        // current element has gathered so far.
        String value = String.valueOf(Arrays.copyOfRange(ch, start, start + length));

        switch (mode) {
        case WIDGET_TYPE:
            this.currentWidgetType += value;
            break;
        case CATEGORY_NAME:
            this.currentCategory += value;
            break;
        case EVENT:
            this.currentEvent += value;
            break;
        case DEFAULT_EVENT:
            // Appends to the text already stored for this widget type in the current element.
            String previous = widgetTypeToDefaultEventMap.get(this.currentWidgetType);
            widgetTypeToDefaultEventMap.put(this.currentWidgetType, previous == null ? value : previous + value);
            break;
        default:
            break;
        }
    }

    /**
     * Returns the widget's category map, creating and storing an empty one on first use. Repeated
     * TYPE names share one map.
     */
    private Map<String, List<String>> addWidgetType(String widgetType) {
        // Widget type
        Map<String, List<String>> categoryEventMap = widgetEventCategoryMap.get(widgetType);
        if (categoryEventMap == null) {
            categoryEventMap = new HashMap<String, List<String>>();
            widgetEventCategoryMap.put(widgetType, categoryEventMap);
        }
        return categoryEventMap;
    }

    /**
     * Get-or-create for the event list of one category under one widget. Both add methods below
     * write into the list it returns.
     */
    private List<String> addCategoryToWidgetType(String widgetType, String category) {
        Map<String, List<String>> categoryEventMap = addWidgetType(widgetType);
        List<String> eventList = categoryEventMap.get(category);
        if (eventList == null) {
            eventList = new ArrayList<String>();
            categoryEventMap.put(category, eventList);
        }
        return eventList;
    }

    private void addEventToCategory(String widgetType, String category, String event) {
        List<String> eventList = addCategoryToWidgetType(widgetType, category);
        eventList.add(event);
    }

    /**
     * A null list still creates the empty category entry.
     */
    private void addEventListToCategory(String widgetType, String category, List<String> events) {
        List<String> eventList = addCategoryToWidgetType(widgetType, category);
        if (events != null) {
            eventList.addAll(events);
        }
    }

    /**
     * Duplicates are kept; each pooled EVENT appends once.
     */
    private void addEventToCategoryAllEvents(String category, String event) {
        List<String> eventList = categoryToAllEventListMap.get(category);
        if (eventList == null) {
            eventList = new ArrayList<String>();
            categoryToAllEventListMap.put(category, eventList);
        }
        eventList.add(event);
    }

    /**
     * Parses the trigger_events.xml resource next to this class into a new handler. Configuration,
     * parse and I/O failures are logged under the "com.daltelin.pdt.text" id.
     */
    public static void main(String[] args) {
        EventListXMLParser handler = new EventListXMLParser();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            spf.setNamespaceAware(true);
            SAXParser saxParser = spf.newSAXParser();

            // Disable external DTDs as well
            saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
            // Potentially protect from external XSD references
            saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); //$NON-NLS-1$

            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(handler);
            InputStream ip = EventListXMLParser.class.getResourceAsStream("trigger_events.xml"); //$NON-NLS-1$
            xmlReader.parse(new InputSource(ip));
        } catch (ParserConfigurationException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$

        } catch (SAXException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
        } catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
        }
    }

    /**
     * @return the widgetEventCategoryMap
     */
    public Map<String, Map<String, List<String>>> getWidgetEventCategoryMap() {
        return widgetEventCategoryMap;
    }

    /**
     * @param widgetEventCategoryMap the widgetEventCategoryMap to set
     */
    public void setWidgetEventCategoryMap(Map<String, Map<String, List<String>>> widgetEventCategoryMap) {
        // Replaces the map that later widget events are added to, since the add methods read this
        // field on each call.
        this.widgetEventCategoryMap = widgetEventCategoryMap;
    }

}
