/*
 * The symbols declared in one block of a source (the compilation unit, a procedure, a function,
 * a method, a trigger ...), with the tables of the blocks nested in it. The table of a compilation
 * unit is filled by a SymbolCollector walk when it is made.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.SymbolCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * A symbol table of a block.
 */
public class SymbolTable
{
	private SymbolTable parent;

	private IASTNode containingNode;

	private String containingType;

	private List<Symbol> symbols = new ArrayList<Symbol>();

	private List<SymbolTable> nestedTables = new ArrayList<SymbolTable>();

	/**
	 * Makes the table of a compilation unit and collects its symbols.
	 */
	public SymbolTable(ICompilationUnit unit)
	{
		this.containingNode = unit;
		unit.accept(new SymbolCollector(this));
	}

	/**
	 * Makes the table of a block nested in the parent table.
	 */
	public SymbolTable(SymbolTable parent, IASTNode node)
	{
		this.parent = parent;
		this.containingNode = node;
		if (parent != null)
		{
			parent.nestedTables.add(this);
		}
	}

	public SymbolTable getParent()
	{
		return parent;
	}

	/** @return the block the table belongs to */
	public IASTNode getContainingNode()
	{
		return containingNode;
	}

	/** @return the name of the class the block belongs to, or null */
	public String getContainingType()
	{
		return containingType;
	}

	public void setContainingType(String containingType)
	{
		this.containingType = containingType;
	}

	public void addSymbol(Symbol symbol)
	{
		symbol.setSymbolTable(this);
		symbols.add(symbol);
	}

	/** @return the symbols of this table, in order */
	public List<Symbol> getSymbols()
	{
		return symbols;
	}

	/** @return the symbols of this table of the kind */
	public List<Symbol> getSymbols(int kind)
	{
		List<Symbol> result = new ArrayList<Symbol>();
		for (Symbol s : symbols)
		{
			if (s.getKind() == kind)
			{
				result.add(s);
			}
		}
		return result;
	}

	/** @return the symbols of the kind in this table and the enclosing ones, nearest first */
	public List<Symbol> getAllSymbols(int kind)
	{
		List<Symbol> result = new ArrayList<Symbol>();
		for (SymbolTable t = this; t != null; t = t.parent)
		{
			result.addAll(t.getSymbols(kind));
		}
		return result;
	}

	public List<SymbolTable> getNestedTables()
	{
		return nestedTables;
	}

	/** @return the symbol of the name in this table or an enclosing one, or null */
	public Symbol findSymbol(String name)
	{
		for (SymbolTable t = this; t != null; t = t.parent)
		{
			for (Symbol s : t.symbols)
			{
				if (s.getName() != null && s.getName().equalsIgnoreCase(name))
				{
					return s;
				}
			}
		}
		return null;
	}

	/** @return the symbol of the name in this table or a nested one, depth first, or null */
	public Symbol getSymbol(String name)
	{
		for (Symbol s : symbols)
		{
			if (s.getName() != null && s.getName().equalsIgnoreCase(name))
			{
				return s;
			}
		}
		for (SymbolTable nested : nestedTables)
		{
			Symbol s = nested.getSymbol(name);
			if (s != null)
			{
				return s;
			}
		}
		return null;
	}

	/** @return the symbol named by the node's text, or null */
	public Symbol findSymbol(IASTNode node)
	{
		return node == null ? null : findSymbol(node.getText());
	}

	public Symbol findSymbol(SimpleToken node)
	{
		return findSymbol((IASTNode)node);
	}

	/** @return whether the block of the table covers the range (1-based offsets) */
	public boolean contains(int offset, int length)
	{
		if (containingNode == null)
		{
			return false;
		}
		if (containingNode instanceof ICompilationUnit)
		{
			return true;
		}
		int start = containingNode.getStartPosition();
		return start >= 0 && start <= offset && offset + length <= start + containingNode.getLength();
	}

	/** @return the innermost table below (or equal to) the given one that covers the range */
	public SymbolTable findSymbolTable(SymbolTable table, int offset, int length)
	{
		for (SymbolTable nested : table.nestedTables)
		{
			if (nested.contains(offset, length))
			{
				return findSymbolTable(nested, offset, length);
			}
		}
		return table;
	}

	/** @return the symbols visible at the offset: those of the covering tables, nearest first */
	public List<Symbol> getVisibleSymbolsAt(int offset)
	{
		List<Symbol> result = new ArrayList<Symbol>();
		for (SymbolTable t = findSymbolTable(this, offset, 0); t != null; t = t.parent)
		{
			result.addAll(t.symbols);
		}
		return result;
	}

	/** @return the symbols visible at the offset whose name starts with the prefix */
	public List<Symbol> getVisibleSymbols(String prefix, int offset)
	{
		List<Symbol> result = new ArrayList<Symbol>();
		for (Symbol s : getVisibleSymbolsAt(offset))
		{
			if (prefix == null || (s.getName() != null && s.getName().toLowerCase().startsWith(prefix.toLowerCase())))
			{
				result.add(s);
			}
		}
		return result;
	}

	/** Drops the symbols and nested tables */
	public void dispose()
	{
		symbols.clear();
		for (SymbolTable nested : nestedTables)
		{
			nested.dispose();
		}
		nestedTables.clear();
		containingNode = null;
	}
}
