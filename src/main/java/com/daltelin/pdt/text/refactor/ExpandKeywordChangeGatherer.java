package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.ast.PreprocessorStatement;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.text.OEutil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

public class ExpandKeywordChangeGatherer implements ICodeChangeGatherer {

	@Override
	public DocTextChange[] getFormatChanges(IASTNode node, final IRegion textSelection, final IDocument doc) {
		final List<DocTextChange> changes = new ArrayList<DocTextChange>();
		if (node != null) {
			ASTVisitor visitor = new ASTVisitor() {
				@Override
				public boolean visit(TypeName node) {
					if (node.isTokenInMainFile() && testRegion(textSelection, node)) {
						// Type names of kind CLASS are left as written and not expanded.
						if (node.getTypeKind() == ProgressParserTokenTypes.CLASS) {
							return false;
						}
						String className = Keywords.getExpandedKeyword(node.getClassName());
						IASTNode datatTypeNode = node.getFirstChild1();
						String nodeText = datatTypeNode.getText();
						String newKeyword = applyFormat(className, nodeText);
						if (!newKeyword.equals(nodeText)) {
							// Token starts are one-based, so one is subtracted to get the document
							// offset; the length is that of the existing text.
							changes.add(new DocTextChange(
									new Position(datatTypeNode.getTokenStart() - 1, nodeText.length()), newKeyword));
						}
					}
					return false;
				}

				@Override
				public boolean visit(SimpleToken node) {
					if (OEutil.isKeyWordNode(node) && node.isTokenInMainFile() && testRegion(textSelection, node)
							&& !inExcludeList(node)) {
						String text = node.getText();
						if (text != null) {
							String keyword;
							// A type VAR token that has a previous sibling is expanded as VARIABLE
							// instead of its own text.
							if (node.getType() == ProgressParserTokenTypes.VAR && node.getPrevSibling() != null) {
								keyword = Keywords.getExpandedKeyword("VARIABLE"); //$NON-NLS-1$
							} else {
								keyword = Keywords.getExpandedKeyword(text);
							}
							String newKeyword = applyFormat(keyword, text);
							if (!newKeyword.equals(text)) {
								changes.add(new DocTextChange(new Position(node.getTokenStart() - 1, text.length()),
										newKeyword));
							}
						}
					}
					return true;
				}

				/**
				 * Keywords inside preprocessor statements and include
				 * references are not expanded, so don't descend into them.
				 */
				public boolean visit(PreprocessorStatement node) {
					return false;
				}

				public boolean visit(IncludeReference node) {
					return false;
				}

				// Type INCLUDE__REF tokens and tokens under a USING declaration or an identifier are names,
				// not keywords, so they keep their text.
				public boolean inExcludeList(IASTNode node) {
					if (node.getType() != ProgressParserTokenTypes.INCLUDE__REF && !(node.getParent() instanceof UsingDeclaration)
							&& !(node.getParent() instanceof Identifier)) {
						return false;
					}
					return true;
				}
			};
			node.accept(visitor);
		}
		return changes.toArray(new DocTextChange[changes.size()]);
	}

	/**
	 * Keeps the original text if the expanded keyword is shorter than it; the
	 * case follows the last character of the original text.
	 */
	private String applyFormat(String keyword, String hint) {
		// When the full keyword is shorter than what was typed, the typed text is kept and only
		// its case is changed.
		if (keyword.length() < hint.length()) {
			return DocumentUtilities.applyKeywordFormat(hint, hint, true, false, false);
		} else {
			return DocumentUtilities.applyKeywordFormat(keyword, hint, true, false, false);
		}
	}

	/**
	 * A missing or empty selection takes in every node; otherwise the node's start must lie inside
	 * the selection, both ends included.
	 */
	private boolean testRegion(IRegion textSelection, IASTNode node) {
		if (textSelection == null) {
			return true;
		} else if (textSelection.getLength() < 1) {
			return true;
		} else if (node.getStartPosition() < textSelection.getOffset()
				|| node.getStartPosition() > (textSelection.getOffset() + textSelection.getLength())) {
			return false;
		} else
			return true;
	}
}
