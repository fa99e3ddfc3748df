/*
 * The source of a parse: a document, a file, a reader or a string, giving a reader over its text
 * and a modification stamp (the document's stamp, the file's modification time, a constant for
 * a reader or string).
 */
package com.daltelin.pdt.core.ast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;

/**
 * The input of a parse.
 */
public class InputSource
{
	private final Object input;

	private long modificationStamp;

	private InputSource(Object input)
	{
		this.input = input;
		updateModificationStamp();
	}

	/**
	 * @return the source of the input, or null when it is not a document, file, reader or string
	 */
	public static InputSource create(Object input)
	{
		if (input instanceof IDocument || input instanceof File || input instanceof Reader || input instanceof String)
		{
			return new InputSource(input);
		}
		return null;
	}

	/** @return a reader over the text of the input */
	public Reader getReader() throws FileNotFoundException
	{
		if (input instanceof IDocument)
		{
			return new StringReader(((IDocument)input).get());
		}
		if (input instanceof File)
		{
			return new FileReader((File)input);
		}
		if (input instanceof String)
		{
			return new StringReader((String)input);
		}
		return (Reader)input;
	}

	public long getModificationStamp()
	{
		return modificationStamp;
	}

	/** Takes the current modification stamp of the input */
	public void updateModificationStamp()
	{
		if (input instanceof IDocumentExtension4)
		{
			modificationStamp = ((IDocumentExtension4)input).getModificationStamp();
		}
		else if (input instanceof File)
		{
			modificationStamp = ((File)input).lastModified();
		}
		else
		{
			modificationStamp = 0;
		}
	}
}
