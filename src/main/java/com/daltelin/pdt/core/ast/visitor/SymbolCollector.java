/*
 * Walks a parsed syntax tree and records declarations as Symbol entries in a chain of nested
 * SymbolTable scopes. The preVisit hooks for procedures, triggers, functions, types, constructors,
 * destructors, methods and property methods each push a child table tied to that block. The
 * matching postVisit hooks step back to the parent, so every push needs its pop to keep later
 * symbols in the right scope. The visit hooks build symbols through createSymbol or
 * createMethodSymbol, which always add to whichever table is current at that moment. LIKE options
 * and persistent RUN handles look up symbols already recorded, so their results depend on
 * declaration order.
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
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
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

public class SymbolCollector extends ASTVisitor
{
	/**
	 * Scope that receives every new symbol; it is replaced on entering a block and reset to its
	 * parent on leaving one, so it always reflects the innermost open block.
	 */
	private SymbolTable currentSymbolTable = null;
	
	/**
	 * The given table is the outermost scope; symbols declared outside any block land here and it
	 * is the root of every table chained later.
	 */
	public SymbolCollector(SymbolTable st)
	{
		currentSymbolTable = st;
	}
	
	/**
	 * Opening a scope here makes the procedure's parameters and variables land in its own table
	 * rather than the enclosing one.
	 */
	@Override
	public boolean preVisit(ProcedureDeclaration node)
	{
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(TriggerBlock node)
	{
		newSymbolTable(currentSymbolTable, node);
		return true;
	}	
	
	@Override
	public boolean preVisit(FunctionDeclaration node)
	{
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(TypeDeclaration node)
	{
		newSymbolTable(currentSymbolTable, node);
		// The type name is set on the freshly pushed table, not on the enclosing one, because
		// newSymbolTable has already made the new table current.
		currentSymbolTable.setContainingType(node.getName());
		return true;
	}
	
	@Override
	public boolean preVisit(ConstructorDeclaration node)
	{
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(DestructorDeclaration node)
	{
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(MethodDeclaration node)
	{
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	@Override
	public boolean preVisit(PropertyMethod node)
	{
		newSymbolTable(currentSymbolTable, node);
		return true;
	}
	
	/**
	 * Pops exactly one level; it must pair with the preVisit push for the same node or every later
	 * symbol goes to the wrong scope.
	 */
	@Override
	public boolean postVisit(ProcedureDeclaration node)
	{
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	@Override
	public boolean postVisit(TriggerBlock node)
	{
		if (currentSymbolTable != null)
			currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(FunctionDeclaration node)
	{
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}	

	@Override
	public boolean postVisit(ConstructorDeclaration node)
	{
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	@Override
	public boolean postVisit(DestructorDeclaration node)
	{
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	@Override
	public boolean postVisit(MethodDeclaration node)
	{
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	@Override
	public boolean postVisit(PropertyMethod node)
	{
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	@Override
	public boolean postVisit(TypeDeclaration node)
	{
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}
	
	/**
	 * Builds one symbol for a property: no IDENTIFIER child means no symbol and false, otherwise
	 * the result is true so the property's children are also walked.
	 */
	@Override
	public boolean visit(PropertyDeclaration declaration)
	{
		Identifier identifier = (Identifier) declaration.getChild(ProgressParserTokenTypes.IDENTIFIER);
		if (identifier == null)
			return false;
		TypeName tn = declaration.getDataType();
		// Kind 11 is the default; it is replaced only when a data type is present and matches the
		// handle check below.
		int kind = 11;
		String dataType = null;
		if (tn != null)
		{
			dataType = tn.getName();
			// The comparison ignores case, so a type name of "widget-handle" also switches the
			// kind to 48.
			if (dataType.equalsIgnoreCase("Widget-Handle")) 
				kind = 48;
		}
		Symbol symbol = createSymbol(identifier, declaration.getName(), kind, dataType);
		
		// UNDO wins over NO__UNDO; when neither child is present the options string is stored as
		// empty, not null.
		IASTNode optionsChild = declaration.getChild(ProgressParserTokenTypes.FIELD__OPTIONS);
		if (optionsChild != null)
		{
			IASTNode undoChild = optionsChild.getChild(ProgressParserTokenTypes.UNDO);
			String option = "";
			if (undoChild != null)
				option = undoChild.getText();
			else
			{
				IASTNode no_undoChild = optionsChild.getChild(ProgressParserTokenTypes.NO__UNDO);
				if (no_undoChild != null)
					option = no_undoChild.getText();
			}
			symbol.setOptions(option);
			// LIKE runs before EXTENT so an explicit EXTENT sets the array flag and can override
			// the size copied from the referenced symbol, e.g. LIKE gives size 3, EXTENT child "5"
			// leaves size 5.
			this.checkLikeOption(symbol, optionsChild);
			this.checkExtentOption(symbol, optionsChild);
		}
		
		return true;
	}
	
	/**
	 * Shared body for variables, arguments and parameters: the caller chooses the kind (1, 73 or
	 * 50), and a Widget-Handle type still forces 48 whatever was passed.
	 */
	public boolean visit(VariableDeclaration vd, int kind)
	{
		Identifier identifier = (Identifier) vd.getChild(ProgressParserTokenTypes.IDENTIFIER);
		if (identifier == null)
			return false;
		TypeName tn = vd.getDataType();
		String dataType = null;
		if (tn != null) {
			dataType = tn.getName();
			// The name can be null even with a TypeName present, so the case-insensitive compare
			// is guarded here.
			if (dataType != null) {
				if (dataType.equalsIgnoreCase("Widget-Handle"))
					kind = 48;
			}
		}
		Symbol symbol = createSymbol(identifier, vd.getName(), kind, dataType);
		IASTNode optionsChild = vd.getChild(ProgressParserTokenTypes.FIELD__OPTIONS);
		if (optionsChild != null)
		{
			IASTNode undoChild = optionsChild.getChild(ProgressParserTokenTypes.UNDO);
			String option = "";
			if (undoChild != null)
				option = undoChild.getText();
			else
			{
				IASTNode no_undoChild = optionsChild.getChild(ProgressParserTokenTypes.NO__UNDO);
				if (no_undoChild != null)
					option = no_undoChild.getText();
			}
			symbol.setOptions(option);
			this.checkLikeOption(symbol, optionsChild);
			this.checkExtentOption(symbol, optionsChild);
		}
		// The shared level only rises. It is 1 when the shared child is present, 2 when child NEW
		// is also present, and 3 only when both NEW and GLOBAL are present.
		IASTNode sharedChild = vd.getChild(ProgressParserTokenTypes.SHARED);
		if (sharedChild != null)
		{
			// shared, new shared, new global shared
			symbol.setSharedType(1);
			if (vd.getChild(ProgressParserTokenTypes.NEW) != null) {
				symbol.setSharedType(2);
				if (vd.getChild(ProgressParserTokenTypes.GLOBAL)!=null)
					symbol.setSharedType(3);
			}
		}
		// Returns false on every path, so nothing below a variable, argument or parameter
		// declaration is walked.
		return false;
	}

	/**
	 * Plain variable declarations use kind 1, the same as declaration statements.
	 */
	public boolean visit(VariableDeclaration vd) {
		return visit(vd, 1);
	}

	@Override
	public boolean visit(VariableDeclarationStatement vd) {
		return visit(vd, 1);
	}
	
	/**
	 * Arguments reuse the variable logic with kind 73, so they get the same options, LIKE, EXTENT
	 * and shared handling.
	 */
	@Override
	public boolean visit(ArgumentDeclaration argd) {
		return visit(argd, 73);
	}	
	
	/**
	 * Parameters reuse the variable logic with kind 50.
	 */
	@Override
	public boolean visit(ParameterDeclaration pd) {
		return visit(pd, 50);
	}		
	
	/**
	 * Records the procedure name using the text of the first token under PROCEDURE__NAME, with
	 * kind 7 and type "Procedure".
	 */
	@Override
	public boolean visit(ProcedureDeclaration pd) {
		IASTNode child = pd.getChild(ProgressParserTokenTypes.PROCEDURE__NAME);
		if (child == null)
			return false;
		String name = child.getFirstChild1().getText();
		createSymbol(child, name, 7, "Procedure");
		return true;
	}	
	
	/**
	 * Function names come from getName of the PROCEDURE__NAME node, unlike procedures, which read
	 * the first token's text.
	 */
	@Override
	public boolean visit(FunctionDeclaration fd) {
		IASTNode child = fd.getChild(ProgressParserTokenTypes.PROCEDURE__NAME);
		if (child == null)
			return false;
		// A function carrying child FORWARD gets no symbol and its body is not walked.
		if (fd.getChild(ProgressParserTokenTypes.FORWARD) != null)
			return false;
		String name = child.getName();
		createSymbol(child, name, 3, "Function");
		return true;
	}
	
	/**
	 * Every RUN with a program name adds a "Program" symbol of kind 4 to the current scope; false
	 * keeps the statement's children from being walked.
	 */
	@Override
	public boolean visit(RunStatement rs) {
		IASTNode child = rs.getChild(ProgressParserTokenTypes.PROGRAM__RUN__NAME);
		if (child == null)
			return false;
		String name = child.getName();
		createSymbol(child, name, 4, "Program");
		
		// When child PERSISTENT is present, the handle variable named by child SCHEMA__REFERENCE is found through the
		// scope chain and re-kinded. It must already have been declared, because only
		// earlier-visited symbols are in the table.
		if (rs.getChild(ProgressParserTokenTypes.PERSISTENT) != null) {
			IASTNode fieldName = rs.getChild(ProgressParserTokenTypes.SCHEMA__REFERENCE);
			if (fieldName != null) {
				// The handle name is the text of the first token under the IDENTIFIER child of
				// SCHEMA__REFERENCE.
				IASTNode firstChild = fieldName.getChild(ProgressParserTokenTypes.IDENTIFIER).getFirstChild1();
				String handle = firstChild.getText();
				Symbol handleSymb = currentSymbolTable.findSymbol(handle);  
				if (handleSymb != null) {
					handleSymb.setKind(76); // change the symbol kind
					handleSymb.setType("Persistent");
				}
			}
		}
		return false;
	}

    /**
     * The dataset symbol is created even when the IDENTIFIER child is missing; createSymbol then
     * records it without start and end positions.
     */
    @Override
    public boolean visit(DatasetDeclaration dsDecl)
    {
        IASTNode identifier = dsDecl.getChild(ProgressParserTokenTypes.IDENTIFIER);
        Symbol dataSet = createSymbol(identifier, dsDecl.getName(), 28, "Dataset");
        
        for (IASTNode child = dsDecl.getFirstChild1(); child != null; child = child.getNextSibling1())
        {
            // Only direct children of type DATA__RELATION become relation symbols. Each is linked both ways
            // to the dataset.
            if (child.getType() == ProgressParserTokenTypes.DATA__RELATION)
            {
                identifier = child.getChild(ProgressParserTokenTypes.IDENTIFIER);
                if (identifier != null)
                {
                    Symbol relationSymbol = 
                            createSymbol(identifier, child.getName(), 29, "Relation");
                    relationSymbol.setParent(dataSet);
                    dataSet.addChildSymbols(relationSymbol);
                }
            }
        }
        
        // Returning false stops the walk below the dataset, so its relations are recorded only by
        // the loop above.
        return false;
    }
    
    /**
     * Data sources produce no symbol, and false keeps their children from being walked.
     */
    @Override
    public boolean visit(DatasourceDeclaration node)
    {
        return false;
    }

    /**
     * Builds a temp-table symbol (kind 19) and attaches each column (kind 20) and then each index
     * (kind 21) as a child symbol with its parent set, in the order the declaration returns them.
     */
    @Override
    public boolean visit(TemptableDeclaration ttd)
    {
        IASTNode identifier = ttd.getChild(ProgressParserTokenTypes.IDENTIFIER);
        if (identifier == null)
            return false;
        Symbol tempTable = createSymbol(identifier, identifier.getName(), 19, "Temp Table");
        List<IField> columns = ttd.getColumns();
        for (Iterator iter = columns.iterator(); iter.hasNext();)
        {
            IField field = (IField) iter.next();
            identifier = ((IASTNode) field).getChild(ProgressParserTokenTypes.IDENTIFIER);
            // A column without a data type gets an empty type string rather than null.
            String stringType = "";
            TypeName type = field.getDataType();
            if (type != null)
            {
                stringType = type.getName();
            }
            Symbol fieldSymbol = createSymbol(identifier, identifier.getName(), 20, stringType);
            fieldSymbol.setParent(tempTable);
            tempTable.addChildSymbols(fieldSymbol);
        }
        Collection indexes = ttd.getIndexes();
        for (Iterator iter = indexes.iterator(); iter.hasNext();)
        {
            IndexDeclaration indexNode = (IndexDeclaration) iter.next();
            identifier = indexNode.getChild(ProgressParserTokenTypes.IDENTIFIER);
            Symbol fieldSymbol = createSymbol(identifier, identifier.getName(), 21, "Index");
            fieldSymbol.setParent(tempTable);
            tempTable.addChildSymbols(fieldSymbol);    
        }
        // False keeps the walk out of the table body, so columns and indexes are recorded only
        // through the two loops above.
        return false;
    }

	/**
	 * Queries add nothing and their children are not walked.
	 */
	@Override
	public boolean visit(QueryDeclaration node) {
		return false;
	}
	
	/**
	 * Constructors, destructors, methods and property methods all share the CallableDeclaration
	 * path, so they get a MethodSymbol whose kind comes from the node's method type.
	 */
	@Override
	public boolean visit(ConstructorDeclaration node) {
		return visit((CallableDeclaration) node);
	}

	@Override
	public boolean visit(DestructorDeclaration node) {
		return visit((CallableDeclaration) node);
	}

	@Override
	public boolean visit(MethodDeclaration node) {
		return visit((CallableDeclaration) node);
	}
	
	@Override
	public boolean visit(PropertyMethod node) {
		return visit((CallableDeclaration) node);
	}
	
	/**
	 * Records an event symbol of kind 12 named by the text of the first token under the IDENTIFIER
	 * child.
	 */
	@Override
	public boolean visit(EventDeclaration node) {
		IASTNode child = node.getChild(ProgressParserTokenTypes.IDENTIFIER);
		if (child == null)
			return false;
		String name = child.getFirstChild1().getText();
		createSymbol(child, name, 12, "Event");
		return true;
	}
	
	/**
	 * Uses a first-level IDENTIFIER child when there is one; otherwise the callable node itself is
	 * passed, so createMethodSymbol positions the symbol on the callable's first child.
	 */
	public boolean visit(CallableDeclaration callable)
	{
		IASTNode identifier = callable.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
		if (identifier == null) identifier = callable;
		createMethodSymbol(identifier, callable.getName(), callable.getMethodType(), callable.getReturnType(), callable);
		return true;
	}
	
	/**
	 * Records a class or interface under its short name while keeping the full dotted name as the
	 * type, e.g. "pkg.sub.Shape" becomes name "Shape", type "pkg.sub.Shape".
	 */
	@Override
	public boolean visit(TypeDeclaration tdNode) {
		IASTNode typeNameNode = tdNode.getChild(ProgressParserTokenTypes.TYPE__NAME);
		if (typeNameNode == null)
			return false;
		
		String type = tdNode.getName();
		if (type == null) return false;
		
		String name = type;
		int dot = type.lastIndexOf('.');
		if (dot != -1)
			name = type.substring(dot + 1, type.length());
 			
		// Kind 70 applies unless an INTERFACE child is present, in which case kind 71 is used.
		int kind = 70;		
		if (tdNode.getChild(ProgressParserTokenTypes.INTERFACE) != null)
		{
			kind = 71;
		}
		
		createSymbol(typeNameNode, name, kind, type);
		return true;
	}
	
	/**
	 * Creates a symbol for a bare identifier only when its parent is one of the handled node
	 * types; any other parent yields no symbol, and the result is false in every case.
	 */
	@Override
	public boolean visit(Identifier identifier)
	{
        String type = ""; //$NON-NLS-1$
        int kind = -1;
		IASTNode parentNode = identifier.getParent();
        if (parentNode == null)
            return false;
        // the symbol kind and type depend on the node that holds the identifier
        switch (parentNode.getType())
        {
            case ProgressParserTokenTypes.ARGUMENT:
                type = ((ArgumentDeclaration) parentNode).getTypeName();
                kind = 73;
                break;
            case ProgressParserTokenTypes.BUFFER__DECLARATION:
                type = "Buffer";
                kind = 6;
                break;
            case ProgressParserTokenTypes.TABLE__NAME:
                type = "Table";
                kind = 27;
                break;
            case ProgressParserTokenTypes.ALIAS:
                type = "Alias";
                kind = 26;
                break;
            case ProgressParserTokenTypes.DATASET__DECLARATION :
                type = "Dataset";
                kind = 28;
                break;
            case ProgressParserTokenTypes.UI__DECLARATION:
                // For UI declarations the type is the text of the token right after the DEFINE
                // child; without DEFINE no symbol is made.
                IASTNode define = parentNode.getChild(ProgressParserTokenTypes.DEFINE);
                if (define == null)
                    return false;
                type = define.getNextSibling1().getText();
                kind = 9;
                break;
            case ProgressParserTokenTypes.PROGRAM__RUN__NAME:
                type = "Program";
                kind = 4;
                break;
            case ProgressParserTokenTypes.COLUMNS :
                type = "Column";
                kind = 36;
                break;
            case ProgressParserTokenTypes.INDEX :
                type = "Index";
                kind = 37;
                break;
            case ProgressParserTokenTypes.PARAMETER__DECLARATION :
                // A parameter's type is the token after AS when present, otherwise the literal
                // "Parameter".
                IASTNode asNode = parentNode.getChild(ProgressParserTokenTypes.AS);
                type = "Parameter";
                if (asNode != null)
                    type = asNode.getNextSibling1().getText();
                kind = 50;
                break;
            // VARIABLE__DECLARATION falls through with kind -1 and an empty type, and still creates a symbol.
            case ProgressParserTokenTypes.VARIABLE__DECLARATION:
                break;
            // These parents are listed explicitly but end exactly like the default: no symbol and
            // false.
            case ProgressParserTokenTypes.METHOD__DECLARATION :
            case ProgressParserTokenTypes.PROCEDURE__NAME :
            case ProgressParserTokenTypes.SCHEMA__REFERENCE :
            case ProgressParserTokenTypes.TYPE__DECLARATION :
                return false;
            default:
                return false;
            
        }
        createSymbol(identifier, identifier.getName(), kind, type);
		return false;
	}
	
	/**
	 * Positions come from the identifier's first child: start 120 with length 5 gives end 125.
	 * With a null identifier or no child, the positions stay unset and the containing node is
	 * null, but the symbol is still added to the current table.
	 */
	protected Symbol createSymbol(IASTNode identifier, String name, int kind, String type)
	{
		Symbol symbol = new Symbol(name, kind, type);
		IASTNode node = null;
		if (identifier != null)
		{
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
	 * Unlike createSymbol, this expects a non-null identifier and adds nothing, returning null,
	 * when it has no first child. The method block is the current table's containing node, i.e.
	 * the block enclosing the callable at visit time.
	 */
	protected Symbol createMethodSymbol(IASTNode identifier, String name, int kind, String returnType, IASTNode methodNode)
	{
		IASTNode methodBlock = currentSymbolTable.getContainingNode();
		IASTNode node = identifier.getFirstChild1();
		if (node != null) {
			Symbol symbol = new MethodSymbol(name, kind, returnType, methodBlock);
			int startPosition = node.getStartPosition();
			int length = node.getLength();
			symbol.setStartPosition(startPosition);
			symbol.setEndPosition(startPosition + length);
			symbol.setContainingBlock(methodBlock);
			symbol.setContainingNode(node);
			currentSymbolTable.addSymbol(symbol);
			return symbol;
		} else {
			return null;
		}
	}	
	
	
	/**
	 * The new table is chained to the current one as its parent, bound to the given node, and
	 * becomes current until the matching postVisit steps back.
	 */
	protected void newSymbolTable(SymbolTable parent, IASTNode node)
	{
		currentSymbolTable = new SymbolTable(currentSymbolTable, node);
	}
	
	/**
	 * Any EXTENT child marks the symbol as an array. A size is stored only when the first child's
	 * name parses as an int, e.g. "5" gives 5, while a non-numeric name leaves the size unchanged
	 * and the parse error is dropped.
	 */
	private void checkExtentOption(Symbol symbol, IASTNode optionsChild) {
		IASTNode extentChild = optionsChild.getChild(ProgressParserTokenTypes.EXTENT);
		if (extentChild != null)
		{
			IASTNode number = extentChild.getFirstChild1();
			if (number != null)
			{
				try {
					String name = number.getName();
					if (name != null) {
						int arrSize = Integer.parseInt(name);
						symbol.setArraySize(arrSize);
					}
				} catch (NumberFormatException e) {
				}
				
			}
			symbol.setArray(true);
		}
	}
	
	/**
	 * With a LIKE child naming a field, the type, array flag and array size are copied from the
	 * referenced symbol. When the lookup through the current scope chain finds nothing, the symbol
	 * keeps its own type.
	 */
	private void checkLikeOption(Symbol symbol, IASTNode optionsChild) {
		IASTNode likeChild = optionsChild.getChild(ProgressParserTokenTypes.LIKE);
		if (likeChild != null)
		{
			IASTNode fieldName = likeChild.getChild(ProgressParserTokenTypes.SCHEMA__REFERENCE);
			if (fieldName != null) {
				IASTNode identifier1 = fieldName.getChild(ProgressParserTokenTypes.IDENTIFIER);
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
