/*
 * Loads widget trigger-event data from a bundled XML resource once, on first demand, and answers
 * lookups from the cached result. The parse fills two maps through the handler: one from widget
 * type to category to event list, and one from widget type to default event. Every lookup method
 * goes through getWidgetEventCategoryMap first, so whichever is called first triggers the load,
 * and the default-event map is filled in the same pass.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AppbuilderTriggerEventProvider implements IAppBuilderTriggerEventProvider
{
    private String TRIGGER_EVENTS_XML_NAME = "trigger_events.xml";

    private String DEVELOPER_EVENTS = "Developer Events";

    /**
     * Maps widget type to category name to the events of that category; stays null until a load
     * produces a map.
     */
    private Map <String,Map<String,List<String>>> widgetEventCategoryMap = null;

    /**
     * Filled in the same pass as widgetEventCategoryMap; it is only read after that map has been
     * requested.
     */
    private Map<String, String> widgetTypeToDefaultEventMap = null;

    /*
     * Main method to extract the XML data into in-memory data structures, which will then be used for fast data lookup
     */
    public Map<String,Map<String,List<String>>> getWidgetEventCategoryMap()
    {
        // If the handler yields null, the field stays null and the next call parses the file
        // again.
        if(widgetEventCategoryMap == null)
        {
            EventListXMLParser handler = new EventListXMLParser();
            
            try
            {
                final SAXParserFactory spf = SAXParserFactory.newInstance();

                spf.setFeature( "http://javax.xml.XMLConstants/feature/secure-processing", true );
                spf.setNamespaceAware(true);
                final SAXParser saxParser = spf.newSAXParser();
                saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, ""); 
                saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); 
                final XMLReader xmlReader = saxParser.getXMLReader();
                xmlReader.setContentHandler(handler);

                // The resource name is resolved relative to the package of EventListXMLParser, and
                // the stream is closed once parsing ends.
                try (InputStream ip = EventListXMLParser.class.getResourceAsStream(TRIGGER_EVENTS_XML_NAME))
                {
                    xmlReader.parse(new InputSource(ip));
                }
            }
            catch (ParserConfigurationException | SAXException | IOException e)
            {
                // A failure is only logged; the handler's maps are still taken below and hold
                // whatever was collected before the error.
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }

            widgetEventCategoryMap = handler.getWidgetEventCategoryMap();
            widgetTypeToDefaultEventMap = handler.getWidgetTypeToDefaultEventMap();
        }

        return widgetEventCategoryMap;
    }
    
    @Override
    public String[] getEventCategoriesForWidgetType(String widgetType)
    {
        if(getWidgetEventCategoryMap() != null)
        {
            Map<String, List<String>> categoryToEventMap = getWidgetEventCategoryMap().get(widgetType);

            if(categoryToEventMap != null)
            {
                Set<String> categories = categoryToEventMap.keySet();

                if(categories != null)
                {
                    // Copies the keys, so the sort below orders the returned array without
                    // touching the cached map.
                    String[] categoriesArray = categories.toArray(new String[ categories.size() ] );
                    Arrays.sort(categoriesArray);
                    return categoriesArray;
                }
            }

        }
            
        return new String[0];
    }

    @Override
    public String[] getEventsForCategory(String widgetType, String categoryName)
    {
        if(getWidgetEventCategoryMap() != null)
        {
            Map<String, List<String>> categoryToEventMap = getWidgetEventCategoryMap().get(widgetType);

            if(categoryToEventMap != null)
            {
                List<String> eventList = categoryToEventMap.get(categoryName);

                if(eventList != null)
                {
                    // Developer Events need to be sorted in the order in which they occur in the XML file
                    // All other categories need to be sorted alphabetically
                    if(!DEVELOPER_EVENTS.equalsIgnoreCase(categoryName))
                    {
                        // Sorts the cached list in place, so it stays sorted for later calls;
                        // Developer Events, matched without regard to case, keep their file order.
                        Collections.sort(eventList);
                    }

                    // Unknown widget types or categories fall through to an empty array, never
                    // null.
                    return eventList.toArray(new String[eventList.size()]);
                }
            }
        }
        
        return new String[0];
    }

    @Override
    public String getDefaultEventForWidgetType(String widgetType)
    {
        String eventName = null;

        // Called only to force the lazy load, which also fills widgetTypeToDefaultEventMap.
        if(getWidgetEventCategoryMap() != null)
        {
            if(widgetTypeToDefaultEventMap != null)
            {
                eventName = widgetTypeToDefaultEventMap.get(widgetType);
            }
        }

        // Null when the type has no default or the data could not be loaded.
        return eventName;
    }

 }
