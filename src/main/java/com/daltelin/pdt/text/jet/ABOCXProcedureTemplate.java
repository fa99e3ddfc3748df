/*
 * Builds an event procedure for a control-frame widget. It writes a SELF-NAME define, an
 * ANALYZE-SUSPEND _CONTROL marker naming widget, window and event, then PROCEDURE widget.ocx.event
 * with generated comment text, the supplied body, optional CATCH and FINALLY blocks and END
 * PROCEDURE. Unlike the function and procedure templates, it never adds an EXCLUDE guard or
 * DB-REQUIRED markers. create sets the static nl only while constructing, so the TEXT fields
 * capture the separator.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class ABOCXProcedureTemplate implements ITemplateGenerator {
  protected static String nl;

  public static synchronized ABOCXProcedureTemplate create(String lineSeparator)
   {
    nl = lineSeparator;
    ABOCXProcedureTemplate result = new ABOCXProcedureTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator"))
      : nl;
  /**
   * SELF-NAME is always the literal CtrlFrame, whatever WidgetName holds.
   */
  protected final String TEXT_1=" " + NL + "&Scoped-define SELF-NAME CtrlFrame" + NL + "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CONTROL ";
  protected final String TEXT_2=" ";
  protected final String TEXT_3=" ";
  protected final String TEXT_4=NL + "PROCEDURE ";
  protected final String TEXT_5=".";
  protected final String TEXT_6=".";
  protected final String TEXT_7=" ." ;
  protected final String TEXT_8=NL;
  protected final String TEXT_9=NL;
  protected final String TEXT_10=NL;
  protected final String TEXT_11=NL + "END PROCEDURE." +
  NL + "\t" + NL + "/* _UIB-CODE-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL;
  protected final String TEXT_12=NL;

    @Override
    public String generate(ITemplateArgs argument)
      throws TemplateGenerationException
    {
    StringBuffer stringBuffer = new StringBuffer();
    String widgetName = argument.get("WidgetName");
    String ocxName = argument.get("OCXName");
    String ocxEvent = argument.get("EventName");
    boolean generateCatch = Boolean.valueOf(argument.get("generateCatch"));
    boolean generateFinally = Boolean.valueOf(argument.get("generateFinally"));
    boolean generateComments = Boolean.valueOf(argument.get("generatecomments"));
    String uibtoken = argument.get("WindowName");
    String procedureBody = argument.get("procedureBody");
    // EventName must contain a dot. The segment after the first dot becomes the event in the
    // procedure name, and a name with no dot throws ArrayIndexOutOfBoundsException. For example,
    // WidgetName CtrlFrame, OCXName Timer and EventName Timer.Tick give "PROCEDURE
    // CtrlFrame.Timer.Tick .".
    String ocxEventOnly = ocxEvent.split("[.]")[1];

     stringBuffer.append(TEXT_1);
     stringBuffer.append( widgetName );
     stringBuffer.append( TEXT_2);
     stringBuffer.append( uibtoken );
     stringBuffer.append(TEXT_3);
     stringBuffer.append(ocxEvent);
     stringBuffer.append(TEXT_4);
     stringBuffer.append( widgetName );
     stringBuffer.append( TEXT_5);
     stringBuffer.append( ocxName);
     stringBuffer.append(TEXT_6);
     stringBuffer.append( ocxEventOnly);
     stringBuffer.append( TEXT_7 );
     stringBuffer.append(TEXT_8);
     stringBuffer.append(OETemplateUtil.generateCommentsWithoutTab(generateComments, NL));
     stringBuffer.append(TEXT_9);
     // The body is appended unchanged, so a null body is written by StringBuffer as the text null.
     stringBuffer.append( procedureBody );
     stringBuffer.append(TEXT_10);
     if(generateCatch){
     stringBuffer.append( OETemplateUtil.generateCatchBlock( NL ));
     }
     if(generateFinally){
     stringBuffer.append( OETemplateUtil.generateFinallyBlock( NL ));
     }
     stringBuffer.append(TEXT_11);
     stringBuffer.append(TEXT_12);
    return stringBuffer.toString();
  }
}
