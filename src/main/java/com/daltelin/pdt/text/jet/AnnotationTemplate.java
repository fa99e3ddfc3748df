/*
 * Renders the AnnotationInfo stored under key annotationinfo as @Name, followed by its properties
 * in parentheses when there are any, and a closing period.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.AnnotationInfo;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;

import java.util.Iterator;
import java.util.Map;

public class AnnotationTemplate implements ITemplateGenerator {
  protected static String nl;

  public static synchronized AnnotationTemplate create(String lineSeparator)
   {
    nl = lineSeparator;
    AnnotationTemplate result = new AnnotationTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator"))
      : nl;
  protected final String TEXT_1="@";
  protected final String TEXT_2=".";

    @Override
    public String generate(ITemplateArgs argument)
      throws TemplateGenerationException
    {
    StringBuffer stringBuffer = new StringBuffer();
    AnnotationInfo annotation = ((AnnotationInfo)argument.getObj("annotationinfo"));
    StringBuffer buf = new StringBuffer();
    Map<String, String> props = annotation.getProperties();
    Iterator<String> iterator = props.keySet().iterator();

    // Each property becomes key = "value", with a comma after all but the last and a space after
    // every one. Values are written without escaping, in the key-set order of the returned map.
    while (iterator.hasNext())
    {
      String key = iterator.next();
      String value = props.get(key);

      buf.append(key);
      buf.append(' ');
      buf.append('=');
      buf.append(' ');
      buf.append('"');
      buf.append(value);
      buf.append('"');
      if (iterator.hasNext())
        buf.append(',');
      buf.append(' ');
    }
    String properties = buf.toString();

     stringBuffer.append(TEXT_1);
     stringBuffer.append( annotation.getName());
     // With properties a=1 and b=2 this yields @Name ( a = "1", b = "2"  ) . with two spaces
     // before the parenthesis; with no properties it yields @Name.
     stringBuffer.append( properties.length() > 0 ? " ( " : "" );
     stringBuffer.append( properties );
     stringBuffer.append( properties.length() > 0 ? " ) " : "" );
     stringBuffer.append(TEXT_2);
    return stringBuffer.toString();
  }
}
