/*
 * Builds the source text of an enum type from the EnumInfo stored under the "wizardinfo" argument.
 * The output starts with a boxed header comment holding the name, purpose, description, current
 * user and creation time. Then comes the ENUM declaration with an optional FLAGS marker, a single
 * DEFINE ENUM statement listing the members when there are any, and END ENUM. The static create
 * method and the NL field together choose the line separator used in every constant text piece,
 * and generate joins those pieces in a fixed order.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.EnumInfo;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;

import java.util.ArrayList;
import java.util.Date;

public class EnumTemplate
implements ITemplateGenerator
{

  protected static String nl;
  /**
   * Hands the separator to the NL initializer through the static field, then clears it so later
   * plain construction falls back to the system separator; synchronized so two concurrent calls
   * cannot pick up each other's value.
   */
  public static synchronized EnumTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    EnumTemplate result = new EnumTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = NL + "/*------------------------------------------------------------------------" + NL + "    File        : ";
  protected final String TEXT_2 = NL + "    Purpose     : ";
  protected final String TEXT_3 = NL + "    Syntax      : " + NL + "    Description : ";
  protected final String TEXT_4 = NL + "    Author(s)   : ";
  protected final String TEXT_5 = NL + "    Created     : ";
  protected final String TEXT_6 = NL + "    Notes       : " + NL + "  ----------------------------------------------------------------------*/" + NL + NL + "ENUM ";
  protected final String TEXT_7 = " FLAGS";
  protected final String TEXT_8 = " :  " + NL + NL + "\t";
  protected final String TEXT_9 = "DEFINE ENUM ";
  protected final String TEXT_10 = "                ";
  protected final String TEXT_11 = " ";
  protected final String TEXT_12 = "= ";
  protected final String TEXT_13 = ".";
  protected final String TEXT_14 = NL + NL + "END ENUM.";

  public String generate(ITemplateArgs argument) throws TemplateGenerationException
  {
    final StringBuffer stringBuffer = new StringBuffer();

    com.daltelin.core.metadata.EnumInfo data = (com.daltelin.core.metadata.EnumInfo) argument.getObj("wizardinfo");
    stringBuffer.append(TEXT_1);
    stringBuffer.append(data.getClassName());
    stringBuffer.append(TEXT_2);
    stringBuffer.append(data.getPurpose());
    stringBuffer.append(TEXT_3);
    stringBuffer.append(data.getDescription());
    stringBuffer.append(TEXT_4);
    stringBuffer.append(System.getProperty("user.name"));
    stringBuffer.append(TEXT_5);
    stringBuffer.append( new Date(System.currentTimeMillis()));
    stringBuffer.append(TEXT_6);
    stringBuffer.append(data.getQualifiedName());
    // FLAGS goes directly after the qualified name, before the colon written next.
    if(data.isFlag())stringBuffer.append(TEXT_7);
    stringBuffer.append(TEXT_8);
    // The loop writes all members as one statement. For example, A with value 1 and B with an
    // empty value give "DEFINE ENUM A = 1", then a new line indented by the sixteen spaces of
    // TEXT_10, then "B ", closed by the period appended below.
    if(data.hasMembers()) {
	  stringBuffer.append(TEXT_9);
	  ArrayList <EnumInfo.EnumData> members = data.getEnumMembers();
	  // Stays false until a member has been written, so the newline and indent go only before the
	  // second and later members; skipped members do not set it.
	  boolean firstTimeFlag = false;
	       	  
	  for (EnumInfo.EnumData member : members ) { 
	   // Members with an empty name are left out entirely and add no separator.
	   if(member.getMemberName().length() == 0) continue;
	   if(firstTimeFlag) {
	     stringBuffer.append(NL);
	     stringBuffer.append(TEXT_10);
	   }
	   firstTimeFlag = true;
	   stringBuffer.append(member.getMemberName());
	   stringBuffer.append(TEXT_11);
	   if(!"".equals(member.getValue())) {
	     stringBuffer.append(TEXT_12);
	     stringBuffer.append(member.getValue());
	   }
	  }
    }
    // The closing period is added only when the DEFINE ENUM statement was started above.
    if(data.hasMembers()) stringBuffer.append(TEXT_13);
    stringBuffer.append(TEXT_14);
    return stringBuffer.toString();
  }
}
