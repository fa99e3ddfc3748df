package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.command.util.OrganizeUsingsUtility;
import com.daltelin.pdt.text.editor.EditorUtility;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * The class responsible to process the USING statements and to construct the
 * TextEdits for modifying the underlying file
 * 
 */

public class OrganizeUsingsOperation implements IWorkspaceRunnable
{
	private final static String DOT = ".";
	private final static String USING = "USING";
	private static final String NEW_LINE = System.getProperty("line.separator");

	private IOrganizeUsingsProcessor usingProcessor;
	private IOrganizeUsingsContext usingContext;
	private boolean doSave;

	/**
	 * true when this operation is initiated using content assist
	 */
	private boolean isFromContentAssist;

	/**
	 * OrganizeUsingChange object which would be used by the parent command to
	 * perform the actual modification on the file
	 */
	private OrganizeUsingsChange usingChange;

	/**
	 * True if this file is an AppBuilder file (lazily initialized)
	 */
	private Boolean isStructuredFile;

	/**
	 * Constructor that initializes all required data for this operation
	 * 
	 * @param usingProcessor
	 *            the processor which would be responsible for executing the
	 *            various steps
	 * @param usingContext
	 *            the context object to obtain the various information required
	 *            during processing
	 * @param doSave
	 *            save flag passed on to the resulting change
	 * @param isFromContentAssist
	 *            true if this operation is initiated using content assist
	 */
	public OrganizeUsingsOperation(IOrganizeUsingsProcessor usingProcessor, IOrganizeUsingsContext usingContext,
			boolean doSave, boolean isFromContentAssist)
	{
		this.usingProcessor = usingProcessor;
		this.usingContext = usingContext;
		this.doSave = doSave;
		this.isFromContentAssist = isFromContentAssist;
	}

	/**
	 * @return true if the underlying file is AppBuilder file
	 */
	private boolean isStructuredFile()
	{
		if (isStructuredFile == null)
		{
			// The AppBuilder check is computed once and cached, because it is needed both when
			// choosing the insertion point and when building the inserted text.
			isStructuredFile = EditorUtility.isAppbuilderFile(
					getOrganizeUsingsContext().getDocument());
		}
		return isStructuredFile;
	}

	/**
	 * Method to obtain the context for this operation
	 * 
	 * @return IOrganizeUsingsContext object
	 */
	private IOrganizeUsingsContext getOrganizeUsingsContext()
	{
		return usingContext;
	}

	/** {@inheritDoc} */
	@Override
	public void run(IProgressMonitor monitorTemp) throws CoreException, OperationCanceledException
	{
		IProgressMonitor monitor;
		if (monitorTemp == null)
			monitor = new NullProgressMonitor();
		else
			monitor = monitorTemp;
		try
		{
			if (isFromContentAssist)
			{
				monitor.beginTask("Adding USING statement for selected file "
						+ getOrganizeUsingsContext().getFile().getName(), 1);
				// When no edit is produced, the method returns early and getOrganizeUsingsChange
				// keeps returning null.
				TextEdit textEdit = createContentAssistTextEdit(new SubProgressMonitor(monitor, 1));
				if (textEdit == null)
				{
					return;
				} else
				{
					usingChange = new OrganizeUsingsChange(usingContext.getFile(), textEdit,
							doSave);
				}
			} else
			{
				monitor.beginTask("Running Organize USING statements for "
						+ getOrganizeUsingsContext().getFile().getName(), 10);
				TextEdit textEdit = createTextEdit(new SubProgressMonitor(monitor, 9));
				if (textEdit != null)
				{
					usingChange = new OrganizeUsingsChange(usingContext.getFile(), textEdit,
							doSave);
				} else
				{
					return;
				}
			}
		} catch (MalformedTreeException e)
		{
			// A malformed edit tree is logged and not rethrown, so the caller sees no change
			// instead of a failure.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}

		finally
		{
			monitor.done();
		}

	}

	/**
	 * Method to create the TextEdit connected with the USING to be added
	 * 
	 * @param monitor
	 *            the progress monitor to be used for this operation
	 * @return the TextEdit object for the entire operation
	 * @throws OperationCanceledException
	 */
	private TextEdit createContentAssistTextEdit(IProgressMonitor monitor)
			throws OperationCanceledException
	{
		try
		{
			monitor.beginTask("Computing TextEdit to be applied for content assist", 5);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			monitor.worked(1);
			int status = usingProcessor.process(new SubProgressMonitor(monitor, 3));
			// Any status other than 0 from the processor means no change is produced, and run then
			// leaves usingChange unset.
			if (status != 0)
				return null;

			Collection<UsingStatement> finalUsings = usingProcessor.getResult();
			if (finalUsings.isEmpty())
				return null;

			// Content assist inserts only the first statement of the result; any others are
			// ignored.
			return createContentAssistTextEdit(finalUsings.iterator().next(), monitor);

		} finally
		{
			monitor.done();
		}
	}

	/**
	 * Method to create the TextEdit connected with the operation
	 * 
	 * @param monitor
	 *            the progress monitor to be used for this operation
	 * @return the TextEdit object for the entire operation
	 * @throws OperationCanceledException
	 */
	private TextEdit createTextEdit(IProgressMonitor monitor) throws OperationCanceledException
	{
		try
		{
			monitor.beginTask("Computing TextEdit to be applied", 5);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			monitor.worked(1);
			int status = usingProcessor.process(new SubProgressMonitor(monitor, 3));
			if (status != 0)
				return null;

			Collection<UsingStatement> finalUsings = usingProcessor.getResult();
			monitor.worked(1);
			return createTextEdit(finalUsings, monitor);

		} finally
		{
			monitor.done();
		}
	}

	/**
	 * Method to create the actual TextEdit connected with the various USING
	 * statement to be created
	 * 
	 * @param usingToAdd
	 *            the UsingStatement to be added in the file
	 * @param monitor
	 *            the progress monitor to be used for this operation
	 * @return the TextEdit object which would finally modify the document
	 */
	private TextEdit createContentAssistTextEdit(UsingStatement usingToAdd, IProgressMonitor monitor)
	{
		MultiTextEdit textEdit = null;
		monitor.beginTask("Creating TextEdit by computing regions", 5);

		try
		{
			// Compute the text edit required to be applied to the document
			textEdit = new MultiTextEdit();

			InsertionPointFinder insPointFinder = new InsertionPointFinder(
					getOrganizeUsingsContext(), isStructuredFile(),
					InsertionPointFinder.FindFor.CONTENT_ASSIST);
			int insPoint = insPointFinder.find();
			insPoint = skipToAfterErrorEmtpyLine(insPoint);
			String textChanges = getUsingString(usingToAdd.getUsingName());
			textChanges = getStringToInsert(textChanges, isStructuredFile(),
					isInsertNewlineBefore(insPoint), isInsertExtraNewlineAfter(insPoint));
			textEdit.addChild(new ReplaceEdit(insPoint, 0, textChanges));
			monitor.worked(3);
		} finally
		{
			monitor.done();
		}
		return textEdit;
	}

	private int skipToAfterErrorEmtpyLine(int insPoint)
	{
		int newInsPoint = insPoint;
		List<UsingDeclaration> usings = getOrganizeUsingsContext().getCompilationUnit()
				.getUsingDeclarations();
		if (usings != null && usings.size() > 0)
		{
			return newInsPoint;
		}

		String usingPlacement = OEPreferences.getPreference("using.order");
		// For content assist this only applies when the file has no USING yet; if it has any, the
		// point chosen by the finder is kept as it is.
		if (hasErrorHandlingNode() && usingPlacement.equals("using.afterError"))
		{
			try
			{
				newInsPoint = skipToNextLineStartOffset(newInsPoint);
			}
			// catching exception as we don't
			// expect exception
			catch (BadLocationException e)
			{
			}
			// Next go one more line down and check if the line just below is
			// empty. If so, insert after that empty line
			try
			{
				int line = getOrganizeUsingsContext().getDocument().getLineOfOffset(newInsPoint);
				IRegion region = null;
				String nxtLinetext = null;
				region = getOrganizeUsingsContext().getDocument().getLineInformation(line);
				nxtLinetext = getOrganizeUsingsContext().getDocument()
						.get(region.getOffset(), region.getLength());
				// A line that holds only whitespace is stepped over, so the new USING goes below
				// the blank line that follows the error-handling statement instead of directly
				// against it.
				if (nxtLinetext != null && nxtLinetext.matches("\\s*"))
				{
					++line;
				}
				newInsPoint = getOrganizeUsingsContext().getDocument().getLineOffset(line);
			}
			// catching exception as we don't
			// expect exception
			catch (BadLocationException e)
			{
			}
		}
		return newInsPoint;

	}

	/**
	 * Method to create the actual TextEdit connected with the various USING
	 * statement to be created, deleted or relocated
	 * 
	 * @param finalUsings
	 *            the Collection of UsingStatement which represents the various
	 *            modification required to be done
	 * 
	 * @param monitor
	 *            the progress monitor to be used for this operation
	 * @return the TextEdit object which would finally modify the document
	 */
	private TextEdit createTextEdit(Collection<UsingStatement> finalUsings, IProgressMonitor monitor)
	{
		MultiTextEdit textEdit = null;
		monitor.beginTask("Creating TextEdit by computing regions", 5);
		try
		{
			// An empty result gives null, not an empty edit, so run creates no change.
			if (finalUsings.isEmpty())
				return textEdit;

			// Compute the text edit required to be applied to the document
			textEdit = new MultiTextEdit();

			int start = 0;
			int length = 0;

			// Separate Usings required to be created and deleted
			List<UsingStatement> deleteUsings = new ArrayList<UsingStatement>();
			List<UsingStatement> createUsings = new ArrayList<UsingStatement>();
			boolean isGroup = OEPreferences.getBoolean("using.group");
			for (Iterator iterator = finalUsings.iterator(); iterator.hasNext();)
			{
				UsingStatement usingStatement = (UsingStatement) iterator.next();
				// With the "using.group" preference on, retained USINGs are recreated at the
				// insertion point as well, so all USINGs end up in one block; with it off,
				// retained ones are left where they are and never appear in the inserted text.
				switch (usingStatement.getState())
				{
					case CREATE:
						createUsings.add(usingStatement);
						break;
					case DELETE:
						deleteUsings.add(usingStatement);
						break;
					case RETAIN:
						if (isGroup)
						{
							createUsings.add(usingStatement);
						}
						break;
				}
			}

			// Go through all the USINGS required to be deleted and compute the
			// corresponding TEXT edits.
			for (UsingStatement deleteUsing : deleteUsings)
			{
				UsingDeclaration usingDeclaration = deleteUsing.getUsingDeclaration();
				// One is subtracted from the start position because the delete offset is computed
				// this way for every removed declaration; the length comes from
				// getEntireNodeLength, which measures from getStartOffset, so both values must
				// describe the same declaration.
				start = usingDeclaration.getStartPosition() - 1;
				try
				{
					// The reason for using getEntireNodeLength method is that
					// the trailing spaces and line break after the USING
					// statement are not covered by its position.
					length = getEntireNodeLength(usingDeclaration);
				} catch (BadLocationException e)
				{
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				}
				// If getEntireNodeLength throws, the length left over from the previous
				// declaration (or 0 for the first one) is reused for this delete.
				textEdit.addChild(new DeleteEdit(start, length));
			}
			monitor.worked(2);
			if (createUsings.isEmpty())
				return textEdit;

			// Compute at what position the new USINGS would be added.
			InsertionPointFinder insPointFinder = new InsertionPointFinder(
					getOrganizeUsingsContext(), isStructuredFile(),
					InsertionPointFinder.FindFor.ORGANIZE_USING);
			int insPoint = insPointFinder.find();
			// The order matters here: the insertion point first moves past the error-handling line
			// and any blank line after it, and only then moves up above a blank line when the
			// preference asks for the USINGs to go before the error handling.
			insPoint = skipAfterErrorEmtpyLine(insPoint);
			insPoint = skipBeforeErrorEmtpyLine(insPoint);

			// Obtain the USING Statement properly formatted and insert it
			String textChanges = getUsingString(createUsings);
			textChanges = getStringToInsert(textChanges, isStructuredFile(),
					isInsertNewlineBefore(insPoint), isInsertExtraNewlineAfter(insPoint));
			textEdit.addChild(new ReplaceEdit(insPoint, 0, textChanges));
			monitor.worked(3);
		} finally
		{
			monitor.done();
		}
		return textEdit;
	}

	private int skipAfterErrorEmtpyLine(int insPoint)
	{
		int newInsPoint = insPoint;
		List<UsingDeclaration> usings = getOrganizeUsingsContext().getCompilationUnit()
				.getUsingDeclarations();
		boolean isGroup = OEPreferences.getBoolean("using.group");
		// When grouping is off and USINGs already exist, new ones go exactly where the finder
		// placed them.
		if (!isGroup && !usings.isEmpty())
		{
			return insPoint;
		}

		String usingPlacement = OEPreferences.getPreference("using.order");
		if (usingPlacement.equals("using.afterError"))
		{
			try
			{
				newInsPoint = skipToNextLineStartOffset(newInsPoint);
			}
			// catching exception as we don't
			// expect exception
			catch (BadLocationException e)
			{
			}
			// Moving to the next line start happens whenever the "after error" placement is
			// chosen, but the blank-line step happens only if an error-handling node is actually
			// present.
			if (hasErrorHandlingNode())
			{
				// Next go one more line down and check if the line just below
				// is empty. If so, insert after that empty line
				try
				{
					int line = getOrganizeUsingsContext().getDocument().getLineOfOffset(newInsPoint);
					IRegion region = null;
					String nxtLinetext = null;
					region = getOrganizeUsingsContext().getDocument().getLineInformation(line);
					nxtLinetext = getOrganizeUsingsContext().getDocument()
							.get(region.getOffset(), region.getLength());
					if (nxtLinetext != null && nxtLinetext.matches("\\s*"))
					{
						++line;
					}
					newInsPoint = getOrganizeUsingsContext().getDocument().getLineOffset(line);
				}
				// catching exception as we don't
				// expect exception
				catch (BadLocationException e)
				{
				}
			}
		}
		return newInsPoint;
	}

	private int skipBeforeErrorEmtpyLine(int insPoint)
	{
		int newInsPoint = insPoint;
		boolean isGroup = OEPreferences.getBoolean("using.group");
		if (!isGroup)
		{
			return insPoint;
		}

		String usingPlacement = OEPreferences.getPreference("using.order");
		if (!hasErrorHandlingNode() || !usingPlacement.equals("using.beforeError"))
		{
			return insPoint;
		}

		// check if previous line is an empty line
		IDocument doc = getOrganizeUsingsContext().getDocument();
		try
		{
			int line = getOrganizeUsingsContext().getDocument().getLineOfOffset(newInsPoint);
			// On the first line there is no previous line to test, so the point stays where it is.
			if (line == 0) // first line
				return insPoint;

			IRegion region = null;
			String prevLinetext = null;
			region = doc.getLineInformation(--line);
			prevLinetext = doc.get(region.getOffset(), region.getLength());
			// The point moves up one line only when the line above is blank, so the USING block
			// sits above that blank line. If the line above has text, the point stays on the
			// current line.
			if (prevLinetext != null && !prevLinetext.matches("\\s*"))
			{
				++line;
			}
			newInsPoint = getOrganizeUsingsContext().getDocument().getLineOffset(line);
		}
		// catching exception as we don't
		// expect exception
		catch (BadLocationException e)
		{
		}
		return newInsPoint;
	}

	private boolean hasErrorHandlingNode()
	{
		ICompilationUnit cu = getOrganizeUsingsContext().getCompilationUnit();
		// ROUTINE__LEVEL and BLOCK__LEVEL are the node types of the error handling statements
		IASTNode errorNode = cu.getChild(ProgressParserTokenTypes.ROUTINE__LEVEL);
		if (errorNode == null)
		{
			errorNode = cu.getChild(ProgressParserTokenTypes.BLOCK__LEVEL);
		}
		if (errorNode != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Helper method to detect whether we need one more newline after the using
	 * 
	 * @param insPoint
	 *            the insertion point
	 * @return true if additional new line needs to be added after the using
	 */
	private boolean isInsertExtraNewlineAfter(int insPoint)
	{
		try
		{
			// check to see if this preference is set to TRUE to use a single
			// line and all the usings relocated should be in a contiguous line
			boolean isRelocate = OEPreferences.getBoolean("using.group");

			int line = getOrganizeUsingsContext().getDocument().getLineOfOffset(insPoint);

			IRegion region = null;
			String afterLineTxt = null;

			// Go to atleast the line just after this. If there are additional
			// lines
			// with "USING" within it, then go to the next line after all those
			// "USING" lines
			--line;
			do
			{
				++line;
				region = getOrganizeUsingsContext().getDocument().getLineInformation(line);
				afterLineTxt = getOrganizeUsingsContext().getDocument()
						.get(region.getOffset(), region.getLength()).toUpperCase();
			} while (isRelocate && afterLineTxt.matches("\\s*USING\\s*.*"));

			// If the line found below the insertion point is not empty, we
			// need to add an extra newline char, unless that line holds
			// "&ANALYZE-RESUME"
			if (!afterLineTxt.matches("\\s*") && !afterLineTxt.contains("&ANALYZE-RESUME"))
				return true;
			return false;

		}
		// catching exception as we don't expect exception
		catch (BadLocationException e)
		{
		}
		// If a line lookup fails, an extra newline is still added, leaning toward keeping the
		// inserted USING apart from the code below it.
		return true;
	}

	/**
	 * Method to check if we need to add newline just before finding the USING
	 * statement
	 * 
	 * @param insPoint
	 *            integer representing the insert point
	 * @return true if we need to add an extra newline before finding the USING
	 *         statement
	 */
	private boolean isInsertNewlineBefore(int insPoint)
	{
		try
		{
			int line = getOrganizeUsingsContext().getDocument().getLineOfOffset(insPoint);
			if (line == 0) // first line
				return false;

			IRegion region = null;
			String beforeLineTxt = null;

			region = getOrganizeUsingsContext().getDocument().getLineInformation(--line);
			beforeLineTxt = getOrganizeUsingsContext().getDocument()
					.get(region.getOffset(), region.getLength()).toUpperCase();
			// No leading newline is added after a blank line, after another USING line, or after
			// an "&ANALYZE-SUSPEND" header, so the inserted USING joins the text that is already
			// there without an empty gap.
			if (beforeLineTxt.matches("\\s*")
					|| beforeLineTxt.matches("\\s*USING\\s*.*")
					|| beforeLineTxt.contains("&ANALYZE-SUSPEND"))
				return false;

		}
		// catching exception as we don't expect exception
		catch (BadLocationException e)
		{
		}
		return true;
	}

	/**
	 * Method to get the entire length of the using statement including the
	 * trailing spaces and line break
	 * 
	 * @param usingDeclaration
	 *            UsingDeclaration object representing the USING Statement
	 * @return integer representing the entire length
	 * @throws BadLocationException
	 */
	private int getEntireNodeLength(UsingDeclaration usingDeclaration) throws BadLocationException
	{
		int startOffset = usingDeclaration.getStartOffset();
		// The span runs from the end of the USING node through a following node of type CHR__LESS up to
		// the next node of type EOS__DOT or USING, then to the start of the next line, so the deletion
		// takes the line break and trailing text with it. Example: start offset 100, node length
		// 20, no type-CHR__LESS sibling, and "  \r\n" after it gives a length of 24.
		int curPos = startOffset + usingDeclaration.getLength();
		IASTNode sibling = usingDeclaration.getNextSibling1();
		// skip past the node of type CHR__LESS up to the next node of type EOS__DOT or USING
		if (sibling != null && sibling.getType() == ProgressParserTokenTypes.CHR__LESS)
		{
			sibling = sibling.getNextSibling1();
			while (sibling != null && sibling.getType() != ProgressParserTokenTypes.EOS__DOT
					&& sibling.getType() != ProgressParserTokenTypes.USING)
			{
				sibling = sibling.getNextSibling1();
			}
		}
		if (sibling != null && (sibling.getType() == ProgressParserTokenTypes.EOS__DOT || sibling
				.getType() == ProgressParserTokenTypes.USING))
		{
			curPos = sibling.getStartPosition();
		}
		curPos = skipToNextLineStartOffset(curPos);
		return curPos - startOffset;
	}

	/**
	 * Method to skip until the next line offset
	 * 
	 * @param curPos
	 *            integer value representing the current position
	 * @return integer value representing the current position after skipping
	 *         the spaces and new lines
	 * @throws BadLocationException
	 */
	private int skipToNextLineStartOffset(int curPos) throws BadLocationException
	{
		int newPosition = curPos;
		IDocument doc = getOrganizeUsingsContext().getDocument();
		int docLength = doc.getLength();

		// Only spaces are skipped, then an optional '\r' and an optional '\n', so both CRLF and LF
		// endings end at the start of the next line. Tabs or any other text stop the skip, and the
		// result never goes past the document length.
		while ((newPosition < docLength) && (doc.getChar(newPosition) == ' '))
			newPosition++;
		if ((newPosition < docLength) && doc.getChar(newPosition) == '\r')
			newPosition++;
		if ((newPosition < docLength) && doc.getChar(newPosition) == '\n')
			newPosition++;
		return newPosition;
	}

	/**
	 * Helper method to generate string that needs to be inserted
	 * 
	 * @param usingString
	 *            actual string to be inserted
	 * @param isAppbulderFile
	 *            true if the file is structured AB file
	 * @param hasNewlineBefore
	 *            true if a new line should be added before the using statement
	 * @param insertNewlineAfter
	 *            true if an extra new line should be added after the using
	 *            statement
	 * @return the string to be inserted
	 */
	private String getStringToInsert(String usingString, boolean isAppbulderFile,
			boolean hasNewlineBefore, boolean insertNewlineAfter)
	{
		StringBuilder sb = new StringBuilder();

		AnalyzeBlock analyzeBlock = OrganizeUsingsUtility
				.getAnalyzeDeclarationsBlock(getOrganizeUsingsContext().getCompilationUnit());

		// Check if more than one USING statement already exists or an error
		// handling statement exists. If so the new USING statement would not be
		// enclosed within analyze blocks
		List<UsingDeclaration> usings = getOrganizeUsingsContext().getCompilationUnit()
				.getUsingDeclarations();
		IASTNode errorNode = getOrganizeUsingsContext().getCompilationUnit().getChild(ProgressParserTokenTypes.ROUTINE__LEVEL);
		if (errorNode == null)
		{
			errorNode = getOrganizeUsingsContext().getCompilationUnit().getChild(ProgressParserTokenTypes.BLOCK__LEVEL);
		}
		// A new analyze block is wrapped around the USING only when the file has no declarations
		// analyze block, at most one USING and no error-handling statement; otherwise the plain
		// text with optional blank lines is inserted.
		boolean existsUsingOrError = (usings != null && usings.size() > 1) || errorNode != null;

		if (isAppbulderFile && analyzeBlock == null && !existsUsingOrError)
		{
			sb.append("&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _DECLARATIONS Procedure");
			sb.append(NEW_LINE);
			sb.append(usingString);
			sb.append(NEW_LINE);
			sb.append("&ANALYZE-RESUME");
			sb.append(NEW_LINE);
		} else
		{
			if (hasNewlineBefore)
			{
				sb.append(NEW_LINE);
			}

			sb.append(usingString);
			sb.append(NEW_LINE);

			if (insertNewlineAfter)
			{
				sb.append(NEW_LINE);
			}
		}
		return sb.toString();
	}

	/**
	 * Method to generate the string representing current USING statement
	 * 
	 * @param usingToAdd
	 *            The string value for the USING statement
	 * @return the string representing the USING statement with all other
	 *         formalities completed
	 */
	private String getUsingString(String usingToAdd)
	{
		return new StringBuilder(getUsingKeyword(USING)).append(" ")
				.append(usingToAdd).append(DOT).toString();
	}

	/**
	 * Method to generate the string which represents all the USING statements
	 * to be inserted, one per line
	 * 
	 * @param finalUsings
	 *            the collection of UsingStatement objects denoting the USING
	 *            statements required to be added
	 * @return string which represents all the USING statements, one per line
	 */
	private String getUsingString(Collection<UsingStatement> finalUsings)
	{
		List<UsingDeclaration> usingDeclarations = getOrganizeUsingsContext().getCompilationUnit()
				.getUsingDeclarations();
		Map<String, UsingDeclaration> usingsMap = new HashMap<String, UsingDeclaration>();
		for (UsingDeclaration usingDeclaration : usingDeclarations)
		{
			usingsMap.put(usingDeclaration.getFullName(), usingDeclaration);
		}

		StringBuilder sb = new StringBuilder();
		Iterator<UsingStatement> iterator = finalUsings.iterator();
		String usingType = null;
		if (iterator.hasNext())
		{
			usingType = iterator.next().getUsingName();
			// The first statement is written without a leading newline and each later one is
			// preceded by NEW_LINE, so the result has no trailing line break; getStringToInsert
			// adds it.
			sb.append(getUsingKeyword(getUsingForType(usingType, usingsMap)));
			sb.append(new StringBuilder(" ").append(usingType).append(DOT).toString());
		}
		while (iterator.hasNext())
		{
			sb.append(NEW_LINE);
			usingType = iterator.next().getUsingName();
			sb.append(getUsingKeyword(getUsingForType(usingType, usingsMap)));
			sb.append(new StringBuilder(" ").append(usingType).append(DOT).toString());
		}
		return sb.toString();
	}

	private String getUsingForType(String usingType, Map<String, UsingDeclaration> usingsMap)
	{
		if (usingsMap.containsKey(usingType))
		{
			// An existing declaration keeps the spelling of its own keyword child; this matters
			// only when the casing preference is neither "upper" nor "lower", because then
			// getUsingKeyword returns that spelling unchanged.
			return usingsMap.get(usingType).getFirstChild1().getName();
		} else
		{
			return USING;
		}
	}

	private String getUsingKeyword(String usingKeyword)
	{
		String KEYWORD_CASING_PREF = OEPreferences.getPreference("keywordCasing");
		if (KEYWORD_CASING_PREF.equalsIgnoreCase("upper"))
		{
			return USING;
		} else if (KEYWORD_CASING_PREF.equalsIgnoreCase("lower"))
		{
			return USING.toLowerCase();
		} else
		{
			return usingKeyword;
		}
	}

	/**
	 * Method to get the OrganizeUsingChange object from the operation which is
	 * connected with this operation
	 * 
	 * @return the OrganizeUsingChange object to be used by the parent command
	 */
	public OrganizeUsingsChange getOrganizeUsingsChange()
	{
		return usingChange;
	}

}
