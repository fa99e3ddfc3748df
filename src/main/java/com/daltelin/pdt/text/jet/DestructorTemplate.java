/*
 * Renders one public ABL DESTRUCTOR block, taking its name from the "class" argument unless a
 * Destructor object is supplied under "destructor", whose name then wins. The body is that
 * Destructor's method code, or empty when none is given. Generated comment text is requested for
 * every call, passing the "generatecomments" flag, which defaults to false when absent.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.Destructor;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class DestructorTemplate implements ITemplateGenerator
{

  protected static String nl;
  /**
   * The lock guards the shared static nl while the NL field initializer of the new instance reads
   * it.
   */
  public static synchronized DestructorTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    DestructorTemplate result = new DestructorTemplate();
    nl = null;
    return result;
  } 
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = "";
  protected final String TEXT_2 = NL + "	DESTRUCTOR PUBLIC ";
  protected final String TEXT_3 = " ( ):";
  protected final String TEXT_4 = NL;
  protected final String TEXT_5 = NL + "	END DESTRUCTOR." + NL;

  public String generate(ITemplateArgs argument) throws TemplateGenerationException {

	final StringBuffer stringBuffer = new StringBuffer();    
    Destructor destructor = (Destructor) argument.getObj("destructor");    
    String className = argument.get("class");
    // With a Destructor present, its name overrides the "class" argument, and its code becomes the
    // body below.
    if(destructor!=null)
    	className=destructor.getName();
    Object gencomments=argument.getObj("generatecomments");
    boolean generateComments=false;
    if(gencomments!=null)    
    	generateComments =((Boolean)gencomments).booleanValue();
    
    stringBuffer.append(TEXT_1);
    // The flag is passed through on every call, so whether any comment appears is decided by
    // generateComments.
    stringBuffer.append(OETemplateUtil.generateComments(generateComments, NL));
    stringBuffer.append(TEXT_2);
    stringBuffer.append(className);
    stringBuffer.append(TEXT_3);
    stringBuffer.append(TEXT_4);
    // Without a Destructor, the block has an empty body between the signature and END DESTRUCTOR.
    stringBuffer.append(destructor != null ? destructor.getMethodCode() : "");
    stringBuffer.append(TEXT_5);
    return stringBuffer.toString();
  }
}
