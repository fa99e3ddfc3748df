/*
 * Computes whitespace edits that line up runs of adjacent assignment, variable, buffer and
 * temp-table declarations into columns. getFormatChanges walks the tree with
 * TabularFormattingVisitor, whose first pass only queues matching statements that lie in the
 * selection and in the main file. getChanges then replays each queued statement through a
 * sub-visitor that splits it into cells of a NodeTable, keyed by the current row node. The
 * sub-visitors share the outer visitor's currentRow, currentCol, nodeTable and changes list.
 * Whenever a statement does not directly follow a sibling of the same type, the table built so far
 * becomes DocTextChanges and is cleared, so each run of adjacent statements is aligned on its own.
 */
package com.daltelin.pdt.text.format.tabularformatting;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.ParameterizedType;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.text.refactor.AbstractDocumentFormatter;
import com.daltelin.pdt.text.refactor.DocTextChange;
import com.daltelin.pdt.text.refactor.DocumentUtilities;
import com.daltelin.pdt.text.refactor.ICodeChangeGatherer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

@SuppressWarnings("nls")
public class TabularFormattingChangeGatherer extends AbstractDocumentFormatter implements ICodeChangeGatherer {

	/**
	 * Works in two phases: the accept walk started by getFormatChanges fills nodes through the
	 * visit methods near the end of this class, and getChanges then builds the table from them;
	 * one instance serves one formatting request.
	 */
	private class TabularFormattingVisitor extends ASTVisitor {

		/**
		 * Splits one ASSIGN statement into cells: the ASSIGN keyword, then for each item a target
		 * placeholder that starts a new table line, the operator, and an empty cell where the
		 * value starts. For ASSIGN a = 1 bb = 2 the cells are ASSIGN, ~, =, "" and then ~~, =, ""
		 * on a new line, so the operators fall into one column.
		 */
		private class TabularFormattingAssignVisitor extends ASTVisitor {

			private boolean isAssignToken(IASTNode node) {
				if (node.getType() == ProgressParserTokenTypes.ASSIGN)
					return true;
				return false;
			}

			/**
			 * True only for the five assignment operators and only when their parent is an
			 * ASSIGN__ITEM, so the same symbols under any other parent are not treated as
			 * assignment operators.
			 */
			private boolean isCharSymbol(IASTNode node) {
				if ((node.getType() == ProgressParserTokenTypes.CHR__EQUAL || 
					 node.getType() == ProgressParserTokenTypes.CHR__PLUS__EQUAL ||
					 node.getType() == ProgressParserTokenTypes.CHR__MINUS__EQUAL ||
					 node.getType() == ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL ||
					 node.getType() == ProgressParserTokenTypes.CHR__DIVIDE__EQUAL ) 
							&& node.getParent().getType() == ProgressParserTokenTypes.ASSIGN__ITEM) {
					return true;
				}
				
				return false;
			}

			/**
			 * A token counts as starting a line when it is the first token on its document line or
			 * when it is an assignment operator.
			 */
			private boolean isNextLineToken(IASTNode node) {
				boolean returnValue = false;
				returnValue = TabularFormattingVisitor.this.isNextLineToken(node);
				if (!returnValue){
					if (isCharSymbol(node))
						returnValue = true;
				}
				
				return returnValue;
			}
			
			// variable_name = "" **************************************
			private void performEqualSignOperation(IASTNode equalNode) {

				isNextLineToken(equalNode);

				// The operator's first child is the assignment target and that child's next
				// sibling is the assigned expression.
				IASTNode leftside = equalNode.getFirstChild1();
				IASTNode rightside = leftside.getNextSibling1();
				SimpleToken st;
				// Pick up the left side

				st = new SimpleToken();
				st.setStartPosition(leftside.getStartPosition());
				st.setLength(leftside.getLength());
				// The target text is masked with one '~' per character, e.g. length 5 gives ~~~~~,
				// so the cell keeps the target's width; the true flag puts each item on a new
				// table line.
				st.setText(repeatChar('~', leftside.getLength()));
				st.setParent(equalNode);

				// A false return from setTableEntry sets done through stopTraverse, but the method
				// still goes on to add the remaining cells.
				if (!nodeTable.setTableEntry(currentRow, st, true)) {
					stopTraverse(true);
				}

				// With no position for the value, only the target cell is recorded and no operator
				// or value cell follows.
				if (rightside.getStartPosition() == -1){
					return;					
				}
				
				st = new SimpleToken();
				// The operator cell starts at the operator's token start and carries the operator
				// text itself, one or two characters long.
				int equalSingPosition = equalNode.getTokenStart();
				st.setStartPosition(equalSingPosition);
				switch (equalNode.getType()) {
				case ProgressParserTokenTypes.CHR__EQUAL:
					st.setText("=");
					st.setLength(1);
					break;

				case ProgressParserTokenTypes.CHR__PLUS__EQUAL:
					st.setText("+=");
					st.setLength(2);
					break;
					
				case ProgressParserTokenTypes.CHR__MINUS__EQUAL:
					st.setText("-=");
					st.setLength(2);
					break;

				case ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL:
					st.setText("*=");
					st.setLength(2);
					break;

				case ProgressParserTokenTypes.CHR__DIVIDE__EQUAL:
					st.setText("/=");
					st.setLength(2);
					break;
					
				default:
					OECommonServicesPlugin.log("Unknown Equals Operator",
							"com.daltelin.pdt.text",
							20010);
					break;
				}
				// Unlike the other two cells, the operator cell's parent is the ASSIGN__ITEM
				// rather than the operator node.
				st.setParent(equalNode.getParent());

				if (!nodeTable.setTableEntry(currentRow, st, false)) {
					stopTraverse(true);
				}

				// An empty cell at the value's start marks where the right-hand column begins; the
				// value text is not copied.
				st = new SimpleToken();
				st.setStartPosition(rightside.getStartPosition());
				st.setText("");
				st.setParent(equalNode);

				if (!nodeTable.setTableEntry(currentRow, st, false)) {
					stopTraverse(true);
				}

			}

			@Override
			public boolean visit(SimpleToken node) {
				
				if (!isTokenInMainFile(node))
					return false;
				
				// Ignore tokens without a start offset and type EOS__DOT tokens
				if (node.getTokenStart() == -1 || node.getType() == ProgressParserTokenTypes.EOS__DOT)
					return true;

				// The ASSIGN keyword becomes the first cell of the row, on the current table line.
				if (isAssignToken(node)) {
					currentCol = node;
					if (!nodeTable.setTableEntry(currentRow, currentCol, false)) {
						stopTraverse(true);
					}
				} else if (isCharSymbol(node)) {
					// Returning false keeps the walk out of the operator's children, since
					// performEqualSignOperation has already handled both sides.
					this.performEqualSignOperation(node);
					currentCol = node;
					return false;
				}
				
				return true;
			}
		}

		

		/**
		 * Splits a declaration into cells, joining the tokens from a start-type token up to, but
		 * not including, the end-type token into one compound cell. With DEFINE as start and
		 * VARIABLE as end, DEFINE NEW SHARED VARIABLE x AS INTEGER yields the cell DEFINE NEW
		 * SHARED and then one cell per remaining token.
		 */
		private class TabularFormattingDefineVisitor extends ASTVisitor {

			/**
			 * ctn is the compound being built; compoundTokenInProgress tells whether later tokens
			 * are appended to it; fieldOptionsInProgress marks a compound opened for a
			 * FIELD__OPTIONS clause, which is emptied when written off.
			 */
			private SimpleToken ctn = null;
			private boolean compoundTokenInProgress = false;
			private boolean fieldOptionsInProgress = false;
			private final int endCompoundTokenBefore;
			private final int startCompoundTokenAfter;

			TabularFormattingDefineVisitor(int defineType, int defineKeyword) {
				startCompoundTokenAfter = defineType;
				endCompoundTokenBefore = defineKeyword;
			}

			/**
			 * This method takes a node that is used in a define statement that 
			 * needs to be on the same line as the previous and collapses those
			 * nodes into an artificial compound token
			 * 
			 * @param node
			 */
			@Override
			public boolean visit(SimpleToken node) {
				
				if (!isTokenInMainFile(node))
					return false;
				
				boolean returnValue = true;

				
				// Only the first FIELD__OPTIONS token opens a compound; later ones see
				// compoundTokenInProgress and are appended to it.
				boolean fieldOptions = (node.getParent().getType() == ProgressParserTokenTypes.FIELD__OPTIONS)
										&& !compoundTokenInProgress;
				// A start-type token whose parent is an IDENTIFIER is treated as an ordinary
				// token.
				boolean isParentIdentifier = node.getParent() != null ? node.getParent().getType() == ProgressParserTokenTypes.IDENTIFIER : false;
				
				// if need to start a new compound token
				if ((node.getType() == startCompoundTokenAfter 
								&& !isParentIdentifier)
						|| fieldOptions) {
					fieldOptionsInProgress = fieldOptions;
					// The starting token is not written to the table yet; it waits in ctn until
					// the compound ends.
					ctn = createNewCompoundTokenNode(node);
					compoundTokenInProgress = true;
					return true;
				}
				
				
				// End of the compound token: write it off
				if (compoundTokenInProgress
						&& (node.getType() == endCompoundTokenBefore
								|| node.getType() == ProgressParserTokenTypes.EOS__DOT
								|| (node.getType() == ProgressParserTokenTypes.CHR__DOT && (node.getStartPosition() == id
										.getLength())))) {

					// The compound ends before the end-type token, a statement-ending period, or a
					// period starting exactly at the document length; that ending token is then
					// handled on its own below.
					writeOffCompoundTokenNode();

				}
				
				
				
				// Ignore type EOS__DOT tokens, tokens without a start offset and type CHR__DOT tokens at the document end
				if (node.getType() == ProgressParserTokenTypes.EOS__DOT || node.getTokenStart() == -1
						|| (node.getType() == ProgressParserTokenTypes.CHR__DOT && (node.getStartPosition() == id.getLength()))) {
					return true;
				}
				
				// Have compound token in progress
				if (compoundTokenInProgress) {
					// A token that begins a document line closes the compound and opens a new one,
					// keeping the current fieldOptionsInProgress value, so each continuation line
					// gets its own cell.
					if (isNextLineToken(node)) {
						writeOffCompoundTokenNode();
						ctn = createNewCompoundTokenNode(node);
						compoundTokenInProgress = true;
					} else {
						createDocTextChangeForSpacesInCompoundToken(node,ctn);	
						// The compound spans from its first token to the end of this one, e.g. a
						// compound at 10 and a token at 18 of length 4 give length 12, while its
						// text joins the tokens with single spaces.
						ctn.setLength(node.getLength() + node.getStartPosition() - ctn.getStartPosition());						
						// Type COLON__X__OPTION tokens are appended with no space before them, while others get
						// one space.
						if(node.getType() == ProgressParserTokenTypes.COLON__X__OPTION)
							ctn.setText(ctn.getText()
								+ node.getText());
						else
							ctn.setText(ctn.getText()
								+ " " + node.getText());
						currentCol = ctn;
					}
				} else {
					// Outside a compound each token is its own cell, placed on a new table line
					// when it begins a document line.
					boolean nextLine = isNextLineToken(node);
					currentCol = node;
					if (!nodeTable
							.setTableEntry(currentRow, currentCol,
									nextLine)) {
						stopTraverse(true);
					}
				}
				
				return returnValue;
			}
		
			/**
			 * Write out compound token to a table
			 */
			private void writeOffCompoundTokenNode() {

				// A second call returns at once because ctn is reset to null below; a compound
				// with start -1 is dropped.
				if (ctn == null || ctn.getStartPosition() == -1)
					return;
				
				// If the compound token includes a field option clause
				// we don't actually want to write out the compound token
				if (fieldOptionsInProgress) {
					// The cell is still written, but with length 0 and empty text.
					ctn.setLength(0);
					ctn.setText("");
				}

				compoundTokenInProgress = false;

				boolean nextLineToken = isNextLineToken(ctn);
				currentCol = ctn;
				
				nodeTable.setTableEntry(currentRow, currentCol, nextLineToken);

				ctn = null;

			}

			/**
			 * Another visitor path where we need to pick up the table name
			 * 
			 * @param node
			 */
			public boolean visit(TableName node) {			
				if(!isTokenInMainFile(node))
					return false;
				
				handleTableAndTypeName(node);
				// Returning false keeps the name's child tokens from becoming cells of their own.
				return false;
			}

			@Override
			public boolean visit(TypeName node) {				
				if(!isTokenInMainFile(node))
					return false;
				
				handleTableAndTypeName(node);
				return false;
			}
			
			
			/**
			 * The data type is taken as a single token
			 * 
			 * @param node
			 */
			public boolean visit(ParameterizedType node) {		
				
				if(!isTokenInMainFile(node))
					return false;

				SimpleToken st = null;
				//Treat the data type as is - avoid going deep on the ASTVisitor
				st = new SimpleToken();
				// The whole type becomes one cell, with the node's name as text and the node's own
				// length, parent and type.
				st.setStartPosition(node.getStartPosition());
				st.setText(node.getName());
				st.setLength(node.getLength());
				st.setParent(node.getParent());
				st.setType(node.getType());
				boolean nextLine = isNextLineToken(node);
				currentCol = st;
				if (!nodeTable.setTableEntry(currentRow, currentCol,
						nextLine)) {
					stopTraverse(true);
				}

				return false;
			}
			
		}

		

		/**
		 * Handles one TEMP-TABLE declaration: header tokens only have their spacing reduced, the
		 * table name becomes a cell of the declaration's row, and each FIELD and INDEX declaration
		 * becomes its own row built by a TabularFormattingDefineVisitor. The header, the field
		 * rows and the index rows are each flushed as a separate table with mode 1.
		 */
		private class TabularFormattingTempTableDeclarationVisitor extends
				ASTVisitor {

			private boolean isFirstFieldToken = false;
			private boolean isFirstIndexToken = false;
			/**
			 * The temp-table node that was currentRow on entry; field and index visits overwrite
			 * currentRow and postVisit restores it.
			 */
			private final IASTNode actualCurrentRow;
			/**
			 * Tracks the header tokens of the current line; it is never put into the table and
			 * only marks where the previous token ended for
			 * createDocTextChangeForSpacesInCompoundToken.
			 */
			private SimpleToken ctn = new SimpleToken();
			private boolean isFirstToken = true;

			private TabularFormattingTempTableDeclarationVisitor() {
				actualCurrentRow = currentRow;
			}

			

			/**
			 * Is the token a field token that is a child 
			 * of a field definition node
			 * 
			 * @param node
			 */
			private boolean isFieldToken(IASTNode node) {
				if (node.getType() == ProgressParserTokenTypes.FIELD
						|| node.getType() == ProgressParserTokenTypes.FIELDS) {
					if (node.getParent().getType() == ProgressParserTokenTypes.FIELD__DECLARATION) {
						return true;
					}
				}

				return false;
			}

			/**
			 * Is the token an index token?
			 * 
			 * @param node
			 */
			private boolean isIndexToken(IASTNode node) {
				if (node.getType() == ProgressParserTokenTypes.INDEX
						&& node.getParent().getType() == ProgressParserTokenTypes.INDEX__DECLARATION) {
					return true;
				}
				return false;
			}

			/**
			 * Calculate if a node is considered to be on a new line
			 * 
			 * @param node
			 */
			private boolean isNextLineToken(IASTNode node) {

				boolean returnValue = false;
				
				returnValue = TabularFormattingVisitor.this.isNextLineToken(node);
				
				if (!returnValue){
					// Besides tokens that begin a document line, FIELD/FIELDS tokens under a
					// FIELD__DECLARATION and INDEX tokens under an INDEX__DECLARATION also count
					// as line starts.
					if (isFieldToken(node) || isIndexToken(node))
						returnValue = true;
				}
				
				return returnValue;
			}

			// TEMP-TABLE tokens
			@Override
			public boolean visit(SimpleToken node) {
				
				if (!isTokenInMainFile(node))
					return false;
				
				if (node.getTokenStart() == -1 || node.getType() == ProgressParserTokenTypes.EOS__DOT) {
					return true;
				}

				// Tokens on the same line are appended to ctn after any gap of two or more
				// characters before them is reduced to one space; the first token and any
				// line-starting token open a new compound.
				if (!isFirstToken && !isNextLineToken(node)) {
					createDocTextChangeForSpacesInCompoundToken(node,ctn);
					ctn.setLength(node.getLength() + node.getStartPosition()
							- ctn.getStartPosition());
					if(node.getType() == ProgressParserTokenTypes.COLON__X__OPTION)
						ctn.setText(ctn.getText()
							+ node.getText());
					else
						ctn.setText(ctn.getText()
							+ " " + node.getText());
					
				} else {
					isFirstToken = false;
					ctn = createNewCompoundTokenNode(node);
				}

				return true;
			}

			/**
			 * Another visitor path where we need to pick up the table name
			 * 
			 * @param node
			 */
			public boolean visit(TableName node) {				
				if (!isTokenInMainFile(node)) 
					return false;
				
				handleTableAndTypeName(node);
				
				return false;
			}

			/**
			 * Need to write off the last set of array values (field names,
			 * types)
			 * 
			 * TEMP-TABLE
			 */
			public boolean postVisit(TemptableDeclaration node) {

				// Flushes the rows left by the last field or index declarations, then restores the
				// row so the sibling check in getChanges compares against the temp-table node.
				changes.addAll(nodeTable.processTableEntries(1));
				nodeTable.clear();

				currentRow = actualCurrentRow;
				return true;
			}

			/**
			 * FIELD declaration encountered
			 */
			public boolean visit(FieldDeclaration node) {
				if (!isTokenInMainFile(node))
					return false;
				
				// Only the first field declaration flushes, so the cells gathered before it, such
				// as the table name, are aligned apart from the field rows.
				if (!isFirstFieldToken) {
					isFirstFieldToken = true;
					changes.addAll(nodeTable.processTableEntries(1));
					nodeTable.clear();
				}
				currentRow = node;

				// Start and end type are both FIELD__DECLARATION.
				TabularFormattingDefineVisitor fieldVisitor = new TabularFormattingDefineVisitor(
						ProgressParserTokenTypes.FIELD__DECLARATION, ProgressParserTokenTypes.FIELD__DECLARATION);
				node.accept(fieldVisitor);
				fieldVisitor.writeOffCompoundTokenNode();

				return false;
			}

			/**
			 * INDEX declaration encountered
			 */
			public boolean visit(IndexDeclaration node) {

				if (!isTokenInMainFile(node))
					return false;
				
				// The first index flushes the field rows, so the indexes form a table of their
				// own.
				if (!isFirstIndexToken) {
					isFirstIndexToken = true;
					changes.addAll(nodeTable.processTableEntries(1));
					nodeTable.clear();
				}
				currentRow = node;

				TabularFormattingDefineVisitor fieldVisitor = new TabularFormattingDefineVisitor(
						ProgressParserTokenTypes.INDEX, ProgressParserTokenTypes.INDEX__FIELD);
				// As in the field case, the index's open compound token is written off here.
				node.accept(fieldVisitor);
				fieldVisitor.writeOffCompoundTokenNode();

				return false;
			}

			
		}
		
		/**
		 * Statements queued during the walk, in visit order; getChanges processes them in this
		 * order.
		 */
		private List<IASTNode> nodes = new LinkedList<IASTNode>();
		private final IRegion textSelection;
		private final IDocument id;
		private final ITabularFormat nodeTable;
		/**
		 * currentRow is the node whose row receives new cells; currentCol is the last cell added.
		 */
		private IASTNode currentRow = null;
		private IASTNode currentCol = null;
		/**
		 * Collects every edit, both from table flushes and from reducing spaces inside compound
		 * cells.
		 */
		private final List<DocTextChange> changes = new ArrayList<DocTextChange>();

		TabularFormattingVisitor(IRegion textSelection, IDocument id) {

			this.id = id;
			nodeTable = new NodeTable();

			// A null selection becomes an empty region at offset 0.
			if (textSelection == null) {				
				this.textSelection = new Region(0,0);
			} else {				
				this.textSelection = textSelection;
			}
		}

		private void addToList(IASTNode node) {

		if (node.isTokenInMainFile())
			nodes.add(node);

		}

		/**
		 * Expects the accept walk to have filled nodes already.
		 */
		public List<DocTextChange> getChanges() {

			nodeTable.clear();

			// Stays 0 only when nodes is empty, so the final flush then uses mode 0.
			int formattingMode = 0;

			for (IASTNode node : nodes) {
				int nodeType = node.getType();

				// Flushes the previous run with the previous statement's mode, since
				// formattingMode is only updated after this call.
				processTableEntries(node, formattingMode);

				currentRow = node;

				// Look inside the statement
			switch (nodeType) {

			case ProgressParserTokenTypes.ASSIGN:

				TabularFormattingAssignVisitor tfav = new TabularFormattingAssignVisitor();
				
				node.accept(tfav);

				// ASSIGN statements and temp tables use mode 2, buffer and variable declarations
				// mode 1.
				formattingMode = 2;

				break;
				
			case ProgressParserTokenTypes.BUFFER__DECLARATION:
				
				// The compound runs from DEFINE up to BUFFER.
				TabularFormattingDefineVisitor tfbdv = new TabularFormattingDefineVisitor(
						ProgressParserTokenTypes.DEFINE, ProgressParserTokenTypes.BUFFER);
				
				node.accept(tfbdv);
				
				formattingMode = 1;

				break;

			// DEFINE statements
			case ProgressParserTokenTypes.VARIABLE__DECLARATION:
				
				// Skip the statement when its first child is the type VAR token
				if(node.getFirstChild1() != null && node.getFirstChild1().getType() == ProgressParserTokenTypes.VAR)
					continue;
				
				TabularFormattingDefineVisitor tfdv;
				
				// When a type VAR child exists, the compound token ends before VAR instead of VARIABLE.
				if(node.getChild(ProgressParserTokenTypes.VAR) != null)
					tfdv = new TabularFormattingDefineVisitor(
						ProgressParserTokenTypes.DEFINE, ProgressParserTokenTypes.VAR);
				else
					tfdv = new TabularFormattingDefineVisitor(
						ProgressParserTokenTypes.DEFINE, ProgressParserTokenTypes.VARIABLE);


				node.accept(tfdv);
				// Writes off a compound still open when the statement's tokens run out.
				tfdv.writeOffCompoundTokenNode();
				formattingMode = 1;

				break;

			// TEMP-TABLE 
			case ProgressParserTokenTypes.TEMP__TABLE__DECLARATION:

				TabularFormattingTempTableDeclarationVisitor tfttdv = new TabularFormattingTempTableDeclarationVisitor();

				node.accept(tfttdv);

				formattingMode = 2;
				break;

			// Any other statement type is only reported
			default:
				System.out.println("Unknown type found !!!");
			}
		}

		// The last run is flushed with the mode of the last statement type handled.
		changes.addAll(nodeTable.processTableEntries(formattingMode));

		nodeTable.clear();

		return changes;

	}

	private boolean isNextLineToken(IASTNode node){
		
		// Decided by DocumentUtilities.isFirstTokenOnLine against the formatted document.
		return DocumentUtilities.isFirstTokenOnLine(id, node);
	
	}
	
	private void processTableEntries(IASTNode node,
			int formattingMode) {

		// Starts a new table unless node is the next sibling of currentRow and of the same type,
		// e.g. two adjacent variable declarations share one table while a statement of another
		// type between them splits it. Nothing is flushed for the first statement, when currentRow
		// is null.
		if (currentRow != null) {
			if (currentRow.getType() != node.getType()
					|| currentRow.getNextSibling1() != node) {
				changes.addAll(nodeTable.processTableEntries(formattingMode));
				nodeTable.clear();
			}
		}
	}

	/**
	 * Returns c repeated times, e.g. ('~', 3) gives ~~~; a count of zero or less gives an empty
	 * string.
	 */
	private String repeatChar(char c, int times) {

		if (times < 0) {
			return "";
		}
		// 0-length string is treated OK
		StringBuffer sb = new StringBuffer(times);
		for (int i = 0; i < times; i++) {
			sb.append(c);
		}

		return sb.toString();
	}

		private void stopTraverse(boolean flag) {

			done = true;// terminate search

		}

		/**
		 * A buffer declaration inside the selection is queued whole and its children are not
		 * visited.
		 */
		public boolean visit(BufferDeclaration node) {

			if (isTokenInMainFile(node)
					&& testRegion(textSelection, node)) {
				addToList(node);
			}
			return false;
		}

		@Override
		public boolean visit(SimpleToken node) {

			if (!isTokenInMainFile(node))
				return false;
			
			// Stop once a token lies past the end of the selection
				if(currentRow == null
						&& node.getStartPosition() > textSelection.getOffset()
						+ textSelection.getLength()){
				// currentRow stays null during the collecting walk, so the first token past the
				// end of the selection stops it.
				stopTraverse(false);
				return false;
			}

			if (testRegion(textSelection, node)) {

				switch (node.getType()) {
				case ProgressParserTokenTypes.ASSIGN:
					// Only ASSIGN tokens are queued, and no token's children are visited.
					addToList(node);
					return false;
					
				default:
					break;
				}
			}

			return false;
		}

		
		public boolean visit(TemptableDeclaration node) {

			if(isTokenInMainFile(node)
					&& testRegion(textSelection, node)){
				addToList(node);
			}
			
			return false;
		}

		
		public boolean visit(VariableDeclarationStatement node) {

			if(isTokenInMainFile(node)
					&& testRegion(textSelection, node)){
				addToList(node);
			}
			
			return false;
		}
				
		/**
		 * Another visitor path where we need to pick up the table or type name
		 * 
		 * @param node
		 */
		private void handleTableAndTypeName(IASTNode node) {

			// The name becomes one cell of spaces as long as the name, e.g. a 7-character name
			// gives 7 spaces, so it keeps its width in the column without its text being used.
			SimpleToken st = null;
			//Treat the table name as is - avoid going deep on the ASTVisitor
			st = new SimpleToken();
			st.setStartPosition(node.getStartPosition());
			st.setText(repeatChar(' ', node.getLength()));
			st.setLength(node.getLength());
			st.setParent(node.getParent());
			boolean nextLine = isNextLineToken(node);
			currentCol = st;
			if (!nodeTable
					.setTableEntry(currentRow, currentCol, nextLine)) {
				stopTraverse(true);
			}
		}
		
		/**
		 * Replaces the gap between the end of compound ctn and node with one space when it is two
		 * or more characters wide; a one-character gap is left alone. E.g. ctn at 10 with length 6
		 * and node at 19 give a gap of 3.
		 */
		private void createDocTextChangeForSpacesInCompoundToken(IASTNode node, IASTNode ctn){
			
			int nextNodeStartPosition = node.getStartPosition();
			int prevNodeEndPosition = ctn.getStartPosition()
					+ ctn.getLength();

			int len = nextNodeStartPosition - prevNodeEndPosition;
			// If ctn's length runs past node's start, the end is recomputed from the length of
			// ctn's text instead.
			if (len < 0) {
				prevNodeEndPosition = ctn.getStartPosition()
						+ ctn.getText().length();
				len = nextNodeStartPosition - prevNodeEndPosition;
			}

			if (len > 1) {
				// Node positions count from 1, so the gap starts one character before the
				// computed end in the document.
				DocTextChange dtc = new DocTextChange(new Position(prevNodeEndPosition - 1,
						len), " ");
				changes.add(dtc);
			}
			
		}

		/**
		 * Create a compound token node
		 * 
		 * @param node
		 */
		private SimpleToken createNewCompoundTokenNode(IASTNode node){
			
			// The copy takes the node's start, text, length and parent but not its type, so later
			// changes to the compound leave the node itself untouched.
			SimpleToken ctn = new SimpleToken();
			ctn.setStartPosition(node.getStartPosition());
			ctn.setText(node.getText());
			ctn.setLength(node.getLength());
			ctn.setParent(node.getParent());
			
			return ctn;
		}
		
	}

	public TabularFormattingChangeGatherer() {
		super();
	}

	@Override
	public DocTextChange[] getFormatChanges(IASTNode node, IRegion textSelection, IDocument doc) {
		
		// Stays null, rather than an empty array, when node is null.
		DocTextChange[] returnValue = null;
		
		if(node != null){
			
			TabularFormattingVisitor vdv = new TabularFormattingVisitor(
					textSelection, doc);
			
			node.accept(vdv);
			
			List<DocTextChange> changes = vdv.getChanges();
			
			returnValue = changes.toArray(new DocTextChange[changes.size()]);
		}
		
		return returnValue;
	}

	private boolean isTokenInMainFile(ASTNode node){
		// A node counts as in the main file only when it has no include token.
		if(node.getIncludeToken() == null)
			return true;
		return false;
	}
}
