package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;

/**
 * Code formatter used for generated code.
 *
 */
public class WizardCodeFormatter
{
	private final IASTContext context;
	
    /**
     * Creates a formatter that parses code with the given context.
     * 
     * @param context  A valid <code>IASTContext</code> used for formatting.
     */
	public WizardCodeFormatter(IASTContext context) {
		this.context = context;
	}

	/**
	 * Returns formatted content in the same instance in which it was passed.
	 * 
	 * @param doc  The IDocument to format.
	 * @throws TemplateGenerationException
	 */
	public void format(IDocument doc, IProgressMonitor monitor) throws TemplateGenerationException, InterruptedException
	{
	    monitor.subTask("Formatting code");
		// The document is parsed first; a null unit means nothing is formatted and the document is
		// left unchanged.
		ICompilationUnit cu = ASTManager.getASTManager().createAST(doc, context, monitor, 0);
		// Cancellation is checked after each long step so a cancelled run never applies partial
		// changes.
		if(monitor.isCanceled())
		    throw new InterruptedException();
		if (cu != null) {
			// The whole document is formatted, not a selection.
			IRegion region = new Region(0, doc.getLength());
			DocTextChange[] changes = applyFormatting(cu, region, doc, monitor);
			if(monitor.isCanceled())
			    throw new InterruptedException();
			if (changes.length > 0) {
				try {
					// All gathered changes are applied together, so their positions refer to the
					// unmodified document.
					DocumentUtilities.applyChanges(changes, doc);
				} catch (BadLocationException e) {
					throw new TemplateGenerationException(
							"An unexpected exception occurred while formatting code.", e);
				}
			}
		}
	}

	/**
	 * Returns a new String containing the formatted unformattedCode.  This 
	 * method is less flexible than the one in which an IDocument must be passed in. 
	 * 
	 * @param unformattedCode  A String containing the unformatted code.
	 * @return A String containing formatted code.
	 * @throws TemplateGenerationException
	 */
	public String format(String unformattedCode, IProgressMonitor monitor) throws TemplateGenerationException, InterruptedException
	{
		IDocument doc = new Document();
		doc.set(unformattedCode);
		format(doc, monitor);
		return doc.get();
	}
	 
	/**
	 * Returns a new String containing the formatted unformattedCode.  Some care is
	 * put into determining what the line separator are based off of the original
	 * document's line separators.  After the line separators are applied, the source
	 * is formatted.
	 * 
	 * @param unformattedCode  A String containing the unformatted code.
	 * @return A String containing formatted code.
	 * @throws TemplateGenerationException
	 */
	public String format(String unformattedCode, IDocument origDoc, int offset, IProgressMonitor monitor) 
							throws TemplateGenerationException, InterruptedException
	{
		// Delimiters are chosen from the target document before the snippet is formatted on its
		// own copy.
		unformattedCode = applyLineDelimiters(unformattedCode, origDoc, offset);
		IDocument doc = new Document();
		doc.set(unformattedCode);
		format(doc, monitor);
		return doc.get();
	}
 
	/**
	 * Looks at where the unformattedCode is being inserted into and tries to make
	 * unformattedCode throw in a few extra line delimiters to ensure that the resulting
	 * code can be formatted correctly.
	 * 
	 * @param unformattedCode The unformatted code.
	 * @param doc The original document that unformattedCode is being added to.
	 * @param offset The position in doc where unformattedCode is being added.
	 * @return A modified unformattedCode that has appropriate throw in line delimiters.
	 */
	private String applyLineDelimiters(String unformattedCode, IDocument doc, int offset)
	{
		String lineDelimiter = getLineDelimiter(doc);

		try
		{		
			int currentLineNumber = doc.getLineOfOffset(offset);
			int noOfLinesInDoc = doc.getNumberOfLines();
			IRegion currentLineInfo = doc.getLineInformation(currentLineNumber);
			// Text on the insertion line before and after the offset decides how many line breaks
			// to add around the snippet.
			String preceedingDataInLine = doc.get(currentLineInfo.getOffset(),
					 							  offset - currentLineInfo.getOffset());
			String succedingDataInLine = doc.get(offset,
							  						(currentLineInfo.getOffset() + currentLineInfo.getLength()) - offset);

			/* Check the data preceeding the offset.  If that data consists of anything other than 
			 * whitespace, add line delimiters before-hand to assist the formatter.  However,
			 * if there is whitespace, check that there is a line delimiter before the current line.
			 * If one is not present, put one in. 
			 */
			if (preceedingDataInLine.trim().length() != 0)
			{
				// Existing code before the offset on the same line: two delimiters put the snippet
				// on its own line after a blank line.
				unformattedCode = lineDelimiter + lineDelimiter + unformattedCode; 
			}
			else if (!unformattedCode.startsWith(lineDelimiter) && currentLineNumber - 1 >= 0)
			{
				String leadingLineDelimiters = doc.getLineDelimiter (currentLineNumber - 1);
				if (leadingLineDelimiters == null || 
					 !DocumentUtilities.isLineEmpty(doc, currentLineNumber - 1))
				{
					unformattedCode = lineDelimiter + unformattedCode;
				}				
			}
			
			/* Check the data succeeding the offset.  If that data consists of anything other than 
			 * whitespace, add line delimiters after-hand to assist the formatter.  However,
			 * if there is whitespace, check that there is a line delimiter after the current line.
			 * If one is not present, put one in.
			 */
			if (succedingDataInLine.trim().length() != 0)
			{
				// Existing code after the offset: two delimiters push it onto its own line after a
				// blank line.
				unformattedCode = unformattedCode + lineDelimiter + lineDelimiter;
			}
			else
			{			
				if (currentLineNumber < noOfLinesInDoc)
				{
					String currentLineDelimiters = doc.getLineDelimiter(currentLineNumber);				

					// A null delimiter means the current line is the last one, so the snippet gets
					// its own terminator.
					if (currentLineDelimiters == null)
					{
						unformattedCode = unformattedCode + lineDelimiter;
					}
				}

				if (!unformattedCode.endsWith(lineDelimiter) && currentLineNumber + 1 < noOfLinesInDoc)
				{
					String trailingLineDelimiters = doc.getLineDelimiter(currentLineNumber + 1);				

					if (trailingLineDelimiters == null || !DocumentUtilities.isLineEmpty(doc, currentLineNumber + 1))
					{
						unformattedCode = unformattedCode + lineDelimiter;
					}
				}
			}
		}
		catch (BadLocationException e)
		{
			// The document couldn't report its location; the code is returned as adjusted so far.
		}		
		return unformattedCode;
	}
	
	protected String getLineDelimiter(IDocument doc)
	{
		// Attempt to get the most appropriate line delimiter from the document, if possible.
		// If that didn't work, get the system line delimiter.
		String defaultLineDelimiter = TextUtilities.getDefaultLineDelimiter(doc);

		if (defaultLineDelimiter == null)
		{
			// Falls back to the platform separator when the document yields none.
			defaultLineDelimiter = System.getProperties().getProperty("line.separator");
		}
		
		return defaultLineDelimiter;
	}

	/**
	 * Collects the formatting changes for the given IDocument: keyword casing always,
	 * variable alignment when enabled in the preferences.
	 * 
	 * @param cu The compilation unit representing the given doc
	 * @param textSelection selected text to format, and null if none.
	 * @param doc The IDocument to examine.
	 * @param monitor The progress monitor checked for cancellation.
	 * @return The collected changes.
	 */
	protected DocTextChange[] applyFormatting(ICompilationUnit cu, IRegion textSelection, IDocument doc, IProgressMonitor monitor)
	    throws InterruptedException
	{
		List<DocTextChange> allChanges = new ArrayList<DocTextChange>();
		
		//always fix keyword casing
        ICodeChangeGatherer gatherer = new KeywordCasingChangeGatherer();
        DocTextChange[] changes = gatherer.getFormatChanges(cu, textSelection, doc);
        allChanges.addAll(Arrays.asList(changes));
        if(monitor.isCanceled())
            throw new InterruptedException();
		
        // Keyword casing always runs; variable alignment only when the alignvariables preference
        // is set.
        if( OEPreferences.isTrue("alignvariables") ) {
            gatherer = new VariableFormatter();
            changes = gatherer.getFormatChanges(cu, textSelection, doc);
            allChanges.addAll(Arrays.asList(changes));
        }

        // Both gatherers read the same unmodified document, so casing and alignment changes share
        // one coordinate system.
        return allChanges.toArray( new DocTextChange[allChanges.size()] );
	}
}
