/*
 * Walks the parsed tree of one source from the compilation unit down through its statements and
 * blocks, and collects the data in scope at one offset as DataContext entries. It records tables
 * named in FOR, DO, REPEAT, PRESELECT, FIND and CREATE, OF relations, defined and opened queries,
 * and BREAK BY ranges. setOffset fixes the test position, and checkBounds throws
 * ReachedBoundsException at the first checked node that starts after it. Each rule method takes
 * the current node, matches the shape it expects, calls the rules for its parts and leaves the
 * node to resume at in _retTree. Blocks push a list onto a stack of scopes with beginScope or
 * beginProcedureScope, and an END statement pops it through endScope, which carries FIND and
 * CREATE entries to the enclosing list. getDataContexts flattens whatever lists are still on the
 * stack.
 */
package com.daltelin.pdt.core.ast.analyze;

import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.model.IASTNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Data Context Tree Walker
 * 
 * This is used to walk the tree from a test position to find the in-scope data
 */
public class DCWalker extends TreeParser      implements DCWalkerTokenTypes
{
	
	// Current offset we are parsing
	int doff = 0; 	
	
	int count = 0;
	int nesting = 0;
	int mask = 0;
	
	int mark = 0;
	
	/**
	 * True while procTemp is a procedure-scope list on the stack: type 290 from the constructor or
	 * beginMainProcedureScope, or type 190 from beginProcedureScope. endScope clears it when it
	 * pops a list headed by type 190. checkProcedureScope then opens or reuses a type 290 list
	 * before the next FIND, CREATE or query writes to procTemp.
	 */
	boolean procedureScope = false;
	// State variables for break analysis
	boolean breakFound = false;
	String brkByExpn =null; // expression of break by clause

	// Temporary List, created and modified throughout the walk.	
	private List procTemp = new ArrayList<DataContext>();
	// Temporary List, created and modified throughout the walk.	
	private List temp = new ArrayList<DataContext>(); 

	/**
	 * Flattens the scope stack into a new Stack. Stack iterates from the bottom, so scopes come in
	 * the order they were pushed, and entries keep their insertion order within each scope. The
	 * last element, the top of the result, is therefore the newest entry of the innermost open
	 * scope. Lists that endScope has already popped are not included, and neither are entries that
	 * add wrote into a temp list that is not on the stack.
	 */
	public Stack<DataContext> getDataContexts()
	{
		Stack<DataContext> blockSuggestions = new Stack<DataContext>();
		
		// The loops copy references, not entries. The DataContext objects are the same ones held
		// in the walker's lists, so changing one through the result also changes it there.
		for(List<DataContext> data : blockSuggestionsTemp )
		{
			for(DataContext context : data)
			{
				blockSuggestions.add(context);
			}
		}
		return blockSuggestions;
	}	

	/**
	 * Stack of scope lists. The bottom list is the one the constructor pushes, headed by a type
	 * 290 entry. beginScope, beginProcedureScope and beginMainProcedureScope push more lists, and
	 * endScope pops them. When a list's first entry has type 190 or 290, endScope and
	 * isMainProcedureScope use it to tell what kind of scope the list is.
	 */
	private Stack<List<DataContext>> blockSuggestionsTemp = new Stack<List<DataContext>>(); 

	/**
	 * Sets the test position that checkBounds compares token starts against. A node counts as past
	 * the position only when its start is strictly greater, so a node that starts exactly at the
	 * offset is still walked. The default is 0, so without this call the walk stops at the first
	 * checked node that starts after offset 0.
	 */
	public void setOffset(int offset)
	{
		doff = offset;
	}
	
	/**
	 * Appends to temp, the list of the innermost block scope, not to procTemp. A sourceType of -1
	 * selects the three-argument DataContext constructor, so this class sets no source type on
	 * that entry. Any other value is stored: 180 from FIND or 181 from CREATE inside a nested
	 * block, for example. add(50, 0, 180, "customer") appends an entry that endScope later carries
	 * to the enclosing list.
	 */
	public void add(int type, int subType, int sourceType, String dataVal)
	{	
		DataContext data = null;
		if(sourceType == -1) 
			data = new DataContext(type, subType, dataVal);
		else
			data = new DataContext(type, subType, sourceType, dataVal); 
		
		temp.add(data);
	}

	/**
	 * Records a table with type 50, subtype 0 and source type 180 in procTemp, the current
	 * procedure-scope list, not in temp. FIND and CREATE outside a nested block come here, and so
	 * does every OF table of a FIND. The entry therefore belongs to the procedure scope rather
	 * than to the innermost block.
	 */
	private void addTableTypeFromFind(String tableName) {
		DataContext data = new DataContext(50, 0, 180, tableName);
		procTemp.add(data);
	}
	
	/**
	 * Appends a type 10 entry with no source type to temp. Like every temp entry without source
	 * type 180 or 181, it is dropped when endScope pops its list.
	 */
	private void addFieldType(String fieldReference) {
		DataContext context = new DataContext(10, 0, fieldReference);
		temp.add(context);
	}

	/**
	 * Query entries differ only in subtype: 101 when define is true (DEFINE QUERY, from
	 * query__dec) and 102 otherwise (OPEN QUERY, from opnqry__st). Both get type 100 and source
	 * type 180 and go to procTemp. That is why both callers run checkProcedureScope first: a
	 * procedure-scope list must be on the stack before the entry is added.
	 */
	private void addQueryType(String queryName, boolean define) {
		DataContext context = null;
		if(define) {
			context = new DataContext(100, 101, 180, queryName); // Query type
		}
		else {
			context = new DataContext(100, 102, 180, queryName); // Query type
		}
		procTemp.add(context);
	}

	
	/**
	 * Adds a type 20 entry whose start offset and length come from one BY expression. bk__mod sets
	 * breakFound on BREAK and clears it once its BY clause has been walked. BY nodes nested inside
	 * that first clause are therefore recorded. A later BY clause that is a sibling node is walked
	 * after the flag is cleared and records nothing.
	 */
	private void addBreakBy(int startOffset, int offsetLen)
	{
		// Only record the break-by range once a BREAK BY has been found
		if(breakFound)
		{
			DataContext dataContext = new DataContext(20, 0, "");
			dataContext.setStartOffset(startOffset);		
			dataContext.setOffsetLength(offsetLen);
			temp.add(dataContext);	
		}
	}
	
	public void remove(String s)
	{
		temp.remove(s);	
	}
	
	/**
	 * Opens a block scope. A new empty list becomes temp and is pushed, so every later add lands
	 * in it until the scope changes. procTemp is left alone, so FIND entries outside nested blocks
	 * and query entries still go to the procedure list. DO, REPEAT, FOR, CASE, CATCH, FINALLY,
	 * EDITING and the TRIGGERS phrase call this. end__statement__st calls endScope when it walks
	 * an END statement.
	 */
	public void beginScope()
	{
		// Push new list onto stack
		temp = new ArrayList<DataContext>();
		blockSuggestionsTemp.push(temp);
	}
	
	/**
	 * Closes the innermost scope. A list headed by type 190 ends a procedure: procedureScope turns
	 * false and the method returns at once, leaving temp and procTemp as they are. A list headed
	 * by type 290 is kept and the list beneath it is closed instead. Any other non-empty list has
	 * its source type 180 and 181 entries appended to the new top. An empty popped list is simply
	 * dropped.
	 */
	public void endScope()
	{		
		// pop on an empty Stack would throw EmptyStackException. An END statement walked when no
		// scope is left therefore changes nothing.
		if (blockSuggestionsTemp.isEmpty()) {
			return;
		}

		List<DataContext> poppedList = blockSuggestionsTemp.pop();

		if (poppedList.size() > 0) {
			DataContext context = poppedList.get(0);

			// Procedure, method, function, constructor, destructor, class and accessor bodies
			// start with a type 190 entry. Popping one drops all of its entries, none carried up,
			// and the early return skips the update of temp below.
			if (context.getType() == 190) {
				procedureScope = false;
				return;
			}

			// Example: popping [T (source 180), U (source 181), V (another source type)] from
			// above a DO list appends T and U to that DO list and drops V. FIND and CREATE tables
			// of an inner block thus stay visible in the outer block, while FOR and OF tables end
			// with their block.
			if (!isMainProcedureScope(context)) {
				// Keep entries of source type 180 or 181 in the enclosing scope
				for (DataContext c : poppedList) {
					if (c.getSourceType() == 180 || c.getSourceType() == 181) {
						// size() - 1 is the new top after the pop, the same list that peek returns
						// below.
						blockSuggestionsTemp.get(blockSuggestionsTemp.size() - 1).add(c);
					}
				}
			} else {
				/* Close the enclosing scope as well, then put the
				 * main procedure scope back on top
				 */
				endScope();
				// A popped main list (type 290) is not closed itself. The recursive call closes
				// the list beneath it, carrying that list's 180 and 181 entries further down, and
				// then the main list is pushed back on top. Example: stack [P(290), D, M(290)]
				// with M popped becomes [P, M], and D's FIND and CREATE entries are appended to P.
				blockSuggestionsTemp.push(poppedList);
			}
		}

		// peek is read after any push-back, so in the main-list case the top is the main list
		// again and temp stays as it was. temp follows the top only when the top is non-empty and
		// not a main list. After a block that sat directly on a main list is closed, temp still
		// refers to the popped list, so isNestedScope reports false until the next beginScope.
		List<DataContext> currScope = blockSuggestionsTemp.peek();

		if (currScope.size() > 0 && !isMainProcedureScope(currScope.get(0))) {
			temp = currScope;
		}
	}
	
	/**
	 * Makes sure procTemp is a procedure-scope list on the stack before FIND, CREATE or a query
	 * writes to it. Nothing happens while procedureScope is true. Otherwise
	 * beginMainProcedureScope reuses or pushes a type 290 list.
	 */
	private void checkProcedureScope() {
		if(procedureScope == false) {
			beginMainProcedureScope();
		}
	}
	
	/**
	 * Points procTemp at a type 290 list and sets procedureScope. temp is not touched, so block
	 * entries keep going to the current block list. Example: after a procedure's END pops its 190
	 * list, the top is the constructor's main list, which is reused here instead of stacking a
	 * second main list.
	 */
	public void beginMainProcedureScope()
	{
		// Reuse the main procedure scope if it is already on top of the stack.
		int size = blockSuggestionsTemp.size();
		if(size > 0)
		{
			List<DataContext> list = blockSuggestionsTemp.get(size - 1);
			// The null check and size() > 0 keep get(0) from failing on an empty block list. An
			// empty top therefore gets a new main list pushed over it, not reused.
			if(list!=null && list.size()>0)
			{
				if(isMainProcedureScope(list.get(0)))
				{
					procTemp = list;
					procedureScope = true;
					return;
				}
			}
		}
		
		// A fresh list, not the old procTemp, so entries of an earlier procedure scope are not
		// mixed into the new one.
		procTemp = new ArrayList<DataContext>();
		blockSuggestionsTemp.push(procTemp);
		// Type 290 with the value PROCEDURE marks the list as a main procedure scope for
		// isMainProcedureScope and endScope.
		DataContext contxt=new DataContext(290, 0, "PROCEDURE");
		procTemp.add(contxt);
		procedureScope = true;
	}
	
	/**
	 * True only for an entry of type 290, the marker that the constructor and
	 * beginMainProcedureScope put first in their lists. A null entry or a type 190 marker gives
	 * false.
	 */
	private boolean isMainProcedureScope(DataContext context) {
		if(context != null) {
			if(context.getType() == 290) {
				return true;
			}
			
			return false;
		}
		
		return false;
	}

	/**
	 * True when temp is one of the lists on the stack. That holds from a beginScope until an
	 * endScope leaves temp on a popped list. Stack.contains compares with equals, and ArrayList
	 * equality compares element by element, so a list off the stack that equals one on it also
	 * counts. At top level before any beginScope, temp is the list made with the field and never
	 * pushed, so FIND and CREATE there go to procTemp unless an equal list is on the stack.
	 */
	private boolean isNestedScope() {
		if(blockSuggestionsTemp.contains(temp)) { // Nested
			return true;
		}
		
		return false;

	}
 
	/**
	 * Opens the scope of a procedure, function, method, constructor, destructor, class body or
	 * property accessor. It pushes a new list headed by a type 190 PROCEDURE entry and makes it
	 * procTemp, so FIND, CREATE and query entries of that body collect there. temp is not changed.
	 * The matching END pops the list through endScope, which drops its entries and clears
	 * procedureScope.
	 */
	public void beginProcedureScope()
	{
		procTemp = new ArrayList<DataContext>();
		blockSuggestionsTemp.push(procTemp);
		// Type 190 rather than 290: endScope treats a 190 list as the end of a procedure and
		// discards it, while a 290 list is kept on top.
		DataContext contxt=new DataContext(190, 0, "PROCEDURE");
		procTemp.add(contxt);
		procedureScope = true;
	}
	/**
	 * Throws ReachedBoundsException with the node's start when that start is greater than doff. A
	 * null node passes. FILE__REF nodes and nodes carrying an include token are never compared, so
	 * they cannot stop the walk. Example: with doff 120, a node starting at 150 throws with 150,
	 * and a node starting at 120 passes.
	 */
	public void checkBounds(ASTNode node)
	{
		if(node != null && node.getType() != ProgressParserTokenTypes.FILE__REF && node.getIncludeToken() == null) {
			int off = node.getTokenStart();
		// A negative start falls back to the first child that has a real token. Example: start -1,
		// first real child at 90, doff 120: off becomes 90 and the node passes. When no such child
		// exists, off stays negative and the node passes.
		if(off < 0)
		{
			//if node does not have any startOffset then take the token start
			//of its first child which has a token associated with it
			IASTNode realChild=node.getFirstChildRealToken();
			if(realChild != null){
				off=realChild.getTokenStart();
			}
		}
		
		// The test is strictly greater, so a node that starts exactly at doff is still inside the
		// walked range.
		if(off > doff)
		{	
			throw new ReachedBoundsException(off);
		}
		}
	}
	
/**
 * Records a table in temp with type 50 and no source type. FOR, DO FOR, PRESELECT and OF relations
 * use this form. endScope carries only source types 180 and 181, so these entries end when their
 * block closes.
 */
private void addTableType(String tableName)
{
	this.add(50, 0, -1, tableName); // No type defined
}

/**
 * Records a table in temp with the given source type. FIND passes 180 and CREATE passes 181 when
 * inside a nested block, and endScope carries both kinds to the enclosing list.
 */
private void addTableType(String tableName, int sourceType)
{
	this.add(50, 0, sourceType, tableName);
}

/**
 * The walk starts with one scope on the stack: the field-initialised procTemp, headed by a type
 * 290 entry, which makes it the main procedure scope. procedureScope starts true, so the first
 * FIND, CREATE or query uses this list without pushing another. temp is not pushed here.
 */
public DCWalker(){

	// Push on our top-level procedure list.
	blockSuggestionsTemp.push(procTemp);
	DataContext contxt=new DataContext(290, 0, "PROCEDURE");
	procTemp.add(contxt);
	procedureScope = true;

	// tokenNames lets the TreeParser turn token types into names in error messages, looking each
	// type up as an index into _tokenNames.
	tokenNames = _tokenNames;
}
/**
 * Entry rule: the root must be COMPILATION__UNIT, and its children are walked as statements. The
 * saved root is then used to step past the whole unit. Every rule with a subtree repeats this
 * save, descend, restore and step pattern. Whatever the children consume, the caller resumes at
 * the root's next sibling through _retTree.
 */
public final void openedge__unit(AST _t) throws RecognitionException {
		
		// Each rule's _AST_in local holds the node the rule starts at, with ASTNULL turned into
		// null. statement, the block rules and end__statement__st pass theirs to checkBounds.
		ASTNode openedge__unit_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t111 = (ASTNode)_t;
			ASTNode tmp1_AST_in = (ASTNode)_t;
			// match throws MismatchedTokenException for any other type. The catch below then
			// reports the error and skips a sibling, so a wrong root costs only that node.
			match(_t,ProgressParserTokenTypes.COMPILATION__UNIT);
			_t = _t.getFirstChild();
			statements(_t);
			_t = _retTree;
			_t = __t111;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			// Error recovery used by every rule: the error is reported, one sibling is skipped
			// from wherever _t stopped, and _retTree is still set, so the caller goes on walking.
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		// Every rule ends by storing in _retTree the node where it stopped, and callers copy it
		// back into their own _t right after each call.
		_retTree = _t;
	}
	
	/**
	 * Walks siblings one statement at a time and stops at the first node outside the statement
	 * range, usually the end of the sibling list.
	 */
	public final void statements(AST _t) throws RecognitionException {
		
		ASTNode statements_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			_loop122:
			do {
				// A null _t is replaced by ASTNULL so that getType can be read. ASTNULL has the
				// type NULL_TREE_LOOKAHEAD, which lies below the range and ends the loop.
				if (_t==null) _t=ASTNULL;
				// Going by _tokenNames, the range from SAX__READER to SKIP__GROUP__DUPLICATES
				// takes in every entry after NULL_TREE_LOOKAHEAD. The loop therefore ends when the
				// siblings run out rather than at some particular token.
				if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop122;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Checks bounds on the statement node first, so a statement that starts after the offset
	 * throws before it adds anything. The types listed below go to da__statement. Any other type
	 * in range is skipped whole by any__token, children included, so expressions and statements
	 * without a rule add nothing.
	 */
	public final void statement(AST _t) throws RecognitionException {
		
		ASTNode statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			
			checkBounds(statement_AST_in);
			
			
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.ABL__STATEMENT:
			case ProgressParserTokenTypes.CASE__BLOCK:
			case ProgressParserTokenTypes.CATCH__BLOCK:
			case ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION:
			case ProgressParserTokenTypes.CREATE__WIDGET:
			case ProgressParserTokenTypes.DESTRUCTOR__DECLARATION:
			case ProgressParserTokenTypes.DO__BLOCK:
			case ProgressParserTokenTypes.END__STATEMENT:
			case ProgressParserTokenTypes.FIELD__STATEMENT:
			case ProgressParserTokenTypes.FINALLY__BLOCK:
			case ProgressParserTokenTypes.FOR__BLOCK:
			case ProgressParserTokenTypes.FUNCTION__DECLARATION:
			case ProgressParserTokenTypes.IF__THEN__STATEMENT:
			case ProgressParserTokenTypes.METHOD__DECLARATION:
			case ProgressParserTokenTypes.PARAMETER__DECLARATION:
			case ProgressParserTokenTypes.PROCEDURE__DECLARATION:
			case ProgressParserTokenTypes.PROPERTY__DECLARATION:
			case ProgressParserTokenTypes.QUERY__STATEMENT:
			case ProgressParserTokenTypes.QUERY__DECLARATION:
			case ProgressParserTokenTypes.REPEAT__BLOCK:
			case ProgressParserTokenTypes.TRIGGER__BLOCK:
			case ProgressParserTokenTypes.TYPE__DECLARATION:
			case ProgressParserTokenTypes.UI__DECLARATION:
			case ProgressParserTokenTypes.VARIABLE__DECLARATION:
			{
				da__statement(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					// any__token moves to the next sibling without descending. This is how
					// statements without a rule in this walker are passed over.
					any__token(_t);
					_t = _retTree;
				}
				else {
					// Reached only for types outside the range, such as ASTNULL when OTHERWISE is
					// the last child. The catch reports the error and advances.
					throw new NoViableAltException(_t);
				}
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the statement node's type to the rule for that construct. statement and
	 * block__body route exactly these types here, so their case lists and this switch must stay
	 * the same. A type without a case throws NoViableAltException, which the catch turns into a
	 * report and a skip.
	 */
	public final void da__statement(AST _t) throws RecognitionException {
		
		ASTNode da__statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.ABL__STATEMENT:
			{
				abl__stmt(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.CASE__BLOCK:
			{
				case__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.CATCH__BLOCK:
			{
				catch__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION:
			{
				constructor__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.CREATE__WIDGET:
			{
				cr__widget(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.DESTRUCTOR__DECLARATION:
			{
				destructor__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.DO__BLOCK:
			{
				do__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.END__STATEMENT:
			{
				end__statement(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.FIELD__STATEMENT:
			{
				fld__stmt(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.FINALLY__BLOCK:
			{
				finally__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.FOR__BLOCK:
			{
				for__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.FUNCTION__DECLARATION:
			{
				func__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.IF__THEN__STATEMENT:
			{
				if__then__else(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.METHOD__DECLARATION:
			{
				method__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.PARAMETER__DECLARATION:
			{
				parm__def(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.PROCEDURE__DECLARATION:
			{
				procedure__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.PROPERTY__DECLARATION: {
				propdef(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.QUERY__STATEMENT:
			{
				qry__stmt(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.QUERY__DECLARATION:
			{
				define__query(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.REPEAT__BLOCK:
			{
				repeat_block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.TRIGGER__BLOCK:
			{
				trigger__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.TYPE__DECLARATION:
			{
				class__dec(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.UI__DECLARATION:
			{
				ui__dec(_t);
				_t = _retTree;
				break;
				}
			case ProgressParserTokenTypes.VARIABLE__DECLARATION:
			{
				var__def(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Consumes exactly one node and leaves its subtree unvisited. Only a real null throws, as
	 * MismatchedTokenException.
	 */
	public final void any__token(AST _t) throws RecognitionException {
		
		ASTNode any__token_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) throw new MismatchedTokenException();
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches an END__STATEMENT subtree. The END child is optional. An END__STATEMENT without
	 * children is accepted without closing a scope. Only when END is present does
	 * end__statement__st run, which checks bounds and calls endScope.
	 */
	public final void end__statement(AST _t) throws RecognitionException {
		
		ASTNode end__statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			ASTNode __t118 = (ASTNode)_t;
			ASTNode tmp2_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.END__STATEMENT);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case ProgressParserTokenTypes.END:
			{
				end__statement__st(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			// Restores the END__STATEMENT root so the walk resumes after it, whatever
			// end__statement__st consumed.
			_t = __t118;
			_t = _t.getNextSibling();
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches TYPE__DECLARATION and hands its children to class__block, which opens one procedure
	 * scope for the whole class body.
	 */
	public final void class__dec(AST _t) throws RecognitionException {
		
		ASTNode class__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t200 = (ASTNode)_t;
			ASTNode tmp3_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.TYPE__DECLARATION);
			_t = _t.getFirstChild();
			class__block(_t);
			_t = _retTree;
			_t = __t200;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}


	/**
	 * Constructor: constructordef walks the header, an optional delimiter follows, and then
	 * beginProcedureScope opens the body scope before the body statements. Because the scope opens
	 * after the header, nothing in the header is recorded in it. The END statement among the body
	 * statements pops it.
	 */
	public final void constructor__block(AST _t) throws RecognitionException {
		
		ASTNode constructor__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t116 = (ASTNode)_t;
			ASTNode tmp4_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION);
			_t = _t.getFirstChild();
			constructordef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// The delimiter is optional. Any other type from NULL_TREE_LOOKAHEAD on, ASTNULL
			// included, is left for the body loop, and only types below that range throw.
			if (_t.getType() == ProgressParserTokenTypes.EOS__COLON || _t.getType() == ProgressParserTokenTypes.EOS__DOT) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES) {
				throw new NoViableAltException(_t);
			}
			}
			beginProcedureScope();
			{
			_loop119:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop119;
				}
				} while (true);
			}
			_t = __t116;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * Same shape as constructor__block with destructordef as the header: an optional delimiter,
	 * then a procedure scope over the body statements, which the END statement inside the body
	 * pops.
	 */
	public final void destructor__block(AST _t) throws RecognitionException {
		
		ASTNode destructor__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t106 = (ASTNode)_t;
			ASTNode tmp5_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.DESTRUCTOR__DECLARATION);
			_t = _t.getFirstChild();
			destructordef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			if (_t.getType() == ProgressParserTokenTypes.EOS__COLON || _t.getType() == ProgressParserTokenTypes.EOS__DOT) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES) {
				throw new NoViableAltException(_t);
			}
			}
			beginProcedureScope();
			{
			_loop109:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop109;
				}
				} while (true);
			}
			_t = __t106;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks DEFINE [modifiers] PROPERTY name [AS [CLASS] type] [FIELD__OPTIONS] [accessors]
	 * [TRIGGER__PHRASE] [delimiter]. Only the accessors, walked by setget__block, can record
	 * entries, each in its own procedure scope. The trigger phrase is matched as one node and not
	 * walked into.
	 */
	public final void propdef(AST _t) throws RecognitionException {
		
		ASTNode property__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t127 = (ASTNode)_t;
			ASTNode tmp6_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.PROPERTY__DECLARATION);
			_t = _t.getFirstChild();
			ASTNode tmp7_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.DEFINE);
			_t = _t.getNextSibling();
			{
			_loop209:
			do {
				// Access modifiers, STATIC, FINAL, ABSTRACT and OVERRIDE are taken in any order
				// and number. The first other type ends the loop and must then be PROPERTY.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case ProgressParserTokenTypes.PRIVATE:
				case ProgressParserTokenTypes.PUBLIC:
				case ProgressParserTokenTypes.PROTECTED:
				case ProgressParserTokenTypes.PACKAGE__PROTECTED:
				case ProgressParserTokenTypes.PACKAGE__PRIVATE:
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case ProgressParserTokenTypes.PRIVATE:
					{
						ASTNode tmp8_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.PRIVATE);
						_t = _t.getNextSibling();
						break;
					}
					case ProgressParserTokenTypes.PUBLIC:
					{
						ASTNode tmp9_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.PUBLIC);
						_t = _t.getNextSibling();
						break;
					}
					case ProgressParserTokenTypes.PROTECTED:
					{
						ASTNode tmp10_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.PROTECTED);
						_t = _t.getNextSibling();
						break;
					}
					case ProgressParserTokenTypes.PACKAGE__PROTECTED:
					{
						ASTNode tmp11_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.PACKAGE__PROTECTED);
						_t = _t.getNextSibling();
						break;
					}
					case ProgressParserTokenTypes.PACKAGE__PRIVATE:
					{
						ASTNode tmp12_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.PACKAGE__PRIVATE);
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					break;
				}
				case ProgressParserTokenTypes.STATIC:
				case ProgressParserTokenTypes.FINAL:
				case ProgressParserTokenTypes.ABSTRACT:
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case ProgressParserTokenTypes.STATIC:
					{
						ASTNode tmp13_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.STATIC);
						_t = _t.getNextSibling();
						break;
					}
					case ProgressParserTokenTypes.FINAL:
					{
						ASTNode tmp14_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.FINAL);
						_t = _t.getNextSibling();
						break;
					}
					case ProgressParserTokenTypes.ABSTRACT:
					{
						ASTNode tmp15_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.ABSTRACT);
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					break;
				}
				case ProgressParserTokenTypes.OVERRIDE:
				{
					ASTNode tmp16_AST_in = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.OVERRIDE);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					break _loop209;
				}
				}
			} while (true);
			}
			ASTNode tmp20_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.PROPERTY);
			_t = _t.getNextSibling();
			ASTNode tmp21_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.IDENTIFIER);
			_t = _t.getNextSibling();
			// The AS clause is optional. The listed follow types end the header without a type,
			// and any other type throws.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			case ProgressParserTokenTypes.FIELD__OPTIONS:
			case ProgressParserTokenTypes.PROPERTY__METHOD:
			case ProgressParserTokenTypes.TRIGGER__PHRASE:
			{
				break;
			}
			case ProgressParserTokenTypes.AS:
			{
				ASTNode tmp22_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.AS);
				_t = _t.getNextSibling();
				if (_t==null) _t=ASTNULL;
				// After AS, an optional CLASS keyword may come before TYPE__NAME. TYPE__NAME is
				// matched right after this switch in both cases.
				switch ( _t.getType()) {
				case ProgressParserTokenTypes.TYPE__NAME:
				{
					break;
				}
				case ProgressParserTokenTypes.CLASS:
				{
					ASTNode tmp23_AST_in = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.CLASS);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				ASTNode tmp24_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.TYPE__NAME);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			case ProgressParserTokenTypes.PROPERTY__METHOD:
			case ProgressParserTokenTypes.TRIGGER__PHRASE:
			{
				break;
			}
			case ProgressParserTokenTypes.FIELD__OPTIONS:
			{
				ASTNode tmp25_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.FIELD__OPTIONS);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			{
			// Zero or more accessors. Each PROPERTY__METHOD subtree opens its own procedure scope
			// in setget__block.
			_loop215:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.PROPERTY__METHOD)) {
					setget__block(_t);
					_t = _retTree;
				}
				else {
					break _loop215;
				}
			} while (true);
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				break;
			}
			case ProgressParserTokenTypes.TRIGGER__PHRASE:
			{
				ASTNode tmp26_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.TRIGGER__PHRASE);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t127;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * Walks the children of TRIGGER__BLOCK as plain statements without a scope of its own. trigph
	 * opens the one scope that all trigger blocks of a TRIGGERS phrase share.
	 */
	public final void trigger__block(AST _t) throws RecognitionException {
		
		ASTNode trigger__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t162 = (ASTNode)_t;
			ASTNode tmp7_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.TRIGGER__BLOCK);
			_t = _t.getFirstChild();
			statements(_t);
			_t = _retTree;
			_t = __t162;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches METHOD__DECLARATION and leaves header and body to method__def.
	 */
	public final void method__block(AST _t) throws RecognitionException {
		
		ASTNode method__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t163 = (ASTNode)_t;
			ASTNode tmp8_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.METHOD__DECLARATION);
			_t = _t.getFirstChild();
			method__def(_t);
			_t = _retTree;
			_t = __t163;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * Both sets are built once, when the class is initialised. ui__dec, crwidget, parmdef and
	 * vardef test membership with them to skip every node up to a TRIGGER__PHRASE, and in
	 * ui__dec's first loop also up to a nested UI__DECLARATION.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	/**
	 * After the funcdef header there are three shapes: a MAP/IN clause, FORWARD, or a body. Only
	 * the body shape calls beginProcedureScope, and only a body has an END statement to pop that
	 * scope again. The other two shapes open no scope and record nothing.
	 */
	public final void func__block(AST _t) throws RecognitionException {
		
		ASTNode func__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t137 = _t;
			ASTNode tmp1_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.FUNCTION__DECLARATION);
			_t = _t.getFirstChild();
			funcdef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.IN:
			case ProgressParserTokenTypes.MAP:
			{
				{
				// MAP [TO] identifier is optional before IN. When the node is IN, the MAP part is
				// skipped and IN EXPRESSION is matched directly.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case ProgressParserTokenTypes.MAP:
				{
					ASTNode tmp3_AST_in = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.MAP);
					_t = _t.getNextSibling();
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case ProgressParserTokenTypes.TO:
					{
						ASTNode tmp44_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.TO);
						_t = _t.getNextSibling();
						break;
					}
					case ProgressParserTokenTypes.IDENTIFIER:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					ASTNode tmp45_AST_in = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.IDENTIFIER);
					_t = _t.getNextSibling();
					break;
				}
				case ProgressParserTokenTypes.IN:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp4_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.IN);
				_t = _t.getNextSibling();
				ASTNode tmp46_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.EXPRESSION);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.FORWARD:
			{
				ASTNode tmp2_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.FORWARD);
				_t = _t.getNextSibling();
				break;
			}
			default:
				// Any type from NULL_TREE_LOOKAHEAD on selects the body shape. That includes
				// ASTNULL for a declaration with nothing left after its header.
				if ((_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					// optional statement delimiter before the function body
					{
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==ProgressParserTokenTypes.EOS__COLON || _t.getType()==ProgressParserTokenTypes.EOS__DOT)) {
						statement__delimiter(_t);
						_t = _retTree;
					}
					else if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES) {
						throw new NoViableAltException(_t);
					}
					}
					beginProcedureScope();
					{
					_loop140:
					do {
						if (_t==null) _t=ASTNULL;
						if (((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES))) {
							statement(_t);
							_t = _retTree;
						}
						else {
							break _loop140;
						}
						
					} while (true);
					}
				}
			else {
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t137;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Bounds are checked on the DO__BLOCK node before it is matched, so a DO that starts after the
	 * offset throws before its scope is opened.
	 */
	public final void do__block(AST _t) throws RecognitionException {
		
		ASTNode do__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(do__block_AST_in);
			AST __t115 = _t;
			ASTNode tmp5_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.DO__BLOCK);
			_t = _t.getFirstChild();
			do__block__st(_t);
			_t = _retTree;
			_t = __t115;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * As in do__block, the bounds check on the REPEAT__BLOCK node comes before its scope is opened
	 * in repeat_block__st.
	 */
	public final void repeat_block(AST _t) throws RecognitionException {
		
		ASTNode repeat_block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(repeat_block_AST_in);
			AST __t126 = _t;
			ASTNode tmp6_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.REPEAT__BLOCK);
			_t = _t.getFirstChild();
			repeat_block__st(_t);
			_t = _retTree;
			_t = __t126;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * The bounds check on the FOR__BLOCK node comes first, so a FOR block past the offset opens no
	 * scope and records no table.
	 */
	public final void for__block(AST _t) throws RecognitionException {
		
		ASTNode for__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(for__block_AST_in);
			AST __t153 = _t;
			ASTNode tmp7_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.FOR__BLOCK);
			_t = _t.getFirstChild();
			for__block__st(_t);
			_t = _retTree;
			_t = __t153;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * No bounds check here. statement checks the node when the CASE block is reached through it,
	 * but block__body calls da__statement directly, so not at that level.
	 */
	public final void case__block(AST _t) throws RecognitionException {
		
		ASTNode case__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t225 = _t;
			ASTNode tmp8_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.CASE__BLOCK);
			_t = _t.getFirstChild();
			case__block__st(_t);
			_t = _retTree;
			_t = __t225;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * IF opens no scope. Statements in its branches record their entries in the enclosing block's
	 * lists.
	 */
	public final void if__then__else(AST _t) throws RecognitionException {
		
		ASTNode if__then__else_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t235 = _t;
			ASTNode tmp9_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.IF__THEN__STATEMENT);
			_t = _t.getFirstChild();
			if__then__st(_t);
			_t = _retTree;
			_t = __t235;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches PROCEDURE__DECLARATION; procedure__dec walks the header and opens the procedure
	 * scope over the body.
	 */
	public final void procedure__block(AST _t) throws RecognitionException {
		
		ASTNode procedure__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t247 = _t;
			ASTNode tmp10_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.PROCEDURE__DECLARATION);
			_t = _t.getFirstChild();
			procedure__dec(_t);
			_t = _retTree;
			_t = __t247;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches QUERY__DECLARATION; query__dec records the query name with subtype 101.
	 */
	public final void define__query(AST _t) throws RecognitionException {
		
		ASTNode define__query_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t254 = _t;
			ASTNode tmp11_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.QUERY__DECLARATION);
			_t = _t.getFirstChild();
			query__dec(_t);
			_t = _retTree;
			_t = __t254;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Only OPEN QUERY records anything. Any other QUERY__STATEMENT is passed over by ignore__sibs,
	 * which also consumes a trailing delimiter or END statement.
	 */
	public final void qry__stmt(AST _t) throws RecognitionException {
		
		ASTNode qry__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t259 = _t;
			ASTNode tmp12_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.QUERY__STATEMENT);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.OPEN)) {
				opn__qry(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				ignore__sibs(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t259;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches CATCH__BLOCK; catchdef opens a block scope over the CATCH body.
	 */
	public final void catch__block(AST _t) throws RecognitionException {
		
		ASTNode catch__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t266 = _t;
			ASTNode tmp13_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.CATCH__BLOCK);
			_t = _t.getFirstChild();
			catchdef(_t);
			_t = _retTree;
			_t = __t266;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches FINALLY__BLOCK; finallydef opens a block scope over the FINALLY body.
	 */
	public final void finally__block(AST _t) throws RecognitionException {
		
		ASTNode finally__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t273 = _t;
			ASTNode tmp14_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.FINALLY__BLOCK);
			_t = _t.getFirstChild();
			finallydef(_t);
			_t = _retTree;
			_t = __t273;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * The first loop skips every node except TRIGGER__PHRASE and UI__DECLARATION, using
	 * _tokenSet_0. The second loop recurses into nested UI__DECLARATION nodes and skips everything
	 * else except TRIGGER__PHRASE, using _tokenSet_1. A trigger phrase is then walked by
	 * trigger__phrase, which opens a scope for its trigger blocks. An optional delimiter ends the
	 * node.
	 */
	public final void ui__dec(AST _t) throws RecognitionException {
		
		ASTNode ui__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t307 = _t;
			ASTNode tmp15_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.UI__DECLARATION);
			_t = _t.getFirstChild();
			{
			_loop309:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					ASTNode tmp16_AST_in = (ASTNode)_t;
					match(_t,_tokenSet_0);
					_t = _t.getNextSibling();
				}
				else {
					break _loop309;
				}
				
			} while (true);
			}
			{
			_loop315:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.UI__DECLARATION)) {
					ui__dec(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_1.member(_t.getType()))) {
					ASTNode tmp17_AST_in = (ASTNode)_t;
					// The membership test above already keeps TRIGGER__PHRASE out, so matchNot
					// succeeds here and only serves to consume the node.
					matchNot(_t,ProgressParserTokenTypes.TRIGGER__PHRASE);
					_t = _t.getNextSibling();
				}
				else {
					break _loop315;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.TRIGGER__PHRASE:
			{
				trigger__phrase(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t307;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * CREATE widget: crwidget skips the option nodes and walks a trigger phrase if one is present,
	 * and a delimiter may follow.
	 */
	public final void cr__widget(AST _t) throws RecognitionException {
		
		ASTNode cr__widget_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t320 = _t;
			ASTNode tmp18_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.CREATE__WIDGET);
			_t = _t.getFirstChild();
			crwidget(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t320;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * DEFINE, then parmdef, which skips every node except a TRIGGER__PHRASE. Parameters themselves
	 * record no entries.
	 */
	public final void parm__def(AST _t) throws RecognitionException {
		
		ASTNode parm__def_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t332 = _t;
			ASTNode tmp19_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.PARAMETER__DECLARATION);
			_t = _t.getFirstChild();
			ASTNode tmp20_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.DEFINE);
			_t = _t.getNextSibling();
			parmdef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t332;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * The statement starts with DEFINE or VAR. vardef skips the rest up to an optional trigger
	 * phrase, so variable declarations record no entries in this walker.
	 */
	public final void var__def(AST _t) throws RecognitionException {
		
		ASTNode var__def_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t338 = _t;
			ASTNode tmp21_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.VARIABLE__DECLARATION);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.DEFINE:
			{
				ASTNode tmp22_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.DEFINE);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.VAR:
			{
				ASTNode tmp23_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.VAR);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			vardef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t338;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * ABL__STATEMENT wraps a statement whose first child selects the branch in abl_stmt_chld.
	 * FIND, CREATE and BUFFER-COMPARE are walked, and anything else is skipped.
	 */
	public final void abl__stmt(AST _t) throws RecognitionException {
		
		ASTNode abl__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t202 = _t;
			ASTNode tmp24_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.ABL__STATEMENT);
			_t = _t.getFirstChild();
			abl_stmt_chld(_t);
			_t = _retTree;
			_t = __t202;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * A field statement matters only when its first child is UPDATE, whose EDITING block can open
	 * a scope. Any other form is skipped up to its delimiter.
	 */
	public final void fld__stmt(AST _t) throws RecognitionException {
		
		ASTNode fld__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t395 = _t;
			ASTNode tmp25_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.FIELD__STATEMENT);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.UPDATE)) {
				upd(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				ignore__sibs(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t395;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Consumes the end of a statement: a colon or dot delimiter, or a whole END statement, which
	 * through end__statement may close a scope. Any other type throws.
	 */
	public final void end__of__stat(AST _t) throws RecognitionException {
		
		ASTNode end__of__stat_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.END__STATEMENT:
			{
				end__statement(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Accepts exactly one colon or dot delimiter node. Callers that treat the delimiter as
	 * optional test for these two types before calling.
	 */
	public final void statement__delimiter(AST _t) throws RecognitionException {
		
		ASTNode statement__delimiter_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			{
				ASTNode tmp26_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.EOS__COLON);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.EOS__DOT:
			{
				ASTNode tmp27_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.EOS__DOT);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches END and the optional keyword that follows it (CASE, CATCH, PROCEDURE, GET, SET and
	 * the others listed). The keyword does not choose which scope closes: endScope always closes
	 * the innermost one.
	 */
	public final void end__statement__st(AST _t) throws RecognitionException {
		
		ASTNode end__statement__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp29_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.END);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				break;
			}
			case ProgressParserTokenTypes.COMPARES:
			{
				ASTNode tmp30_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.COMPARES);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.CASE:
			{
				ASTNode tmp31_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.CASE);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.CATCH:
			{
				ASTNode tmp32_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.CATCH);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.FINALLY:
			{
				ASTNode tmp33_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.FINALLY);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.CLASS:
			{
				ASTNode tmp34_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.CLASS);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.CONSTRUCTOR:
			{
				ASTNode tmp35_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.CONSTRUCTOR);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.PROCEDURE:
			{
				ASTNode tmp36_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.PROCEDURE);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.GET:
			{
				ASTNode tmp37_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.GET);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.DESTRUCTOR:
			{
				ASTNode tmp38_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.DESTRUCTOR);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.TRIGGERS:
			{
				ASTNode tmp39_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.TRIGGERS);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.FUNCTION:
			{
				ASTNode tmp40_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.FUNCTION);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.METHOD:
			{
				ASTNode tmp41_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.METHOD);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.INTERFACE:
			{
				ASTNode tmp42_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.INTERFACE);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.SET:
			{
				ASTNode tmp43_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.SET);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			// checkBounds runs before endScope. An END that starts after the offset throws first,
			// so the block it ends keeps its scope on the stack and that scope's entries stay
			// visible.
			checkBounds(end__statement__st_AST_in);
			// endScope is called from this rule only. Every scope opened by beginScope or
			// beginProcedureScope therefore stays open until an END statement with its END child
			// is walked.
			endScope();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}


	/**
	 * Skips the class header through classstmt, takes an optional delimiter, then opens one
	 * procedure scope for the whole class body and walks its statements. Methods, constructors and
	 * properties inside open further procedure scopes above it.
	 */
	public final void class__block(AST _t) throws RecognitionException
	{
		AST class__block_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			classstmt(_t);
			_t = _retTree;

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.EOS__COLON: // '\''
			case ProgressParserTokenTypes.EOS__DOT: // '('
				statement__delimiter(_t);
				_t = _retTree;
				break;

			default:
				// Any type at or above NULL_TREE_LOOKAHEAD leaves the delimiter out, and only
				// types below that throw.
				if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
					throw new NoViableAltException(_t);
				break;
			}
			beginProcedureScope();

			do
			{
				if (_t == null)
					_t = ASTNULL;
				if (_t.getType() < ProgressParserTokenTypes.SAX__READER || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
					break;

				statement(_t);
				_t = _retTree;
			} while (true);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}

		_retTree = _t;
	}

	/**
	 * Matches the CLASS subtree and skips its children up to and including a delimiter or END
	 * statement.
	 */
	public final void classstmt(AST _t) throws RecognitionException
	{
		antlr.collections.AST classstmt_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			AST __t24 = _t;
			ASTNode tmp1_AST_in = (ASTNode) _t;

			match(_t, ProgressParserTokenTypes.CLASS);
			_t = _t.getFirstChild();
			ignore__sibs(_t);
			_t = _retTree;

			_t = __t24;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	/**
	 * Skips sibling nodes until the first colon delimiter, dot delimiter or END__STATEMENT, the
	 * types that _tokenSet_2 leaves out besides 0 to 3. That one node is then consumed through
	 * end__of__stat. Example: [A, B, EOS__DOT, C] stops after EOS__DOT and leaves C for the
	 * caller. An END__STATEMENT found here runs end__statement, whose END can close a scope. With
	 * none of these types it stops at the end of the siblings.
	 */
	public final void ignore__sibs(AST _t) throws RecognitionException
	{
		antlr.collections.AST ignore__sibs_AST_in = _t != ASTNULL ? (ASTNode) _t : null;

		try
		{
			do
			{
				if (null == _t)
					_t = ASTNULL;
				// The set test comes before match, so the loop ends instead of throwing on the
				// first type the set leaves out.
				if (!_tokenSet_2.member(_t.getType()))
					break;

				ASTNode temp = (ASTNode) _t;

				match(_t, _tokenSet_2);
				_t = _t.getNextSibling();
			} while (true);

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.EOS__COLON: // '\''
			case ProgressParserTokenTypes.EOS__DOT: // '('
			case ProgressParserTokenTypes.END__STATEMENT:
				end__of__stat(_t);
				_t = _retTree;
				break;

			default:
				if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
					throw new NoViableAltException(_t);
				break;
			}
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}

		_retTree = _t;
	}

	/**
	 * Walks CONSTRUCTOR [access] [STATIC] TYPE__NAME [( [ARGUMENT__LIST] )]. default sits between
	 * the cases of the access switch, but Java picks the case by value, so PROTECTED and the
	 * package modifiers still match their cases.
	 */
	public final void constructordef(AST _t) throws RecognitionException
	{
		antlr.collections.AST constructordef_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			ASTNode tmp10_AST_in = (ASTNode) _t;

			match(_t, ProgressParserTokenTypes.CONSTRUCTOR);
			_t = _t.getNextSibling();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.PRIVATE:
			{
				ASTNode temp1_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PRIVATE);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.PUBLIC:
			{
				ASTNode temp2_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PUBLIC);
				_t = _t.getNextSibling();
				break;
			}

			// TYPE__NAME and STATIC mean no access modifier was given. Neither is consumed here;
			// the next steps read them.
			case ProgressParserTokenTypes.TYPE__NAME: // '\307'
			case ProgressParserTokenTypes.STATIC:
				break;

			default:
				throw new NoViableAltException(_t);

			case ProgressParserTokenTypes.PROTECTED:
			{
				ASTNode temp3_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PROTECTED);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.PACKAGE__PROTECTED:
			{
				ASTNode temp4_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PACKAGE__PROTECTED);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.PACKAGE__PRIVATE:
			{
				ASTNode temp5_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PACKAGE__PRIVATE);
				_t = _t.getNextSibling();
				break;
			}
			}
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.STATIC:
			{
				ASTNode temp6_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.STATIC);
				_t = _t.getNextSibling();
				break;
			}

			default:
				// A range test over a single type is an equality test: any type but TYPE__NAME
				// throws here.
				if (_t.getType() < ProgressParserTokenTypes.TYPE__NAME || _t.getType() > ProgressParserTokenTypes.TYPE__NAME)
					throw new NoViableAltException(_t);
				break;
			}
			ASTNode tmp7_AST_in = (ASTNode) _t;
			match(_t, ProgressParserTokenTypes.TYPE__NAME);
			_t = _t.getNextSibling();
			if (_t == null)
				_t = ASTNULL;
			// The argument list in parentheses is optional. Without a left parenthesis, any type
			// from NULL_TREE_LOOKAHEAD on ends the header.
			if (_t.getType() == ProgressParserTokenTypes.CHR__LPAREN)
			{
				ASTNode temp7_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.CHR__LPAREN);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case ProgressParserTokenTypes.ARGUMENT__LIST: // 'c'
				{
					ASTNode temp8_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.ARGUMENT__LIST);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < ProgressParserTokenTypes.CHR__RPAREN || _t.getType() > ProgressParserTokenTypes.CHR__RPAREN)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp9_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.CHR__RPAREN);
				_t = _t.getNextSibling();
			}
			else
			if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
				throw new NoViableAltException(_t);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	/**
	 * Same shape as constructordef, but only PUBLIC and PROTECTED are accepted as access. PRIVATE
	 * or a package modifier throws NoViableAltException, which the catch reports before skipping a
	 * node.
	 */
	public final void destructordef(AST _t) throws RecognitionException
	{
		antlr.collections.AST destructordef_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			ASTNode tmp11_AST_in = (ASTNode) _t;
			match(_t, ProgressParserTokenTypes.DESTRUCTOR);
			_t = _t.getNextSibling();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.PUBLIC:
			{
				ASTNode temp1_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PUBLIC);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.PROTECTED:
			{
				ASTNode temp2_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PROTECTED);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.TYPE__NAME: // '\307'
			case ProgressParserTokenTypes.STATIC:
				break;

			default:
				throw new NoViableAltException(_t);
			}
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.STATIC:
			{
				ASTNode temp3_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.STATIC);
				_t = _t.getNextSibling();
				break;
			}

			default:
				if (_t.getType() < ProgressParserTokenTypes.TYPE__NAME || _t.getType() > ProgressParserTokenTypes.TYPE__NAME)
					throw new NoViableAltException(_t);
				break;
			}
			ASTNode tmp4_AST_in = (ASTNode) _t;

			match(_t, ProgressParserTokenTypes.TYPE__NAME);
			_t = _t.getNextSibling();
			if (_t == null)
				_t = ASTNULL;
			if (_t.getType() == ProgressParserTokenTypes.CHR__LPAREN)
			{
				ASTNode temp4_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.CHR__LPAREN);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case ProgressParserTokenTypes.ARGUMENT__LIST: // 'c'
				{
					ASTNode temp5_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.ARGUMENT__LIST);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < ProgressParserTokenTypes.CHR__RPAREN || _t.getType() > ProgressParserTokenTypes.CHR__RPAREN)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp6_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.CHR__RPAREN);
				_t = _t.getNextSibling();
			}
			else
			if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
				throw new NoViableAltException(_t);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	/**
	 * PROPERTY__METHOD subtree of one accessor. setgetdef walks its header, then a procedure scope
	 * opens before the accessor's statements, and an optional delimiter follows. An END statement
	 * among those statements pops the scope through endScope.
	 */
	public final void setget__block(AST _t) throws RecognitionException
	{
		antlr.collections.AST setget__block_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			antlr.collections.AST __t30 = _t;

			ASTNode tmp12_AST_in = (ASTNode) _t;
			match(_t, ProgressParserTokenTypes.PROPERTY__METHOD);
			_t = _t.getFirstChild();
			setgetdef(_t);
			_t = _retTree;

			beginProcedureScope();

			do
			{
				if (_t == null)
					_t = ASTNULL;
				if (_t.getType() < ProgressParserTokenTypes.SAX__READER || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
					break;

				statement(_t);
				_t = _retTree;
			} while (true);
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD: // '\003'
				break;

			case ProgressParserTokenTypes.EOS__COLON: // '\''
			case ProgressParserTokenTypes.EOS__DOT: // '('
				statement__delimiter(_t);
				_t = _retTree;
				break;

			default:
				throw new NoViableAltException(_t);
			}
			_t = __t30;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	/**
	 * Walks [access] IDENTIFIER [( [ARGUMENT__LIST] )]. An IDENTIFIER in first place means no
	 * access modifier. STATIC, FINAL and the other method modifiers are not accepted here.
	 */
	public final void setgetdef(AST _t) throws RecognitionException
	{
		antlr.collections.AST setgetdef_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.IDENTIFIER: // '\225'
				break;

			case ProgressParserTokenTypes.PRIVATE:
			{
				ASTNode temp7_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PRIVATE);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.PUBLIC:
			{
				ASTNode temp8_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PUBLIC);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.PACKAGE__PROTECTED:
			{
				ASTNode temp9_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PACKAGE__PROTECTED);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.PACKAGE__PRIVATE:
			{
				ASTNode temp10_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PACKAGE__PRIVATE);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.PROTECTED:
			{
				ASTNode temp11_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.PROTECTED);
				_t = _t.getNextSibling();
				break;
			}

			default:
				throw new NoViableAltException(_t);
			}
			ASTNode temp12_AST_in = (ASTNode) _t;

			match(_t, ProgressParserTokenTypes.IDENTIFIER);
			_t = _t.getNextSibling();
			if (_t == null)
				_t = ASTNULL;
			if (_t.getType() == ProgressParserTokenTypes.CHR__LPAREN)
			{
				ASTNode temp13_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.CHR__LPAREN);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case ProgressParserTokenTypes.ARGUMENT__LIST: // 'c'
				{
					ASTNode temp14_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.ARGUMENT__LIST);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < ProgressParserTokenTypes.CHR__RPAREN || _t.getType() > ProgressParserTokenTypes.CHR__RPAREN)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp15_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.CHR__RPAREN);
				_t = _t.getNextSibling();
			}
			else
			if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
				throw new NoViableAltException(_t);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	/**
	 * methoddef walks the header and an optional delimiter follows. beginProcedureScope then opens
	 * the method body scope before the statements, so FIND, CREATE and query entries of the body
	 * go to a list headed by type 190.
	 */
	public final void method__def(AST _t) throws RecognitionException
	{
		antlr.collections.AST method__def_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			methoddef(_t);
			_t = _retTree;

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.EOS__COLON: // '\''
			case ProgressParserTokenTypes.EOS__DOT: // '('
				statement__delimiter(_t);
				_t = _retTree;
				break;

			default:
				if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
					throw new NoViableAltException(_t);
				break;
			}
			beginProcedureScope();

			do
			{
				if (_t == null)
					_t = ASTNULL;
				if (_t.getType() < ProgressParserTokenTypes.SAX__READER || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
					break;

				statement(_t);
				_t = _retTree;
			} while (true);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}

		_retTree = _t;
	}

	/**
	 * Walks METHOD [modifiers] (VOID | [CLASS] TYPE__NAME [EXTENT ...]) name [( [ARGUMENT__LIST]
	 * )]. As in constructordef, default sits between the cases, and Java still picks the modifier
	 * cases by value.
	 */
	public final void methoddef(AST _t) throws RecognitionException
	{
		antlr.collections.AST methoddef_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			ASTNode methodNode = (ASTNode) _t;
			ASTNode tmp16_AST_in = methodNode;

			match(_t, ProgressParserTokenTypes.METHOD);
			_t = _t.getNextSibling();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.TYPE__NAME: // '\307'
			case ProgressParserTokenTypes.CLASS:
			case ProgressParserTokenTypes.VOID: // '\u020E'
				break;

			default:
				throw new NoViableAltException(_t);

			case ProgressParserTokenTypes.PRIVATE:
			case ProgressParserTokenTypes.PUBLIC:
			case ProgressParserTokenTypes.PROTECTED:
			case ProgressParserTokenTypes.STATIC:
			case ProgressParserTokenTypes.FINAL:
			case ProgressParserTokenTypes.ABSTRACT:
			case ProgressParserTokenTypes.PACKAGE__PROTECTED:
			case ProgressParserTokenTypes.PACKAGE__PRIVATE:
			case ProgressParserTokenTypes.OVERRIDE: // '\u020B'
				methodmods(_t);
				_t = _retTree;
				break;
			}

			if (_t == null)
				_t = ASTNULL;
			// The return type is either VOID, or TYPE__NAME with an optional CLASS before it. The
			// inner switch consumes CLASS only when it is present.
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.TYPE__NAME: // '\307'
			case ProgressParserTokenTypes.CLASS:
				if (_t == null)
					_t = ASTNULL;

				switch (_t.getType())
				{
				case ProgressParserTokenTypes.CLASS:
				{
					ASTNode temp18_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.CLASS);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < ProgressParserTokenTypes.TYPE__NAME || _t.getType() > ProgressParserTokenTypes.TYPE__NAME)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp19_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.TYPE__NAME);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				// After the return type comes either the name directly or an EXTENT subtree. The
				// EXTENT children are skipped and the name is matched after the subtree.
				switch (_t.getType())
				{
				case ProgressParserTokenTypes.IDENTIFIER: // '\225'
					break;

				case ProgressParserTokenTypes.EXTENT:
				{
					// walk the children of this node, then continue after it
					antlr.collections.AST __t840 = _t;
					ASTNode temp21_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.EXTENT);
					_t = _t.getFirstChild();
					if (_t == null)
						_t = ASTNULL;
					// The EXTENT children are optional. ASTNULL has type NULL_TREE_LOOKAHEAD,
					// which lies in the range, so it also goes to ignore__sibs, which then finds
					// nothing to skip.
					if (_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
					{
						ignore__sibs(_t);
						_t = _retTree;
					}
					else if (_t.getType() != ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD)
						throw new NoViableAltException(_t);

					_t = __t840;
					_t = _t.getNextSibling();
					break;
				}

				default:
					throw new NoViableAltException(_t);
				}
				break;

			case ProgressParserTokenTypes.VOID: // '\u020E'
			{
				ASTNode temp17_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.VOID);
				_t = _t.getNextSibling();
				break;
			}

			default:
				throw new NoViableAltException(_t);
			}
			ASTNode temp20_AST_in = (ASTNode) _t;

			match(_t, ProgressParserTokenTypes.IDENTIFIER);
			_t = _t.getNextSibling();
			if (_t == null)
				_t = ASTNULL;
			if (_t.getType() == ProgressParserTokenTypes.CHR__LPAREN)
			{
				ASTNode temp22_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.CHR__LPAREN);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case ProgressParserTokenTypes.ARGUMENT__LIST: // 'c'
				{
					ASTNode temp23_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.ARGUMENT__LIST);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < ProgressParserTokenTypes.CHR__RPAREN || _t.getType() > ProgressParserTokenTypes.CHR__RPAREN)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp24_AST_in = (ASTNode) _t;
				match(_t, ProgressParserTokenTypes.CHR__RPAREN);
				_t = _t.getNextSibling();
			}
			else
			if (_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)
				throw new NoViableAltException(_t);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	/**
	 * One or more modifiers: the first methodmod call is required, and the loop goes on while the
	 * type is one of the nine modifiers that methodmod accepts. This list and methodmod's cases
	 * must stay the same.
	 */
	public final void methodmods(AST _t) throws RecognitionException
	{
		antlr.collections.AST methodmods_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			methodmod(_t);
			_t = _retTree;

			do
			{
				if (_t == null)
					_t = ASTNULL;
				if (_t.getType() != ProgressParserTokenTypes.PRIVATE && _t.getType() != ProgressParserTokenTypes.PUBLIC && _t.getType() != ProgressParserTokenTypes.PROTECTED && _t.getType() != ProgressParserTokenTypes.STATIC && _t.getType() != ProgressParserTokenTypes.FINAL && _t.getType() != ProgressParserTokenTypes.ABSTRACT && _t.getType() != ProgressParserTokenTypes.PACKAGE__PROTECTED && _t.getType() != ProgressParserTokenTypes.PACKAGE__PRIVATE && _t.getType() != ProgressParserTokenTypes.OVERRIDE)
					break;

				methodmod(_t);
				_t = _retTree;
			} while (true);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}

		_retTree = _t;
	}

	/**
	 * Accepts one modifier token: an access keyword, STATIC or ABSTRACT, FINAL, or OVERRIDE. Each
	 * branch only moves past the node.
	 */
	public final void methodmod(AST _t) throws RecognitionException
	{
		antlr.collections.AST methodmod_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case ProgressParserTokenTypes.PRIVATE:
			case ProgressParserTokenTypes.PUBLIC:
			case ProgressParserTokenTypes.PROTECTED:
			case ProgressParserTokenTypes.PACKAGE__PROTECTED:
			case ProgressParserTokenTypes.PACKAGE__PRIVATE:
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case ProgressParserTokenTypes.PRIVATE:
				{
					ASTNode temp25_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.PRIVATE);
					_t = _t.getNextSibling();
					break;
				}

				case ProgressParserTokenTypes.PUBLIC:
				{
					ASTNode temp26_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.PUBLIC);
					_t = _t.getNextSibling();
					break;
				}

				case ProgressParserTokenTypes.PROTECTED:
				{
					ASTNode temp27_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.PROTECTED);
					_t = _t.getNextSibling();
					break;
				}

				case ProgressParserTokenTypes.PACKAGE__PROTECTED:
				{
					ASTNode temp28_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.PACKAGE__PROTECTED);
					_t = _t.getNextSibling();
					break;
				}

				case ProgressParserTokenTypes.PACKAGE__PRIVATE:
				{
					ASTNode temp29_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.PACKAGE__PRIVATE);
					_t = _t.getNextSibling();
					break;
				}

				default:
					throw new NoViableAltException(_t);
				}
				break;

			case ProgressParserTokenTypes.STATIC:
			case ProgressParserTokenTypes.ABSTRACT:
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case ProgressParserTokenTypes.STATIC:
				{
					ASTNode temp30_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.STATIC);
					_t = _t.getNextSibling();
					break;
				}

				case ProgressParserTokenTypes.ABSTRACT:
				{
					ASTNode temp31_AST_in = (ASTNode) _t;

					match(_t, ProgressParserTokenTypes.ABSTRACT);
					_t = _t.getNextSibling();
					break;
				}

				default:
					throw new NoViableAltException(_t);
				}
				break;

			case ProgressParserTokenTypes.FINAL:
			{
				ASTNode temp32_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.FINAL);
				_t = _t.getNextSibling();
				break;
			}

			case ProgressParserTokenTypes.OVERRIDE: // '\u020B'
			{
				ASTNode temp33_AST_in = (ASTNode) _t;

				match(_t, ProgressParserTokenTypes.OVERRIDE);
				_t = _t.getNextSibling();
				break;
			}

			default:
				throw new NoViableAltException(_t);
			}
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	/**
	 * Used by ignore__sibs to tell which siblings to skip; it leaves out the statement delimiters
	 * and END__STATEMENT.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());



	/**
	 * Walks FUNCTION name [RETURN | RETURNS] [CLASS] TYPE__NAME [EXTENT ...] [PRIVATE] [(
	 * [ARGUMENT__LIST] )]. Each optional part is skipped when the node has another type at or
	 * above NULL_TREE_LOOKAHEAD. What follows the header is left for func__block, which chooses
	 * between MAP/IN, FORWARD and a body.
	 */
	public final void funcdef(AST _t) throws RecognitionException {
		
		ASTNode funcdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp6_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.FUNCTION);
			_t = _t.getNextSibling();
			ASTNode tmp7_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.PROCEDURE__NAME);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.RETURN:
			{
				ASTNode tmp8_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.RETURN);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.RETURNS:
			{
				ASTNode tmp9_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.RETURNS);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.TYPE__NAME:
			case ProgressParserTokenTypes.CLASS:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.CLASS:
			{
				ASTNode tmp11_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.CLASS);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.TYPE__NAME:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp12_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.TYPE__NAME);
			_t = _t.getNextSibling();
			if (_t==null) _t=ASTNULL;
			// The EXTENT subtree is walked like the one in methoddef: its children are skipped and
			// the walk resumes after the subtree.
			if ((_t.getType()==ProgressParserTokenTypes.EXTENT)) {
				AST __t30 = _t;
				ASTNode tmp13_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.EXTENT);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					ignore__sibs(_t);
					_t = _retTree;
				}
				else if ((_t.getType()==ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				_t = __t30;
				_t = _t.getNextSibling();
			}
			else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.PRIVATE)) {
				ASTNode tmp14_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.PRIVATE);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.CHR__LPAREN)) {
				ASTNode tmp15_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.CHR__LPAREN);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case ProgressParserTokenTypes.ARGUMENT__LIST:
				{
					ASTNode tmp16_AST_in = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.ARGUMENT__LIST);
					_t = _t.getNextSibling();
					break;
				}
				case ProgressParserTokenTypes.CHR__RPAREN:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp17_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.CHR__RPAREN);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
/**
 * A do__block__st plays the role of a rule as does a repeat_block__st. The idea here is
 * to create nested scoping: a new scope is begun before the tables and the body of the
 * block are walked.
 *
 * @param _t the node to walk
 */
	public final void do__block__st(AST _t) throws RecognitionException {
		
		ASTNode do__block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.BLOCK__LABEL:
			{
				ASTNode tmp18_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.BLOCK__LABEL);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.CHR__COLON:
			case ProgressParserTokenTypes.DO:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.CHR__COLON:
			{
				ASTNode tmp19_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.CHR__COLON);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.DO:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			ASTNode tmp20_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.DO);
			_t = _t.getNextSibling();
			// beginScope comes after DO and before the FOR, PRESELECT and modifiers, so the tables
			// they name go into the new block list. The block's END pops them with the block.
			// Example: DO FOR customer: ... END. adds customer to the DO list, and endScope drops
			// it because its source type is neither 180 nor 181.
			beginScope();
			if (_t==null) _t=ASTNULL;
			// When the DO node holds a FOR__BLOCK, for__block walks it; that rule checks bounds
			// and opens a second scope of its own. Otherwise the optional FOR, PRESELECT and
			// modifiers come before the body.
			if ((_t.getType()==ProgressParserTokenTypes.FOR__BLOCK)) {
				for__block(_t);
				_t = _retTree;
			}
			else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.FOR)) {
					for__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.PRESELECT)) {
					preselect__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				{
				_loop1010:
				do {
					if (_t==null) _t=ASTNULL;
					// bk__mod repeats while the node is one of the eight block modifier types. The
					// same list appears in repeat_block__st and, written as ranges, in
					// for__block__st.
					if ((_t.getType()==ProgressParserTokenTypes.TRANSACTION||_t.getType()==ProgressParserTokenTypes.BREAK||_t.getType()==ProgressParserTokenTypes.WHILE||_t.getType()==ProgressParserTokenTypes.ON
						||_t.getType()==ProgressParserTokenTypes.STOP__AFTER||_t.getType()==ProgressParserTokenTypes.QUERY__TUNING||_t.getType()==ProgressParserTokenTypes.WITH||_t.getType()==ProgressParserTokenTypes.BY)) {
						bk__mod(_t);
						_t = _retTree;
					}
					else {
						break _loop1010;
					}
					
				} while (true);
				}
				block__body(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Buffer list of DO FOR or REPEAT FOR: one or more TABLE__NAME children, with optional commas
	 * between them. Each table is bounds-checked, then added to temp with type 50 and no source
	 * type. Example: FOR a, b adds a, then b. If b starts after the offset, checkBounds throws
	 * after a has been added.
	 */
	public final void for__db(AST _t) throws RecognitionException {
		
		ASTNode for__db_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		ASTNode tb = null;
		
		try {      // for error handling
			AST __t1011 = _t;
			ASTNode tmp21_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.FOR);
			_t = _t.getFirstChild();
			{
			int _cnt1012=0;
			_loop1012:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.CHR__COMMA||_t.getType()==ProgressParserTokenTypes.TABLE__NAME)) {
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case ProgressParserTokenTypes.CHR__COMMA:
					{
						ASTNode tmp22_AST_in = (ASTNode)_t;
						match(_t,ProgressParserTokenTypes.CHR__COMMA);
						_t = _t.getNextSibling();
						break;
					}
					case ProgressParserTokenTypes.TABLE__NAME:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					tb = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.TABLE__NAME);
					_t = _t.getNextSibling();
					checkBounds( tb );
					addTableType(((TableName)tb).getName());
					_cnt1012++;
				}
				else {
					// _cnt1012 counts the tables, so a FOR without any table throws instead of
					// being accepted.
					if ( _cnt1012>=1 ) { break _loop1012; } else {throw new NoViableAltException(_t);}
				}
				
			} while (true);
			}
			_t = __t1011;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * PRESELECT without children is accepted. Otherwise dbspec walks its record phrases and
	 * registers their tables.
	 */
	public final void preselect__db(AST _t) throws RecognitionException {
		
		ASTNode preselect__db_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t1013 = _t;
			ASTNode tmp24_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.PRESELECT);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case ProgressParserTokenTypes.CHR__COMMA:
			case ProgressParserTokenTypes.TABLE__NAME:
			case ProgressParserTokenTypes.FIRST:
			case ProgressParserTokenTypes.LAST:
			case ProgressParserTokenTypes.EACH:
			{
				{
				dbspec(_t);
				_t = _retTree;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t1013;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Handles one block modifier. WHILE, ON, QUERY-TUNING and WITH subtrees are skipped through
	 * ignore__sibs. STOP-AFTER takes one EXPRESSION, and TRANSACTION is a single node. BREAK only
	 * sets breakFound. BY walks its expressions and then clears both break fields.
	 */
	public final void bk__mod(AST _t) throws RecognitionException {
		
		ASTNode bk__mod_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.TRANSACTION:
			{
				ASTNode tmp25_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.TRANSACTION);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.BREAK:
			{
				ASTNode tmp26_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.BREAK);
				_t = _t.getNextSibling();
				// breakFound stays set until the next BY clause has been walked, so addBreakBy
				// records only the expressions walked inside that clause.
				breakFound = true;
				break;
			}
			case ProgressParserTokenTypes.WHILE:
			{
				AST __t1003 = _t;
				ASTNode tmp27_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.WHILE);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t1003;
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.ON:
			{
				AST __t1004 = _t;
				ASTNode tmp28_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.ON);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t1004;
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.STOP__AFTER:
			{
				ASTNode tmp29_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.STOP__AFTER);
				_t = _t.getNextSibling();
				ASTNode tmp30_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.EXPRESSION);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.QUERY__TUNING:
			{
				AST __t1009 = _t;
				ASTNode tmp31_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.QUERY__TUNING);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t1009;
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.WITH:
			{
				AST __t1011 = _t;
				ASTNode tmp32_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.WITH);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t1011;
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.BY:
			{
				by__expn(_t);
				_t = _retTree;
				// Both fields are reset after the clause, so a later BY without a new BREAK
				// records nothing. The if tests only avoid redundant writes; the result is the
				// same as assigning directly.
				if (brkByExpn != null) {
				  brkByExpn = null;
				}
				if (breakFound) {
				  breakFound = false;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Body of DO, REPEAT and FOR blocks: an optional delimiter, then statement nodes through
	 * da__statement while other nodes in _tokenSet_3 are skipped, then an optional END__STATEMENT.
	 * Unlike statement, this loop does not call checkBounds on each statement node. Only the
	 * block, table, query and END rules do their own checks.
	 */
	public final void block__body(AST _t) throws RecognitionException {
		
		ASTNode block__body_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.EOS__COLON||_t.getType()==ProgressParserTokenTypes.EOS__DOT)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			}
			{
			_loop1017:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case ProgressParserTokenTypes.ABL__STATEMENT:
				case ProgressParserTokenTypes.CASE__BLOCK:
				case ProgressParserTokenTypes.CATCH__BLOCK:
				case ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION:
				case ProgressParserTokenTypes.CREATE__WIDGET:
				case ProgressParserTokenTypes.DESTRUCTOR__DECLARATION:
				case ProgressParserTokenTypes.DO__BLOCK:
				case ProgressParserTokenTypes.END__STATEMENT:
				case ProgressParserTokenTypes.FIELD__STATEMENT:
				case ProgressParserTokenTypes.FINALLY__BLOCK:
				case ProgressParserTokenTypes.FOR__BLOCK:
				case ProgressParserTokenTypes.FUNCTION__DECLARATION:
				case ProgressParserTokenTypes.IF__THEN__STATEMENT:
				case ProgressParserTokenTypes.METHOD__DECLARATION:
				case ProgressParserTokenTypes.PARAMETER__DECLARATION:
				case ProgressParserTokenTypes.PROCEDURE__DECLARATION:
				case ProgressParserTokenTypes.PROPERTY__DECLARATION:
				case ProgressParserTokenTypes.QUERY__STATEMENT:
				case ProgressParserTokenTypes.QUERY__DECLARATION:
				case ProgressParserTokenTypes.REPEAT__BLOCK:
				case ProgressParserTokenTypes.TRIGGER__BLOCK:
				case ProgressParserTokenTypes.TYPE__DECLARATION:
				case ProgressParserTokenTypes.UI__DECLARATION:
				case ProgressParserTokenTypes.VARIABLE__DECLARATION:
				{
					da__statement(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					// any other token of the set is skipped
					if (_tokenSet_3.member(_t.getType())) {
						ASTNode tmp31_AST_in = (ASTNode)_t;
						match(_t,_tokenSet_3);
						_t = _t.getNextSibling();
					}
					else {
						break _loop1017;
					}
				}
				}
			} while (true);
			}
			// END__STATEMENT is one of the loop's own cases, so the loop ends only on a type
			// outside both the case list and _tokenSet_3, such as ASTNULL.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.END__STATEMENT:
			{
				ASTNode tmp32_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.END__STATEMENT);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Same shape as do__block__st with REPEAT: an optional label and colon, REPEAT, a new scope,
	 * then either a nested FOR__BLOCK or the optional FOR, PRESELECT, modifiers and body.
	 */
	public final void repeat_block__st(AST _t) throws RecognitionException {
		
		ASTNode repeat_block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.BLOCK__LABEL:
			{
				ASTNode tmp33_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.BLOCK__LABEL);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.CHR__COLON:
			case ProgressParserTokenTypes.REPEAT:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.CHR__COLON:
			{
				ASTNode tmp34_AST_in = (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.CHR__COLON);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.REPEAT:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			ASTNode tmp35_AST_in = (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.REPEAT);
			_t = _t.getNextSibling();
			// The scope opens after REPEAT, so the FOR and PRESELECT tables belong to the REPEAT
			// scope and end with it.
			beginScope();
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.FOR__BLOCK)) {
				for__block(_t);
				_t = _retTree;
			}
			else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.FOR)) {
					for__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.PRESELECT)) {
					preselect__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType()>=ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType()<=ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				{
				_loop1005:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==ProgressParserTokenTypes.TRANSACTION||_t.getType()==ProgressParserTokenTypes.BREAK||_t.getType()==ProgressParserTokenTypes.WHILE||_t.getType()==ProgressParserTokenTypes.ON
						||_t.getType()==ProgressParserTokenTypes.STOP__AFTER||_t.getType()==ProgressParserTokenTypes.QUERY__TUNING||_t.getType()==ProgressParserTokenTypes.WITH||_t.getType()==ProgressParserTokenTypes.BY)) {
						bk__mod(_t);
						_t = _retTree;
					}
					else {
						break _loop1005;
					}
					
				} while (true);
				}
				block__body(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
/**
  * Walks a list of table specifications and registers the table of each one.
  *
  * @param _t the node to walk
  */
	public final void dbspec(AST _t) throws RecognitionException {
		
		ASTNode dbspec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		 ASTNode t1 = null; ASTNode t2 = null; ASTNode t3 = null; ASTNode t4 = null;
		
		try {      // for error handling
			{
			ASTNode tb = null; // holds any table found throughout assignments below.
			
			{
			// _cnt1024 makes at least one record phrase required. The loop stops at the first node
			// that is not a comma, table name, FIRST, LAST or EACH.
			int _cnt1024=0;
			_loop1024:
			do {
				if (_t==null) _t=ASTNULL;
				if (!(_t.getType()==ProgressParserTokenTypes.CHR__COMMA||_t.getType()==ProgressParserTokenTypes.TABLE__NAME||_t.getType()==ProgressParserTokenTypes.FIRST
					||_t.getType()==ProgressParserTokenTypes.LAST||_t.getType()==ProgressParserTokenTypes.EACH)) {
					if ( _cnt1024>=1 ) { break _loop1024; } else {throw new NoViableAltException(_t);}
				}
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case ProgressParserTokenTypes.CHR__COMMA:
				{
					ASTNode tmp36_AST_in = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.CHR__COMMA);
					_t = _t.getNextSibling();
					break;
				}
				case ProgressParserTokenTypes.TABLE__NAME:
				case ProgressParserTokenTypes.FIRST:
				case ProgressParserTokenTypes.LAST:
				case ProgressParserTokenTypes.EACH:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case ProgressParserTokenTypes.EACH:
				{
					// EACH, FIRST and LAST each wrap a table name and its options. tab__opts runs
					// before this phrase's table is registered below, so an OF table is recorded
					// ahead of it. The remaining children are skipped up to a delimiter.
					AST __t1025 = _t;
					ASTNode tmp37_AST_in = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.EACH);
					_t = _t.getFirstChild();
					t1 = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.TABLE__NAME);
					_t = _t.getNextSibling();
					tb = t1;
					tab__opts(_t);
					_t = _retTree;
					ignore__sibs(_t);
					_t = _retTree;
					_t = __t1025;
					_t = _t.getNextSibling();
					break;
				}
				case ProgressParserTokenTypes.FIRST:
				{
					AST __t1026 = _t;
					ASTNode tmp38_AST_in = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.FIRST);
					_t = _t.getFirstChild();
					t2 = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.TABLE__NAME);
					_t = _t.getNextSibling();
					tb = t2;
					tab__opts(_t);
					_t = _retTree;
					ignore__sibs(_t);
					_t = _retTree;
					_t = __t1026;
					_t = _t.getNextSibling();
					break;
				}
				case ProgressParserTokenTypes.LAST:
				{
					AST __t1027 = _t;
					ASTNode tmp39_AST_in = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.LAST);
					_t = _t.getFirstChild();
					t3 = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.TABLE__NAME);
					_t = _t.getNextSibling();
					tb = t3;
					tab__opts(_t);
					_t = _retTree;
					ignore__sibs(_t);
					_t = _retTree;
					_t = __t1027;
					_t = _t.getNextSibling();
					break;
				}
				case ProgressParserTokenTypes.TABLE__NAME:
				{
					t4 = (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.TABLE__NAME);
					_t = _t.getNextSibling();
					tb = t4;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				// tb is set in every branch of the switch above, so each phrase registers its
				// table once, after bounds have been checked on the table name.
				if( tb !=null ){
				  checkBounds( tb );
				  addTableType( ((TableName)tb).getName() );
				 }
				_cnt1024++;
			} while (true);
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Used by block__body to skip non-statement nodes; END__STATEMENT is left out so it reaches
	 * the statement cases.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	

    /**
     * Walks the options after a table name, each optional and in this order: FIELDS or EXCEPT
     * (children skipped), SYSTEM__VALUE, and a chain of OF relations. Only the OF chain records
     * tables, through obj__mods into temp. Any type from NULL_TREE_LOOKAHEAD on skips an option.
     */
    public final void tab__opts(AST _t) throws RecognitionException {

        ASTNode tab__opts_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case ProgressParserTokenTypes.FIELDS:
                    {
                        AST __t169 = _t;
                        ASTNode tmp1_AST_in = (ASTNode) _t;
                        match(_t, ProgressParserTokenTypes.FIELDS);
                        _t = _t.getFirstChild();
                        ignore__sibs(_t);
                        _t = _retTree;
                        _t = __t169;
                        _t = _t.getNextSibling();
                        break;
                    }
                case ProgressParserTokenTypes.EXCEPT:
                    {
                        AST __t170 = _t;
                        ASTNode tmp2_AST_in = (ASTNode) _t;
                        match(_t, ProgressParserTokenTypes.EXCEPT);
                        _t = _t.getFirstChild();
                        ignore__sibs(_t);
                        _t = _retTree;
                        _t = __t170;
                        _t = _t.getNextSibling();
                        break;
                    }
                default:
                    if ((_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                    } else {
                        throw new NoViableAltException(_t);
                    }
                }
            }
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case ProgressParserTokenTypes.SYSTEM__VALUE:
                    {
                        ASTNode tmp3_AST_in = (ASTNode) _t;
                        match(_t, ProgressParserTokenTypes.SYSTEM__VALUE);
                        _t = _t.getNextSibling();
                        break;
                    }
                default:
                    if ((_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                    } else {
                        throw new NoViableAltException(_t);
                    }
                }
            }
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case ProgressParserTokenTypes.OF:
                    {
                        obj__mods(_t);
                        _t = _retTree;
                        break;
                    }
                default:
                    if ((_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                    } else {
                        throw new NoViableAltException(_t);
                    }
                }
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * FOR block: an optional label and colon, FOR, a new scope, one or more record phrases, block
     * modifiers and the body. Each phrase's tab__opts runs before its own table is bounds-checked
     * and added. For FOR EACH order OF customer, the entries therefore come out customer first,
     * then order.
     */
    public final void for__block__st(AST _t) throws RecognitionException {

        ASTNode for__block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode t1 = null, t2 = null, t3 = null, t4 = null;

        try { // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case ProgressParserTokenTypes.BLOCK__LABEL:
                    {
                        ASTNode tmp4_AST_in = (ASTNode) _t;
                        match(_t, ProgressParserTokenTypes.BLOCK__LABEL);
                        _t = _t.getNextSibling();
                        break;
                    }
                case ProgressParserTokenTypes.CHR__COLON:
                case ProgressParserTokenTypes.FOR:
                    {
                        break;
                    }
                default:
                    throw new NoViableAltException(_t);
                }
            }
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case ProgressParserTokenTypes.CHR__COLON:
                    {
                        ASTNode tmp5_AST_in = (ASTNode) _t;
                        match(_t, ProgressParserTokenTypes.CHR__COLON);
                        _t = _t.getNextSibling();
                        break;
                    }
                case ProgressParserTokenTypes.FOR:
                    {
                        break;
                    }
                default:
                    throw new NoViableAltException(_t);
                }
            }
            ASTNode tmp6_AST_in = (ASTNode) _t;
            match(_t, ProgressParserTokenTypes.FOR);
            _t = _t.getNextSibling();
            // The scope opens after FOR and before any table, so every table of the phrase lands
            // in this block's list and is dropped when the block's END closes the scope.
            beginScope();
            int _cnt164 = 0;
            _loop164:
                do {
                    // one or more record phrases
                    if (_t == null) _t = ASTNULL;
                    if ((_t.getType() == ProgressParserTokenTypes.CHR__COMMA || _t.getType() == ProgressParserTokenTypes.TABLE__NAME || _t.getType() == ProgressParserTokenTypes.FIRST || _t.getType() == ProgressParserTokenTypes.LAST || _t.getType() == ProgressParserTokenTypes.EACH)) {
                        {
                            {
                                if (_t == null) _t = ASTNULL;
                                switch (_t.getType()) {
                                case ProgressParserTokenTypes.CHR__COMMA:
                                    {
                                        ASTNode tmp7_AST_in = (ASTNode) _t;
                                        match(_t, ProgressParserTokenTypes.CHR__COMMA);
                                        _t = _t.getNextSibling();
                                        break;
                                    }
                                case ProgressParserTokenTypes.TABLE__NAME:
                                case ProgressParserTokenTypes.FIRST:
                                case ProgressParserTokenTypes.LAST:
                                case ProgressParserTokenTypes.EACH:
                                    {
                                        break;
                                    }
                                default:
                                    throw new NoViableAltException(_t);
                                }
                            }
                            {
                                if (_t == null) _t = ASTNULL;
                                switch (_t.getType()) {
                                case ProgressParserTokenTypes.TABLE__NAME:
                                    {
                                        t4 = (ASTNode) _t;
                                        match(_t, ProgressParserTokenTypes.TABLE__NAME);
                                        _t = _t.getNextSibling();
                                        tab__opts(_t);
                                        _t = _retTree;
                                        checkBounds(t4);
                                        addTableType(((TableName)t4).getName());
                                        break;
                                    }
                                case ProgressParserTokenTypes.FIRST:
                                    {
                                        {
                                            AST __t344 = _t;
                                            ASTNode tmp11_AST_in = (ASTNode) _t;
                                            match(_t, ProgressParserTokenTypes.FIRST);
                                            _t = _t.getFirstChild();
                                            t2 = (ASTNode) _t;
                                            match(_t, ProgressParserTokenTypes.TABLE__NAME);
                                            _t = _t.getNextSibling();
                                            tab__opts(_t);
                                            _t = _retTree;
                                            _t = __t344;
                                            _t = _t.getNextSibling();
                                        }
                                        checkBounds(t2);
                                        addTableType(((TableName)t2).getName());
                                        break;
                                    }
                                case ProgressParserTokenTypes.LAST:
                                    {
                                        {
                                            AST __t345 = _t;
                                            ASTNode tmp12_AST_in = (ASTNode) _t;
                                            match(_t, ProgressParserTokenTypes.LAST);
                                            _t = _t.getFirstChild();
                                            t3 = (ASTNode) _t;
                                            match(_t, ProgressParserTokenTypes.TABLE__NAME);
                                            _t = _t.getNextSibling();
                                            tab__opts(_t);
                                            _t = _retTree;
                                            _t = __t345;
                                            _t = _t.getNextSibling();
                                        }
                                        checkBounds(t3);
                                        addTableType(((TableName)t3).getName());
                                        break;
                                    }
                                case ProgressParserTokenTypes.EACH:
                                    {
                                        {
                                            AST __t346 = _t;
                                            ASTNode tmp13_AST_in = (ASTNode) _t;
                                            match(_t, ProgressParserTokenTypes.EACH);
                                            _t = _t.getFirstChild();
                                            t1 = (ASTNode) _t;
                                            match(_t, ProgressParserTokenTypes.TABLE__NAME);
                                            _t = _t.getNextSibling();
                                            tab__opts(_t);
                                            _t = _retTree;
                                            _t = __t346;
                                            _t = _t.getNextSibling();
                                        }
                                        checkBounds(t1);
                                        addTableType(((TableName)t1).getName());
                                        break;
                                    }
                                default:
                                    throw new NoViableAltException(_t);
                                }
                            }
                        }
                    }
                    else {
                        if ( _cnt164>=1 ) { break _loop164; } else {throw new NoViableAltException(_t);}
                    }

                    _cnt164++;
                } while (true);
            {
                // block modifiers, then the block body
                _loop358:
                    do {
                        if (_t == null) _t = ASTNULL;
                        // Same eight modifiers as the explicit list in do__block__st, written as
                        // ranges: TRANSACTION to ON, STOP__AFTER, and QUERY__TUNING to BY. In
                        // _tokenNames, TRANSACTION, BREAK, WHILE and ON sit together, and so do
                        // QUERY__TUNING, WITH and BY. The ranges depend on that order.
                        if (((_t.getType() >= ProgressParserTokenTypes.TRANSACTION && _t.getType() <= ProgressParserTokenTypes.ON) || _t.getType() == ProgressParserTokenTypes.STOP__AFTER || (_t.getType() >= ProgressParserTokenTypes.QUERY__TUNING && _t.getType() <= ProgressParserTokenTypes.BY))) {
                            bk__mod(_t);
                            _t = _retTree;
                        }
                        else {
                            break _loop358;
                        }

                    } while (true);
            }
            block__body(_t);
            _t = _retTree;
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * One or more OF relations in a row; each obj__mod call registers one table.
     */
    public final void obj__mods(AST _t) throws RecognitionException {

        ASTNode obj__mods_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            obj__mod(_t);
            _t = _retTree;
            {
                _loop174:
                    do {
                        if (_t == null) _t = ASTNULL;
                        if ((_t.getType() == ProgressParserTokenTypes.OF)) {
                            obj__mod(_t);
                            _t = _retTree;
                        }
                        else {
                            break _loop174;
                        }

                    } while (true);
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * Matches OF with one TABLE__NAME child and steps past the OF node. Only then does it check
     * bounds and add the table to temp with type 50 and no source type.
     */
    public final void obj__mod(AST _t) throws RecognitionException {

        ASTNode obj__mod_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode t = null;

        try { // for error handling
            {
                AST __t177 = _t;
                ASTNode tmp13_AST_in = (ASTNode) _t;
                match(_t, ProgressParserTokenTypes.OF);
                _t = _t.getFirstChild();
                t = (ASTNode) _t;
                match(_t, ProgressParserTokenTypes.TABLE__NAME);
                _t = _t.getNextSibling();
                _t = __t177;
                _t = _t.getNextSibling();
            }
            checkBounds(t);
            addTableType(((TableName)t).getName());
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * Counterpart of obj__mods for FIND: the OF tables go to procTemp with source type 180 instead
     * of to temp.
     */
    public final void fndobj__mods(AST _t) throws RecognitionException {

        ASTNode fndobj__mods_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            fndobj__mod(_t);
            _t = _retTree;
            {
                _loop177:
                    do {
                        if (_t == null) _t = ASTNULL;
                        if ((_t.getType() == ProgressParserTokenTypes.OF)) {
                            fndobj__mod(_t);
                            _t = _retTree;
                        }
                        else {
                            break _loop177;
                        }

                    } while (true);
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * The table goes to procTemp through addTableTypeFromFind, whether or not the FIND sits in a
     * nested block.
     */
    public final void fndobj__mod(AST _t) throws RecognitionException {

        ASTNode fndobj__mod_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode t = null;

        try { // for error handling
            {
                AST __t182 = _t;
                ASTNode tmp14_AST_in = (ASTNode) _t;
                match(_t, ProgressParserTokenTypes.OF);
                _t = _t.getFirstChild();
                t = (ASTNode) _t;
                match(_t, ProgressParserTokenTypes.TABLE__NAME);
                _t = _t.getNextSibling();
                _t = __t182;
                _t = _t.getNextSibling();
            }
            checkBounds(t);
            addTableTypeFromFind(((TableName)t).getName());
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * BY clause: nested BY children are walked first, recursively, then this clause's EXPRESSION,
     * whose start and length go to addBreakBy, then an optional DESCENDING. Example: a BY node
     * with children BY(e2) and e1 records e2 before e1 when breakFound is set.
     */
    public final void by__expn(AST _t) throws RecognitionException {

        ASTNode by__expn_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode e = null;

        try { // for error handling
            {
                AST __t194 = _t;
                ASTNode tmp15_AST_in = (ASTNode) _t;
                match(_t, ProgressParserTokenTypes.BY);
                _t = _t.getFirstChild();
                {
                    _loop195:
                        do {
                            if (_t == null) _t = ASTNULL;
                            if ((_t.getType() == ProgressParserTokenTypes.BY)) {
                                by__expn(_t);
                                _t = _retTree;
                            }
                            else {
                                break _loop195;
                            }

                        } while (true);
                }
                e = (ASTNode) _t;
                match(_t, ProgressParserTokenTypes.EXPRESSION);
                _t = _t.getNextSibling();
                final Expression expr = (Expression) e;
                if (expr != null) {
                    // The range comes from the Expression node's start position and length, not
                    // from the token start that checkBounds uses.
                    addBreakBy(expr.getStartPosition(), expr.getLength());
                }
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                    case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
                    {
                        break;
                    }
                    case ProgressParserTokenTypes.DESCENDING:
                    {
                        ASTNode tmp16_AST_in = (ASTNode) _t;
                        match(_t, ProgressParserTokenTypes.DESCENDING);
                        _t = _t.getNextSibling();
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException(_t);
                    }
                    }
                }
                _t = __t194;
                _t = _t.getNextSibling();
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * Chooses by the first child of ABL__STATEMENT. FIND, CREATE and BUFFER__COMPARE have rules.
     * Any other statement is skipped up to its delimiter by ignore__sibs, and an optional end of
     * statement follows.
     */
    public final void abl_stmt_chld(AST _t) throws RecognitionException {

        ASTNode abl_stmt_chld_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case ProgressParserTokenTypes.FIND:
                    {
                        find__stmt(_t);
                        _t = _retTree;
                        break;
                    }
                case ProgressParserTokenTypes.CREATE:
                    {
                        create__stmt(_t);
                        _t = _retTree;
                        break;
                    }
                case ProgressParserTokenTypes.BUFFER__COMPARE:
                    {
                        bufcmp_stmt(_t);
                        _t = _retTree;
                        break;
                    }
                default:
                    if ((_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                        ignore__sibs(_t);
                        _t = _retTree;
                        {
                            if (_t == null) _t = ASTNULL;
                            switch (_t.getType()) {
                            case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
                            {
                                break;
                                }
                            case ProgressParserTokenTypes.EOS__COLON:
                            case ProgressParserTokenTypes.EOS__DOT:
                            case ProgressParserTokenTypes.END__STATEMENT:
                            {
                                end__of__stat(_t);
                                _t = _retTree;
                                break;
                                }
                            default:
                            {
                                throw new NoViableAltException(_t);
                            }
                            }
                        }
                    }
                    else {
                        throw new NoViableAltException(_t);
                    }
                }
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * FIND has two forms: a table name directly (with optional SYSTEM__VALUE and OF relations), or
     * NEXT, CURRENT, PREV, FIRST or LAST wrapping one. The OF tables go to procTemp through
     * fndobj__mods as they are walked. The found table is registered afterwards: in temp with
     * source type 180 when temp is on the stack, otherwise in procTemp.
     */
    public final void find__stmt(AST _t) throws RecognitionException {

        ASTNode find__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode tb1 = null, tb2 = null, tb3 = null, tb4 = null, tb5 = null, fndt = null;

        try { // for error handling
            {
                AST __t197 = _t;
                ASTNode tmp17_AST_in = (ASTNode) _t;
                match(_t, ProgressParserTokenTypes.FIND);
                _t = _t.getFirstChild();
                // checkProcedureScope runs first, so procTemp is a list on the stack before any OF
                // table or found table is written to it, for example after a procedure's END has
                // cleared procedureScope.
                checkProcedureScope();
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                    case ProgressParserTokenTypes.TABLE__NAME:
                        {
                            fndt = (ASTNode) _t;
                            match(_t, ProgressParserTokenTypes.TABLE__NAME);
                            _t = _t.getNextSibling();
                            {
                                if (_t == null) _t = ASTNULL;
                                if (_t.getType() == ProgressParserTokenTypes.SYSTEM__VALUE) {
                                    ASTNode tmp18_AST_in = (ASTNode) _t;
                                    match(_t, ProgressParserTokenTypes.SYSTEM__VALUE);
                                    _t = _t.getNextSibling();
                                }
                                else if (!(_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                                    throw new NoViableAltException(_t);
                                }
                            }
                            {
                                if (_t == null) _t = ASTNULL;
                                if (_t.getType() == ProgressParserTokenTypes.OF) {
                                    fndobj__mods(_t);
                                    _t = _retTree;
                                }
                                else if (!(_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                                    throw new NoViableAltException(_t);
                                }
                            }
                            ignore__sibs(_t);
                            _t = _retTree;
                            checkBounds(fndt);
                            // The else belongs to the inner if. A null table therefore records
                            // nothing, and a non-null one goes to temp or procTemp depending on
                            // isNestedScope. Each FIND form below uses the same pair of tests.
                            if (fndt != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)fndt).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)fndt).getName());
                            }
                            break;
                        }
                    case ProgressParserTokenTypes.NEXT:
                        {
                            {
                                AST __t206 = _t;
                                ASTNode tmp22_AST_in = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.NEXT);
                                _t = _t.getFirstChild();
                                tb5 = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.TABLE__NAME);
                                _t = _t.getNextSibling();
                                {
                                    if (_t == null) _t = ASTNULL;
                                    if (_t.getType() == ProgressParserTokenTypes.OF) {
                                        fndobj__mods(_t);
                                        _t = _retTree;
                                    }
                                    else if (!(_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                                        throw new NoViableAltException(_t);
                                    }
                                }
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t206;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb5);
                            if (tb5 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb5).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb5).getName());
                            }
                            break;
                        }
                    // FIND CURRENT takes no OF relation; the rest of its children are skipped.
                    case ProgressParserTokenTypes.CURRENT:
                        {
                            {
                                AST __t202 = _t;
                                ASTNode tmp19_AST_in = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.CURRENT);
                                _t = _t.getFirstChild();
                                tb4 = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.TABLE__NAME);
                                _t = _t.getNextSibling();
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t202;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb4);
                            if (tb4 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb4).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb4).getName());
                            }
                            break;
                        }
                    case ProgressParserTokenTypes.PREV:
                        {
                            {
                                AST __t203 = _t;
                                ASTNode tmp20_AST_in = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.PREV);
                                _t = _t.getFirstChild();
                                tb1 = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.TABLE__NAME);
                                _t = _t.getNextSibling();
                                {
                                    if (_t == null) _t = ASTNULL;
                                    if (_t.getType() == ProgressParserTokenTypes.OF) {
                                        fndobj__mods(_t);
                                        _t = _retTree;
                                    }
                                    else if (!(_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                                        throw new NoViableAltException(_t);
                                    }
                                }
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t203;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb1);
                            if (tb1 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb1).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb1).getName());
                            }
                            break;
                        }
                    case ProgressParserTokenTypes.FIRST:
                        {
                            {
                                AST __t204 = _t;
                                ASTNode tmp21_AST_in = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.FIRST);
                                _t = _t.getFirstChild();
                                tb2 = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.TABLE__NAME);
                                _t = _t.getNextSibling();
                                {
                                    if (_t == null) _t = ASTNULL;
                                    if (_t.getType() == ProgressParserTokenTypes.OF) {
                                        fndobj__mods(_t);
                                        _t = _retTree;
                                    }
                                    else if (!(_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                                        throw new NoViableAltException(_t);
                                    }
                                }
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t204;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb2);
                            if (tb2 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb2).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb2).getName());
                            }
                            break;
                        }
                    case ProgressParserTokenTypes.LAST:
                        {
                            {
                                AST __t205 = _t;
                                ASTNode tmp23_AST_in = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.LAST);
                                _t = _t.getFirstChild();
                                tb3 = (ASTNode) _t;
                                match(_t, ProgressParserTokenTypes.TABLE__NAME);
                                _t = _t.getNextSibling();
                                {
                                    if (_t == null) _t = ASTNULL;
                                    if (_t.getType() == ProgressParserTokenTypes.OF) {
                                        fndobj__mods(_t);
                                        _t = _retTree;
                                    }
                                    else if (!(_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                                        throw new NoViableAltException(_t);
                                    }
                                }
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t205;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb3);
                            if (tb3 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb3).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb3).getName());
                            }
                            break;
                        }
                    default:
                        {
                            throw new NoViableAltException(_t);
                        }
                    }
                }
                // The remaining children of FIND after the chosen form are skipped up to a
                // delimiter or END statement.
                ignore__sibs(_t);
                _t = _retTree;
                _t = __t197;
                _t = _t.getNextSibling();
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * CREATE with a table name records that table: in temp with source type 181 when temp is on
     * the stack, otherwise in procTemp with source type 180 through addTableTypeFromFind. The
     * table is registered only after its remaining children have been skipped. Other CREATE forms
     * just skip their children.
     */
    public final void create__stmt(AST _t) throws RecognitionException {

        ASTNode create__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode tb = null;

        try { // for error handling
            {
                AST __t225 = _t;
                ASTNode tmp24_AST_in = (ASTNode) _t;
                match(_t, ProgressParserTokenTypes.CREATE);
                _t = _t.getFirstChild();
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                    case ProgressParserTokenTypes.TABLE__NAME:
                        {
                            tb = (ASTNode) _t;
                            match(_t, ProgressParserTokenTypes.TABLE__NAME);
                            _t = _t.getNextSibling();
                            ignore__sibs(_t);
                            _t = _retTree;
                            if (tb != null)
                            {
                                // checkProcedureScope runs only when a table was found, before
                                // isNestedScope decides between temp and procTemp.
                                checkProcedureScope();
                                checkBounds(tb);
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb).getName(), 181);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb).getName());
                            }
                            }
                            break;
                        }
                    default:
                        if ((_t.getType() >= ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
                            ignore__sibs(_t);
                            _t = _retTree;
                        }
                        else {
                            throw new NoViableAltException(_t);
                        }
                    }
                }
                _t = __t225;
                _t = _t.getNextSibling();
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    /**
     * Walks the children of BUFFER__COMPARE with statements, so statement-shaped nodes inside go
     * through statement and its bounds check, and other nodes are skipped one by one.
     */
    public final void bufcmp_stmt(AST _t) throws RecognitionException {

        ASTNode bufcmp_stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            {
                AST __t223 = _t;
                ASTNode tmp25_AST_in = (ASTNode) _t;
                match(_t, ProgressParserTokenTypes.BUFFER__COMPARE);
                _t = _t.getFirstChild();
                statements(_t);
                _t = _retTree;
                _t = __t223;
                _t = _t.getNextSibling();
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }


	/**
	 * CASE header, an optional delimiter, then one scope for the whole CASE body. WHEN is tested
	 * before the general range because WHEN itself lies in that range; tested second, it would be
	 * skipped as a plain node by any__token. Each WHEN takes an EXPRESSION, THEN and one
	 * statement. Other nodes, END included, go through statement.
	 */
	public final void case__block__st(AST _t) throws RecognitionException {
		
		
		AST case__block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			casestmt(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.EOS__COLON || _t.getType()==ProgressParserTokenTypes.EOS__DOT)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				throw new NoViableAltException(_t);
			}
			}
			// The scope opens after the header, so the CASE expression belongs to the enclosing
			// block. The END statement walked in the loop pops the scope.
			beginScope();
			{
			_loop25:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType()==ProgressParserTokenTypes.WHEN))) {
					AST tmp5_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.WHEN);
					_t = _t.getNextSibling();
					AST tmp6_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.EXPRESSION);
					_t = _t.getNextSibling();
					AST tmp7_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.THEN);
					_t = _t.getNextSibling();
					statement(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop25;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.OTHERWISE:
			{
				AST tmp8_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.OTHERWISE);
				_t = _t.getNextSibling();
				statement(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * Matches CASE with an optional EXPRESSION child and steps past the CASE node. The WHEN
	 * branches are its siblings and are handled by case__block__st.
	 */
	public final void casestmt(AST _t) throws RecognitionException {
		
		
		AST casestmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t22 = _t;
			AST tmp1_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.CASE);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EXPRESSION:
			{
				AST tmp2_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.EXPRESSION);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t22;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * IF EXPRESSION THEN, then either an end of statement or one statement, then ELSE in the same
	 * way, then an optional end of statement. Branch statements go through statement, so their
	 * bounds are checked, and no scope is opened.
	 */
	public final void if__then__st(AST _t) throws RecognitionException {
		
		
		AST if__then__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp3_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.IF);
			_t = _t.getNextSibling();
			AST tmp4_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.EXPRESSION);
			_t = _t.getNextSibling();
			AST tmp5_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.THEN);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.EOS__COLON || _t.getType()==ProgressParserTokenTypes.EOS__DOT || _t.getType()==ProgressParserTokenTypes.END__STATEMENT)) {
				end__of__stat(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				statement(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.ELSE:
			{
				AST tmp6_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.ELSE);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.EOS__COLON || _t.getType()==ProgressParserTokenTypes.EOS__DOT || _t.getType()==ProgressParserTokenTypes.END__STATEMENT)) {
					end__of__stat(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			case ProgressParserTokenTypes.END__STATEMENT:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			case ProgressParserTokenTypes.END__STATEMENT:
			{
				end__of__stat(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * procdef consumes the header up to its delimiter. A procedure scope then opens and the body
	 * statements are walked. The body's END statement pops the scope, which clears procedureScope.
	 */
	public final void procedure__dec(AST _t) throws RecognitionException {
		
		
		AST procedure__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			procdef(_t);
			_t = _retTree;
			beginProcedureScope();
			{
			_loop34:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop34;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * PROCEDURE, then every option up to and including the first delimiter or END statement,
	 * through ignore__sibs.
	 */
	public final void procdef(AST _t) throws RecognitionException {
		
		
		AST procdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp6_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.PROCEDURE);
			_t = _t.getNextSibling();
			ignore__sibs(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * DEFINE [[NEW] SHARED | PRIVATE | PUBLIC | PROTECTED] [STATIC] QUERY name. The name is
	 * bounds-checked and recorded in procTemp with subtype 101 after checkProcedureScope. The rest
	 * of the definition is skipped.
	 */
	public final void query__dec(AST _t) throws RecognitionException {
		
		
		AST query__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		ASTNode id = null;
		
		try {      // for error handling
			AST tmp7_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.DEFINE);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// NEW SHARED and SHARED both end at the SHARED match below: NEW is consumed first when
			// present, and the SHARED case breaks without consuming.
			case ProgressParserTokenTypes.NEW:
			case ProgressParserTokenTypes.SHARED:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case ProgressParserTokenTypes.NEW:
				{
					AST tmp8_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.NEW);
					_t = _t.getNextSibling();
					break;
				}
				case ProgressParserTokenTypes.SHARED:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				AST tmp9_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.SHARED);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.PRIVATE:
			{
				AST tmp10_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.PRIVATE);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.PUBLIC:
			{
				AST tmp11_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.PUBLIC);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.PROTECTED:
			{
				AST tmp12_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.PROTECTED);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.QUERY:
			case ProgressParserTokenTypes.STATIC:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.STATIC:
			{
				AST tmp13_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.STATIC);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.QUERY:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp14_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.QUERY);
			_t = _t.getNextSibling();
			id = (ASTNode)_t;
			AST id_AST_in = (AST)_t;
			match(_t,ProgressParserTokenTypes.IDENTIFIER);
			_t = _t.getNextSibling();
			// checkProcedureScope must come before addQueryType, because the entry goes to
			// procTemp, which has to be a list on the stack.
			checkProcedureScope();
			checkBounds(id);
			addQueryType(((Identifier)id).getName(),true);
			ignore__sibs(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * Matches the OPEN subtree; opnqry__st records the query name with subtype 102.
	 */
	public final void opn__qry(AST _t) throws RecognitionException {
		
		
		AST opn__qry_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t263 = _t;
			AST tmp15_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.OPEN);
			_t = _t.getFirstChild();
			opnqry__st(_t);
			_t = _retTree;
			_t = __t263;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * OPEN QUERY name: the name is recorded with subtype 102 in procTemp. The rest of the
	 * statement is skipped by ignore__sibs, so none of its tables are recorded.
	 */
	public final void opnqry__st(AST _t) throws RecognitionException {
		
		
		AST opnqry__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		ASTNode id = null;
		
		try {      // for error handling
			AST tmp18_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.QUERY);
			_t = _t.getNextSibling();
			id = (ASTNode)_t;
			AST id_AST_in = (AST)_t;
			match(_t,ProgressParserTokenTypes.IDENTIFIER);
			_t = _t.getNextSibling();
			checkProcedureScope();
			checkBounds(id);
			addQueryType(((Identifier)id).getName(),false);
			ignore__sibs(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * CATCH ARGUMENT, an optional delimiter, then a block scope over the CATCH body, which the
	 * body's END pops.
	 */
	public final void catchdef(AST _t) throws RecognitionException {
		
		
		AST catchdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp21_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.CATCH);
			_t = _t.getNextSibling();
			AST tmp22_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.ARGUMENT);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.EOS__COLON || _t.getType()==ProgressParserTokenTypes.EOS__DOT)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				throw new NoViableAltException(_t);
			}
			}
			beginScope();
			{
			_loop49:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop49;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * FINALLY, an optional delimiter, then a block scope over the FINALLY body, which the body's
	 * END pops.
	 */
	public final void finallydef(AST _t) throws RecognitionException {
		
		
		AST finallydef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp23_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.FINALLY);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.EOS__COLON || _t.getType()==ProgressParserTokenTypes.EOS__DOT)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				throw new NoViableAltException(_t);
			}
			}
			beginScope();
			{
			_loop54:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop54;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * Matches TRIGGER__PHRASE; trigph walks its trigger blocks in one shared scope.
	 */
	public final void trigger__phrase(AST _t) throws RecognitionException {
		
		
		AST trigger__phrase_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t279 = _t;
			AST tmp25_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.TRIGGER__PHRASE);
			_t = _t.getFirstChild();
			trigph(_t);
			_t = _retTree;
			_t = __t279;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * TRIGGERS, then one scope shared by all the TRIGGER__BLOCK nodes that follow, then the
	 * END__STATEMENT of the phrase, which closes that scope. When the END__STATEMENT is missing,
	 * end__statement reports the mismatch and the scope stays open.
	 */
	public final void trigph(AST _t) throws RecognitionException {
		
		
		AST trigph_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp26_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.TRIGGERS);
			_t = _t.getNextSibling();
			{
			beginScope();
			{
			_loop38:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.TRIGGER__BLOCK)) {
					trigger__block(_t);
					_t = _retTree;
				}
				else {
					break _loop38;
				}
				
			} while (true);
			}
			end__statement(_t);
			_t = _retTree;
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * CREATE, then every node except TRIGGER__PHRASE skipped. _tokenSet_1 includes the delimiters,
	 * so they are consumed here too, and a trigger phrase is walked when one follows.
	 */
	public final void crwidget(AST _t) throws RecognitionException {
		
		
		AST crwidget_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp27_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.CREATE);
			_t = _t.getNextSibling();
			{
			_loop30:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					AST tmp28_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,_tokenSet_1);
					_t = _t.getNextSibling();
				}
				else {
					break _loop30;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case ProgressParserTokenTypes.TRIGGER__PHRASE:
			{
				trigger__phrase(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * Skips every node except TRIGGER__PHRASE, delimiters included, then walks an optional trigger
	 * phrase.
	 */
	public final void parmdef(AST _t) throws RecognitionException {
		
		
		AST parmdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			_loop65:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					AST tmp29_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,_tokenSet_1);
					_t = _t.getNextSibling();
				}
				else {
					break _loop65;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case ProgressParserTokenTypes.TRIGGER__PHRASE:
			{
				trigger__phrase(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * Same as parmdef: every node except TRIGGER__PHRASE is skipped, and a trigger phrase, if
	 * present, opens a scope for its trigger blocks.
	 */
	public final void vardef(AST _t) throws RecognitionException {
		
		
		AST vardef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			_loop70:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					AST tmp30_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,_tokenSet_1);
					_t = _t.getNextSibling();
				}
				else {
					break _loop70;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EOS__COLON:
			case ProgressParserTokenTypes.EOS__DOT:
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case ProgressParserTokenTypes.TRIGGER__PHRASE:
			{
				trigger__phrase(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * UPDATE: the optional parts must come in this order: UNLESS-HIDDEN, frame field items, GO-ON,
	 * EXCEPT, IN WINDOW expression, FRAME__PHRASE, EDITING__BLOCK. Each switch accepts only the
	 * types that may follow, so a part out of order throws. Only the EDITING block records
	 * anything, by opening a scope.
	 */
	public final void upd(AST _t) throws RecognitionException {
		
		
		AST upd_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t45 = _t;
			AST tmp31_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.UPDATE);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.UNLESS__HIDDEN:
			{
				AST tmp32_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.UNLESS__HIDDEN);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EDITING__BLOCK:
			case ProgressParserTokenTypes.FRAME__FIELD__ITEM:
			case ProgressParserTokenTypes.FRAME__PHRASE:
			case ProgressParserTokenTypes.EXCEPT:
			case ProgressParserTokenTypes.IN:
			case ProgressParserTokenTypes.GO__ON:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			_loop47:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ProgressParserTokenTypes.FRAME__FIELD__ITEM)) {
					AST tmp33_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,ProgressParserTokenTypes.FRAME__FIELD__ITEM);
					_t = _t.getNextSibling();
				}
				else {
					break _loop47;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.GO__ON:
			{
				AST __t49 = _t;
				AST tmp34_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.GO__ON);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t49;
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EDITING__BLOCK:
			case ProgressParserTokenTypes.FRAME__PHRASE:
			case ProgressParserTokenTypes.EXCEPT:
			case ProgressParserTokenTypes.IN:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EXCEPT:
			{
				AST __t51 = _t;
				AST tmp35_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.EXCEPT);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t51;
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EDITING__BLOCK:
			case ProgressParserTokenTypes.FRAME__PHRASE:
			case ProgressParserTokenTypes.IN:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.IN:
			{
				AST tmp36_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.IN);
				_t = _t.getNextSibling();
				AST tmp37_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.WINDOW);
				_t = _t.getNextSibling();
				AST tmp38_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.EXPRESSION);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EDITING__BLOCK:
			case ProgressParserTokenTypes.FRAME__PHRASE:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.FRAME__PHRASE:
			{
				AST tmp39_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,ProgressParserTokenTypes.FRAME__PHRASE);
				_t = _t.getNextSibling();
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			case ProgressParserTokenTypes.EDITING__BLOCK:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ProgressParserTokenTypes.EDITING__BLOCK:
			{
				editing__block(_t);
				_t = _retTree;
				break;
			}
			case ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t45;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * The scope opens as soon as the EDITING__BLOCK node is entered, before the EDITING keyword,
	 * and an END statement walked inside pops it. The body statements are walked until the first
	 * type outside the statement range.
	 */
	public final void editing__block(AST _t) throws RecognitionException {
		
		
		AST editing__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t68 = _t;
			AST tmp41_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.EDITING__BLOCK);
			_t = _t.getFirstChild();
			beginScope();
			AST tmp42_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,ProgressParserTokenTypes.EDITING);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ProgressParserTokenTypes.EOS__COLON || _t.getType()==ProgressParserTokenTypes.EOS__DOT || _t.getType()==ProgressParserTokenTypes.END__STATEMENT)) {
				end__of__stat(_t);
				_t = _retTree;
			}
			else if ((_t.getType() < ProgressParserTokenTypes.NULL_TREE_LOOKAHEAD || _t.getType() > ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
				throw new NoViableAltException(_t);
			}
			}
			{
			_loop71:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= ProgressParserTokenTypes.SAX__READER && _t.getType() <= ProgressParserTokenTypes.SKIP__GROUP__DUPLICATES)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					// The root is restored inside the loop's exit branch rather than after the
					// loop, so the walk resumes after the EDITING__BLOCK subtree.
					_t = __t68;
					_t = _t.getNextSibling();
					break _loop71;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	
	
	/**
	 * Indexed by token type, so entry n is the display name of type n. Inserting, removing or
	 * reordering an entry shifts every later name and breaks error text that looks names up by
	 * type. The last entry sits at index 1198, which is also the highest bit set in the token sets
	 * below.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"SAX__READER",
		"SAX__WRITER",
		"AUTOMATION",
		"CLIENT__PRINCIPAL",
		"SERVER__SOCKET",
		"SOAP__HEADER",
		"SOAP__HEADER__ENTRYREF",
		"COM__HANDLE",
		"LONGCHAR",
		"MEMPTR",
		"HANDLE",
		"PP__REF",
		"INCL__PARAM__REF",
		"PSEUDO__FUNCTION",
		"FILE__NAME__REF",
		"INCLUDE__START",
		"PP__THEN",
		"INCLUDE__REF",
		"FILE__REF",
		"INCL__PARAM__DEF",
		"PP__IF",
		"PP__ELSEIF",
		"PP__ELSE",
		"PP__ENDIF",
		"PP__ANALYZE",
		"PP__SCOPED__DEFINE",
		"PP__GLOBAL__DEFINE",
		"PP__MESSAGE",
		"PP__UNDEFINE",
		"PP__VALUE",
		"PP__VALUE__SUBSET",
		"PP__WS",
		"PP__EOL",
		"NEWLINE",
		"WS",
		"EOS__COLON",
		"EOS__DOT",
		"ML__COMMENT",
		"SL__COMMENT",
		"ATNAME",
		"LETTER",
		"IDENT",
		"HEX__DIGITS",
		"DIGITS",
		"COLON__X__OPTION",
		"QUOTED__STRING",
		"CHR__LPAREN",
		"CHR__RPAREN",
		"CHR__MULTIPLY",
		"CHR__PLUS",
		"CHR__COMMA",
		"CHR__MINUS",
		"CHR__DOT",
		"CHR__DIVIDE",
		"CHR__COLON",
		"CHR__LESS",
		"CHR__LESS__EQUAL",
		"CHR__DIFFERENT",
		"CHR__EQUAL",
		"CHR__PLUS__EQUAL",
		"CHR__MINUS__EQUAL",
		"CHR__MULTIPLY__EQUAL",
		"CHR__DIVIDE__EQUAL",
		"CHR__GREATER",
		"CHR__GREATER__EQUAL",
		"CHR__QUESTION",
		"CHR__AT",
		"CHR__LBRACK",
		"CHR__RBRACK",
		"CHR__CARET",
		"CHR__AND",
		"CHR__BACKSLASH",
		"CHR__DOUBLE__QT",
		"CHR__SINGLE__QT",
		"CHR__LCURLY",
		"CHR__RCURLY",
		"CHR__TILDE",
		"CHR__PERCENT",
		"CHR__EXCLAMATION",
		"CHR__POUND",
		"CHR__SEMICOLON",
		"CHR__APOSTROPHE",
		"CHR__PIPE",
		"ABL__STATEMENT",
		"ACCUM__FUNCTION",
		"ACCUM__ITEM",
		"ACCUM__EXP",
		"AGGREGATE__EXPRESSION",
		"ANNOTATION",
		"ANNOTATION__ATTRIBUTES",
		"ANNOTATION__ATTRIBUTE__VALUE",
		"ANNOTATION__SCOPE",
		"ANNOTATION__TYPE",
		"ANNOTATION__POLICY",
		"ARGUMENT",
		"ARGUMENT__LIST",
		"ARRAY__INDEX",
		"ASSIGN__ITEM",
		"ASSIGNMENT__STATEMENT",
		"AT__PHRASE",
		"BLOCK__LABEL",
		"BUFFER__DECLARATION",
		"BUFFER__PARAMETER__DECLARATION",
		"CASE__BLOCK",
		"CATCH__BLOCK",
		"CAST",
		"CONSTANT",
		"COMPILATION__UNIT",
		"CONSTRUCTOR__DECLARATION",
		"CREATE__WIDGET",
		"DATASET__DECLARATION",
		"DATASOURCE__DECLARATION",
		"DATE__LITERAL",
		"DB__DECLARATION",
		"DB__TABLE__DECLARATION",
		"DB__COLUMN__DECLARATION",
		"DB__INDEX__DECLARATION",
		"DESTRUCTOR__DECLARATION",
		"DELETE__WIDGET",
		"DISPLAY__ITEM",
		"DO__BLOCK",
		"EDITING__BLOCK",
		"END__STATEMENT",
		"ENUM__DECLARATION",
		"ENUMERATOR__DEFINITION",
		"ENUMERATOR__ITEM",
		"EXPRESSION",
		"EXPRESSION__STATEMENT",
		"EVENT__DECLARATION",
		"EVENT__DELEGATE",
		"EVENT__LIST",
		"EVENT__SIGNATURE",
		"EVENT__WIDGET",
		"FIELD__DECLARATION",
		"FIELD__OPTIONS",
		"FIELD__STATEMENT",
		"FILE__NAME__NODE",
		"FINALLY__BLOCK",
		"FLOW__CONTROL__STATEMENT",
		"FOR__BLOCK",
		"FRAME__FIELD",
		"FRAME__FIELD__ITEM",
		"FRAME__CONTROL__STATEMENT",
		"FRAME__PHRASE",
		"FUNCTION__DECLARATION",
		"IDENTIFIER",
		"IDENTIFIER__EXTENDED",
		"IF__THEN__STATEMENT",
		"IMPORT__PACKAGE",
		"INDEX__DECLARATION",
		"INDEX__FIELD",
		"INLINE__VARIABLE",
		"LABEL__REF",
		"METHOD__DECLARATION",
		"METHOD__CALL",
		"NEW__INSTANCE",
		"NUMBER__LITERAL",
		"PARAMETER__DECLARATION",
		"PARAMETER__ENTRY",
		"PARAMETER__LIST",
		"PARAMETERIZED__TYPE",
		"PREPROCESSOR__REFERENCE",
		"PREPROCESSOR__STATEMENT",
		"PROCEDURE__DECLARATION",
		"PROCEDURE__NAME",
		"PROGRAM__RUN__NAME",
		"PROPERTY__DECLARATION",
		"PROPERTY__METHOD",
		"PUBLISH__STATEMENT",
		"QUALIFIED__REFERENCE",
		"QUERY__STATEMENT",
		"OPENQUERY__STATEMENT",
		"QUERY__DECLARATION",
		"RELEASE__WIDGET",
		"RELEASE__EXTERNAL",
		"REPEAT__BLOCK",
		"RUN__STATEMENT",
		"SCHEMA__REFERENCE",
		"SQL__STATEMENT",
		"STATIC__CONSTRUCTOR",
		"STREAM__DECLARATION",
		"SYSTEM__FUNCTION",
		"SYSTEM__HANDLE",
		"SYSTEM__FLAG",
		"SYSTEM__VALUE",
		"SUBSCRIBE__STATEMENT",
		"TABLE__NAME",
		"TRIGGER__BLOCK",
		"TRIGGER__PHRASE",
		"TRIGGER__STATEMENT",
		"TRIGGER__PROCEDURE",
		"TEMP__TABLE__DECLARATION",
		"TYPE__ARGUMENT",
		"TYPE__ARGUMENTS",
		"TYPE__DECLARATION",
		"TYPE__NAME",
		"TYPE__PARAMETERS",
		"TYPE__PARAMETER_DECLARATION",
		"UI__DECLARATION",
		"UI__WIDGET",
		"UNSUBSCRIBE__STATEMENT",
		"USING__DECLARATION",
		"VARIABLE__DECLARATION",
		"VIEW__OPTIONS",
		"WIDGET__LIST",
		"WORK__TABLE__DECLARATION",
		"LEFT",
		"OUTER__JOIN",
		"ACCUMULATE",
		"TOTAL",
		"LABEL",
		"COUNT",
		"MAX",
		"MIN",
		"AVERAGE",
		"SUB__TOTAL",
		"SUB__COUNT",
		"SUB__MAX",
		"SUB__MIN",
		"SUB__AVERAGE",
		"ASSIGN",
		"ZZZ",
		"OF",
		"TABLE",
		"NEW",
		"VALUE",
		"OLD",
		"VIEW__AS",
		"ALERT__BOX",
		"BUTTON",
		"BUTTONS",
		"TITLE",
		"MESSAGE",
		"QUESTION",
		"INFORMATION",
		"ERROR",
		"WARNING",
		"CREATE",
		"ALIAS",
		"FOR",
		"DATABASE",
		"NO__ERROR",
		"ALL",
		"ANALYZE",
		"OUTPUT",
		"APPEND",
		"UNIT",
		"FILE",
		"STATEMENT",
		"COMPILE",
		"RUN",
		"INSERT",
		"APPLY",
		"TO",
		"CURRENT__WINDOW",
		"NO__RETURN__VALUE",
		"INPUT",
		"FRAME",
		"BROWSE",
		"AGGREGATE",
		"AT",
		"PROMPT",
		"DISPLAY",
		"BACKGROUND",
		"SKIP",
		"SPACE",
		"BELL",
		"TRANSACTION",
		"BREAK",
		"WHILE",
		"ON",
		"ENDKEY",
		"END__KEY",
		"STOP",
		"STOP__AFTER",
		"QUIT",
		"QUERY__TUNING",
		"WITH",
		"BY",
		"GROUP",
		"TRUE",
		"FALSE",
		"YES",
		"NO",
		"LIKE",
		"IMAGE",
		"IMAGE__UP",
		"IMAGE__DOWN",
		"IMAGE__INSENSITIVE",
		"MARGIN__EXTRA",
		"FGCOLOR",
		"BGCOLOR",
		"AUTO__GO",
		"AUTO__ENDKEY",
		"AUTO__END__KEY",
		"FONT",
		"MOUSE__POINTER",
		"DEFAULT",
		"PFCOLOR",
		"DCOLOR",
		"NO__CONVERT__3D__COLORS",
		"NO__FOCUS",
		"FLAT__BUTTON",
		"DROP__TARGET",
		"CONTEXT__HELP__ID",
		"SHARED",
		"PRIVATE",
		"PUBLIC",
		"PROTECTED",
		"QUERY",
		"NO__WAIT",
		"COMBO__BOX",
		"DROP__DOWN__LIST",
		"DROP__DOWN",
		"LIST__ITEMS",
		"LIST__ITEM__PAIRS",
		"SORT",
		"INNER__LINES",
		"AUTO__COMPLETION",
		"UNIQUE__MATCH",
		"MAX__CHARS",
		"TOGGLE__BOX",
		"YES__NO",
		"YES__NO__CANCEL",
		"OK",
		"OK__CANCEL",
		"RETRY__CANCEL",
		"BUFFER__COMPARE",
		"EXCEPT",
		"USING",
		"CASE__SENSITIVE",
		"BINARY",
		"NO__LOBS",
		"EXPLICIT",
		"COMPARES",
		"WHEN",
		"THEN",
		"END",
		"SAVE",
		"RESULT",
		"IN",
		"BUFFER__COPY",
		"STATIC",
		"BUFFER",
		"TEMP__TABLE",
		"PRESELECT",
		"NAMESPACE__URI",
		"NAMESPACE__PREFIX",
		"XML__NODE__NAME",
		"SERIALIZE__NAME",
		"PARAMETER",
		"DESCENDING",
		"CACHE__SIZE",
		"ROW",
		"BYTE",
		"CALL",
		"CAN__FIND",
		"NOT",
		"OTHERWISE",
		"CASE",
		"CATCH",
		"FINALLY",
		"CHOOSE",
		"FIELD",
		"KEYS",
		"AUTO__RETURN",
		"COLOR",
		"PAUSE",
		"ENUM",
		"FLAGS",
		"CLASS",
		"SINGLETON",
		"NO__AUTO__TRIM",
		"USE__WIDGET__POOL",
		"SERIALIZABLE",
		"FINAL",
		"ABSTRACT",
		"TTCODEPAGE",
		"COLUMN__CODEPAGE",
		"CLEAR",
		"NO__PAUSE",
		"AS",
		"CLOSE",
		"DICTIONARY",
		"EQ",
		"NE",
		"LT",
		"LE",
		"GT",
		"GE",
		"MATCHES",
		"BEGINS",
		"CONTAINS",
		"NO__ATTR__SPACE",
		"ATTR__SPACE",
		"DEBUG__LIST",
		"OPTIONS",
		"OPTIONS__FILE",
		"DEFAULT__NOXLATE",
		"GENERATE__MD5",
		"MIN__SIZE",
		"PREPROCESS",
		"STREAM__IO",
		"STRING__XREF",
		"TEXT__SEG__GROWTH",
		"USE__REVVIDEO",
		"USE__UNDERLINE",
		"V6FRAME",
		"XCODE",
		"XREF",
		"INTO",
		"COL",
		"COLUMN",
		"COLUMNS",
		"COLON",
		"WIDTH",
		"WIDTH__CHARS",
		"WIDTH__PIXELS",
		"SIMPLE",
		"CONNECT",
		"DDE",
		"TEXT",
		"FIND__NEXT__OCCURRENCE",
		"FIND__PREV__OCCURRENCE",
		"FIND__CASE__SENSITIVE",
		"FIND__GLOBAL",
		"FIND__WRAP__AROUND",
		"FIND__SELECT",
		"WINDOW__MAXIMIZED",
		"WINDOW__MINIMIZED",
		"WINDOW__NORMAL",
		"WINDOW__DELAYED__MINIMIZE",
		"SHARE__LOCK",
		"EXCLUSIVE__LOCK",
		"NO__LOCK",
		"SEARCH__TARGET",
		"SEARCH__SELF",
		"READ__EXACT__NUM",
		"READ__AVAILABLE",
		"FUNCTION__CALL__TYPE",
		"PROCEDURE__CALL__TYPE",
		"DLL__CALL__TYPE",
		"GET__ATTR__CALL__TYPE",
		"SET__ATTR__CALL__TYPE",
		"HOST__BYTE__ORDER",
		"BIG__ENDIAN",
		"LITTLE__ENDIAN",
		"SAX__UNINITIALIZED",
		"SAX__RUNNING",
		"SAX__COMPLETE",
		"SAX__PARSER__ERROR",
		"ROW__CREATED",
		"ROW__DELETED",
		"ROW__MODIFIED",
		"ROW__UNMODIFIED",
		"LEAK__DETECTION",
		"STOMP__DETECTION",
		"FALSE__LEAKS",
		"STOMP__FREQUENCY",
		"SAX__WRITE_IDLE",
		"SAX__WRITE__BEGIN",
		"SAX__WRITE__TAG",
		"SAX__WRITE__ELEMENT",
		"SAX__WRITE__CONTENT",
		"SAX__WRITE__COMPLETE",
		"SAX__WRITE__ERROR",
		"WIDGET__ID",
		"CONSTRUCTOR",
		"PACKAGE__PROTECTED",
		"PACKAGE__PRIVATE",
		"NEXT",
		"LEAVE",
		"RETURN",
		"UNDO",
		"THROW",
		"SOURCE",
		"TARGET",
		"NO__CONVERT",
		"CONVERT",
		"COPY__LOB",
		"FROM",
		"STARTING",
		"OBJECT",
		"DELETE",
		"PROCEDURE",
		"WIDGET",
		"RELEASE",
		"TENANT",
		"WIDGET__POOL",
		"PERSISTENT",
		"DECLARE",
		"CURSOR",
		"FETCH",
		"OPEN",
		"UPDATE",
		"WHERE",
		"CURRENT",
		"FIND",
		"WRITE",
		"ADVISE",
		"START",
		"ITEM",
		"TIME",
		"EXECUTE",
		"COMMAND",
		"INITIATE",
		"APPLICATION",
		"TOPIC",
		"TERMINATE",
		"GET",
		"REQUEST",
		"SEND",
		"DEBUG",
		"SQL",
		"EXTENDED",
		"DATA__BIND",
		"PERFORMANCE",
		"VERBOSE",
		"SUMMARY",
		"OVERRIDE",
		"EVENT",
		"SIGNATURE",
		"VOID",
		"DELEGATE",
		"NON__SERIALIZABLE",
		"PROPERTY",
		"NO__UNDO",
		"DEFINE",
		"GLOBAL",
		"VARIABLE",
		"VAR",
		"STREAM",
		"DATA__SOURCE",
		"DATASET",
		"MENU",
		"SUB__MENU",
		"WORKFILE",
		"WORK__TABLE",
		"INPUT__OUTPUT",
		"TABLE__HANDLE",
		"DATASET__HANDLE",
		"RECTANGLE",
		"DEFINED",
		"ROUTINE__LEVEL",
		"BLOCK__LEVEL",
		"DESTRUCTOR",
		"DIALOG__BOX",
		"DIALOG__HELP",
		"DISABLE",
		"UNLESS__HIDDEN",
		"TRIGGERS",
		"DUMP",
		"LOAD",
		"ALLOW__REPLICATION",
		"DISCONNECT",
		"DISTINCT",
		"CDECL",
		"STDCALL",
		"PASCAL",
		"ORDINAL",
		"EXTERNAL",
		"DO",
		"DOWN",
		"XML__NODE__TYPE",
		"SERIALIZE__HIDDEN",
		"REFERENCE__ONLY",
		"DATA__RELATION",
		"PARENT__ID__RELATION",
		"PARENT__ID__FIELD",
		"PARENT__FIELDS__BEFORE",
		"PARENT__FIELDS__AFTER",
		"FORMAT",
		"VALIDATE",
		"DECIMALS",
		"COLUMN__LABEL",
		"XML__DATA__TYPE",
		"USE__INDEX",
		"DYNAMIC__FUNCTION",
		"DYNAMIC__INVOKE",
		"SCROLLBAR__HORIZONTAL",
		"NO__WORD__WRAP",
		"SCROLLBAR__VERTICAL",
		"INNER__CHARS",
		"BUFFER__LINES",
		"BUFFER__CHARS",
		"LARGE",
		"NO__BOX",
		"EDGE__CHARS",
		"EDGE__PIXELS",
		"EDITOR",
		"EDITING",
		"EMPTY",
		"ENABLE",
		"FUNCTION",
		"METHOD",
		"INTERFACE",
		"SET",
		"OR",
		"AND",
		"MODULO",
		"MOD",
		"IF",
		"COM__SELF",
		"MENU__ITEM",
		"X__DOCUMENT",
		"X__NODEREF",
		"SOCKET",
		"NOW",
		"TODAY",
		"DYNAMIC__NEW",
		"AVAILABLE",
		"AMBIGUOUS",
		"LOCKED",
		"CURRENT__CHANGED",
		"EXPORT",
		"DELIMITER",
		"NO__LABELS",
		"SIDE__LABELS",
		"PAGE__TOP",
		"NO__UNDERLINE",
		"CENTERED",
		"NO__HIDE",
		"PAGE__BOTTOM",
		"RETAIN",
		"NO__VALIDATE",
		"OVERLAY",
		"TOP__ONLY",
		"SCROLL",
		"USE__TEXT",
		"SCROLLABLE",
		"NO__SCROLLBAR__VERTICAL",
		"SCREEN__IO",
		"DEFAULT__BUTTON",
		"CANCEL__BUTTON",
		"THREE__D",
		"MULTIPLE",
		"SINGLE",
		"SEPARATORS",
		"NO__SEPARATORS",
		"KEEP__TAB__ORDER",
		"NO__HELP",
		"USE__DICT__EXPS",
		"NO__COLUMN__SCROLLING",
		"NO__ASSIGN",
		"NO__ROW__MARKERS",
		"LABEL__FGCOLOR",
		"LABEL__BGCOLOR",
		"LABEL__FONT",
		"LABEL__DCOLOR",
		"FONT__BASED__LAYOUT",
		"EXPANDABLE",
		"NO__EMPTY__SPACE",
		"FIT__LAST__COLUMN",
		"NO__TAB__STOP",
		"NO__AUTO__VALIDATE",
		"CONTEXT__HELP",
		"CONTEXT__HELP__FILE",
		"INHERIT__BGCOLOR",
		"INHERIT__FGCOLOR",
		"NO__INHERIT__BGCOLOR",
		"NO__INHERIT__FGCOLOR",
		"COLUMN__FGCOLOR",
		"COLUMN__BGCOLOR",
		"COLUMN__FONT",
		"COLUMN__DCOLOR",
		"COLUMN__PFCOLOR",
		"REPLICATION__CREATE",
		"REPLICATION__DELETE",
		"BLANK",
		"DISABLE__AUTO__ZAP",
		"PASSWORD__FIELD",
		"DEBLANK",
		"HELP",
		"FIELDS",
		"NATIVE",
		"FILL__IN",
		"FILTERS",
		"INITIAL__FILTER",
		"PREV",
		"FIRST",
		"LAST",
		"PUT",
		"SCREEN",
		"IMPORT",
		"PROMPT__FOR",
		"UNDERLINE",
		"DECIMAL",
		"INTEGER",
		"STRING",
		"WIDGET__HANDLE",
		"TO__ROWID",
		"CAPS",
		"EXP",
		"SQRT",
		"INDEX",
		"R__INDEX",
		"SUBSTITUTE",
		"SUBSTRING",
		"DAY",
		"DATE",
		"LENGTH",
		"LOG",
		"MONTH",
		"RANDOM",
		"ROUND",
		"GET__BYTE",
		"GETBYTE",
		"RAW",
		"GET__SHORT",
		"GET__BYTES",
		"GET__BITS",
		"GET__BYTE__ORDER",
		"TRUNC",
		"TRUNCATE",
		"WEEKDAY",
		"YEAR",
		"LC",
		"GET__DOUBLE",
		"GET__LONG",
		"CAN__DO",
		"SEARCH",
		"US__MSG",
		"KBLABEL",
		"LAST__OF",
		"FIRST__OF",
		"CHR",
		"ASC",
		"KEY__CODE",
		"KEYCODE",
		"GET__INT64",
		"KEY__FUNCTION",
		"KEYFUNCTION",
		"COUNT__OF",
		"KEY__LABEL",
		"KEYLABEL",
		"LOOKUP",
		"ENTRY",
		"FILL",
		"SETUSERID",
		"ENCODE",
		"KEYWORD",
		"PDBNAME",
		"DBTYPE",
		"DBRESTRICTIONS",
		"DBVERSION",
		"DBTASKID",
		"DBPARAM",
		"TRIM",
		"LEFT__TRIM",
		"RIGHT__TRIM",
		"REPLACE",
		"CONNECTED",
		"PROGRAM__NAME",
		"SDBNAME",
		"NUM__ENTRIES",
		"US__CBIT",
		"LIBRARY",
		"MEMBER",
		"KEYWORD__ALL",
		"ABSOLUTE",
		"CAN__QUERY",
		"CAN__SET",
		"LIST__QUERY__ATTRS",
		"LIST__SET__ATTRS",
		"GET__SIZE",
		"GET__POINTER__VALUE",
		"GET__FLOAT",
		"GET__STRING",
		"OS__GETENV",
		"VALID__HANDLE",
		"LIST__EVENTS",
		"VALID__EVENT",
		"LIST__WIDGETS",
		"GET__LICENSE",
		"IS__LEAD__BYTE",
		"NUM__RESULTS",
		"CURRENT__RESULT__ROW",
		"CODEPAGE__CONVERT",
		"QUERY__OFF__END",
		"GET__COLLATIONS",
		"DBCODEPAGE",
		"DBCOLLATION",
		"GET__UNSIGNED__SHORT",
		"RGB__VALUE",
		"LOAD__PICTURE",
		"COMPARE",
		"COLLATE",
		"QUOTER",
		"LOGICAL",
		"IS__CODEPAGE__FIXED",
		"DATETIME",
		"DATETIME__TZ",
		"ISO__DATE",
		"INTERVAL",
		"ADD__INTERVAL",
		"IS__COLUMN__CODEPAGE",
		"NORMALIZE",
		"BASE64__DECODE",
		"BASE64__ENCODE",
		"DECRYPT",
		"ENCRYPT",
		"GENERATE__PBE__KEY",
		"MD5__DIGEST",
		"SHA1__DIGEST",
		"SSL__SERVER__NAME",
		"SET__DB__CLIENT",
		"VALID__OBJECT",
		"HEX__ENCODE",
		"HEX__DECODE",
		"INT64",
		"GET__UNSIGNED__LONG",
		"BOX",
		"UNBOX",
		"MAX__SIZE",
		"FIXED__ONLY",
		"ANSI__ONLY",
		"BUFFER__NAME",
		"BY__POINTER",
		"BY__VARIANT__POINTER",
		"X",
		"Y",
		"X__OF",
		"COL__OF",
		"Y__OF",
		"ROW__OF",
		"LEFT__ALIGNED",
		"COLON__ALIGNED",
		"RIGHT__ALIGNED",
		"MESSAGE__LINE",
		"STATUS__BAR",
		"HIDE",
		"VIEW",
		"UP",
		"FORWARD",
		"MAP",
		"RETURNS",
		"EXTENT",
		"TYPE__OF",
		"INITIAL__DIR",
		"RETURN__TO__START__DIR",
		"GET__KEY__VALUE",
		"SECTION",
		"KEY",
		"STORED__PROC",
		"DEFAULT__EXTENSION",
		"USE__FILENAME",
		"MUST__EXIST",
		"CREATE__TEST__FILE",
		"SAVE__AS",
		"ASK__OVERWRITE",
		"GO__ON",
		"HEADER",
		"POSITION",
		"MAXIMIZE",
		"HEIGHT",
		"HINT",
		"CONTEXT",
		"CONTENTS",
		"SET__CONTENTS",
		"CONTEXT__POPUP",
		"PARTIAL__KEY",
		"MULTIPLE__KEY",
		"FORCE__FILE",
		"FINDER",
		"HELP__TOPIC",
		"ALTERNATE__KEY",
		"INHERITS",
		"ELSE",
		"FILENAME",
		"FILE__NAME",
		"IMAGE__SIZE__PIXELS",
		"IMAGE__SIZE__CHARS",
		"IMAGE__SIZE",
		"IMPLEMENTS",
		"UNFORMATTED",
		"INIT",
		"INITIAL",
		"WINDOW",
		"US__TRACE",
		"CONVERT__3D__COLORS",
		"STRETCH__TO__FIT",
		"RETAIN__SHAPE",
		"TRANSPARENT",
		"SEEK",
		"THRU",
		"THROUGH",
		"OS__DIR",
		"NO__ATTR__LIST",
		"RELATION__FIELDS",
		"LANGUAGES",
		"LDBNAME",
		"OUTER",
		"JOIN",
		"PAGE__SIZE",
		"PAGE__WIDTH",
		"LISTING",
		"REPOSITION",
		"NESTED",
		"NOT__ACTIVE",
		"RECURSIVE",
		"FOREIGN__KEY__HIDDEN",
		"DYNAMIC",
		"DIR",
		"BASE__KEY",
		"FORWARDS",
		"BACKWARDS",
		"DISABLED",
		"ACCELERATOR",
		"READ__ONLY",
		"MENU__BAR",
		"MENUBAR",
		"PINNABLE",
		"SUB__MENU__HELP",
		"ACTIVE__WINDOW",
		"ADD",
		"ALTER",
		"ANY",
		"ASCENDING",
		"ASYNCHRONOUS",
		"BEFORE__HIDE",
		"BETWEEN",
		"CHECK",
		"CLIPBOARD",
		"CODEBASE__LOCATOR",
		"COMPILER",
		"CONTROL",
		"CURRENT__LANGUAGE",
		"DATASERVERS",
		"DBNAME",
		"DEBUGGER",
		"DEFAULT__WINDOW",
		"DOS",
		"DROP",
		"DYNAMIC__CAST",
		"EACH",
		"ERROR__STATUS",
		"ESCAPE",
		"ETIME",
		"EVENT__PROCEDURE",
		"EXISTS",
		"FILE__INFORMATION",
		"FOCUS",
		"FRAME__COL",
		"FRAME__DB",
		"FRAME__DOWN",
		"FRAME__FILE",
		"FRAME__INDEX",
		"FRAME__LINE",
		"FRAME__NAME",
		"FRAME__ROW",
		"FRAME__VALUE",
		"FROM__CHARS",
		"FROM__PIXELS",
		"GET__CODEPAGES",
		"GO__PENDING",
		"GRANT",
		"GRAPHIC__EDGE",
		"HAVING",
		"INDICATOR",
		"IS",
		"IS__ATTR__SPACE",
		"LAST__EVENT",
		"LAST__KEY",
		"LASTKEY",
		"LINE__COUNTER",
		"LOG__MANAGER",
		"MACHINE__CLASS",
		"MESSAGE__LINES",
		"MOUSE",
		"MPE",
		"NEXT__PROMPT",
		"NO__FILL",
		"NO__MESSAGE",
		"NO__PREFETCH",
		"NULL",
		"NUM__ALIASES",
		"NUM__DBS",
		"OFF",
		"OPSYS",
		"OPTION",
		"OS__APPEND",
		"OS__COMMAND",
		"OS__COPY",
		"OS__CREATE__DIR",
		"OS__DELETE",
		"OS__RENAME",
		"PAGE",
		"PAGE__NUMBER",
		"PRIVILEGES",
		"PROC__HANDLE",
		"PROC__STATUS",
		"PROCESS",
		"PROFILER",
		"PROGRESS",
		"PROMSGS",
		"PROPATH",
		"PROVERSION",
		"PUT__BYTE",
		"PUT__KEY__VALUE",
		"PUTBYTE",
		"QUERY__CLOSE",
		"RCODE__INFORMATION",
		"READKEY",
		"RECID",
		"REPEAT",
		"RETRY",
		"REVERT",
		"REVOKE",
		"SCREEN__LINES",
		"SECURITY__POLICY",
		"SELECT",
		"SELF",
		"SESSION",
		"SHOW__STATS",
		"SKIP__DELETED__RECORD",
		"SOME",
		"STATUS",
		"SYSTEM__DIALOG",
		"TERM",
		"TERMINAL",
		"TEXT__CURSOR",
		"THIS__PROCEDURE",
		"TRIGGER",
		"UNION",
		"UNIQUE",
		"UNIX",
		"USERID",
		"VALUE__CHANGED",
		"VALUES",
		"WAIT__FOR",
		"UNLOAD",
		"USE",
		"ENTERED",
		"RADIO__BUTTONS",
		"US__SERIAL__NUM",
		"US__CONTROL",
		"OS__ERROR",
		"RETURN__VALUE",
		"OS__DRIVES",
		"US__PCONTROL",
		"GENERATE__RANDOM__KEY",
		"GENERATE__PBE__SALT",
		"GENERATE__UUID",
		"PROCESS__ARCHITECTURE",
		"TABLE__SCAN",
		"ANYWHERE",
		"MTIME",
		"TIMEZONE",
		"AUDIT__ENABLED",
		"GUID",
		"MAX__ROWS",
		"INDEXED__REPOSITION",
		"SILENT",
		"NO__CONSOLE",
		"SINGLE__RUN",
		"SUPER",
		"EVENTS",
		"NUM__COPIES",
		"LANDSCAPE",
		"PORTRAIT",
		"PUT__DOUBLE",
		"PUT__LONG",
		"PUT__SHORT",
		"PUT__UNSIGNED__SHORT",
		"PUT__FLOAT",
		"PUT__BYTES",
		"PUT__UNSIGNED__LONG",
		"PUT__STRING",
		"SET__POINTER__VALUE",
		"SET__SIZE",
		"FIX__CODEPAGE",
		"SET__BYTE__ORDER",
		"PUT__BITS",
		"PUBLISH",
		"SCROLLING",
		"CACHE",
		"NO__DEBUG",
		"LOOKAHEAD",
		"NO__LOOKAHEAD",
		"SEPARATE__CONNECTION",
		"NO__SEPARATE__CONNECTION",
		"JOIN__BY__SQLDB",
		"NO__JOIN__BY__SQLDB",
		"BIND__WHERE",
		"NO__BIND__WHERE",
		"INDEX__HINT",
		"NO__INDEX__HINT",
		"REVERSE__FROM",
		"ORDERED__JOIN",
		"DEFER__LOB__FETCH",
		"ARRAY__MESSAGE",
		"NO__ARRAY__MESSAGE",
		"NO__QUERY__ORDER__ADDED",
		"NO__QUERY__UNIQUE__ADDED",
		"FIREHOSE__CURSOR",
		"NO__FIREHOSE__CURSOR",
		"SELECT__ON__JOIN",
		"JOIN__ON__SELECT",
		"HORIZONTAL",
		"EXPAND",
		"VERTICAL",
		"SIZE__PIXELS",
		"SIZE__CHARS",
		"SIZE",
		"TOOLTIP",
		"RADIO__SET",
		"RAW__TRANSFER",
		"RECORD__LENGTH",
		"ROWID",
		"ROW__STATE",
		"DATA__SOURCE__MODIFIED",
		"REJECTED",
		"NO__APPLY",
		"RIGHT",
		"GROUP__BOX",
		"ROUNDED",
		"ROW__HEIGHT",
		"ROW__HEIGHT__CHARS",
		"ROW__HEIGHT__PIXELS",
		"RULE",
		"LOAD__RESULT__INTO",
		"SERVER",
		"FROM__CURRENT",
		"GET__DIR",
		"GET__FILE",
		"PRINTER__SETUP",
		"SELECTION__LIST",
		"NO__DRAG",
		"CURRENT__VALUE",
		"NEXT__VALUE",
		"DYNAMIC__CURRENT__VALUE",
		"DYNAMIC__NEXT__VALUE",
		"MAX__VALUE",
		"MIN__VALUE",
		"NO__CURRENT__VALUE",
		"LARGE__TO__SMALL",
		"SLIDER",
		"INNER",
		"CHARACTER",
		"DOUBLE",
		"PRECISION",
		"FLOAT",
		"AVG",
		"SUM",
		"NUMERIC",
		"REAL",
		"SMALLINT",
		"CODEPAGE",
		"SUBSCRIBE",
		"UNSUBSCRIBE",
		"STREAM__HANDLE",
		"RUN__PROCEDURE",
		"COMPLETE",
		"COLOR__TABLE",
		"FONT__TABLE",
		"US__MEMORY",
		"THIS__OBJECT",
		"WEB__CONTEXT",
		"TARGET__PROCEDURE",
		"SOURCE__PROCEDURE",
		"AUDIT__POLICY",
		"AUDIT__CONTROL",
		"ACTIVE__FORM",
		"DSLOG__MANAGER",
		"SYSTEM__HELP",
		"WINDOW__NAME",
		"TIC__MARKS",
		"TOP",
		"BOTTOM",
		"BOTH",
		"NONE",
		"FREQUENCY",
		"TOOL__BAR",
		"ATTACHMENT",
		"US__LIST",
		"TRANSACTION__MODE",
		"AUTOMATIC",
		"CHAINED",
		"LIKE__SEQUENTIAL",
		"BEFORE__TABLE",
		"BY__VALUE",
		"BIND",
		"BY__REFERENCE",
		"PRIMARY",
		"WORD__INDEX",
		"VMS",
		"BTOS",
		"OS2",
		"OS400",
		"ASSEMBLY",
		"WAIT",
		"EXCLUSIVE__WEB__USER",
		"REPLICATION__WRITE",
		"TENANT__WHERE",
		"SKIP__GROUP__DUPLICATES",
		};
	
	/**
	 * Word w, bit b stands for token type 64*w+b, as antlr BitSet reads it. This set differs from
	 * _tokenSet_1 only in word 3, where it also leaves out type 202.
	 */
	private static final long[] mk_tokenSet_0()
	{
		// 19 words give room for 1216 types, and word 18 is filled only up to type 1198, so no type
		// above 1198 is ever a member.
		long[] data = new long[19];
		// -16L has bits 0 to 3 clear and all others set, so types 0 to 3 are out of the set and types
		// 4 to 63 are in.
		data[0]=-16L;
		// Words 1 and 2 are all ones and cover types 64 to 191 in full.
		for (int i = 1; i<=2; i++) { data[i]=-1L; }
		// -1026L clears bits 0 and 10 of word 3, so types 192 (TRIGGER__PHRASE) and 202
		// (UI__DECLARATION) are excluded. Every other type from 193 to 255 is in.
		data[3]=-1026L;
		// Words 4 to 17 are all ones and cover types 256 to 1151 in full.
		for (int i = 4; i<=17; i++) { data[i]=-1L; }
		// 140737488355327 is 2 to the power 47 minus 1, so only the low 47 bits are set. Word 18 therefore
		// covers types 1152 to 1198, ending exactly at the last index of _tokenNames. If tokens are
		// added after it, this mask must grow to include them.
		data[18]=140737488355327L;
		// Each call builds a new array. The static initialiser of _tokenSet_0 calls this once when
		// the class loads.
		return data;
	}
	/**
	 * Same words as _tokenSet_0, except that word 3 only clears bit 0 here, so type 202 is a
	 * member of this set and type 192 is not.
	 */
	private static final long[] mk_tokenSet_1()
	{
		// Nineteen words, as in every set here, so all four sets cover the same span of types, 0
		// to 1215.
		long[] data = new long[19];
		// Bits 0 to 3 are clear, which keeps types 0 to 3 out, as in the other sets.
		data[0]=-16L;
		for (int i = 1; i<=2; i++) { data[i]=-1L; }
		// -2L clears only bit 0 of word 3, so type 192 (TRIGGER__PHRASE) is the single type left out
		// between 192 and 255.
		data[3]=-2L;
		for (int i = 4; i<=17; i++) { data[i]=-1L; }
		// Low 47 bits set: types 1152 to 1198, matching the end of _tokenNames.
		data[18]=140737488355327L;
		// Returned to the _tokenSet_1 initialiser, which ui__dec, crwidget, parmdef and vardef
		// then test against.
		return data;
	}
	/**
	 * Unlike sets 0 and 1, this set keeps types 192 and 202 (word 3 is all ones). It drops types
	 * 39, 40 and 126 instead.
	 */
	private static final long[] mk_tokenSet_2()
	{
		// Nineteen words, matching the other sets.
		long[] data = new long[19];
		// 1649267441679 equals 2^40 + 2^39 + 15. The value stored here is its bitwise complement,
		// which clears bits 0 to 3, 39 and 40. Types 0 to 3 are excluded, and so are entries 39
		// and 40 of _tokenNames (EOS__COLON and EOS__DOT).
		data[0]=-1649267441680L;
		// This is the complement of 2 to the power 62, so only bit 62 is clear. That excludes type
		// 64+62 = 126, the END__STATEMENT entry of _tokenNames.
		data[1]=-4611686018427387905L;
		// Words 2 to 17 are all ones, so types 128 to 1151 are all members.
		for (int i = 2; i<=17; i++) { data[i]=-1L; }
		// Low 47 bits set: types 1152 to 1198.
		data[18]=140737488355327L;
		// Returned to the _tokenSet_2 initialiser, which ignore__sibs uses to decide which
		// siblings it may skip.
		return data;
	}
	/**
	 * Same as _tokenSet_2, except that word 0 only clears bits 0 to 3. Types 39 and 40 are
	 * therefore members here, while type 126 stays excluded.
	 */
	private static final long[] mk_tokenSet_3()
	{
		// Nineteen words, matching the other sets.
		long[] data = new long[19];
		// -16L keeps types 4 to 63 and drops types 0 to 3.
		data[0]=-16L;
		// Only bit 62 is clear, so type 126 is left out, as in _tokenSet_2.
		data[1]=-4611686018427387905L;
		for (int i = 2; i<=17; i++) { data[i]=-1L; }
		// Low 47 bits set: types 1152 to 1198.
		data[18]=140737488355327L;
		// Returned to the _tokenSet_3 initialiser, which block__body uses to skip nodes that are
		// not statements.
		return data;
	}
	
}
