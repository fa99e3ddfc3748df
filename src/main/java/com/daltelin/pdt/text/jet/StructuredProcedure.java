/*
 * Produces a complete structured-procedure source file. It starts with a fixed description header
 * and a definitions comment block filled from the "%%NewFile_...%%" arguments plus the current
 * date. An optional error-handling statement follows, then fixed preprocessor, procedure-settings,
 * window and main-block sections. Each section is wrapped in &ANALYZE-SUSPEND/&ANALYZE-RESUME
 * markers, and all fragments are joined with NL, so create decides the file's line endings.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

import java.util.Date;

public class StructuredProcedure implements ITemplateGenerator{
	protected static String nl;

	public static synchronized StructuredProcedure create(String lineSeparator)
	{
		nl = lineSeparator;
		StructuredProcedure result = new StructuredProcedure();
		nl = null;
		return result;
	}

	/**
	 * Field initializers run in declaration order, so NL is set before the TEXT_ fragments below
	 * that concatenate it.
	 */
	public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
	/**
	 * Each header fragment ends right before a value slot: TEXT_1 at File, TEXT_2 at Purpose,
	 * TEXT_3 at Description, TEXT_4 at Author(s) and TEXT_5 at Created. This matches the append
	 * order in generate.
	 */
	protected final String TEXT_1 = NL + "&ANALYZE-SUSPEND _VERSION-NUMBER AB_v10r12" + NL + "/* Procedure Description" + NL + "\"Structured Procedure File Template." + NL + NL + "Use this template to create a new Structured Procedure file to compile and run PROGRESS 4GL code. You edit structured procedure files using the AB's Section Editor.\"" + NL + "*/" + NL + "&ANALYZE-RESUME" + NL + "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _DEFINITIONS Procedure " + NL + "/*------------------------------------------------------------------------" + NL + "    File        : ";
	protected final String TEXT_2 = NL + "    Purpose     : ";
	protected final String TEXT_3 = NL + NL + "    Syntax      :" + NL + NL + "    Description : ";
	protected final String TEXT_4 = NL + NL + "    Author(s)   : ";
	protected final String TEXT_5 = NL + "    Created     : ";
	protected final String TEXT_6 = NL + "    Notes       :" + NL + "  ----------------------------------------------------------------------*/" + NL + "/*----------------------------------------------------------------------*/" + NL + NL + "/* ***************************  Definitions  ************************** */" + NL;
	protected final String TEXT_7 = NL;
	protected final String TEXT_8 = NL;
	protected final String TEXT_9 = NL + NL + "/* _UIB-CODE-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL + NL + NL + "&ANALYZE-SUSPEND _UIB-PREPROCESSOR-BLOCK " + NL + NL + "/* ********************  Preprocessor Definitions  ******************** */" + NL + NL + NL + NL + "/* _UIB-PREPROCESSOR-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL + NL + NL + NL + "/* *********************** Procedure Settings ************************ */" + NL + NL + "&ANALYZE-SUSPEND _PROCEDURE-SETTINGS" + NL + "/* Settings for THIS-PROCEDURE" + NL + "   Type: Procedure Template" + NL + "   Allow: " + NL + "   Frames: 0" + NL + "   Add Fields to: Neither" + NL + "   Other Settings: CODE-ONLY COMPILE" + NL + " */" + NL + "&ANALYZE-RESUME _END-PROCEDURE-SETTINGS" + NL + NL + "/* *************************  Create Window  ************************** */" + NL + NL + "&ANALYZE-SUSPEND _CREATE-WINDOW" + NL + "/* DESIGN Window definition (used by the UIB) " + NL + "  CREATE WINDOW Procedure ASSIGN" + NL + "         HEIGHT             = 15" + NL + "         WIDTH              = 60." + NL + "/* END WINDOW DEFINITION */" + NL + "                                                                        */" + NL + "&ANALYZE-RESUME" + NL + " " + NL + NL + NL + NL + "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _MAIN-BLOCK Procedure " + NL + NL + NL + "/* ***************************  Main Block  *************************** */" + NL + NL + "/* _UIB-CODE-BLOCK-END */" + NL + "&ANALYZE-RESUME" + NL + NL;
	protected final String TEXT_10 = NL;

	public String generate(ITemplateArgs argument) throws TemplateGenerationException {
		StringBuffer stringBuffer = new StringBuffer();
		// These arguments are not checked, and StringBuffer.append writes a null String as the
		// text "null" into the header.
		String fileName = argument.get("%%NewFile_Filename%%");
		String purpose = argument.get("%%NewFile_Purpose%%");
		String description = argument.get("%%NewFile_Description%%");
		String author = argument.get("%%NewFile_Author%%");
		boolean isRoutineLevel = Boolean.valueOf(argument.get("addRoutineLevelStmt"));
		boolean isBlockLevel = Boolean.valueOf(argument.get("addBlockLevelStmt"));
		boolean isErorHandle = Boolean.valueOf(argument.get("addErrorhandling"));
		// Created holds the generation time in Date.toString() form, in the default time zone, so
		// the output differs from run to run.
		String dt = new Date().toString();
		stringBuffer.append(TEXT_1);
		stringBuffer.append(fileName);
		stringBuffer.append(TEXT_2);
		stringBuffer.append(purpose);
		stringBuffer.append(TEXT_3);
		stringBuffer.append(description);
		stringBuffer.append(TEXT_4);
		stringBuffer.append(author);
		stringBuffer.append(TEXT_5);
		stringBuffer.append(dt);
		stringBuffer.append(TEXT_6);
		// Either statement needs "addErrorhandling". When both levels are requested, the
		// routine-level statement wins and the block-level one is skipped. With error handling
		// off, neither the statement nor its leading NL is written.
		if(isErorHandle && isRoutineLevel) {
			stringBuffer.append(TEXT_7);
			stringBuffer.append(OETemplateUtil.generateRoutineLevelThrowStatement());
		} else if (isErorHandle && isBlockLevel) {
			stringBuffer.append(TEXT_8);
			stringBuffer.append(OETemplateUtil.generateBlockLevelThrowStatement());
		}
		// TEXT_9 closes the definitions block and adds every remaining section unchanged, so the
		// main block always comes out empty.
		stringBuffer.append(TEXT_9);
		stringBuffer.append(TEXT_10);
		return stringBuffer.toString();
	}
}
