/*
 * Renders one method from the MethodInfo under "methodinfo", steered by the Boolean arguments
 * "generatecomments" and "generatebody", which must both be present. The return type is quoted
 * when needed, and parameters are joined from OETemplateUtil.generateParameter. Then come an
 * optional comment block, annotations, and the METHOD header with OVERRIDE, access mode, STATIC,
 * FINAL, ABSTRACT, return type, extent, name and parameter list. A body with contents, optional
 * CATCH and FINALLY blocks and END METHOD follows only when a body is requested and the method is
 * not abstract; otherwise the header ends with a period.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.MethodInfo;
import com.daltelin.core.metadata.Mode;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class MethodTemplate
implements ITemplateGenerator
{

  protected static String nl;
  /**
   * Passes the separator to the NL initializer via the static field; synchronized so concurrent
   * calls cannot swap separators.
   */
  public static synchronized MethodTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    MethodTemplate result = new MethodTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = "\t";
  protected final String TEXT_2 = "\tMETHOD";
  protected final String TEXT_3 = " ";
  protected final String TEXT_4 = " ";
  protected final String TEXT_5 = " ";
  protected final String TEXT_6 = "( ";
  protected final String TEXT_7 = " )";
  protected final String TEXT_8 = NL + "\t\t";
  protected final String TEXT_9 = NL + "\tEND METHOD.";

  public String generate(ITemplateArgs argument) throws TemplateGenerationException
  {
    final StringBuffer stringBuffer = new StringBuffer();

    boolean generateComments = (Boolean) argument.getObj("generatecomments");
    boolean generateBody = (Boolean) argument.getObj("generatebody");
    MethodInfo methodInfo = (MethodInfo) argument.getObj("methodinfo");
    String returnType =  methodInfo.getReturnType();
    StringBuilder returnBuf =  new StringBuilder();
    // Types with '[' or '<' after the first character are wrapped in quotes, e.g. List<X> is
    // written as "List<X>"; the same test runs twice to add the opening and closing quote.
    if (returnType != null && ((returnType.indexOf('[') > 0) || (returnType.indexOf('<') > 0)))
        returnBuf.append("\"");
    returnBuf.append(returnType);
    if (returnType != null && ((returnType.indexOf('[') > 0) || (returnType.indexOf('<') > 0)))
        returnBuf.append("\"");
    StringBuilder paramsBuf = new StringBuilder();
    IParameter[] parameter = methodInfo.getParameters();
    // Parameters are joined with ", ", so an empty array leaves the list blank and the header
    // shows "(  )".
    for (int i = 0; i < parameter.length; i++) {
      String parameterText = OETemplateUtil.generateParameter(parameter[i], NL);
      if (paramsBuf.length() > 0) {
        paramsBuf.append(", ");
      }
      paramsBuf.append(parameterText);
    }
    // With comments on and no annotations, two line separators follow the comment block, because
    // the else branch below adds another.
    if (generateComments)
    {
      stringBuffer.append(OETemplateUtil.generateComments(generateComments, NL));
      stringBuffer.append(NL);
    }
    if (methodInfo.getAnnotations().size() > 0)
    {
      stringBuffer.append(TEXT_1);
      stringBuffer.append(OETemplateUtil.generateAnnotations(methodInfo.getAnnotations(), NL));
      stringBuffer.append(NL);
    }
    else
    {
      if (generateComments)
      {
      stringBuffer.append(NL);
      }
    }
    stringBuffer.append(TEXT_2);
    // OVERRIDE sits directly after METHOD, before the access mode text.
    stringBuffer.append(methodInfo.isOverride() ? " OVERRIDE" : "");
    stringBuffer.append(TEXT_3);
    stringBuffer.append(Mode.ACESSORS[methodInfo.getMode()]);
    stringBuffer.append(methodInfo.isStatic() ? " STATIC" : "");
    stringBuffer.append(methodInfo.isFinal() ? " FINAL" : "");
    stringBuffer.append(methodInfo.isAbstract() ? " ABSTRACT" : "");
    stringBuffer.append(TEXT_4);
    stringBuffer.append(returnBuf.toString());
    // Extent 0 adds nothing, a negative extent adds EXTENT alone, and 2 adds " EXTENT 2"; the same
    // value is passed to generateMethodContents.
    stringBuffer.append(methodInfo.getExtent() != 0 ? " EXTENT" : "");
    stringBuffer.append(methodInfo.getExtent() > 0 ? " " + String.valueOf(methodInfo.getExtent()) : "");  
    stringBuffer.append(TEXT_5);
    stringBuffer.append(methodInfo.getName());
    stringBuffer.append(TEXT_6);
    stringBuffer.append(paramsBuf.toString());
    stringBuffer.append(TEXT_7);
    // A colon opens a body and a period ends a bare declaration; an abstract method always takes
    // the period, even when a body is requested.
    stringBuffer.append(generateBody && !methodInfo.isAbstract() ? ":" : ".");
    if (generateBody && !methodInfo.isAbstract())
    {
    stringBuffer.append(TEXT_8);
    // generateMethodContents receives the implementation flag, the whole MethodInfo and the
    // extent; catch and finally blocks follow it, before the closing END METHOD line.
    stringBuffer.append( OETemplateUtil.generateMethodContents(methodInfo.isGenerateImplementation(), methodInfo, NL, methodInfo.getExtent()));
    stringBuffer.append( methodInfo.isGenerateCatch() ? OETemplateUtil.generateCatchBlock(NL) : "" );
    stringBuffer.append( methodInfo.isGenerateFinally() ? OETemplateUtil.generateFinallyBlock(NL) : "" );
    stringBuffer.append(TEXT_9);
    }
    return stringBuffer.toString();
  }
}
