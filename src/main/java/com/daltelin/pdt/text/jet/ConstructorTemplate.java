/*
 * Renders one ABL CONSTRUCTOR block from the Constructor stored under "constructorinfo",
 * optionally preceded by a generated comment when "generatecomments" holds Boolean true. A single
 * pass over the parameters builds two strings: the declaration list for the signature and the
 * argument list for a SUPER call. Those are then assembled with annotations, the access mode or
 * STATIC, the constructor's own code, optional CATCH and FINALLY blocks, and END CONSTRUCTOR.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.Constructor;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.Mode;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class ConstructorTemplate implements ITemplateGenerator
{

  protected static String nl;
  /**
   * The lock guards the shared static nl while the NL field initializer reads it.
   */
  public static synchronized ConstructorTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    ConstructorTemplate result = new ConstructorTemplate();
    nl = null;
    return result;
  } 
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = NL;
  protected final String TEXT_2 = "	";
  protected final String TEXT_3 = "	CONSTRUCTOR ";
  protected final String TEXT_4 = " ";
  protected final String TEXT_5 = " ( ";
  protected final String TEXT_6 = " ):";
  protected final String TEXT_7 = NL + "		";
  protected final String TEXT_8 = NL + "	END CONSTRUCTOR." + NL;

	public String generate(ITemplateArgs argument) throws TemplateGenerationException {

		final StringBuffer stringBuffer = new StringBuffer();

		Constructor constructorInfo = (Constructor) argument.getObj("constructorinfo");
		boolean addsuper = constructorInfo.isCallSuper();
		// A missing value means no comments. A value that is not a Boolean fails the cast.
		Object gencomments = argument.getObj("generatecomments");
		boolean generateComments = false;
		if (gencomments != null) {
			generateComments = ((Boolean) gencomments).booleanValue();
		}

		StringBuffer paramsBuf = new StringBuffer();
		StringBuffer superBuf = new StringBuffer();

		IParameter[] parameter = constructorInfo.getParameters();
		for (int i = 0; i < parameter.length; i++) {
			String parameterText = OETemplateUtil.generateParameter(parameter[i], NL);
			// A comma goes only before the second and later parameters, so the declaration list
			// never starts with a separator.
			if (paramsBuf.length() > 0)
				paramsBuf.append(", ");
			paramsBuf.append(parameterText);

			String dataType = parameter[i].getDataType();
			String name = parameter[i].getName();

			// Renaming affects only the SUPER argument list; the declaration text has already been
			// produced by generateParameter.
			if (OEutil.isReservedKeyword(name))
				name = name + "0";

			// BUFFER parameters are passed as "BUFFER name". Table or dataset parameters are
			// passed as mode, type name and name, with "-HANDLE" added to the type name when the
			// data type matches the ABL HANDLE name. All others are passed as mode and name. With
			// three parameters, ", " is added after indexes 0 and 1 but not after 2.
			if ("BUFFER".equalsIgnoreCase(dataType)) {
				superBuf.append(dataType + " " + name + (i < parameter.length - 1 ? ", " : ""));
			} else if (OETemplateUtil.isTableDatasetParameterType(parameter[i].getParameterType())) {
				if(DataTypes.HANDLE.getABLName(true).equalsIgnoreCase(dataType))
					superBuf.append(parameter[i].getMode() + " " + parameter[i].getParameterType().getName() + "-HANDLE " + name + (i < parameter.length -1 ? ", " : ""));
				else 
					superBuf.append(parameter[i].getMode() + " " +  parameter[i].getParameterType().getName()   + " " + name + (i < parameter.length - 1 ? ", " : ""));
			} else {
				superBuf.append(parameter[i].getMode() + " " +  name + (i < parameter.length - 1 ? ", " : ""));
			}
		}

		stringBuffer.append(TEXT_1);

		if (generateComments) {
			stringBuffer.append(OETemplateUtil.generateComments(generateComments, NL));
			stringBuffer.append(NL);
		}

		// Annotations are indented by a tab and followed by a newline. Without annotations, a
		// newline is still added after generated comments so the signature starts on its own line.
		if (constructorInfo.getAnnotations().size() > 0) {
			stringBuffer.append(TEXT_2);
			stringBuffer.append(OETemplateUtil.generateAnnotations(constructorInfo.getAnnotations(), NL));
			stringBuffer.append(NL);
		} else if (generateComments)
			stringBuffer.append(NL);

		stringBuffer.append(TEXT_3);
		// STATIC replaces the access mode. getMode is used as an index into Mode.ACESSORS, so it
		// must lie within that array.
		stringBuffer.append(constructorInfo.isStatic() ? "STATIC" : Mode.ACESSORS[constructorInfo.getMode()]);
		stringBuffer.append(TEXT_4);
		stringBuffer.append(constructorInfo.getName());
		stringBuffer.append(TEXT_5);
		stringBuffer.append(paramsBuf.toString());
		stringBuffer.append(TEXT_6);

		// The SUPER argument list is always built but is written only when the constructor is
		// marked to call super.
		if (addsuper) {
			stringBuffer.append(TEXT_7);
			stringBuffer.append("SUPER (" + superBuf.toString() + ").");
		}
		// TEXT_7 starts a new line indented by two tabs, placing the body code one level inside
		// the constructor.
		stringBuffer.append(TEXT_7);

		stringBuffer.append(constructorInfo.getMethodCode());

		stringBuffer.append(constructorInfo.isInsertCatch() ? OETemplateUtil.generateCatchBlock(NL) : "");
		stringBuffer.append(constructorInfo.isInsertFinally() ? OETemplateUtil.generateFinallyBlock(NL) : "");
		stringBuffer.append(TEXT_8);
		return stringBuffer.toString();
	}

}
