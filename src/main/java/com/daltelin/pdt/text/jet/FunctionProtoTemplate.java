/*
 * Writes a forward declaration of a function from plain string arguments: FUNCTION, the name,
 * RETURNS and the return type, an optional EXTENT, an optional PRIVATE, then an empty parameter
 * list and FORWARD on the next line.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;

public class FunctionProtoTemplate
implements ITemplateGenerator
{

  protected static String nl;
  public static synchronized FunctionProtoTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    FunctionProtoTemplate result = new FunctionProtoTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = "FUNCTION ";
  protected final String TEXT_2 = " RETURNS ";
  protected final String TEXT_3 = " ";
  protected final String TEXT_4 = NL + "\t(  ) FORWARD.";

  public String generate(ITemplateArgs argument) throws TemplateGenerationException
  {
    final StringBuffer stringBuffer = new StringBuffer();

		String functionName = argument.get("functionname");
		// The "private" and "extent" entries must be present; extent must parse as an integer, or
		// parseInt throws NumberFormatException.
		boolean isPrivate = (argument.get("private").equalsIgnoreCase("true"));
		String returnType = argument.get("returntype");
		int extent = Integer.parseInt(argument.get("extent"));
    stringBuffer.append(TEXT_1);
    stringBuffer.append(functionName);
    stringBuffer.append(TEXT_2);
		// Return types with '<' after the first character are quoted so the generic name stays one
		// token.
		stringBuffer.append(returnType.indexOf('<') > 0 ? "\"" + returnType + "\"" : returnType);
    // Extent 0 writes nothing, a negative extent writes EXTENT with no size, and extent 3 writes "
    // EXTENT 3".
    stringBuffer.append(extent != 0  ? " EXTENT" : "");
		stringBuffer.append(extent > 0 ? " " + String.valueOf(extent) : "");  
    stringBuffer.append(TEXT_3);
    stringBuffer.append(isPrivate ? "PRIVATE" : "");
    stringBuffer.append(TEXT_4);
    return stringBuffer.toString();
  }
}
