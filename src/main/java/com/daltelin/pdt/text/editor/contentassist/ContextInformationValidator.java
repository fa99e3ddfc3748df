package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

class ContextInformationValidator implements IContextInformationValidator,
		IContextInformationPresenter
{

	private int startPosition;
	private boolean isMethod = false;
	private int fCurrentParameter;
	private IContextInformation fInformation;
	/** The viewer. Kept for the instance lifetime. */
	private ITextViewer fViewer;

	/** The position of the methodStart. Kept for the instance lifetime. */
	private int fPosition;

	/**
	 * Called each time context information is shown. Everything tracked by the previous session is
	 * reset here.
	 */
	public void install(IContextInformation info, ITextViewer viewer,
			int documentPosition)
	{
		fViewer = viewer;
		// One character before the cursor, so the scan in isContextInformationValid includes the
		// character just typed, such as the opening '('.
		startPosition = documentPosition - 1;
		fPosition = documentPosition;
		isMethod = isMethod(info.getInformationDisplayString());
		fInformation = info;
		// -1 means nothing is highlighted yet, so the next updatePresentation always restyles.
		fCurrentParameter = -1;
	}

	/**
	 * The first '(' decides, unless a '[' or '{' comes before it. An empty string gives false.
	 */
	public static boolean isMethod(String ctx)
	{
		char[] chars = ctx.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] == '(')
				return true;
			else if (chars[i] == '[' || chars[i] == '{')
				return false;

		}
		return false;
	}

	public boolean isContextInformationValid(int documentPosition)
	{
		// Returns false once the cursor moves back past startPosition. Passing this check also
		// means chars holds at least one character, which the do-while loops in both helpers need.
		if (documentPosition - startPosition < 1)
		{
			return false;
		}
		char[] chars;
		try
		{
			chars = fViewer.getDocument().get(startPosition,
					documentPosition - startPosition).toCharArray();
		}
		catch (BadLocationException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			return false;
		}
		if (isMethod)
		{
			return isValidMethodLocation(documentPosition, chars);
		}
		else
		{
			return isValidStatementLocation(documentPosition, chars);
		}

	}

	/**
	 * A statement hint stays valid until a line break, or until whitespace follows a '.' or ':'.
	 */
	private boolean isValidStatementLocation(int documentPosition, char[] chars)
	{
		int i = 0;
		char current = ' ';

		do
		{
			char previous = current;
			current = chars[i++];

			if (current == '\n')
				return false;

			if (previous == '.' || previous == ':')
				if (current == ' ' || current == '\t' || current == '\n')
					return false;
		}
		while (i < chars.length);

		return isMethodEnd(documentPosition);
	}

	/**
	 * par counts from the character at startPosition. A ')' that brings the depth back to zero
	 * closes the call. For example, "(a, b)" is invalid once the cursor is past the ')'.
	 */
	private boolean isValidMethodLocation(int documentPosition, char[] chars)
	{
		int i = 0;
		int par = 0;

		do
		{
			char c = chars[i++];

			if (c == '\n')
				return false;

			if (c == '(')
				par++;

			if (c == ')' && --par == 0)
				return false;

		}
		while (i < chars.length);

		return isMethodEnd(documentPosition);
	}

	private boolean isMethodEnd(int documentPosition)
	{
		try
		{
			// The cursor must not be before the install position. It also must be before the last
			// offset of the document.
			if (documentPosition < fPosition)
				return false;
			IDocument document = fViewer.getDocument();
			IRegion line = document.getLineInformationOfOffset(fPosition);
			if (documentPosition < line.getOffset()
					|| documentPosition >= document.getLength())
				return false;

			// Counts '(' and '<' against ')' and '>' with no nesting or comment reset rules. A
			// negative result means more closers than openers since fPosition.
			if (getCharCount(document, fPosition,
					documentPosition, "(<", ")>", false) < 0)
				return false;
			else
				return true;

		}
		catch (BadLocationException x)
		{
			return false;
		}
	}

	public boolean updatePresentation(int position, TextPresentation presentation)
	{
		int currentParameter = -1;
		try
		{
			// The parameter index is the number of top-level commas between fPosition and the
			// cursor. Commas inside brackets, parentheses, strings and comments are not counted.
			currentParameter = getCharCount(fViewer.getDocument(), fPosition, position, ",", "", true);
		}
		catch (BadLocationException e)
		{
			return false;
		}
		// If the index is unchanged, returning false skips a repaint. The first call always passes
		// because fCurrentParameter starts at -1.
		if (fCurrentParameter != -1 && currentParameter == fCurrentParameter)
			return false;

		presentation.clear();
		fCurrentParameter = currentParameter;
		String text = fInformation.getInformationDisplayString();

		int[] commas = computeCommaPositions(text);

		// commas holds -1, each top-level comma, then the length. That gives commas.length - 1
		// parameters, so valid indexes run from 0 to commas.length - 2.
		if (commas.length - 2 < fCurrentParameter)
		{
			// no matching parameter: show the entire string in normal style
			presentation.addStyleRange(new StyleRange(0, text.length(), null, null, SWT.NORMAL));
			return true;
		}

		// For "foo(a, b)" the array is [-1, 5, 9]. Index 0 bolds 0..5, which is "foo(a". Index 1
		// bolds 6..9, which is " b)".
		int start = commas[fCurrentParameter] + 1;
		int end = commas[fCurrentParameter + 1];

		if (start > 0)
		{
			presentation.addStyleRange(new StyleRange(0, start, null, null, SWT.NORMAL));
		}

		if (end > start)
		{
			presentation.addStyleRange(new StyleRange(start, end - start, null, null, SWT.BOLD));
		}

		if (end < text.length())
		{
			presentation.addStyleRange(new StyleRange(end, text.length()
					- end, null, null, SWT.NORMAL));
		}
		return true;
	}

	private static final int NONE = 0;
	private static final int BRACKET = 1;
	private static final int PAREN = 2;
	private static final int ANGLE = 3;

	/**
	 * Counts the number of instances of a specific character in a range of <code>document</code>.
	 * If it is possible, including nesting restrictions works.
	 * 
	 * @param document
	 *            the document to count in
	 * @param start
	 *            the start position
	 * @param end
	 *            the end position
	 * @param increments
	 *            the characters to treat as increment
	 * @param decrements
	 *            the characters to treat as decrement
	 * @param considerNesting
	 *            if set, only characters that are not in nested code and string literals are
	 *            considered
	 * @return the character depth at <code>end</code>
	 * @throws BadLocationException
	 *             if scanning fails
	 */
	private int getCharCount(IDocument document, int start, int end, String increments,
			String decrements, boolean considerNesting) throws BadLocationException
	{
		// Precondition: at least one character set is non-empty, and the two sets differ.
		Assert
				.isTrue((increments.length() != 0 || decrements.length() != 0) && !increments.equals(decrements));

		int nestingMode = NONE;
		int nestingLevel = 0;

		int charCount = 0;
		int offset = start;
		while (offset < end)
		{
			char curr = document.getChar(offset++);
			switch (curr)
			{
			// skip comments
			case '/':
				if (offset < end)
				{
					char next = document.getChar(offset);
					if (next == '*')
					{
						// a comment starts
						offset = getCommentEnd(document, offset + 1, end);
					}
					else if (next == '/')
					{
						// '//'-comment: nothing to do anymore on this line
						int nextLine = document.getLineOfOffset(offset) + 1;
						// A '//' comment on the last line ends the scan.
						if (nextLine == document.getNumberOfLines())
						{
							offset = end;
						}
						else
						{
							offset = document.getLineOffset(nextLine);
						}
					}
				}
				continue;
			case '*':
				if (offset < end)
				{
					char next = document.getChar(offset);
					if (next == '/')
					{
						// we have an end comment after a text, restart the comment count
						charCount = 0;
						offset++;
					}
				}
				continue;
			case '\"':
			case '\'':
				offset = getStringEnd(document, offset, end, curr);
				continue;
			case '[':
				// With nesting on, brackets and parentheses are consumed here and are never
				// counted, even if listed in increments. With nesting off, they fall through and
				// are counted like any other character.
				if (considerNesting)
				{
					if (nestingMode == BRACKET || nestingMode == NONE)
					{
						nestingMode = BRACKET;
						nestingLevel++;
					}
					continue;
				}
				break;
			case ']':
				if (considerNesting)
				{
					if (nestingMode == BRACKET)
					{
						nestingLevel--;
						if (nestingLevel == 0)
						{
							nestingMode = NONE;
						}
					}
					continue;
				}
				break;
			case '(':
				if (considerNesting)
				{
					if (nestingMode == ANGLE)
					{
						nestingMode = PAREN;
						nestingLevel = 1;
					}
					// Only the outermost kind opened is tracked. A '(' inside brackets, or a '['
					// inside parentheses, does not change the level.
					if (nestingMode == PAREN || nestingMode == NONE)
					{
						nestingMode = PAREN;
						nestingLevel++;
					}
					continue;
				}
				break;
			case ')':
				if (considerNesting)
				{
					if (nestingMode == PAREN)
					{
						nestingLevel--;
						if (nestingLevel == 0)
						{
							nestingMode = NONE;
						}
					}
					continue;
				}
				break;
			}

			// Characters inside an open bracket or parenthesis level are ignored.
			if (nestingLevel != 0)
			{
				continue;
			}

			if (increments.indexOf(curr) >= 0)
			{
				charCount++;
			}

			if (decrements.indexOf(curr) >= 0)
			{
				charCount--;
			}
		}
		return charCount;
	}

	/**
	 * Returns the end of a comment.
	 * 
	 * @param d
	 *            the document to count in
	 * @param pos
	 *            the start position
	 * @param end
	 *            the end position
	 * @return the next offset in the document after the comment starting at <code>pos</code>
	 */
	private int getCommentEnd(IDocument d, int pos, int end) throws BadLocationException
	{
		int curPos;
		curPos = pos;
		while (curPos < end)
		{
			char curr = d.getChar(curPos);
			curPos++;
			if (curr == '*' && curPos < end && d.getChar(curPos) == '/')
			{
				return curPos + 1;
			}
		}
		return end;
	}

	/**
	 * Returns the end of a string literal.
	 * 
	 * @param d
	 *            the document to count in
	 * @param pos
	 *            the start position
	 * @param end
	 *            the end position
	 * @param ch
	 *            the character to consider
	 * @return the next offset in the document after the string literal starting <code>pos</code>
	 */
	private int getStringEnd(IDocument d, int pos, int end, char ch) throws BadLocationException
	{
		int curPos = pos;
		while (curPos < end)
		{
			char curr = d.getChar(curPos);
			curPos++;
			if (curr == '\\')
			{
				// ignore escaped characters
				curPos++;
			}
			else if (curr == ch)
			{
				return curPos;
			}
		}
		return end;
	}

	/**
	 * Returns the comma positions for a code string.
	 * 
	 * @param code
	 *            the code string to parse
	 * @return the parsed comma positions
	 */
	private int[] computeCommaPositions(String code)
	{
		int length = code.length();
		int pos = 0;
		int angleLevel = 0;
		List<Integer> positions = new ArrayList<Integer>();
		positions.add(Integer.valueOf(-1));
		while (pos < length && pos != -1)
		{
				char ch= code.charAt(pos);
			
			switch (ch)
			{
			case ',':
				// Commas between '<' and '>' are not separators.
				if (angleLevel == 0)
				{
					positions.add(Integer.valueOf(pos));
				}
				break;
			case '[':
				// Everything up to the next ']' is skipped. If there is no ']', pos becomes -1 and
				// the scan stops, so later commas are ignored.
				pos = code.indexOf(']', pos);
				break;
			case '<':
				angleLevel++;
				break;
			case '>':
				angleLevel--;
				break;
			}
			if (pos != -1)
			{
				pos ++;
			}
		}
		positions.add(Integer.valueOf(length));
		int[] result = new int[positions.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = positions.get(i).intValue();
		}
		return result;
	}

}
