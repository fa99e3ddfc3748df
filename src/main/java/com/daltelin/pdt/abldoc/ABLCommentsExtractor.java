package com.daltelin.pdt.abldoc;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;

import java.util.Arrays;
import java.util.List;

/**
 * Utility class to extract ABLDocs
 */
public class ABLCommentsExtractor{

	private static final String MAIN_BLOCK_COMMENT = "/* ***************************  Main Block  *************************** */"; //$NON-NLS-1$	
	private static final String INTERNAL_PROCEDURE_COMMENT = "/* **********************  Internal Procedures  *********************** */"; //$NON-NLS-1$
	private static final String FUNCTION_IMPLEMENTATIONS_COMMENT = "/* ************************  Function Implementations ***************** */"; //$NON-NLS-1$
	private static final String FUNCTION_PROTOTYPE_COMMENT = "/* ************************  Function Prototypes ********************** */"; //$NON-NLS-1$
	private static final String PREPROCESSOR_COMMENT = "/* ********************  Preprocessor Definitions  ******************** */"; //$NON-NLS-1$
	private static final String CONTROL_TRIGGER_COMMENT = "/* ************************  Control Triggers  ************************ */"; //$NON-NLS-1$
	
	/**
	 * Section banners that a tool writes into generated source; a hidden comment whose text equals
	 * one of them exactly is not taken as a header comment.
	 */
	private static final List<String> MARKUP_COMMENTS = Arrays.asList(
		MAIN_BLOCK_COMMENT,
		INTERNAL_PROCEDURE_COMMENT,
		FUNCTION_IMPLEMENTATIONS_COMMENT,
		FUNCTION_PROTOTYPE_COMMENT,
		PREPROCESSOR_COMMENT,
		CONTROL_TRIGGER_COMMENT
	);
	
	/**
	 * Obtains the leading header comment for the given node declaration if there's one of them, empty String otherwise
	 * @param node the node for which we want to obtain leading comment
	 * @return the leading comment for the node declaration if exists, empty String otherwise
	 */
	public static String getHeaderComment(IASTNode node){
		IASTNode previousNode = null;
		String commentText = "";
		int previousNodeEndOffset = 0;

		// each node declaration can have a single leading comment so we look for the one 
		// in the only possible location, at the previous token
		if (node != null){
			previousNode = node.getPrevSibling();
			if (previousNode != null){
				// End of the previous sibling; a hidden token that starts at or before it belongs
				// to that sibling, not to this node. With no sibling the bound stays 0.
				previousNodeEndOffset = previousNode.getStartPosition() + previousNode.getLength();
			}
			// Only the single nearest hidden token is examined; a comment with another hidden
			// token between it and the node is not found.
			IASTToken hiddenToken = node.getHiddenPrevious();
			if (hiddenToken != null && hiddenToken.getTokenStart() > previousNodeEndOffset){
				// 41 is the comment token type
				if (hiddenToken.getType() == ProgressParserTokenTypes.ML__COMMENT && !MARKUP_COMMENTS.contains(hiddenToken.getText()))
					commentText = hiddenToken.getText();
			}
		}
			 
		// Returns the whole comment text including its delimiters; callers strip the start and end
		// tags themselves.
		return commentText;
	}
}
