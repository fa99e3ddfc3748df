/*
 * Represents a dataset declaration and reads its parts from child nodes by token type. The tables
 * come from the first child of type FOR, and each table name is resolved through the compilation
 * unit's symbol table to its declaring node where possible. Each relation child of type DATA__RELATION is
 * parsed once, on demand, into Relation objects that hold the two temp-tables and the relation
 * field names. The serialize name is parsed lazily from the child that follows the node of type
 * SERIALIZE__NAME and is then cached.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatasetDeclaration extends AbstractDeclarationStatement
{

    /**
     * Holds one parsed relation. Its tables and column list are filled in by createRelations after
     * construction. Its flags are read directly from the stored relation node.
     */
    public class Relation
    {

        private String relationName = "";
        private TemptableDeclaration tt1;
        private TemptableDeclaration tt2;
        private List relColumnList = new ArrayList();
        private IASTNode relationNode;
        private boolean useName = true;

        public Relation(IASTNode node, boolean isNamedRelation)
        {
            relationNode = node;
            // When a child of type IDENTIFIER with a first child exists, the text of that grandchild
            // becomes the relation name. Otherwise the name stays empty.
            if (node.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER) != null && node.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER).getFirstChild1() != null)
                relationName = node.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER).getFirstChild1().getText();
            useName = isNamedRelation;
        }
        /**
         * Leaves the name empty and the node null. Calling isRecursive, isNested or isNotActive on
         * such an instance fails, because they dereference relationNode.
         */
        public Relation()
        {
        }
        
        public boolean hasUserProvidedName()
        {
            // True unless the node constructor was given false. createRelations passes false when
            // no name child was found.
            return useName;
        }
        
        public IASTNode getRelationNode()
        {
            return relationNode;
        }

        public String getName()
        {
            return relationName;
        }

        public TemptableDeclaration getTable1()
        {
            return tt1;
        }

        public TemptableDeclaration getTable2()
        {
            return tt2;
        }

        public List getRelationColumnList()
        {
            return relColumnList;
        }
        
        /**
         * Returns true if the relation if recursive, else false.
         */
        public boolean isRecursive() {
            // Only the relation node's first-level children are checked for the marker type.
            if (relationNode.getChildFirstLevel(ProgressParserTokenTypes.RECURSIVE) != null) 
            {
                return true;
            }
            
            return false;
        }
        
        /**
         * Returns true if the relation is nested, else false.
         */
        public boolean isNested() {
            if (relationNode.getChildFirstLevel(ProgressParserTokenTypes.NESTED) != null)
            {
                return true;
            }
            
            return false;
            
        }
        
        /**
         * Returns true if the relation is not active, else false.
         */
        public boolean isNotActive() {
            if (relationNode.getChildFirstLevel(ProgressParserTokenTypes.NOT__ACTIVE) != null)
            {
                return true;
            }
            return false;
        }
        
    }
    private static final long serialVersionUID = 1L;

    /**
     * Starts null and is filled on the first getRelations call. Later calls return the same list.
     */
    private volatile List<Relation> relations = null;
    /**
     * Caches the parsed serialize name. A null value means it has not been found yet.
     */
    private String serializeName = null;
    
    @Override
    public void accept(ASTVisitor visitor)
    {
        if (visitor.done)
            return;
        if (!visitor.preVisit(this))
            return;
        boolean visitChildren = visitor.visit(this);
        if (!visitor.done && visitChildren)
            acceptChildren(visitor, this);
        visitor.postVisit(this);
    }

    @SuppressWarnings( "unchecked" )
    public List getTables()
    {
        // Only the first child of type FOR is used. With none, an empty list is returned.
        List tables = new ArrayList();
        for (IASTNode child = (IASTNode) getFirstChild1(); child != null; child = (IASTNode) child.getNextSibling1())
        {
            if (child.getType() == ProgressParserTokenTypes.FOR)
            {
                tables = getForTables(child);
                break;
            }
        }
        return tables;
    }
    
    @SuppressWarnings("unchecked")
    private List getForTables(IASTNode fNode)
    {
        // Each table-name child of type TABLE__NAME is looked up by name. If the symbol has a containing
        // node, the grandparent of that node is added in place of the name node. Otherwise the
        // name node itself is added, so the list can mix TableName nodes and declaration nodes.
        List tables = new ArrayList();
        for (IASTNode child = (IASTNode) fNode.getFirstChild1(); child != null; child = (IASTNode) child.getNextSibling1())
        {
            if (child.getType() == ProgressParserTokenTypes.TABLE__NAME)
            {
                IASTNode table = child;
                String fname = ((TableName) table).getName();
                Symbol sym = getCompilationUnit().getSymbolTable().findSymbol(fname);
                if (sym != null)
                {
                    IASTNode node = sym.getContainingNode();
                    if (node != null)
                    {
                        // Walks up two levels from the containing node, stopping at the name node
                        // if the first parent is missing.
                        node = node.getParent();
                        if (node != null)
                            table = node.getParent();
                    }
                }
                tables.add(table);
            }
        }       
        return tables;
    }
    
    /**
     * Returns true if the dataset is reference only, else false
     */
    public boolean isReferenceOnly() {
        IASTNode child = getChild(ProgressParserTokenTypes.REFERENCE__ONLY); 
        if (child != null) {
            return true;
        }
        return false;
    }
    
    public List<Relation> getRelations()
    {
        if (relations == null)
            relations = createRelations();
        return relations;
        
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // For example, dataset ds over tables tt1 and tt2 gives "ds FOR tt1 tt2". With no tables
        // it gives "ds FOR", because of the final trim.
        sb.append(getName());
        sb.append(" FOR ");
        List tables = getTables();
        Iterator iter = tables.iterator();
        while (iter.hasNext())
        {
            IASTNode element = (IASTNode) iter.next();
            sb.append(element.getName());
            sb.append(" ");
        }
        return sb.toString().trim();
    }
    
    @Override
    public int getDeclarationType() {
        return ProgressParserTokenTypes.DATASET;
    }
    
    public String[] getBufferNames() {
        // Unlike getTables, this does not resolve names through the symbol table. Names are
        // returned as written in the first FOR child, and the array is empty when there is none.
        List<String> buffers = new ArrayList<String>();
        IASTNode forNode = null;
        for ( IASTNode child = (IASTNode)getFirstChild1(); child != null; child = (IASTNode)child.getNextSibling1()) {
            if ( child.getType() == ProgressParserTokenTypes.FOR) {
                forNode = child;
                break;
            }
        }
        if (forNode !=null) {
            for (IASTNode child = (IASTNode)forNode.getFirstChild1(); child != null; child = (IASTNode)child.getNextSibling1()) {
                if ( child.getType() == ProgressParserTokenTypes.TABLE__NAME) {
                    IASTNode buffer = child;
                    buffers.add(buffer.getName());
                }
            }
        }
        return buffers.toArray(new String[0]);
    }
    
    /**
     * Parses all RELATIONS to extract the name and consumed buffer names.
     * 
     */
    @SuppressWarnings( "unchecked" )
    private List<Relation> createRelations()
    {
        // Each relation child contributes at most one Relation. Children are read in order, so the
        // list follows source order.
        List<Relation> newRelations = new ArrayList<Relation>();
        for ( IASTNode child = (IASTNode)getFirstChild1(); child != null; child = (IASTNode)child.getNextSibling1() ) 
        {
            if ( child.getType() == ProgressParserTokenTypes.DATA__RELATION)
            {
                String relationName = null;
                Object []tables = null;
                // Holds relation field names built from token sequences. For example, a name part,
                // a CHR__DOT token, a name part and then a CHR__COMMA token give "a.b".
                List fieldList = new ArrayList();

                for ( IASTNode part = (IASTNode)child.getFirstChild1(); part != null; part = (IASTNode)part.getNextSibling1() ) 
                {
                    if (part.getType() == ProgressParserTokenTypes.FOR) 
                    {
                       // If several FOR parts exist, the last one seen decides the tables.
                       tables = getForTables(part).toArray();
                    } else if (part.getType() == ProgressParserTokenTypes.RELATION__FIELDS)
                    {
                        IASTNode fieldPart;
                        StringBuilder fieldNameBuf = new StringBuilder();
                        for (fieldPart = (IASTNode)part.getFirstChild1(); fieldPart != null; fieldPart = (IASTNode)fieldPart.getNextSibling1())
                        {
                            if (fieldPart.getType() == ProgressParserTokenTypes.IDENTIFIER)
                            {
                                if (fieldPart.getName() != null)
                                {
                                    fieldNameBuf.append(fieldPart.getName());                                    
                                }
                            } else if (fieldPart.getType() == ProgressParserTokenTypes.CHR__DOT) 
                            {
                                fieldNameBuf.append(".");
                            } else if ((fieldPart.getType() == ProgressParserTokenTypes.CHR__COMMA) || (fieldPart.getType() == ProgressParserTokenTypes.CHR__RPAREN))
                            {
                                /* Add field to field list and reset the field name buffer : */
                                fieldList.add(fieldNameBuf.toString());
                                // A name is recorded only when a CHR__COMMA or CHR__RPAREN token follows it, and
                                // the buffer is cleared so the next field starts empty. Text after
                                // the last such token is not added.
                                fieldNameBuf.setLength(0);
                            }                            
                        }
                    } 
                    else if ((part.getType() == ProgressParserTokenTypes.IDENTIFIER) && (part.getFirstChild1() != null)) 
                    {
                        // The last name child that has a first child sets the relation name.
                        relationName = part.getFirstChild1().getText();
                    }
                }
                
                // A relation is kept only when exactly two tables were resolved and both are
                // TemptableDeclaration nodes. Unresolved name nodes or other counts are dropped
                // silently.
                if (tables != null && tables.length == 2) 
                {
                    if ((tables[0] instanceof TemptableDeclaration) && (tables[1] instanceof TemptableDeclaration)) 
                    {
                        // Passes false for unnamed relations, so hasUserProvidedName reports
                        // whether a name child was found.
                        Relation rel = new Relation(child, (relationName == null? false : true) );
                        newRelations.add(rel);    
                        rel.tt1 = (TemptableDeclaration) tables[0];
                        rel.tt2 = (TemptableDeclaration) tables[1];
                        rel.relColumnList = fieldList;
                    }
                }
            }
        }
        return newRelations;
    }
    
    public String getSerializeName() {
       // The lookup is retried on every call while no name has been found, because null is never
       // cached as a result.
       if ( serializeName == null ) {
           serializeName = retrieveSerializeName();
           if ( serializeName != null ) {
               return serializeName;
           }
       }
       return serializeName;
    }

    /**
     * Returns true if the dataset serialize hidden option present.
     */
    public boolean isSerializeHidden() {
        IASTNode child = getChild(ProgressParserTokenTypes.SERIALIZE__HIDDEN);
        if (child!= null) {
            return true;
        }
        return false;
    }

    private String retrieveSerializeName() {
        IASTNode child = this.getChild(ProgressParserTokenTypes.SERIALIZE__NAME);
        if (child != null) {
            IASTNode nextSibling1 = child.getNextSibling1();
            // The value is taken only from the sibling right after the SERIALIZE__NAME child, and only when
            // that sibling has type QUOTED__STRING and non-blank text.
            if (nextSibling1 != null && nextSibling1.getType() == ProgressParserTokenTypes.QUOTED__STRING) {
                String value = nextSibling1.getText();
                if (value != null && value.trim().length() > 0) {
                    // Drops the first and last character of the text. For example, the
                    // five-character text abcde becomes bcd.
                    value = value.substring(1, value.length()-1);
                    return value;
                }
            }
        }
        return null;
    }
    
}
