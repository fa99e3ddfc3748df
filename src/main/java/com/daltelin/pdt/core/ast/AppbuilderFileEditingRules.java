package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * Computes which character ranges of an AppBuilder-generated file may be edited, one range per
 * editable &ANALYZE-SUSPEND block; text outside those ranges is generated markup.
 */
public class AppbuilderFileEditingRules
{
	public static final String ANALYZE_SUSPEND = "&ANALYZE-SUSPEND"; //$NON-NLS-1$
	public static final String FIRST_ANALYZE_MARKUP = "&ANALYZE-SUSPEND _VERSION-NUMBER AB_v10r12 GUI"; //$NON-NLS-1$
	public static final String ANALYZE_RESUME = "&ANALYZE-RESUME"; //$NON-NLS-1$
	public static final String UIB_CODE_BLOCK = "_UIB-CODE-BLOCK"; //$NON-NLS-1$
	public static final String CUSTOM = "_CUSTOM"; //$NON-NLS-1$
	public static final String DEFINITIONS = "_DEFINITIONS"; //$NON-NLS-1$
	public static final String DECLARATIONS = "_DECLARATIONS"; //$NON-NLS-1$
	public static final String QUERY_BLOCK = "_QUERY-BLOCK"; //$NON-NLS-1$
	public static final String PROCEDURE = "_PROCEDURE"; //$NON-NLS-1$
	public static final String CONTROL = "_CONTROL"; //$NON-NLS-1$
	public static final String FUNCTION = "_FUNCTION"; //$NON-NLS-1$
	public static final String MAIN_BLOCK = "_MAIN-BLOCK"; //$NON-NLS-1$
	public static final String DISPLAY_FIELDS = "_DISPLAY-FIELDS"; //$NON-NLS-1$
	public static final String FREEFORM = "_FREEFORM"; //$NON-NLS-1$
	public static final String DB_REQUIRED = "_DB-REQUIRED"; //$NON-NLS-1$
	public static final String START_FREEFORM = "_START_FREEFORM"; //$NON-NLS-1$
	public static final String END_FREEFORM = "_END_FREEFORM"; //$NON-NLS-1$
	public static final String ANALYZE_SUSPEND_QUERY = "&ANALYZE-SUSPEND _QUERY-BLOCK";		 //$NON-NLS-1$
	/**
	 * Length of the platform line separator. readLine strips the terminator, so the line ends
	 * of the text itself are measured with lineEndLength when stepping over lines.
	 */
	public static final int LINE_SEPERATOR_LENGTH = System.getProperty("line.separator") != null ? System.getProperty("line.separator").length() : 2; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Returns editable ranges in block order. If any block fails to process, everything from that
	 * block's offset to the end of the document becomes editable and no later block is examined.
	 */
	public static List<Position> getEditablePositions(AnalyzeBlock analyzeBlocks [], IDocument doc)
	{			
		List<Position> editablePositions = new ArrayList<Position>();
		// Declared outside the loop so the catch can start the fallback range at the block that
		// failed.
		AnalyzeBlock block = null;						
		try
		{
			try 
			{	
				for (int i = 0; i < analyzeBlocks.length; i++) 
				{			
					block = analyzeBlocks[i];						
					Position p = getEditablePostition(block,doc);
					if(p != null)
						editablePositions.add(p);			
				}
			}
			catch(Exception e)
			{			
				//Make the rest of the file editable.
				editablePositions.add(new Position(block.getOffset(),doc.getLength() - block.getOffset()));
				// The fallback range is added before logging, so a failure while logging still
				// leaves it in the returned list.
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", e.getMessage(), 20040); //$NON-NLS-1$
				return editablePositions;
			}
		}
		catch(Throwable e)
		{
			// Failures while recovering are ignored
		}
		return editablePositions;
	}
		
	/**	 
	 * Returns the editable position in the analyze block, or null if the block is not editable.
	 * 
	 * Editable blocks:
	 * 1. _CUSTOM _DEFINITIONS, _DECLARATIONS and _MAIN-BLOCK code blocks, and _CONTROL code blocks -
	 *    contents of the block between header and footer text.
	 * 2. _PROCEDURE code blocks of the forms accepted by processProcedureBlock.
	 * 3. _FUNCTION code blocks - contents of the block between header and footer text.
	 * 4. _DISPLAY-FIELDS code blocks marked _FREEFORM - contents of the block after its first line.
	 * @param block The analyze block to be processed
	 * @param doc The current document
	 * @return the editable position, or null
	 */
	private static Position getEditablePostition(AnalyzeBlock block,IDocument doc)
	{		
	 	String headerText = block.getHeaderText();
	 	// The version header block is never editable.
	 	if(headerText.startsWith(FIRST_ANALYZE_MARKUP))
	 		return null;
	 	
	 	// Tokens are split on single spaces, so doubled spaces yield empty tokens and shift every
	 	// index below.
	 	String[] tokens = headerText.split(" "); //$NON-NLS-1$

		if (ANALYZE_SUSPEND.equalsIgnoreCase(tokens[0])) //$NON-NLS-1$
		{
			if (UIB_CODE_BLOCK.equals(tokens[1])) //$NON-NLS-1$
			{
				// Only the _DEFINITIONS test requires _CUSTOM; _DECLARATIONS or _MAIN-BLOCK in the
				// fourth token match whatever the third token is. A header with fewer than four
				// tokens throws here and triggers the fallback in getEditablePositions.
				if ((CUSTOM.equalsIgnoreCase(tokens[2]) && DEFINITIONS.equalsIgnoreCase(tokens[3])) //$NON-NLS-1$
					|| DECLARATIONS.equalsIgnoreCase(tokens[3]) //$NON-NLS-1$
					|| MAIN_BLOCK.equalsIgnoreCase(tokens[3]))
				{
					return getEditablePositionofBlock(block);
				}
				else if (CONTROL.equalsIgnoreCase(tokens[2])) //$NON-NLS-1$
				{
					return getEditablePositionofBlock(block);			
				}
				else if(PROCEDURE.equalsIgnoreCase(tokens[2])) //$NON-NLS-1$
				{
					return processProcedureBlock(block);
					
				}
				else if (FUNCTION.equalsIgnoreCase(tokens[2])) //$NON-NLS-1$
				{
					return processFunction(block);				
				}
				else if (DISPLAY_FIELDS.equalsIgnoreCase(tokens[2]) && tokens.length > 5 && FREEFORM.equalsIgnoreCase(tokens[5] != null ? tokens[5].trim(): tokens[5])) //$NON-NLS-1$
				{
					return processDisplayFieldsBlock(block, doc);			
				}
			} 
			else if(ANALYZE_SUSPEND.equalsIgnoreCase(tokens[0])) 
			{				
				//Query blocks are not editable here; see getFreeformBlockPosition.
				boolean isQueryBlock = QUERY_BLOCK.equalsIgnoreCase(tokens[1]);
			}			
		}				
		
		return null;
	}

	/**
	 * Procedure block is editable if its header has five tokens, or six tokens ending
	 * in _FREEFORM or _DB-REQUIRED, or seven tokens ending in _DB-REQUIRED.
	 * @param analyzeBlock
	 * @return
	 */
	private static Position processProcedureBlock(AnalyzeBlock analyzeBlock)
	{	
		// The header is trimmed before splitting, unlike in getEditablePostition, so a trailing
		// line end does not add a token.
		String headerText = analyzeBlock.getHeaderText() != null? analyzeBlock.getHeaderText().trim(): ""; //$NON-NLS-1$
		String[] tokens = headerText.split(" "); //$NON-NLS-1$
		
		// Example: "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _PROCEDURE name Procedure _DB-REQUIRED" has
		// six tokens and is editable; any other count returns null.
		if(tokens.length == 5 || 
		   (tokens.length == 6 && FREEFORM.equalsIgnoreCase(tokens[5])) || 
		   (tokens.length == 6 && DB_REQUIRED.equalsIgnoreCase(tokens[5])) ||
		   (tokens.length == 7 && DB_REQUIRED.equalsIgnoreCase(tokens[6])))
			return getEditablePositionofBlock(analyzeBlock);
		
		return null;
	}

	/**
	 * The procedure and function blocks have an additional footer text which also needs to be protected.
	 */
	private static Position processFunction(AnalyzeBlock analyzeBlock)
	{
		// Same range as getEditablePositionofBlock: content after the header and before the
		// footer.
		int offset = analyzeBlock.getOffset() + analyzeBlock.getHeaderText().length();
		int length = analyzeBlock.getLength() - (analyzeBlock.getHeaderText().length() + analyzeBlock.getFooterTextLength());
		return new Position(offset, length);
	}
	
	/**
	 * Returns the position of the lines between the _START_FREEFORM and _END_FREEFORM lines
	 * of the block, or null if the block has no freeform.
	 * @param analyzeBlock
	 * @param doc
	 * @return
	 */
	private static Position processQueryBlock(AnalyzeBlock analyzeBlock, IDocument doc)
	{
		int offset = analyzeBlock.getOffset();
		int length = 0;
		try {
			String blockStr = doc.get(analyzeBlock.getOffset(), analyzeBlock.getLength());
			
			//Query block is also editable, if it is a freeform query block.
			if(blockStr.contains(START_FREEFORM))
			{
				BufferedReader reader  = new BufferedReader(new StringReader(blockStr));
				String statement;
				boolean startFreeform = false;
				while((statement = reader.readLine()) != null)
				{
					if(!startFreeform)
					{
						// Header lines up to and including the _START_FREEFORM line are skipped by
						// moving the offset past each line and its separator.
						offset = offset + statement.length() + lineEndLength(blockStr, offset - analyzeBlock.getOffset() + statement.length());
						if(statement.contains(START_FREEFORM))
							startFreeform = true;
						continue;
					}
					
					if(statement.contains(END_FREEFORM))
						break;
					
					// Each freeform line adds its length plus one separator; the _END_FREEFORM
					// line and everything after it are excluded.
					length = length + statement.length() + lineEndLength(blockStr, offset - analyzeBlock.getOffset() + length + statement.length());
				}
				return new Position(offset, length);
			}			
		}
		catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", e.getMessage(), 20040); //$NON-NLS-1$
			return null;
		}
		catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", e.getMessage(), 20040); //$NON-NLS-1$
			return null;
		}
		// A block without _START_FREEFORM has no freeform range.
		return null;
	}
	
	
	/**Returns the freeform position of the _Query block.
	 * 
	 * @param analyzeBlock
	 * @param document
	 * @return
	 */
	public static Position getFreeformBlockPosition(AnalyzeBlock analyzeBlock, IDocument document)
	{
		return processQueryBlock(analyzeBlock, document);
	}
	
	/**
	 * Returns the length of the line end starting at index in text, or 0 at the end of the text.
	 */
	private static int lineEndLength(String text, int index)
	{
		if (index >= text.length())
			return 0;
		if (text.charAt(index) == '\r' && index + 1 < text.length() && text.charAt(index + 1) == '\n')
			return 2;
		return 1;
	}
	
	/**
	 * Returns the position of the block contents between the header and the footer text.
	 * @param block
	 * @return
	 */ 
	
	private static Position getEditablePositionofBlock(AnalyzeBlock block)
	{
		// Example: a block at offset 100, length 80, header 30 and footer 10 gives range 130 with
		// length 40.
		int offset 	 = block.getOffset() + block.getHeaderText().length();
		int length 	 = block.getLength() - (block.getHeaderText().length() + block.getFooterTextLength());
		return new Position(offset,length);
	}
	
	/**
	 * Returns the position of the display fields block contents, excluding the first line of the contents.
	 */
	private static Position processDisplayFieldsBlock(AnalyzeBlock block, IDocument doc) 
	{
		int offset = block.getOffset() + block.getHeaderText().length();
		int length = block.getLength() - (block.getHeaderText().length() + block.getFooterTextLength());
		
		try {
			// Reads only the body between header and footer, so the first line read is the first
			// body line.
			String blockStr = doc.get(offset, length);
			BufferedReader reader  = new BufferedReader(new StringReader(blockStr));
			String statement;
			//Skip the first line of the contents.
			if((statement = reader.readLine()) != null)
			{
				offset = offset + statement.length() + lineEndLength(blockStr, statement.length());
				length = length - (statement.length() + lineEndLength(blockStr, statement.length()));
				return new Position(offset, length);
			}
			
		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", e.getMessage(), 20040); //$NON-NLS-1$
		} catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", e.getMessage(), 20040); //$NON-NLS-1$
		}
		
		// On a read error or an empty body, the whole body between header and footer is returned.
		return new Position(offset, length);
	}	
}
