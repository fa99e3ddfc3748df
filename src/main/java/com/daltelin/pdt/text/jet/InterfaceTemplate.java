/*
 * Builds an interface source file from the InterfaceInfo under "wizardinfo". It starts with a
 * boxed header comment holding the name, purpose, description, current user and creation time,
 * then a USING line for Progress.Lang. Further USING statements come from OETemplateUtil for the
 * inherited interface names, followed by the INTERFACE declaration and an empty body closed by END
 * INTERFACE. The same inheritance flag and name collection feed both the USING statements and the
 * INHERITS list.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.InterfaceInfo;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

import java.util.Date;
import java.util.Iterator;

public class InterfaceTemplate
implements ITemplateGenerator
{

  protected static String nl;
  /**
   * The separator given here is seen only by this one construction, because the static field is
   * cleared before returning.
   */
  public static synchronized InterfaceTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    InterfaceTemplate result = new InterfaceTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = NL + "/*------------------------------------------------------------------------" + NL + "    File        : ";
  protected final String TEXT_2 = NL + "    Purpose     : ";
  protected final String TEXT_3 = NL + "    Syntax      : " + NL + "    Description : ";
  protected final String TEXT_4 = NL + "    Author(s)   : ";
  protected final String TEXT_5 = NL + "    Created     : ";
  protected final String TEXT_6 = NL + "    Notes       : " + NL + "  ----------------------------------------------------------------------*/" + NL + NL + "USING Progress.Lang.*.";
  protected final String TEXT_7 = NL;
  protected final String TEXT_8 = NL + "INTERFACE ";
  protected final String TEXT_9 = " INHERITS ";
  protected final String TEXT_10 = ", ";
  protected final String TEXT_11 = ":  " + NL + "  " + NL + "END INTERFACE.";

  public String generate(ITemplateArgs argument) throws TemplateGenerationException
  {
    final StringBuffer stringBuffer = new StringBuffer();

    InterfaceInfo data = (InterfaceInfo) argument.getObj("wizardinfo");
    stringBuffer.append(TEXT_1);
    stringBuffer.append(data.getClassName());
    stringBuffer.append(TEXT_2);
    stringBuffer.append(data.getPurpose());
    stringBuffer.append(TEXT_3);
    stringBuffer.append(data.getDescription());
    stringBuffer.append(TEXT_4);
    // User name and timestamp come from the running JVM, so output differs between machines and
    // runs.
    stringBuffer.append(System.getProperty("user.name"));
    stringBuffer.append(TEXT_5);
    stringBuffer.append( new Date(System.currentTimeMillis()));
    stringBuffer.append(TEXT_6);
    stringBuffer.append(TEXT_7);
    stringBuffer.append(OETemplateUtil.genearateUsingStatements(data.isInherited(), data.getInterfaceNames(), NL));
    stringBuffer.append(TEXT_8);
    stringBuffer.append(data.getQualifiedName());
		// INHERITS is written only when the flag is set, and each name passes through
		// OETemplateUtil.getClassName before it is written.
		if (data.isInherited()) {
			Iterator iterator = data.getInterfaceNames().iterator();
			stringBuffer.append(TEXT_9);
			while (iterator.hasNext()) {
				stringBuffer.append(OETemplateUtil.getClassName(iterator.next().toString()));
				// Checking for a further element puts ", " only between names, so two interfaces
				// get one separator and no trailing comma.
				if (iterator.hasNext()) {
					stringBuffer.append(TEXT_10);
				}
			}
		}
    // Closes the declaration with a colon, an indented blank line as the body, and END INTERFACE.
    stringBuffer.append(TEXT_11);
    return stringBuffer.toString();
  }
}
