/*
 * Builds a complete function definition. It uses the same guard, DB-REQUIRED and header lines as
 * the forward declaration, but the header ends with a colon. It is followed by generated comment
 * text, the body or a default return statement, optional CATCH and FINALLY blocks, and END
 * FUNCTION inside the code-block markers. The helper text comes from OETemplateUtil, and each call
 * receives NL so the whole result uses one line separator. create sets the static nl only while
 * constructing, so the instance TEXT fields capture it.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class ABFunctionTemplate implements ITemplateGenerator {
  protected static String nl;

  /**
   * Synchronized so concurrent callers cannot swap nl before construction; nl is reset so later
   * constructions use the system line separator.
   */
  public static synchronized ABFunctionTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    ABFunctionTemplate result = new ABFunctionTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties()
      .getProperty("line.separator")) : nl;
  protected final String TEXT_1 = "";
  protected final String TEXT_2 = "&IF DEFINED(EXCLUDE-";
  protected final String TEXT_3 = ") = 0 &THEN" + NL;
  protected final String TEXT_4 = "{&DB-REQUIRED-START}";
  protected final String TEXT_5 = NL + "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _FUNCTION ";
  protected final String TEXT_6 = " ";
  protected final String TEXT_7 = " _DB-REQUIRED";
  protected final String TEXT_8 = NL + "FUNCTION ";
  protected final String TEXT_9 = " RETURNS ";
  protected final String TEXT_10 = NL + "  ( ";
  protected final String TEXT_11 = " ):";
  protected final String TEXT_12 = NL;
  protected final String TEXT_13 = NL;
  protected final String TEXT_14 = NL + "END FUNCTION." + NL+"\t" + NL + "/* _UIB-CODE-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL;
  protected final String TEXT_15 = "{&DB-REQUIRED-END}";
  protected final String TEXT_16 = NL;
  protected final String TEXT_17 = NL + "&ENDIF" + NL;

  @Override
  public String generate(ITemplateArgs argument) throws TemplateGenerationException {
    StringBuffer stringBuffer = new StringBuffer();
    String functionName = argument.get("functionname");
    // A null "private" or "isstructured" value throws NullPointerException here; the
    // Boolean.valueOf flags just become false.
    boolean isPrivate = argument.get("private").equalsIgnoreCase("true");
    String returnType = argument.get("returntype");
    boolean generateCatch = Boolean.valueOf(argument.get("generateCatch"));
    boolean generateFinally = Boolean.valueOf(argument.get("generateFinally"));
    boolean generateComments = Boolean.valueOf(argument.get("generatecomments"));
    boolean isDBRequired = Boolean.valueOf(argument.get("isdbrequired"));
    String body = argument.get("body");
    String parameters = argument.get("parameters");
    String analyzeToken = argument.get("analyzeToken");
    // 0 means no extent, a positive n gives EXTENT n, a negative value gives EXTENT with no size;
    // non-numeric text throws NumberFormatException.
    int extent = Integer.parseInt(argument.get("extent"));
    boolean isStructured = argument.get("isstructured").equalsIgnoreCase("true");

    stringBuffer.append(TEXT_1);
    if (isStructured) {
      stringBuffer.append(TEXT_2);
      stringBuffer.append(functionName);
      stringBuffer.append(TEXT_3);
    }
    if (isDBRequired) {
      stringBuffer.append(TEXT_4);
    }
    stringBuffer.append(TEXT_5);
    stringBuffer.append(functionName);
    stringBuffer.append(TEXT_6);
    stringBuffer.append(analyzeToken);
    if (isDBRequired) {
      stringBuffer.append(TEXT_7);
    }
    stringBuffer.append(TEXT_8);
    stringBuffer.append(functionName);
    stringBuffer.append(TEXT_9);
    stringBuffer.append(returnType);
    stringBuffer.append((extent != 0 ? " EXTENT" : " "));
    stringBuffer.append((extent > 0 ? " " + String.valueOf(extent) : ""));
    // Adds its own leading space only after an extent, because the extent-0 branch above already
    // ended in a space. For example, extent 0 gives "RETURNS LOGICAL PRIVATE" and extent -1 gives
    // "RETURNS LOGICAL EXTENT PRIVATE".
    stringBuffer.append((isPrivate ? (extent != 0 ? " " : "") + "PRIVATE" : ""));
    stringBuffer.append(TEXT_10);
    stringBuffer.append(parameters);
    stringBuffer.append(TEXT_11);
    stringBuffer.append(NL);
    stringBuffer.append(OETemplateUtil.generateCommentsWithoutTab(generateComments, NL));
    // A null or empty body is replaced by whatever OETemplateUtil.generateReturnStatement derives
    // from the return type and extent. A non-empty body is placed as-is after one more line
    // separator.
    if (body != null && !body.isEmpty()) {
      stringBuffer.append(TEXT_13);
      stringBuffer.append(body);
    } else {
      stringBuffer.append(OETemplateUtil.generateReturnStatement(returnType, NL, extent));
    }

    // CATCH is appended before FINALLY, both after the body and before END FUNCTION.
    if (generateCatch) {
      stringBuffer.append(OETemplateUtil.generateCatchBlock(NL));
    }
    if (generateFinally) {
      stringBuffer.append(OETemplateUtil.generateFinallyBlock(NL));
    }
    stringBuffer.append(TEXT_14);
    if (isDBRequired) {
      stringBuffer.append(TEXT_15);
    }
    stringBuffer.append(TEXT_16);
    if (isStructured) {
      stringBuffer.append(TEXT_17);
    }
    return stringBuffer.toString();
  }
}
