/*
 * Helpers for structured (HTML) documents that embed ABL code in SpeedScript script blocks.
 */
package com.daltelin.pdt.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

/**
 * Structured-document utilities.
 */
public final class StructuredTextEditorUtil
{
	/** A script block in SpeedScript; group 1 is its ABL code. */
	private static final Pattern SCRIPT = Pattern.compile(
			"<script\\b[^>]*language\\s*=\\s*[\"']?speedscript[\"']?[^>]*>(.*?)</script\\s*>", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private StructuredTextEditorUtil()
	{
	}

	/**
	 * Makes a procedure document of an HTML document: the ABL code of its SpeedScript blocks
	 * stays where it is, every other character except line ends becomes a blank, so offsets and
	 * lines are those of the HTML document.
	 * 
	 * @param doc the HTML document
	 * @return a new document of the same length holding only the ABL code
	 */
	public static IDocument convertHtmlToProcedureDoc(IDocument doc) throws BadLocationException
	{
		String html = doc.get(0, doc.getLength());
		char[] out = new char[html.length()];
		for (int i = 0; i < out.length; i++)
		{
			char c = html.charAt(i);
			out[i] = c == '\n' || c == '\r' ? c : ' ';
		}
		Matcher m = SCRIPT.matcher(html);
		while (m.find())
		{
			html.getChars(m.start(1), m.end(1), out, m.start(1));
		}
		return new Document(new String(out));
	}
}
