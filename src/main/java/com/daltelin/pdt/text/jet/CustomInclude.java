/*
 * Produces the starting text of a new include file: a header comment filled with file name,
 * purpose, description and author read from the arguments by their %%NewFile_...%% keys, plus the
 * current time. The header is followed by the empty Definitions, Preprocessor Definitions and Main
 * Block section banners. Apart from the NL separator fixed at construction, generate keeps no
 * state between calls.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;

import java.util.Date;

public class CustomInclude implements ITemplateGenerator
{

  protected static String nl;
  /**
   * The lock guards the shared static nl while the NL field initializer of the new instance reads
   * it.
   */
  public static synchronized CustomInclude create(String lineSeparator)
  {
    nl = lineSeparator;
    CustomInclude result = new CustomInclude();
    nl = null;
    return result;
  } 
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = NL + "/*------------------------------------------------------------------------" + NL + "    File        : ";
  protected final String TEXT_2 = NL + "    Purpose     : ";
  protected final String TEXT_3 = NL + NL + "    Syntax      :" + NL + NL + "    Description : ";
  protected final String TEXT_4 = NL + NL + "    Author(s)   : ";
  protected final String TEXT_5 = NL + "    Created     : ";
  protected final String TEXT_6 = NL + "    Notes       :" + NL + "  ----------------------------------------------------------------------*/" + NL + NL + "/* ***************************  Definitions  ************************** */" + NL + NL + NL + "/* ********************  Preprocessor Definitions  ******************** */" + NL + NL + NL + "/* ***************************  Main Block  *************************** */" ;
  protected final String TEXT_7 = NL + "";

  public String generate(ITemplateArgs argument) throws TemplateGenerationException {

	 final StringBuffer stringBuffer = new StringBuffer();    

  	// If get yields null for a key, StringBuffer.append writes the text "null" into the header.
  	String fileName = argument.get("%%NewFile_Filename%%");
  	String purpose = argument.get("%%NewFile_Purpose%%");
  	String description = argument.get("%%NewFile_Description%%");
  	String author = argument.get("%%NewFile_Author%%");
  	// The created stamp is taken when generate runs and uses Date.toString formatting in the
  	// default time zone.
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
	// TEXT_7 ends the Main Block banner with a line break so the file ends on a new line.
	stringBuffer.append(TEXT_7);
    
    return stringBuffer.toString();
  }
}
