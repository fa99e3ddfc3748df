/*
 * An entry of the symbol table that content assist reads: a name declared in the source with its
 * kind (variable, buffer, temp-table, procedure ...), its type, where it is declared (the block and
 * the name token), array and shared information, and the symbols it holds (fields of a table).
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A symbol of the symbol table.
 */
public class Symbol
{
	private String name;

	private int kind;

	private String type;

	private String options;

	private int startPosition = -1;

	private int endPosition = -1;

	private IASTNode containingNode;

	private IASTNode containingBlock;

	private Symbol parent;

	private List<Symbol> childSymbols;

	private boolean array;

	private int arraySize;

	private int sharedType;

	private SymbolTable symbolTable;

	public Symbol(String name, int kind, String type)
	{
		this.name = name;
		this.kind = kind;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	/** @return the kind code: 1 variable, 6 buffer, 19 temp-table, 50 parameter, 73 argument ... */
	public int getKind()
	{
		return kind;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	/** @return the kind as shown to the user: the type for data symbols */
	public String getKindAsString()
	{
		return type;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/** @return whether the symbol is a variable, parameter or argument */
	public boolean isVariable()
	{
		return kind == 1 || kind == 50 || kind == 73 || kind == 48;
	}

	/** @return the name with its type, as shown in a proposal */
	public String getSignature()
	{
		return type != null ? name + " : " + type : name;
	}

	public void setOptions(String options)
	{
		this.options = options;
	}

	public String getOptions()
	{
		return options;
	}

	public int getStartPosition()
	{
		return startPosition;
	}

	public void setStartPosition(int startPosition)
	{
		this.startPosition = startPosition;
	}

	public int getEndPosition()
	{
		return endPosition;
	}

	public void setEndPosition(int endPosition)
	{
		this.endPosition = endPosition;
	}

	/** @return the name token of the declaration */
	public IASTNode getContainingNode()
	{
		return containingNode;
	}

	public void setContainingNode(IASTNode containingNode)
	{
		this.containingNode = containingNode;
	}

	/** @return the block (compilation unit, procedure, method ...) the symbol is declared in */
	public IASTNode getContainingBlock()
	{
		return containingBlock;
	}

	public void setContainingBlock(IASTNode containingBlock)
	{
		this.containingBlock = containingBlock;
	}

	public Symbol getParent()
	{
		return parent;
	}

	public void setParent(Symbol parent)
	{
		this.parent = parent;
	}

	public void addChildSymbols(Symbol child)
	{
		if (childSymbols == null)
		{
			childSymbols = new ArrayList<Symbol>();
		}
		childSymbols.add(child);
	}

	/** @return the symbols held by this one (fields and indexes of a table), or null */
	public List<Symbol> getChildSymbols()
	{
		return childSymbols;
	}

	public boolean isArray()
	{
		return array;
	}

	public void setArray(boolean array)
	{
		this.array = array;
	}

	public int getArraySize()
	{
		return arraySize;
	}

	public void setArraySize(int arraySize)
	{
		this.arraySize = arraySize;
	}

	/** @return 0 not shared, 1 SHARED, 2 NEW SHARED, 3 NEW GLOBAL SHARED */
	public int getSharedType()
	{
		return sharedType;
	}

	public void setSharedType(int sharedType)
	{
		this.sharedType = sharedType;
	}

	/** @return the table the symbol was added to */
	public SymbolTable getSymbolTable()
	{
		return symbolTable;
	}

	void setSymbolTable(SymbolTable symbolTable)
	{
		this.symbolTable = symbolTable;
	}

	@Override
	public String toString()
	{
		return getSignature();
	}
}
