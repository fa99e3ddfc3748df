/*
 * Builds the source text of an annotated test procedure from three template arguments, using a
 * line separator fixed per instance. The static create factory passes its separator to the
 * instance through the static nl field, which the NL field initializer reads during construction.
 * generate then concatenates the fixed TEXT_ pieces with the argument values, so the shape is "@"
 * + annotation + "." + NL + "PROCEDURE " + name + ":" + NL + comments + NL + NL + "END
 * PROCEDURE.".
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

/**
 * Generates an annotated test procedure.
 */
public class TestProcedureTemplate implements ITemplateGenerator
{

  /**
   * Line separator handed to {@link #create(String)}, only set while constructing
   */
  protected static String nl;
  /**
   * Synchronized because nl is shared static state. A concurrent call could otherwise overwrite nl
   * between its assignment and the constructor reading it. Resetting nl to null afterwards makes
   * instances built with a plain constructor fall back to the system separator.
   */
  public static synchronized TestProcedureTemplate create( String lineSeparator )
  {
    nl = lineSeparator;
    TestProcedureTemplate result = new TestProcedureTemplate();
    nl = null;
    return result;
  }

  /**
   * Example: create("\r\n") gives NL "\r\n", while new TestProcedureTemplate() gives the JVM's
   * line.separator property.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty( "line.separator" ))
      : nl;

  protected final String TEXT_1 = "@"; //$NON-NLS-1$
  protected final String TEXT_2 = "." + NL + "PROCEDURE "; //$NON-NLS-1$ //$NON-NLS-2$
  protected final String TEXT_3 = ":"; //$NON-NLS-1$
  protected final String TEXT_4 = NL;
  protected final String TEXT_5 = NL + NL + "END PROCEDURE."; //$NON-NLS-1$

  /*
   * (non-Javadoc)
   * @see com.daltelin.pdt.core.template.ITemplateGenerator#generate(com.daltelin.pdt.core.template.ITemplateArgs)
   */
  @Override
  public String generate( ITemplateArgs argument ) throws TemplateGenerationException
  {
    final StringBuffer stringBuffer = new StringBuffer();

    final String procedureName = argument.get( "procedurename" );
    // Boolean.valueOf yields true only for "true" in any case, so a missing or null argument means
    // false.
    final boolean generateComments = Boolean.valueOf( argument.get( "generatecomments" ) );
    final String templateText = argument.get( "annotationValue" );

    stringBuffer.append( TEXT_1 );
    // StringBuffer appends a null String as the text "null", so an absent argument shows up
    // literally in the output.
    stringBuffer.append( templateText );
    stringBuffer.append( TEXT_2 );
    stringBuffer.append( procedureName );
    stringBuffer.append( TEXT_3 );
    stringBuffer.append( TEXT_4 );
    stringBuffer.append( OETemplateUtil.generateCommentsWithoutTab( generateComments, NL ) );
    stringBuffer.append( TEXT_5 );
    return stringBuffer.toString();
  }
}
