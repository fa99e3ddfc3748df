package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.IReturnValueInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

class PartialExpEvaluator
{
	// set when a resolved member is an event
	boolean isEvent = false;
	// used to look up symbols and types
	private ContentAssistContext   context;

	boolean                        canConinue;
	private Stack<Token>           buffer;
	private Stack<String>          symbNames;
	private ITypeInfo	               expType;
	private IDataType              expDataType;
	private boolean                strict            = false;
	// true if the symbol should be evaluated as reference
	// for instance it is false in case of "this-object."
	private boolean                reference         = true;
	private boolean                arraySubscript    = false;
	private int                    size              = 0;
	private Stack<Token>           tokens;

	/**
	 * Evaluates the type of a partial expression.
	 * The token stack is reduced from its top, which is the right side of the
	 * expression, collecting the symbol names until a stopping point is reached.
	 * The names are then resolved starting from the left side of the expression.
	 * 
	 * @param context
	 * @param statement
	 */
	public PartialExpEvaluator(ContentAssistContext context, Stack<Token> statement) {
		this.context = context;
		tokens = new Stack<Token>();
		buffer = new Stack<Token>();
		// The statement is copied, so the caller's stack is not changed while tokens are popped
		// here.
		size = statement.size();
		// Collections.copy needs the destination to already have this size, which is why setSize
		// comes first.
		buffer.setSize(size);
		Collections.copy(buffer, statement);
		symbNames = new Stack<String>();
		evaluate();
	}

	/**
	 * Sets the strict evaluation flag. By default strict evaluation is disabled.
	 * 
	 * @param strict
	 */
	public void setStrictEvaluation(boolean strict)	{
		this.strict = strict;
	}

	protected boolean isEmpty() {
		return buffer.isEmpty();
	}

	protected boolean hasNext() {
		return !buffer.isEmpty();
	}

	protected void push(Token tok) {
		buffer.push(tok);
	}

	protected Token pop() {
		return buffer.pop();
	}

	protected Token peek() {
		return buffer.peek();
	}

	public ITypeInfo getExpressionType() {
		return expType;
	}
	
	public IDataType getExpressionDataType() {
		return expDataType;
	}

	private void evaluate()	{
		canConinue = true;
		expType = null;
		
		// Tokens are reduced from the right side of the expression until a token stops the
		// evaluation or the buffer is empty.
		while (canConinue && hasNext()) {
			reduce();
		}
		resolveSymbNames();
	}

	private void resolveSymbNames()	{
		ITypeInfo curType;

		if (symbNames.isEmpty()) {
			return;
		}

		// The copy leaves symbNames untouched. Popping it yields the leftmost name first, because
		// the names were pushed from right to left.
		Stack<String> names = new Stack<String>();
		names.setSize(symbNames.size());
		Collections.copy(names, symbNames);
		String firstName = names.pop();

		// try to retrieve type info of variable
		curType = context.getTypeOfSymbol(firstName);

		if (curType == null) 
		{
			// try to retrieve type info of static call
			curType = getStaticTypeInfo(firstName);
		}

		if( curType != null )
		{
			// set the reference flag
			reference = !("THIS-OBJECT".equalsIgnoreCase( firstName ) ||
					"SUPER".equalsIgnoreCase( firstName ));
		}

		while (curType != null && !names.isEmpty()) {
			final String memberName = names.pop();
			IMemberInfo[] members   = curType.getAllMembers(true);
			ITypeInfo ownerType = curType;
			curType = null;
			for (IMemberInfo member : members) {
				// When evaluating a reference, only public members match. Names are compared
				// without regard to case.
				if ((reference && (member.getAccessMode() != AccessMode.PUBLIC)) 
						|| !memberName.equalsIgnoreCase(member.getName())) 					{
					continue;
				}

				// check if the searched symbol is a class
				curType = getTypeOfMember(ownerType, member);
				break;			
			}
			// Only the first member lookup can see non-public members; every later one is through
			// a reference.
			reference = true;
		}
		expType   = curType;
		// The subscript was on the last element, so the result is the type of an indexed property.
		// If there are several, the last one wins.
		if( expType != null && arraySubscript )
		{
			// this is a property access so return the type of the indexed property
			IPropertyInfo[] properties = expType.getProperties();
			for (IPropertyInfo propertyInfo : properties) {
				if (propertyInfo.isIndexed()) {
					expType = getTypeOfMember(expType, propertyInfo);
				}
			}				
		}
	}

	private ITypeInfo getTypeOfMember(ITypeInfo type, IMemberInfo member) {
		expDataType = null;
		// member kinds: 8 method, 10 variable, 7 function, 9 property, 29 event
		if (member.getType() == 8)
		{
			final IMethodInfo method = (IMethodInfo) member;
			IReturnValueInfo returnType = method.getReturnType();
			if( returnType != null) {
				expDataType = returnType.getDataType();
			}
		}
		else if (member.getType() == 10)
		{
			final IVariableInfo variable = (IVariableInfo) member;
			expDataType = variable.getDataType();
		}
		else if (member.getType() == 7)
		{
			final IFunctionInfo methodInfo = (IFunctionInfo) member;
			IReturnValueInfo returnType = methodInfo.getReturnType();
			if( returnType != null) {
				expDataType = returnType.getDataType();
			}
		}
		else if (member.getType() == 9)
		{
			final IPropertyInfo property = (IPropertyInfo) member;
			expDataType = property.getDataType();
		}
		else if (member.getType() == 29) {
			isEvent = true;
		}
		
		// only attempt to return complex types
		if( expDataType == null ||
				(expDataType.isScalar() && expDataType != DataTypes.CLASS) ) {
			return null;
		} else {
			return context.findTypeInfo(expDataType.getDataTypeName());
		}
	}

	private void reduce()
	{
		final Token tok = peek();
		int ttype = tok.getType();
		if (ttype == ProgressParserTokenTypes.CHR__RBRACK)	{ // array subscript
			// The buffer is still at full size only when the subscript is the rightmost token of
			// the statement.
			if( buffer.size() == size ) {
				arraySubscript = true;
			}
			reduce(ProgressParserTokenTypes.CHR__LBRACK, ProgressParserTokenTypes.CHR__RBRACK);
		} else if (ttype == ProgressParserTokenTypes.CHR__RPAREN) { // actual parameters
			// The copy is taken before reducing so that the tokens can be reparsed as a
			// parenthesized expression if no symbol is found.
			List<Token> copyTokens = new ArrayList<Token>(buffer);
			reduce(ProgressParserTokenTypes.CHR__LPAREN, ProgressParserTokenTypes.CHR__RPAREN);
			// no symbol was found, so treat it as a parenthesized expression
			if( symbNames.isEmpty() ) {
				List<Token> simplifiedTokens = extractExpression( copyTokens );
				if( simplifiedTokens == null ) {
					canConinue = false;
					return;
				}
				buffer.clear();
				// replace buffer by the simplified tokens 
				for( int i = 0; i < simplifiedTokens.size(); i++ ) {
					push( simplifiedTokens.get(i) );
				}
				reduce(ProgressParserTokenTypes.CHR__LPAREN, ProgressParserTokenTypes.CHR__RPAREN);
			}
		} else if (isSymbolFragment(ttype)) {
			reduceSymbol();
		} else {
			canConinue	 = false;
		}
	}

	/*
	 * This method handles expressions such as
	 * (1 + 2)
	 * (str + "sdf")
	 * (1..8)
	 * ("asdf")
	 * 
	 * @param copyTokens
	 * @return
	 */
	private List<Token> extractExpression( List<Token> copyTokens ) {
		if( copyTokens == null ) {
			return null;
		}
		int level = 0;
		int i = copyTokens.size() - 1;
		Token lastTok = copyTokens.get( i );
		if( lastTok.getType() == ProgressParserTokenTypes.CHR__RPAREN ) {
			level++;
			i--;
			while( i >= 0 && level != 0 ) {
				int ttype = copyTokens.get( i ).getType();
				if( ttype == ProgressParserTokenTypes.CHR__RPAREN ) {
					level++;
				} else if (ttype == ProgressParserTokenTypes.CHR__LPAREN) {
					level--;
				}
				i--;
			}

			// An unbalanced parenthesis returns null.
			if (level != 0 || i  < -1) {
				return null;
			}

			// Keeps the tokens from the matching open parenthesis to the end, then strips the
			// outer parentheses.
			return simplify(copyTokens.subList(i + 1, copyTokens.size()));
		} else {
			return simplify(copyTokens);
		}
	}

	/**
	 * Strips redundant parenthesis.
	 * @param sTokens
	 * @return
	 */
	private List<Token> simplify( List<Token> sTokens ) {
		if( sTokens != null && !sTokens.isEmpty() ) {
			if( sTokens.get( 0 ).getType() == ProgressParserTokenTypes.CHR__LPAREN &&
					sTokens.get( sTokens.size() - 1 ).getType() == ProgressParserTokenTypes.CHR__RPAREN ) {
				// Recurses to strip nested outer parentheses, for example ((a)) becomes a.
				return simplify( sTokens.subList( 1, sTokens.size() - 1 ) );
			}
			return sTokens;
		} else {
			return new ArrayList<Token>();
		}
	}

	private void reduce(int startType, int endType)
	{
		if (isEmpty()) {
			canConinue= false;
			return;
		}

		int level = 0;
		Token lastTok = pop();
		// Only starts when the top token is the closing type; otherwise evaluation stops.
		if (lastTok.getType() == endType) {
			level++;
			while (level != 0 && hasNext()) {
				Token tok = pop();
				final int ttype = tok.getType();
				if (ttype == endType)	{
					level++;
					continue;
				}

				if (ttype == startType)	{
					level--;
					continue;
				}
				
				// always add all the tokens between the start and end
				// to allow cast and array subscripts to work
				tokens.push( tok );
			}
			
			// The name before the bracket is taken together with the collected inner tokens, which
			// a cast needs.
			reduceSymbol();
			tokens.clear();
		}
		else {			
			canConinue  = false;			
		}
	}

	private void reduceSymbol() {
		if (isEmpty())	{
			canConinue  = false;
			return;
		}

		Token lastTok = pop();
		if (isSymbolFragment(lastTok.getType())) {
			// normal reduce
			symbNames.push(lastTok.getText());
		} else if( isCast(lastTok.getType())) {
			// deal with cast
			// get the type from the first token it should just be a string
			String typeName = getCastTypeName();
			if( typeName != null ) {
				symbNames.push( typeName );
			} else {
				canConinue = false;
			}
		} else			{
			canConinue = false;
		}

		// The token before a symbol must be a CHR__COLON for the chain to continue; anything else ends
		// it.
		if (hasNext())	{
			lastTok = pop();
			if (lastTok.getType() != ProgressParserTokenTypes.CHR__COLON){
				canConinue = false;
			}
		}
	}

	/**
	 * Extract the cast type from the list of tokens
	 * 
	 * @return String the name of the type from the cast
	 */
	private String getCastTypeName() {
		// Pops all collected tokens, so the bottom one (the leftmost) gives the type name. With no
		// tokens collected, token stays null.
		int numOfPops = tokens.size();
		Token token = null;
		while( numOfPops-- != 0 ) {
			token = tokens.pop();	
		}
		if( token == null ) {
			return null;
		}
		// Removes one leading and one trailing double quote, for example "Foo.Bar" becomes
		// Foo.Bar.
		String typeName = token.getText().replaceAll(
				"^\"|\"$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return typeName;
	}

	/**
	 * Returns true if the given token is a cast
	 * 
	 * @param type of the token
	 * @return boolean true if the given token is a cast
	 */
	private boolean isCast(int type) {
		if( type == ProgressParserTokenTypes.CAST ) {
			return true;
		}
		return false;
	}

	// token types that cannot be part of a symbol name
	private boolean isSymbolFragment(int type)
	{
		// Tokens listed here end a symbol name; any other type is part of one.
		switch (type) {
		case ProgressParserTokenTypes.CHR__LPAREN:
		case ProgressParserTokenTypes.CHR__RPAREN:
		case ProgressParserTokenTypes.CHR__MULTIPLY:
		case ProgressParserTokenTypes.CHR__PLUS:
		case ProgressParserTokenTypes.CHR__MINUS:
		case ProgressParserTokenTypes.CHR__DIVIDE:
		case ProgressParserTokenTypes.CHR__LESS:
		case ProgressParserTokenTypes.CHR__LESS__EQUAL:
		case ProgressParserTokenTypes.CHR__EQUAL:
		case ProgressParserTokenTypes.CHR__PLUS__EQUAL:
		case ProgressParserTokenTypes.CHR__MINUS__EQUAL:
		case ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL:
		case ProgressParserTokenTypes.CHR__DIVIDE__EQUAL:
		case ProgressParserTokenTypes.CHR__GREATER:
		case ProgressParserTokenTypes.CHR__GREATER__EQUAL:
		case ProgressParserTokenTypes.CHR__AT:
		case ProgressParserTokenTypes.CHR__LBRACK:
		case ProgressParserTokenTypes.CHR__RBRACK:
		case ProgressParserTokenTypes.CHR__CARET:
		case ProgressParserTokenTypes.CHR__AND:
		case ProgressParserTokenTypes.CHR__LCURLY:
		case ProgressParserTokenTypes.CHR__RCURLY:
		case ProgressParserTokenTypes.CHR__TILDE:
		case ProgressParserTokenTypes.CHR__PERCENT:
		case ProgressParserTokenTypes.CHR__EXCLAMATION:
		case ProgressParserTokenTypes.CHR__POUND:
		case ProgressParserTokenTypes.CHR__SEMICOLON:
		case ProgressParserTokenTypes.CHR__PIPE:
		case ProgressParserTokenTypes.CAST:
		case ProgressParserTokenTypes.COLON:
			return false;
						
		default:
			break;
		}

		return true;		
	}

	public static boolean isAdjacent( Token token, Token otherToken ) {
		// always must have adjacent characters to be compliant
		if( token.getEndOffset() == otherToken.getOffset() ) {
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the symbol evaluates to a reference.
	 *
	 */
	public boolean isReference()
	{
		return reference;
	}
	
	
	private ITypeInfo getStaticTypeInfo(String className) {
		if (context != null 
				&& context.getABLContext() != null 
				&& context.getABLContext().getOEProject() != null) {
			return context.getABLContext().getOEProject().getCodeModel()
					.getType(className, context.getCompilationUnit());
		} else {
			return null;
		}
	}
}
