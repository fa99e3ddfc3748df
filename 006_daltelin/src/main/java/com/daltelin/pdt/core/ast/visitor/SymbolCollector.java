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

/**
 * Visitor for building a symbol table.
 */
public class SymbolCollector extends ASTVisitor {

    /**
     * Current symbol table we collect information about, starting with root
     * table.
     */
    private SymbolTable   currentSymbolTable = null;

    /**
     * Constructor.
     * 
     * @param st Symbol table
     */
    public SymbolCollector(SymbolTable st) {
        this.currentSymbolTable = st;
    }

    @Override
    public boolean preVisit(ProcedureDeclaration node) {
        // a new scope is defined upon procedure
        newSymbolTable(currentSymbolTable, node);
        return true;
    }

    @Override
    public boolean preVisit(TriggerBlock node) {
        // a new scope is defined upon trigger block
        newSymbolTable(currentSymbolTable, node);
        return true;
    }

    @Override
    public boolean preVisit(FunctionDeclaration node) {
        // a new scope is defined upon function
        newSymbolTable(currentSymbolTable, node);
        return true;
    }

    @Override
    public boolean preVisit(TypeDeclaration node) {
        // a new scope is defined upon type
        newSymbolTable(currentSymbolTable, node);

        // set current containing type
        currentSymbolTable.setContainingType(node.getName());

        return true;
    }

    @Override
    public boolean preVisit(ConstructorDeclaration node) {
        // a new scope is defined upon constructor
        newSymbolTable(currentSymbolTable, node);
        return true;
    }

    @Override
    public boolean preVisit(DestructorDeclaration node) {
        // a new scope is defined upon destructor
        newSymbolTable(currentSymbolTable, node);
        return true;
    }

    @Override
    public boolean preVisit(MethodDeclaration node) {
        // a new scope is defined upon method
        newSymbolTable(currentSymbolTable, node);
        return true;
    }

    @Override
    public boolean preVisit(PropertyMethod node) {
        // a new scope is defined upon property method
        newSymbolTable(currentSymbolTable, node);
        return true;
    }

    @Override
    public boolean postVisit(ProcedureDeclaration node) {
        // reset current symbol table to parent scope
        currentSymbolTable = currentSymbolTable.getParent();
        return true;
    }

    @Override
    public boolean postVisit(TriggerBlock node) {
        // reset current symbol table to parent scope
        if (currentSymbolTable != null) {
            currentSymbolTable = currentSymbolTable.getParent();
        }
        return true;
    }

    @Override
    public boolean postVisit(FunctionDeclaration node) {
        // reset current symbol table to parent scope
        currentSymbolTable = currentSymbolTable.getParent();
        return true;
    }

    @Override
    public boolean postVisit(ConstructorDeclaration node) {
        // reset current symbol table to parent scope
        currentSymbolTable = currentSymbolTable.getParent();
        return true;
    }

    @Override
    public boolean postVisit(DestructorDeclaration node) {
        // reset current symbol table to parent scope
        currentSymbolTable = currentSymbolTable.getParent();
        return true;
    }

    @Override
    public boolean postVisit(MethodDeclaration node) {
        // reset current symbol table to parent scope
        currentSymbolTable = currentSymbolTable.getParent();
        return true;
    }

    @Override
    public boolean postVisit(PropertyMethod node) {
        // reset current symbol table to parent scope
        currentSymbolTable = currentSymbolTable.getParent();

        return true;
    }

    @Override
    public boolean postVisit(TypeDeclaration node) {
        // reset current symbol table to parent scope
        currentSymbolTable = currentSymbolTable.getParent();
        return true;
    }

    @Override
    public boolean visit(PropertyDeclaration declaration) {
        // A property without an identifier child yields no symbol, and returning false also skips
        // its children.
        Identifier identifier = (Identifier) declaration.getChild(144);

        if (identifier == null)
            return false;

        // determine variable kind
        TypeName tn = declaration.getDataType();

        // Properties default to kind 11; only a Widget-Handle data type, compared
        // case-insensitively, switches them to kind 48. Unlike the variable path, dataType is not
        // null-checked here.
        int kind = 11;
        String dataType = null;
        if (tn != null) {
            dataType = tn.getName();
            if (dataType.equalsIgnoreCase("Widget-Handle")) {
                kind = 48;
            }
        }
        Symbol symbol = createSymbol(identifier, declaration.getName(), kind, dataType);

        // process options child
        IASTNode optionsChild = declaration.getChild(133);
        if (optionsChild != null) {
            // process no-undo option
            IASTNode undoChild = optionsChild.getChild(461);
            // The UNDO child is checked before NO-UNDO, so if both were present the UNDO text
            // wins; with neither, the option is recorded as an empty string rather than left
            // unset.
            String option = "";
            if (undoChild != null) {
                option = undoChild.getText();
            } else {
                IASTNode no_undoChild = optionsChild.getChild(514);
                if (no_undoChild != null) {
                    option = no_undoChild.getText();
                }
            }
            symbol.setOptions(option);

            // LIKE is applied before EXTENT so an explicit EXTENT can override the array flag and
            // size copied from the referenced symbol.
            checkLikeOption(symbol, optionsChild);
            checkExtentOption(symbol, optionsChild);

        }

        return true;
    }

    /**
     * Create a symbol based on a Variable Declaration.
     * 
     * @param vd AST node for symbol table
     * @param kind the kind of the symbol
     * 
     * @return false
     */
    public boolean visit(VariableDeclaration vd, int kind) {
        // The caller's kind is kept unless the data type is Widget-Handle, which forces kind 48
        // regardless of whether this is a variable, argument or parameter.
        Identifier identifier = (Identifier) vd.getChild(144);

        if (identifier == null)
            return false;

        // determine variable kind
        TypeName tn = vd.getDataType();
        String dataType = null;
        if (tn != null) {
            dataType = tn.getName();
            if (dataType != null && dataType.equalsIgnoreCase("Widget-Handle")) {
                kind = 48;
            }
        }

        Symbol symbol = createSymbol(identifier, vd.getName(), kind, dataType);

        // process options child
        IASTNode optionsChild = vd.getChild(133);
        if (optionsChild != null) {
            // process no-undo option
            IASTNode undoChild = optionsChild.getChild(461);
            String option = "";
            if (undoChild != null) {
                option = undoChild.getText();
            } else {
                IASTNode no_undoChild = optionsChild.getChild(514);
                if (no_undoChild != null) {
                    option = no_undoChild.getText();
                }
            }
            symbol.setOptions(option);

            checkLikeOption(symbol, optionsChild);
            checkExtentOption(symbol, optionsChild);

        }

        // process shared
        IASTNode sharedChild = vd.getChild(298);
        if (sharedChild != null) {
            symbol.setSharedType(1);

            if (vd.getChild(218) != null) {
                symbol.setSharedType(2);
                if (vd.getChild(516) != null) {
                    symbol.setSharedType(3);
                }
            }
        }

        // Returns false so the identifier children are not visited again by visit(Identifier),
        // which would add a duplicate symbol.
        return false;
    }

    public boolean visit(VariableDeclaration vd) {
        return visit(vd, 1);
    }

    @Override
    public boolean visit(VariableDeclarationStatement vd) {
        // Statement, argument and parameter declarations share the variable path, differing only
        // in the kind they pass: 1, 73 and 50.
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
        IASTNode child = pd.getChild(162);
        if (child == null)
            return false;

        // Procedure names come from the first child's text, while functions use getName(); a
        // procedure header without a first child would throw here.
        String name = child.getFirstChild1().getText();
        createSymbol(child, name, 7, "Procedure");
        return true;
    }

    @Override
    public boolean visit(FunctionDeclaration fd) {
        IASTNode child = fd.getChild(162);
        if (child == null)
            return false;

        // forward function - it's already defined
        if (fd.getChild(820) != null)
            return false;

        String name = child.getName();
        createSymbol(child, name, 3, "Function");
        return true;
    }

    @Override
    public boolean visit(RunStatement rs) {
        IASTNode child = rs.getChild(163);
        if (child == null)
            return false;

        String name = child.getName();
        createSymbol(child, name, 4, "Program");

        // a persistent run marks the handle variable as persistent handle
        if (rs.getChild(477) != null) {
            IASTNode fieldName = rs.getChild(175);
            if (fieldName != null) {
                // Assumes the field name always has an identifier child with a first child; either
                // being absent throws.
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
        // The dataset symbol is created even when the identifier child is null; createSymbol then
        // leaves its positions unset.
        Symbol dataSet = createSymbol(identifier, dsDecl.getName(), 28, "Dataset");

        // add children symbols to Dataset: relations
        for (IASTNode child = dsDecl.getFirstChild1(); child != null; child = child.getNextSibling1()) {
            // Only children of node type 553 become relations; each is linked both ways, with the
            // parent set on the relation and the relation added to the dataset.
            if (child.getType() == 553) {
                identifier = child.getChild(144);
                if (identifier != null) {
                    Symbol relationSymbol = createSymbol(identifier, child.getName(),
                                                         29, "Relation");
                    relationSymbol.setParent(dataSet);
                    dataSet.addChildSymbols(relationSymbol); // also add Relation
                    // as a child Symbol
                }
            }
        }

        return false;
    }

    @Override
    public boolean visit(DatasourceDeclaration node) {
        // not used yet
        return false;
    }

    @Override
    public boolean visit(TemptableDeclaration ttd) {

        IASTNode identifier = ttd.getChild(144);
        if (identifier == null)
            return false;

        Symbol tempTable = createSymbol(identifier, identifier.getName(), 19,
                                        "Temp Table");

        // add children symbols to Temp-Table: temp-table fields
        List<IField> columns = ttd.getColumns();
        for (IField field : columns) {
            // Each column must have an identifier child, since its name is read directly; a
            // missing data type records the field type as an empty string rather than null.
            identifier = ((IASTNode) field).getChild(144);
            String stringType = "";
            TypeName type = field.getDataType();
            if (type != null)
                stringType = type.getName();
            Symbol fieldSymbol = createSymbol(identifier, identifier.getName(), 20,
                                              stringType);
            fieldSymbol.setParent(tempTable);
            tempTable.addChildSymbols(fieldSymbol);
        }

        // add children symbols to Temp-Tables: indexes
        Collection indexes = ttd.getIndexes();
        Iterator iter = indexes.iterator();
        while (iter.hasNext()) {
            // The raw collection is cast element by element, so anything other than an
            // IndexDeclaration throws ClassCastException.
            IndexDeclaration indexNode = (IndexDeclaration) iter.next();

            identifier = indexNode.getChild(144);
            Symbol fieldSymbol = createSymbol(identifier, identifier.getName(), 21,
                                              "Index");
            fieldSymbol.setParent(tempTable);
            tempTable.addChildSymbols(fieldSymbol);
        }

        return false;
    }

    @Override
    public boolean visit(QueryDeclaration node) {
        // not used yet
        return false;
    }

    @Override
    public boolean visit(ConstructorDeclaration node) {
        // Each callable override funnels into visit(CallableDeclaration); the cast picks that
        // overload instead of recursing into the same method.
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

    @Override
    public boolean visit(EventDeclaration node) {
        IASTNode child = node.getChild(144);
        if (child == null)
            return false;

        String name = child.getFirstChild1().getText();
        createSymbol(child, name, 12, "Event");
        return true;
    }

    /**
     * Visit a callable (method, constructor, destructor etc).
     * 
     * @param callable
     * @return TRUE to visit children
     */
    public boolean visit(CallableDeclaration callable) {
        // Only first-level children are searched so a nested identifier is not mistaken for the
        // callable's name; with none, the callable node itself supplies the position.
        IASTNode identifier = callable.getChildFirstLevel(144);
        if (identifier == null) {
            identifier = callable;
        }

        // The method symbol's containing block is the scope pushed in preVisit, that is, the
        // callable's own table, since preVisit runs before visit.
        createMethodSymbol(identifier, callable.getName(), callable.getMethodType(),
                           callable.getReturnType(), callable);
        return true;
    }

    @Override
    public boolean visit(TypeDeclaration tdNode) {
        IASTNode typeNameNode = tdNode.getChild(191);

        if (typeNameNode == null)
            return false;

        String type = tdNode.getName();
        if (type == null)
            return false;

        String name = type;
        // The symbol name is the part after the last dot; for example "a.b.Cls" gives name "Cls",
        // while the full "a.b.Cls" is kept as the type.
        int dot = type.lastIndexOf('.');
        if (dot != -1)
            name = type.substring(dot + 1, type.length());

        int kind = 70;
        // Kind 70 by default, 71 when child 582 is present.
        if (tdNode.getChild(582) != null)
            kind = 71;

        createSymbol(typeNameNode, name, kind, type);

        return true;
    }

    @Override
    public boolean visit(Identifier identifier) {

        String type = "";
        int kind = -1;

        // the kind of symbol is determined by its declaration
        IASTNode parentNode = identifier.getParent();
        if (parentNode == null)
            return false;

        // Parent node types that are handled by their own declaration visitors return false here
        // so the identifier is not added twice. Type 196 keeps kind -1 and an empty type yet still
        // creates a symbol.
        switch (parentNode.getType()) {
            case 94:
                type = ((ArgumentDeclaration) parentNode).getTypeName();
                kind = 73;
                break;
            case 101:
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
                IASTNode asNode = parentNode.getChild(513);
                type = "Parameter";
                if (asNode != null)
                    type = asNode.getNextSibling1().getText();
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
                // Without the child 515 node no symbol is created; with it, the type is the text
                // of the sibling right after it.
                IASTNode define = parentNode.getChild(515);
                if (define == null)
                    return false;

                type = define.getNextSibling1().getText();
                kind = 9;
                break;
            case 196:
                break;
            case 232:
                type = "Alias";
                kind = 26;
                break;
            case 403:
                type = "Column";
                kind = 36;
                break;
            case 681:
                type = "Index";
                kind = 37;
                break;
            default:
                // nothing
                return false;
        }

        createSymbol(identifier, identifier.getName(), kind, type);
        return false;
    }

    /**
     * Create a symbol based on given parameters and add it to current symbol
     * table.
     * 
     * @param identifier AST node identifier
     * @param name name of the symbol
     * @param kind kind on the symbol
     * @param type type of the symbol
     * 
     * @return symbol that was created and added to symbol table
     */
    protected Symbol createSymbol(IASTNode identifier, String name, int kind, String type) {
        Symbol symbol = new Symbol(name, kind, type);

        IASTNode node = null;
        if (identifier != null) {
            // Positions come from the identifier's first child, and the end is start plus length;
            // for example start 120 and length 5 give end 125. With no such child the positions
            // stay unset and the containing node is null.
            node = identifier.getFirstChild1();

            // update symbol coordinates in source file
            if (node != null) {
                int startPosition = node.getStartPosition();
                int length = node.getLength();
                symbol.setStartPosition(startPosition);
                symbol.setEndPosition(startPosition + length);
            }
        }

        // The containing block is whichever scope is current when the symbol is created, so
        // declarations must be visited between the matching pre and post visits.
        symbol.setContainingBlock(currentSymbolTable.getContainingNode());
        symbol.setContainingNode(node);

        currentSymbolTable.addSymbol(symbol);

        return symbol;
    }

    /**
     * Can only be used for method, constructors, property accessors that are
     * all children of a CallableDeclaration node
     * 
     * @param identifier AST node identifier
     * @param name name of the symbol
     * @param kind kind on the symbol
     * @param type type of the symbol
     * @param methodNode The callableDeclaration that holds the node
     * 
     * @return symbol that was created and added to symbol table; <code>null
     * </code> if the identifier has no child node
     */
    protected Symbol createMethodSymbol(IASTNode identifier, String name, int kind,
            String type, IASTNode methodNode) {
        IASTNode methodBlock = currentSymbolTable.getContainingNode();
        IASTNode node = identifier.getFirstChild1();

        // Unlike createSymbol, nothing is added when the identifier has no first child, and null
        // is returned; the callers shown ignore the result.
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

    /**
     * Create a new Symbol Table
     * 
     * @param parent the parent which is to contain the new symbol table
     * @param node the new symbol table's containing node
     */
    protected void newSymbolTable(SymbolTable parent, IASTNode node) {
        // The parent argument is not read; the new table always chains to the current one, and
        // that table becomes current until the matching postVisit pops back to it with
        // getParent().
        currentSymbolTable = new SymbolTable(currentSymbolTable, node);
    }

    /**
     * Process LIKE sub-option
     * 
     * @param symbol
     *            Symbol to be processed
     * @param optionsChild
     *            AST options node
     */
    private void checkLikeOption(Symbol symbol, IASTNode optionsChild) {
        // process like option
        IASTNode likeChild = optionsChild.getChild(277);
        if (likeChild != null) {
            IASTNode fieldName = likeChild.getChild(175);
            if (fieldName != null) {
                IASTNode identifier1 = fieldName.getChild(144);
                if (identifier1 != null) {
                    // The LIKE reference is resolved in the current table, so the referenced
                    // symbol must already be collected; an unresolved reference leaves the type
                    // and array data unchanged.
                    Symbol refSymbol = currentSymbolTable
                            .findSymbol(identifier1.getFirstChild1());
                    if (refSymbol != null) {
                        symbol.setType(refSymbol.getType());
                        symbol.setArray(refSymbol.isArray());
                        symbol.setArraySize(refSymbol.getArraySize());
                    }
                }
            }
        }
    }

    /**
     * Checks symbol extent option (if the variable is an array)
     * 
     * @param symbol
     * @param optionsChild
     */
    private void checkExtentOption(Symbol symbol, IASTNode optionsChild) {
        // process extent option
        IASTNode extentChild = optionsChild.getChild(823);
        if (extentChild != null) {
            IASTNode number = extentChild.getFirstChild1();
            if (number != null) {
                // A non-numeric extent leaves the size as it was, which may be a size copied by
                // LIKE, but the symbol is still marked as an array because setArray runs outside
                // the try.
                try {
                    String name = number.getName();
                    if (name != null) {
                        int arrSize = Integer.parseInt(name);
                        symbol.setArraySize(arrSize);
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
            symbol.setArray(true);
        }
    }
}
