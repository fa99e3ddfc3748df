/*
 * Key names for trigger code values: window, event, widget label, type and name, frame, procedure
 * body, first-trigger flag and OCX type.
 */
package com.daltelin.pdt.text.wizards;

public interface IABLTriggerCodeConstants {

	String WINDOW_NAME = "WindowName";
	String EVENT_NAME = "EventName";
	String WIDGET_LABEL = "WidgetLabel";
	String WIDGET_TYPE = "WidgetType";
	String WIDGET_NAME = "WidgetName";
	String FRAME_NAME = "FrameName";
	String PROCEDURE_BODY = "procedureBody";
	String IS_FIRST_TRIGGER = "IsFirstTrigger";
	String OCX_TYPE = "OCXName";
}
