/*
 * Walks the declarations of a class AST and gathers the symbols that code completion may offer,
 * appending each one to a list owned by the caller. Each declaration visit first drops nodes whose
 * static state differs from the requested one. It also drops nodes whose visit kind is listed in
 * restrictedVisits. It then compares the node's access-specifier children with accessSpecifiers
 * and resolves the name through the symbol table. A TypeName visit instead asks the
 * ContentAssistComputer to load proposals from another class, passing parentAccessSpecifiers and
 * restrictedVisits, so their setters should be called before the walk reaches a TypeName.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.List;

public class ASTCodeAssistanceCollector extends ASTVisitor {
    
    /**
     * Output list shared with the caller and with loadProposals; symbols are appended in visit
     * order and nothing here checks for duplicates.
     */
    private List symbols;

    /**
     * Token types a declaration must carry to be collected; when null, no temp table, buffer,
     * variable or method passes, though a property with no specifier still does.
     */
    private int[] accessSpecifiers;
    
    /**
     * Used in place of accessSpecifiers when visit(TypeName) loads proposals for another class;
     * null until setParentAccessSpecifiers is called.
     */
    private int[] parentAccessSpecifiers;
    
    /**
     * Visit kinds to skip, also forwarded unchanged to loadProposals; null means no kind is
     * restricted.
     */
    private int[] restrictedVisits;
    
    private SymbolTable symbolTable;
    
    private ContentAssistComputer contentAssistComputer;
    
    /**
     * Requested static state: true collects only static declarations, false only non-static ones,
     * as decided by isAllowedToProcess.
     */
    private boolean isStatic;

    private final static String PROGRESS_LANG_OBJECT = "Progress.Lang.Object";
    
    public ASTCodeAssistanceCollector(ContentAssistComputer contentAssistComputer, 
            SymbolTable table, int[] accessSpecifiers, List symbols, 
            boolean isStatic) {
        this.accessSpecifiers = accessSpecifiers;
        this.symbolTable = table;
        this.symbols = symbols;
        this.contentAssistComputer = contentAssistComputer;
        this.isStatic = isStatic;
    }
    
    public boolean visit(TemptableDeclaration ttd) {
        // A true result means the node's static state differs from isStatic, so the node is
        // skipped before any other check.
        if(isAllowedToProcess(ttd))
            return false;
        
        boolean isTempTableAccessible = false;
        
        if(isVisitRestricted(19))
            return false;
        
        // check access specifier
        for(int i=0; accessSpecifiers != null && i<accessSpecifiers.length;i++){
            // The node is accessible as soon as it has a child of any listed type; e.g. with
            // {PUBLIC, PRIVATE} a PROTECTED temp table has neither child and is not default, so it
            // is dropped.
            if(ttd.getChild(accessSpecifiers[i]) != null) {
                isTempTableAccessible = true;
                break;
            }
            else if(accessSpecifiers[i] == ProgressParserTokenTypes.PRIVATE) {
                if(isDefaultAccessSpecifier(ttd)) {
                    isTempTableAccessible = true;                   
                    break;
                }
            }
                
            
        }
        
        if(!isTempTableAccessible)
            return false;
        
        // The name is the IDENTIFIER child's first token, looked up in the symbol table; a missing
        // identifier, token or symbol ends the visit with nothing added.
        Identifier identifier = (Identifier)ttd.getChild(ProgressParserTokenTypes.IDENTIFIER);
        if(identifier == null)
            return false;
        SimpleToken simpleToken = (SimpleToken)identifier.getFirstChild();
        if(simpleToken == null)
            return false;
        Symbol tempTable = symbolTable.findSymbol(simpleToken);
        if(tempTable != null)
            symbols.add(tempTable);
        
        return false;
    }
    
    public boolean visit(BufferDeclaration bd) {
        if(isAllowedToProcess(bd))
            return false;
        
        // Buffers follow the same rules as temp tables, with default access also treated as
        // private.
        boolean isBufferDeclAccessible = false;
        
        if(isVisitRestricted(6))
            return false;
        // check access specifier
        for(int i=0; accessSpecifiers != null && i<accessSpecifiers.length;i++){
            if(bd.getChild(accessSpecifiers[i]) != null) {
                isBufferDeclAccessible = true;
                break;
            }
            else if(accessSpecifiers[i] == ProgressParserTokenTypes.PRIVATE) {
                if(isDefaultAccessSpecifier(bd)) {
                    isBufferDeclAccessible = true;                   
                    break;
                }
            }
        }
        
        if(!isBufferDeclAccessible)
            return false;
        
        Identifier identifier = (Identifier)bd.getChild(ProgressParserTokenTypes.IDENTIFIER);
        if(identifier == null)
            return false;
        SimpleToken simpleToken = (SimpleToken)identifier.getFirstChild();
        if(simpleToken == null)
            return false;
        Symbol buffer = symbolTable.findSymbol(simpleToken);
        if(buffer != null)
            symbols.add(buffer);
        
        return false;
    }
    
    public boolean visit(VariableDeclarationStatement vd){
        if(isAllowedToProcess(vd))
            return false;
        
        boolean isVariableAccessible = false;
        
        // Accessibility is checked before the restriction here, the reverse of the temp table and
        // buffer visits; both must pass for the symbol to be added.
        isVariableAccessible = isVariableAccessible(vd);
        
        if(!isVariableAccessible)
            return false;
        
        if(isVisitRestricted(1))
            return false;
        
        Identifier identifier = (Identifier)vd.getChild(ProgressParserTokenTypes.IDENTIFIER);
        if(identifier == null)
            return false;
        SimpleToken simpleToken = (SimpleToken)identifier.getFirstChild();
        if(simpleToken == null)
            return false;
        Symbol variable = symbolTable.findSymbol(simpleToken);
        if(variable != null)
            symbols.add(variable);
        
        return false;
    }
    
    public boolean visit(PropertyDeclaration vd){
        if(isAllowedToProcess(vd))
            return false;
        
        boolean isVariableAccessible = false;
        
        // PropertyDeclaration goes through isVariableAccessible, where a property without any
        // specifier is accepted whatever accessSpecifiers holds.
        isVariableAccessible = isVariableAccessible(vd);
        
        if(!isVariableAccessible)
            return false;
        
        if(isVisitRestricted(11))
            return false;
                
        Identifier identifier = (Identifier)vd.getChild(ProgressParserTokenTypes.IDENTIFIER);
        if(identifier == null)
            return false;
        SimpleToken simpleToken = (SimpleToken)identifier.getFirstChild();
        if(simpleToken == null)
            return false;
        Symbol variable = symbolTable.findSymbol(simpleToken);
        if(variable != null)
            symbols.add(variable);
        
        return false;
    }
    
    public boolean visit(MethodDeclaration md){
        
        // With no symbol table no name can be resolved, so the visit returns before any other
        // check.
        if(symbolTable == null)
            return false;
        
        if(isAllowedToProcess(md))
            return false;
        
        if(isVisitRestricted(5))
            return false;
        
        boolean isMethodAccessible = false;
        
        for(int i=0;accessSpecifiers != null && i<accessSpecifiers.length; i++){
            
            if(md.getChild(accessSpecifiers[i]) != null){
                isMethodAccessible = true;
                break;
            }
            else if(accessSpecifiers[i] == ProgressParserTokenTypes.PUBLIC) {
                if(isDefaultAccessSpecifier(md)) {
                    isMethodAccessible = true;                   
                    break;
                }
                
            }
                
        }
        
        if(isMethodAccessible) {
        
            IASTNode identifier = md.getChild(ProgressParserTokenTypes.IDENTIFIER);
            
            if(identifier != null) {
                // The first child of the IDENTIFIER node is the name token that is resolved in the
                // symbol table.
                IASTNode simpleToken = identifier.getFirstChild1();
                
                Symbol sym = symbolTable.findSymbol(simpleToken);
                
                if(sym != null)
                    symbols.add(sym);
            }
        }
        
        return false;
    }
    
    
    public boolean visit(TypeName cn) {
        
        // Instead of collecting a symbol, this visit pulls in proposals from another class,
        // sharing the same symbols list and isStatic flag.
        if(isVisitRestricted(70))
            return false;
        
        // The text of the node after the type name decides which class is loaded; with no next
        // sibling, text stays null and both equalsIgnoreCase checks return false, so the else
        // branch runs.
        IASTNode nextSibling = cn.getNextSibling1();
        String text = null;
        if(nextSibling != null){
            text = nextSibling.getText();
        }
        
        if("INHERITS".equalsIgnoreCase(text) || "IMPLEMENTS".equalsIgnoreCase(text)) {
            // When INHERITS or IMPLEMENTS (in any case) follows, proposals come from the named
            // class.
            String className = cn.getName();
            contentAssistComputer.loadProposals(className, 
                    parentAccessSpecifiers, 
                    restrictedVisits, 
                    symbols, 
                    isStatic);
        } else {
            // For any other following text, proposals come from Progress.Lang.Object.
            contentAssistComputer.loadProposals(PROGRESS_LANG_OBJECT, 
                            parentAccessSpecifiers, 
                            restrictedVisits, 
                            symbols, 
                            isStatic);
        }
        
        return false;
    }
    
    public boolean visit(UsingDeclaration node) {
		// Using declarations contribute no symbols.
		return false;
	}
    
    public int[] getAccessSpecifiers() {
        return accessSpecifiers;
    }
    public void setAccessSpecifiers(int[] accessSpecifiers) {
        this.accessSpecifiers = accessSpecifiers;
    }
    
    public int[] getParentAccessSpecifiers() {
        return parentAccessSpecifiers;
    }
    public void setParentAccessSpecifiers(int[] parentAccessSpecifiers) {
        this.parentAccessSpecifiers = parentAccessSpecifiers;
    }
    
    public int[] getRestrictedVisitors() {
        return restrictedVisits;
    }
    public void setRestrictedVistors(int[] restrictedVistors) {
        // The array itself is stored, so later changes the caller makes to it are seen by
        // isVisitRestricted.
        this.restrictedVisits = restrictedVistors;
    }

    /**
     * Shared by variable and property visits: inside the loop, default access counts as private;
     * after the loop, a property with no specifier is accepted even if PRIVATE is not listed.
     */
    private boolean isVariableAccessible(VariableDeclarationStatement vd) {
        boolean isVariableAccessible = false;

        for(int i=0; accessSpecifiers != null && i<accessSpecifiers.length;i++){
            if(vd.getChild(accessSpecifiers[i]) != null) {
                isVariableAccessible = true;
                break;
            }
            else if(accessSpecifiers[i] == ProgressParserTokenTypes.PRIVATE) {
                if(isDefaultAccessSpecifier(vd)) {
                    isVariableAccessible = true;                   
                    break;
                }
            }
            
        }
        
        // E.g. with {PUBLIC} and a property without specifier, the loop finds no PUBLIC child and
        // no PRIVATE entry, then this check makes it accessible; a plain variable in the same case
        // stays inaccessible.
        if(!isVariableAccessible && vd instanceof PropertyDeclaration) {
            if(isDefaultAccessSpecifier(vd)) {
                isVariableAccessible = true;                   
            }
        }
        return isVariableAccessible;
    }

    private boolean isDefaultAccessSpecifier(IASTNode vd) {
        // True only when none of the five access-specifier token types appears as a child, meaning
        // the declaration relies on default access.
        if (vd.getChild(ProgressParserTokenTypes.PUBLIC) != null) {
            return false;
        }
        if (vd.getChild(ProgressParserTokenTypes.PACKAGE__PROTECTED) != null) {
            return false;
        }
        if (vd.getChild(ProgressParserTokenTypes.PROTECTED) != null) {
            return false;
        }
        if (vd.getChild(ProgressParserTokenTypes.PACKAGE__PRIVATE) != null) {
            return false;
        }
        if (vd.getChild(ProgressParserTokenTypes.PRIVATE) != null) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether the given visit kind is in the list of restricted visits.
     */
    private boolean isVisitRestricted(int visitorKind) {
        if (restrictedVisits != null) {
            // Linear scan in which the first matching entry returns true.
            for(int i=0;i<restrictedVisits.length;i++){
                if(restrictedVisits[i] == visitorKind){
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * A node is static if it has a static reference child that is not part of its identifier.
     */
    private boolean isStatic(IASTNode node) {
        if (node == null)
            return false;
        IASTNode staticRef = node.getChild(ProgressParserTokenTypes.STATIC);
        // A static child whose parent is the identifier (IDENTIFIER) belongs to the name, not the
        // declaration, so it does not make the node static.
        if (staticRef != null && staticRef.getParent().getType() != ProgressParserTokenTypes.IDENTIFIER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the node's static state differs from the requested one,
     * in which case the node is skipped.
     */
    private boolean isAllowedToProcess(IASTNode node) {
        // Acts as exclusive or: requested true and node static gives false, so the node is
        // processed; requested true and node non-static gives true, so it is skipped; both false
        // gives false.
        return !(isStatic && isStatic(node)) &&
               (isStatic || isStatic(node));
    }
}
