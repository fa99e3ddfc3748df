/*
 * Models a dataset declaration node and derives its member tables, buffer names and data relations
 * by walking its children. Tables come from the first child of type 228. Each of its type-179
 * children is replaced by the grandparent of its symbol's declaring node when the compilation
 * unit's symbol table knows the name. Relations are built from type-545 children with the same
 * table lookup, and are cached on the first request. accept runs the shared visitor protocol over
 * the declaration and its subtree.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DatasetDeclaration
 *  
 */
public class DatasetDeclaration extends AbstractDeclarationStatement {

    /**
     * Built lazily by getRelations and then reused; nothing resets it, so the relations reflect
     * the tree as it was on the first call.
     */
    private volatile List<Relation> relations = null;
    private static final long serialVersionUID = 1L;
    
    /**
     * Holds one data relation. createRelations assigns table1, table2 and relColumnList directly
     * after construction, so a Relation made by either constructor alone has null tables and an
     * empty column list.
     */
    public class Relation {
        private String name = "";
        private TemptableDeclaration table1;
        private TemptableDeclaration table2;
        /**
         * createRelations replaces this with one string per field path, such as a.b, built from
         * the relation's type-867 child.
         */
        private List relColumnList = new ArrayList();
        private IASTNode relationNode;
        private boolean hasUserProvidedName = true; /* This flag is false when user did not provide relation name
                                                       for the data relation */

        public Relation() {
            
        }

        /**
         * When relationNode has a direct child of type 140 with a first child, the text of that
         * grandchild becomes the name; otherwise the name stays empty.
         */
        public Relation(IASTNode relationNode, boolean hasUserProvidedName) {
            this.relationNode = relationNode;
            if (relationNode.getChildFirstLevel(140) != null && relationNode.getChildFirstLevel(140).getFirstChild1() != null)
                this.name = relationNode.getChildFirstLevel(140).getFirstChild1().getText();
            this.hasUserProvidedName = hasUserProvidedName;            
        }
        
        /**
         * @return true if the relation name is provided by the user else false
         */
        public boolean hasUserProvidedName() {
            return hasUserProvidedName;
        }

        public IASTNode getRelationNode() {
            return relationNode;
        }

        public String getName() {
            return name;
        }
        public TemptableDeclaration getTable1() {
            return table1;
        }
        public TemptableDeclaration getTable2() {
            return table2;
        }
        public List getRelationColumnList() {
            return relColumnList;
        }
        
        /**
         * isRecursive and isNested need a non-null relationNode, which only the two-argument
         * constructor sets.
         */
        public boolean isRecursive() {
            if (relationNode.getChildFirstLevel(878) != null) return true;
            return false;
        }
        public boolean isNested() {
            if (relationNode.getChildFirstLevel(876) != null) return true;
            return false;            
        }
    }

    
    /**
     * Nothing runs once the visitor is done. A false preVisit skips visit, the children and
     * postVisit. A false visit, or a visitor that finished during visit, skips only the children
     * before postVisit.
     */
    public void accept(ASTVisitor visitor) {
        if (visitor.done) {
            return;
        }
        boolean visitChildren = visitor.preVisit(this);
        if (!visitChildren) {
            return;
        }
        visitChildren = visitor.visit(this);
        if (!visitor.done && visitChildren) {
            acceptChildren(visitor, this);
        }
        visitor.postVisit(this);
    }


    /**
     * @return list of temporary tables for given dataset
     */
    public List getTables() {   
        List l = new ArrayList();
        // only the first FOR clause is used
        for (IASTNode n = getFirstChild1(); n != null; n = n.getNextSibling1()) {
            if (n.getType() == 228) {
                // Later type-228 children are ignored; with none the list stays empty.
                l = getForTables(n);
                break;
            }
        }        
        return l;
    }
    private List getForTables(IASTNode n) {
        List l = new ArrayList();
        // for -> tableRefs
        for (IASTNode n2 = n.getFirstChild1(); n2 != null; n2 = n2.getNextSibling1()) {
            if (n2.getType() == 179) {
                IASTNode temptable = n2;
                // replace the table name by its declaring node when the symbol is known
                String name = ((TableName) temptable).getName();
                Symbol s = getCompilationUnit().getSymbolTable().findSymbol(name);
                if (s != null) {
                    // If the symbol or either ancestor is missing, the original table-name node is
                    // kept instead.
                    IASTNode t = s.getContainingNode();
                    if (t != null) {
                        t = t.getParent();
                        if (t != null) {
                            temptable = t.getParent();
                        }  
                    }
                }
                // The list can mix declaring nodes for known symbols with TableName nodes for the
                // rest, which is why createRelations checks each entry with instanceof.
                l.add(temptable);
            }
        }                       
        return l;
    }        
    
    
    /**
     * @return true if the dataset is reference-only
     */
    public boolean isReferenceOnly() {              
        IASTNode m = getChild(544);
        if (m != null) return true;
        return false;
    }
    
    
    public List<Relation> getRelations() {
        if(relations == null) {
            relations = createRelations();
        }
        return relations;
    }    
    /**
     * Gives the name, FOR, then each table's name separated by spaces, e.g. ds1 FOR tt1 tt2; with
     * no tables the trailing space is trimmed, giving ds1 FOR.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());        
        sb.append(" FOR ");
        List l = getTables();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            IASTNode n = (IASTNode) i.next();
            sb.append(n.getName());
            sb.append(" ");
        }
        return sb.toString().trim();
    } 
    
    public int getDeclarationType() {        
        return 512;
    }
    
    /**
     * Unlike getTables, this returns the names as written in the first type-228 child, in source
     * order, without symbol lookup. The array is empty when there is no such child.
     */
    public String[] getBufferNames() {
        List<String> names = new ArrayList<String>();
        IASTNode m = null;
        for (IASTNode n = getFirstChild1(); n != null; n = n.getNextSibling1()) {
            if (n.getType() == 228) {
                m = n;
                break;
            }
        }
        if (m != null) {
            for (IASTNode n = m.getFirstChild1(); n != null; n = n.getNextSibling1()) {
                if (n.getType() == 179) {
                    IASTNode ntablename = n;
                    names.add(ntablename.getName());
                }
            }
        }
       
        return names.toArray(new String[0]);        
    }
    
    private List<Relation> createRelations() {
        List<Relation> newRelations = new ArrayList<Relation>();
        // collect the data relations of the dataset
        for (IASTNode n = getFirstChild1(); n != null; n = n.getNextSibling1()) {
            switch (n.getType()) {
            case 545:                
                String relationName = null;
                Object tables[] = null;
                List fieldList = new ArrayList();
                // Each type-545 child's own children supply the two tables, the field paths and a
                // user-given name.
                for (IASTNode node = n.getFirstChild1(); node != null; node = node.getNextSibling1()) {
                    if (node.getType() == 228) {
                        tables = getForTables(node).toArray();    
                    } else if (node.getType() == 867) {
                        // build the relation field names, one entry per separator
                        StringBuilder fieldTypeBuf = new StringBuilder();
                        // Type-140 names are concatenated, type 56 adds a dot, and type 54 or 51
                        // closes the current path. For children x, 56, y, 54 the list gets x.y.
                        // Text after the last 54 or 51 is never added.
                        for (IASTNode nodeRP = node.getFirstChild1(); nodeRP != null; nodeRP = nodeRP.getNextSibling1()) {
                            if (nodeRP.getType() == 140) {
                                String s = nodeRP.getName();
                                if (s != null) {
                                    fieldTypeBuf.append(s);                          
                                }
                            } else if (nodeRP.getType() == 56) {
                                fieldTypeBuf.append(".");
                            } else if(nodeRP.getType() == 54
                                        || nodeRP.getType() == 51) {
                                fieldList.add(fieldTypeBuf.toString());
                                fieldTypeBuf.setLength(0);                            
                            }            
                        }                   
                    } else if (node.getType() == 140  
                            && node.getFirstChild1() != null 
                            ) {
                        // Only its presence matters: it sets hasUserProvidedName, while the
                        // Relation constructor reads the name again from the node.
                        relationName = node.getFirstChild1().getText();
                    }
                }  
                
                // A relation is kept only when exactly two tables were found and both are
                // TemptableDeclaration nodes; in any other case it is dropped without notice.
                if (tables != null && tables.length == 2 && tables[0] instanceof TemptableDeclaration && tables[1] instanceof TemptableDeclaration) {
                    Relation rel = new Relation(n, relationName != null);
                    newRelations.add(rel);
                    rel.table1 = (TemptableDeclaration) tables[0];
                    rel.table2 = (TemptableDeclaration) tables[1];
                    rel.relColumnList = fieldList;
                }
                
                break;
            }
        }
        return newRelations;
    }
}
