/*
 * Contract that lists event categories and events per widget type and names each widget type's
 * default event.
 */
package com.daltelin.pdt.text.wizards;

public interface IAppBuilderTriggerEventProvider {

	public String[] getEventCategoriesForWidgetType(String widgetType);

	public String[] getEventsForCategory(String widgetType, String category);

	public String getDefaultEventForWidgetType(String widgetType);

}
