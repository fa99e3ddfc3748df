/*
 * Works out whitespace edits that reindent a parsed piece of source. getFormatChanges finds the
 * nearest node, at or above the given node, that is the first token on its line, and reads the
 * whitespace before it as a base indentation. It then walks the node with a StatementVisitor. The
 * visitor's methods give each statement and declaration a nesting level, derived from the level
 * stored for its parent or for the last stored statement, and record it per node. Tokens that
 * start a line, tokens at chosen syntax points, and their attached comments get their leading
 * whitespace replaced by the base plus one indent unit per level. Line breaks may also be queued,
 * depending on switches in a resource bundle, and all edits come back as an array of DocTextChange
 * values.
 */
package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.BlockLabel;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.Cast;
import com.daltelin.pdt.core.ast.Comment;
import com.daltelin.pdt.core.ast.CommentGroup;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FieldStatement;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.PreprocessorStatement;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.RunStatement;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TriggerPhrase;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;

/**
 * Edits are only gathered here, never applied; each one pairs a document Position with its
 * replacement text.
 */
public class IndentationChangeGatherer extends AbstractDocumentFormatter implements ICodeChangeGatherer {

	/**
	 * Shared across calls and cleared at the start of each getFormatChanges call, so each call's
	 * result holds only that call's edits.
	 */
	private List<DocTextChange> changes = null;
	/**
	 * One indent unit, fixed in the constructor from the editor preferences; a later preference
	 * change does not reach this instance.
	 */
	private String indentChars;

	/**
	 * Selected text for which block formatting has to be done
	 */
	private IRegion textSelection = null;

	/**
	 * Set by getFormatChanges before the walk; the inner visitor reads line information and text
	 * from it.
	 */
	private IDocument document;

	private StatementVisitor blockVisitor = null;

	/**
	 * Supplies the line-breaking switches read in performLineBreaking; it is loaded once, when the
	 * class initializes.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.daltelin.pdt.text.refactor.Indentation");

	/**
	 * Default constructor.
	 * 
	 */
	public IndentationChangeGatherer() {
		changes = new ArrayList<DocTextChange>();
		// Every visitor this instance creates reuses this unit.
		indentChars = getIndentChars();
	}

	/**
	 * Counts tab characters only, and null gives 0; for "\t\t  " the result is 2, and the caller
	 * counts the other two characters as spaces.
	 */
	private int countTabs(String text) {
		int cnt = 0;
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) == '\t')
					++cnt;
			}
			return cnt;
		} else {
			return cnt;
		}
	}

	/**
	 * Determine the required changes to conform the code to standard indentation methodology
	 * 
	 * @param node
	 *            AST node at which the change is required
	 * @param textSelection
	 *            region selected by the user on the input code
	 * @param document
	 *            document to be queried for required changes
	 * @return an array of <code>DocTextChange</code> that represent the changes needed to conform the code to standard indentation.
	 */

	public DocTextChange[] getFormatChanges(IASTNode node, IRegion textSelection,
			IDocument document) {
		// Any exception is logged and the list is returned as it stands; the visitor's edits are
		// only copied after the walk ends, so a failure during the walk yields an empty array.
		try {
			changes.clear();
			if (node == null)
				return new DocTextChange[0];

			// The node start minus one is used as the document offset; a start position of 0 or
			// less gives a negative offset and no edits.
			int startPosition = node.getStartPosition() - 1;
			if (startPosition < 0) {
				return new DocTextChange[0];
			}

			// Kept on the instance because the inner visitor reads both during the walk.
			this.textSelection = textSelection;
			this.document = document;

			IASTNode parent;
			// The loop body is empty and all work is in the header: it climbs until it reaches a
			// node that is the first token on its line; if none is found, parent ends as null and
			// the node's own offset stays.
			for (parent = node; parent != null
					&& !DocumentUtilities.isFirstTokenOnLine(document, parent); parent = parent
					.getParent())
				;

			String text = "";
			if (parent != null)
				startPosition = parent.getStartPosition() - 1;
			// The text from the line start to the offset becomes the base indentation: a line
			// starting with "\t  " before the node gives 1 tab and 2 spaces. If no ancestor starts
			// a line, this text can include code, and every non-tab character in it counts as a
			// space.
			IRegion lineinfo = document.getLineInformationOfOffset(startPosition);
			text = document.get(lineinfo.getOffset(), startPosition - lineinfo.getOffset());
			int numTabs = 0, numSpaces = 0;
			if (text != null) {
				numTabs = countTabs(text);
				numSpaces = text.length() - numTabs;
			}

			// The visitor turns the counts into its defaultIndentation and collects edits in its
			// own list, which is copied after the walk.
			blockVisitor = new StatementVisitor(node, numTabs, numSpaces);
			node.accept(blockVisitor);
			changes.addAll(blockVisitor.getChanges());

		} catch (Exception ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
		}
		return changes.toArray(new DocTextChange[changes.size()]);
	}

	/**
	 * A tab when tabs are kept; otherwise as many spaces as the configured tab width, so a width
	 * of 4 gives four spaces and a width of 0 gives an empty unit that adds nothing per level.
	 */
	private String getIndentChars() {
		String indentChars = null;
		if (OEPreferences.isTabReplacedBySpaces() == false) {
			indentChars = "\t";
		} else {
			int spaceCount = OEPreferences.getSpacesForTab();
			char[] spaces = new char[spaceCount];
			Arrays.fill(spaces, ' ');
			indentChars = new String(spaces);
		}
		return indentChars;
	}

	/**
	 * Walks one subtree and keeps the current nestingLevel. Entry methods set the level before a
	 * node's children and store it for that node; postVisit methods set the level back to the
	 * node's own stored level, so whatever follows continues from it rather than from the deepest
	 * level reached inside.
	 */
	private class StatementVisitor extends ASTVisitor {

		/**
		 * The visitor's own edit list, separate from the outer one; getFormatChanges copies its
		 * elements after the walk.
		 */
		private List<DocTextChange> changes;
		/**
		 * Depth in indent units, added after defaultIndentation whenever a line is reindented.
		 */
		private int nestingLevel = 0;
		/**
		 * Level stored for each node by store, plus the include references already indented; the
		 * key is the node object itself.
		 */
		private HashMap<IASTNode, Integer> generalHashTable = new HashMap<IASTNode, Integer>();
		IStatement prevStatement = null;
		/**
		 * Statement containing the token handled by visit(SimpleToken); it is set again for each
		 * token.
		 */
		IStatement curStatement = null;

		/**
		 * The original indentation, consisting of tabs and spaces, converted into a string of tab characters or, if tabs are
		 * replaced by spaces (as configured in the editor preferences), spaces.
		 */
		public String defaultIndentation = "";
		/**
		 * Last node passed to store; it stays null until the first store, and the entry methods
		 * read null as the first node of the walk and use level 0.
		 */
		private IASTNode lastVisitedStatement;

		/**
		 * Last token handled by visit(SimpleToken); the QUOTED__STRING case and indentComments
		 * read it, the latter to leave alone comments that start on or before this token's line.
		 */
		private IASTNode lastVisitedToken;
		/**
		 * Preprocessor tokens already indented, so several nodes that share one such token cause
		 * only one edit.
		 */
		private HashSet<IASTToken> ppTokens = new HashSet<IASTToken>();

		/**
		 * Builds defaultIndentation with tabs first and then spaces, and swaps tabs for
		 * indentChars when spaces are in use: 1 tab and 2 spaces with a four-space unit become six
		 * spaces. With both counts at zero it stays empty.
		 */
		StatementVisitor(IASTNode node, int numTabs, int numSpaces) {
			changes = new ArrayList<DocTextChange>();

			if (numTabs > 0 || numSpaces > 0) {
				char[] indentation = new char[numTabs + numSpaces];

				if (numTabs > 0) {
					Arrays.fill(indentation, 0, numTabs, '\t');
				}

				if (numSpaces > 0) {
					Arrays.fill(indentation, numTabs, numTabs + numSpaces, ' ');
				}

				String text = new String(indentation);

				if ((numTabs > 0) && !indentChars.equals("\t")) {
					text = text.replace("\t", indentChars);
				}

				this.defaultIndentation = text;
			}

		}

		/**
		 * Returns -1 for a node never stored; callers add one to a parent's value, so an unstored
		 * parent gives -1 + 1 = 0.
		 */
		int getValue(IASTNode statement) {
			if (generalHashTable.containsKey(statement))
				return (generalHashTable.get(statement)).intValue();
			else
				return -1;
		}

		/**
		 * Records the current level for the node and makes it the last visited statement; it
		 * always returns true, and the entry methods return that result as their own.
		 */
		boolean store(IASTNode statement) {
			generalHashTable.put(statement, nestingLevel);
			lastVisitedStatement = statement;
			return true;
		}

		@Override
		public boolean visit(CallableDeclaration statement) {
			// Goes one level deeper only when the statement before is a block statement; otherwise
			// the current level is kept.
			if (statement.getPreviousStatement() instanceof IBlockStatement)
				nestingLevel++;
			return store(statement);
		}

		public boolean preVisit(ProcedureDeclaration statement) {
			// Procedures, functions and type declarations always restart at level 0, so their
			// contents are measured from defaultIndentation alone.
			nestingLevel = 0;
			return store(statement);
		}

		public boolean preVisit(FunctionDeclaration statement) {
			nestingLevel = 0;

			return store(statement);
		}

		public boolean preVisit(TypeDeclaration statement) {
			nestingLevel = 0;
			return store(statement);
		}

		public boolean postVisit(TypeDeclaration statement) {
			// Stores the node again at 0, overwriting the level it was given on entry.
			nestingLevel = 0;
			return store(statement);
		}

		/**
		 * Sets the level to the parent's stored level plus one, or to 0 for the first node of the
		 * walk; a method under a class stored at 0 gets 1. The same rule is repeated in most entry
		 * methods below.
		 */
		public boolean preVisit(MethodDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;

			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean postVisit(MethodDeclaration statement) {
			// Restores the method's own level so the statements after its body continue from it.
			nestingLevel = getValue(statement);
			return true;
		}

		/**
		 * Same parent-plus-one rule as for methods.
		 */
		public boolean preVisit(PropertyDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;

			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		/**
		 * Same parent-plus-one rule; a parameter whose parent was never stored gets level 0.
		 */
		public boolean preVisit(ParameterDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;

			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean postVisit(ParameterDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(PropertyDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		/**
		 * Same parent-plus-one rule, so a getter or setter sits one level inside its property.
		 */
		public boolean preVisit(PropertyMethod statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;

			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean postVisit(PropertyMethod statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		/**
		 * Same parent-plus-one rule for constructors; the matching postVisit restores the stored
		 * level.
		 */
		public boolean preVisit(ConstructorDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;

			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean postVisit(ConstructorDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean preVisit(DestructorDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;

			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean postVisit(DestructorDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		/**
		 * The declaration entry methods from here on share the parent-plus-one rule and have
		 * matching postVisit methods that restore the stored level.
		 */
		public boolean preVisit(TemptableDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean preVisit(DatasetDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean preVisit(IndexDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean preVisit(StreamDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean preVisit(VariableDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean preVisit(UIDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean preVisit(QueryDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		/**
		 * Adds a branch for a parent of type CASE__BLOCK; when the parent is null and a statement
		 * came before, the level is left as it was.
		 */
		public boolean preVisit(TriggerPhrase statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				if (parent != null) {
					switch (parent.getType()) {
					// Under this parent type the level is only bumped when the previous sibling
					// has the THEN type, and is otherwise left unchanged; every other parent gives
					// the parent's stored level plus one.
					case ProgressParserTokenTypes.CASE__BLOCK: {
						if (statement.getPrevSibling() != null
								&& statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN)
							nestingLevel++;
						break;
					}
					default:
						nestingLevel = getValue(parent) + 1;
					}
				}
			}

			return store(statement);
		}

		public boolean postVisit(TriggerPhrase statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		/**
		 * Same parent-type handling as for trigger phrases.
		 */
		public boolean preVisit(TriggerBlock statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				if (parent != null) {
					switch (parent.getType()) {
					case ProgressParserTokenTypes.CASE__BLOCK: {
						if (statement.getPrevSibling() != null
								&& statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN)
							nestingLevel++;
						break;
					}
					default:
						nestingLevel = getValue(parent) + 1;
					}
				}
			}
			return store(statement);
		}

		public boolean postVisit(TriggerBlock statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean preVisit(RunStatement statement) {
			IASTNode parent = statement.getParent();
			// For a parent of type ABL__STATEMENT the grandparent supplies the level, so the extra wrapper
			// adds no depth.
			if (parent.getType() == ProgressParserTokenTypes.ABL__STATEMENT) {
				parent = parent.getParent();
			}
			IASTNode previous = lastVisitedStatement;
			// After the parent swap above, the CASE__BLOCK branch and the plus-one rule apply to
			// the grandparent.
			if (previous == null) {
				nestingLevel = 0;
			} else {
				if (parent != null) {
					switch (parent.getType()) {
					case ProgressParserTokenTypes.CASE__BLOCK: {
						if (statement.getPrevSibling() != null
								&& statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN)
							nestingLevel++;
						break;
					}
					default:
						nestingLevel = getValue(parent) + 1;
					}
				}
			}
			return store(statement);
		}

		public boolean postVisit(RunStatement statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		/**
		 * Same parent-type handling as for trigger phrases.
		 */
		public boolean preVisit(FieldStatement statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				if (parent != null) {
					switch (parent.getType()) {
					case ProgressParserTokenTypes.CASE__BLOCK: {
						if (statement.getPrevSibling() != null
								&& statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN)
							nestingLevel++;
						break;
					}
					default:
						nestingLevel = getValue(parent) + 1;
					}
				}
			}
			return store(statement);
		}

		public boolean postVisit(FieldStatement statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		/**
		 * Same parent-type handling as for trigger phrases.
		 */
		public boolean preVisit(PreprocessorStatement statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				if (parent != null) {
					switch (parent.getType()) {
					case ProgressParserTokenTypes.CASE__BLOCK: {
						if (statement.getPrevSibling() != null
								&& statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN)
							nestingLevel++;
						break;
					}
					default:
						nestingLevel = getValue(parent) + 1;
					}
				}
			}
			return store(statement);
		}

		public boolean postVisit(PreprocessorStatement statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean preVisit(VariableDeclarationStatement statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean preVisit(EventDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean preVisit(BufferDeclaration statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean postVisit(VariableDeclarationStatement statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(EventDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean preVisit(Annotation statement) {
			IASTNode parent = statement.getParent();
			IASTNode previous = lastVisitedStatement;
			if (previous == null) {
				nestingLevel = 0;
			} else {
				nestingLevel = getValue(parent) + 1;
			}
			return store(statement);
		}

		public boolean postVisit(Annotation statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(VariableDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(BufferDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(UIDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(QueryDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(StreamDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(IndexDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(TemptableDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		public boolean postVisit(DatasetDeclaration statement) {
			nestingLevel = getValue(statement);
			return true;
		}

		/**
		 * Linear search of the compilation unit's include references for the first whose text
		 * equals the given text; null when none matches.
		 */
		private IncludeReference getIncludeReferece(IASTNode node, String text) {
			ICompilationUnit cu = node.getCompilationUnit();
			Iterator iterator = cu.getIncludes().iterator();
			while (iterator.hasNext()) {
				IncludeReference ref = (IncludeReference) iterator.next();
				if (text.equals(ref.getText()))
					return ref;
			}
			return null;
		}

		/**
		 * Reindents the include reference that produced a node, at most once per walk: after
		 * indenting, the reference is put in generalHashTable, and later nodes from the same
		 * include find it there. Only the outermost include token is looked up, so nested includes
		 * are indented through their top-level reference.
		 */
		private void indentIncludeRef(IASTNode node) {
			if (node.getIncludeToken() != null) {
				// The include token is read from the first real child token, not from the node
				// itself.
				IASTNode realToken = node.getFirstChildRealToken();
				IASTToken includeToken = realToken.getIncludeToken();
				if (includeToken != null) {
					// Get to the outermost include token in this hierarchy
					while (includeToken.getIncludeToken() != null)
						includeToken = includeToken.getIncludeToken();

					try {
						IncludeReference ref = getIncludeReferece(node, includeToken.getText());
						if (ref != null && !generalHashTable.containsKey(ref)) {
							indent(ref);
							generalHashTable.put(ref, nestingLevel);
						}
					} catch (BadLocationException ex) {
						OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
					}
				}
			}
		}

		/**
		 * Sets the level of a general statement, trying these cases in order: statements from
		 * include files, run statements, children of the root, the first node of the walk, a
		 * statement after a THEN sibling under a CASE__BLOCK, END statements, DO and REPEAT
		 * blocks, and then all others.
		 */
		public boolean visit(IStatement statement) {
			IASTNode stmtNode = (IASTNode) statement;

			if (stmtNode.getIncludeToken() != null) {
				// Objective is to make sure that the include-files are indented
				indentIncludeRef(stmtNode);
				// Returning false here means the statement's own tokens are not indented one by
				// one; only the include reference is.
				return false;
			}

			if (stmtNode.getFirstChild1() != null && stmtNode.getFirstChild1().getType() == ProgressParserTokenTypes.RUN__STATEMENT) {
				// Statements starting with this token are indented through their tokens
				return true;
			}

			IASTNode previous = lastVisitedStatement;
			IASTNode parent = stmtNode.getParent();
			// The parent is the root node
			if (parent != null && parent.getParent() == null) {
				nestingLevel = 0;
				return store(stmtNode);
			}
			// The first stored statement of the walk sits exactly at defaultIndentation.
			if (previous == null) {
				nestingLevel = 0;
				return store(stmtNode);
			}
			if (parent != null) {
				switch (parent.getType()) {
				// Under this parent type, a statement that follows a THEN-typed sibling sits one
				// level deeper than the level current at that point.
				case ProgressParserTokenTypes.CASE__BLOCK:
					if (stmtNode.getPrevSibling() != null
							&& stmtNode.getPrevSibling().getType() == ProgressParserTokenTypes.THEN) {
						nestingLevel++;
						return store(stmtNode);
					}
					break;
				}
			}

			int type = statement.getStatementType();
			switch (type) {
			case ProgressParserTokenTypes.END__STATEMENT: {
				// An END statement takes its parent's stored level, not one more, so it lines up
				// with that parent: a block at 1 whose body is at 2 gets its END at 1.
				nestingLevel = getValue(parent);
				return store(stmtNode);
			}

			case ProgressParserTokenTypes.DO__BLOCK:
			case ProgressParserTokenTypes.REPEAT__BLOCK: {

				// A DO or REPEAT block directly inside another block, and not within an
				// IF__THEN__STATEMENT, goes one level below its parent, or below the last
				// statement when the parent has no stored level. Otherwise it takes the containing
				// statement's level, so inside an IF__THEN__STATEMENT it sits level with that
				// statement.
				if (stmtNode.getContainingStatement().getStatementType() != ProgressParserTokenTypes.IF__THEN__STATEMENT
						&& stmtNode.getParent() instanceof IBlockStatement) {
					if (getValue(parent) == -1) {
						nestingLevel = getValue(previous) + 1;
					} else {
						nestingLevel = getValue(parent) + 1;
					}
				} else {
					nestingLevel = getValue((IASTNode) stmtNode.getContainingStatement());
				}

				return store(stmtNode);

			}

			default:
				// The last stored statement stands in for an unstored parent; since store always
				// records it, its value is never -1, and a previous statement at 2 gives 3.
				if (getValue(parent) == -1) {
					nestingLevel = getValue(previous) + 1;
				} else {
					nestingLevel = getValue(parent) + 1;
				}
				return store(stmtNode);
			}
		}

		public boolean visit(Cast node) {
			try {
				// Casts are indented at the current level without changing it; a failed document
				// lookup is logged and the walk goes on.
				indent(node);
			} catch (BadLocationException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
			}
			return true;
		}

		/**
		 * Indents one token, changing the level first for some token types; tokens from include
		 * files defer to their include reference, and a token with no token start returns true
		 * without any edit.
		 */
		public boolean visit(SimpleToken token) {
			if (token.getIncludeToken() != null) {
				// Objective is to make sure that the include-files are indented
				indentIncludeRef(token);
				return false;
			}

			try {
				if (token.getTokenStart() == -1)
					return true;
				curStatement = token.getContainingStatement();
				// Comparing the token with this first child tells whether the token opens its
				// statement.
				IASTNode firstChild = ((IASTNode) curStatement).getFirstChild1();
				int startPosition;
				switch (token.getType()) {
				
				case ProgressParserTokenTypes.QUOTED__STRING: 
					// Only applies when the "outformatting" preference is on and the previous
					// token was type SKIP or the text UNFORMATTED or WEBSTREAM.
					if(lastVisitedToken != null && (lastVisitedToken.getType() == ProgressParserTokenTypes.SKIP 
							||lastVisitedToken.getText().equalsIgnoreCase("UNFORMATTED")
							|| lastVisitedToken.getText().equalsIgnoreCase("WEBSTREAM")) && 
							OEPreferences.getBoolean("outformatting")) {
						// One level inside the statement that holds the string.
						nestingLevel = getValue((IASTNode) curStatement)+1;
						indent(token);
						lastVisitedToken = token;
						return true;
					}
					
					break;
					
				case ProgressParserTokenTypes.CHR__EQUAL:
				case ProgressParserTokenTypes.CHR__PLUS__EQUAL:
				case ProgressParserTokenTypes.CHR__MINUS__EQUAL:
				case ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL:
				case ProgressParserTokenTypes.CHR__DIVIDE__EQUAL:
					// With an ASSIGN__ITEM parent, the operator's first child is indented one
					// level inside the statement instead of the operator, and false is returned;
					// this branch does record the operator as the last visited token.
					if (token.getParent().getType() == ProgressParserTokenTypes.ASSIGN__ITEM) {
						nestingLevel = getValue((IASTNode) curStatement) + 1;
						indent(token.getFirstChild1());
						lastVisitedToken = token;
						return false;
					}
					break;

				case ProgressParserTokenTypes.WHEN: {
					// A WHEN token is always placed one level inside its statement.
					nestingLevel = getValue((IASTNode) curStatement) + 1;
					indent(token);
					lastVisitedToken = token;
					return true;
				}
				case ProgressParserTokenTypes.FIELD:
				case ProgressParserTokenTypes.FIELDS: {
					// Only under FIELD__DECLARATION; in any other place these tokens get no edit
					// and are not recorded as the last visited token.
					if (token.getParent().getType() == ProgressParserTokenTypes.FIELD__DECLARATION) {
						nestingLevel = getValue((IASTNode) curStatement) + 1;
						indent(token);
						lastVisitedToken = token;
					}
					return true;
				}
				case ProgressParserTokenTypes.INDEX: {
					// Only under INDEX__DECLARATION; otherwise no edit and no record.
					if (token.getParent().getType() == ProgressParserTokenTypes.INDEX__DECLARATION) {
						nestingLevel = getValue((IASTNode) curStatement) + 1;
						indent(token);
						lastVisitedToken = token;
					}
					return true;
				}
				// Inside a IF__THEN__STATEMENT-typed statement this token aligns with that statement instead of
				// keeping the level of the branch just visited.
				case ProgressParserTokenTypes.ELSE: {
					if (curStatement.getStatementType() == ProgressParserTokenTypes.IF__THEN__STATEMENT) {
						nestingLevel = getValue((IASTNode) curStatement);
					}

					// The ELSE token is indented at the resulting level, and performLineBreaking
					// may first move it onto its own line.
					indent(token);
					lastVisitedToken = token;
					return true;
				}
				default:
					break;

				}

				// For all other tokens: a token that already starts a line is reindented, possibly
				// after a level change; the others are reindented only when they open their
				// statement, and otherwise only their attached comments are realigned.
				if (DocumentUtilities.isFirstTokenOnLine(document, token)) {
					IASTNode prevSibling = token.getPrevSibling();

					// A block's first token that is not its first child aligns with the block, one
					// deeper for type CASE__BLOCK; an unstored block falls back to the nesting level the
					// block reports.
					if (prevSibling != null && token.getParent() instanceof IBlockStatement
							&& token.equals(firstChild)) {
						if (token.getParent().getType() == ProgressParserTokenTypes.CASE__BLOCK) {
							nestingLevel = getValue(token.getParent()) + 1;
						} else if (getValue(token.getParent()) != -1) {
							nestingLevel = getValue(token.getParent());
						} else {
							nestingLevel = ((IBlockStatement) token.getParent()).getNestingLevel();
						}
					} else if ((prevSibling == null || prevSibling.getType() != ProgressParserTokenTypes.BLOCK__LABEL)) {

						// This branch covers tokens not preceded by a BLOCK__LABEL sibling. Such a
						// token goes one level inside its statement when it sits on a later line
						// than the statement's start and is not the first child, as in a
						// continuation line. On the statement's own line the level stays.
						startPosition = curStatement.getStartPosition() - 1;
						// A statement with no valid start offset gets no edit for this token, and
						// false is returned.
						if (startPosition < 0)
							return false;
						int statementLine = document.getLineOfOffset(startPosition);

						startPosition = token.getTokenStart();
						if (startPosition == -1) {
							startPosition = token.getStartPosition();
						}

						// One is subtracted before the line lookup, so an offset below 1 cannot be
						// mapped to a line.
						if (startPosition < 1) {
							return false;
						}
						int tokenLine = document.getLineOfOffset(startPosition - 1);

						if (statementLine != tokenLine && !token.equals(firstChild)) {
							nestingLevel = getValue((IASTNode) curStatement) + 1;
						}
					}
					indent(token);

				} else // not first token on line
				if (token.equals(firstChild) &&
						firstChild.getType() != ProgressParserTokenTypes.CHR__EQUAL
						&& firstChild.getType() != ProgressParserTokenTypes.CHR__PLUS__EQUAL
						&& firstChild.getType() != ProgressParserTokenTypes.CHR__MINUS__EQUAL
						&& firstChild.getType() != ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL
						&& firstChild.getType() != ProgressParserTokenTypes.CHR__DIVIDE__EQUAL) {

					// A statement's first token is indented even when it does not start a line,
					// which lets performLineBreaking move it down. First children of the
					// CHR__*EQUAL types are left to the next branch.
					indent(token);

				} else if (!token.equals(firstChild) && token.getPrevSibling() == null
						&& (firstChild.getType() == ProgressParserTokenTypes.CHR__EQUAL
								|| firstChild.getType() == ProgressParserTokenTypes.CHR__PLUS__EQUAL
								|| firstChild.getType() == ProgressParserTokenTypes.CHR__MINUS__EQUAL
								|| firstChild.getType() == ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL
								|| firstChild.getType() == ProgressParserTokenTypes.CHR__DIVIDE__EQUAL)
						&& (firstChild.getFirstChild1().equals(token) || firstChild.getFirstChild1().equals(
								getBranchParent(token, firstChild)))) {

					// When the statement begins with a CHR__*EQUAL node, the token that leads that
					// node's first child is indented in its place. It may lead it directly, or
					// through a chain of ancestors found by getBranchParent.
					indent(token);
				} else {
					// Any other token keeps its place; only comments attached to it may be
					// realigned.
					indentComments(token);
				}

			} catch (BadLocationException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
				return false;
			}

			// Tokens of types CHR__EQUAL to CHR__DIVIDE__EQUAL are never recorded as last visited, so the comment-line
			// comparison uses the previous real token.
			if (token.getType() != ProgressParserTokenTypes.CHR__EQUAL
					&& token.getType() != ProgressParserTokenTypes.CHR__PLUS__EQUAL
					&& token.getType() != ProgressParserTokenTypes.CHR__MINUS__EQUAL
					&& token.getType() != ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL
					&& token.getType() != ProgressParserTokenTypes.CHR__DIVIDE__EQUAL) {
				lastVisitedToken = token;
			}
			return true;
		}

		public boolean visit(BlockLabel node) {
			try {
				// Labels are indented at the current level; a lookup failure is logged and false
				// is returned in place of the base class's result.
				indent(node);
			} catch (BadLocationException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
				return false;
			}
			return super.visit(node);
		}

		/**
		 * Climbs from the token while each ancestor has no previous sibling and is not firstChild,
		 * then returns the last node passed. For a token t under node a, where a has no previous
		 * sibling and sits under firstChild, the loop moves to a, meets firstChild and returns a.
		 */
		private Object getBranchParent(IASTNode token, IASTNode firstChild) {
			IASTNode parent = token.getParent();
			while (parent != null && parent.getPrevSibling() == null && !parent.equals(firstChild)) {
				token = parent;
				parent = parent.getParent();
			}
			return token;
		}

		/**
		 * Queues an edit that sets the whitespace before the node to defaultIndentation plus
		 * nestingLevel units. It does so only when testRegion accepts the selection and node, the
		 * node is not from an include, it has a containing statement, and any preprocessor token
		 * it has is not already handled. Returns true when testRegion accepted the node, whether
		 * or not an edit was needed.
		 */
		private boolean indent(IASTNode node) throws BadLocationException {
			if (node.getIncludeToken() != null) {
				return false;
			}
			if (node.isPPToken()) {
				if (ppTokens.contains(node.getPPToken())) {
					return false;
				}
				ppTokens.add(node.getPPToken());
			}
			IStatement statement = node.getContainingStatement();
			if (statement == null)
				return false;
			Position p = null;
			// The token start is preferred, and -1 means there is none, so the node start is used.
			int startPosition = node.getTokenStart();
			if (startPosition == -1) {
				startPosition = node.getStartPosition();
			}

			boolean addedLineBreak = false;
			if (testRegion(textSelection, node)) {
				// A node that does not start a line may first get a line break; include references
				// never do.
				if (!DocumentUtilities.isFirstTokenOnLine(document, node) && !(node instanceof IncludeReference)) {
					addedLineBreak = performLineBreaking(statement, node);
				}

				if (addedLineBreak) {
					// After a queued break the indentation is a pure insertion, at the offset
					// where the break was queued; otherwise the span from the line start up to the
					// node is replaced.
					p = new Position(startPosition - 1, 0);
				} else {
					IRegion lineInfo = document.getLineInformationOfOffset(startPosition - 1);
					p = new Position(lineInfo.getOffset(), startPosition - 1 - lineInfo.getOffset());
				}

				// Comments attached to the node are realigned at the current level before the
				// node's own edit is queued.
				indentComments(node);

				StringBuffer buf = new StringBuffer();
				buf.append(defaultIndentation);
				// With a two-space base and a tab unit, level 2 gives two spaces followed by two
				// tabs.
				for (int i = 0; i < nestingLevel; i++) {
					buf.append(indentChars);
				}

				if (addedLineBreak) {
					DocTextChange change = new DocTextChange(p, buf.toString());
					changes.add(change);
				} else {
					String toBeReplaced = document.get(p.offset, p.length);
					// Only pure whitespace is replaced: if code comes before the node on its line
					// the edit is skipped, and an edit that would change nothing is not queued.
					if (toBeReplaced.trim().equals("") && !toBeReplaced.equals(buf.toString())) {
						DocTextChange change = new DocTextChange(p, buf.toString());
						changes.add(change);
					}
				}

			} else {
				return false;
			}
			return true;
		}

		/**
		 * Queues a line delimiter just before the node and returns true, unless one of these
		 * checks says no: an IF whose previous sibling is ELSE (for tokens other than ELSE), run
		 * statements, and non-block statements right after THEN or ELSE inside an
		 * IF__THEN__STATEMENT. The remaining checks are CAST tokens, an ELSE outside an
		 * IF__THEN__STATEMENT, and the three bundle switches.
		 */
		private boolean performLineBreaking(IStatement statement, IASTNode node) throws BadLocationException {

			// Keeps an IF that follows ELSE on the ELSE's line; only the ELSE token itself can be
			// moved.
			if (statement.getStatementType() == ProgressParserTokenTypes.IF__THEN__STATEMENT
					&& ((IASTNode) statement).getPrevSibling() != null
					&& ((IASTNode) statement).getPrevSibling().getType() == ProgressParserTokenTypes.ELSE
					&& node.getType() != ProgressParserTokenTypes.ELSE) {
				return false;
			}

			if (statement.getStatementType() == ProgressParserTokenTypes.RUN__STATEMENT)
				return false;

			if (((IASTNode) statement).getParent() != null) {
				switch (((IASTNode) statement).getParent().getType()) {
				case ProgressParserTokenTypes.IF__THEN__STATEMENT:
					if (statement instanceof IBlockStatement == false) {
						IASTNode prevNode = ((IASTNode) statement).getPrevSibling();
						if (prevNode != null
								&& (prevNode.getType() == ProgressParserTokenTypes.ELSE || prevNode.getType() == ProgressParserTokenTypes.THEN)) {
							return false;
						}
					}
					break;
				default:
					break;
				}
			}

			switch (node.getType()) {
			case ProgressParserTokenTypes.CAST:
				return false;
			case ProgressParserTokenTypes.ELSE:
				if (statement.getStatementType() != ProgressParserTokenTypes.IF__THEN__STATEMENT) {
					return false;
				}
				break;
			default:
				break;
			}

			// Each switch goes through Boolean.parseBoolean, so any value other than "true" in any
			// letter case turns the break off; a missing key throws MissingResourceException out
			// of this method.
			if (!Boolean.parseBoolean(resourceBundle.getString("startStatementInNewline")))
				return false;

			if (statement instanceof IBlockStatement
					&& !Boolean.parseBoolean(resourceBundle.getString("startBlockStatementInNewline")))
				return false;

			if (node.getType() == ProgressParserTokenTypes.ELSE
					&& !Boolean.parseBoolean(resourceBundle.getString("startElseInNewline")))
				return false;

			// The token start minus one is used, falling back to the node start minus one when the
			// first is negative.
			int position = node.getTokenStart() - 1;
			if (position < 0) {
				position = node.getStartPosition() - 1;
			}
			Position p = new Position(position, 0);
			StringBuffer buf = new StringBuffer();
			// The document's default delimiter is used, so inserted breaks match its existing line
			// endings.
			buf.append(TextUtilities.getDefaultLineDelimiter(document));
			DocTextChange change = new DocTextChange(p, buf.toString());
			changes.add(change);
			return true;
		}

		/**
		 * Realigns the lines of comments attached to a node in the main file. Each comment's first
		 * line gets the indentation for the node, and its later lines shift by the same number of
		 * columns so the comment keeps its shape. It stops at the first comment that comes from
		 * another file or starts on or before lastVisitedToken's line, so comments that trail
		 * earlier code are left alone.
		 */
		private boolean indentComments(IASTNode node) throws BadLocationException {
			if (node.isTokenInMainFile()) {
				CommentGroup groups = node.getAttachedComments();
				List<Comment> comments = groups.getComments();
				if (comments.size() == 0)
					return true;

				int indentationLevel = 0;
				StringBuffer buf;

				if (node instanceof IStatement) {
					// A statement uses its stored level, or 0 when it has none; any other node
					// uses the current level.
					if (getValue(node) != -1) {
						indentationLevel = getValue(node);
					} else {
						indentationLevel = 0;
					}
				} else {
					indentationLevel = nestingLevel;
				}

				buf = new StringBuffer();
				buf.append(defaultIndentation);

				for (int j = 0; j < indentationLevel; j++) {
					buf.append(indentChars);
				}

				int prevLine = -1;
				if (lastVisitedToken != null) {
					// The start position comes first, with the token start as fallback.
					int lastVisitedPosition = lastVisitedToken.getStartPosition();
					if (lastVisitedPosition < 0) {
						lastVisitedPosition = lastVisitedToken.getTokenStart();
					}
					prevLine = document.getLineOfOffset(lastVisitedPosition - 1);
				}

				// First line of the previous comment, so a line that two comments start on is
				// reindented only once.
				int lastCommentStart = -1;

				for (Comment comment : comments) {
					if (!comment.isTokenInMainFile()) {
						return false;
					}
					int firstLine = document.getLineOfOffset(comment.getTokenStart() - 1);
					if (firstLine == prevLine || prevLine > firstLine) {
						return false;
					}

					int lastLine = document.getLineOfOffset(comment.getTokenStart() + comment.getLength() - 1);
					Position p = null;
					int deltaChangeinSpaces = 0;

					for (int k = firstLine; k <= lastLine; k++) {
						if (k == lastCommentStart)
							continue;

						int offset = document.getLineOffset(k);
						IRegion region = document.getLineInformation(k);

						StringBuffer leadingSpaces = getLeadingSpacesString(document.get(offset, region.getLength()));

						p = new Position(offset, leadingSpaces.length());

						// Leading whitespace is compared in columns, with each tab expanded to
						// tabWidth spaces: "\t  " at width 4 counts as 6.
						int tabWidth = OEPreferences.getSpacesForTab();
						char[] spaces = null;
						if (tabWidth >= 0) {
							spaces = new char[tabWidth];
							Arrays.fill(spaces, ' ');
							leadingSpaces.replace(0, leadingSpaces.length(),
									leadingSpaces.toString().replaceAll("\t", new String(spaces)));
						}

						if (k == firstLine) {
							if (spaces != null) {
								// The target prefix is also tab-expanded, so comment lines are
								// rewritten with spaces even when indentChars is a tab. The column
								// difference, for example a target of 8 minus a current 6 = +2, is
								// kept for the later lines.
								buf.replace(0, buf.length(), buf.toString().replaceAll("\t", new String(spaces)));
								deltaChangeinSpaces = buf.length() - leadingSpaces.length();
							}
							leadingSpaces = buf;
						} else {
							if (deltaChangeinSpaces != 0) {
								// A negative delta trims that many characters from the end of the
								// prefix, or all of it if the prefix is too short, and a positive
								// delta appends spaces; a delta of -3 turns 10 columns into 7.
								if (deltaChangeinSpaces < 0) {
									if (leadingSpaces.length() + deltaChangeinSpaces >= 0)
										leadingSpaces.delete((leadingSpaces.length() + deltaChangeinSpaces),
												leadingSpaces.length());
									else
										leadingSpaces.delete(0, leadingSpaces.length());
								} else if (deltaChangeinSpaces > 0) {
									for (int i = 0; i < deltaChangeinSpaces; i++) {
										leadingSpaces.append(' ');
									}
								}
							}
						}

						// Only lines whose prefix text differs get an edit.
						if (!document.get(p.offset, p.length).equals(leadingSpaces.toString())) {
							DocTextChange change = new DocTextChange(p, leadingSpaces.toString());
							changes.add(change);
						}
					}
					lastCommentStart = firstLine;
				}
			}
			return true;
		}

		private StringBuffer getLeadingSpacesString(String text) {
			StringBuffer spacesString = new StringBuffer();
			if (text.trim().length() > 0) {
				for (int charPosition = 0; charPosition < text.length(); charPosition++) {
					if (text.charAt(charPosition) == ' ' || text.charAt(charPosition) == '\t') {
						continue;
					} else {
						spacesString.append(text.substring(0, (charPosition)));
						return spacesString;
					}
				}
			}
			return spacesString;
		}

		/*
		 * Returns the indentation changes collected by this visitor
		 */
		public List<DocTextChange> getChanges() {
			// The live list, not a copy; getFormatChanges copies its elements into the outer list.
			return changes;
		}
	}
}
