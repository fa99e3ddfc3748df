/*
 * Builds a tree of symbol tables while walking a syntax tree, and records a Symbol for each
 * declared name it recognises. preVisit on procedures, triggers, functions, types, constructors,
 * destructors, methods and property methods pushes a child table linked to the current one. The
 * matching postVisit pops back through getParent, so the calls must pair up or later symbols land
 * in the wrong scope. The visit overloads read names, kinds, data types and options from numbered
 * child nodes and pass them to createSymbol or createMethodSymbol. Those helpers set source
 * positions and add the symbol to whichever table is current.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.MethodSymbol;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.RunStatement;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.VariableDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SymbolCollector extends ASTVisitor {

	/**
	 * Table that receives new symbols. It starts as the constructor's table, moves down one level
	 * on each scope-opening preVisit and back up on the matching postVisit.
	 */
	private SymbolTable currentSymbolTable = null;
	
	public SymbolCollector(SymbolTable st) {
		this.currentSymbolTable = st;
	}
	
	@Override
	public boolean preVisit(ProcedureDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(TriggerBlock node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(FunctionDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(TypeDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		// This runs after newSymbolTable, so the containing type is stored on the new table for
		// the type's scope, not on the enclosing one; swapping the two lines would tag the outer
		// table instead.
		currentSymbolTable.setContainingType(node.getName());
		return true;
	}

	@Override
	public boolean preVisit(ConstructorDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(DestructorDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	
	@Override
	public boolean preVisit(MethodDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(PropertyMethod node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean postVisit(ProcedureDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	@Override
	public boolean postVisit(TriggerBlock node) {
		// Only this postVisit checks for a null current table before popping; the others call
		// getParent on it directly.
		if (currentSymbolTable != null) {
			currentSymbolTable = currentSymbolTable.getParent();
		}
		return true;
	}

	@Override
	public boolean postVisit(FunctionDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(ConstructorDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	@Override
	public boolean postVisit(DestructorDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(MethodDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	@Override
	public boolean postVisit(PropertyMethod node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	@Override
	public boolean postVisit(TypeDeclaration node) {
		// Popping also leaves behind the containing type set in preVisit, because it was stored on
		// the table being discarded.
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean visit(PropertyDeclaration declaration) {
		// Records nothing and returns false when there is no 144 child.
		Identifier identifier = (Identifier)declaration.getChild(144);
		if (identifier == null) {
			return false;
		}
		
		TypeName tn = declaration.getDataType();
		// Kind starts at 11 and becomes 48 only when the type name equals Widget-Handle in any
		// letter case, e.g. "widget-handle" gives 48 while "CHARACTER" keeps 11.
		int kind = 11;
		String dataType = null;
		if (tn != null) {
			dataType = tn.getName();
			if (dataType.equalsIgnoreCase("Widget-Handle")) {
				kind = 48;
			}
		}
		Symbol symbol = createSymbol(identifier, declaration.getName(), kind, dataType);
		// Option text comes from the 463 child if present, otherwise from the 516 child, otherwise
		// it stays empty. LIKE is applied before EXTENT, so a numeric extent overrides an array
		// size copied through LIKE.
		IASTNode optionsChild = declaration.getChild(133);
		if (optionsChild != null) {
			IASTNode undoChild = optionsChild.getChild(463);
			String option = "";
			if (undoChild != null) {
				option = undoChild.getText();
			} else {
				IASTNode no_undoChild = optionsChild.getChild(516);
				if (no_undoChild != null) {
					option = no_undoChild.getText();
				}
			}
			symbol.setOptions(option);
			checkLikeOption(symbol, optionsChild);
			checkExtentOption(symbol, optionsChild);
		}
		return true;
	}
	
	/**
	 * Shared by variable, argument and parameter handlers. The caller's kind is kept unless the
	 * type is Widget-Handle, which forces 48. It always returns false once a symbol is made, and
	 * also returns false when the 144 child is missing.
	 */
	public boolean visit(VariableDeclaration vd, int kind) {
		Identifier identifier = (Identifier)vd.getChild(144);
		if (identifier == null) {
			return false;
		}
		
		TypeName tn = vd.getDataType();
		String dataType = null;
		if (tn != null) {
			dataType = tn.getName();
			if (dataType != null && dataType.equalsIgnoreCase("Widget-Handle")) {
				kind = 48;
			}
		} 
		Symbol symbol = createSymbol(identifier, vd.getName(), kind, dataType);

		IASTNode optionsChild = vd.getChild(133);
		if (optionsChild != null) {
			IASTNode undoChild = optionsChild.getChild(463);
			String option = "";
			if (undoChild != null) {
				option = undoChild.getText();
			} else {
				IASTNode no_undoChild = optionsChild.getChild(516);
				if (no_undoChild != null) {
					option = no_undoChild.getText();
				}
			}
			symbol.setOptions(option);
			checkLikeOption(symbol, optionsChild);
			checkExtentOption(symbol, optionsChild);
		}

		// Shared type is graded: 1 when a 298 child exists, raised to 2 if a 218 child also
		// exists, and to 3 only when 518 is present as well. A 518 child without a 218 child
		// leaves it at 1.
		IASTNode sharedChild = vd.getChild(298);
		if (sharedChild != null) {
			symbol.setSharedType(1);
			if (vd.getChild(218) != null) {
				symbol.setSharedType(2);
				if (vd.getChild(518) != null) {
					symbol.setSharedType(3);
				}
			}
		}
		return false;
	}
	
	/**
	 * Plain variable declarations and declaration statements use kind 1, arguments 73 and
	 * parameters 50.
	 */
	public boolean visit(VariableDeclaration vd) {
		return visit(vd, 1);
	}

	@Override
	public boolean visit(VariableDeclarationStatement vd) {
		return visit(vd, 1);
	}
	
	@Override
	public boolean visit(ArgumentDeclaration argd) {
		return visit(argd, 73);
	}
	
	@Override
	public boolean visit(ParameterDeclaration pd) {
		return visit(pd, 50);
	}
	
	@Override
	public boolean visit(ProcedureDeclaration pd) {
		// The name is the text of the first child of the 162 child. The symbol goes into whichever
		// table is current when this visit runs.
		IASTNode child = pd.getChild(162);
		if (child == null) {
			return false;
		}
		String name = child.getFirstChild1().getText();
		createSymbol(child, name, 7, "Procedure");
		return true;
	}
	
	@Override
	public boolean visit(FunctionDeclaration fd) {
		IASTNode child = fd.getChild(162);
		if (child == null) {
			return false;
		}
		
		// A function with a 822 child gets no symbol, and the call returns false just as it does
		// when the 162 child is missing.
		if (fd.getChild(822) != null) {
			return false;
		}
		
		String name = child.getName();
		createSymbol(child, name, 3, "Function");

		return true;
	}

	@Override
	public boolean visit(RunStatement rs) {
		IASTNode child = rs.getChild(163);
		if (child == null) {
			return false;
		}
		String name = child.getName();
		createSymbol(child, name, 4, "Program");
		
		// a persistently run program marks its handle variable
		if (rs.getChild(479) != null) {
			IASTNode fieldName = rs.getChild(175);
			if (fieldName != null) {
				// The handle name is the text under the 144 child of the 175 node. Only a symbol
				// already present in the current table or a table it reaches can be retyped, so
				// the handle's declaration must have been collected before this statement is
				// visited.
				IASTNode firstChild = fieldName.getChild(144).getFirstChild1();
				String handle = firstChild.getText();
				Symbol handleSymb = currentSymbolTable.findSymbol(handle);
				if (handleSymb != null) {
					handleSymb.setKind(76);
					handleSymb.setType("Persistent");
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean visit(DatasetDeclaration dsDecl) {
		IASTNode identifier = dsDecl.getChild(144);
		// Relation symbols are linked both ways to the dataset, and createSymbol also adds each of
		// them to the current table, so they appear there as well as under the dataset.
		Symbol dataSet = createSymbol(identifier, dsDecl.getName(), 28, "Dataset");
		// Only direct children of type 555 that have a 144 child become relations; other children
		// are skipped.
		for (IASTNode child = dsDecl.getFirstChild1(); child != null; child = child.getNextSibling1()) {
			if (child.getType() == 555) {
				identifier = child.getChild(144);
				if (identifier != null) {
					Symbol relationSymbol = createSymbol(identifier, child.getName(), 29, "Relation");
					relationSymbol.setParent(dataSet);
					dataSet.addChildSymbols(relationSymbol);
				}
			}
		}
		return false;
	}

	@Override
	public boolean visit(DatasourceDeclaration node) {
		// Returning false means no symbols are made from this declaration or its children; query
		// declarations below are handled the same way.
		return false;
	}
	
	@Override
	public boolean visit(TemptableDeclaration ttd) {
		IASTNode identifier = ttd.getChild(144);
		if (identifier == null) {
			return false;
		}
		// Columns become kind 20 symbols typed with their data type name, or an empty string when
		// they have none. Indexes become kind 21 symbols, and every child is linked to the temp
		// table.
		Symbol tempTable = createSymbol(identifier, identifier.getName(), 19, "Temp Table");
		List<IField> columns = ttd.getColumns();
		Iterator iter = columns.iterator();
		while (iter.hasNext()) {
			IField field = (IField) iter.next();
			identifier = ((IASTNode)field).getChild(144); 
			String stringType = "";
			TypeName type = field.getDataType();
			if (type != null) {
				stringType = type.getName();
			}
			Symbol fieldSymbol = createSymbol(identifier, identifier.getName(), 20, stringType);
			fieldSymbol.setParent(tempTable);
			tempTable.addChildSymbols(fieldSymbol);
		}
		Collection indexes = ttd.getIndexes();
		iter = indexes.iterator();
		while (iter.hasNext()) {
			IndexDeclaration indexNode = (IndexDeclaration) iter.next();
			identifier = indexNode.getChild(144); 
			Symbol fieldSymbol = createSymbol(identifier, identifier.getName(), 21, "Index");
			fieldSymbol.setParent(tempTable);
			tempTable.addChildSymbols(fieldSymbol);
		}
		return false;
	}
	
	@Override
	public boolean visit(QueryDeclaration node) {
		return false;
	}
	
	@Override
	public boolean visit(ConstructorDeclaration node) {
		// Constructors, destructors, methods and property methods share the callable path below,
		// so each gets a MethodSymbol.
		return visit((CallableDeclaration)node);
	}
	
	@Override
	public boolean visit(DestructorDeclaration node) {
		return visit((CallableDeclaration)node);
	}
	
	@Override
	public boolean visit(MethodDeclaration node) {
		return visit((CallableDeclaration)node);
	}
	
	@Override
	public boolean visit(PropertyMethod node) {
		return visit((CallableDeclaration)node);
	}

	@Override
	public boolean visit(EventDeclaration node) {
		IASTNode child = node.getChild(144);
		if (child == null) {
			return false;
		}
		String name = child.getFirstChild1().getText();
		createSymbol(child, name, 12, "Event");
		return true;
	}
	
	public boolean visit(CallableDeclaration callable) {
		// The 144 child is looked up at the first level only; without it the callable node itself
		// is used, and createMethodSymbol then takes that node's first child for the position.
		IASTNode identifier = callable.getChildFirstLevel(144);
		if (identifier == null) {
			identifier = callable;
		}
		createMethodSymbol(identifier, callable.getName(), callable.getMethodType(), callable.getReturnType(), callable);
		return true;				
	}
	
	@Override
	public boolean visit(TypeDeclaration tdNode) {
		IASTNode typeNameNode = tdNode.getChild(191);
		if (typeNameNode == null) {
			return false;
		}
		// The symbol name is the text after the last dot, e.g. "a.b.Customer" gives "Customer",
		// while the full name is kept as the type. With no dot the whole name is used.
		String type = tdNode.getName();
		if (type == null) {
			return false;
		}
		String name = type;
		int dot = type.lastIndexOf('.');
		if (dot != -1) {
			name = type.substring(dot+1, type.length());
		}
		int kind = 70;
		// Kind 71 replaces the default 70 only when a 584 child exists.
		if (tdNode.getChild(584) != null) {
			kind = 71;
		}
		createSymbol(typeNameNode, name, kind, type);
		return true;
	}

	@Override
	public boolean visit(Identifier identifier) {
		String type = "";
		int kind = -1;
		
		// Kind and type are chosen by the parent node's type. For parents 152, 162, 175 and 190,
		// and for any unlisted type, no symbol is made. Every path returns false.
		IASTNode parentNode = identifier.getParent();
		if (parentNode == null) {
			return false;
		}
		
		switch (parentNode.getType()) {
			case 93:
				type = ((ArgumentDeclaration) parentNode).getTypeName();
				kind = 73;
				break;
	
			case 100:
				type = "Buffer";
				kind = 6;
				break;
	
			case 109:
				type = "Dataset";
				kind = 28;
				break;
	
			case 152:
				return false;
			
			case 156:
				// The type is the text of the node after the 515 child, falling back to
				// "Parameter" when that child is absent.
				IASTNode asNode = parentNode.getChild(515);
	            type = "Parameter";
	            if (asNode != null) {
	                type = asNode.getNextSibling1().getText();
	            }
				kind = 50;
				break;
				
			case 162:
				return false;
				
			case 163:
				type = "Program";
				kind = 4;
				break;
				
			case 175:
				return false;
				
			case 184:
				type = "Table";
				kind = 27;
				break;
	
			case 190:
				return false;
	
			case 192:
				// The type is the text of the sibling after the 517 child; without that child no
				// symbol is made.
				IASTNode define = parentNode.getChild(517);
				if (define == null) {
					return false;
				}
				type = define.getNextSibling1().getText();
				kind = 9;
				break;
				
			case 196:
				// A 196 parent still yields a symbol, but it keeps the initial empty type and kind
				// -1.
				break;
	
			case 232:
				type = "Alias";
				kind = 26;
				break;
	
			case 405:
				type = "Column";
				kind = 36;
				break;
	
			case 683:
				type = "Index";
				kind = 37;
				break;
	
			default:
				return false;
		}
		createSymbol(identifier, identifier.getName(), kind, type);
		return false;
	}

	/**
	 * Position comes from the identifier's first child, and the end is start plus length, e.g.
	 * start 120 and length 8 give end 128. A null identifier or one without children leaves the
	 * positions unset and the containing node null. The symbol is still added to the current
	 * table.
	 */
	protected Symbol createSymbol(IASTNode identifier, String name, int kind, String type) {
		Symbol symbol = new Symbol(name, kind, type);
		
		IASTNode node = null; 
		if (identifier != null) {
			node = identifier.getFirstChild1();
			if (node != null) {
				int startPosition = node.getStartPosition();
				int length = node.getLength();
				symbol.setStartPosition(startPosition);
				symbol.setEndPosition(startPosition + length);
			}
		}
		symbol.setContainingBlock(currentSymbolTable.getContainingNode());
		symbol.setContainingNode(node);
		
		currentSymbolTable.addSymbol(symbol);
		return symbol;
	}
	
	/**
	 * Unlike createSymbol, this needs a non-null identifier. It returns null without adding
	 * anything when the identifier has no first child, and otherwise builds a MethodSymbol
	 * carrying the current table's containing node.
	 */
	protected Symbol createMethodSymbol(IASTNode identifier, String name, int kind, String type, IASTNode methodNode) {
		IASTNode methodBlock = currentSymbolTable.getContainingNode();
		IASTNode node = identifier.getFirstChild1();
		if (node != null) {
			Symbol symbol = new MethodSymbol(name, kind, type, methodBlock);
			int startPosition = node.getStartPosition();
			int length = node.getLength();
			symbol.setStartPosition(startPosition);
			symbol.setEndPosition(startPosition + length);
			symbol.setContainingBlock(methodBlock);
			symbol.setContainingNode(node);
			currentSymbolTable.addSymbol(symbol);
			return symbol;
		}
		return null;
	}

	protected void newSymbolTable(SymbolTable parent, IASTNode node) {
		// The new table is chained to the current one and replaces it; postVisit restores the
		// previous table through getParent.
		currentSymbolTable = new SymbolTable(currentSymbolTable, node);
	}

	/**
	 * Any 825 child marks the symbol as an array. The size is set only when the first child's name
	 * parses as an int, e.g. "5" gives 5; non-numeric text leaves the size as it was.
	 */
	private void checkExtentOption(Symbol symbol, IASTNode optionsChild) {
		IASTNode extentChild = optionsChild.getChild(825);
		if (extentChild != null) {
			IASTNode number = extentChild.getFirstChild1();
			if (number != null) {
				try {
					String name = number.getName();
					if (name != null) {
						int arrSize = Integer.parseInt(name);
						symbol.setArraySize(arrSize);
					}
				} catch (NumberFormatException e) {
					// non-numeric extent: the size stays unset
				}
			}					
			symbol.setArray(true);
		}
	}

	/**
	 * The referenced field is looked up from the current table. When it is found, its type, array
	 * flag and size are copied; an unknown reference leaves the symbol unchanged.
	 */
	private void checkLikeOption(Symbol symbol, IASTNode optionsChild) {
		IASTNode likeChild = optionsChild.getChild(277);
		if (likeChild != null) {
			IASTNode fieldName = likeChild.getChild(175);
			if (fieldName != null) {
				IASTNode identifier1 = fieldName.getChild(144);
				if (identifier1 != null) {
					Symbol refSymbol = currentSymbolTable.findSymbol(identifier1.getFirstChild1());
					if (refSymbol != null) {
						symbol.setType(refSymbol.getType());
						symbol.setArray(refSymbol.isArray());
						symbol.setArraySize(refSymbol.getArraySize());
					}
				}
			}
		}
	}
}
