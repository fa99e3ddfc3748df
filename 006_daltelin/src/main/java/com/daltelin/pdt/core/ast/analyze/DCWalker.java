/*
 * Walks an ANTLR tree of parsed statements in order and records DataContext entries (table names,
 * query names and break-by source ranges) into a stack of per-scope lists, stopping at the first
 * node that begins past the offset given to setOffset. Each rule method takes the cursor _t,
 * advances it over the nodes it accepts and hands the new position back through _retTree;
 * statement and da__statement dispatch on the node type to the block, declaration and data-access
 * rules. Block rules call beginScope to push a fresh list that becomes the target of add, and
 * procedure-like rules call beginProcedureScope to push a list marked with type 190. An end
 * statement calls endScope, which pops the top list and copies entries with source type 180 or 181
 * into the list beneath. checkBounds ends the walk by throwing ReachedBoundsException, so a caller
 * sets the offset before walking and then reads getDataContexts, which flattens whatever lists are
 * still on the stack.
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
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.model.IASTNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Tree walker that collects data context suggestions per scope up to a given offset.
 */
public class DCWalker extends TreeParser implements DCWalkerTokenTypes
 {

	/**
	 * Offset limit used by checkBounds: a node whose start position is greater than this value
	 * ends the walk. It stays 0 until setOffset is called, so with the default value any node that
	 * starts after position 0 stops the walk at once.
	 */
	int doff				= 0;
	int count				= 0;
	int nesting				= 0;
	int mask				= 0;
	int mark				= 0;
	/**
	 * True once beginProcedureScope or beginMainProcedureScope has run; endScope clears it when it
	 * pops a list whose first entry has type 190. checkProcedureScope reads it to decide whether a
	 * main procedure list has to be set up before a find, create or query statement writes an
	 * entry.
	 */
	boolean procedureScope 	= false;
	
	/**
	 * Procedure-level list that addTableTypeFromFind and addQueryType append to. The constructor
	 * pushes it as the bottom list with a type-290 marker; beginProcedureScope and
	 * beginMainProcedureScope repoint it, so entries go to whichever procedure list was opened
	 * last, even while block lists lie above it on the stack.
	 */
	private List procTemp		= new ArrayList();
	/**
	 * Current block list written by add, addFieldType and addBreakBy. It starts as a list that is
	 * not on the stack, so entries added before the first beginScope are not returned by
	 * getDataContexts. beginScope replaces it with the list it pushes, and endScope points it at
	 * the new top list unless that list is a main procedure list.
	 */
	private List temp		= new ArrayList();
	
	/**
	 * Flattens the scope stack into one stack of entries, from the bottom list to the top list and
	 * in insertion order within each list, so the last element of the result is the newest entry
	 * of the innermost open scope. Example: lists [P, T1] below [T2] give P, T1, T2 with T2 on
	 * top. Only lists still on the stack count; entries of popped lists survive only where
	 * endScope copied them down.
	 */
	public Stack<DataContext> getDataContexts()
	{
	  Stack<DataContext> blockSuggestions  = new Stack<DataContext>();
	  // Stack extends Vector, whose iterator starts at index 0, which is the bottom of the stack,
	  // and moves upward.
	  Iterator<List<DataContext>> it = blockSuggestionsTemp.iterator();
	  while( it.hasNext())
	  {
	    List<DataContext> data = it.next();
	    Iterator<DataContext> it2 = data.iterator();
	    while( it2.hasNext())
	    {
	      DataContext context = it2.next();
	    	blockSuggestions.add(context);
	    }
	  }
	  return(blockSuggestions);
	}
	
	/**
	 * One list per open scope, innermost on top. The first entry of a list can be a marker that
	 * the scope code inspects: type 290 for a main procedure list, as tested by
	 * isMainProcedureScope, and type 190 for a list pushed by beginProcedureScope. Lists pushed by
	 * beginScope start empty and carry no marker.
	 */
	private Stack<List<DataContext>> blockSuggestionsTemp = new Stack<List<DataContext>>();
	
	/**
	 * Has to be called before the walk starts, since checkBounds compares every checked node
	 * against this value.
	 */
	public void setOffset ( int offset )
		{ doff =  offset; }
		
	/**
	 * Appends a DataContext to the current block list (temp), not to procTemp. A sourceType of -1
	 * means none and selects the constructor without a source type; any other value, such as 180
	 * or 181, is passed through and later decides whether endScope copies the entry into the
	 * enclosing list when this block closes.
	 */
	public void add( int type, int subType, int sourceType, String dataVal)
	{
		DataContext data = null;
		// The -1 sentinel is what addTableType without a source type passes, so a plain table
		// entry is built with the three-argument constructor.
		if( sourceType == -1 )
			data = new DataContext(type, subType,dataVal);
			else
				data = new DataContext(type,subType,sourceType,dataVal);
		temp.add(data);
	}

	/**
	 * Writes a type-50 table entry with source type 180 into the procedure list rather than the
	 * current block list, so the entry stays in the result after inner blocks close without
	 * endScope having to copy it outward. find__stmt, create__stmt and fndobj__mod use it.
	 */
	private void addTableTypeFromFind(String tableName)
	{
		DataContext data = new DataContext(50, 0, 180, tableName);
		procTemp.add(data);
	}

	/**
	 * Appends a type-10 entry built without a source type, holding the given reference text, to
	 * the current block list.
	 */
	private void addFieldType(String fieldReference)
	{
		DataContext context =
			new DataContext(10, 0, fieldReference);
		temp.add(context);
	}

	/**
	 * Appends a type-100 entry with source type 180 to the procedure list. The define flag only
	 * chooses the subtype: query__dec passes true and gets 101, opnqry__st passes false and gets
	 * 102.
	 */
	private void addQueryType(String queryName, boolean define)
	{ 
		DataContext context = null;
	if(define)
	{	 
		context = new DataContext(100, 101,
					180, queryName);
			}
		else
		{
		context = new DataContext(100, 102, 180, queryName);
		}
	
		procTemp.add(context);
	}
	
	/**
	 * Records a type-20 entry that carries a source range instead of a name, but only while
	 * breakFound is set. bk__mod sets that flag on a type-261 modifier and clears it after each
	 * by-expression, so only the first by-expression subtree after such a modifier is recorded,
	 * together with any by-expressions nested inside it.
	 */
	private void addBreakBy( int startOffset, int offsetLen)
	{
	    if ( breakFound )
	    {
	    	// The value is an empty string; the useful data is the start offset and length set on
	    	// the next two lines.
	    	DataContext dataContext = new DataContext( 20, 0, "");
	    	dataContext.setStartOffset( startOffset );
	    	dataContext.setOffsetLength( offsetLen );
	    	temp.add( dataContext );
	    }
	}
	
	/**
	 * Delegates to List.remove(Object), which drops the first element of the current block list
	 * that is equal to the argument and leaves the list unchanged when none is.
	 */
	public void remove(String s)
	{
		temp.remove(s);
	}

	/**
	 * Opens a block scope: the new list is both pushed and made current, so later add calls write
	 * into it and isNestedScope reports true while it remains the current list.
	 */
	public void beginScope()
	{
		temp = new ArrayList();
		blockSuggestionsTemp.push(temp);
	}

	/**
	 * Closes the innermost scope. end__statement__st calls it after checkBounds, so an end
	 * statement positioned past the offset leaves its scope open and that scope's entries stay in
	 * getDataContexts. The popped list decides what happens: a procedure list with the 190 marker
	 * is discarded, a block list hands its 180 and 181 entries to the enclosing list, and a main
	 * list with the 290 marker is kept by closing the scope beneath it instead.
	 */
	public void endScope()
	{
		// Unbalanced end scopes can leave the stack empty.
		if(blockSuggestionsTemp.isEmpty())
			return;
		
		List poppedList = (List) blockSuggestionsTemp.pop();
		if(poppedList.size() >0){
			// Only the first entry is checked for a marker, because beginProcedureScope and
			// beginMainProcedureScope add theirs right after creating the list.
			DataContext context = (DataContext)poppedList.get(0);
			//When closing a procedure scope we don't need to propagate any of the 
			//datacontext types.
			if(context.getType()==190){
				// Leaving a procedure scope discards its list and clears procedureScope, so the
				// next find, create or query statement makes checkProcedureScope reuse or push a
				// main procedure list. The early return also leaves temp unchanged.
				procedureScope = false;
				return;
			}
			else if(!isMainProcedureScope(context)){
				// Block scope: entries with source type 180 (find tables recorded while nested) or
				// 181 (create tables recorded while nested) are copied into the list now on top,
				// so tables used inside a block stay suggested after the block ends; every other
				// entry is dropped with the popped list. Example: popping [A with source 180, B
				// with source 181] off [M] leaves [M, A, B].
				Iterator iter = poppedList.iterator();
				while(iter.hasNext()){
					DataContext c = (DataContext)iter.next();
					if(c.getSourceType()==180 || c.getSourceType()==181)
						((List) blockSuggestionsTemp.get(blockSuggestionsTemp.size()-1)).add(c);
				}
			}
			else{
				// A main procedure list was on top, for example pushed by beginMainProcedureScope
				// above an open block. The recursive call closes the scope underneath it, then the
				// main list is pushed back so it stays on top. Trace: [M0, A, M1] pops M1, the
				// recursive call pops A and copies its 180 and 181 entries into M0, and M1 is
				// pushed again, giving [M0, M1].
				endScope();
				blockSuggestionsTemp.push(poppedList);
			}
		}
		// Makes the enclosing scope's list current again so add writes there. A main procedure
		// list on top is not made temp, because it receives its entries through procTemp; in that
		// case, and when the top list is empty, temp keeps its previous value.
		List currScope = (List) blockSuggestionsTemp.peek();
		if(currScope.size() >0 ){
			DataContext context = (DataContext)currScope.get(0);
			if(!isMainProcedureScope(context))
				temp = currScope;
		}	
	}
	
	/**
	 * Makes sure a procedure list is open before a statement writes through procTemp: when
	 * procedureScope is false it reuses a main list on top of the stack or pushes a new one;
	 * otherwise procTemp already points at the list opened last.
	 */
	private void checkProcedureScope() {
		if(!procedureScope)
			beginMainProcedureScope();
	}

	//Reuses the main procedure scope on top of the stack, or pushes a new one.
	public void beginMainProcedureScope(){
		// Only the top list is examined; a main list further down is not reused, so a new marker
		// list is pushed above any open block list.
		int size2 = blockSuggestionsTemp.size();
		if (size2 > 0){
			List list = (List)(blockSuggestionsTemp.get(size2-1));
			if (list != null && list.size() > 0){
				if(isMainProcedureScope((DataContext)list.get(0)) ){
					this.procTemp = list;
					procedureScope = true;
					return;
				}
			}
		}
		// No reusable main list on top: push a new one whose first entry is the type-290 marker
		// that isMainProcedureScope and endScope look for, and make it procTemp.
		procTemp = new ArrayList();
		blockSuggestionsTemp.push(procTemp);
		procTemp.add(new DataContext(290, 0, "PROCEDURE" ));
		procedureScope = true;
	}
	
	/**
	 * True only for a non-null entry of type 290, the marker written by the constructor and by
	 * beginMainProcedureScope; a null entry gives false.
	 */
	private boolean isMainProcedureScope(DataContext context) {
		if(context != null){
				if(context.getType() ==290){
					return true;
				}
				else
					return false;
		}
		else
			return false;
	}
	
	/**
	 * Reports whether the current block list is on the stack, which is the case after beginScope
	 * until temp is moved elsewhere. Stack.contains compares with List.equals, so any list on the
	 * stack holding the same elements in the same order also counts. find__stmt and create__stmt
	 * use the answer to choose between the block list with a source type and procTemp.
	 */
	private boolean isNestedScope() {
		if(blockSuggestionsTemp.contains(temp))
			return true;
		else
			return false;
	}
	
	/**
	 * Called by procedure__dec, func__block, method__def, constructor__block, destructor__block,
	 * setget__block and class__block once their headers are consumed. Pushes a list marked with
	 * type 190 and makes it procTemp; temp is left as it was, so add keeps writing to the block
	 * list that was current before. When endScope pops this list it discards it whole, including
	 * its find and query entries.
	 */
	public void beginProcedureScope()
	{
		procTemp = new ArrayList();
		blockSuggestionsTemp.push(procTemp);
		procTemp.add(new DataContext(190, 0, "PROCEDURE"));
		procedureScope = true;
	}
	
	/**
	 * Stops the walk at the first checked node that starts beyond doff. checkBounds declares no
	 * checked exception, so ReachedBoundsException is unchecked; it passes through every catch
	 * (RecognitionException) block and ends the whole walk with the scope stack exactly as it
	 * stands at that node.
	 */
	public void checkBounds( ASTNode node )
	{		
		// Null nodes, type-22 nodes and nodes carrying an include token are never bound-checked,
		// so they can never end the walk.
		if ( node == null || node.getType() == 22 || node.getIncludeToken() != null )
			return;
		int off = node.getTokenStart();
		// A negative start means the node has no position of its own; the first child with a real
		// token supplies one, and if there is none the negative value stays and passes the check.
		if ( off < 0 )
		{
			IASTNode realChild = node.getFirstChildRealToken();
			if ( realChild != null )
				off = realChild.getTokenStart();
		}
		// Example: with doff 100, a node starting at 120 throws with 120; a node starting at 100
		// or less, or at -1 with no positioned child, lets the walk continue.
		if ( off > doff )
			throw new ReachedBoundsException( off );
	}
	
	/**
	 * Adds a type-50 table entry to the current block list, passing -1 so add uses the constructor
	 * without a source type. for__db, dbspec, for__block__st and obj__mod record tables this way.
	 */
	private void addTableType(String tableName)
	{
		int sourceType = -1;
		this.add( 50, 0, sourceType, tableName);
	}
	
	/**
	 * Same as the one-argument form but with an explicit source type; find__stmt passes 180 and
	 * create__stmt 181, the two values endScope copies into the enclosing list when a block
	 * closes.
	 */
	private void addTableType(String tableName, int sourceType)
	{
		this.add( 50, 0, sourceType, tableName);
	}
	
	/**
	 * Starts with the initial procTemp pushed as the bottom list, marked as the main procedure
	 * list, and procedureScope set, so statements outside any procedure write through procTemp
	 * into it. tokenNames lets TreeParser name token types in reported errors.
	 */
	public DCWalker()
	{
		 blockSuggestionsTemp.push(procTemp);
		 procTemp.add(new DataContext(290, 0, "PROCEDURE"));
		 procedureScope = true;
		 tokenNames = _tokenNames;
	}
	
	/**
	 * Entry rule: matches the type-106 root and walks its children as statements. Like every
	 * subtree rule here, it saves the root in a local, descends to the first child, and afterwards
	 * returns to the saved root and steps to its next sibling, so the caller resumes after the
	 * whole subtree; the final cursor is handed back in _retTree.
	 */
	public final void openedge__unit(AST _t) throws RecognitionException {
		
		ASTNode openedge__unit_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t423 = _t;
			ASTNode tmp15_AST_in = (ASTNode)_t;
			match(_t,106);
			_t = _t.getFirstChild();
			statements(_t);
			_t = _retTree;
			_t = __t423;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
		  
			// Error recovery shared by all rules: report the recognition error and skip one
			// sibling, so a malformed node does not stop the walk. ReachedBoundsException is not a
			// RecognitionException and is not caught here.
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Consumes sibling statements until the child list runs out. Type 3 is the NULL_TREE_LOOKAHEAD
	 * type reported by ANTLR's ASTNULL node, so the range 4 to 1186 accepts every real token type
	 * and stops exactly at the end of the siblings.
	 */
	public final void statements(AST _t) throws RecognitionException {
		
		ASTNode statements_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
				_loop425:
				do
				{
					// A null cursor, which means the last sibling has been passed, is replaced by
					// ASTNULL so getType can be called without a null check; the same step
					// precedes every type test below.
					if (_t==null) _t=ASTNULL;
					if (((_t.getType() >= 4 && _t.getType() <= 1186)))
					{
						statement(_t);
						_t = _retTree;
					}
					else {
						break _loop425;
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
	 * Bound-checks each statement before dispatching it, so the walk stops at the first statement
	 * that starts past the offset. The 24 types below go to da__statement; any other real token is
	 * skipped together with its subtree by any__token, and types outside 4 to 1186 are an error.
	 */
	public final void statement(AST _t) throws RecognitionException {
		
		ASTNode statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			// statement_AST_in is null when the cursor is null or ASTNULL, and checkBounds returns
			// at once for null.
			checkBounds(statement_AST_in);
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 83:
			case 102:
			case 103:
			case 107:
			case 108:
			case 116:
			case 119:
			case 121:
			case 134:
			case 136:
			case 138:
			case 143:
			case 146:
			case 152:
			case 156:
			case 161:
			case 164:
			case 168:
			case 170:
			case 173:
			case 185:
			case 190:
			case 192:
			case 196:
			{
				da__statement(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				if (((_t.getType() >= 4 && _t.getType() <= 1186)))
				{
					any__token(_t);
					_t = _retTree;
				}
				else {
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
	 * Dispatches a statement node to its rule by type. This case set has to match the one in
	 * statement and the condition in block__body; a type listed there but missing here throws
	 * NoViableAltException, which the catch turns into a reported error and one skipped sibling.
	 */
	public final void da__statement(AST _t) throws RecognitionException {
		
		ASTNode da__statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 119:
			{
				do__block(_t);
				_t = _retTree;
				break;
			}
			case 173:
			{
				repeat_block(_t);
				_t = _retTree;
				break;
			}
			case 138:
			{
				for__block(_t);
				_t = _retTree;
				break;
			}
			case 102:
			{
				case__block(_t);
				_t = _retTree;
				break;
			}
			case 146:
			{
				if__then__else(_t);
				_t = _retTree;
				break;
			}
			case 161:
			{
				procedure__block(_t);
				_t = _retTree;
				break;
			}
			case 143:
			{
				func__block(_t);
				_t = _retTree;
				break;
			}
			case 121:
			{
				end__statement(_t);
				_t = _retTree;
				break;
			}
			case 170:
			{
				define__query(_t);
				_t = _retTree;
				break;
			}
			case 168:
			{
				qry__stmt(_t);
				_t = _retTree;
				break;
			}
			case 107:
			{
				constructor__block(_t);
				_t = _retTree;
				break;
			}
			case 116:
			{
				destructor__block(_t);
				_t = _retTree;
				break;
			}
			case 152:
			{
				method__block(_t);
				_t = _retTree;
				break;
			}
			case 164:
			{
				propdef(_t);
				_t = _retTree;
				break;
			}
			case 190:
			{
				class__dec(_t);
				_t = _retTree;
				break;
			}
			case 103:
			{
				catch__block(_t);
				_t = _retTree;
				break;
			}
			case 136:
			{
				finally__block(_t);
				_t = _retTree;
				break;
			}
			case 185:
			{
				trigger__block(_t);
				_t = _retTree;
				break;
			}
			case 192:
			{
				ui__dec(_t);
				_t = _retTree;
				break;
			}
			case 108:
			{
				cr__widget(_t);
				_t = _retTree;
				break;
			}
			case 156:
			{
				parm__def(_t);
				_t = _retTree;
				break;
			}
			case 196:
			{
				var__def(_t);
				_t = _retTree;
				break;
			}
			case 83:
			{
				abl__stmt(_t);
				_t = _retTree;
				break;
			}
			case 134:
			{
				fld__stmt(_t);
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
	 * Skips one node; moving to the next sibling without descending also skips all of its
	 * children, so unknown statements are passed over without looking at or bound-checking
	 * anything below the statement level.
	 */
	public final void any__token(AST _t) throws RecognitionException {
		
		ASTNode any__token_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
				ASTNode tmp16_AST_in = (ASTNode)_t;
				// Only a null cursor is rejected; an ASTNULL cursor has no next sibling, so the
				// cursor becomes null.
				if ( _t==null ) throw new MismatchedTokenException();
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
	 * An end node whose first child has type 330 closes a scope through end__statement__st; an end
	 * node with no children (cursor ASTNULL, type 3) closes nothing.
	 */
	public final void end__statement(AST _t) throws RecognitionException {
		
		ASTNode end__statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t411 = _t;
			ASTNode tmp24_AST_in = (ASTNode)_t;
			match(_t,121);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 330:
				{
					end__statement__st(_t);
					_t = _retTree;
					break;
				}
				case 3:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t411;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches a type-190 node and hands its children to class__block, which opens a procedure
	 * scope for the class body.
	 */
	public final void class__dec(AST _t) throws RecognitionException {
		
		ASTNode class__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t414 = _t;
			ASTNode tmp25_AST_in = (ASTNode)_t;
			match(_t,190);
			_t = _t.getFirstChild();
			class__block(_t);
			_t = _retTree;
			_t = __t414;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Constructor subtree: header via constructordef, optional delimiter, then a procedure scope
	 * for the body statements. No endScope is called here; the scope is popped only when an end
	 * statement among the body statements reaches end__statement__st.
	 */
	public final void constructor__block(AST _t) throws RecognitionException {
		
		ASTNode constructor__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t453 = _t;
			ASTNode tmp26_AST_in = (ASTNode)_t;
			match(_t,107);
			_t = _t.getFirstChild();
			constructordef(_t);
			_t = _retTree;
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 39:
				case 40:
				{
					statement__delimiter(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					// Any other type from 3 to 1186, including the end of the children, means the
					// delimiter is absent; nothing is consumed.
					if (_t.getType() < 3 || _t.getType() > 1186) {
						throw new NoViableAltException(_t);
					}
				}
				}
			}
			
			// From here on checkProcedureScope finds procedureScope set, so find and query
			// statements in the body write into this new list through procTemp.
			beginProcedureScope();
			
			{
				_loop457:
				do {
					if (_t==null) _t=ASTNULL;
					if (((_t.getType() >= 4 && _t.getType() <= 1186)))
					{
						statement(_t);
						_t = _retTree;
					}
					else {
						break _loop457;
					}
					
				} while (true);
			}
			
			_t = __t453;
			_t = _t.getNextSibling();
		}
		
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Same shape as constructor__block, with destructordef reading the header before the procedure
	 * scope opens.
	 */
	public final void destructor__block(AST _t) throws RecognitionException {
		
		ASTNode destructor__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t460 = _t;
			ASTNode tmp27_AST_in = (ASTNode)_t;
			match(_t,116);
			_t = _t.getFirstChild();
			destructordef(_t);
			_t = _retTree;
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 39:
				case 40:
				{
					statement__delimiter(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					if (_t.getType() < 3 || _t.getType() > 1186) {
						throw new NoViableAltException(_t);
					}
				}
				}
			}
			
			beginProcedureScope();
			
			{
				_loop463:
				do {
					if (_t==null) _t=ASTNULL;
					if (((_t.getType() >= 4 && _t.getType() <= 1186)))
					{
						statement(_t);
						_t = _retTree;
					}
					else {
						break _loop463;
					}
					
				} while (true);
			}
			
			_t = __t460;
			_t = _t.getNextSibling();
		}
		
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Property definition: after the type-520 child come any number of modifiers in any order, a
	 * type-517 and a type-144 node, an optional type-518 group, an optional type-133 node, one
	 * setget__block per type-165 accessor, an optional type-186 node and an optional delimiter.
	 * Only the accessors open scopes and run statements; the rest is matched and passed over.
	 */
	public final void propdef(AST _t) throws RecognitionException {
		
		ASTNode propdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
			try {      // for error handling
				AST __t481 = _t;
				ASTNode tmp29_AST_in = (ASTNode)_t;
				match(_t,164);
				_t = _t.getFirstChild();
				ASTNode tmp30_AST_in = (ASTNode)_t;
				match(_t,520);
				_t = _t.getNextSibling();
				{
					_loop484:
					do {
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 299:
						{
							ASTNode tmp31_AST_in = (ASTNode)_t;
							match(_t,299);
							_t = _t.getNextSibling();
							break;
						}
						case 300:
						{
							ASTNode tmp32_AST_in = (ASTNode)_t;
							match(_t,300);
							_t = _t.getNextSibling();
							break;
						}
						case 301:
						{
							ASTNode tmp33_AST_in = (ASTNode)_t;
							match(_t,301);
							_t = _t.getNextSibling();
							break;
						}
						case 460:
						{
							ASTNode tmp34_AST_in = (ASTNode)_t;
							match(_t,460);
							_t = _t.getNextSibling();
							break;
						}
						case 461:
						{
							ASTNode tmp35_AST_in = (ASTNode)_t;
							match(_t,461);
							_t = _t.getNextSibling();
							break;
						}
						case 335:
						{
							ASTNode tmp36_AST_in = (ASTNode)_t;
							match(_t,335);
							_t = _t.getNextSibling();
							break;
						}
						case 369:
						{
							ASTNode tmp37_AST_in = (ASTNode)_t;
							match(_t,369);
							_t = _t.getNextSibling();
							break;
						}
						case 511:
						{
							ASTNode tmp52_AST_in = (ASTNode)_t;
							match(_t,511);
							_t = _t.getNextSibling();
							break;
						}
						default:
						{
							// Any type that is not a modifier ends the loop instead of failing, so
							// a wrong order shows up as a mismatch on the required type-517 node
							// below.
							break _loop484;
						}
						}
					} while (true);
				}
				ASTNode tmp38_AST_in = (ASTNode)_t;
				match(_t,517);
				_t = _t.getNextSibling();
				ASTNode tmp39_AST_in = (ASTNode)_t;
				match(_t,144);
				_t = _t.getNextSibling();
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					// These are the types that may follow the optional type-518 group, so seeing
					// one of them means the group is absent and nothing is consumed.
					case 3:
					case 39:
					case 40:
					case 133:
					case 165:
					case 186:
					{
						break;
					}
					case 518:
					{
						ASTNode tmp40_AST_in = (ASTNode)_t;
						match(_t,518);
						_t = _t.getNextSibling();
						{
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case 191:
							{
								break;
							}
							case 363:
							{
								ASTNode tmp41_AST_in = (ASTNode)_t;
								match(_t,363);
								_t = _t.getNextSibling();
								break;
							}
							default:
							{
								throw new NoViableAltException(_t);
							}
							}
						}
						ASTNode tmp42_AST_in = (ASTNode)_t;
						match(_t,191);
						_t = _t.getNextSibling();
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
					case 3:
					case 39:
					case 40:
					case 165:
					case 186:
					{
						break;
					}
					case 133:
					{
						ASTNode tmp44_AST_in = (ASTNode)_t;
						match(_t,133);
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
				}
				{
					_loop492:
						do {
							if (_t==null) _t=ASTNULL;
							// Each type-165 child is one accessor; each call opens its own
							// procedure scope, so two accessors get two separate lists.
							if ((_t.getType()==165)) {
								setget__block(_t);
								_t = _retTree;
							}
							else {
								break _loop492;
							}
							
						} while (true);
				}
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					case 39:
					case 40:
					{
						break;
					}
					case 186:
					{
						ASTNode tmp45_AST_in = (ASTNode)_t;
						match(_t,186);
						_t = _t.getNextSibling();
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
					case 3:
					{
						break;
					}
					case 39:
					case 40:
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
				}
				_t = __t481;
				_t = _t.getNextSibling();
			}
				
			catch (RecognitionException ex) {
				
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			_retTree = _t;
		}
	
	/**
	 * Walks the children of a type-185 node as plain statements. No scope is opened here; trigph
	 * opens one before its run of trigger blocks.
	 */
	public final void trigger__block(AST _t) throws RecognitionException {
		
		ASTNode trigger__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t508 = _t;
			ASTNode tmp82_AST_in = (ASTNode)_t;
			match(_t,185);
			_t = _t.getFirstChild();
			statements(_t);
			_t = _retTree;
			_t = __t508;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches a type-152 node and lets method__def read the header and open a procedure scope for
	 * the body.
	 */
	public final void method__block(AST _t) throws RecognitionException {
		
		ASTNode method__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t516 = _t;
			ASTNode tmp84_AST_in = (ASTNode)_t;
			match(_t,152);
			_t = _t.getFirstChild();
			method__def(_t);
			_t = _retTree;
			_t = __t516;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	/**
	 * Function subtree: funcdef reads the header, then the next node chooses between a body and an
	 * ending alternative. Types 333, 825 and 826 select the ending alternatives below; any other
	 * type from 3 to 1186 is treated as a body, which opens a procedure scope and walks statements
	 * until the children run out.
	 */
	public final void func__block(AST _t) throws RecognitionException {
		
		ASTNode func__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t343 = _t;
			ASTNode tmp69_AST_in = (ASTNode)_t;
			match(_t,143);
			_t = _t.getFirstChild();
			funcdef(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			_body:
			{
			if (_t.getType()!=333 && _t.getType()!=825 && _t.getType()!=826) {
				// A type-3 cursor also falls in this range, so a function with nothing after its
				// header still opens a procedure scope with an empty body.
				if (_t.getType()>=3 && _t.getType()<=1186) {
					if (_t.getType()==39 || _t.getType()==40) {
						statement__delimiter(_t);
						_t = _retTree;
					}
					// the statements of the function body belong to its own scope
					beginProcedureScope();
					// The loop only leaves through break _body, which jumps past the ending
					// alternatives to the end of the labeled block.
					while (true) {
						if (_t==null) _t=ASTNULL;
						if (_t.getType()<4 || _t.getType()>1186) {
							break _body;
						}
						statement(_t);
						_t = _retTree;
					}
				}
				// Reached only when the node type is outside 3 to 1186, because the body branch
				// above always leaves by break _body.
				throw new NoViableAltException(_t);
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Ending alternatives: an optional type-826 node, then an optional 247 and a required
			// 144, followed by a required 333 and 125 pair; or a single type-825 node.
			case 333:
			case 826:
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 333:
				{
					break;
				}
				case 826:
				{
					ASTNode tmp70_AST_in = (ASTNode)_t;
					match(_t,826);
					_t = _t.getNextSibling();
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 144:
					{
						break;
					}
					case 247:
					{
						ASTNode tmp71_AST_in = (ASTNode)_t;
						match(_t,247);
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					ASTNode tmp72_AST_in = (ASTNode)_t;
					match(_t,144);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				ASTNode tmp73_AST_in = (ASTNode)_t;
				match(_t,333);
				_t = _t.getNextSibling();
				ASTNode tmp74_AST_in = (ASTNode)_t;
				match(_t,125);
				_t = _t.getNextSibling();
				break;
			}
			case 825:
			{
				ASTNode tmp75_AST_in = (ASTNode)_t;
				match(_t,825);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t343;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * DO subtree. The extra checkBounds matters when the node is reached from block__body, which
	 * calls da__statement directly and so skips the check in statement.
	 */
	public final void do__block(AST _t) throws RecognitionException {
		
		ASTNode do__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(do__block_AST_in);
			AST __t115 = _t;
			ASTNode tmp76_AST_in = (ASTNode)_t;
			match(_t,119);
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
	 * Same as do__block for the type-173 node, with repeat_block__st reading the contents and
	 * opening the block scope.
	 */
	public final void repeat_block(AST _t) throws RecognitionException {
		
		ASTNode repeat_block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(repeat_block_AST_in);
			AST __t126 = _t;
			ASTNode tmp77_AST_in = (ASTNode)_t;
			match(_t,173);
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
	 * Same as do__block for the type-138 node; do__block__st and repeat_block__st also call it
	 * directly when a FOR follows their header.
	 */
	public final void for__block(AST _t) throws RecognitionException {
		
		ASTNode for__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(for__block_AST_in);
			AST __t153 = _t;
			ASTNode tmp78_AST_in = (ASTNode)_t;
			match(_t,138);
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
	 * Matches a type-102 node; case__block__st reads the header and opens a block scope for the
	 * branches.
	 */
	public final void case__block(AST _t) throws RecognitionException {
		
		ASTNode case__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t225 = _t;
			ASTNode tmp79_AST_in = (ASTNode)_t;
			match(_t,102);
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
	 * Matches a type-146 node; if__then__st walks the branches without opening a scope.
	 */
	public final void if__then__else(AST _t) throws RecognitionException {
		
		ASTNode if__then__else_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t235 = _t;
			ASTNode tmp80_AST_in = (ASTNode)_t;
			match(_t,146);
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
	 * Matches a type-161 node; procedure__dec reads the header and opens a procedure scope for the
	 * body.
	 */
	public final void procedure__block(AST _t) throws RecognitionException {
		
		ASTNode procedure__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t247 = _t;
			ASTNode tmp81_AST_in = (ASTNode)_t;
			match(_t,161);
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
	 * Matches a type-170 node; query__dec records the defined query name.
	 */
	public final void define__query(AST _t) throws RecognitionException {
		
		ASTNode define__query_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t254 = _t;
			ASTNode tmp82_AST_in = (ASTNode)_t;
			match(_t,170);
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
	 * Only a type-485 child leads to opn__qry and a recorded query entry; any other child list
	 * from 3 to 1186 is passed to ignore__sibs, so nothing is recorded for it.
	 */
	public final void qry__stmt(AST _t) throws RecognitionException {
		
		ASTNode qry__stmt_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t258 = _t;
			ASTNode tmp83_AST_in = (ASTNode)_t;
			match(_t,168);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			if (_t.getType()==485) {
				opn__qry(_t);
				_t = _retTree;
			}
			else {
				if (_t.getType()<3 || _t.getType()>1186) {
					throw new NoViableAltException(_t);
				}
				ignore__sibs(_t);
				_t = _retTree;
			}
			_t = __t258;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches a type-103 node; catchdef opens a block scope for the catch body.
	 */
	public final void catch__block(AST _t) throws RecognitionException {
		
		ASTNode catch__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t266 = _t;
			ASTNode tmp84_AST_in = (ASTNode)_t;
			match(_t,103);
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
	 * Matches a type-136 node; finallydef opens a block scope for the finally body.
	 */
	public final void finally__block(AST _t) throws RecognitionException {
		
		ASTNode finally__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t273 = _t;
			ASTNode tmp85_AST_in = (ASTNode)_t;
			match(_t,136);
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
	 * UI declaration: skips leading tokens in _tokenSet_0, then nested type-192 declarations,
	 * handled recursively, and tokens of _tokenSet_1, up to a type-186 trigger phrase, which
	 * trigger__phrase walks so its trigger blocks get a scope, and an optional delimiter.
	 */
	public final void ui__dec(AST _t) throws RecognitionException {
		
		ASTNode ui__dec_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		ASTNode m_AST_in = null;
		ASTNode s_AST_in = null;
		
		try {      // for error handling
			AST __t290 = _t;
			ASTNode tmp86_AST_in = (ASTNode)_t;
			match(_t,192);
			_t = _t.getFirstChild();
			{
			_loop292:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					{
					s_AST_in = (ASTNode)_t;
					match(_t,_tokenSet_0);
					_t = _t.getNextSibling();
					}
				}
				else {
					break _loop292;
				}
				
			} while (true);
			}
			{
			_loop295:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==192)) {
					ui__dec(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_1.member(_t.getType()))) {
					{
					m_AST_in = (ASTNode)_t;
					// matchNot throws when the node has type 186, so a trigger phrase is not
					// swallowed here by the token loop.
					matchNot(_t,186);
					_t = _t.getNextSibling();
					}
				}
				else {
					break _loop295;
				}
				
			} while (true);
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 186:
			{
				trigger__phrase(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 39:
			case 40:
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
			case 3:
			{
				break;
			}
			case 39:
			case 40:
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
			_t = __t290;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Widget creation statement: crwidget reads the children, including any trigger phrase, then
	 * an optional delimiter is consumed.
	 */
	public final void cr__widget(AST _t) throws RecognitionException {
		
		ASTNode cr__widget_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t638 = _t;
			ASTNode tmp87_AST_in = (ASTNode)_t;
			match(_t,108);
			_t = _t.getFirstChild();
			crwidget(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 39:
			case 40:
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
			}
			_t = __t638;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches the type-520 child first, then parmdef, which only walks a trailing trigger phrase;
	 * nothing about the parameter itself is recorded.
	 */
	public final void parm__def(AST _t) throws RecognitionException {
		
		ASTNode parm__def_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t319 = _t;
			ASTNode tmp88_AST_in = (ASTNode)_t;
			match(_t,156);
			_t = _t.getFirstChild();
			ASTNode tmp89_AST_in = (ASTNode)_t;
			match(_t,520);
			_t = _t.getNextSibling();
			parmdef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 39:
			case 40:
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
			}
			_t = __t319;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Same shape as parm__def for a type-196 node, with vardef walking the children and any
	 * trigger phrase.
	 */
	public final void var__def(AST _t) throws RecognitionException {
		
		ASTNode var__def_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t398 = _t;
			ASTNode tmp90_AST_in = (ASTNode)_t;
			match(_t,196);
			_t = _t.getFirstChild();
			ASTNode tmp91_AST_in = (ASTNode)_t;
			match(_t,520);
			_t = _t.getNextSibling();
			vardef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 39:
			case 40:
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
			}
			_t = __t398;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * General statement node: abl_stmt_chld picks out find, create and buffer-compare forms, which
	 * record tables or walk nested statements, and skips everything else.
	 */
	public final void abl__stmt(AST _t) throws RecognitionException {
		
		ASTNode abl__stmt_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t202 = _t;
			ASTNode tmp92_AST_in = (ASTNode)_t;
			match(_t,83);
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
	 * Only a type-486 child reaches upd, which can open an editing block scope; any other child
	 * list is skipped.
	 */
	public final void fld__stmt(AST _t) throws RecognitionException {
		
		ASTNode fld__stmt_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t473 = _t;
			ASTNode tmp93_AST_in = (ASTNode)_t;
			match(_t,134);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			if (_t.getType()==486) {
				upd(_t);
				_t = _retTree;
			}
			else {
				if (_t.getType()<3 || _t.getType()>1186) {
					throw new NoViableAltException(_t);
				}
				ignore__sibs(_t);
				_t = _retTree;
			}
			_t = __t473;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Statement terminator: an end statement, which closes a scope when it has a type-330 child,
	 * or a delimiter; anything else is an error.
	 */
	public final void end__of__stat(AST _t) throws RecognitionException {
		
		ASTNode end__of__stat_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 121:
			{
				end__statement(_t);
				_t = _retTree;
				break;
			}
			case 39:
			case 40:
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
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Consumes exactly one delimiter node of type 39 or 40 and fails on anything else.
	 */
	public final void statement__delimiter(AST _t) throws RecognitionException {
		
		ASTNode statement__delimiter_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			{
				ASTNode tmp94_AST_in = (ASTNode)_t;
				match(_t,39);
				_t = _t.getNextSibling();
				break;
			}
			case 40:
			{
				ASTNode tmp95_AST_in = (ASTNode)_t;
				match(_t,40);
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
	 * Matches type 330 and an optional keyword node naming what is ended, then closes the
	 * innermost scope and consumes an optional delimiter.
	 */
	public final void end__statement__st(AST _t) throws RecognitionException {
		
		ASTNode end__statement__st_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp96_AST_in = (ASTNode)_t;
			match(_t,330);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 39:
			case 40:
			{
				break;
			}
			case 327:
			{
				ASTNode tmp97_AST_in = (ASTNode)_t;
				match(_t,327);
				_t = _t.getNextSibling();
				break;
			}
			case 352:
			{
				ASTNode tmp98_AST_in = (ASTNode)_t;
				match(_t,352);
				_t = _t.getNextSibling();
				break;
			}
			case 353:
			{
				ASTNode tmp99_AST_in = (ASTNode)_t;
				match(_t,353);
				_t = _t.getNextSibling();
				break;
			}
			case 354:
			{
				ASTNode tmp100_AST_in = (ASTNode)_t;
				match(_t,354);
				_t = _t.getNextSibling();
				break;
			}
			case 363:
			{
				ASTNode tmp101_AST_in = (ASTNode)_t;
				match(_t,363);
				_t = _t.getNextSibling();
				break;
			}
			case 459:
			{
				ASTNode tmp102_AST_in = (ASTNode)_t;
				match(_t,459);
				_t = _t.getNextSibling();
				break;
			}
			case 476:
			{
				ASTNode tmp103_AST_in = (ASTNode)_t;
				match(_t,476);
				_t = _t.getNextSibling();
				break;
			}
			case 501:
			{
				ASTNode tmp104_AST_in = (ASTNode)_t;
				match(_t,501);
				_t = _t.getNextSibling();
				break;
			}
			case 537:
			{
				ASTNode tmp105_AST_in = (ASTNode)_t;
				match(_t,537);
				_t = _t.getNextSibling();
				break;
			}
			case 542:
			{
				ASTNode tmp106_AST_in = (ASTNode)_t;
				match(_t,542);
				_t = _t.getNextSibling();
				break;
			}
			case 585:
			{
				ASTNode tmp107_AST_in = (ASTNode)_t;
				match(_t,585);
				_t = _t.getNextSibling();
				break;
			}
			case 586:
			{
				ASTNode tmp108_AST_in = (ASTNode)_t;
				match(_t,586);
				_t = _t.getNextSibling();
				break;
			}
			case 587:
			{
				ASTNode tmp109_AST_in = (ASTNode)_t;
				match(_t,587);
				_t = _t.getNextSibling();
				break;
			}
			case 588:
			{
				ASTNode tmp110_AST_in = (ASTNode)_t;
				match(_t,588);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			// Bound-check before closing: if the end lies past the offset the walk stops here and
			// the scope stays open, so all its entries, including those endScope would not copy,
			// remain in the result. The node checked is the type-330 node itself.
			checkBounds(end__statement__st_AST_in);
			endScope();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			case 40:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			case 3:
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
	 * Node types that ignore__sibs consumes one by one without looking inside them; built once
	 * from mk_tokenSet_2.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	/**
	 * Class body: the classstmt header, an optional delimiter, then a procedure scope for all
	 * following statements of the class.
	 */
	public final void class__block(AST _t) throws RecognitionException {
		
		AST class__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			classstmt(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39 || _t.getType()==40)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			}
			beginProcedureScope();
			{
			_loop24:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop24;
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
	 * Skips the children of the type-363 header node through ignore__sibs.
	 */
	public final void classstmt(AST _t) throws RecognitionException {
		
		AST classstmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t25 = _t;
			ASTNode tmp2_AST_in = (ASTNode)_t;
			match(_t,363);
			_t = _t.getFirstChild();
			ignore__sibs(_t);
			_t = _retTree;
			_t = __t25;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Skips siblings while their type is in _tokenSet_2, then consumes a delimiter or end
	 * statement if one follows. Any other type stops the skipping without being consumed and is
	 * left for the caller; types outside 3 to 1186 are an error.
	 */
	public final void ignore__sibs(AST _t) throws RecognitionException {
		
		AST ignore__sibs_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			_loop27:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					ASTNode tmp3_AST_in = (ASTNode)_t;
					match(_t,_tokenSet_2);
					_t = _t.getNextSibling();
				}
				else {
					break _loop27;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			// An end statement reached here goes through end__statement, so skipping the tail of a
			// statement can also close a scope.
			if ((_t.getType()==39 || _t.getType()==40 || _t.getType()==121)) {
				end__of__stat(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	 * Constructor header: type 459, at most one of the modifiers 299, 300, 301, 460 or 461, an
	 * optional 335, a required 191, then an optional parenthesized group of type 50, optional 94
	 * and 51. Nothing is recorded.
	 */
	public final void constructordef(AST _t) throws RecognitionException {
		
		AST constructordef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp4_AST_in = (ASTNode)_t;
			match(_t,459);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 191:
			case 335:
			{
				break;
			}
			case 299:
			{
				ASTNode tmp5_AST_in = (ASTNode)_t;
				match(_t,299);
				_t = _t.getNextSibling();
				break;
			}
			case 300:
			{
				ASTNode tmp6_AST_in = (ASTNode)_t;
				match(_t,300);
				_t = _t.getNextSibling();
				break;
			}
			case 301:
			{
				ASTNode tmp7_AST_in = (ASTNode)_t;
				match(_t,301);
				_t = _t.getNextSibling();
				break;
			}
			case 460:
			{
				ASTNode tmp8_AST_in = (ASTNode)_t;
				match(_t,460);
				_t = _t.getNextSibling();
				break;
			}
			case 461:
			{
				ASTNode tmp9_AST_in = (ASTNode)_t;
				match(_t,461);
				_t = _t.getNextSibling();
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
			case 191:
			{
				break;
			}
			case 335:
			{
				ASTNode tmp10_AST_in = (ASTNode)_t;
				match(_t,335);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp11_AST_in = (ASTNode)_t;
			match(_t,191);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			// The else-if accepts any following type from 3 to 1186 without consuming it, which is
			// what makes the 50, 94, 51 group optional; the same construction appears in the other
			// header rules.
			if ((_t.getType()==50)) {
				ASTNode tmp12_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 51:
				{
					break;
				}
				case 94:
				{
					ASTNode tmp13_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp14_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	 * Destructor header: type 537, optional 300 or 301, optional 335, required 191 and the same
	 * optional 50, 94, 51 group as constructordef.
	 */
	public final void destructordef(AST _t) throws RecognitionException {
		
		AST destructordef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp15_AST_in = (ASTNode)_t;
			match(_t,537);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 191:
			case 335:
			{
				break;
			}
			case 300:
			{
				ASTNode tmp16_AST_in = (ASTNode)_t;
				match(_t,300);
				_t = _t.getNextSibling();
				break;
			}
			case 301:
			{
				ASTNode tmp17_AST_in = (ASTNode)_t;
				match(_t,301);
				_t = _t.getNextSibling();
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
			case 191:
			{
				break;
			}
			case 335:
			{
				ASTNode tmp18_AST_in = (ASTNode)_t;
				match(_t,335);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp19_AST_in = (ASTNode)_t;
			match(_t,191);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==50)) {
				ASTNode tmp20_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 51:
				{
					break;
				}
				case 94:
				{
					ASTNode tmp21_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp22_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	 * Property accessor: setgetdef header, a new procedure scope, its statements and an optional
	 * delimiter. The scope opens before the statements, so find and query entries inside the
	 * accessor go into its list through procTemp.
	 */
	public final void setget__block(AST _t) throws RecognitionException {
		
		AST setget__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t52 = _t;
			ASTNode tmp25_AST_in = (ASTNode)_t;
			match(_t,165);
			_t = _t.getFirstChild();
			setgetdef(_t);
			_t = _retTree;
			beginProcedureScope();
			{
			_loop54:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop54;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			case 40:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t52;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Accessor header: at most one of the modifiers 299, 300, 301, 460 or 461, a required 144,
	 * then the optional 50, 94, 51 group.
	 */
	public final void setgetdef(AST _t) throws RecognitionException {
		
		AST setgetdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 144:
			{
				break;
			}
			case 299:
			{
				ASTNode tmp26_AST_in = (ASTNode)_t;
				match(_t,299);
				_t = _t.getNextSibling();
				break;
			}
			case 300:
			{
				ASTNode tmp27_AST_in = (ASTNode)_t;
				match(_t,300);
				_t = _t.getNextSibling();
				break;
			}
			case 301:
			{
				ASTNode tmp28_AST_in = (ASTNode)_t;
				match(_t,301);
				_t = _t.getNextSibling();
				break;
			}
			case 460:
			{
				ASTNode tmp29_AST_in = (ASTNode)_t;
				match(_t,460);
				_t = _t.getNextSibling();
				break;
			}
			case 461:
			{
				ASTNode tmp30_AST_in = (ASTNode)_t;
				match(_t,461);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp31_AST_in = (ASTNode)_t;
			match(_t,144);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==50)) {
				ASTNode tmp32_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 51:
				{
					break;
				}
				case 94:
				{
					ASTNode tmp33_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp33b_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	 * Method: methoddef header, optional delimiter, then a procedure scope for the body
	 * statements.
	 */
	public final void method__def(AST _t) throws RecognitionException {
		
		AST method__def_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			methoddef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39 || _t.getType()==40)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			}
			beginProcedureScope();
			{
			_loop19:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop19;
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
	 * Method header: type 586, optional modifiers, then either an optional 363 and a required 191
	 * followed by an optional type-828 subtree whose children are skipped, or a single 514; then a
	 * required 144 and the optional 50, 94, 51 group.
	 */
	public final void methoddef(AST _t) throws RecognitionException {
		
		AST methoddef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp34_AST_in = (ASTNode)_t;
			match(_t,586);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 191:
			case 363:
			case 514:
			{
				break;
			}
			case 299:
			case 300:
			case 301:
			case 335:
			case 368:
			case 369:
			case 460:
			case 461:
			case 511:
			{
				methodmods(_t);
				_t = _retTree;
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
			case 191:
			case 363:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 191:
				{
					break;
				}
				case 363:
				{
					ASTNode tmp35_AST_in = (ASTNode)_t;
					match(_t,363);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp36_AST_in = (ASTNode)_t;
				match(_t,191);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 144:
				{
					break;
				}
				case 828:
				{
					// subtree whose children are skipped
					AST __t70 = _t;
					ASTNode tmp37_AST_in = (ASTNode)_t;
					match(_t,828);
					_t = _t.getFirstChild();
					{
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
						ignore__sibs(_t);
						_t = _retTree;
					}
					else if ((_t.getType()==3)) {
					}
					else {
						throw new NoViableAltException(_t);
					}
					
					}
					_t = __t70;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case 514:
			{
				ASTNode tmp38_AST_in = (ASTNode)_t;
				match(_t,514);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp39_AST_in = (ASTNode)_t;
			match(_t,144);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==50)) {
				ASTNode tmp40_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 51:
				{
					break;
				}
				case 94:
				{
					ASTNode tmp40b_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp40c_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	 * One or more modifiers. The loop's case list has to equal the types methodmod accepts,
	 * otherwise methodmod would throw on a type the loop let through.
	 */
	public final void methodmods(AST _t) throws RecognitionException {
		
		AST methodmods_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			methodmod(_t);
			_t = _retTree;
			{
			_loop81:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 299:
				case 300:
				case 301:
				case 335:
				case 368:
				case 369:
				case 460:
				case 461:
				case 511:
				{
					methodmod(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					break _loop81;
				}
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
	 * Consumes exactly one modifier node of type 299, 300, 301, 460, 461, 335, 369, 368 or 511;
	 * the grouping into sub-switches does not change what is matched.
	 */
	public final void methodmod(AST _t) throws RecognitionException {
		
		AST methodmod_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 299:
			case 300:
			case 301:
			case 460:
			case 461:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 299:
				{
					ASTNode tmp41_AST_in = (ASTNode)_t;
					match(_t,299);
					_t = _t.getNextSibling();
					break;
				}
				case 300:
				{
					ASTNode tmp42_AST_in = (ASTNode)_t;
					match(_t,300);
					_t = _t.getNextSibling();
					break;
				}
				case 301:
				{
					ASTNode tmp43_AST_in = (ASTNode)_t;
					match(_t,301);
					_t = _t.getNextSibling();
					break;
				}
				case 460:
				{
					ASTNode tmp44_AST_in = (ASTNode)_t;
					match(_t,460);
					_t = _t.getNextSibling();
					break;
				}
				case 461:
				{
					ASTNode tmp45_AST_in = (ASTNode)_t;
					match(_t,461);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case 335:
			case 369:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 335:
				{
					ASTNode tmp46_AST_in = (ASTNode)_t;
					match(_t,335);
					_t = _t.getNextSibling();
					break;
				}
				case 369:
				{
					ASTNode tmp47_AST_in = (ASTNode)_t;
					match(_t,369);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case 368:
			{
				ASTNode tmp48_AST_in = (ASTNode)_t;
				match(_t,368);
				_t = _t.getNextSibling();
				break;
			}
			case 511:
			{
				ASTNode tmp49_AST_in = (ASTNode)_t;
				match(_t,511);
				_t = _t.getNextSibling();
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
	 * Set by bk__mod on a type-261 modifier and cleared after each by-expression; addBreakBy
	 * records nothing while it is false. It is instance state, so once set it stays set across
	 * statements and blocks until a by-expression clears it.
	 */
	boolean breakFound = false;
	String brkByExpn = null;

	/**
	 * Function header: type 585, type 162, optional 464 or 827, optional 363, required 191, an
	 * optional type-828 subtree with its children skipped, optional 299 and the optional 50, 94,
	 * 51 group. Nothing is recorded; func__block decides afterwards whether a body follows.
	 */
	public final void funcdef(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode funcdef_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try { // for error handling
			ASTNode f_cls_mod = (ASTNode)_t;
			match(_t,585);
			_t = _t.getNextSibling();
			ASTNode id = (ASTNode)_t;
			match(_t,162);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 464:
			{
				ASTNode tmp55_AST_in = (ASTNode)_t;
				match(_t,464);
				_t = _t.getNextSibling();
				break;
			}
			case 827:
			{
				ASTNode tmp56_AST_in = (ASTNode)_t;
				match(_t,827);
				_t = _t.getNextSibling();
				break;
			}
			case 191:
			case 363:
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
			case 363:
			{
				ASTNode rtn_span = (ASTNode)_t;
				match(_t,363);
				_t = _t.getNextSibling();
				break;
			}
			case 191:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode mod = (ASTNode)_t;
			match(_t,191);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==828)) {
				AST __t99 = _t;
				ASTNode tmp57_AST_in = (ASTNode)_t;
				match(_t,828);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
					ignore__sibs(_t);
					_t = _retTree;
				}
				else if ((_t.getType()==3)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				_t = __t99;
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			}
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==299)) {
				ASTNode tmp58_AST_in = (ASTNode)_t;
				match(_t,299);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==50)) {
				ASTNode tmp59_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 94:
				{
					ASTNode tmp61_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				case 51:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp62_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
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
	 * DO block contents: optional label (99), optional 58, the required 553 node, then a new block
	 * scope. Either a nested for__block follows, or optional for__db tables, an optional
	 * preselect, block modifiers and the body.
	 */
	public final void do__block__st(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode do__block__st_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 99:
			{
				ASTNode tmp63_AST_in = (ASTNode)_t;
				match(_t,99);
				_t = _t.getNextSibling();
				break;
			}
			case 58:
			case 553:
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
			case 58:
			{
				ASTNode tmp64_AST_in = (ASTNode)_t;
				match(_t,58);
				_t = _t.getNextSibling();
				break;
			}
			case 553:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp65_AST_in = (ASTNode)_t;
			match(_t,553);
			_t = _t.getNextSibling();
			
							// The scope opens before the table references are read, so for__db and
							// preselect__db write their table entries into the block's own list,
							// and later statements of the body write there too.
							beginScope();
			
			if (_t==null) _t=ASTNULL;
			// A FOR directly inside the DO goes to for__block, whose for__block__st opens a second
			// block scope on top of this one; each needs its own end statement to be popped.
			if ((_t.getType()==138)) {
				for__block(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==233)) {
					for__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==338)) {
					preselect__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				{
				_loop235:
				do {
					if (_t==null) _t=ASTNULL;
					// These eight types are exactly the cases bk__mod handles; a type added to one
					// list has to be added to the other, or bk__mod would throw on it.
					if ((_t.getType()==260||_t.getType()==261||_t.getType()==262||_t.getType()==263
							||_t.getType()==267||_t.getType()==269||_t.getType()==270||_t.getType()==271)) {
						bk__mod(_t);
						_t = _retTree;
					}
					else {
						break _loop235;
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
	 * Table list of a DO or REPEAT: one or more type-184 table nodes, each optionally preceded by
	 * a type-54 node; every table is bound-checked and then added to the current block list.
	 */
	public final void for__db(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode for__db_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		ASTNode tb;
		
		tb = null;
		
		try {      // for error handling
			AST __t91 = _t;
			ASTNode tmp66_AST_in = (ASTNode)_t;
			match(_t,233);
			_t = _t.getFirstChild();
			{
			int _cnt93=0;
			_loop93:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==54||_t.getType()==184)) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 54:
					{
						ASTNode tmp67_AST_in = (ASTNode)_t;
						match(_t,54);
						_t = _t.getNextSibling();
						break;
					}
					case 184:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					// The node is cast to TableName to read its name, so a type-184 node here has
					// to be a TableName instance or the cast throws.
					tb = (ASTNode)_t;
					match(_t,184);
					_t = _t.getNextSibling();
					
									 checkBounds(tb);
									 addTableType(((TableName)tb).getName());		
								
				}
				else {
					// _cnt93 counts matched tables: stopping after at least one ends the list,
					// stopping before the first is an error.
					if ( _cnt93>=1 ) { break _loop93; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt93++;
			} while (true);
			}
			_t = __t91;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * PRESELECT subtree: its children, when present, are a table list read by dbspec; an empty
	 * subtree records nothing.
	 */
	public final void preselect__db(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode preselect__db_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			AST __t95 = _t;
			ASTNode tmp68_AST_in = (ASTNode)_t;
			match(_t,338);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 54:
			case 184:
			case 671:
			case 672:
			case 926:
			{
				dbspec(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t95;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * One block modifier. Types 262, 263, 269 and 270 are subtrees skipped whole, 267 is followed
	 * by an expression node (125), 260 is a single node, 261 arms breakFound, and 271 is a
	 * by-expression after which both break flags are cleared.
	 */
	public final void bk__mod(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode bk__mod_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 267:
			{
				ASTNode tmp69_AST_in = (ASTNode)_t;
				match(_t,267);
				_t = _t.getNextSibling();
				ASTNode tmp70_AST_in = (ASTNode)_t;
				match(_t,125);
				_t = _t.getNextSibling();
				break;
			}
			case 262:
			{
				AST __t236 = _t;
				ASTNode tmp71_AST_in = (ASTNode)_t;
				match(_t,262);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t236;
				_t = _t.getNextSibling();
				break;
			}
			case 263:
			{
				AST __t237 = _t;
				ASTNode tmp72_AST_in = (ASTNode)_t;
				match(_t,263);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t237;
				_t = _t.getNextSibling();
				break;
			}
			case 269:
			{
				AST __t238 = _t;
				ASTNode tmp73_AST_in = (ASTNode)_t;
				match(_t,269);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t238;
				_t = _t.getNextSibling();
				break;
			}
			case 270:
			{
				AST __t239 = _t;
				ASTNode tmp74_AST_in = (ASTNode)_t;
				match(_t,270);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t239;
				_t = _t.getNextSibling();
				break;
			}
			case 271:
			{
				by__expn(_t);
				_t = _retTree;
				
						// The flags are cleared only after by__expn has returned, so an armed flag
						// applies to this by-expression and any nested inside it. Example:
						// modifiers 261, 271(a), 271(b) record the range of a but not of b.
						if (brkByExpn != null)
							brkByExpn = null;
						if (breakFound)
							breakFound = false;
					
				break;
			}
			case 261:
			{
				ASTNode tmp76_AST_in = (ASTNode)_t;
				match(_t,261);
				_t = _t.getNextSibling();
				
						breakFound = true;
					
				break;
			}
			case 260:
			{
				ASTNode tmp77_AST_in = (ASTNode)_t;
				match(_t,260);
				_t = _t.getNextSibling();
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
	 * Block body: optional delimiter, then statements until the end. Statement types go straight
	 * to da__statement, bypassing statement and its checkBounds, while other tokens in _tokenSet_3
	 * are stepped over one sibling at a time without entering their subtrees.
	 */
	public final void block__body(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode block__body_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39||_t.getType()==40)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			}
			{
			_loop242:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==83||_t.getType()==102||_t.getType()==103||_t.getType()==107
						||_t.getType()==108||_t.getType()==116||_t.getType()==119||_t.getType()==121
						||_t.getType()==134||_t.getType()==136||_t.getType()==138||_t.getType()==143
						||_t.getType()==146||_t.getType()==152||_t.getType()==156||_t.getType()==161
						||_t.getType()==164||_t.getType()==168||_t.getType()==170||_t.getType()==173
						||_t.getType()==185||_t.getType()==190||_t.getType()==192||_t.getType()==196)) {
					// A type-121 end node is among these types, so an end statement in the body
					// goes through end__statement and can close the scope that the enclosing rule
					// opened.
					da__statement(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_3.member(_t.getType()))) {
					ASTNode tmp78_AST_in = (ASTNode)_t;
					match(_t,_tokenSet_3);
					_t = _t.getNextSibling();
				}
				else {
					break _loop242;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 121:
			{
				ASTNode tmp79_AST_in = (ASTNode)_t;
				match(_t,121);
				_t = _t.getNextSibling();
				break;
			}
			case 3:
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
	 * REPEAT block contents: the same steps as do__block__st, with the required node being type
	 * 996 instead of 553; the block scope again opens before the table references.
	 */
	public final void repeat_block__st(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode repeat_block__st_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 99:
			{
				ASTNode tmp79_AST_in = (ASTNode)_t;
				match(_t,99);
				_t = _t.getNextSibling();
				break;
			}
			case 58:
			case 996:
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
			case 58:
			{
				ASTNode tmp80_AST_in = (ASTNode)_t;
				match(_t,58);
				_t = _t.getNextSibling();
				break;
			}
			case 996:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp81_AST_in = (ASTNode)_t;
			match(_t,996);
			_t = _t.getNextSibling();
			
							beginScope();
			
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==138)) {
				for__block(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==233)) {
					for__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==338)) {
					preselect__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				{
				_loop197:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==260||_t.getType()==261||_t.getType()==262||_t.getType()==263
							||_t.getType()==267||_t.getType()==269||_t.getType()==270||_t.getType()==271)) {
						bk__mod(_t);
						_t = _retTree;
					}
					else {
						break _loop197;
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
	 * Table list used by preselect__db: one or more entries, each an optional type-54 node
	 * followed by a plain type-184 table or a 671, 672 or 926 subtree whose first child is the
	 * table, followed by tab__opts and the remaining children skipped. Each table is bound-checked
	 * and added to the current block list.
	 */
	public final void dbspec(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode dbspec_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		ASTNode t1 = null;
		ASTNode t2 = null;
		ASTNode t3 = null;
		ASTNode t4 = null;
		
		
		try {      // for error handling
			ASTNode tb = null;
			{
			int _cnt100=0;
			_loop100:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==54||_t.getType()==184||_t.getType()==671||_t.getType()==672||_t.getType()==926)) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 54:
					{
						ASTNode tmp82_AST_in = (ASTNode)_t;
						match(_t,54);
						_t = _t.getNextSibling();
						break;
					}
					case 184:
					case 671:
					case 672:
					case 926:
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
					case 184:
					{
						t4 = (ASTNode)_t;
						match(_t,184);
						_t = _t.getNextSibling();
						// tb holds the table node of the current entry; every branch of the switch
						// sets it before the shared recording step after the switch.
						tb = t4;
						break;
					}
					case 671:
					{
						AST __t103 = _t;
						ASTNode tmp83_AST_in = (ASTNode)_t;
						match(_t,671);
						_t = _t.getFirstChild();
						t2 = (ASTNode)_t;
						match(_t,184);
						_t = _t.getNextSibling();
						tb = t2;
						// tab__opts runs before the table itself is recorded, so entries from its
						// type-216 options come first in the list.
						tab__opts(_t);
						_t = _retTree;
						ignore__sibs(_t);
						_t = _retTree;
						_t = __t103;
						_t = _t.getNextSibling();
						break;
					}
					case 672:
					{
						AST __t104 = _t;
						ASTNode tmp84_AST_in = (ASTNode)_t;
						match(_t,672);
						_t = _t.getFirstChild();
						t3 = (ASTNode)_t;
						match(_t,184);
						_t = _t.getNextSibling();
						tb = t3;
						tab__opts(_t);
						_t = _retTree;
						ignore__sibs(_t);
						_t = _retTree;
						_t = __t104;
						_t = _t.getNextSibling();
						break;
					}
					case 926:
					{
						AST __t105 = _t;
						ASTNode tmp85_AST_in = (ASTNode)_t;
						match(_t,926);
						_t = _t.getFirstChild();
						t1 = (ASTNode)_t;
						match(_t,184);
						_t = _t.getNextSibling();
						tb = t1;
						tab__opts(_t);
						_t = _retTree;
						ignore__sibs(_t);
						_t = _retTree;
						_t = __t105;
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					
									// Every branch sets tb, so the null test only guards the value
									// it was declared with; checkBounds also returns at once for
									// null.
									if ( tb != null ) { 
										checkBounds(tb);
										addTableType(((TableName)tb).getName());
									}
									
				}
				else {
					if ( _cnt100>=1 ) { break _loop100; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt100++;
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
	 * Node types that block__body steps over one at a time; built once from mk_tokenSet_3.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	/**
	 * Optional table options in a fixed order: a 665 or 321 subtree whose children are skipped, a
	 * single 182 node, then type-216 options handled by obj__mods, which record their own tables.
	 * Each step leaves any other type from 3 to 1186 unconsumed for the next one or for the
	 * caller.
	 */
	public final void tab__opts(AST _t) throws RecognitionException {
		ASTNode tab__opts_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		try {
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() == 665) {
					AST __t153 = _t;
					ASTNode tmp153_AST_in = (ASTNode) _t;
					match(_t, 665);
					_t = _t.getFirstChild();
					ignore__sibs(_t);
					_t = _retTree;
					_t = __t153;
					_t = _t.getNextSibling();
				} else if (_t.getType() == 321) {
					AST __t154 = _t;
					ASTNode tmp154_AST_in = (ASTNode) _t;
					match(_t, 321);
					_t = _t.getFirstChild();
					ignore__sibs(_t);
					_t = _retTree;
					_t = __t154;
					_t = _t.getNextSibling();
				} else if (_t.getType() < 3 || _t.getType() > 1186) {
					throw new NoViableAltException(_t);
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				if ((_t.getType() == 182)) {
					ASTNode tmp155_AST_in = (ASTNode) _t;
					match(_t, 182);
					_t = _t.getNextSibling();
				} else if (_t.getType() < 3 || _t.getType() > 1186) {
					throw new NoViableAltException(_t);
				}

			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() == 216) {
					obj__mods(_t);
					_t = _retTree;
				} else if (_t.getType() < 3 || _t.getType() > 1186) {
					throw new NoViableAltException(_t);
				}
			}
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * FOR block: optional label (99), optional 58, the required 233 node, a new block scope, then
	 * one or more table references, block modifiers and the body.
	 */
	public final void for__block__st(AST _t) throws RecognitionException {
		ASTNode for__block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode qname = null;
		ASTNode cname = null;
		ASTNode aname = null;
		ASTNode tname = null;

		try {
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 58:
				case 233: {
					break;
				}
				case 99: {
					ASTNode tmp156_AST_in = (ASTNode) _t;
					match(_t, 99);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 58: {
					ASTNode tmp157_AST_in = (ASTNode) _t;
					match(_t, 58);
					_t = _t.getNextSibling();
					break;
				}
				case 233: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			ASTNode tmp158_AST_in = (ASTNode) _t;
			match(_t, 233);
			_t = _t.getNextSibling();
			{
				// Opened before the tables so their entries go into this block's list, together
				// with anything the body adds.
				beginScope();
				// one or more table references
				int _cnt164 = 0;
				_loop164: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// The loop stops at the first node that cannot start a table reference;
					// stopping before any reference was matched is an error.
					if (_t.getType() != 54 && _t.getType() != 184 && _t.getType() != 671
							&& _t.getType() != 672 && _t.getType() != 926) {
						if (_cnt164 >= 1) {
							break _loop164;
						} else {
							throw new NoViableAltException(_t);
						}
					}
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 54: {
							ASTNode tmp159_AST_in = (ASTNode) _t;
							match(_t, 54);
							_t = _t.getNextSibling();
							break;
						}
						case 184:
						case 671:
						case 672:
						case 926: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 184: {
						tname = (ASTNode) _t;
						match(_t, 184);
						_t = _t.getNextSibling();
						// tab__opts runs before the table's own checkBounds and add, so entries
						// from its type-216 options precede the table entry, and an option past
						// the offset ends the walk before the table is recorded.
						tab__opts(_t);
						_t = _retTree;
						checkBounds(tname);
						addTableType(((TableName) tname).getName());
						break;
					}
					case 671: {
						AST __t165 = _t;
						ASTNode tmp160_AST_in = (ASTNode) _t;
						match(_t, 671);
						_t = _t.getFirstChild();
						cname = (ASTNode) _t;
						match(_t, 184);
						_t = _t.getNextSibling();
						tab__opts(_t);
						_t = _retTree;
						// For the subtree forms the walk returns to the saved subtree root;
						// anything after tab__opts inside the subtree is not examined.
						_t = __t165;
						_t = _t.getNextSibling();
						checkBounds(cname);
						addTableType(((TableName) cname).getName());
						break;
					}
					case 672: {
						AST __t166 = _t;
						ASTNode tmp161_AST_in = (ASTNode) _t;
						match(_t, 672);
						_t = _t.getFirstChild();
						aname = (ASTNode) _t;
						match(_t, 184);
						_t = _t.getNextSibling();
						tab__opts(_t);
						_t = _retTree;
						_t = __t166;
						_t = _t.getNextSibling();
						checkBounds(aname);
						addTableType(((TableName) aname).getName());
						break;
					}
					case 926: {
						AST __t167 = _t;
						ASTNode tmp162_AST_in = (ASTNode) _t;
						match(_t, 926);
						_t = _t.getFirstChild();
						qname = (ASTNode) _t;
						match(_t, 184);
						_t = _t.getNextSibling();
						tab__opts(_t);
						_t = _retTree;
						_t = __t167;
						_t = _t.getNextSibling();
						checkBounds(qname);
						addTableType(((TableName) qname).getName());
						break;
					}
					default: {
						throw new NoViableAltException(_t);
					}
					}
					_cnt164++;
				} while (true);
				{
					_loop168: do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (_t.getType() == 260 || _t.getType() == 261 || _t.getType() == 262
								|| _t.getType() == 263 || _t.getType() == 267
								|| _t.getType() == 269 || _t.getType() == 270
								|| _t.getType() == 271) {
							bk__mod(_t);
							_t = _retTree;
						} else {
							break _loop168;
						}
					} while (true);
				}
				block__body(_t);
				_t = _retTree;
			}
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * One or more type-216 options, each handled by obj__mod, which records one table in the
	 * current block list.
	 */
	public final void obj__mods(AST _t) throws RecognitionException {

		ASTNode obj__mods_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

		try {
			obj__mod(_t);
			_t = _retTree;
			{
				_loop1447: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 216)) {
						obj__mod(_t);
						_t = _retTree;
					} else {
						break _loop1447;
					}

				} while (true);
			}
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Type-216 subtree whose first child is a table. The table is bound-checked after the cursor
	 * has moved past the subtree and is added to the current block list without a source type.
	 */
	public final void obj__mod(AST _t) throws RecognitionException {
		ASTNode obj__mod_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode an = null;

		try {
			AST __t1452 = _t;
			ASTNode tmp162_AST_in = (ASTNode) _t;
			match(_t, 216);
			_t = _t.getFirstChild();
			an = (ASTNode) _t;
			match(_t, 184);
			_t = _t.getNextSibling();
			_t = __t1452;
			_t = _t.getNextSibling();

			checkBounds(an);
			addTableType(((TableName) an).getName());
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Same loop as obj__mods, but over fndobj__mod; used by find__stmt for the options of a find.
	 */
	public final void fndobj__mods(AST _t) throws RecognitionException {

		ASTNode fndobj__mods_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

		try {
			fndobj__mod(_t);
			_t = _retTree;
			{
				_loop1449: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 216)) {
						fndobj__mod(_t);
						_t = _retTree;
					} else {
						break _loop1449;
					}

				} while (true);
			}
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Like obj__mod, but records the table in the procedure list through addTableTypeFromFind with
	 * source type 180, whatever block is open.
	 */
	public final void fndobj__mod(AST _t) throws RecognitionException {
		ASTNode fndobj__mod_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode an = null;

		try {
			AST __t1457 = _t;
			ASTNode tmp163_AST_in = (ASTNode) _t;
			match(_t, 216);
			_t = _t.getFirstChild();
			an = (ASTNode) _t;
			match(_t, 184);
			_t = _t.getNextSibling();
			_t = __t1457;
			_t = _t.getNextSibling();

			checkBounds(an);
			addTableTypeFromFind(((TableName) an).getName());
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * By-expression subtree: nested by-expressions first, handled recursively, then the expression
	 * node of type 125 whose start position and length addBreakBy records, then an optional 344
	 * node. Because nested ones are handled first, inner ranges are added before the outer one.
	 */
	public final void by__expn(AST _t) throws RecognitionException {

		ASTNode by__expn_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode oe = null;

		try {
			AST __t1021 = _t;
			ASTNode tmp181_AST_in = (ASTNode) _t;
			match(_t, 271);
			_t = _t.getFirstChild();
			{
				_loop1023: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 271)) {
						by__expn(_t);
						_t = _retTree;
					} else {
						break _loop1023;
					}

				} while (true);
			}
			oe = (ASTNode) _t;
			match(_t, 125);
			_t = _t.getNextSibling();

			// Cast to Expression to read the start position and length; a type-125 node here has
			// to be an Expression instance.
			Expression oes = (Expression) oe;

			if (oes != null) {

				addBreakBy(oes.getStartPosition(), oes.getLength());
			}

			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 344: {
					ASTNode tmp182_AST_in = (ASTNode) _t;
					match(_t, 344);
					_t = _t.getNextSibling();
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t1021;
			_t = _t.getNextSibling();

		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Picks the child form of a general statement: 489 is a find, 231 a create and 320 a buffer
	 * compare; any other child list is skipped and an optional terminator, which may close a
	 * scope, is consumed.
	 */
	public final void abl_stmt_chld(AST _t) throws RecognitionException {
		ASTNode abl_stmt_chld_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

		try {
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() == 489) {
					find__stmt(_t);
					_t = _retTree;
				} else if (_t.getType() == 231) {
					create__stmt(_t);
					_t = _retTree;
				} else if (_t.getType() == 320) {
					bufcmp_stmt(_t);
					_t = _retTree;
				} else {
					if (_t.getType() < 3 || _t.getType() > 1186) {
						throw new NoViableAltException(_t);
					}
					ignore__sibs(_t);
					_t = _retTree;
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 39:
						case 40:
						case 121: {
							end__of__stat(_t);
							_t = _retTree;
							break;
						}
						case 3: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
				}
			}
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Find statement: ensures a procedure list, then reads the table reference in one of six forms
	 * (a plain 184 table, or a 462, 488, 670, 671 or 672 subtree whose first child is the table),
	 * skips the rest and records the table.
	 */
	public final void find__stmt(AST _t) throws RecognitionException {
		ASTNode find__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode tbl = null;
		ASTNode tbl1 = null;
		ASTNode tbl2 = null;
		ASTNode tbl3 = null;
		ASTNode tbl4 = null;
		ASTNode tbl5 = null;

		try {
			AST __t1460 = _t;
			ASTNode tmp164_AST_in = (ASTNode) _t;
			match(_t, 489);
			_t = _t.getFirstChild();
			// Runs before anything is recorded, so procTemp belongs to a list on the stack; at top
			// level this reuses or pushes the main procedure list.
			checkProcedureScope();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 184: {
					tbl5 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 182)) {
							ASTNode tmp165_AST_in = (ASTNode) _t;
							match(_t, 182);
							_t = _t.getNextSibling();
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							// Entries from type-216 options are written by fndobj__mod into the
							// procedure list before the table itself is recorded.
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;

					// Inside an open block the table goes into the block list with source type
					// 180, so endScope copies it outward when the block closes; otherwise it goes
					// straight into procTemp. checkBounds runs first and accepts null, which the
					// following test also guards.
					checkBounds(tbl5);
					if (tbl5 != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl5).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl5).getName());
					}

					break;
				}
				case 462: {
					AST __t1461 = _t;
					ASTNode tmp166_AST_in = (ASTNode) _t;
					match(_t, 462);
					_t = _t.getFirstChild();
					tbl = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;

					checkBounds(tbl);
					if (tbl != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl).getName());
					}

					_t = __t1461;
					_t = _t.getNextSibling();
					break;
				}
				case 488: {
					AST __t1462 = _t;
					ASTNode tmp167_AST_in = (ASTNode) _t;
					match(_t, 488);
					_t = _t.getFirstChild();
					tbl4 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					ignore__sibs(_t);
					_t = _retTree;

					// The type-488 form has no option list; the table is recorded by the same rule
					// as the other forms.
					checkBounds(tbl4);
					if (tbl4 != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl4).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl4).getName());
					}

					_t = __t1462;
					_t = _t.getNextSibling();
					break;
				}
				case 670: {
					AST __t1463 = _t;
					ASTNode tmp168_AST_in = (ASTNode) _t;
					match(_t, 670);
					_t = _t.getFirstChild();
					tbl1 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;

					checkBounds(tbl1);
					if (tbl1 != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl1).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl1).getName());
					}

					_t = __t1463;
					_t = _t.getNextSibling();
					break;
				}
				case 671: {
					AST __t1464 = _t;
					ASTNode tmp169_AST_in = (ASTNode) _t;
					match(_t, 671);
					_t = _t.getFirstChild();
					tbl2 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;

					checkBounds(tbl2);
					if (tbl2 != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl2).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl2).getName());
					}

					_t = __t1464;
					_t = _t.getNextSibling();
					break;
				}
				case 672: {
					AST __t1465 = _t;
					ASTNode tmp170_AST_in = (ASTNode) _t;
					match(_t, 672);
					_t = _t.getFirstChild();
					tbl3 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;
					checkBounds(tbl3);
					if (tbl3 != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl3).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl3).getName());
					}
					_t = __t1465;
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			// Children after the table form are skipped, then the walk resumes after the find
			// node.
			ignore__sibs(_t);
			_t = _retTree;
			_t = __t1460;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Create statement with a type-184 first child: after the rest is skipped, the table is
	 * recorded like a find, but with source type 181 when a block is open. A create without a
	 * table child records nothing and does not touch the procedure scope.
	 */
	public final void create__stmt(AST _t) throws RecognitionException {
		ASTNode create__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode an5 = null;

		try {
			AST __t1455 = _t;
			ASTNode tmp174_AST_in = (ASTNode) _t;
			match(_t, 231);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				if ((_t.getType() == 184)) {
					an5 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					ignore__sibs(_t);
					_t = _retTree;
					if (an5 != null) {
						// Unlike find__stmt, the procedure list is ensured only when a table is
						// present, and only after the remaining children have been skipped.
						checkProcedureScope();
						checkBounds(an5);
						if (isNestedScope())
							addTableType(((TableName) an5).getName(), 181);
						else
							addTableTypeFromFind(((TableName) an5).getName());
					}
				} else {
					if (_t.getType() < 3 || _t.getType() > 1186) {
						throw new NoViableAltException(_t);
					}
					ignore__sibs(_t);
					_t = _retTree;
				}

			}
			_t = __t1455;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks the children of a type-320 node as statements, so statements nested there are
	 * dispatched and bound-checked like top-level ones.
	 */
	public final void bufcmp_stmt(AST _t) throws RecognitionException {

		ASTNode bufcmp_stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

		try {
			AST __t1441 = _t;
			ASTNode tmp175_AST_in = (ASTNode) _t;
			match(_t, 320);
			_t = _t.getFirstChild();
			statements(_t);
			_t = _retTree;
			_t = __t1441;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	/**
	 * CASE body: casestmt header, optional delimiter, a new block scope, then when-branches (328,
	 * expression 125, 329, one statement) or plain statements, and an optional otherwise branch
	 * (351 plus one statement). The scope stays open until an end statement reaches endScope.
	 */
	public final void case__block__st(AST _t) throws RecognitionException {

        ASTNode case__block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            casestmt(_t);
            _t = _retTree;
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 39:
            case 40:
            {
                statement__delimiter(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                if (_t.getType() < 3 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                break;
            }
            }
            }
            beginScope();
            {
            _loop573:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==328)) {
                    ASTNode tmp6_AST_in = (ASTNode)_t;
                    match(_t,328);
                    _t = _t.getNextSibling();
                    ASTNode tmp7_AST_in = (ASTNode)_t;
                    match(_t,125);
                    _t = _t.getNextSibling();
                    ASTNode tmp8_AST_in = (ASTNode)_t;
                    match(_t,329);
                    _t = _t.getNextSibling();
                    statement(_t);
                    _t = _retTree;
                }
                else if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    break _loop573;
                }
                
            } while (true);
            }
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 351:
            {
                ASTNode tmp9_AST_in = (ASTNode)_t;
                match(_t,351);
                _t = _t.getNextSibling();
                statement(_t);
                _t = _retTree;
                break;
            }
            case 3:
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
	 * Matches the type-352 node with an optional expression child; nothing is recorded.
	 */
	public final void casestmt(AST _t) throws RecognitionException {

        ASTNode casestmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            AST __t560 = _t;
            ASTNode tmp10_AST_in = (ASTNode)_t;
            match(_t,352);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 125:
            {
                ASTNode tmp11_AST_in = (ASTNode)_t;
                match(_t,125);
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            _t = __t560;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * IF statement: 593, an expression, 329, then either a terminator or one statement; an
	 * optional 859 branch with the same choice; and a trailing optional terminator. No scope is
	 * opened, so both branches write into whatever block list is current.
	 */
	public final void if__then__st(AST _t) throws RecognitionException {

        ASTNode if__then__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp12_AST_in = (ASTNode)_t;
            match(_t,593);
            _t = _t.getNextSibling();
            {
            ASTNode tmp13_AST_in = (ASTNode)_t;
            match(_t,125);
            _t = _t.getNextSibling();
            }
            {
            ASTNode tmp14_AST_in = (ASTNode)_t;
            match(_t,329);
            _t = _t.getNextSibling();
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 39:
            case 40:
            case 121:
            {
                end__of__stat(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                // A then-branch has to be a terminator or a real statement; a missing branch (type
                // 3) is an error.
                if (_t.getType() < 4 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                statement(_t);
                _t = _retTree;
                break;
            }
            }
            }
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 859:
            {
                ASTNode tmp15_AST_in = (ASTNode)_t;
                match(_t,859);
                _t = _t.getNextSibling();
                {
                if (_t==null) _t=ASTNULL;
                switch ( _t.getType()) {
                case 39:
                case 40:
                case 121:
                {
                    end__of__stat(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    if (_t.getType() < 4 || _t.getType() > 1186) {
                        throw new NoViableAltException(_t);
                    }
                    statement(_t);
                    _t = _retTree;
                    break;
                }
                }
                }
                break;
            }
            case 3:
            case 39:
            case 40:
            case 121:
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
            case 3:
            {
                break;
            }
            case 39:
            case 40:
            case 121:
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
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Procedure: procdef header, a new procedure scope, then the body statements; the scope closes
	 * when an end statement in the body reaches endScope.
	 */
	public final void procedure__dec(AST _t) throws RecognitionException {

        ASTNode procedure__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            procdef(_t);
            _t = _retTree;
            beginProcedureScope();
            {
            _loop516:
            do {
                if (_t==null) _t=ASTNULL;
                if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    break _loop516;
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
	 * Matches the type-476 node and skips the rest of the header through ignore__sibs.
	 */
	public final void procdef(AST _t) throws RecognitionException {

        ASTNode procdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            ASTNode tmp17_AST_in = (ASTNode)_t;
            match(_t,476);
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
	 * Query definition: after the 520 child come optional sharing modifiers (218 with 298, or 298,
	 * 299, 300 or 301), an optional 335, then 302 and the query name node (144), which is recorded
	 * with subtype 101 before the rest is skipped.
	 */
	public final void query__dec(AST _t) throws RecognitionException {

        ASTNode query__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
        
        ASTNode id = null;

        try {      // for error handling
            {
            ASTNode tmp18_AST_in = (ASTNode)_t;
            match(_t,520);
            _t = _t.getNextSibling();
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 298:
            case 218:
            {
                {
                if (_t==null) _t=ASTNULL;
                switch ( _t.getType()) {
                case 218:
                {
                    ASTNode tmp19_AST_in = (ASTNode)_t;
                    match(_t,218);
                    _t = _t.getNextSibling();
                    break;
                }
                case 298:
                {
                    break;
                }
                default:
                {
                    throw new NoViableAltException(_t);
                }
                }
                }
                ASTNode tmp20_AST_in = (ASTNode)_t;
                match(_t,298);
                _t = _t.getNextSibling();
                break;
            }
            case 299:
            {
                ASTNode tmp21_AST_in = (ASTNode)_t;
                match(_t,299);
                _t = _t.getNextSibling();
                break;
            }
            case 300:
            {
                ASTNode tmp22_AST_in = (ASTNode)_t;
                match(_t,300);
                _t = _t.getNextSibling();
                break;
            }
            case 301:
            {
                ASTNode tmp23_AST_in = (ASTNode)_t;
                match(_t,301);
                _t = _t.getNextSibling();
                break;
            }
            case 302:
            case 335:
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
            case 335:
            {
                ASTNode tmp24_AST_in = (ASTNode)_t;
                match(_t,335);
                _t = _t.getNextSibling();
                break;
            }
            case 302:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            ASTNode tmp25_AST_in = (ASTNode)_t;
            match(_t,302);
            _t = _t.getNextSibling();
            id = (ASTNode)_t;
            match(_t,144);
            _t = _t.getNextSibling();
            // The procedure list is ensured before recording, so procTemp is on the stack; then
            // the name node is bound-checked and cast to Identifier for its name.
            checkProcedureScope();
            checkBounds(id);
            addQueryType(((Identifier)id).getName(), true);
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
	 * Matches a type-485 node and lets opnqry__st record the opened query.
	 */
	public final void opn__qry(AST _t) throws RecognitionException {

        ASTNode opn__qry_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            AST __t514 = _t;
            ASTNode tmp26_AST_in = (ASTNode)_t;
            match(_t,485);
            _t = _t.getFirstChild();
            opnqry__st(_t);
            _t = _retTree;
            _t = __t514;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Open-query: 302 and the query name node, recorded like a definition but with subtype 102,
	 * then the rest is skipped.
	 */
	public final void opnqry__st(AST _t) throws RecognitionException {

        ASTNode opnqry__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
        
        ASTNode id = null;

        try {      // for error handling
            ASTNode tmp27_AST_in = (ASTNode)_t;
            match(_t,302);
            _t = _t.getNextSibling();
            id = (ASTNode)_t;
            match(_t,144);
            _t = _t.getNextSibling();
            checkProcedureScope();
            checkBounds(id);
            addQueryType(((Identifier)id).getName(), false);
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
	 * Catch block: 353 and 93 nodes, optional delimiter, a new block scope, then the statements of
	 * the catch body.
	 */
	public final void catchdef(AST _t) throws RecognitionException {

        ASTNode catchdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp28_AST_in = (ASTNode)_t;
            match(_t,353);
            _t = _t.getNextSibling();
            {
            ASTNode tmp29_AST_in = (ASTNode)_t;
            match(_t,93);
            _t = _t.getNextSibling();
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 39:
            case 40:
            {
                statement__delimiter(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                if (_t.getType() < 3 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                break;
            }
            }
            }
            beginScope();
            {
            _loop591:
            do {
                if (_t==null) _t=ASTNULL;
                if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    break _loop591;
                }
                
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
	 * Finally block: a 354 node, optional delimiter, a new block scope, then the statements of the
	 * finally body.
	 */
	public final void finallydef(AST _t) throws RecognitionException {

        ASTNode finallydef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp30_AST_in = (ASTNode)_t;
            match(_t,354);
            _t = _t.getNextSibling();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 39:
            case 40:
            {
                statement__delimiter(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                if (_t.getType() < 3 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                break;
            }
            }
            }
            beginScope();
            {
            _loop595:
            do {
                if (_t==null) _t=ASTNULL;
                if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    break _loop595;
                }
                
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
	 * Matches a type-186 node and lets trigph walk the trigger blocks inside it.
	 */
	public final void trigger__phrase(AST _t) throws RecognitionException {

        ASTNode trigger__phrase_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            AST __t525 = _t;
            ASTNode tmp31_AST_in = (ASTNode)_t;
            match(_t,186);
            _t = _t.getFirstChild();
            trigph(_t);
            _t = _retTree;
            _t = __t525;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Trigger phrase: type 542, a block scope, any number of trigger blocks, then a required end
	 * statement, which closes that scope when it has a type-330 child.
	 */
	public final void trigph(AST _t) throws RecognitionException {

        ASTNode trigph_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp32_AST_in = (ASTNode)_t;
            match(_t,542);
            _t = _t.getNextSibling();
            beginScope();
            // trigger blocks until the closing end statement
            {
            _loop552:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==185)) {
                    trigger__block(_t);
                    _t = _retTree;
                }
                else {
                    break _loop552;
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
	 * Widget creation: a 231 node, tokens in _tokenSet_1, and an optional trigger phrase; only the
	 * trigger phrase affects scopes.
	 */
	public final void crwidget(AST _t) throws RecognitionException {

        ASTNode crwidget_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp33_AST_in = (ASTNode)_t;
            match(_t,231);
            _t = _t.getNextSibling();
            {
            _loop584:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_1.member(_t.getType()))) {
                    {
                    ASTNode tmp34_AST_in = (ASTNode)_t;
                    match(_t,_tokenSet_1);
                    _t = _t.getNextSibling();
                    }
                }
                else {
                    break _loop584;
                }
                
            } while (true);
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 186:
            {
                trigger__phrase(_t);
                _t = _retTree;
                break;
            }
            case 3:
            case 39:
            case 40:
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
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Skips tokens in _tokenSet_1 and walks an optional trigger phrase; the same shape as crwidget
	 * without the leading node.
	 */
	public final void parmdef(AST _t) throws RecognitionException {

        ASTNode parmdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            _loop585:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_1.member(_t.getType()))) {
                    {
                    ASTNode tmp36_AST_in = (ASTNode)_t;
                    match(_t,_tokenSet_1);
                    _t = _t.getNextSibling();
                    }
                }
                else {
                    break _loop585;
                }
                
            } while (true);
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 186:
            {
                trigger__phrase(_t);
                _t = _retTree;
                break;
            }
            case 3:
            case 39:
            case 40:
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
	 * Same as parmdef: tokens in _tokenSet_1 are skipped and only an optional trigger phrase is
	 * walked.
	 */
	public final void vardef(AST _t) throws RecognitionException {

        ASTNode vardef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            _loop583:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_1.member(_t.getType()))) {
                    {
                    ASTNode tmp38_AST_in = (ASTNode)_t;
                    match(_t,_tokenSet_1);
                    _t = _t.getNextSibling();
                    }
                }
                else {
                    break _loop583;
                }
                
            } while (true);
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 186:
            {
                trigger__phrase(_t);
                _t = _retTree;
                break;
            }
            case 3:
            case 39:
            case 40:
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
	 * Update subtree: optional 541, any number of 140, optional 842 and 321 subtrees with skipped
	 * children, an optional 333, 869, 125 triple, optional 142, optional editing block. Each
	 * switch lists the types that may still follow, so the parts have to appear in this order.
	 */
	public final void upd(AST _t) throws RecognitionException {

        ASTNode upd_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            AST __t486 = _t;
            ASTNode tmp40_AST_in = (ASTNode)_t;
            match(_t,486);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 541:
            {
                ASTNode tmp41_AST_in = (ASTNode)_t;
                match(_t,541);
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
            case 140:
            case 142:
            case 321:
            case 333:
            case 842:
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
            _loop489:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==140)) {
                    {
                    ASTNode tmp42_AST_in = (ASTNode)_t;
                    match(_t,140);
                    _t = _t.getNextSibling();
                    }
                }
                else {
                    break _loop489;
                }
                
            } while (true);
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 842:
            {
                AST __t491 = _t;
                ASTNode tmp43_AST_in = (ASTNode)_t;
                match(_t,842);
                _t = _t.getFirstChild();
                ignore__sibs(_t);
                _t = _retTree;
                _t = __t491;
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
            case 142:
            case 321:
            case 333:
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
            case 321:
            {
                AST __t494 = _t;
                ASTNode tmp44_AST_in = (ASTNode)_t;
                match(_t,321);
                _t = _t.getFirstChild();
                ignore__sibs(_t);
                _t = _retTree;
                _t = __t494;
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
            case 142:
            case 333:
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
            case 333:
            {
                ASTNode tmp45_AST_in = (ASTNode)_t;
                match(_t,333);
                _t = _t.getNextSibling();
                ASTNode tmp46_AST_in = (ASTNode)_t;
                match(_t,869);
                _t = _t.getNextSibling();
                ASTNode tmp47_AST_in = (ASTNode)_t;
                match(_t,125);
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
            case 142:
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
            case 142:
            {
                ASTNode tmp48_AST_in = (ASTNode)_t;
                match(_t,142);
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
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
            case 120:
            {
                editing__block(_t);
                _t = _retTree;
                break;
            }
            case 3:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            _t = __t486;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Editing block: opens a block scope before matching its 582 node, then an optional terminator
	 * and the statements of the block.
	 */
	public final void editing__block(AST _t) throws RecognitionException {

        ASTNode editing__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            AST __t497 = _t;
            ASTNode tmp49_AST_in = (ASTNode)_t;
            match(_t,120);
            _t = _t.getFirstChild();
            // The scope opens before the terminator, so a terminator that is an end statement with
            // a type-330 child closes the new scope right away.
            beginScope();
            {
            ASTNode tmp50_AST_in = (ASTNode)_t;
            match(_t,582);
            _t = _t.getNextSibling();
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 39:
            case 40:
            case 121:
            {
                end__of__stat(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                if (_t.getType() < 3 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                break;
            }
            }
            }
            {
            _loop499:
            do {
                if (_t==null) _t=ASTNULL;
                if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    break _loop499;
                }
                
            } while (true);
            }
            _t = __t497;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Display names of token types, indexed by type number; TreeParser uses them in error
	 * messages, so the order has to follow the type numbers used by the walker.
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
		"TYPE__DECLARATION",
		"TYPE__NAME",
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
		"AS",
		"NO__UNDO",
		"DEFINE",
		"GLOBAL",
		"VARIABLE",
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
	 * Builds the bit words behind _tokenSet_0: in the BitSet, bit i stands for token type i, 64
	 * types per long. Words not assigned stay zero, as new long arrays start zeroed.
	 */
	private static final long[] mk_tokenSet_0()
	{
    long[] data = new long[38];
    data[0]=-16L;
    data[1]=-1L;
    data[2]=-288230376151711745L;
    data[3]=-2L;
    for (int i = 4; i<=17; i++) { data[i]=-1L; }
    data[18]=34359738367L;
    return data;
	}
	/**
	 * Built from mk_tokenSet_0, which differs from mk_tokenSet_1 only in word 3; ui__dec uses it
	 * for the leading tokens of a declaration.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Word array for _tokenSet_1, shared by ui__dec, crwidget, parmdef and vardef for the tokens
	 * they skip.
	 */
	private static final long[] mk_tokenSet_1()
	{
		long[] data = new long[38];
		data[0]=-16L;
		data[1]=-1L;
		data[2]=-288230376151711745L;
		for (int i = 3; i<=17; i++) { data[i]=-1L; }
		data[18]=34359738367L;
		return data;
	}
	/**
	 * Word array for _tokenSet_2, the set ignore__sibs steps over.
	 */
	private static final long[] mk_tokenSet_2()
	{
		long[] data = new long[38];
		data[0]=-1649267441680L;
		data[1]=-144115188075855873L;
		for (int i = 2; i<=17; i++) { data[i]=-1L; }
		data[18]=34359738367L;
		return data;
	}
	/**
	 * Word array for _tokenSet_3; it is the same as mk_tokenSet_2 except for word 0.
	 */
	private static final long[] mk_tokenSet_3()
	{
		long[] data = new long[38];
    data[0]=-16L;
    data[1]=-144115188075855873L;
    for (int i = 2; i<=17; i++) { data[i]=-1L; }
    data[18]=34359738367L;
    return data;
	}
}
