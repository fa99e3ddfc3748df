/*
 * Builds name bindings over an AST in one walk. The visit methods open a Scope for each procedure,
 * function, method, property method, constructor and destructor, and for each block of type 103.
 * They also register declarations in the current scope and queue each referencing identifier under
 * that scope in the unresolved map. When a scope's node is left, resolveSymbols matches the queued
 * identifiers against that scope's elements by case-insensitive name, preferring a declaration
 * whose kind equals the kind inferred from the identifier's neighbours, and passes the rest to the
 * parent scope's list. Because resolution waits until the scope closes, a declaration placed after
 * its use in the same scope is still found. Parameter positions are counted per routine and
 * stacked across nested routines, and once the compilation unit is left its temp-table
 * declarations go to a TemptableResolver.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.BlockLabel;
import com.daltelin.pdt.core.ast.BlockStatement;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EnumDeclaration;
import com.daltelin.pdt.core.ast.EnumeratorDeclaration;
import com.daltelin.pdt.core.ast.EnumeratorItem;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.LabelReference;
import com.daltelin.pdt.core.ast.MethodCall;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgramName;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.RunStatement;
import com.daltelin.pdt.core.ast.SchemaReference;
import com.daltelin.pdt.core.ast.Scope;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TemptableResolver;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.Widget;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.model.ITable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The walk must start at the CompilationUnit, because visit(CompilationUnit) creates the root
 * scope's pending list and sets cUnit, and later steps read both.
 */
public class VisitorCreateBindings extends ASTVisitor
{
    /**
     * Scope that receives declarations and queued identifiers; processNewScope moves it inward and
     * processPostVisit moves it back to the scope containing the owner node.
     */
    private IScope                   currentScope      = null;
   
    /**
     * Type codes for which visit(TypeName) queues nothing; the static block sorts them because
     * Arrays.binarySearch needs sorted input.
     */
    private static final int[]       ABL__TYPE__ARRAY;
   
    /**
     * Next position handed to a parameter of the routine being walked; processNewScope resets it
     * to 0 for a declaring scope owner.
     */
    private int                      parameterPosition;
   
    /** The parameter positions of the enclosing routines, restored when a routine's scope closes. */
    private List<Integer>            outerParameterPositions = new ArrayList<Integer>();
   
    /**
     * Identifiers waiting for a declaration, keyed by the scope they were seen in; each scope's
     * list is created when the scope opens, and its leftovers are appended to the parent's list
     * when it closes.
     */
    private Map<IScope, List<Identifier>> unresolved        = new HashMap<IScope, List<Identifier>>();
   
    /**
     * Labels of the enclosing labeled blocks, innermost at index 0: visit(BlockLabel) inserts at
     * the front and postVisit(BlockStatement) removes from the front.
     */
    private List<BlockLabel>         labels            = new ArrayList<BlockLabel>();
    
    /**
     * Every temp-table declaration in walk order, across all scopes, handed to TemptableResolver
     * once the compilation unit is left.
     */
    private List<TemptableDeclaration> ttables = new ArrayList<TemptableDeclaration>();
    
    /**
     * The given scope becomes the root; its pending list is created in visit(CompilationUnit), not
     * here.
     */
    public VisitorCreateBindings(IScope currentScope)
    {
        this.currentScope = currentScope;
    }
   
    /**
     * Only the map is wrapped; the lists inside are the visitor's own and keep changing during the
     * walk. An identifier passed outward also stays in the list of the scope it was seen in, since
     * resolveSymbols does not clear that list.
     */
    public Map getUnresolved()
    {
        return Collections.unmodifiableMap(this.unresolved);
    }
    
    /**
     * Orders candidate declarations by their kind so the most preferred kinds come first.
     */
    private class SymbolDeclarationPriorityComparator implements Comparator 
    {        
        public int compare(Object o1, Object o2) 
        {            
            ISymbolDeclaration s1 = (ISymbolDeclaration)o1;
            ISymbolDeclaration s2 = (ISymbolDeclaration)o2;            
            int p1 = getPriority(s1);
            int p2 = getPriority(s2);
            // Sorts in descending order. Comparing a kind-94 declaration (100) with a kind-356 one
            // (80) gives 80 - 100 = -20, so the kind-94 one sorts first; priorities stay within
            // 0..100, so the subtraction cannot overflow.
            return (p2 - p1);            
        }            
        
        /**
         * Kinds 94, 335, 512 and 517 rank 100, kinds 356 and 660 rank 80, and any other kind ranks
         * 0.
         */
        private int getPriority(ISymbolDeclaration sd) {
            switch(sd.getDeclarationType()){
                case 94:
                case 335:
                case 512:
                case 517:
                    return 100;
                case 356:
                case 660:
                    return 80;
            }
      
            return 0;               
        }
    }
   
    /**
     * Binds the identifiers queued under the current scope and leaves the unmatched ones in the
     * list; does nothing when the scope has no list.
     */
    private void resolveSymbols()
    {
        List<Identifier> toresolve = this.unresolved.get(this.currentScope);
        if (toresolve == null)
        {
            return;
        }
        // The explicit iterator lets matched identifiers be removed during the loop without a
        // ConcurrentModificationException.
        final Iterator iter = toresolve.iterator();
        Identifier idnode;
        while (iter.hasNext())
        {
            idnode = (Identifier)iter.next(); 
            // Arrays.sort on objects is stable, so candidates of equal priority keep the order
            // getMatchingElements gave them.
            Object matching[] = this.currentScope.getMatchingElements(idnode);                              
            // sort the declaration based on priority of each declaration type
            Arrays.sort(matching, new SymbolDeclarationPriorityComparator());
            // track if a real declaration was found
            boolean foundMatchingDeclaration = false;
            // First declaration that matches by name only; since candidates are sorted, it is the
            // highest-priority such one, used when no kind-exact match exists.
            ISymbolDeclaration nameMatchdingDclr = null;
            // Computed once per identifier; a candidate whose kind equals it wins over name-only
            // matches.
            int identifierType = getIdentifierType(idnode);
           
            for(int i = 0; i < matching.length; i++){                
                ISymbolDeclaration ds = (ISymbolDeclaration)matching[i];
                IASTNode prevSibling = idnode.getPrevSibling();
                IASTNode parent = idnode.getParent();                                           
                
                // skip declarations of a kind that cannot be referenced in this context
                if(parent != null && (parent.getType() == 175 || parent.getType() == 191)
                        && (ds.getDeclarationType() == 517 ||
                            ds.getDeclarationType() == 512 ||
                            ds.getDeclarationType() == 581 ||
                            ds.getDeclarationType() == 94 ||
                            ds.getDeclarationType() == 335)
                            )
                    continue;
                 
                // The kind of the preceding sibling narrows which declarations may be bound.
                if (prevSibling != null)
                {
                    // After a type-180 sibling, kinds 356, 660, 302 and 338 are refused, and any
                    // other kind is accepted only while the compilation unit's own scope is being
                    // closed. In nested scopes every candidate is skipped, so such identifiers are
                    // passed outward until the root resolves them.
                    if (prevSibling.getType() == 180){                        
                        if(ds.getDeclarationType() == 356 ||
                           ds.getDeclarationType() == 660 ||
                           ds.getDeclarationType() == 302 ||
                           ds.getDeclarationType() == 338 ||
                           !this.cUnit.equals(this.currentScope.getScopeOwner())){
                            continue;
                        }
                    }
                    else if(prevSibling.getType() == 302 && ds.getDeclarationType() != 302 && parent.getType() != 108){
                        continue;
                    }
                }
                
                // Names compare case-insensitively, so "Foo" binds to a declaration named "FOO".
                if(ds != null && ds.getName().equalsIgnoreCase(idnode.getName())){                   
                    // A kind-exact match, or a schema reference against kind 338 or 337, ends the
                    // search for this identifier.
                    if(isSchemaReference(idnode, ds) || ds.getDeclarationType() == identifierType){
                        // found a match by name and identifier type
                        // extra rules for fields of a temp-table
                        if((identifierType == 356 || identifierType == 681)){
                            // get the parent temp table name
                            String parentTTName = getParentTTName(idnode);
                            // A field declared inside a temp table is refused when the identifier
                            // names a different table; for example, a field qualified by table "a"
                            // skips a candidate declared in temp table "b". With no table name
                            // found, or a declaration outside a temp table, the match stands.
                            if(ds instanceof AbstractDeclaration){
                                IASTNode ttDeclaration = ((AbstractDeclaration)ds).getParent();
                                if(ttDeclaration != null && ttDeclaration instanceof TemptableDeclaration){                                    
                                    // The continue also keeps a refused candidate from becoming
                                    // the name-only fallback.
                                    if(parentTTName != null && !parentTTName.equalsIgnoreCase(ttDeclaration.getName()))
                                        continue;                                    
                                }
                            } 
                        }
                        
                        // Binds in both directions: the identifier records its declaration, and
                        // the declaration records this referrer.
                        idnode.setDeclaration(ds);
                        ds.addReferencingNode(idnode);
                        // Removing it keeps the identifier from being passed to the parent scope.
                        iter.remove();
                        foundMatchingDeclaration = true;
                        break;
                    }else if(nameMatchdingDclr == null){
                        nameMatchdingDclr = ds;
                    }
                }
            }
            // With no kind-exact match, the best name-only match is bound. For example, an
            // identifier of inferred kind -1 that meets same-named declarations of kinds 356 and 0
            // binds the kind-356 one, which sorted first.
            if(!foundMatchingDeclaration){
                if(nameMatchdingDclr != null){
                    idnode.setDeclaration(nameMatchdingDclr);
                    nameMatchdingDclr.addReferencingNode(idnode);
                    iter.remove();
                }
            }
        }
        
        // The identifiers still in the list are the unbound ones; the enclosing scope retries them
        // when it closes. The parent's list exists because each scope gets one when it opens.
        IScope parentScope = this.currentScope.getParentScope();
        if (parentScope != null)
        {
            this.unresolved.get(parentScope).addAll(toresolve);
        }
    }
   
    /**
     * Infers the declaration kind an identifier should bind to, first from its previous sibling
     * and then from its parent, returning -1 when no rule applies.
     */
    private int getIdentifierType(Identifier idNode){
        IASTNode prevSibling = idNode.getPrevSibling();
        IASTNode parent = idNode.getParent();                    
        
        if(prevSibling != null){
            switch(prevSibling.getType()){
                // Kind 356 applies only when the parent is a SchemaReference; otherwise the parent
                // rules below decide.
                case 57 : 
                    if(parent != null && parent instanceof SchemaReference)
                        return 356;
                    break;
                case 302:
                    return 302;
                case 563:
                    return 681;
                // Example: an identifier after a type-233 sibling whose parent is a RunStatement
                // rather than a QueryDeclaration falls into the next case and gets kind 14.
                case 233:
                    if(parent != null && parent instanceof QueryDeclaration)
                        return 338;
                    // fall through to the RUN check
                case 333:
                    if(parent instanceof RunStatement)
                        return 14;                         
                    break;
            }
        }
        
        // The parent rules run only when no sibling rule has returned.
        if(parent != null){
            switch(parent.getType()){
                // Parents of types 149, 660 and 875 mark a kind-356 reference; getParentTTName
                // reads these same parent types to find the owning table.
                case 149:
                case 660:
                case 875:
                    return 356;
                default:
                    // Kind 517 applies when the parent sits in a RunStatement right after a
                    // type-333 node.
                    if(parent.getParent() instanceof RunStatement && (parent.getPrevSibling() != null && parent.getPrevSibling().getType() == 333))
                        return 517;
                    // Kind 14 applies when the parent is a MethodCall inside an Expression that
                    // sits in a RunStatement right after a type-333 node.
                    if(parent instanceof MethodCall && 
                       parent.getParent() instanceof Expression &&
                       parent.getParent().getParent() instanceof RunStatement &&
                       (parent.getParent().getPrevSibling() != null && 
                        parent.getParent().getPrevSibling().getType() == 333))
                        return 14;
                    break;
                
            }
        }
        return -1; 
    }
    
    /**
     * A schema reference is either a type-184 parent or a qualified name, text with non-space
     * characters on each side of a dot, such as "ab.cd" or "db.table.field". It counts only
     * against declaration kinds 338 or 337.
     */
    private boolean isSchemaReference(Identifier idnode, ISymbolDeclaration ds){
        boolean schemaRef = false;
        // The identifier must have a parent, since getType() is called on it without a null check.
        IASTNode parent = idnode.getParent();
        // matches() must cover the whole text, and \S also takes dots, so "db.table.field" passes
        // while ".cd" or "a. b" fails.
        if(parent.getType() == 184 
           || idnode.getText().matches("\\S+\\.\\S+"))
            schemaRef = true;
        
        if(schemaRef && 
                (ds.getDeclarationType() == 338 || ds.getDeclarationType() == 337))
            return true;
        
        return false;
    }
    
    /**
     * Finds the name of the table that a field reference belongs to, taken from a preceding table
     * name or from the surrounding index, schema reference or relation list; returns null when it
     * cannot tell.
     */
    private String getParentTTName(Identifier idNode){
        IASTNode prevSibling = idNode.getPrevSibling();
        IASTNode parent = idNode.getParent();                    
        String ttName = null;
        // field preceded by a table name reference
        if(prevSibling != null && prevSibling.getType() == 563){
            // The table name sits two siblings before the identifier, ahead of the type-563 node.
            IASTNode ttRef = prevSibling.getPrevSibling();
            if(ttRef instanceof TableName ){
                ttName =  ((TableName)ttRef).getName();
                return ttName;
            }
        }
        
        if(parent != null){
            switch(parent.getType()){
                case 149:
                    // A field inside an index takes the index's table, or null when the index has
                    // no table.
                    if(parent.getParent() instanceof IndexDeclaration){
                       ITable table = ((IndexDeclaration)parent.getParent()).getTable();
                       if(table != null)
                           ttName = table.getName();
                    }
                    break;
                case 175:
                    if(parent instanceof SchemaReference){
                        // The schema reference's own first-level child of type 144 names the
                        // table.
                        IASTNode childFirstLevel = parent.getChildFirstLevel(144);
                        if(childFirstLevel != null){
                            ttName =  childFirstLevel.getName();
                        }
                    }
                    break;
                case 660:
                    // The table name is the sibling right before the type-660 parent.
                    IASTNode tableNameNode = parent.getPrevSibling();
                    if(tableNameNode instanceof Identifier){
                        ttName = tableNameNode.getName();
                    }
                    break;
                case 875:
                    // Only a grandparent of type 553 is handled: its type-233 child lists the
                    // tables and its type-875 child lists the fields.
                    if(parent.getParent().getType() == 553){
                        IASTNode ttList = parent.getParent().getChild(233);                        
                        // Holds the first two type-184 names from the table list; any further
                        // names are ignored.
                        String tempTables[] = new String[2];
                        if(ttList != null && ttList.getChildren().size() > 0){
                            int i = 0;
                            for(IASTNode node : ttList.getChildren()){
                                if(node.getType() == 184 && i < tempTables.length)
                                    tempTables[i++] = node.getName();
                                
                            }
                        }
                        IASTNode relationFieldList = parent.getParent().getChild(875);
                        if(relationFieldList != null && relationFieldList.getChildren().size() > 0){
                            // i counts the Identifier children ahead of the one searched for, so
                            // the n-th identifier takes the n-th table.
                            int i = 0;
                            for(IASTNode node : relationFieldList.getChildren()){
                                if(! (node instanceof Identifier) )
                                    continue;
                                // A field qualified by a type-57 node takes the node before that
                                // qualifier as its table; otherwise it takes tempTables[i].
                                // Example: with tables "a" and "b" and three bare identifiers, the
                                // second gets "b" and the third gets null.
                                if(node == idNode){
                                    IASTNode prevSibling2 = node.getPrevSibling();
                                    if(prevSibling2 != null && prevSibling2.getType() == 57){
                                        ttName = prevSibling2.getPrevSibling() != null ? prevSibling2.getPrevSibling().getName() : null;
                                        break;
                                    }else{
                                        if(i < tempTables.length)
                                            ttName = tempTables[i];
                                        break;
                                    }
                                }
                                ++i;
                            }
                        }
                    }
                    break;                    
            }
        }
        return ttName;
    }
    
    /**
     * Closes the current scope. It resolves that scope's identifiers while currentScope still
     * points at it, then restores the outer routine's parameter count and steps out to the scope
     * containing the owner node.
     */
    private boolean processPostVisit(IBlockStatement stmt){
        resolveSymbols();    
        if (stmt instanceof ISymbolDeclaration)
        {
            // Pops the count that processNewScope pushed; the same instanceof test there keeps
            // each push paired with a pop.
            this.parameterPosition = this.outerParameterPositions.remove(this.outerParameterPositions.size() - 1);
        }
        // This move must come after resolveSymbols, because that method reads currentScope.
        this.currentScope = ((IASTNode)this.currentScope.getScopeOwner()).getContainingScope();
        return true;
    }
   
    @Override
    public boolean postVisit(CompilationUnit node)
    {
        // The root scope is resolved last, after every nested scope has passed its leftovers up.
        resolveSymbols();    
        // Temp tables from all scopes are resolved together only now, once every declaration has
        // been registered.
        TemptableResolver ttResolver = new TemptableResolver(this.cUnit.getASTContext(),this.ttables);
        ttResolver.resolve();
        return true;
    }
   
    @Override
    public boolean postVisit(ConstructorDeclaration node)
    {
        return processPostVisit(node);
    }
   
    @Override
    public boolean postVisit(DestructorDeclaration node)
    {
        return processPostVisit(node);
    }
   
    @Override
    public boolean postVisit(FunctionDeclaration node)
    {
        return processPostVisit(node);
    }
   
    @Override
    public boolean postVisit(MethodDeclaration node){
        return processPostVisit(node);
    }
    
    @Override
    public boolean postVisit(PropertyMethod node){
        return processPostVisit(node);
    }
   
    @Override
    public boolean postVisit(ProcedureDeclaration node)
    {
        return processPostVisit(node);
    }
    
    @Override
    public boolean postVisit(TypeDeclaration node)
    {
        // visit(TypeDeclaration) opens no scope, so none is closed here; the members stay in the
        // compilation unit's scope, which postVisit(CompilationUnit) resolves.
        return true;
    }
   
    @Override
    public boolean postVisit(BlockStatement node)
    {
        // pop the label of a labeled block off the list
        if(!this.labels.isEmpty() && (node.getChildFirstLevel(100) != null)){
            this.labels.remove(0);
        }
   
        // Only type-103 blocks opened a scope in visit(BlockStatement), so only they close one
        // here.
        if (node.getBlockType() == 103)
        {
            return processPostVisit(node);
        }
        return true;
    }
   
    /**
     * Registers a declaring owner in the enclosing scope, saves the parameter count, and opens a
     * new scope that becomes current with an empty pending list.
     */
    private boolean processNewScope(IStatement node, int scopeType)
    {
        // Every caller shown passes VARIABLE_SCOPE, so none of them takes this early return.
        if (scopeType != IScope.VARIABLE_SCOPE.intValue())
        {
            return true;
        }
        // Only a declaring owner is added to the outer scope and starts a fresh parameter count; a
        // type-103 block that is not a declaration keeps the enclosing count.
        if (node instanceof ISymbolDeclaration)
        {
            this.currentScope.addScopedElement((ISymbolDeclaration)node);
            this.outerParameterPositions.add(this.parameterPosition);
            this.parameterPosition = 0;
        }
        
        // The new scope's parent is the scope that was current; resolveSymbols uses that parent to
        // pass identifiers outward.
        IScope newScope = new Scope(node, scopeType, this.currentScope);
        node.addScope(newScope);
        this.currentScope.addNestedScope(newScope);
        this.currentScope = newScope;
        // Each opened scope gets its list before any identifier inside it is queued.
        this.unresolved.put(this.currentScope, new ArrayList<Identifier>());
        return true;
    }
    
    /**
     * Set by visit(CompilationUnit); resolveSymbols compares scope owners with it, and
     * postVisit(CompilationUnit) reads its AST context.
     */
    private CompilationUnit cUnit = null;
   
    @Override
    public boolean visit(CompilationUnit node){
        // The root scope given to the constructor gets its pending list here.
        this.unresolved.put(this.currentScope, new ArrayList<Identifier>());  
        this.cUnit = node;
        return true;
    }
   
    /**
     * Type, enum, enumerator and enumerator-item nodes are registered as plain declarations,
     * without a scope of their own.
     */
    @Override
    public boolean visit(TypeDeclaration node){
        return processDeclaration(node); 
    }
    
    @Override
    public boolean visit(EnumDeclaration node){
        return processDeclaration(node); 
    }
    
    @Override
    public boolean visit(EnumeratorDeclaration node){
        return processDeclaration(node); 
    }
    
    @Override
    public boolean visit(EnumeratorItem node){
        return processDeclaration(node); 
    }
    
    /**
     * Each routine kind opens its own variable scope, which the matching postVisit closes.
     */
    @Override
    public boolean visit(ProcedureDeclaration node){
        return processNewScope(node , IScope.VARIABLE_SCOPE);
    }
   
    @Override
    public boolean visit(ConstructorDeclaration node){
        return processNewScope(node, IScope.VARIABLE_SCOPE);
    }
   
    @Override
    public boolean visit(DestructorDeclaration node){
        return processNewScope(node , IScope.VARIABLE_SCOPE);
    }
   
    @Override
    public boolean visit(MethodDeclaration node){
        return processNewScope(node, IScope.VARIABLE_SCOPE);
    }
   
    @Override
    public boolean visit(PropertyMethod node){
        return processNewScope(node, IScope.VARIABLE_SCOPE);
    }
    
    @Override
    public boolean visit(FunctionDeclaration node){
        return processNewScope(node, IScope.VARIABLE_SCOPE);
    }   
   
    /**
     * Only blocks of type 103 get a scope; other blocks leave their declarations and identifiers
     * in the enclosing scope.
     */
    public boolean visit(BlockStatement node){
        if (node.getBlockType() == 103)
        {
            return processNewScope(node, IScope.VARIABLE_SCOPE);
        }
        return true;
    }
   
    /**
     * Adds a declaration to the current scope, first giving a parameter the next position.
     * Example: three parameters of one procedure get 0, 1 and 2; a routine opened inside it starts
     * again at 0, and the outer count resumes once that routine closes.
     */
    private boolean processDeclaration(AbstractDeclaration node){
        if (node instanceof IParameter) {
            ((IParameter)node).setPosition(this.parameterPosition++);
        }
        this.currentScope.addScopedElement(node);
        return true;
    }
   
    @Override
    public boolean visit(BufferDeclaration node){
        return processDeclaration(node);
    }
   
    @Override
    public boolean visit(DatasetDeclaration node){
        return processDeclaration(node);
    }
   
    @Override
    public boolean visit(DatasourceDeclaration node){
        return processDeclaration(node);
    }
   
    @Override
    public boolean visit(FieldDeclaration node){
        return processDeclaration(node);
    }
   
    @Override
    public boolean visit(ParameterDeclaration node){
        return processDeclaration(node);
    }
    
    @Override
    public boolean visit(PropertyDeclaration node){
        return processDeclaration(node);
    }
    
    @Override
    public boolean visit(EventDeclaration node){
        return processDeclaration(node);
    }
    
    @Override
    public boolean visit(QueryDeclaration node){
        return processDeclaration(node);
    }
    
    @Override
    public boolean visit(StreamDeclaration node){
        return processDeclaration(node);
    }
    
    /**
     * The temp table is kept for TemptableResolver and then registered like any other declaration.
     */
    @Override
    public boolean visit(TemptableDeclaration node){
        this.ttables.add(node);
        return processDeclaration(node);
    }
    
    @Override
    public boolean visit(IndexDeclaration node){
        return processDeclaration(node);
    }
    
    @Override
    public boolean visit(UIDeclaration node){
        return processDeclaration(node);
    }
    
    @Override
    public boolean visit(VariableDeclarationStatement node){
        // A type-150 statement whose symbol already has a declaration is not registered again;
        // returning true still walks its children.
        if (node.getType() == 150 && node.getSymbol().getDeclaration() != null) {
            return true;
        }
        else
        {
            return processDeclaration(node);
        }
    }
    
    @Override
    public boolean visit(ArgumentDeclaration node){
        return processDeclaration(node);
    }
    
    /**
     * Binds an identifier that names its parent declaration directly and queues any other under
     * the current scope for resolveSymbols.
     */
    @Override
    public boolean visit(Identifier node)
    {
        int identifierType = getIdentifierType(node);
        
        // An identifier under a declaration is that declaration's own name when no kind is
        // inferred (-1) or the inferred kind agrees; returning false keeps its children out of the
        // walk.
        if (node.getParent() instanceof ISymbolDeclaration) {
            ISymbolDeclaration ds = (ISymbolDeclaration)node.getParent();        
            if(identifierType == -1 || (identifierType == ds.getDeclarationType())){
                node.setDeclaration(ds);
                ds.addReferencingNode(node);
                return false;
            }
        }
        // A type-145 identifier is queued only after a type-180 sibling whose first child has type
        // 1142; its children are skipped in every case.
        if (node.getType() == 145)
        {         
            IASTNode prevSibling = node.getPrevSibling();
            if (prevSibling != null && prevSibling.getType() == 180) {
                IASTNode handle = prevSibling.getFirstChild1();
                if (handle != null && handle.getType() == 1142) {
                    this.unresolved.get(this.currentScope).add(node);
                }
            }
            return false;
        } else if (node instanceof Widget){
            // For a widget reached here, its inner identifier is queued rather than the widget
            // itself.
            Identifier widid = ((Widget)node).getIdentifier();
            if (widid != null){
                this.unresolved.get(this.currentScope).add(widid);
            }
        } else {
            this.unresolved.get(this.currentScope).add(node);
        }
        return true;
    }
   
    static
    {
        // Sorted right after it is built, because visit(TypeName) searches it with
        // Arrays.binarySearch.
        ABL__TYPE__ARRAY = (new int[] {
            510, 1124, 11, 686, 777, 778, 673, 14, 674, 796, 
            775, 12, 13, 694, 989, 1094, 676
        });
        Arrays.sort(ABL__TYPE__ARRAY);
    }
   
    @Override
    public boolean visit(TypeName node){
        IASTNode type = node.getFirstChild1();
        // A type name whose first child has one of the listed codes is skipped and never queued.
        if (type != null && Arrays.binarySearch(ABL__TYPE__ARRAY, type.getType()) >= 0)
        {
            return false;
        }
        else
        {
            // The cast selects the visit(Identifier) overload at compile time instead of calling
            // this method again.
            return visit((Identifier)node);
        }
    }
   
    @Override
    public boolean visit(Widget node){
        // A widget under a declaration names that declaration and is bound at once; any other
        // widget is queued itself, and its children are still walked.
        if (node.getParent() instanceof ISymbolDeclaration)
        {
            ISymbolDeclaration declaration = (ISymbolDeclaration)node.getParent();
            node.setDeclaration(declaration);
            declaration.addReferencingNode(node);
            return false;
        } 
        else
        {
            this.unresolved.get(this.currentScope).add(node);
            return true;
        }
    }
   
    @Override
    public boolean visit(ProgramName node){
        // Handled exactly as an identifier; the cast selects the visit(Identifier) overload.
        return visit((Identifier)node);
    }

    @Override
    public boolean visit(Annotation node) {
        // Any scope type other than 241, 240 or 242 attaches nothing; returning false keeps the
        // annotation's children out of the walk.
        int annScope = node.getScopeType();
        if (annScope == 241)
        {
            // attach the annotation to the compilation unit.
            ICompilationUnit cu = node.getCompilationUnit();
            cu.addAnnotation(node);
        }
        else if (annScope == 240) {
            // attach the annotation to the owner of the enclosing variable scope.
            IScope varScope = node.getContainingScope(IScope.VARIABLE_SCOPE.intValue());
            // With no enclosing variable scope, the annotation is left unattached.
            if (varScope != null)
                varScope.getScopeOwner().addAnnotation(node);
        }
        else if (annScope == 242)
        {
            // attach the annotation to the next following statement.
            IASTNode anode = node.getNextSibling1();
            while (anode != null)
            {
                // Type-88 siblings and non-statements are passed over; if no statement follows,
                // nothing is attached.
                if (anode.getType() != 88 && anode instanceof IStatement)
                {
                    IStatement node2 = (IStatement)anode;
                    node2.addAnnotation(node);
                    break;
                }
                anode = anode.getNextSibling1();
            }
        }
        return false;
    }
    
    @Override
    public boolean visit(BlockLabel node) {
        // Inserting at the front makes the newest, innermost label the first one a reference
        // finds.
        labels.add(0, node);
        return false;
    }
    
    @Override
    public boolean visit(LabelReference node) {        
        // Links the reference to the innermost enclosing label whose name matches
        // case-insensitively; with no match, or a null name, no label is set.
        String name = node.getName();
        if (name != null) {
            Iterator iterator = labels.iterator();
            while (iterator.hasNext()) {
                BlockLabel label = (BlockLabel)iterator.next();
                if (name.equalsIgnoreCase(label.getName())) {
                     node.setLabel(label);
                     break;
                }
            }
        }
        return false;
    }
}
