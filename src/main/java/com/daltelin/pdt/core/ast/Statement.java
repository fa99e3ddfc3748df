/*
 * Base statement node that keeps scopes by type, gathers annotations lazily, and finds
 * neighbouring statements and enclosing blocks. Sibling, parent and type lookups go through
 * thisNode, which is this statement unless setNode replaces it, so the walks follow that node's
 * place in the tree. getContainingScope climbs through parent blocks and asks each one for a scope
 * of the requested type. clearBindings empties the scope map so that bindings can be computed
 * again.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Statement extends ASTNode implements IStatement
{
	private static final long	serialVersionUID	= 1L;

	

	
	// Node used for navigating siblings and parents; this statement unless replaced
	protected IASTNode thisNode = this;
	public void setNode(IASTNode node)
	{
		this.thisNode = node;
	}
	
	public void accept(ASTVisitor visitor)
	{
		if (visitor.done)
			return;
		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren)
		{
			acceptChildren(visitor, this);
		}
	}
	

	/*+
	 * Scopes of this statement, keyed by scope type.
	 */
	private Map<Integer, IScope>	scopes;

	/**
	 * Scopes are keyed by type, so adding a second scope of the same type replaces the first; the
	 * map is created on first use.
	 */
	public void addScope(IScope scope)
	{
		if (scopes == null)
		{
			scopes = new HashMap<Integer, IScope>();
		}
		scopes.put(new Integer(scope.getScopeType()), scope);
	}

	public IScope getScope(int scopeType)
	{
		if (scopes == null)
		{
			return null;
		}
		return (IScope) scopes.get(new Integer(scopeType));
	}

	public IScope getScope()
	{
		return getScope(IScope.VARIABLE_SCOPE.intValue());
	}

	/**
	 * Skips siblings that are not IStatement and returns the first statement after thisNode, or
	 * null when the sibling list ends.
	 */
	public IStatement getNextStatement()
	{
		IASTNode nextStatement = thisNode.getNextSibling1();
		while (nextStatement != null)
		{
			if (nextStatement instanceof IStatement)
			{
				return (IStatement) nextStatement;
			}
			nextStatement = nextStatement.getNextSibling1();
		}
		return null;
	}

	public IBlockStatement getParentBlock()
	{
		IASTNode parentBlock = thisNode.getParent();
		while (parentBlock != null)
		{
			if (parentBlock instanceof IBlockStatement)
			{
				return (IBlockStatement) parentBlock;
			}
			parentBlock = (IASTNode)parentBlock.getParent();
		}
		return null;
	}

	public IStatement getPreviousStatement()
	{
		IASTNode previousStatement = thisNode.getPrevSibling();
		while (previousStatement != null)
		{
			if (previousStatement instanceof IStatement)
			{
				return (IStatement) previousStatement;
			}
			previousStatement = previousStatement.getPrevSibling();
		}
		return null;
	}

	/**
	 * A declaration reports its declaration type; a node of type ABL__STATEMENT reports the type of its first
	 * child, and stays ABL__STATEMENT if it has no child.
	 */
	public int getStatementType()
	{
		int stype = thisNode.getType();

		if (thisNode instanceof ISymbolDeclaration)
		{
			stype = ((ISymbolDeclaration)thisNode).getDeclarationType();
		} else if (stype == ProgressParserTokenTypes.ABL__STATEMENT)
		{
			// the statement type is given by the first keyword
			IASTNode firstKeyword = thisNode.getFirstChild1();
			if(firstKeyword != null)
				stype = firstKeyword.getType();
		}
		return stype;
	}

	public String getStatementTypeString()
	{
		return Keywords.getKeyword(this.getStatementType());
	}

	// Annotation

	private List<Annotation>	annotations;

	/**
	 * Computes the compilation unit's bindings first, then walks backwards over previous siblings,
	 * collecting type-ANNOTATION annotations with scope type STATEMENT until another statement is reached; the
	 * list is cached, so later additions arrive only through addAnnotation.
	 */
	public List<Annotation> getAnnotations()
	{
		if (annotations == null)
		{

			annotations = new ArrayList<Annotation>(1);

			thisNode.getCompilationUnit().computeBindings();

			IASTNode anode = thisNode.getPrevSibling();
			while (anode != null)
			{
				Annotation ann;
				if (anode.getType() == ProgressParserTokenTypes.ANNOTATION)
				{
					ann = (Annotation) anode;
					if (ann.getScopeType() == ProgressParserTokenTypes.STATEMENT)
					{
						addAnnotation(ann);
					}
				} else if (anode.isStatement())
				{
					// Annotation must be before the statement
					break;
				}

				anode = anode.getPrevSibling();
			}
		}
		if (annotations.isEmpty())
		{
			// An empty result is the shared immutable empty list; otherwise a read-only view of
			// the cached list is returned.
			return Collections.EMPTY_LIST;
		} else
		{
			return Collections.unmodifiableList(annotations);
		}
	}

	/**
	 * Names match case-insensitively and the first match wins, which is the nearest annotation for
	 * those found by the backward walk.
	 */
	public Annotation getAnnotation(String name)
	{
		List<Annotation> annotations = getAnnotations();
		for (Iterator iterator = annotations.iterator(); iterator.hasNext();)
		{
			Annotation annotation = (Annotation) iterator.next();
			if (annotation.getName().equalsIgnoreCase(name))
			{
				return annotation;
			}
		}
		return null;
	}

	public void addAnnotation(Annotation ann)
	{
		if (annotations == null)
		{
			annotations = new ArrayList(1);
		}
		// Duplicates, judged by equals, are ignored.
		if (!annotations.contains(ann))
		{
			annotations.add(ann);
		}
	}

	public IScope getContainingScope()
	{
		return super.getContainingScope(IScope.VARIABLE_SCOPE.intValue());
	}

	/**
	 * Starts at the enclosing block, not at this statement, so a block's own scopes are not
	 * consulted; returns null if no ancestor block has a scope of that type.
	 */
	public IScope getContainingScope(int scopeType)
	{
		IStatement scopeNode = getParentBlock();
		while (scopeNode != null)
		{
			IScope nodeScope = scopeNode.getScope(scopeType);
			if (nodeScope != null)
			{
				return nodeScope;
			}
			scopeNode = scopeNode.getParentBlock();
		}
		return null;
	}

	public String toString()
	{
		if (this.thisNode.getType() == ProgressParserTokenTypes.ABL__STATEMENT)
			return this.getText() + " - " + this.getStatementTypeString();
		
		return this.getText();
	}

	protected void clearBindings()
	{
		if (scopes != null)
			scopes.clear();
	}

	
}
