/*
 * Builds an ON event OF target trigger with an empty DO: ... END. block inside ANALYZE-SUSPEND
 * _CONTROL and ANALYZE-RESUME markers. For the first trigger of a widget it is preceded by a
 * &Scoped-define SELF-NAME line. The target text depends on WidgetType: a frame, the window, a
 * control frame, or a widget IN FRAME with its label in a comment. create sets the static nl only
 * while constructing, so the TEXT fields capture the separator.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;

public class ABTriggerTemplate implements ITemplateGenerator
{
  public static final String FRAME_NAME = "FrameName";
  public static final String DEFAULT_FRAME = "DEFAULT-FRAME";
  public static final String WIDGET_TYPE_WINDOW = "WINDOW";
  public static final String SPACE = " ";
  protected static String nl;

  public static synchronized ABTriggerTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    ABTriggerTemplate result = new ABTriggerTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator"))
      : nl;
  protected final String TEXT_1 = " " + NL + "&Scoped-define SELF-NAME ";
  protected final String TEXT_2 = NL + "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CONTROL ";
  protected final String TEXT_3 = NL + "ON ";
  protected final String TEXT_4 = " OF ";
  protected final String TEXT_5 = " IN ";
  protected final String TEXT_6 = "FRAME ";
  protected final String TEXT_7 = "/* ";
  protected final String TEXT_8 = " */";
  protected final String TEXT_9 = NL + "DO:";
  protected final String TEXT_10 = NL + NL;
  protected final String TEXT_11 = NL + "END." + NL + "/* _UIB-CODE-BLOCK-END */" + NL + "&ANALYZE-RESUME";

  @Override
  public String generate(ITemplateArgs args) throws TemplateGenerationException
  {
    String widget = args.get("WidgetName");
    String widgetLabel = args.get("WidgetLabel");
    String eventName = args.get("EventName");
    String window = args.get("WindowName");
    String widgetType = args.get("WidgetType");
    boolean isFirstTrigger = Boolean.valueOf(args.get("IsFirstTrigger"));

    // Window and DEFAULT-FRAME triggers never get the SELF-NAME line, whatever IsFirstTrigger
    // says; both comparisons ignore case.
    if ("WINDOW".equalsIgnoreCase(widgetType) || "DEFAULT-FRAME".equalsIgnoreCase(widget))
    {
      isFirstTrigger = false;
    }
    String frameName = args.get("FrameName");

    StringBuffer sb = new StringBuffer();

    if (isFirstTrigger)
    {
      sb.append(TEXT_1);
      sb.append(widget);
    }
    sb.append(TEXT_2);
    sb.append(widget);
    sb.append(" ");
    sb.append(window);
    sb.append(TEXT_3);
    sb.append(eventName);
    sb.append(" OF ");
    if ("FRAME".equalsIgnoreCase(widgetType))
    {
      sb.append("FRAME ");
      sb.append(frameName);
      sb.append(" ");
    }
    else if ("WINDOW".equalsIgnoreCase(widgetType))
    {
      sb.append(window);
    }
    else if ("CONTROL-FRAME".equalsIgnoreCase(widgetType))
    {
      // No space separates the widget name from the label comment in this branch.
      sb.append(widget);
      sb.append("/* ");
      sb.append(widgetLabel);
      sb.append(" */");
    }
    else
    {
      sb.append(widget);
      sb.append(" IN ");
      sb.append("FRAME ");
      sb.append(frameName);
      sb.append(" ");
      sb.append("/* ");
      sb.append(widgetLabel);
      sb.append(" */");
    }
    sb.append(TEXT_9);
    // Two line separators leave one empty line between DO: and END. for the trigger code. Unlike
    // the other templates, the result ends at &ANALYZE-RESUME with no trailing separator.
    sb.append(TEXT_10);
    sb.append(TEXT_11);
    return sb.toString();
  }
}
