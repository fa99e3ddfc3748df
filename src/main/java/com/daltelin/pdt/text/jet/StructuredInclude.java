/*
 * Builds the text of a new structured include file by joining fixed text pieces with values taken
 * from the template arguments. An instance is made through create, which sets the static nl just
 * long enough for the NL field initializer to read it, so every piece ends its lines with the
 * given separator. generate then appends the pieces in order, putting the file name, purpose,
 * description and author between them, and the current date after the Created label.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;

import java.util.Date;

/**
 * Generates a structured include file: the header of {@link CustomInclude} inside the
 * section-editor blocks that {@link StructuredProcedure} writes for a procedure.
 */
public class StructuredInclude implements ITemplateGenerator
{
	protected static String nl;

	/**
	 * Synchronized because nl is shared static state: a second thread assigning nl between the
	 * assignment and the construction would give this instance the wrong separator. Resetting nl
	 * to null afterwards makes a later direct construction fall back to the system separator.
	 */
	public static synchronized StructuredInclude create(String lineSeparator)
	{
		nl = lineSeparator;
		StructuredInclude result = new StructuredInclude();
		nl = null;
		return result;
	}

	/**
	 * Field initializers run in declaration order, so NL is set before the TEXT pieces that use
	 * it; for example, create("\n") gives every piece Unix line ends.
	 */
	public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
	protected final String TEXT_1 = NL + "&ANALYZE-SUSPEND _VERSION-NUMBER AB_v10r12" + NL + "/* Procedure Description" + NL + "\"Structured Include File Template." + NL + NL + "Use this template to create a new Structured Include file. You edit structured include files using the AB's Section Editor.\"" + NL + "*/" + NL + "&ANALYZE-RESUME" + NL + "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _DEFINITIONS Include " + NL + "/*------------------------------------------------------------------------" + NL + "    File        : ";
	protected final String TEXT_2 = NL + "    Purpose     : ";
	protected final String TEXT_3 = NL + NL + "    Syntax      :" + NL + NL + "    Description : ";
	protected final String TEXT_4 = NL + NL + "    Author(s)   : ";
	protected final String TEXT_5 = NL + "    Created     : ";
	protected final String TEXT_6 = NL + "    Notes       :" + NL + "  ----------------------------------------------------------------------*/" + NL + "/*----------------------------------------------------------------------*/" + NL + NL + "/* ***************************  Definitions  ************************** */" + NL + NL + "/* _UIB-CODE-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL + NL + NL + "&ANALYZE-SUSPEND _UIB-PREPROCESSOR-BLOCK " + NL + NL + "/* ********************  Preprocessor Definitions  ******************** */" + NL + NL + NL + NL + "/* _UIB-PREPROCESSOR-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL + NL + NL + "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _MAIN-BLOCK Include " + NL + NL + NL + "/* ***************************  Main Block  *************************** */" + NL + NL + "/* _UIB-CODE-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL + NL;

	public String generate(ITemplateArgs argument) throws TemplateGenerationException {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(TEXT_1);
		stringBuffer.append(argument.get("%%NewFile_Filename%%"));
		stringBuffer.append(TEXT_2);
		stringBuffer.append(argument.get("%%NewFile_Purpose%%"));
		stringBuffer.append(TEXT_3);
		stringBuffer.append(argument.get("%%NewFile_Description%%"));
		stringBuffer.append(TEXT_4);
		stringBuffer.append(argument.get("%%NewFile_Author%%"));
		stringBuffer.append(TEXT_5);
		// Date.toString uses the default time zone and a fixed English format, not a
		// locale-dependent one.
		stringBuffer.append(new Date().toString());
		stringBuffer.append(TEXT_6);
		return stringBuffer.toString();
	}
}
