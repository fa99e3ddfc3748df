/*
 * Builds a function forward declaration: a FUNCTION ... RETURNS ... FORWARD statement framed by
 * ANALYZE-SUSPEND and ANALYZE-RESUME code-block markers. create puts the line separator in the
 * static nl only while the constructor runs, so NL and every TEXT constant built from it capture
 * that separator. generate appends constants and argument values in a fixed order. It adds the
 * EXCLUDE guard when the unit is structured and the DB-REQUIRED markers when a database is
 * required.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;

public class ABFunctionProtoTemplate implements ITemplateGenerator {
  protected static String nl;

  /**
   * Synchronized so concurrent callers cannot swap nl between setting it and constructing.
   * Resetting nl to null lets a plain construction fall back to the line.separator system
   * property.
   */
  public static synchronized ABFunctionProtoTemplate create(String lineSeparator)
   {
    nl = lineSeparator;
    ABFunctionProtoTemplate result = new ABFunctionProtoTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator"))
      : nl;
  protected final String TEXT_1="";
  protected final String TEXT_2="&IF DEFINED(EXCLUDE-";
  protected final String TEXT_3=") = 0 &THEN" + NL;
  protected final String TEXT_4="{&DB-REQUIRED-START}";
  protected final String TEXT_5=NL + "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _FUNCTION-FORWARD ";
  protected final String TEXT_6=" ";
  protected final String TEXT_7=" _DB-REQUIRED";
  protected final String TEXT_8=NL + "FUNCTION ";
  protected final String TEXT_9=" RETURNS ";
  protected final String TEXT_10=NL + "  ( ";
  protected final String TEXT_11=" ) FORWARD." + NL + NL + "/* _UIB-CODE-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL;
  protected final String TEXT_12="{&DB-REQUIRED-END}";
  protected final String TEXT_13=NL;
  protected final String TEXT_14=NL + "&ENDIF" + NL;

    @Override
    public String generate(ITemplateArgs argument)
      throws TemplateGenerationException
    {
    StringBuffer stringBuffer = new StringBuffer();
    String functionName = argument.get("functionname");
    // "private" and "isstructured" are read with equalsIgnoreCase, so a null value throws
    // NullPointerException, while the Boolean.valueOf flags treat null as false.
    boolean isPrivate = argument.get("private").equalsIgnoreCase("true");
    boolean isDBRequired = Boolean.valueOf(argument.get("isdbrequired"));
    String returnType = argument.get("returntype");
    String analyzeToken = argument.get("analyzeToken");
    // Integer.parseInt throws NumberFormatException on a non-numeric extent. 0 means no extent, a
    // positive n gives EXTENT n, and a negative value gives EXTENT alone.
    int extent = Integer.parseInt(argument.get("extent"));
    String parameters = argument.get("parameters");
    boolean isStructured= argument.get("isstructured").equalsIgnoreCase("true");

     stringBuffer.append(TEXT_1);
     if(isStructured){
     stringBuffer.append(TEXT_2);
     stringBuffer.append(functionName);
     stringBuffer.append(TEXT_3);
     }
     if(isDBRequired){
     stringBuffer.append(TEXT_4);
     }
     stringBuffer.append(TEXT_5);
     stringBuffer.append( functionName );
     stringBuffer.append( TEXT_6);
     stringBuffer.append(analyzeToken);
     if(isDBRequired){
     stringBuffer.append(TEXT_7);
     }
     stringBuffer.append(TEXT_8);
     stringBuffer.append( functionName );
     stringBuffer.append( TEXT_9);
     stringBuffer.append( returnType );
     // With extent 0 this single space separates the return type from PRIVATE or from the
     // parameter line, e.g. "RETURNS CHARACTER PRIVATE". With extent 5 the three appends give
     // "RETURNS INTEGER EXTENT 5 PRIVATE".
     stringBuffer.append((  extent != 0 ? " EXTENT" : " " ));
     stringBuffer.append((  extent > 0 ? " " + String.valueOf(extent) : "" ));
     // PRIVATE needs its own leading space after an extent; otherwise it relies on the separator added just above.
     stringBuffer.append((  isPrivate ? (extent != 0 ? " PRIVATE" : "PRIVATE") : "" ));
     stringBuffer.append(TEXT_10);
     stringBuffer.append( parameters );
     stringBuffer.append(TEXT_11);
     if( isDBRequired ){
     stringBuffer.append(TEXT_12);
     }
     stringBuffer.append(TEXT_13);
     if(isStructured){
     stringBuffer.append(TEXT_14);
     }
    return stringBuffer.toString();
  }
}
