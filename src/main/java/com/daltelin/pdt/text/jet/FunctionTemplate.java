/*
 * Writes a complete function definition from string arguments. The header matches the forward
 * declaration but ends in a colon instead of FORWARD. The body holds an optional comment block, a
 * return statement built from the return type and extent, optional CATCH and FINALLY blocks, and
 * END FUNCTION. Each body piece comes from OETemplateUtil and sits between fixed separators, so
 * the order of appends sets the layout.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class FunctionTemplate
implements ITemplateGenerator
{

  protected static String nl;
  public static synchronized FunctionTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    FunctionTemplate result = new FunctionTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = "FUNCTION ";
  protected final String TEXT_2 = " RETURNS ";
  protected final String TEXT_3 = " ";
  protected final String TEXT_4 = NL + "\t(  ):";
  protected final String TEXT_5 = NL;
  protected final String TEXT_6 = "\t";
  protected final String TEXT_7 = NL;
  protected final String TEXT_8 = NL;
  protected final String TEXT_9 = NL;
  protected final String TEXT_10 = "\t\t" + NL + "END FUNCTION.";

  public String generate(ITemplateArgs argument) throws TemplateGenerationException
  {
    final StringBuffer stringBuffer = new StringBuffer();

		String functionName = argument.get("functionname");
		boolean isPrivate = (argument.get("private").equalsIgnoreCase("true"));
		String returnType = argument.get("returntype");
		// Boolean.valueOf yields false for a missing entry or any text other than "true" in any
		// case, so these three flags default to off, unlike "private", which must be present.
		boolean generateCatch = Boolean.valueOf(argument.get("generateCatch"));
		boolean generateFinally = Boolean.valueOf(argument.get("generateFinally"));
		boolean generateComments = Boolean.valueOf(argument.get("generatecomments"));
		int extent = Integer.parseInt(argument.get("extent"));
    stringBuffer.append(TEXT_1);
    stringBuffer.append(functionName);
    stringBuffer.append(TEXT_2);
		stringBuffer.append(returnType.indexOf('<') > 0 ? "\"" + returnType + "\"" : returnType);
    // With extent -1 only EXTENT appears; with extent 5 the header reads EXTENT 5, and the same
    // extent is passed on to the return statement below.
    stringBuffer.append(extent != 0  ? " EXTENT" : "");
		stringBuffer.append(extent > 0 ? " " + String.valueOf(extent) : "");  
    stringBuffer.append(TEXT_3);
    stringBuffer.append(isPrivate ? "PRIVATE" : "");
    stringBuffer.append(TEXT_4);
    stringBuffer.append(TEXT_5);
    stringBuffer.append(OETemplateUtil.generateCommentsWithoutTab(generateComments, NL));
    stringBuffer.append(TEXT_6);
    stringBuffer.append(TEXT_7);
    stringBuffer.append(OETemplateUtil.generateReturnStatement(returnType, NL, extent));
    stringBuffer.append(TEXT_8);
    // Catch and finally blocks are appended only when their flags are true, each after its own
    // line separator.
    stringBuffer.append( generateCatch ? OETemplateUtil.generateCatchBlock(NL) : "" );
    stringBuffer.append(TEXT_9);
    stringBuffer.append( generateFinally ? OETemplateUtil.generateFinallyBlock(NL) : "" );
    stringBuffer.append(TEXT_10);
    return stringBuffer.toString();
  }
}
