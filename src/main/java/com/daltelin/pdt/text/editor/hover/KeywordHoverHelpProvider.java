/*
 * Resolves the language-reference help shown when hovering a token in the editor's syntax tree.
 * getHelpContext runs a fixed series of checks on the node, its parent, its siblings and its
 * enclosing statement or declaration, and at each match asks the HelpPlugin's HelpManager for a
 * keyword entry or an option-applies-to entry. The first entry found is wrapped in a
 * KeywordHelpContext, ModifierHelpContext or AppliesHelpContext and returned, so the order of the
 * checks decides which entry wins when several could apply. The IASTKeywordGroups arrays are
 * probed by a binary search, so they must be sorted ascending. No state is kept between calls.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.RunStatement;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.langref.help.OptionAppliesToKeyword;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.preferences.OEPreferences;

/**
 * Stateless provider: every call to getHelpContext builds its answer from the node passed in and
 * from lookups in the shared HelpManager, and returns null when the hover preference is off or
 * nothing matches.
 */
public class KeywordHoverHelpProvider implements IHelpProvider {
	
	// Used in isMethodOrFunction() to check whether the node following the parent is "("
	private static final String OPEN_BRACKET_CHAR = "("; //$NON-NLS-1$
	
	/*
	 * Tries to return the object that can provide the help for the tknode
	 */
	@Override
	public IHelpContext getHelpContext(IASTToken tknode) {
		// With the keyword hover preference off, no lookup is made at all and the editor gets no
		// help context.
		if (!OEPreferences.isTrue("texthoverkeyword")) //$NON-NLS-1$
			return null;
		LanguageKeyword lkw = null;
		IHelpContext context = null;
		// Fetched once here and used by every branch below; the private helpers fetch it again
		// from HelpPlugin on their own.
		HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();
		// The cast assumes every token handed in is also an IASTNode; unlike isInfoAvailable,
		// nothing here checks that first, so another kind of token throws ClassCastException.
		IASTNode node = (IASTNode)tknode;

		// Determine if declaration to a declared symbol is under the cursor (provide the keyword help first)
		if (isDeclaration(node))
		{
			// isDeclaration only returns true when getDeclarationParent is non-null, except for
			// type DEFINE nodes, where parent may be null and the next line would throw.
			IASTNode parent = getDeclarationParent(node);
			// When the first child of the declaration is type VAR, the help is looked up under
			// that child's own keyword rather than under the DEFINE form from getDeclarationName.
			if (parent.getFirstChild1() != null && parent.getFirstChild1().getType() == ProgressParserTokenTypes.VAR)
			{
				// A VAR-led declaration is looked up without a category, using only the keyword
				// text of the VAR token's type.
				String keywordText = Keywords.getKeyword(parent.getFirstChild1().getType());
				lkw = helpManager.getKeyword(keywordText);
			}
			else
			{
				// getDeclarationName turns the declaration node's class into a "DEFINE ..."
				// string, e.g. a VariableDeclarationStatement parent gives "DEFINE VARIABLE",
				// which is then looked up as a STATEMENT entry.
				String parentkw = getDeclarationName(parent);
				lkw = helpManager.getKeyword(parentkw,HelpManager.STATEMENT);
			}
			// When the declaration has no help entry, control falls through to the option checks
			// below instead of returning null.
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}
		// Option keywords inside a declaration or phrase are tried next, first as a single keyword
		// and then as a multi-word phrase, both against the declaration's "DEFINE ..." or phrase
		// name.
		context = getDeclarationOptionHelp(node);
		if (context != null)
			return context;
		
		// Only a NEW token whose parent is NEW__INSTANCE reaches here, so the word is shown with
		// the NEW statement help.
		if (isNewStatement(node))
		{
			lkw = helpManager.getKeyword("NEW",HelpManager.STATEMENT); //$NON-NLS-1$
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}

		// The token type is read once and reused by every keyword lookup that follows.
		int type = node.getType();
		
		// Modifiers whose direct parent is a MethodDeclaration are looked up with getModifier
		// rather than getKeyword, always against "METHOD".
		if (isMethodModifier(node))
		{
			String keyword = Keywords.getKeyword(type);
			OptionAppliesToKeyword applies = helpManager.getModifier(keyword,"METHOD"); //$NON-NLS-1$
			if (applies != null)
			{
				return new ModifierHelpContext(applies);
			}			
		}

		// The access modifier is only a candidate when its direct parent is an
		// AbstractDeclaration; the appliesTo word then comes from the class of the nearest
		// declaration ancestor.
		if (isAccessModifier(node))
		{
			String keyword = Keywords.getKeyword(type);
			String appliesTo = null;
			IASTNode parent = getDeclarationParent(node);
			if (parent instanceof ProcedureDeclaration)
				appliesTo = "PROCEDURE"; //$NON-NLS-1$
			else if (parent instanceof MethodDeclaration)
				appliesTo = "METHOD"; //$NON-NLS-1$
			else if (parent instanceof FunctionDeclaration)
				appliesTo = "FUNCTION"; //$NON-NLS-1$
			else if (parent instanceof ConstructorDeclaration)
				appliesTo = "CONSTRUCTOR"; //$NON-NLS-1$
			else if (parent instanceof DestructorDeclaration)
				appliesTo = "DESTRUCTOR"; //$NON-NLS-1$
			else if (parent instanceof PropertyDeclaration)
				appliesTo = "PROPERTY"; //$NON-NLS-1$
			// A declaration of any class not listed above leaves appliesTo null, so no lookup is
			// made and the later checks run.
			if (appliesTo != null)
			{
				OptionAppliesToKeyword applies = helpManager.getAppliesTo(keyword, appliesTo);
				if (applies != null)
					return new AppliesHelpContext(applies);
			}
		}
		
		// Options of a routine argument are looked up as options of the DEFINE PARAMETER
		// statement.
		if( isArgumentOption( node ) )
		{
			String option = Keywords.getKeyword( type );
			// For OUTPUT, INPUT and INPUT__OUTPUT tokens the option becomes their keyword text
			// followed by " PARAMETER"; other option tokens keep their plain keyword text.
			switch (type)
			{
			case ProgressParserTokenTypes.OUTPUT:
			case ProgressParserTokenTypes.INPUT:
			case ProgressParserTokenTypes.INPUT__OUTPUT:
				option += " PARAMETER"; //$NON-NLS-1$
				break;
			default:
				break;
			}
			OptionAppliesToKeyword applies = helpManager.getAppliesTo( option, "DEFINE PARAMETER" ); //$NON-NLS-1$
			if( applies == null ) {
				// When the single word has no entry, the phrase built from the token and its
				// neighbouring siblings is tried against the same "DEFINE PARAMETER" target.
				applies = getMultiWordOptionHelp( node, "DEFINE PARAMETER" ); //$NON-NLS-1$
			}
			if( applies != null ) {
				return new AppliesHelpContext( applies ); 
			}
		}
		
		// isSystemFunction reads the parent without a null check, so this step expects the node to
		// have a parent.
		if (isSystemFunction(node))
		{
			String keyword = Keywords.getKeyword(type);
			lkw = helpManager.getKeyword(keyword,HelpManager.FUNCTION);
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}

		// A keyword right after a COLON sibling is treated as a method call on a handle and looked
		// up in the METHOD category.
		if (isSystemMethod(node))
		{
			String keyword = Keywords.getKeyword(type);
			lkw = helpManager.getKeyword(keyword,HelpManager.METHOD);
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}
		
		// Membership is decided by token type alone, with no look at the parent or siblings.
		if( isSystemReference( node ) )
		{
			String keyword = Keywords.getKeyword( type );
			lkw = helpManager.getKeyword( keyword,HelpManager.SYSTEMREFERENCE );
			if( lkw != null ) {
				return new KeywordHelpContext( lkw );
			}
		}

		// Reached for a name whose parent is followed by a sibling named "(", that is, a name
		// written as a call.
		if( isMethodOrFunction( node ) ) 
		{
			// The node's own source name is used here, not the keyword text of its type, and is
			// upper-cased before the lookup.
			String name = node.getName();
			if( name != null && ! name.equals("") ) { //$NON-NLS-1$
				name = name.toUpperCase();
				// The METHOD lookup is tried before FUNCTION, so a name listed in both
				// resolves to the METHOD entry.
				lkw = helpManager.getKeyword( name, HelpManager.METHOD );
				if( lkw != null ) {
					// a method with a name of a system function
					// chances are you are calling the method and not the system function
					return new KeywordHelpContext( lkw );
				}
				lkw = helpManager.getKeyword( name, HelpManager.FUNCTION );
				if( lkw != null ) {
					// a function according to the help, assume that it is a function call
					return new KeywordHelpContext( lkw );
				}
			}
		}
		
		// Once a node's parent is type IDENTIFIER__EXTENDED this branch always returns, so none of the later checks
		// (operators, statements, options) run for it.
		if (isExtendedIdentifier(node))
		{
			// The keyword text of the token type is the lookup key, while the candidate reference
			// types come from the Identifier parent.
			String keyword = Keywords.getKeyword(type);
			// The cast relies on a parent of type IDENTIFIER__EXTENDED being an Identifier
			// instance.
			Identifier pident = (Identifier)node.getParent();
			lkw = null;
			// The parent Identifier can carry several candidate reference types; if any is FUNCTION the
			// name is treated as a FUNCTION, else as an ATTRIBUTE.
			int[] possibleIdentifierTypes = pident.getReferenceType();
			boolean isFunction = false;
			// Need to check all possible types of methods... since some methods have the same names as functions
			for (int i = 0; i < possibleIdentifierTypes.length; i++) {
				if (possibleIdentifierTypes[i] == ProgressParserTokenTypes.FUNCTION) {
					isFunction = true;
					break;
				}
			}
			if (isFunction)
			{
				// If the FUNCTION lookup fails for a function, lkw stays null and the branch
				// returns null without trying ATTRIBUTE.
				lkw = helpManager.getKeyword(keyword,HelpManager.FUNCTION);
				if (lkw != null)
				{
					return new KeywordHelpContext(lkw);
				}				
			}
			else
			{
				lkw = helpManager.getKeyword(keyword,HelpManager.ATTRIBUTE);				
			}
			// Reached on the ATTRIBUTE path; on the FUNCTION path lkw is null here whenever the
			// earlier return was not taken.
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
			// Returning here ends the search for every extended identifier, even when no entry was
			// found.
			return null;
		}
		
		// Operators are matched by token type through the sorted OPERATORS group.
		if (isOperator(node))
		{
			String keyword = Keywords.getKeyword(type);
			lkw = helpManager.getKeyword(keyword,HelpManager.OPERATOR);
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}

		// System handles are matched by token type through the sorted SYSTEM_HANDLES group.
		if (isSystemHandle(node))
		{
			String keyword = Keywords.getKeyword(type);
			lkw = helpManager.getKeyword(keyword,HelpManager.SYSTEMHANDLE);
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}
		
		// Any IF, THEN or ELSE token maps to the one combined IF... THEN... ELSE entry, whatever
		// statement it sits in.
		if (isIfThenElse(node))
		{
			lkw = helpManager.getKeyword("IF... THEN... ELSE",HelpManager.STATEMENT); //$NON-NLS-1$
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}

		// isCreateStatement is true in two shapes: the node is the CREATE token and its first
		// child supplies the second word, or the node sits under a CREATE parent and supplies the
		// second word itself.
		if (isCreateStatement(node))
		{
			if (type == ProgressParserTokenTypes.CREATE)
			{
				// For example, a CREATE node whose first child is of type QUERY is looked up as
				// "CREATE " followed by that child's keyword text.
				String kwsib = Keywords.getKeyword(node.getFirstChild1().getType());
				lkw = helpManager.getKeyword("CREATE " + kwsib,HelpManager.STATEMENT); //$NON-NLS-1$
				if (lkw != null)
				{
					return new KeywordHelpContext(lkw);
				}
			}
			else
			{
				// Here the hovered token is the object keyword, so its own text follows "CREATE ".
				String keyword = Keywords.getKeyword(type);
				lkw = helpManager.getKeyword("CREATE " + keyword,HelpManager.STATEMENT);					 //$NON-NLS-1$
				if (lkw != null)
				{
					return new KeywordHelpContext(lkw);
				}
			}
		}

		// Same two shapes as CREATE: the CLOSE token with a QUERY or STORED__PROC first child, or
		// any token under a CLOSE parent.
		if (isCloseStatement(node))
		{
			if (type == ProgressParserTokenTypes.CLOSE)
			{
				String kwsib = Keywords.getKeyword(node.getFirstChild1().getType());
				lkw = helpManager.getKeyword("CLOSE " + kwsib,HelpManager.STATEMENT); //$NON-NLS-1$
				if (lkw != null)
				{
					return new KeywordHelpContext(lkw);
				}
			}
			else
			{
				String keyword = Keywords.getKeyword(type);
				lkw = helpManager.getKeyword("CLOSE " + keyword,HelpManager.STATEMENT);					 //$NON-NLS-1$
				if (lkw != null)
				{
					return new KeywordHelpContext(lkw);
				}
			}
		}
		
		// Same two shapes: the DELETE token with one of the listed first children, or any token
		// under a DELETE parent.
		if (isDeleteStatement(node))
		{
			if (type == ProgressParserTokenTypes.DELETE)
			{
				String kwsib = Keywords.getKeyword(node.getFirstChild1().getType());
				lkw = helpManager.getKeyword("DELETE " + kwsib,HelpManager.STATEMENT); //$NON-NLS-1$				
				if (lkw != null)
					return new KeywordHelpContext(lkw);
			}
			else
			{
				String keyword = Keywords.getKeyword(type);
				lkw = helpManager.getKeyword("DELETE " + keyword,HelpManager.STATEMENT);					 //$NON-NLS-1$
				if (lkw != null)
				{
					return new KeywordHelpContext(lkw);
				}
			}
		}

		// Same two shapes for SYSTEM-DIALOG, whose first child names the dialog kind.
		if (isSystemDialog(node))
		{
			if (type == ProgressParserTokenTypes.SYSTEM__DIALOG)
			{
				String kwsib = Keywords.getKeyword(node.getFirstChild1().getType());
				lkw = helpManager.getKeyword("SYSTEM-DIALOG " + kwsib,HelpManager.STATEMENT); //$NON-NLS-1$				
				if (lkw != null)
				{
					return new KeywordHelpContext(lkw);
				}
			}
			else
			{
				String keyword = Keywords.getKeyword(type);
				lkw = helpManager.getKeyword("SYSTEM-DIALOG " + keyword,HelpManager.STATEMENT);					 //$NON-NLS-1$
				if (lkw != null)
				{
					return new KeywordHelpContext(lkw);
				}
			}
		}
		
		// Only the parent check applies here, so the DDE token itself is not matched by this
		// branch.
		if (isDDEStatement(node))
		{
			String keyword = Keywords.getKeyword(type);
			lkw = helpManager.getKeyword("DDE " + keyword,HelpManager.STATEMENT); //$NON-NLS-1$
			if (lkw != null)
				return new KeywordHelpContext(lkw);			
		}
		
		// Statement-level options, including the CATCH, CASE, METHOD and FUNCTION special cases,
		// are tried before the generic statement lookup.
		context = getStatementOptionHelp(node);
		if (context != null)
			return context;

		// Any token in a ROUTINE-LEVEL statement resolves to the one fixed ROUTINE-LEVEL entry.
		context = getRoutineLevelHelp(node);
		if (context != null)
			return context;

		// Only token types in the sorted STATEMENT_NODES group get the plain statement entry.
		if (isStatement(node))
		{
			String keyword = Keywords.getKeyword(type);
			lkw = helpManager.getKeyword(keyword,HelpManager.STATEMENT);
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}
		
		// Event names are matched by token type through the sorted EVENT_NAMES group.
		if (isEvent(node))
		{
			String keyword = Keywords.getKeyword(type);
			lkw = helpManager.getKeyword(keyword,HelpManager.EVENT);
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}
		
		// firstChild and nextChild hold the first two keywords of the enclosing statement, so
		// declString names a multi-word form such as a two-word define.
		String firstChild = "", nextChild = ""; //$NON-NLS-1$ //$NON-NLS-2$
		// Find the parent...
		IASTNode parent = getStatementParent(node);
	
		// getStatementParent reads the parent of the node's parent without a null check, so this
		// fallback expects the node to have a parent.
		if (parent != null && parent.getFirstChild1() != null)
		{
			firstChild = Keywords.getKeyword(parent.getFirstChild1().getType());
			if (parent.getFirstChild1().getNextSibling1() != null)
				nextChild = Keywords.getKeyword(parent.getFirstChild1().getNextSibling1().getType());			
		}
		// With both children present this is, e.g., the keyword texts of DEFINE and VARIABLE
		// joined by a space; with no second child it ends in a trailing space, and with no parent
		// it is a single space.
		String declString = firstChild + " " + nextChild; //$NON-NLS-1$
		
		// Determine if it is an option specific to an appliesTo
		String optionText = Keywords.getKeyword(type);
		// Type IDENT has no fixed keyword text, so the node's own source name is used as the option.
		if (type == ProgressParserTokenTypes.IDENT)
			optionText = node.getName();
		// The token is first tried as an option of the two-word statement form.
		IHelpContext appliesContext = getAppliesTo(optionText, declString);
		if (appliesContext != null)
		{
			return appliesContext;
		}	
		// Determine if it is a statement/block/function	
		lkw = helpManager.getKeyword(optionText);
		if (lkw != null)
		{
			return new KeywordHelpContext(lkw);
		}

		// Then the two-word statement form itself, so a token with no entry of its own can still
		// show the statement's help.
		lkw = helpManager.getKeyword(declString);
		if (lkw != null)
		{
			return new KeywordHelpContext(lkw);
		}
		
		// Last, the statement's first keyword alone.
		lkw = helpManager.getKeyword(firstChild);
		if (lkw != null)
		{
			return new KeywordHelpContext(lkw);
		}		
		// Null tells the hover that no help entry matched any of the checks.
		return null;
	}

	/**
	 * True only when the direct parent has type IDENTIFIER__EXTENDED; a node with no parent gives
	 * false.
	 */
	private boolean isExtendedIdentifier(IASTNode node) {
		if (node.getParent() != null &&	node.getParent().getType() == ProgressParserTokenTypes.IDENTIFIER__EXTENDED)
			return true;
		
		return false;
	}

	/**
	 * The parent check comes first, so any token inside a CLOSE statement matches, whatever the
	 * statement's first child is.
	 */
	private boolean isCloseStatement(IASTNode node)
	{
		if (node.getParent() != null && node.getParent().getType() == ProgressParserTokenTypes.CLOSE)
			return true;
		// On the CLOSE token itself, only a QUERY or STORED__PROC first child counts; any other
		// first child falls through to false.
		if (node.getType() == ProgressParserTokenTypes.CLOSE && node.getFirstChild1() != null)
		{
			switch (node.getFirstChild1().getType())
			{
				case ProgressParserTokenTypes.QUERY:					
				case ProgressParserTokenTypes.STORED__PROC:
					return true;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Any token under a DELETE parent matches, while the DELETE token itself needs one of the
	 * listed first children.
	 */
	private boolean isDeleteStatement(IASTNode node)
	{
		if (node.getParent() != null && node.getParent().getType() == ProgressParserTokenTypes.DELETE)
			return true;
		if (node.getType() == ProgressParserTokenTypes.DELETE && node.getFirstChild1() != null)
		{
			switch (node.getFirstChild1().getType())
			{
				case ProgressParserTokenTypes.ALIAS:
				case ProgressParserTokenTypes.OBJECT:					
				case ProgressParserTokenTypes.PROCEDURE:
				case ProgressParserTokenTypes.WIDGET:
				case ProgressParserTokenTypes.WIDGET__POOL:
					return true;
				default:
					break;
			}
		}
		return false;
	}
	
	
	/**
	 * NEW matches only as the keyword of an instance creation, detected by a NEW__INSTANCE parent.
	 */
	private boolean isNewStatement(IASTNode node) {
		if (node.getType() == ProgressParserTokenTypes.NEW) {
			if (node.getParent() != null && 
					node.getParent().getType() == ProgressParserTokenTypes.NEW__INSTANCE)
				return true;
		}
		return false;
	}

	/**
	 * A binary search of the sorted SYSTEM_REFERENCES group; a result of -1 means the type is
	 * absent.
	 */
	private boolean isSystemReference(IASTNode node) {
		if (searchIntArray(IASTKeywordGroups.SYSTEM_REFERENCES, node.getType()) > -1)
			return true;
		return false;
	}

	/**
	 * Only the direct parent is checked, so a modifier nested deeper inside a method declaration
	 * does not match.
	 */
	private boolean isMethodModifier(IASTNode node) {
		if (node.getParent() instanceof MethodDeclaration)
		{
			if (searchIntArray(IASTKeywordGroups.METHOD_MODIFIERS, node.getType()) > -1)
				return true;
			return false;
		}
		 return false;
	}
	
	/**
	 * Each listed access or STATIC keyword counts only when its direct parent is an
	 * AbstractDeclaration; a node with no parent gives false, because instanceof is false for
	 * null.
	 */
	private boolean isAccessModifier(IASTNode node)
	{
		switch (node.getType())
		{
		case ProgressParserTokenTypes.PRIVATE:
		case ProgressParserTokenTypes.PUBLIC:
		case ProgressParserTokenTypes.PROTECTED:
		case ProgressParserTokenTypes.STATIC:
		case ProgressParserTokenTypes.PACKAGE__PROTECTED:
		case ProgressParserTokenTypes.PACKAGE__PRIVATE:
			return node.getParent() instanceof AbstractDeclaration;
		}
		
		return false;
	}
	
	/**
	 * Only the direct parent is checked.
	 */
	private boolean isArgumentOption(IASTNode node) {
		if (node.getParent() instanceof ArgumentDeclaration)
			return true;
		return false;
	}
	
	private boolean isStatement(IASTNode node) {
		if (searchIntArray(IASTKeywordGroups.STATEMENT_NODES, node.getType()) > -1)
			return true;
		return false;
	}

	/**
	 * True for any token directly under a DDE node.
	 */
	private boolean isDDEStatement(IASTNode node) {
		if (node.getParent() != null && node.getParent().getType() == ProgressParserTokenTypes.DDE) {
			return true;
		}
		return false;
	}

	/**
	 * Any token under a CREATE parent matches first; the CREATE token itself must have a first
	 * child of one of the listed types.
	 */
	private boolean isCreateStatement(IASTNode node) {
		if (node.getParent() != null && node.getParent().getType() == ProgressParserTokenTypes.CREATE) {
			return true;
		}
		// Inside this switch every unlisted first child returns false at once.
		if (node.getType() == ProgressParserTokenTypes.CREATE && node.getFirstChild1() != null)
		{
			switch (node.getFirstChild1().getType())
			{
				case ProgressParserTokenTypes.SAX__READER:				
				case ProgressParserTokenTypes.SAX__WRITER:
				case ProgressParserTokenTypes.CLIENT__PRINCIPAL:
				case ProgressParserTokenTypes.SERVER__SOCKET:
				case ProgressParserTokenTypes.SOAP__HEADER:
				case ProgressParserTokenTypes.SOAP__HEADER__ENTRYREF:
				case ProgressParserTokenTypes.ALIAS:
				case ProgressParserTokenTypes.DATABASE:
				case ProgressParserTokenTypes.BROWSE:
				case ProgressParserTokenTypes.QUERY:
				case ProgressParserTokenTypes.BUFFER:
				case ProgressParserTokenTypes.CALL:
				case ProgressParserTokenTypes.DATA__SOURCE:
				case ProgressParserTokenTypes.X__DOCUMENT:
				case ProgressParserTokenTypes.X__NODEREF:
				case ProgressParserTokenTypes.SERVER:
					return true;	
				default:
					return false;					
			}			
		}
		return false;
	}
	
	/**
	 * Same pattern as isCreateStatement, with the dialog kinds as the accepted first children.
	 */
	private boolean isSystemDialog(IASTNode node) {
		if (node.getParent() != null && node.getParent().getType() == ProgressParserTokenTypes.SYSTEM__DIALOG) {
			return true;
		}
		if (node.getType() == ProgressParserTokenTypes.SYSTEM__DIALOG && node.getFirstChild1() != null)
		{
			switch (node.getFirstChild1().getType())
			{
				case ProgressParserTokenTypes.FONT:				
				case ProgressParserTokenTypes.COLOR:
				case ProgressParserTokenTypes.GET__DIR:
				case ProgressParserTokenTypes.GET__FILE:
				case ProgressParserTokenTypes.PRINTER__SETUP:
					return true;	
				default:
					return false;					
			}						
		}
		return false;
	}
	
	/**
	 * Matches by token type alone, with no look at where the token sits.
	 */
	private boolean isIfThenElse(IASTNode node) {
		switch (node.getType())
		{
		case ProgressParserTokenTypes.THEN:
		case ProgressParserTokenTypes.IF:
		case ProgressParserTokenTypes.ELSE:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Looks up the token as an option of its enclosing statement and returns an
	 * AppliesHelpContext, or null when nothing is found.
	 */
	private IHelpContext getStatementOptionHelp(IASTNode node) {
		IASTNode parent;
		String parentkw;
		OptionAppliesToKeyword applies = null;
		// The keyword text of the token type is the option name used in every lookup below.
		String option = Keywords.getKeyword(node.getType());

		// node pattern of a CATCH block
		if (node.getType() == ProgressParserTokenTypes.AS &&
				node.getParent() != null && node.getParent().getType() == ProgressParserTokenTypes.INLINE__VARIABLE &&
				node.getParent().getParent() != null && node.getParent().getParent().getType() == ProgressParserTokenTypes.CATCH__BLOCK)
		{
			// The AS of a CATCH block's inline variable is shown with the CATCH statement help;
			// when that entry is missing, the else branch below still tries AS as a statement
			// option.
			LanguageKeyword lkw = HelpPlugin.getDefault().getHelpManager().getKeyword("CATCH", HelpManager.STATEMENT); //$NON-NLS-1$
			if (lkw != null)
			{
				return new KeywordHelpContext(lkw);
			}
		}
		
		// Assumes a WHEN or OTHERWISE node always has a parent; a root node of those types throws here.
		if (node.getType() == ProgressParserTokenTypes.WHEN || node.getType() == ProgressParserTokenTypes.OTHERWISE) {
			// WHEN or OTHERWISE outside a CASE__BLOCK leaves applies null, and no statement-parent
			// lookup is made for them.
			if (node.getParent().getType() == ProgressParserTokenTypes.CASE__BLOCK ) {
				applies = HelpPlugin.getDefault().getHelpManager().getAppliesTo(option,"CASE"); //$NON-NLS-1$
			}
		}
		else
		{		
			// Determine what the toplevel parent or statement is	
			parent = getStatementParent(node);
			
			// Now determine what the parent applies to			
			if (parent != null)
			{
				// Method and function bodies are tried with the fixed "METHOD" or "FUNCTION"
				// targets before the statement name is used.
				if (parent instanceof MethodDeclaration)
				{
					applies = HelpPlugin.getDefault().getHelpManager().getAppliesTo(option,"METHOD"); //$NON-NLS-1$
				}
				else if (parent instanceof FunctionDeclaration)				
				{
					applies = HelpPlugin.getDefault().getHelpManager().getAppliesTo(option,"FUNCTION"); //$NON-NLS-1$
				}
				// The multi-word phrase is tried before the single option, so a phrase that has an
				// entry wins over its lone keyword.
				if( applies == null ) {
					parentkw = getStatementName( parent );

					applies = getMultiWordOptionHelp( node, parentkw );
					if( applies == null ) {
						applies = HelpPlugin.getDefault().getHelpManager().getAppliesTo(option,parentkw);
					}				
				}
			}
		}
		if (applies != null)
		{
			return new AppliesHelpContext(applies);
		}

		return null;
	}

	/**
	 * Maps known two- or three-token type sequences to a multi-word option name, e.g. types NEW,
	 * SHARED and a listed third type build "NEW SHARED <third keyword>". match3 adds the third word only
	 * where a three-word form exists; type3 of -1 never matches a case.
	 */
	private OptionAppliesToKeyword getMultiWordOptionHelp(int type1, int type2, int type3, String parentkw ) {
		// match means a two-word form was recognised; match3 means the third word belongs to the
		// form as well.
		boolean match = false, match3 = false;
		
		// NEW alone never matches; it needs SHARED plus a listed third word, or GLOBAL plus
		// SHARED, and both of those always build three-word options.
		switch( type1 ) {
		case ProgressParserTokenTypes.NEW:
			switch( type2 ) {
			case ProgressParserTokenTypes.SHARED:
				switch( type3 ) {
				case ProgressParserTokenTypes.FRAME:
				case ProgressParserTokenTypes.QUERY:
				case ProgressParserTokenTypes.VARIABLE:
				case ProgressParserTokenTypes.STREAM:
				case ProgressParserTokenTypes.WORKFILE:
				case ProgressParserTokenTypes.WORK__TABLE:
					match = true;
					match3 = true;
					break;
				default:
					break;
				}
				break;
			case ProgressParserTokenTypes.GLOBAL:
				switch( type3 ) {
				case ProgressParserTokenTypes.SHARED:
					match = true;
					match3 = true;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}	
			break;
		// TO with ROW, RECID or ROWID always builds a two-word option, and adds the third word
		// only when that word is NO__ERROR.
		case ProgressParserTokenTypes.TO:
			switch( type2 ) {
			case ProgressParserTokenTypes.ROW:
			case ProgressParserTokenTypes.RECID:
			case ProgressParserTokenTypes.ROWID:
				match = true;
				switch( type3 ) {
				case ProgressParserTokenTypes.NO__ERROR:
					match3 = true;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		// INPUT followed by PARAMETER builds the two-word option.
		case ProgressParserTokenTypes.INPUT:
			switch( type2 ) {
			case ProgressParserTokenTypes.PARAMETER:
				match = true;
				break;
			default:
				break;
			}
			break;
		// WITH and IN share the same list of second words.
		case ProgressParserTokenTypes.WITH:
		case ProgressParserTokenTypes.IN:
			switch( type2 ) {
			case ProgressParserTokenTypes.FRAME:
			case ProgressParserTokenTypes.BROWSE:
			case ProgressParserTokenTypes.WIDGET__POOL:
			case ProgressParserTokenTypes.WINDOW:
			case ProgressParserTokenTypes.SUPER:
				match = true;
				break;
			default:
				break;
			}
			break;
		// SHARED without a leading NEW builds two-word options from the same list of second words
		// that NEW SHARED accepts as its third.
		case ProgressParserTokenTypes.SHARED:
			switch( type2 ) {
			case ProgressParserTokenTypes.FRAME:
			case ProgressParserTokenTypes.QUERY:
			case ProgressParserTokenTypes.VARIABLE:
			case ProgressParserTokenTypes.STREAM:
			case ProgressParserTokenTypes.WORKFILE:
			case ProgressParserTokenTypes.WORK__TABLE:
				match = true;
				break;
			default:
				break;
			}	
			break;
		// END followed by one of the listed block keywords builds the two-word option.
		case ProgressParserTokenTypes.END:
			switch( type2 ) {
			case ProgressParserTokenTypes.COMPARES:
			case ProgressParserTokenTypes.CASE:
			case ProgressParserTokenTypes.CATCH:
			case ProgressParserTokenTypes.FINALLY:
			case ProgressParserTokenTypes.CLASS:
			case ProgressParserTokenTypes.CONSTRUCTOR:
			case ProgressParserTokenTypes.GET:
			case ProgressParserTokenTypes.DESTRUCTOR:
			case ProgressParserTokenTypes.METHOD:
			case ProgressParserTokenTypes.INTERFACE:
			case ProgressParserTokenTypes.SET:
				match = true;
				break;
			default:
				break;
			}
			break;
		// AS followed by CLASS or PRIMARY builds the two-word option.
		case ProgressParserTokenTypes.AS:
			switch( type2 ) {
			case ProgressParserTokenTypes.CLASS:
			case ProgressParserTokenTypes.PRIMARY:
				match = true;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		if( match ) {
			// build keyword
			String option = Keywords.getKeyword( type1 ) + " " + Keywords.getKeyword( type2 ); //$NON-NLS-1$
			if( match3 ) {
				option += " " + Keywords.getKeyword( type3 ); //$NON-NLS-1$
			}
			// The result is null when the help has no entry for this phrase under parentkw.
			return HelpPlugin.getDefault().getHelpManager().getAppliesTo( option, parentkw );
		}
		
		return null;
	}
	
	/**
	 * Tries three windows of siblings in turn: the node first (node, next, next-next), the node
	 * second (previous, node, next), then the node third (two back, one back, node); the first
	 * non-null lookup wins.
	 */
	private OptionAppliesToKeyword getMultiWordOptionHelp(IASTNode node, String parentkw) {
		OptionAppliesToKeyword applies = null;
		int type1, type2, type3;
		
		// For example, hovering SHARED in NEW SHARED VARIABLE first tries SHARED, VARIABLE, which
		// the SHARED case turns into the two-word option; only if that lookup fails does the
		// second window build the three-word NEW SHARED VARIABLE.
		if( node.getNextSibling1() != null ) {
			type1 = node.getType();
			type2 = node.getNextSibling1().getType();
			type3 = -1;
			if( node.getNextSibling1().getNextSibling1() != null ) {
				type3 = node.getNextSibling1().getNextSibling1().getType();
			}
			applies = getMultiWordOptionHelp( type1, type2, type3, parentkw );
		}
		
		// The second window runs only when the first found nothing and the node has a previous
		// sibling.
		if( applies == null && node.getPrevSibling() != null ) {
			type1 = node.getPrevSibling().getType();
			type2 = node.getType();
			type3 = -1;
			if( node.getNextSibling1() != null ) {
				type3 = node.getNextSibling1().getType();
			}
			applies = getMultiWordOptionHelp( type1, type2, type3, parentkw );
		}

		if( applies == null ) {
			// The third window needs two previous siblings and puts the hovered node in the third
			// slot.
			if( node.getPrevSibling() != null && node.getPrevSibling().getPrevSibling() != null ) {
				type1 = node.getPrevSibling().getPrevSibling().getType();
				type2 = node.getPrevSibling().getType();
				type3 = node.getType();
				applies = getMultiWordOptionHelp( type1, type2, type3, parentkw );
			}
		}
		return applies;		
	}

	/**
	 * Looks for a ROUTINE-LEVEL first child on the enclosing statement and, if there is one,
	 * returns the fixed ROUTINE-LEVEL help entry for any token inside that statement.
	 */
	private IHelpContext getRoutineLevelHelp(IASTNode node)
	{
		// Routine-level only applies to UNDO, THROW
		IASTNode parentNode = getStatementParent(node);
		if (parentNode != null)
			if (parentNode.getFirstChild1() != null && parentNode.getFirstChild1().getType() == ProgressParserTokenTypes.ROUTINE__LEVEL)
			{
				LanguageKeyword lkw = HelpPlugin.getDefault().getHelpManager().
						getKeyword("ROUTINE-LEVEL ON ERROR UNDO, THROW", HelpManager.STATEMENT); //$NON-NLS-1$
				if (lkw != null)
				{
					return new KeywordHelpContext(lkw);
				}
			}
		return null;
	}

	/**
	 * RunStatement is checked by class before the type text is used; the three block names have
	 * the "-BLOCK" suffix stripped, e.g. "FOR-BLOCK" becomes "FOR", and every other type keeps its
	 * keyword text.
	 */
	private String getStatementName(IASTNode declStatement) {
		if (declStatement instanceof RunStatement)
			return "RUN"; //$NON-NLS-1$
		String parentkw = Keywords.getKeyword(declStatement.getType());
		if ("FOR-BLOCK".equals(parentkw)) //$NON-NLS-1$
			parentkw = "FOR"; //$NON-NLS-1$
		else if ("REPEAT-BLOCK".equals(parentkw)) //$NON-NLS-1$
			parentkw = "REPEAT"; //$NON-NLS-1$
		else if ("CASE-BLOCK".equals(parentkw)) //$NON-NLS-1$
			parentkw = "CASE"; //$NON-NLS-1$
		return parentkw;
	}

	/**
	 * Returns null for a null argument, and also for a declaration whose class and type match none
	 * of the checks below.
	 */
	private String getDeclarationName(IASTNode declParent) {
		if (declParent == null)
			return null;
		String parentkw = null;

		// This result is lost: the FRAME__PHRASE chain below sets nothing for type WITH, but the DEFINE
		// checks can still override.
		if (declParent.getType() == ProgressParserTokenTypes.WITH)
			parentkw = "FRAME PHRASE"; //$NON-NLS-1$
		// Phrase names are set from the node type first; a matching declaration class below
		// overrides them.
		if (declParent.getType() == ProgressParserTokenTypes.FRAME__PHRASE)
			parentkw = "FRAME PHRASE"; //$NON-NLS-1$
		else if (declParent.getType() == ProgressParserTokenTypes.AT)
			parentkw = "AT PHRASE"; //$NON-NLS-1$
		else if (declParent.getType() == ProgressParserTokenTypes.SIZE)
			parentkw = "SIZE PHRASE"; //$NON-NLS-1$
		else if (declParent.getType() == ProgressParserTokenTypes.VIEW__AS)
			parentkw = "VIEW-AS PHRASE"; //$NON-NLS-1$

		// determine if it is a array/table/buffer/etc string...
		if (declParent instanceof FieldDeclaration)
		{
			// Field and index declarations report the enclosing temp-table statement, so their
			// options are looked up under "DEFINE TEMP-TABLE".
			parentkw = "DEFINE TEMP-TABLE"; //$NON-NLS-1$
		}
		else if (declParent instanceof IndexDeclaration)
		{
			parentkw = "DEFINE TEMP-TABLE"; //$NON-NLS-1$
		}
		else if (declParent instanceof PropertyDeclaration)
		{
			parentkw = "DEFINE PROPERTY"; //$NON-NLS-1$
		}
		else if (declParent instanceof ParameterDeclaration)
		{
			parentkw = "DEFINE PARAMETER"; //$NON-NLS-1$
		}
		else if (declParent instanceof VariableDeclarationStatement)
		{
			parentkw = "DEFINE VARIABLE"; //$NON-NLS-1$
		}
		else if (declParent instanceof TemptableDeclaration)
		{
			parentkw = "DEFINE TEMP-TABLE"; //$NON-NLS-1$
		}
		else if (declParent instanceof DatasetDeclaration)
		{
			parentkw = "DEFINE DATASET"; //$NON-NLS-1$
		}
		else if (declParent instanceof BufferDeclaration)
		{
			parentkw = "DEFINE BUFFER"; //$NON-NLS-1$
		}
		else if (declParent instanceof StreamDeclaration)
		{
			parentkw = "DEFINE STREAM"; //$NON-NLS-1$
		}
		else if (declParent instanceof DatasourceDeclaration)
		{
			parentkw = "DEFINE DATA-SOURCE"; //$NON-NLS-1$
		}
		else if (declParent instanceof QueryDeclaration)
		{
			parentkw = "DEFINE QUERY"; //$NON-NLS-1$
		}
		else if (declParent instanceof UIDeclaration)
		{
			UIDeclaration uidecl = (UIDeclaration)declParent;
			// UI declarations build the name from their declared type's keyword text after "DEFINE
			// ".
			parentkw = "DEFINE " + Keywords.getKeyword(uidecl.getDeclarationType()); //$NON-NLS-1$
		}
		else if (declParent instanceof EventDeclaration) {
			parentkw = "DEFINE EVENT"; //$NON-NLS-1$
		}
		return parentkw;
	}


	/**
	 * Returns an AppliesHelpContext for a token that is an option of its nearest declaration or
	 * phrase, or null when the token has no such ancestor or no entry exists.
	 */
	private IHelpContext getDeclarationOptionHelp(IASTNode node)
	{
		IASTNode declParent = getDeclarationParent(node);
		OptionAppliesToKeyword applies = null;
		if (declParent != null)
		{
			String option = Keywords.getKeyword(node.getType());
			// parentkw can be null here for a declaration class that getDeclarationName does not
			// list.
			String parentkw = getDeclarationName(declParent);
			applies = HelpPlugin.getDefault().getHelpManager().getAppliesTo(option, parentkw);
			if( applies == null ) {
				// The single keyword is tried first; the sibling phrase is only tried when it
				// fails.
				applies = getMultiWordOptionHelp( node, parentkw );
			}
		}
		if( applies != null ) {
			return new AppliesHelpContext(applies);
		}
		
		return null;
	}


	/**
	 * Walks up to the nearest symbol declaration or phrase node (types WITH, SIZE, AT, VIEW__AS, FRAME__PHRASE);
	 * reaching the compilation unit or the root means none, so null is returned.
	 */
	private IASTNode getDeclarationParent(IASTNode node) {
		IASTNode parent;
		
		parent = node.getParent();
		while (parent != null && !(parent instanceof ISymbolDeclaration) && 
				!(parent instanceof CompilationUnit) &&
				parent.getType() != ProgressParserTokenTypes.WITH &&
				parent.getType() != ProgressParserTokenTypes.SIZE &&
				parent.getType() != ProgressParserTokenTypes.AT &&
				parent.getType() != ProgressParserTokenTypes.VIEW__AS &&
				parent.getType() != ProgressParserTokenTypes.FRAME__PHRASE	)	
			parent = parent.getParent();
		
		// Reaching the compilation unit counts as finding no declaration; the loop also ends with
		// null when it climbs past the root.
		if (parent instanceof CompilationUnit)
			return null;
		
		return parent;
	}

	/**
	 * Type DEFINE is always a declaration; a listed identifier counts only when its parent's first
	 * child is DEFINE or VAR and a declaration parent exists.
	 */
	private boolean isDeclaration(IASTNode node) {
		
		if( node.getType() == ProgressParserTokenTypes.DEFINE )
			return true;
		
		if (searchIntArray(IASTKeywordGroups.IDENTIFIER_DECLARATIONS, node.getType()) > -1)
		{
			// The declaration-parent check comes first, so a listed identifier outside any
			// declaration or phrase never counts.
			if (getDeclarationParent(node) != null && node.getParent() != null && node.getParent().getFirstChild1() != null) {
				if( node.getParent().getFirstChild1().getType() == ProgressParserTokenTypes.DEFINE ||
						node.getParent().getFirstChild1().getType() == ProgressParserTokenTypes.VAR )
				{
					return true;
				}
			}
		}			
		return false;
	}

	/**
	 * Accepts an IASTToken and returns false for one that is not an IASTNode; otherwise it checks
	 * whether the node's parent is followed by a sibling named "(".
	 */
	private boolean isMethodOrFunction( IASTToken node ) 
	{
		if( node instanceof IASTNode ) {
			// A node with no parent yields a null child and therefore false.
			IASTNode child = ((IASTNode) node).getParent() != null ? ((IASTNode) node).getParent().getNextSibling1(): null;
			if( child != null && child.getName().equals( OPEN_BRACKET_CHAR ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Nothing is kept per editor context, so initialisation has no work.
	 */
	@Override
	public void init(IABLContext context) {
	}

	/**
	 * Only IASTNode tokens that OEutil.isKeyWordNode accepts report help as available.
	 */
	@Override
	public boolean isInfoAvailable(IASTToken node) {
		if (node instanceof IASTNode && OEutil.isKeyWordNode((IASTNode) node))
		{
			return true;			
		}
		return false;
	}
	
	/**
	 * Climbs at least one level, then keeps climbing until the current node's own parent is a
	 * declaration, compilation unit, statement or Identifier, or there is no parent; it returns
	 * that child of the boundary. For example, node under A under statement S returns A. The node
	 * must have a parent, or the loop test throws NullPointerException.
	 */
	private IASTNode getStatementParent( IASTNode node )
	{
		IASTNode parent = node;
		
		do {
			parent = parent.getParent();
		} while (parent.getParent() != null && 
				! (parent.getParent() instanceof AbstractDeclaration) &&
				! (parent.getParent() instanceof CompilationUnit) &&
				! (parent.getParent() instanceof IStatement) &&
				! (parent.getParent() instanceof Identifier));

		return parent;
	}
	
	/**
	 * Wraps a single option-applies-to lookup, returning null when the help has no entry.
	 */
	private IHelpContext getAppliesTo(String option, String keyword)
	{
		HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();
		OptionAppliesToKeyword applies = helpManager.getAppliesTo(option, keyword);		
		if (applies != null)
		{
			return new AppliesHelpContext(applies);
		}
		return null;
	}

	private boolean isSystemFunction(IASTNode node) {
		// Assumes a parent exists; only keywords directly under a type SYSTEM__FUNCTION node count as system
		// functions.
		if (node.getParent().getType() != ProgressParserTokenTypes.SYSTEM__FUNCTION)
			return false;
		// Only types in the sorted FUNCTION_KEYWORDS group pass, even under a SYSTEM__FUNCTION
		// parent.
		if (searchIntArray(IASTKeywordGroups.FUNCTION_KEYWORDS, node.getType()) > -1)
			return true;
		return false;
	}
	
	private boolean isSystemMethod( IASTNode node )
	{
		// A node counts as a system method only when directly preceded by a type COLON sibling.
		if( node.getPrevSibling() == null || node.getPrevSibling().getType() != ProgressParserTokenTypes.COLON )
			return false;
		// Any token type qualifies once the COLON sibling is present.
		return true;
	}
	
	private boolean isOperator(IASTNode node) {
		// Membership in the sorted OPERATORS group decides this.
		if (searchIntArray(IASTKeywordGroups.OPERATORS, node.getType()) > -1)
			return true;
		return false;
	}

	private boolean isSystemHandle(IASTNode node)
	{
		// Membership in the sorted SYSTEM_HANDLES group decides this.
		if (searchIntArray(IASTKeywordGroups.SYSTEM_HANDLES, node.getType()) > -1)
			return true;
		return false;
	}

	private boolean isEvent(IASTNode node) {
		// Membership in the sorted EVENT_NAMES group decides this.
		if (searchIntArray(IASTKeywordGroups.EVENT_NAMES, node.getType()) > -1)
			return true;
		return false;
	}

	/**
	 * Binary search keeping array[low] <= target < array[high], with -1 and length as open bounds;
	 * when the bounds meet, low is the last index whose value is <= target. The array must be
	 * sorted ascending, an empty array returns -1 without probing, and with duplicates the last
	 * matching index is returned.
	 */
	private int searchIntArray(int[] array, int target) {
		int high = array.length; // 0 indexed arrays have a length one greater than the index of the last element
		int low = -1; // the first element always has an index of zero
		  
		while (high - low > 1)
		{
		    // Example: for {3, 7, 9} and target 7, probe 1 sets low to 1, probe 2 sets high to 2,
		    // the loop stops and array[1] equals 7, so 1 is returned.
		    int probe = (low + high) >>> 1; // halfway between high and low
		    		    
		    if (array[probe] > target)
		        high = probe;
		    else
		        low = probe;
		}
		  
		// low stays -1 when every element is greater than the target; otherwise array[low] is the
		// largest value not above it, and it must equal the target to count as found.
		if (low == -1 || array[low] != target)
		    return -1; // not found
		else
		    return low;
	}

}
