package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.text.actions.editor.MembersPositionComparator;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.compare.contentmergeviewer.ITokenComparator;
import org.eclipse.compare.internal.DocLineComparator;
import org.eclipse.compare.rangedifferencer.RangeDifference;
import org.eclipse.compare.rangedifferencer.RangeDifferencer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

public class DocumentUtilities {
	private static final List<String> COMMENT_MARKERS = new ArrayList<String>();
	private static final MembersPositionComparator comparator;
	/**
	 * Markers of AppBuilder-style sections that stay with the node when its range is worked out.
	 */
	private static final String ANALYZE_RESUME = "&ANALYZE-RESUME"; //$NON-NLS-1$
	private static final String ANALYZE_SUSPEND = "&ANALYZE-SUSPEND"; //$NON-NLS-1$
	private static final String DB_REQUIRED_START = "{&DB-REQUIRED-START}"; //$NON-NLS-1$
	private static final String DB_REQUIRED_END = "{&DB-REQUIRED-END}"; //$NON-NLS-1$

	private DocumentUtilities() {
	}

	public static String getLineIndentationOfOffset(IDocument doc, int offset) {
		try {
			IRegion lineInfo = doc.getLineInformationOfOffset(offset);
			String line = doc.get(lineInfo.getOffset(), lineInfo.getLength());
			int i;
			for (i = 0; i < line.length(); i++) {
				if (!Character.isWhitespace(line.charAt(i))) {
					break;
				}
			}
			if (i <= 0) {
				return "";
			}
			return line.substring(0, i);
		} catch (BadLocationException e) {
			return "";
		}
	}

	public static String getLineIndentation(IDocument doc, int lineNo) {
		try {
			IRegion lineInfo = doc.getLineInformation(lineNo);
			String line = doc.get(lineInfo.getOffset(), lineInfo.getLength());
			int i;
			for (i = 0; i < line.length(); i++) {
				if (!Character.isWhitespace(line.charAt(i))) {
					break;
				}
			}
			if (i <= 0) {
				return "";
			}
			return line.substring(0, i);
		} catch (BadLocationException e) {
			return "";
		}
	}

	public static boolean isWhitespace(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isFirstTokenOnLine(IDocument doc, IASTToken node) {
		try {
			int startPosition = node.getTokenStart();
			if (startPosition < 0 && node instanceof IASTNode) {
				startPosition = ((IASTNode) node).getStartPosition();
			}
			// Token starts are one-based, so startPosition - 1 is the zero-based offset of the
			// token; the text from line start up to it must be all whitespace.
			int line = doc.getLineOfOffset(startPosition - 1);
			IRegion lineInfo = doc.getLineInformation(line);
			String whitespace = doc.get(lineInfo.getOffset(), (startPosition - 1) - lineInfo.getOffset());
			return isWhitespace(whitespace);
		} catch (BadLocationException e) {
			return false;
		}
	}

	public static boolean isLastTokenOnLine(IDocument doc, IASTToken node) {
		try {
			// One-based start plus length gives the zero-based offset just past the token; for a
			// node it is the offset just past the node's end, as a block node's own token is only
			// its head keyword.
			int offset = node.getTokenStart() - 1 + node.getTokenLength();
			if (node instanceof IASTNode) {
				offset = ((IASTNode) node).getStartPosition() - 1 + ((IASTNode) node).getLength();
			}
			int line = doc.getLineOfOffset(offset);
			IRegion lineInfo = doc.getLineInformation(line);
			// Checks the rest of the line after the token, excluding the delimiter, so trailing
			// spaces still count as last on the line.
			String whitespace = doc.get(offset, (lineInfo.getOffset() + lineInfo.getLength()) - offset);
			return isWhitespace(whitespace);
		} catch (BadLocationException e) {
			return false;
		}
	}

	public static DocTextChange replaceEntireNode(IASTNode node, IDocument doc, String newText)
			throws BadLocationException {
		int start = getNodeStartPosition(node, doc, true);
		int end = getNodeEndPosition(node, doc, true);
		Position p = new Position(start, end - start);
		return new DocTextChange(p, newText);
	}

	public static int getEndOfToken(IASTNode node, IDocument doc) throws BadLocationException {
		int end = 0;
		if (DocumentUtilities.isLastTokenOnLine(doc, node)) {
			int line = doc.getLineOfOffset(node.getStartPosition() - 1 + node.getLength());
			String delim = doc.getLineDelimiter(line);
			int delimLength = delim == null ? 0 : delim.length();
			IRegion lineInfo = doc.getLineInformation(line);
			end = lineInfo.getOffset() + lineInfo.getLength() + delimLength;
		} else {
			end = node.getStartPosition() - 1 + node.getLength();
		}
		return end;
	}

	/**
	 * The {@code applyKeywordFormat} method sets the case of the keyword.
	 * <p>
	 * If lowerCase is set the keyword is output in lowercase, otherwise if
	 * upperCase is set it is output in uppercase. If neither is set, the last
	 * character of the partial keyword decides: an uppercase letter gives an
	 * uppercase result, anything else a lowercase result.
	 * 
	 * @param fullKeyword
	 *            the full text for a keyword
	 * @param partialKeyword
	 *            the partial text for a keyword
	 * @param doExpansion
	 *            <b>true</b> if the keyword abbreviations should be expanded
	 * @param lowerCase
	 *            <b>true</b> if the keywords should be lowercased
	 * @param upperCase
	 *            <b>true</b> if the keywords should be uppercased
	 * @return the cased keyword or abbreviation
	 */
	public static String applyKeywordFormat(String fullKeyword, String partialKeyword, boolean doExpansion,
			boolean lowerCase, boolean upperCase) {
		// Without expansion the typed abbreviation is kept and only its case changes.
		fullKeyword = (doExpansion) ? fullKeyword : partialKeyword;
		if (lowerCase) {
			fullKeyword = fullKeyword.toLowerCase();
		} else if (upperCase) {
			fullKeyword = fullKeyword.toUpperCase();
		} else {
			// Fails on an empty partialKeyword when neither case flag is set.
			char b = partialKeyword.charAt(partialKeyword.length() - 1);
			if (Character.getType(b) == Character.UPPERCASE_LETTER) {
				fullKeyword = fullKeyword.toUpperCase();
			} else {
				fullKeyword = fullKeyword.toLowerCase();
			}
		}
		return fullKeyword;
	}

	/**
	 * The {@code changeCase} method returns the keyword in the case selected by
	 * the user as a preference.
	 * 
	 * @return the Keyword in the preference casing
	 */
	public static String changeCase(String fullKeyword) {
		String keywordCasingPref = OEPreferences.getPreference("keywordCasing"); //$NON-NLS-1$
		if ("lower".equalsIgnoreCase(keywordCasingPref)) { //$NON-NLS-1$
			return fullKeyword.toLowerCase();
		}
		return fullKeyword.toUpperCase();
	}

	/**
	 * The {@code applyChanges} method applies all changes in a single document
	 * rewrite session. The changes are sorted before they are applied. Nothing
	 * is done if the document does not implement {@link IDocumentExtension4}.
	 * 
	 * @param changes
	 *            the text changes to apply to the specified document
	 * @param doc
	 *            the document to apply the changes to
	 * @throws BadLocationException
	 */
	public static void applyChanges(DocTextChange[] changes, IDocument doc) throws BadLocationException {
		if (doc instanceof IDocumentExtension4) {
			IDocumentExtension4 doc4 = null;
			DocumentRewriteSession session = null;
			try {
				doc4 = (IDocumentExtension4) doc;
				// Apply the changes
				Arrays.sort(changes);
				// start a sequential document rewrite session
				session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				// All replacements share one modification stamp, so they form a single change in
				// the document's history.
				long timestamp = System.currentTimeMillis();
				// Add the positions to the document so they can be updated by
				// the calls to doc#replace
				for (int i = 0; i < changes.length; i++) {
					doc.addPosition(changes[i].getPosition());
				}
				try {
					for (int i = 0; i < changes.length; i++) {
						doc4.replace(changes[i].getPosition().getOffset(), changes[i].getPosition().getLength(),
								changes[i].getChange(), timestamp);
					}
				} catch (BadLocationException e) {
					throw e;
				} finally {
					// Positions are always removed, even when a replace fails, so the document
					// does not keep them.
					for (int i = 0; i < changes.length; i++) {
						doc.removePosition(changes[i].getPosition());
					}
				}
			} finally {
				if (session != null) {
					doc4.stopRewriteSession(session);
				}
			}
		}
	}

	public static String adjustWhiteSpace(String value, Position position, IDocument doc) {
		if (doc == null) {
			return value;
		}
		int offset = position.getOffset();
		if (offset < 0) {
			return value;
		}
		String delim = "\r\n";
		if (doc instanceof IDocumentExtension4) {
			delim = ((IDocumentExtension4) doc).getDefaultLineDelimiter();
		}
		// Counts the empty lines around the offset in the document so the same number of blank
		// lines can be trimmed from the ends of value.
		int trailingLines = DocumentUtilities.getTrailingEmptyLines(doc, offset);
		// get leadingLines
		int leadingLines = DocumentUtilities.getLeadingEmptyLines(doc, offset);

		int startOffset = 0;
		int endOffset = value.length();
		// Each pass drops one trailing line of value, but only while the text after the last
		// delimiter is whitespace; the loop stops at the first line with content.
		while (trailingLines-- > 0 && endOffset > 0) {
			char lastChar = value.charAt(endOffset - 1);
			if (!Character.isWhitespace(lastChar))
				break;
			int lastDelemitor = value.lastIndexOf(delim, endOffset - 1);
			if (lastDelemitor < 0 || value.substring(lastDelemitor).trim().length() > 0)
				break;
			endOffset = lastDelemitor;

		}
		// Each pass drops one leading whitespace-only line, up to the number of blank lines
		// already before the offset.
		while (leadingLines-- > 0) {
			char lastChar = value.charAt(startOffset);
			if (!Character.isWhitespace(lastChar))
				break;
			int lastDelemitor = value.indexOf(delim, startOffset);
			if (lastDelemitor < 0 || value.substring(0, lastDelemitor).trim().length() > 0)
				break;
			startOffset = lastDelemitor + delim.length();

		}
		String result = value.substring(startOffset, endOffset);
		return result;
	}

	/**
	 * Return how many empty lines are there at the end of offset
	 * 
	 * @param doc
	 *            {@link IDocument}
	 * @param offset
	 *            int
	 * @return int trailing empty lines
	 */
	public static int getTrailingEmptyLines(IDocument doc, int offset) {
		int trailingLines = 0;
		int documentLength = doc.getLength();
		int end = offset - 1;

		try {
			// skip whitespace and line delimiters
			while (++end < documentLength && Character.isWhitespace(doc.getChar(end)))
				;
			if (end <= offset)
				return 0;
			int startLine = doc.getLineOfOffset(offset);
			int endLine = doc.getLineOfOffset(end);
			trailingLines = endLine - startLine;
			// The line of the next content counts itself, so subtract one: content three lines
			// below the offset gives 2 empty lines.
			trailingLines--;
		} catch (BadLocationException e) {
		}
		return trailingLines;
	}

	/**
	 * Return how many empty lines are there before the offset
	 * 
	 * @param doc
	 *            {@link IDocument}
	 * @param offset
	 *            int
	 * @return int leading empty lines
	 */
	public static int getLeadingEmptyLines(IDocument doc, int offset) {
		int leadingLines = 0;
		try {
			int start = offset;
			// skip whitespace and line delimiters
			while (--start > 0 && Character.isWhitespace(doc.getChar(start)))
				;
			// No whitespace directly before the offset means no leading empty lines.
			if (start == offset - 1)
				return 0;
			if (start < 0)
				start = 0;
			int startLine = doc.getLineOfOffset(start);
			int endLine = doc.getLineOfOffset(offset);
			leadingLines = endLine - startLine;
			// The line difference includes the line holding the previous content, so one is
			// subtracted.
			leadingLines--;
		} catch (BadLocationException e) {
		}
		return leadingLines;
	}

	/**
	 * Checks if the 'n'th line of the document is empty or not.
	 *
	 * @param doc
	 *            Document to be look at
	 * @param lineNumber
	 *            n'th line number
	 * @return true if the line is empty
	 */
	public static boolean isLineEmpty(IDocument doc, int lineNumber) {
		try {
			if (doc == null)
				return false;
			IRegion lineInfo = doc.getLineInformation(lineNumber);
			String line = doc.get(lineInfo.getOffset(), lineInfo.getLength());
			if (line.trim().length() == 0) {
				return true;
			}
		} catch (BadLocationException e) {
		}
		return false;
	}

	/**
	 * Checks whether there are any carriage return between given offsets
	 * 
	 * @param doc
	 *            {@link IDocument}
	 * @param start
	 *            int the begin offset
	 * @param end
	 *            int the end offset
	 * @return boolean
	 */
	public static boolean isThereNewLineBetweenOffsets(IDocument doc, int start, int end) {
		try {
			if (doc != null) {
				for (int i = start; i < end; i++) {
					if ((doc.getChar(i) == '\n') || (doc.getChar(i) == '\r')) {
						return true;
					}
				}
			}
		} catch (BadLocationException e) {
		}
		return false;
	}

	public static int getNodeStartPosition(IASTNode node, IDocument doc, boolean isLineStartRequired) {
		IASTToken firstPreviousHiddenToken;

		int startPos = node.getStartPosition() - 1;
		/* used to know the first token of the node */
		IASTToken usedToken = node;
		// For a parent of type TRIGGER__BLOCK the leading comments are looked up on the previous sibling;
		// usedToken still starts as the original node.
		if (node.getParent().getType() == ProgressParserTokenTypes.TRIGGER__BLOCK) {
			node = node.getPrevSibling();
		}
		firstPreviousHiddenToken = node.getHiddenPrevious();
		if (firstPreviousHiddenToken != null && areTokensFromSameFile(node, firstPreviousHiddenToken)) {
			// An &ANALYZE-SUSPEND block before the node belongs to it, so the range starts there,
			// or at the earlier {&DB-REQUIRED-START} preprocessor token or type PP__IF (&IF) token
			// met first, as getNodeEndPosition takes the matching end tag or &ENDIF.
			if (firstPreviousHiddenToken.getType() == ProgressParserTokenTypes.PP__ANALYZE
					&& firstPreviousHiddenToken.getText() != null
					&& firstPreviousHiddenToken.getText().contains(ANALYZE_SUSPEND)) {
				/*
				 * analyze-suspend - start at this block, or at a preceding
				 * db-required-start on the same line
				 */
				startPos = firstPreviousHiddenToken.getTokenStart() - 1;
				usedToken = firstPreviousHiddenToken;
				IASTToken finalToken = firstPreviousHiddenToken.getHiddenPrevious();
				while (finalToken != null && areTokensFromSameFile(firstPreviousHiddenToken, finalToken)) {
					if (finalToken.isPPToken() && finalToken.getPPToken().getText().contains(DB_REQUIRED_START)) {
						finalToken = finalToken.getPPToken();
						break;
					} else if (finalToken.getType() == ProgressParserTokenTypes.PP__IF) {
						break;
					}
					finalToken = finalToken.getHiddenPrevious();
				}

				if (finalToken != null && areTokensFromSameFile(firstPreviousHiddenToken, finalToken)) {
					startPos = finalToken.getTokenStart() - 1;
					usedToken = finalToken;
				}
			} else if ((node.getType() == ProgressParserTokenTypes.PROCEDURE__DECLARATION)
					|| (node.getType() == ProgressParserTokenTypes.FUNCTION__DECLARATION)) {
			} else {
				// Takes in every consecutive comment that begins its own line, moving the start
				// back to the earliest one; section marker comments stop the walk so they stay in
				// place.
				boolean isComment = true;
				while (isComment) {
					isComment = isComment(doc, firstPreviousHiddenToken);
					if (isComment) {
						startPos = firstPreviousHiddenToken.getTokenStart() - 1;
						usedToken = firstPreviousHiddenToken;
						firstPreviousHiddenToken = firstPreviousHiddenToken.getHiddenPrevious();
					}
				}
			}
		}
		// Annotations sit before a statement, so the start is taken from the last annotation after
		// sorting with the members comparator, found with the same rules.
		if (node instanceof IStatement) {
			IStatement statement = (IStatement) node;
			List<Annotation> annotations = new ArrayList<Annotation>(statement.getAnnotations());
			if (annotations != null && annotations.size() > 0) {
				Collections.sort(annotations, comparator);
				Annotation annotation = annotations.get(annotations.size() - 1);
				startPos = DocumentUtilities.getNodeStartPosition(annotation, doc, isLineStartRequired);
			}
		}

		// When the first token has only whitespace before it on its line, the start moves back to
		// the line start so the indentation is removed too.
		if (isLineStartRequired && isFirstTokenOnLine(doc, usedToken)) {
			try {
				IRegion line = doc.getLineInformationOfOffset(startPos);
				startPos = line.getOffset();
			} catch (BadLocationException e) {
				// nothing
			}
		}
		return startPos;
	}

	/**
	 * A comment counts only if it is of type ML__COMMENT or SL__COMMENT, begins its line and is not one of the fixed
	 * section markers.
	 */
	private static boolean isComment(IDocument doc, IASTToken firstPreviousHiddenToken) {
		if (doc != null && firstPreviousHiddenToken != null) {
			boolean isComment = (firstPreviousHiddenToken.getType() == ProgressParserTokenTypes.ML__COMMENT
					|| firstPreviousHiddenToken.getType() == ProgressParserTokenTypes.SL__COMMENT)
					&& isFirstTokenOnLine(doc, firstPreviousHiddenToken)
					&& !COMMENT_MARKERS.contains(firstPreviousHiddenToken.getText());
			return isComment;
		}
		return false;
	}

	public static int getNodeEndPosition(IASTNode node, IDocument doc, boolean isEOLRequired) {
		IASTToken commentNode;
		int endPosition = node.getStartPosition() + node.getLength() - 1;
		IASTNode firstChild = node.getFirstChild1();
		// Like the start search, a parent of type TRIGGER__BLOCK makes the previous sibling the node whose
		// trailing hidden tokens are checked.
		if (node.getParent().getType() == ProgressParserTokenTypes.TRIGGER__BLOCK) {
			firstChild = node.getPrevSibling();
		}
		if (firstChild != null) {
			IASTNode lastChildRealToken = firstChild.getLastChildRealToken();
			IASTToken hiddenToken = null;
			IASTToken firstHiddenToken = null;
			if (lastChildRealToken != null && lastChildRealToken.getTokenStart() != -1) {
				hiddenToken = lastChildRealToken.getHiddenNext();
				firstHiddenToken = hiddenToken;
			}
			IASTToken finalToken = null;
			boolean foundAnalyzeResume = false;
			// Walks hidden tokens after the last real token; an &ANALYZE-RESUME block extends the
			// end, and a {&DB-REQUIRED-END} or type PP__ENDIF token that follows it extends it further,
			// while either one stops the walk.
			while (hiddenToken != null && areTokensFromSameFile(node, hiddenToken)) {
				if (hiddenToken.getType() == ProgressParserTokenTypes.PP__ANALYZE
						&& hiddenToken.getText().startsWith(ANALYZE_RESUME)) {
					finalToken = hiddenToken;
					foundAnalyzeResume = true;
				} else if (hiddenToken.isPPToken() && hiddenToken.getPPToken().getText().startsWith(DB_REQUIRED_END)) {
					if (foundAnalyzeResume) {
						finalToken = hiddenToken.getPPToken();
					}
					break;
				} else if (hiddenToken.getType() == ProgressParserTokenTypes.PP__ENDIF) {
					if (foundAnalyzeResume) {
						finalToken = hiddenToken;
					}
					break;
				}
				hiddenToken = hiddenToken.getHiddenNext();
			}
			if (finalToken != null) {
				return finalToken.getTokenStart() + finalToken.getTokenLength() - 1;
			} else if (firstHiddenToken != null) {
				if (firstHiddenToken.getType() == ProgressParserTokenTypes.ML__COMMENT
						|| firstHiddenToken.getType() == ProgressParserTokenTypes.SL__COMMENT) {
					commentNode = firstHiddenToken;
					//only if statement and the comment are on the same line 
					if (!isFirstTokenOnLine(doc, commentNode)
							&& commentNode.getIncludeToken() == null) {
						endPosition = commentNode.getTokenStart() + commentNode.getTokenLength() - 1;
					}
				}
			}
		}
		// The end moves past the line delimiter so that deleting the node also removes its line;
		// for "x.\r\n" the delimiter adds 2.
		if (isEOLRequired && isLastTokenOnLine(doc, node)) {
			try {
				int line = doc.getLineOfOffset(endPosition);
				String delim = doc.getLineDelimiter(line);
				int delimLength = delim == null ? 0 : delim.length();
				IRegion lineInfo = doc.getLineInformation(line);
				endPosition = lineInfo.getOffset() + lineInfo.getLength() + delimLength;
			} catch (BadLocationException e) {
				// nothing on error
			}
		}
		return endPosition;
	}

	private static boolean areTokensFromSameFile(IASTToken parent, IASTToken child) {
		if (parent != null && child != null) {
			if (parent.getIncludeToken() == child.getIncludeToken()) {
				return true;
			}
		}
		return false;
	}

	public static DocTextChange replaceEntireNode(IASTNode node, IDocument doc, String newText, boolean delPrevEmptyLine)
			throws BadLocationException {
		DocTextChange change = replaceEntireNode(node, doc, newText);
		if (delPrevEmptyLine) {
			// This helps to remove any empty lines left after deleting the
			// first word of a treenode
			int start = change.getPosition().getOffset();
			int end = start + change.getPosition().getLength();
			int curLineNum = doc.getLineOfOffset(start);
			// An empty line directly above the replaced range is also taken into the change so no
			// blank gap is left behind.
			if (curLineNum > 0) {
				IRegion prevLineInfo = doc.getLineInformation(curLineNum - 1);
				String b4Str = doc.get(prevLineInfo.getOffset(), prevLineInfo.getLength());
				if ("".equals(b4Str.trim())) {
					start = prevLineInfo.getOffset();
					Position p = new Position(start, end - start);
					change = new DocTextChange(p, newText);
				}
			}
		}
		return change;
	}

	/**
	 * Gets the differences between two documents and returns a MultiTextEdit
	 * containing the differences as ReplaceEdit children
	 * 
	 * @param left
	 *            - the document from which the changes are referenced
	 * @param right
	 *            - the document used as reference for the differences
	 * @return - the edit with the differences; an empty edit whenever at least
	 *         one of the documents is null
	 */
	public static MultiTextEdit getDifferences(IDocument left, IDocument right, IProgressMonitor monitor)
			throws MalformedTreeException, BadLocationException {
		MultiTextEdit edit = new MultiTextEdit();
		if (left != null && right != null) {
			DocLineComparator leftComparator = new DocLineComparator(left, null, false);
			DocLineComparator rightComparator = new DocLineComparator(right, null, false);
			RangeDifference[] differences = RangeDifferencer.findDifferences(monitor, leftComparator, rightComparator);
			for (RangeDifference rangeDifference : differences) {
				// Line indexes from the diff are turned into character offsets; the start of the
				// line after the range marks its end.
				int leftStart = ((ITokenComparator) leftComparator).getTokenStart(rangeDifference.leftStart());
				int leftEnd = ((ITokenComparator) leftComparator)
						.getTokenStart(rangeDifference.leftStart() + rangeDifference.leftLength());
				int rightStart = ((ITokenComparator) rightComparator).getTokenStart(rangeDifference.rightStart());
				int rightEnd = ((ITokenComparator) rightComparator)
						.getTokenStart(rangeDifference.rightStart() + rangeDifference.rightLength());
				edit.addChild(
						new ReplaceEdit(leftStart, leftEnd - leftStart, right.get(rightStart, rightEnd - rightStart)));
			}
		}
		return edit;
	}

	static {
		COMMENT_MARKERS.add("/* **********************  Internal Procedures  *********************** */"); //$NON-NLS-1$
		COMMENT_MARKERS.add("/* ************************  Function Implementations ***************** */"); //$NON-NLS-1$
		COMMENT_MARKERS.add("/* ************************  Function Prototypes ********************** */"); //$NON-NLS-1$
		COMMENT_MARKERS.add("/* ***************************  Main Block  *************************** */"); //$NON-NLS-1$
		comparator = new MembersPositionComparator();
	};
}
