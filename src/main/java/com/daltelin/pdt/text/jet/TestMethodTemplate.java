/*
 * Emits a public VOID test method whose only statement is RETURN. It is preceded by an annotation
 * built from "annotationValue" and, optionally, by the OETemplateUtil comment header. For example,
 * annotation Test and method testFoo give "\t@Test.", then "\tMETHOD PUBLIC VOID testFoo(  ):  "
 * and the body.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class TestMethodTemplate implements ITemplateGenerator{
	protected static String nl;
	public static synchronized TestMethodTemplate create(String lineSeparator)
	{
		nl = lineSeparator;
		TestMethodTemplate result = new TestMethodTemplate();
		nl = null;
		return result;
	}

	public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
	protected final String	TEXT_1 = "\t@";
	protected final String	TEXT_2 = "." + NL +"\tMETHOD PUBLIC VOID ";
	protected final String	TEXT_3 = "(  ):  "+NL+""+NL+"\t\tRETURN."+NL+" "+NL+"\tEND METHOD.";

	public String generate(ITemplateArgs argument) throws TemplateGenerationException {
		StringBuffer stringBuffer = new StringBuffer();
		String methodName = argument.get("methodname");
		boolean  generateComments = Boolean.valueOf(argument.get("generatecomments"));
		String templateText       = argument.get("annotationValue");
		if(generateComments) {
			stringBuffer.append(OETemplateUtil.generateComments(generateComments, NL));
			// Two NLs follow the header, leaving a blank line before the annotation.
			stringBuffer.append(NL);
			stringBuffer.append(NL);
		}
		stringBuffer.append(TEXT_1);
		// The annotation text is not checked; a missing value is appended as the text "null".
		stringBuffer.append(templateText);
		stringBuffer.append(TEXT_2);
		stringBuffer.append(methodName);
		stringBuffer.append(TEXT_3);
		return stringBuffer.toString();
	}
}
