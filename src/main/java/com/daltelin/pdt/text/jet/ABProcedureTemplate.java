/*
 * Builds an internal procedure block: PROCEDURE name, optionally PRIVATE, then generated comment
 * text, the supplied body, optional CATCH and FINALLY blocks and END PROCEDURE, all inside
 * ANALYZE-SUSPEND and ANALYZE-RESUME markers. When structured, the block is wrapped in an &IF
 * DEFINED(EXCLUDE-name) = 0 &THEN ... &ENDIF guard. When DB-required, it is framed by DB-REQUIRED
 * start and end markers and tagged _DB-REQUIRED in the suspend line. create sets the static nl
 * only while constructing, so the TEXT fields capture the separator.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class ABProcedureTemplate implements ITemplateGenerator {
  protected static String nl;

  public static synchronized ABProcedureTemplate create(String lineSeparator)
   {
    nl = lineSeparator;
    ABProcedureTemplate result = new ABProcedureTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator"))
      : nl;
  protected final String TEXT_1="&IF DEFINED(EXCLUDE-";
  protected final String TEXT_2=") = 0 &THEN" + NL;
  protected final String TEXT_3="{&DB-REQUIRED-START}";
  protected final String TEXT_4=NL + "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _PROCEDURE ";
  protected final String TEXT_5=" ";
  protected final String TEXT_6=" _DB-REQUIRED";
  protected final String TEXT_7=NL + "PROCEDURE ";
  protected final String TEXT_8=" PRIVATE";
  protected final String TEXT_9=":";
  protected final String TEXT_10=NL;
  protected final String TEXT_11=NL;
  protected final String TEXT_12=NL;
  protected final String TEXT_13=NL + "END PROCEDURE." + NL + "\t" +
  NL + "/* _UIB-CODE-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL;
  protected final String TEXT_14="{&DB-REQUIRED-END}";
  protected final String TEXT_15=NL;
  protected final String TEXT_16=NL + "&ENDIF" + NL;

    @Override
    public String generate(ITemplateArgs argument)
      throws TemplateGenerationException
    {
    StringBuffer stringBuffer = new StringBuffer();
    String procedureName = argument.get("procedurename");
    // Unlike the function templates, private is parsed with Boolean.valueOf, so an absent value
    // means not private, while isstructured still needs a non-null value. The DB flag is read from
    // dbRequired, not isdbrequired.
    boolean isPrivate = Boolean.valueOf(argument.get("private"));
    boolean isDBRequired = Boolean.valueOf(argument.get("dbRequired"));
    boolean generateCatch = Boolean.valueOf(argument.get("generateCatch"));
    boolean generateFinally = Boolean.valueOf(argument.get("generateFinally"));
    boolean generateComments = Boolean.valueOf(argument.get("generatecomments"));
    String uibtoken = argument.get("analyzeToken");
    String procedureBody = argument.get("procedureBody");
    boolean isStructured= argument.get("isstructured").equalsIgnoreCase("true");


    if(isStructured){
     stringBuffer.append(TEXT_1);
     stringBuffer.append( procedureName );
     stringBuffer.append( TEXT_2);
     }
     if(isDBRequired){
     stringBuffer.append(TEXT_3);
     }
     stringBuffer.append(TEXT_4);
     stringBuffer.append( procedureName );
     stringBuffer.append(TEXT_5);
     stringBuffer.append(uibtoken );
     if(isDBRequired){
     stringBuffer.append(TEXT_6);
     }
     stringBuffer.append(TEXT_7);
     stringBuffer.append( procedureName );
     // Yields e.g. "PROCEDURE loadData PRIVATE:" or, when not private, "PROCEDURE loadData:".
     if( isPrivate){
     stringBuffer.append(TEXT_8);
     }
     stringBuffer.append(TEXT_9);
     stringBuffer.append(TEXT_10);
     stringBuffer.append(OETemplateUtil.generateCommentsWithoutTab(generateComments, NL));
     stringBuffer.append(TEXT_11);
     // The body sits between line separators after the comment text, and StringBuffer writes a
     // null body as null.
     stringBuffer.append(procedureBody);
     stringBuffer.append(TEXT_12);
     if(generateCatch){
     stringBuffer.append( OETemplateUtil.generateCatchBlock( NL ));
     }    
     if(generateFinally){
     stringBuffer.append( OETemplateUtil.generateFinallyBlock( NL ));
     }
     stringBuffer.append(TEXT_13);
     // The DB-REQUIRED end marker and the &ENDIF close the start marker and guard opened above
     // under the same flags, so both must keep using the same conditions.
     if(isDBRequired){
     stringBuffer.append(TEXT_14);
     }
     stringBuffer.append(TEXT_15);
     if(isStructured) {
     stringBuffer.append(TEXT_16);
     }
    return stringBuffer.toString();
  }
}
