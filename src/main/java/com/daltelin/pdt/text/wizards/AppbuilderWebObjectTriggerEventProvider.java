/*
 * Supplies a fixed event list for web objects: one category and two events, whatever widget type
 * or category is asked for.
 */
package com.daltelin.pdt.text.wizards;

public class AppbuilderWebObjectTriggerEventProvider implements IAppBuilderTriggerEventProvider
{
    private static final String CAT_COMMON_EVENTS = "Common Events";
    private static final String EVENT_WEB_INPUT = "web.input";
    private static final String EVENT_WEB_OUTPUT = "web.output";
    

    @Override
    public String[] getEventCategoriesForWidgetType(String widgetType)
    {
        String[] categoriesArray = new String[]{CAT_COMMON_EVENTS};
        return categoriesArray;
    }

    @Override
    public String[] getEventsForCategory(String widgetType, String categoryName)
    {
        // A new array is built on each call, so callers may change it freely.
        String[] eventList = new String[]{EVENT_WEB_INPUT, EVENT_WEB_OUTPUT};
        return eventList;
    }

    @Override
    public String getDefaultEventForWidgetType(String widgetType)
    {
        // Same for every widget type, and the first of the two events listed above.
        return EVENT_WEB_INPUT;
    }

 }
