/*
 * Produces a single DEFINE ... EVENT statement from the EventInfo under "eventinfo", preceded by
 * whatever OETemplateUtil.generateComments returns for the "generatecomments" flag. The access
 * mode comes from Mode.ACESSORS indexed by the event's mode, followed by STATIC, ABSTRACT and
 * OVERRIDE, the name, the DELEGATE or SIGNATURE markers, and either a delegate type or VOID. For
 * signature events the parameter list is either the caller's "signatureinfo" text or, when that is
 * null, parameters built one by one through OETemplateUtil.generateParameter.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.EventInfo;
import com.daltelin.core.metadata.Mode;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class EventTemplate
implements ITemplateGenerator
{

  protected static String nl;
  /**
   * Same separator hand-off as the other templates: the static value is read by the NL initializer
   * during construction, then reset.
   */
  public static synchronized EventTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    EventTemplate result = new EventTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = "";
  protected final String TEXT_2 = "\tDEFINE ";
  protected final String TEXT_3 = " EVENT ";
  protected final String TEXT_4 = " ";
  protected final String TEXT_5 = " ";

  public String generate(ITemplateArgs argument) throws TemplateGenerationException
  {
    final StringBuffer stringBuffer = new StringBuffer();

    EventInfo data = (EventInfo) argument.getObj("eventinfo");
    // The cast unboxes, so this argument must be present as a Boolean.
    boolean generateComments = (Boolean) argument.getObj("generatecomments");
    String signatureInfo = (String) argument.getObj("signatureinfo");
    String delegateName = data.getDelegateName() ;
    // Non-blank text not already starting with '(' is wrapped, e.g. "INTEGER i" becomes "(INTEGER
    // i)"; null or blank text is left unchanged.
    if (signatureInfo != null && (signatureInfo.trim().length() > 0 && signatureInfo.trim().charAt(0) != '(')){
        signatureInfo =  "(" + signatureInfo +")" ;
    }
    if (delegateName != null && delegateName.contains("[["))
      delegateName = OOABLUtil.getDisplayTypeName(delegateName);
    // Names with '<' after the first character are wrapped in double quotes, e.g. List<X> becomes
    // "List<X>"; a '<' at index 0 does not trigger quoting.
    if (delegateName != null && delegateName.indexOf("<") > 0)
      delegateName =  "\"" + delegateName + "\"";
    StringBuilder paramsBuf = new StringBuilder();
    IParameter[] parameter = data.getParameters();
    // Built for every event, though used only for a signature event without signatureinfo; entries
    // are joined with ", ".
    for (int i = 0; i < parameter.length; i++) {
      String parameterText = OETemplateUtil.generateParameter(parameter[i], NL);
      if (paramsBuf.length() > 0) {
        paramsBuf.append(", ");
      }
      paramsBuf.append(parameterText);
    }
    stringBuffer.append(TEXT_1);
    stringBuffer.append(OETemplateUtil.generateComments(generateComments, NL));
    stringBuffer.append(TEXT_2);
    stringBuffer.append(Mode.ACESSORS[data.getMode()]);
    stringBuffer.append(data.isStatic() ? " STATIC" : "");
    stringBuffer.append(data.isAbstract() ? " ABSTRACT" : "");
    stringBuffer.append(data.isOverride() ? " OVERRIDE" : "");
    stringBuffer.append(TEXT_3);
    stringBuffer.append(data.getName());
    stringBuffer.append(TEXT_4);
    stringBuffer.append(data.isDelegate() ? " DELEGATE" : "");
    stringBuffer.append(data.isSignature() ? " SIGNATURE" : "");
    stringBuffer.append(TEXT_5);
    // A delegate event writes the delegate name and a period here; otherwise VOID is written and,
    // for signature events, the parameter text that follows supplies the period.
    stringBuffer.append(data.isDelegate() ? (delegateName + ".") : "VOID");
    stringBuffer.append(data.isSignature() && signatureInfo == null ? (" (" + paramsBuf.toString() + ").") : "");
    stringBuffer.append(data.isSignature() && signatureInfo != null ? (" " + signatureInfo + ".") : "");
    return stringBuffer.toString();
  }
}
