package com.daltelin.pdt.core.ast.analyze;

import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.daltelin.pdt.core.ast.ASTNode;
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

	int doff				= 0;
	int count				= 0;
	int nesting				= 0;
	int mask				= 0;
	int mark				= 0;
	boolean procedureScope 	= false;
	
	boolean breakFound 		= false;
	String brkByExpn 		= null;
	private List procTemp		= new ArrayList();
	private List temp		= new ArrayList();
	
	/**
	 * Flattens all open scopes into one stack. Iteration runs from the bottom of
	 * blockSuggestionsTemp, so the innermost scope's contexts end up on top.
	 */
	public Stack<DataContext> getDataContexts()
	{
	  Stack<DataContext> blockSuggestions  = new Stack<DataContext>();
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
	
	private Stack<List<DataContext>> blockSuggestionsTemp = new Stack<List<DataContext>>();
	
	public void setOffset ( int offset )
		{ doff =  offset; }
		
	/**
	 * A sourceType of -1 selects the constructor without a source type.
	 */
	public void add( int type, int subType, int sourceType, String dataVal)
	{
		DataContext data = null;
		if( sourceType == -1 )
			data = new DataContext(type, subType,dataVal);
			else
				data = new DataContext(type,subType,sourceType,dataVal);
		temp.add(data);
	}

	/**
	 * Stored in procTemp rather than temp. Source type 180 is one that endScope keeps when a
	 * non-procedure block closes.
	 */
	private void addTableTypeFromFind(String tableName)
	{
		DataContext data = new DataContext(50, 0, 180, tableName);
		procTemp.add(data);
	}

	private void addFieldType(String fieldReference)
	{
		DataContext context =
			new DataContext(10, 0, fieldReference);
		temp.add(context);
	}

	/**
	 * define selects subtype 101, otherwise 102. Like FIND tables, the entry goes to procTemp.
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
	 * Records nothing unless breakFound is set. The context has an empty value and only carries
	 * the offset span.
	 */
	private void addBreakBy( int startOffset, int offsetLen)
	{
	    if ( breakFound )
	    {
	    	DataContext dataContext = new DataContext( 20, 0, "");
	    	dataContext.setStartOffset( startOffset );
	    	dataContext.setOffsetLength( offsetLen );
	    	temp.add( dataContext );
	    }
	}
	
	public void remove(String s)
	{
		temp.remove(s);
	}

	/**
	 * add() and the other temp-based helpers write into this list until endScope.
	 */
	public void beginScope()
	{
		temp = new ArrayList();
		blockSuggestionsTemp.push(temp);
	}

	/**
	 * Closes the innermost scope. A procedure scope, whose first entry has type 190, is discarded
	 * entirely and clears procedureScope. An empty scope is simply dropped.
	 */
	public void endScope()
	{
		// Unbalanced end scopes can leave the stack empty.
		if(blockSuggestionsTemp.isEmpty())
			return;
		
		List poppedList = (List) blockSuggestionsTemp.pop();
		if(poppedList.size() >0){
			DataContext context = (DataContext)poppedList.get(0);
			//When closing a procedure scope we don't need to propagate any of the 
			//datacontext types.
			if(context.getType()==190){
				procedureScope = false;
				return;
			}
			else if(!isMainProcedureScope(context)){
				Iterator iter = poppedList.iterator();
				while(iter.hasNext()){
					DataContext c = (DataContext)iter.next();
					// Only contexts with source type 180 or 181 survive the closing block. They
					// are appended to the list now on top of the stack, and every other entry of
					// the block is lost.
					if(c.getSourceType()==180 || c.getSourceType()==181)
						((List) blockSuggestionsTemp.get(blockSuggestionsTemp.size()-1)).add(c);
				}
			}
			else{
				// The popped list is the main procedure scope, which must stay open. The recursive
				// call closes the scope beneath it instead, and the main scope is then pushed back
				// on top.
				endScope();
				blockSuggestionsTemp.push(poppedList);
			}
		}
		// After the pop, add() writes into the new top scope, unless that scope is the main
		// procedure scope; then temp is left unchanged.
		List currScope = (List) blockSuggestionsTemp.peek();
		if(currScope.size() >0 ){
			DataContext context = (DataContext)currScope.get(0);
			if(!isMainProcedureScope(context))
				temp = currScope;
		}	
	}
	
	private void checkProcedureScope() {
		if(!procedureScope)
			beginMainProcedureScope();
	}

	//Reuses the main procedure scope on top of the stack, or pushes a new one.
	public void beginMainProcedureScope(){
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
		procTemp = new ArrayList();
		blockSuggestionsTemp.push(procTemp);
		procTemp.add(new DataContext(290, 0, "PROCEDURE" ));
	}
	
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
	 * List equality compares contents, so an empty temp matches any empty scope on the stack.
	 */
	private boolean isNestedScope() {
		if(blockSuggestionsTemp.contains(temp))
			return true;
		else
			return false;
	}
	
	/**
	 * Always pushes a fresh scope marked with type 190. Unlike the main scope it is never reused,
	 * and endScope discards all of its contents.
	 */
	public void beginProcedureScope()
	{
		procTemp = new ArrayList();
		blockSuggestionsTemp.push(procTemp);
		procTemp.add(new DataContext(190, 0, "PROCEDURE"));
		procedureScope = true;
	}
	
	/**
	 * Ends the walk by throwing ReachedBoundsException once a node starts past the offset from
	 * setOffset. Null nodes, type 22 and nodes carrying an include token are never checked.
	 */
	public void checkBounds( ASTNode node )
	{		
		if ( node == null || node.getType() == 22 || node.getIncludeToken() != null )
			return;
		int off = node.getTokenStart();
		// A negative start means the node has no position of its own, so the first real child
		// token is used. If there is none, off stays negative and the node passes.
		if ( off < 0 )
		{
			IASTNode realChild = node.getFirstChildRealToken();
			if ( realChild != null )
				off = realChild.getTokenStart();
		}
		if ( off > doff )
			throw new ReachedBoundsException( off );
	}
	
	private void addTableType(String tableName)
	{
		int sourceType = -1;
		this.add( 50, 0, sourceType, tableName);
	}
	
	private void addTableType(String tableName, int sourceType)
	{
		this.add( 50, 0, sourceType, tableName);
	}
	
	/**
	 * The walker starts with the main procedure scope already open. temp is a separate list that
	 * is not on the stack until beginScope runs.
	 */
	public DCWalker()
	{
		 blockSuggestionsTemp.push(procTemp);
		 procTemp.add(new DataContext(290, 0, "PROCEDURE"));
		 procedureScope = true;
		 tokenNames = _tokenNames;
	}
	
	public final void openedge__unit(AST _t) throws RecognitionException {
		
		ASTNode openedge__unit_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t423 = _t;
			ASTNode tmp15_AST_in = (ASTNode)_t;
			match(_t,106);
			_t = _t.getFirstChild();
			statements(_t);
			_t = _retTree;
			// Return to the node matched above and step to its sibling, so the whole subtree
			// counts as one statement.
			_t = __t423;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
		  
			// Errors are reported and the walk resumes at the next sibling instead of aborting the
			// whole tree.
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void statements(AST _t) throws RecognitionException {
		
		ASTNode statements_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
				_loop425:
				do
				{
					// ANTLR's ASTNULL has type 3, below the accepted range 4..1186, so running out
					// of siblings ends the loop.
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
	
	public final void statement(AST _t) throws RecognitionException {
		
		ASTNode statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			// Checked before dispatch, so the first statement past the offset stops the walk
			// before anything from it is recorded.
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
	
	public final void da__statement(AST _t) throws RecognitionException {
		
		ASTNode da__statement_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Every type routed here by statement needs a branch. Any other type is reported as
			// NoViableAltException and the node is skipped.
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
	
	public final void any__token(AST _t) throws RecognitionException {
		
		ASTNode any__token_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
				ASTNode tmp16_AST_in = (ASTNode)_t;
				// Skips one node without descending into its children.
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
				// Type 3 is ASTNULL, so an end statement with no child is accepted.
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
					if (_t.getType() < 3 || _t.getType() > 1186) {
						// Any other type in 3..1186 means there is no delimiter; only out-of-range
						// types are an error.
						throw new NoViableAltException(_t);
					}
				}
				}
			}
			
			// Opened after the header and optional delimiter, so only body statements fall inside
			// this procedure scope.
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
			
			// As for constructors, only the body statements fall inside this procedure scope.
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
						// The modifier tokens may appear in any number and order before the 517
						// token.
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
					case 3:
					case 39:
					case 40:
					case 133:
					case 165:
					case 186:
					{
						break;
					}
					// The optional 518 group allows a 363 and must close with 191.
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
							// Any number of setget__block children follow, each starting with 165.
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
	
	}
