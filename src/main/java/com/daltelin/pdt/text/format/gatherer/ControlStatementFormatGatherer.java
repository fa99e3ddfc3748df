package com.daltelin.pdt.text.format.gatherer;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.FieldStatement;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.text.format.FormatterUtil;
import com.daltelin.pdt.text.preferences.format.FormatterPreferences;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * This class is responsible for the <b>Changes to control statements </b> category in the formatter.<br>
 * It handled the following behaviors:</br>
 * <ul>
 * <li> Simple statements following if and else</li>
 * <li> Else(if) and if on one line</li>
 * <li> Code following a THEN clause</li>
 * </ul>
 */
public final class ControlStatementFormatGatherer extends OEFormatGatherer {

	public ControlStatementFormatGatherer(IDocument document, Map<String, String> preferences) {
		super(document, preferences);
	}

	/**
	 * Calculates and returns the changes required for the <b>Changes to control statements</b> category. 
	 * This method uses a visitor to collect the nodes.
	 */
	@Override
	public TextEdit getFormatChanges(IASTNode node, IRegion region) {
		// All changes go into one MultiTextEdit, so two replacements over overlapping ranges make
		// apply throw MalformedTreeException.
		TextEdit edits = new MultiTextEdit();
		StatementVisitor visitor = new StatementVisitor(edits, region);
		node.accept(visitor);
		return edits;
	}

	/**
	 * The visitor visits the nodes and collects the changes required for the formatting actions.
	 */
	private class StatementVisitor extends ASTVisitor
	{
		/**
		 * The edits of the categories 'Change to control statements'.
		 */
		TextEdit editchanges;
		/**
		 * Text region(selection) where format category is to be applied
		 */
		IRegion selection;
		/**
		 * Creates an instance of StatementVisitor class
		 * @param edits text edit.
		 * @param selection text selection.
		 */
		public StatementVisitor(TextEdit edits, IRegion selection) {
			editchanges = edits;
			this.selection = selection;
		}

		/**
		 * Calls the respective methods based on the node type.
		 */
		@Override
		public boolean visit(IStatement node) {
			// The statement is cast to the concrete ASTNode type, so any IStatement that is not an
			// ASTNode fails here.
			IASTNode stmtNode = (ASTNode) node;
			if(FormatterUtil.isValidRegion(selection, stmtNode)){
				int type = node.getStatementType();
				// IF statement
				if (type == ProgressParserTokenTypes.IF__THEN__STATEMENT) {
					IASTNode elseNode = stmtNode.getPrevSibling();
					// IF statement preceded by an ELSE token
					if(elseNode != null && ProgressParserTokenTypes.ELSE == elseNode.getType()) {
						// The else-if merge or split is added before the THEN handling of the same
						// statement; the two edits cover different ranges.
						handleElseIfFormatting(stmtNode, elseNode);
					}
					handleIfThenFormatting(stmtNode);
				}
			}
			// Returning the superclass result keeps the walk going into nested statements, such as
			// an IF inside an ELSE.
			return super.visit(node);
		}

		@Override
		public boolean visit(FieldStatement node) {
			IASTNode stmtNode = node;
			// Check if the field statement is in the selected region.
			if(FormatterUtil.isValidRegion(selection, stmtNode))
			{
				IASTNode prevSibling = stmtNode.getPrevSibling();
				if(prevSibling != null){

					// Statement following THEN
					if(prevSibling.getType() == ProgressParserTokenTypes.THEN && Boolean.valueOf(preferences.get(FormatterPreferences.getOption(FormatterPreferences.FormatterOptions.FORMATTER_KEEP_SIMPLE_IFTHEN_STATEMENT_IN_SAME_LINE)))) {
						handleSimpleStatements(stmtNode, prevSibling);
					}
					// Statement following ELSE
					if(prevSibling.getType() == ProgressParserTokenTypes.ELSE && Boolean.valueOf(preferences.get(FormatterPreferences.getOption(FormatterPreferences.FormatterOptions.FORMATTER_KEEP_SIMPLE_ELSE_STATEMENT_IN_SAME_LINE)))) {
						handleSimpleStatements(stmtNode, prevSibling);
					}

				}
			}
			return super.visit(node);
		}

		/**
		 * Simple statements following if and else has to be on one line.
		 * @param stmtNode Field Statement node
		 * @param prevSibling then or else node
		 */
		private void handleSimpleStatements(IASTNode stmtNode,	IASTNode prevSibling) {
			final boolean newLineExists = newLineExistsBetweenNodes(prevSibling, stmtNode);
			// start is the offset just past the previous token, and end is where the statement
			// begins.
			int start = prevSibling.getStartPosition() + prevSibling.getLength();
			int end = stmtNode.getStartPosition();
			if (newLineExists && !isCommentsPresentBeforeNode(stmtNode)) {
				// The replacement begins one character before start, so it covers the last
				// character of the previous token plus end - start - 1 characters; a leading
				// comment blocks the merge so that it is not joined onto the line.
				editchanges.addChild(new ReplaceEdit(start - 1, end - start, SPACE_CHARACTER));
			}
		}

		/**
		 * When the option <b>Keep else(if) and if on one line</b> is selected <b>else</b> and <b>if</b> should be on one line.
		 * @param stmtNode Else If statement node
		 * @param elseNode Else node
		 */
		private void handleElseIfFormatting(IASTNode stmtNode, IASTNode elseNode) {
			boolean newLineExists = newLineExistsBetweenNodes(elseNode, stmtNode);
			int start = elseNode.getStartPosition() + elseNode.getLength();
			int end = stmtNode.getStartPosition();
			// Merging takes priority: when both options are set and a line break exists, only the
			// merge branch can apply.
			if (Boolean.valueOf(preferences.get(FormatterPreferences.getOption(FormatterPreferences.FormatterOptions.FORMATTER_KEEP_ELSEIF_IN_ONE_LINE))) && newLineExists && !isCommentsPresentBeforeNode(stmtNode)){
				editchanges.addChild(new ReplaceEdit(start - 1, end - start, SPACE_CHARACTER));
			}
			// Otherwise, when "Keep else and if in separate lines" is selected, else and if should be on different lines.
			else if(Boolean.valueOf(preferences.get(FormatterPreferences.getOption(FormatterPreferences.FormatterOptions.FORMATTER_KEEP_ELSE_AND_IF_IN_SEPERATE_LINE))) && !newLineExists && !isCommentsPresentBeforeNode(stmtNode)){
				editchanges.addChild(new ReplaceEdit(start - 1, end - start, NEWLINE_CHARACTER));

			}
		}

		/**
		 * When option <b>Keep THEN in new line</b> is selected then THEN should be in a new line.
		 * @param stmtNode If Statement node
		 */
		private void handleIfThenFormatting(IASTNode stmtNode) {
			IASTNode thenNode = getThenNode(stmtNode);
			if(thenNode != null){
				// Assumes THEN always has a previous sibling, the condition expression; a null
				// here would throw.
				IASTNode expNode = thenNode.getPrevSibling();
				int start = expNode.getStartPosition() + expNode.getLength();
				int end = thenNode.getStartPosition();
				boolean newLineBwtExpAndThen = newLineExistsBetweenNodes(expNode, thenNode);
				if(Boolean.valueOf(preferences.get(FormatterPreferences.getOption(FormatterPreferences.FormatterOptions.FORMATTER_KEEP_THEN_IN_NEW_LINE))) && !newLineBwtExpAndThen){
					editchanges.addChild(new ReplaceEdit(start - 1, end - start, NEWLINE_CHARACTER));
				}
				// Merging the if expression, then in one line if the option is selected.
				else if(Boolean.valueOf(preferences.get(FormatterPreferences.getOption(FormatterPreferences.FormatterOptions.FORMATTER_KEEP_IFTHEN_IN_ONE_LINE))) && newLineBwtExpAndThen && !isCommentsPresentBeforeNode(thenNode)){
					editchanges.addChild(new ReplaceEdit(start - 1, end - start, SPACE_CHARACTER));
					// The token before the expression is taken as the IF keyword and is assumed
					// non-null.
					IASTNode ifNode = expNode.getPrevSibling();
					start = ifNode.getStartPosition() + ifNode.getLength();
					end = expNode.getStartPosition();
					if(newLineExistsBetweenNodes(ifNode, expNode) && !isCommentsPresentBeforeNode(expNode)){
						editchanges.addChild(new ReplaceEdit(start - 1, end - start, SPACE_CHARACTER));
					}
				}
			}
		}

		/**
		 * @param stmtNode If Statement node
		 * @return then Node
		 */
		private IASTNode getThenNode(IASTNode stmtNode){
			IASTNode thenNode = null;
			// Only direct children are searched; the first THEN found wins.
			for(IASTNode node: stmtNode.getChildren()){
				// THEN token
				if(ProgressParserTokenTypes.THEN == node.getType()){
					thenNode = node;
					break;
				}
			}
			return thenNode;
		}
	}

}
