/*
 * Renders one variable definition from the Field under "fieldinfo": a tab, any annotations
 * produced by OETemplateUtil, then on a new line DEFINE with the access mode, VARIABLE, the name,
 * AS and the data type, an optional NO-UNDO, a period and a trailing line separator. Mode.ACESSORS
 * is indexed by the field's mode, so that value must lie within the array.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.Field;
import com.daltelin.core.metadata.Mode;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class FieldTemplate
implements ITemplateGenerator
{

  protected static String nl;
  public static synchronized FieldTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    FieldTemplate result = new FieldTemplate();
    nl = null;
    return result;
  }

  /**
   * Read during construction; a null static value means create was not used and the system
   * separator applies.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = "\t";
  protected final String TEXT_2 = NL + "\tDEFINE ";
  protected final String TEXT_3 = " VARIABLE ";
  protected final String TEXT_4 = " AS ";
  protected final String TEXT_5 = ".";
  protected final String TEXT_6 = NL;

  public String generate(ITemplateArgs argument) throws TemplateGenerationException
  {
    final StringBuffer stringBuffer = new StringBuffer();

    com.daltelin.core.metadata.Field data = (com.daltelin.core.metadata.Field) argument.getObj("fieldinfo");
    stringBuffer.append(TEXT_1);
    stringBuffer.append(OETemplateUtil.generateAnnotations(data.getAnnotations(), NL));
    stringBuffer.append(TEXT_2);
    stringBuffer.append(Mode.ACESSORS[data.getMode()]);
    stringBuffer.append(TEXT_3);
    stringBuffer.append(data.getName());
    stringBuffer.append(TEXT_4);
    stringBuffer.append(data.getDataType());
    // For a field x of type INTEGER with no-undo set, the line reads DEFINE, the mode text, then
    // "VARIABLE x AS INTEGER NO-UNDO.".
    stringBuffer.append(data.isNoUndo() ? " NO-UNDO" : "");
    stringBuffer.append(TEXT_5);
    stringBuffer.append(TEXT_6);
    return stringBuffer.toString();
  }
}
