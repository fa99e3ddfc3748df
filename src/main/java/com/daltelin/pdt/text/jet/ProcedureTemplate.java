/*
 * Emits an ABL PROCEDURE block named by "procedurename", optionally PRIVATE, with an optional
 * comment header, CATCH block and FINALLY block supplied by OETemplateUtil. String flags switch
 * each part on or off, and the parts keep a fixed order before END PROCEDURE.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class ProcedureTemplate implements ITemplateGenerator{
	protected static String nl;
	public static synchronized ProcedureTemplate create(String lineSeparator)
	{
		nl = lineSeparator;
		ProcedureTemplate result = new ProcedureTemplate();
		nl = null;
		return result;
	}

	public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
	protected final String	TEXT_1 = "PROCEDURE ";
	protected final String	TEXT_2 = " PRIVATE";
	protected final String	TEXT_3 = ":";
	protected final String	TEXT_4 = NL;
	protected final String	TEXT_5 = NL;
	protected final String	TEXT_6 = NL;
	protected final String	TEXT_7 = NL + "END PROCEDURE.";

	public String generate(ITemplateArgs argument) throws TemplateGenerationException {
		StringBuffer stringBuffer = new StringBuffer();
		String procedureName = argument.get("procedurename");
		// The "private" argument must be present, because equalsIgnoreCase is called on its value.
		// The other flags go through Boolean.valueOf, which turns a missing value into false.
		boolean isPrivate = argument.get("private").equalsIgnoreCase("true")?true:false;
		boolean generateCatch = Boolean.valueOf(argument.get("generateCatch"));
		boolean generateFinally = Boolean.valueOf(argument.get("generateFinally"));
		boolean  generateComments = Boolean.valueOf(argument.get("generatecomments"));
		stringBuffer.append(TEXT_1);
		stringBuffer.append(procedureName);
		stringBuffer.append(isPrivate? TEXT_2 : "");
		stringBuffer.append(TEXT_3);
		// TEXT_4 through TEXT_6 are written whatever the flags say, so disabled sections still
		// leave their line breaks between the header and END PROCEDURE.
		stringBuffer.append(TEXT_4);
		stringBuffer.append(OETemplateUtil.generateCommentsWithoutTab(generateComments, NL));
		stringBuffer.append(TEXT_5);
		stringBuffer.append(generateCatch ? OETemplateUtil.generateCatchBlock(NL) : "");
		stringBuffer.append(TEXT_6);
		stringBuffer.append(generateFinally ? OETemplateUtil.generateFinallyBlock(NL) : "");
		stringBuffer.append(TEXT_7);
		return stringBuffer.toString();
	}
}
