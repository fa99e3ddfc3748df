package com.daltelin.pdt.core.ast.analyze;

import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.daltelin.pdt.core.ast.ASTNode;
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
	
	boolean procedureScope = false;
	boolean breakFound = false;
	String brkByExpn =null; // expression of break by clause

	// Temporary List, created and modified throughout the walk.	
	private List procTemp = new ArrayList<DataContext>();
	// Temporary List, created and modified throughout the walk.	
	private List temp = new ArrayList<DataContext>(); 

	public Stack<DataContext> getDataContexts()
	{
		Stack<DataContext> blockSuggestions = new Stack<DataContext>();
		
		for(List<DataContext> data : blockSuggestionsTemp )
		{
			for(DataContext context : data)
			{
				blockSuggestions.add(context);
			}
		}
		return blockSuggestions;
	}	

	private Stack<List<DataContext>> blockSuggestionsTemp = new Stack<List<DataContext>>(); 

	public void setOffset(int offset)
	{
		doff = offset;
	}
	
	public void add(int type, int subType, int sourceType, String dataVal)
	{	
		DataContext data = null;
		if(sourceType == -1) 
			data = new DataContext(type, subType, dataVal);
		else
			data = new DataContext(type, subType, sourceType, dataVal); 
		
		temp.add(data);
	}

	private void addTableTypeFromFind(String tableName) {
		DataContext data = new DataContext(50, 0, 180, tableName);
		procTemp.add(data);
	}
	
	private void addFieldType(String fieldReference) {
		DataContext context = new DataContext(10, 0, fieldReference);
		temp.add(context);
	}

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
	
	public void beginScope()
	{
		// Push new list onto stack
		temp = new ArrayList<DataContext>();
		blockSuggestionsTemp.push(temp);
	}
	
	public void endScope()
	{		
		if (blockSuggestionsTemp.isEmpty()) {
			return;
		}

		List<DataContext> poppedList = blockSuggestionsTemp.pop();

		if (poppedList.size() > 0) {
			DataContext context = poppedList.get(0);

			if (context.getType() == 190) {
				procedureScope = false;
				return;
			}

			if (!isMainProcedureScope(context)) {
				// Keep entries of source type 180 or 181 in the enclosing scope
				for (DataContext c : poppedList) {
					if (c.getSourceType() == 180 || c.getSourceType() == 181) {
						blockSuggestionsTemp.get(blockSuggestionsTemp.size() - 1).add(c);
					}
				}
			} else {
				/* Close the enclosing scope as well, then put the
				 * main procedure scope back on top
				 */
				endScope();
				blockSuggestionsTemp.push(poppedList);
			}
		}

		List<DataContext> currScope = blockSuggestionsTemp.peek();

		if (currScope.size() > 0 && !isMainProcedureScope(currScope.get(0))) {
			temp = currScope;
		}
	}
	
	private void checkProcedureScope() {
		if(procedureScope == false) {
			beginMainProcedureScope();
		}
	}
	
	public void beginMainProcedureScope()
	{
		// Reuse the main procedure scope if it is already on top of the stack.
		int size = blockSuggestionsTemp.size();
		if(size > 0)
		{
			List<DataContext> list = blockSuggestionsTemp.get(size - 1);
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
		
		procTemp = new ArrayList<DataContext>();
		blockSuggestionsTemp.push(procTemp);
		DataContext contxt=new DataContext(290, 0, "PROCEDURE");
		procTemp.add(contxt);
	}
	
	private boolean isMainProcedureScope(DataContext context) {
		if(context != null) {
			if(context.getType() == 290) {
				return true;
			}
			
			return false;
		}
		
		return false;
	}

	private boolean isNestedScope() {
		if(blockSuggestionsTemp.contains(temp)) { // Nested
			return true;
		}
		
		return false;

	}
 
	public void beginProcedureScope()
	{
		procTemp = new ArrayList<DataContext>();
		blockSuggestionsTemp.push(procTemp);
		DataContext contxt=new DataContext(190, 0, "PROCEDURE");
		procTemp.add(contxt);
		procedureScope = true;
	}
	public void checkBounds(ASTNode node)
	{
		if(node != null && node.getType() != 22 && node.getIncludeToken() == null) {
			int off = node.getTokenStart();
		if(off < 0)
		{
			//if node does not have any startOffset then take the token start
			//of its first child which has a token associated with it
			IASTNode realChild=node.getFirstChildRealToken();
			if(realChild != null){
				off=realChild.getTokenStart();
			}
		}
		
		if(off > doff)
		{	
			throw new ReachedBoundsException(off);
		}
		}
	}
	
private void addTableType(String tableName)
{
	this.add(50, 0, -1, tableName); // No type defined
}

private void addTableType(String tableName, int sourceType)
{
	this.add(50, 0, sourceType, tableName);
}

public DCWalker(){

	// Push on our top-level procedure list.
	blockSuggestionsTemp.push(procTemp);
	DataContext contxt=new DataContext(290, 0, "PROCEDURE");
	procTemp.add(contxt);
	procedureScope = true;

	tokenNames = _tokenNames;
}
public final void openedge__unit(AST _t) throws RecognitionException {
		
		ASTNode openedge__unit_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t111 = (ASTNode)_t;
			ASTNode tmp1_AST_in = (ASTNode)_t;
			match(_t,111);
			_t = _t.getFirstChild();
			statements(_t);
			_t = _retTree;
			_t = __t111;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void statements(AST _t) throws RecognitionException {
		
		ASTNode statements_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			_loop122:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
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
	
	public final void statement(AST _t) throws RecognitionException {
		
		ASTNode statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			
			checkBounds(statement_AST_in);
			
			
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 87:
			case 107:
			case 108:
			case 112:
			case 113:
			case 121:
			case 124:
			case 126:
			case 139:
			case 141:
			case 143:
			case 148:
			case 151:
			case 157:
			case 161:
			case 167:
			case 170:
			case 174:
			case 176:
			case 179:
			case 191:
			case 198:
			case 202:
			case 206:
			{
				da__statement(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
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
	
	public final void da__statement(AST _t) throws RecognitionException {
		
		ASTNode da__statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 87:
			{
				abl__stmt(_t);
				_t = _retTree;
				break;
			}
			case 107:
			{
				case__block(_t);
				_t = _retTree;
				break;
			}
			case 108:
			{
				catch__block(_t);
				_t = _retTree;
				break;
			}
			case 112:
			{
				constructor__block(_t);
				_t = _retTree;
				break;
			}
			case 113:
			{
				cr__widget(_t);
				_t = _retTree;
				break;
			}
			case 121:
			{
				destructor__block(_t);
				_t = _retTree;
				break;
			}
			case 124:
			{
				do__block(_t);
				_t = _retTree;
				break;
			}
			case 126:
			{
				end__statement(_t);
				_t = _retTree;
				break;
			}
			case 139:
			{
				fld__stmt(_t);
				_t = _retTree;
				break;
			}
			case 141:
			{
				finally__block(_t);
				_t = _retTree;
				break;
			}
			case 143:
			{
				for__block(_t);
				_t = _retTree;
				break;
			}
			case 148:
			{
				func__block(_t);
				_t = _retTree;
				break;
			}
			case 151:
			{
				if__then__else(_t);
				_t = _retTree;
				break;
			}
			case 157:
			{
				method__block(_t);
				_t = _retTree;
				break;
			}
			case 161:
			{
				parm__def(_t);
				_t = _retTree;
				break;
			}
			case 167:
			{
				procedure__block(_t);
				_t = _retTree;
				break;
			}
			case 170: {
				propdef(_t);
				_t = _retTree;
				break;
			}
			case 174:
			{
				qry__stmt(_t);
				_t = _retTree;
				break;
			}
			case 176:
			{
				define__query(_t);
				_t = _retTree;
				break;
			}
			case 179:
			{
				repeat_block(_t);
				_t = _retTree;
				break;
			}
			case 191:
			{
				trigger__block(_t);
				_t = _retTree;
				break;
			}
			case 198:
			{
				class__dec(_t);
				_t = _retTree;
				break;
			}
			case 202:
			{
				ui__dec(_t);
				_t = _retTree;
				break;
				}
			case 206:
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
	
	public final void end__statement(AST _t) throws RecognitionException {
		
		ASTNode end__statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			ASTNode __t118 = (ASTNode)_t;
			ASTNode tmp2_AST_in = (ASTNode)_t;
			match(_t,126);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 341:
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
	
	public final void class__dec(AST _t) throws RecognitionException {
		
		ASTNode class__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t200 = (ASTNode)_t;
			ASTNode tmp3_AST_in = (ASTNode)_t;
			match(_t,198);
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


	public final void constructor__block(AST _t) throws RecognitionException {
		
		ASTNode constructor__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t116 = (ASTNode)_t;
			ASTNode tmp4_AST_in = (ASTNode)_t;
			match(_t,112);
			_t = _t.getFirstChild();
			constructordef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			if (_t.getType() == 39 || _t.getType() == 40) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if (_t.getType() < 3 || _t.getType() > 1198) {
				throw new NoViableAltException(_t);
			}
			}
			beginProcedureScope();
			{
			_loop119:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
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

	public final void destructor__block(AST _t) throws RecognitionException {
		
		ASTNode destructor__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t106 = (ASTNode)_t;
			ASTNode tmp5_AST_in = (ASTNode)_t;
			match(_t,121);
			_t = _t.getFirstChild();
			destructordef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			if (_t.getType() == 39 || _t.getType() == 40) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if (_t.getType() < 3 || _t.getType() > 1198) {
				throw new NoViableAltException(_t);
			}
			}
			beginProcedureScope();
			{
			_loop109:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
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
	
	public final void propdef(AST _t) throws RecognitionException {
		
		ASTNode property__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t127 = (ASTNode)_t;
			ASTNode tmp6_AST_in = (ASTNode)_t;
			match(_t,170);
			_t = _t.getFirstChild();
			ASTNode tmp7_AST_in = (ASTNode)_t;
			match(_t,531);
			_t = _t.getNextSibling();
			{
			_loop209:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 310:
				case 311:
				case 312:
				case 472:
				case 473:
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 310:
					{
						ASTNode tmp8_AST_in = (ASTNode)_t;
						match(_t,310);
						_t = _t.getNextSibling();
						break;
					}
					case 311:
					{
						ASTNode tmp9_AST_in = (ASTNode)_t;
						match(_t,311);
						_t = _t.getNextSibling();
						break;
					}
					case 312:
					{
						ASTNode tmp10_AST_in = (ASTNode)_t;
						match(_t,312);
						_t = _t.getNextSibling();
						break;
					}
					case 472:
					{
						ASTNode tmp11_AST_in = (ASTNode)_t;
						match(_t,472);
						_t = _t.getNextSibling();
						break;
					}
					case 473:
					{
						ASTNode tmp12_AST_in = (ASTNode)_t;
						match(_t,473);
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
				case 346:
				case 379:
				case 380:
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 346:
					{
						ASTNode tmp13_AST_in = (ASTNode)_t;
						match(_t,346);
						_t = _t.getNextSibling();
						break;
					}
					case 379:
					{
						ASTNode tmp14_AST_in = (ASTNode)_t;
						match(_t,379);
						_t = _t.getNextSibling();
						break;
					}
					case 380:
					{
						ASTNode tmp15_AST_in = (ASTNode)_t;
						match(_t,380);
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
				case 523:
				{
					ASTNode tmp16_AST_in = (ASTNode)_t;
					match(_t,523);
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
			match(_t,529);
			_t = _t.getNextSibling();
			ASTNode tmp21_AST_in = (ASTNode)_t;
			match(_t,149);
			_t = _t.getNextSibling();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 39:
			case 40:
			case 138:
			case 171:
			case 192:
			{
				break;
			}
			case 385:
			{
				ASTNode tmp22_AST_in = (ASTNode)_t;
				match(_t,385);
				_t = _t.getNextSibling();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 199:
				{
					break;
				}
				case 374:
				{
					ASTNode tmp23_AST_in = (ASTNode)_t;
					match(_t,374);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				ASTNode tmp24_AST_in = (ASTNode)_t;
				match(_t,199);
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
			case 3:
			case 39:
			case 40:
			case 171:
			case 192:
			{
				break;
			}
			case 138:
			{
				ASTNode tmp25_AST_in = (ASTNode)_t;
				match(_t,138);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			{
			_loop215:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==171)) {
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
			case 3:
			case 39:
			case 40:
			{
				break;
			}
			case 192:
			{
				ASTNode tmp26_AST_in = (ASTNode)_t;
				match(_t,192);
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
			_t = __t127;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	public final void trigger__block(AST _t) throws RecognitionException {
		
		ASTNode trigger__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t162 = (ASTNode)_t;
			ASTNode tmp7_AST_in = (ASTNode)_t;
			match(_t,191);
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
	
	public final void method__block(AST _t) throws RecognitionException {
		
		ASTNode method__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode __t163 = (ASTNode)_t;
			ASTNode tmp8_AST_in = (ASTNode)_t;
			match(_t,157);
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
	}
