package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.analyze.DataContext;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;

import org.eclipse.jface.text.IDocument;

/**
 * Object thread safe implementation of the the IDataContextAnalyzer.
 */
public class DataContextAnalyzer implements IDataContextAnalyzer {

	/**
	 * Returns a List of DataContext objects, based on a IDocument.
	 * 
	 * @param document
	 *            The IDocument, to get the data contexts for.
	 * @param startOffset
	 *            the document offset which represents the first character to include in the data
	 *            context analysis
	 * @param endOffset
	 *            the document offset which represents the last character to include in the data
	 *            context analysis
	 * 
	 * @return A List of DataContext objects. (may be NULL if the offsets are invalid or reading
	 *         the document's contents fails)
	 * @see DataContext
	 * @see IDataContextAnalyzer
	 */
	public Stack<DataContext> getDataContexts(IDocument document, int startOffset, int endOffset)
	{

		try
		{
			// The whole document text is read. Offset errors from the overload below are logged,
			// and null is returned instead of being thrown.
			return getDataContexts(new StringReader(document.get()), startOffset, endOffset);
		}
		catch (IllegalArgumentException e)
		{
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
		}
		catch (IOException e)
		{
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
		}
		return null;
	}
	
	/**
	 * Only the offsets are checked: neither may be negative, and start must not exceed end. The
	 * reader is never read, and the result is always an empty stack.
	 */
	public Stack<DataContext> getDataContexts(Reader reader, int startOffset, int endOffset)
			throws IOException, IllegalArgumentException {


		if (startOffset < 0){
			throw new IllegalArgumentException("Start offset invalid ");
		}
		if (endOffset < 0){
			throw new IllegalArgumentException("End offset invalid or greater than length of the doc");
		}
		if (startOffset > endOffset)
			throw new IllegalArgumentException("Start offset greater than end offset ");
		
		//we do not support data contexts in the Progress ABL
		return new Stack<DataContext>();
	
	}
	
}
