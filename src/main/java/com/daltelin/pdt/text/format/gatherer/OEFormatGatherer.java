package com.daltelin.pdt.text.format.gatherer;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.text.refactor.DocumentUtilities;

import java.util.Map;

import org.eclipse.jface.text.IDocument;

/**
 * Abstract class for the formatting gatherers that implement different types of formatting actions to be performed.
 */

public abstract class OEFormatGatherer implements ICodeFormatGatherer {

	// The document to be formatted.
	protected IDocument document;
	
	// The preferences set to this instance.
	protected Map<String, String> preferences;
	
	protected static final String SPACE_CHARACTER = " ";
	
	/**
	 * Line breaks inserted by the formatter are always CR LF, whatever delimiter the document
	 * uses.
	 */
	protected static final String NEWLINE_CHARACTER = "\r\n";
	
	/**
	 * Creates the instance of OEFormatGatherer
	 * @param document 
	 * @param preferences 
	 */
	public OEFormatGatherer(IDocument document, Map<String, String> preferences) {
		this.document = document;
		this.preferences = preferences;
	}

	/**
	 * @param previous left node
	 * @param current right node
	 * @return true if there is a new line exists between the previous and current node.
	 */
	protected boolean newLineExistsBetweenNodes(IASTNode previous, IASTNode current){
		int start = previous.getStartPosition()+ previous.getLength();
		int end= current.getStartPosition();
		// The scan starts one character before start, which matches the ranges the replace edits
		// use.
		return DocumentUtilities.isThereNewLineBetweenOffsets(document, start-1, end);
	}
	
	/**
	 * @param currentNode
	 * @return true if there are comments present before the AST node.
	 */
	protected boolean isCommentsPresentBeforeNode(IASTNode currentNode) {
		// Only comments (ML__COMMENT, SL__COMMENT) among the hidden tokens before the node's first token count; white
		// space does not. A statement has no token of its own, so its first token is looked up.
		IASTNode first = getTokenAt(currentNode, currentNode.getStartPosition());
		for (IASTToken hidden = first == null ? null : first.getHiddenPrevious(); hidden != null; hidden = hidden.getHiddenPrevious()) {
			if (hidden.getType() == ProgressParserTokenTypes.ML__COMMENT || hidden.getType() == ProgressParserTokenTypes.SL__COMMENT) {
				return true;
			}
		}
		return false;
		
	}

	/** @return the node of the subtree whose own token starts at the position, or null */
	private static IASTNode getTokenAt(IASTNode node, int position) {
		if (node.getTokenStart() == position) {
			return node;
		}
		for (IASTNode child = node.getFirstChild1(); child != null; child = child.getNextSibling1()) {
			IASTNode token = getTokenAt(child, position);
			if (token != null) {
				return token;
			}
		}
		return null;
	}
}
