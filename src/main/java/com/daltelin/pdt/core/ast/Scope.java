/*
 * A scope: the declarations made directly in one block (the compilation unit, a procedure, a
 * method ...), the scopes of the blocks nested in it and its enclosing scope. Identifiers are
 * matched against its declarations by name, case-insensitively; while the bindings of a unit are
 * computed, a name index speeds the matching up.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbol;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A scope of declarations.
 */
public class Scope implements IScope
{
	private final IStatement owner;

	private final int scopeType;

	private final IScope parentScope;

	private final List<ISymbolDeclaration> elements = new ArrayList<ISymbolDeclaration>();

	private final List<IScope> nestedScopes = new ArrayList<IScope>();

	/** Declarations by lower-case name, while the cache is enabled */
	private Map<String, List<ISymbolDeclaration>> cache;

	public Scope(IStatement owner, int scopeType, IScope parentScope)
	{
		this.owner = owner;
		this.scopeType = scopeType;
		this.parentScope = parentScope;
	}

	public int getScopeType()
	{
		return scopeType;
	}

	public IStatement getScopeOwner()
	{
		return owner;
	}

	public IScope getParentScope()
	{
		return parentScope;
	}

	public void addScopedElement(ISymbolDeclaration element)
	{
		elements.add(element);
		if (cache != null)
		{
			index(element);
		}
	}

	public ISymbolDeclaration[] getScopedElements()
	{
		return elements.toArray(new ISymbolDeclaration[elements.size()]);
	}

	/**
	 * The array's component type is the most specific class common to the elements found, so it
	 * can be cast to an array of that class.
	 */
	public ISymbolDeclaration[] getScopedElements(int[] declarationTypes)
	{
		List<ISymbolDeclaration> found = new ArrayList<ISymbolDeclaration>();
		Class<?> common = null;
		for (ISymbolDeclaration element : elements)
		{
			for (int type : declarationTypes)
			{
				if (element.getDeclarationType() == type)
				{
					found.add(element);
					common = common == null ? element.getClass() : commonClass(common, element.getClass());
					break;
				}
			}
		}
		if (common == null)
		{
			return new VariableDeclarationStatement[0];
		}
		if (!ISymbolDeclaration.class.isAssignableFrom(common))
		{
			common = ISymbolDeclaration.class;
		}
		return found.toArray((ISymbolDeclaration[])Array.newInstance(common, found.size()));
	}

	private static Class<?> commonClass(Class<?> a, Class<?> b)
	{
		Class<?> c = a;
		while (c != null && !c.isAssignableFrom(b))
		{
			c = c.getSuperclass();
		}
		return c;
	}

	public void addNestedScope(IScope scope)
	{
		nestedScopes.add(scope);
	}

	public IScope[] getNestedScopes()
	{
		return nestedScopes.toArray(new IScope[nestedScopes.size()]);
	}

	/** @return the declarations of this scope with the symbol's name */
	public Object[] getMatchingElements(ISymbol symbol)
	{
		String name = symbol.getName();
		if (name == null)
		{
			return new Object[0];
		}
		if (cache != null)
		{
			List<ISymbolDeclaration> list = cache.get(name.toLowerCase());
			return list == null ? new Object[0] : list.toArray();
		}
		List<ISymbolDeclaration> matching = new ArrayList<ISymbolDeclaration>();
		for (ISymbolDeclaration element : elements)
		{
			if (name.equalsIgnoreCase(element.getName()))
			{
				matching.add(element);
			}
		}
		return matching.toArray();
	}

	public Object[] getMatchingElements(String name, int[] declarationTypes)
	{
		List<ISymbolDeclaration> matching = new ArrayList<ISymbolDeclaration>();
		for (ISymbolDeclaration element : elements)
		{
			if (name != null && name.equalsIgnoreCase(element.getName()))
			{
				for (int type : declarationTypes)
				{
					if (element.getDeclarationType() == type)
					{
						matching.add(element);
						break;
					}
				}
			}
		}
		return matching.toArray();
	}

	private void index(ISymbolDeclaration element)
	{
		String name = element.getName();
		if (name != null)
		{
			cache.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<ISymbolDeclaration>()).add(element);
		}
	}

	/** Starts indexing the declarations by name, in this scope and the ones nested later */
	public void enableCache()
	{
		cache = new HashMap<String, List<ISymbolDeclaration>>();
		for (ISymbolDeclaration element : elements)
		{
			index(element);
		}
	}

	/** Drops the name index */
	public void clearCache()
	{
		cache = null;
	}

	public int size()
	{
		return elements.size();
	}
}
