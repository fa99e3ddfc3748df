/*
 * Produces the starting text of a new procedure file, laid out like the include-file header: a
 * header comment filled from the %%NewFile_...%% arguments and the current time, followed by the
 * section banners. Between the Definitions banner and the Preprocessor Definitions banner, an
 * optional routine-level or block-level error statement is inserted, depending on three string
 * flags in the arguments.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

import java.util.Date;

public class CustomProcedure implements ITemplateGenerator
{

  protected static String nl;
  /**
   * The lock guards the shared static nl while the NL field initializer of the new instance reads
   * it.
   */
  public static synchronized CustomProcedure create(String lineSeparator)
  {
    nl = lineSeparator;
    CustomProcedure result = new CustomProcedure();
    nl = null;
    return result;
  } 
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = NL + "/*------------------------------------------------------------------------" + NL + "    File        : ";
  protected final String TEXT_2 = NL + "    Purpose     : ";
  protected final String TEXT_3 = NL + NL + "    Syntax      :" + NL + NL + "    Description : ";
  protected final String TEXT_4 = NL + NL + "    Author(s)   : ";
  protected final String TEXT_5 = NL + "    Created     : ";
  protected final String TEXT_6 = NL + "    Notes       :" + NL + "  ----------------------------------------------------------------------*/" + NL + NL + "/* ***************************  Definitions  ************************** */" + NL ;
  protected final String TEXT_7 = NL;
  protected final String TEXT_8 = NL;
  protected final String TEXT_9 = NL + NL + "/* ********************  Preprocessor Definitions  ******************** */" + NL + NL + NL + "/* ***************************  Main Block  *************************** */" ;
  protected final String TEXT_10 = NL + "";

  public String generate(ITemplateArgs argument) throws TemplateGenerationException {

	 final StringBuffer stringBuffer = new StringBuffer();    

	String fileName = argument.get("%%NewFile_Filename%%");
	String purpose = argument.get("%%NewFile_Purpose%%");
	String description = argument.get("%%NewFile_Description%%");
	String author = argument.get("%%NewFile_Author%%");
	// Boolean.valueOf(String) is true only for "true", ignoring case; a null or any other text
	// gives false, so an absent flag suppresses its statement.
	boolean addRoutineLevelStatement = Boolean.valueOf(argument.get("addRoutineLevelStmt"));
	boolean addBlockLevelStatement = Boolean.valueOf(argument.get("addBlockLevelStmt"));
	boolean addErrorHandle = Boolean.valueOf(argument.get("addErrorhandling"));
	
	String created = new Date().toString();
	  	
    stringBuffer.append(TEXT_1);
    stringBuffer.append(fileName);
    stringBuffer.append(TEXT_2);
    stringBuffer.append(purpose);
    stringBuffer.append(TEXT_3);
    stringBuffer.append(description);
    stringBuffer.append(TEXT_4);
    stringBuffer.append(author);
    stringBuffer.append(TEXT_5);
    stringBuffer.append(created);
    stringBuffer.append(TEXT_6);
	// addErrorhandling gates both statements, and the routine-level one wins when both level flags
	// are true, so at most one statement is written.
	if(addErrorHandle && addRoutineLevelStatement){
		stringBuffer.append(TEXT_7);
	    stringBuffer.append(OETemplateUtil.generateRoutineLevelThrowStatement());
	 } else if (addErrorHandle && addBlockLevelStatement){
		stringBuffer.append(TEXT_8);
	    stringBuffer.append(OETemplateUtil.generateBlockLevelThrowStatement());
	 }
    // The remaining banners always follow, whether or not a statement was inserted above.
    stringBuffer.append(TEXT_9);
    stringBuffer.append(TEXT_10);

    return stringBuffer.toString();
  }
}
