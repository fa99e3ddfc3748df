/*
 * Reads a temp-table declaration from its parse-tree children and serves its name, options, fields
 * and indexes from lazily built caches. On first request, createColumns gathers the declared
 * fields (children of type 132) and createIndexes gathers the indexes (type 148). Both also seed
 * the resolved lists with the same entries. resolve must then be called with a TemptableResolver.
 * resolveFields copies type name and extent into fields declared LIKE another field, and
 * resolveTable appends the columns and indexes of a LIKE table, which is either another temp-table
 * or a database table. Until resolve runs, the resolved lists hold the same entries as the
 * declared ones.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.model.IIndex;
import com.daltelin.pdt.core.ast.model.ITable;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemptableDeclaration  extends AbstractDeclarationStatement implements ITable
{
    private static final long serialVersionUID = 1L;
    
    public static final String EMPTY_STRING = "";
    
    /**
     * Guards publication of the column and index caches: the lists are built outside it and only
     * assigned inside it.
     */
    private Object lock = new Object();
    
    /**
     * Keyed by lower-cased field name, so getColumn ignores case; it is filled together with
     * columnList and resolvedColumns.
     */
    private Map<String, IField> columns = null; // must be synchronized
    private List<IField> columnList = null; // must be immutable before set
    private List<IIndex> indexList = null; // must be immutable before set
    /**
     * Starts as a copy of columnList; resolveTable replaces it with a longer list when a LIKE
     * table is found.
     */
    private List<IField> resolvedColumns = null;
    private List<IIndex> resolvedIndexes = null;
    /**
     * Volatile, and the list is fully built before it is assigned, so other threads see either
     * null or the complete list.
     */
    private volatile List<String> useIndexes = null; // must be immutable before set
    /**
     * These three caches stay null when nothing is found, so their getters scan the children again
     * on every such call.
     */
    private String tableName = null;
    private String serializeName = null;
    private String xmlNodeName = null;
  
    /**
     * @see com.daltelin.pdt.core.ast.model.IASTNode#accept(com.daltelin.pdt.core.ast.visitor.ASTVisitor)
     */
    @Override
    public void accept(ASTVisitor visitor)
    {
        // Visiting order: a done visitor stops at once; preVisit returning false skips the node
        // entirely, including postVisit; visit returning true lets the children be visited unless
        // the visitor finished meanwhile.
        if (visitor.done) return;
        if (!visitor.preVisit(this)) return;
        boolean visitChildren = visitor.visit(this);
        if (!visitor.done && visitChildren)
            acceptChildren(visitor, this);
        visitor.postVisit(this);
    }    
    
    @Override
    public String getTableName()
    {
        // Scans only first-level children; the name is the text of the first child of the first
        // node of type 144, e.g. a type-144 node whose first child reads ttOrder gives ttOrder.
        if (tableName == null)
        {
            IASTNode child =  getFirstChild1();
            while (child != null)
            {
                
                switch (child.getType())
                {
                    case 144:
                        child = child.getFirstChild1();
                        tableName =  child.getText();
                        return tableName;
                }
                
                child = child.getNextSibling1();
            }
        }
        return tableName;
    }
    
    /** 
     * @return Serialize Name if found, else null
     */
    public String getSerializeName()
    {
        if (serializeName == null)
        {
        	// The option's text sits in the string node right after a type-343 marker; a missing
        	// option is not cached.
        	serializeName = retrieveNodeName(343);
        	if (serializeName != null)
        	{
        		return serializeName;
        	}
        }
		return serializeName;
    }
    
    /** 
     * @return Xml Node Name if found else null
     */
    public String getXmlNodeName()
    {    	
        if (xmlNodeName == null)
        {
        	// Same lookup as getSerializeName, keyed on a type-342 marker.
        	xmlNodeName = retrieveNodeName(342);
        	if (xmlNodeName != null)
        	{
        		return xmlNodeName;
        	}
        }
		return xmlNodeName;
    }
    
	/**
	 * Returns the text of the type-50 node directly after the first first-level child of the given
	 * type, minus its first and last characters; null when the marker, the string node or
	 * non-blank text is missing.
	 */
	private String retrieveNodeName(int nodeType) {    	
    	IASTNode node =  getFirstChild1();
    	IASTNode requiredNode = null;        	
    	while (node != null) {
    		if(node.getType() == nodeType) {
    			requiredNode = node;
    			break;
    		}        
    		// The scan stops at the first field declaration, so a marker placed after the fields
    		// is never found.
    		node = node.getNextSibling1();
    		if (node instanceof FieldDeclaration) {
    			break;
    		}
    	}
    	if (requiredNode != null) {
    		IASTNode nextSibling1 = requiredNode.getNextSibling1();
    		// Get the sibling node for this node that is a String type. This contains 
    		// the name for the requiredNode.
    		if (nextSibling1 != null && nextSibling1.getType() == 50) {
    			// Example: a quoted ttData, 8 characters with its quotes, gives substring(1, 7) =
    			// ttData.
    			String value = nextSibling1.getText();
    			if (value != null && value.trim().length() > 0) {
    				// Ignore the first and last characters (quotes) 
    				String storeValue = value.substring(1, value.length() - 1);    		
    				return storeValue;
    			}	
    			
    		}
    	}
    	return null;
    } 

    /**
     * @return The unresolved field with the given name. Null
     *         is returned if no field matches. 
     */
    @Override
    public IField getColumn(String colName)
    {
        // A null name returns null before any cache is built; other names are lower-cased to match
        // the map keys, so NAME and name find the same field.
        if (colName == null) return null;
        if (columns == null)
        {
            createColumns();
        }
        return columns.get(colName.toLowerCase());
    }
    
    @Override
    public boolean isReferenceOnly()
    {
        // True as soon as any child of type 552 exists; its content is not read.
        IASTNode child = getChild(552);
        if (child != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * @return A list of declared fields. Fields in a like type
     *         and fields on a like table are not included.
     */
    @Override
    public List<IField> getColumns()
    {
        if (columnList == null)
        {
            createColumns();
        }
        // The view is read-only, so callers cannot change the cached list.
        return Collections.unmodifiableList(columnList);
    }
    
    /**
     * @return A list of resolved fields. Fields in a like type
     *         and fields on a like table are included in the
     *         list. Can return DatabaseColumn and FieldDeclarations. 
     */
    public List<IField> getResolvedColumns()
    {
        // Before resolve this holds the declared columns; after resolveTable the LIKE table's
        // columns follow them.
        if (resolvedColumns == null)
        {
            createColumns();
        }
        return Collections.unmodifiableList(resolvedColumns);
    }
        
    /**
     * @return A list of declared indexes. Indexes on a like table
     *         are not contained in the list. Only
     *         IndexDeclaration instances are included in the list.
     */
    @Override
    public List<IIndex> getIndexes()
    {
        // createIndexes builds both index lists at once, so either getter fills the other.
        if (indexList == null)
        {
            createIndexes();
        }
        return Collections.unmodifiableList(indexList);
    }
   
    /**
     * @return A list of resolved indexes. Indexes on a like table
     *         are included in the list. Can return
     *         DatabaseIndex and IndexDeclarations. 
     */
    public List<IIndex> getResolvedIndexes()
    {
        // Before resolve this holds the declared indexes; after resolveTable the LIKE table's
        // indexes are appended.
        if (resolvedIndexes == null)
        {
            createIndexes();
        }
        return Collections.unmodifiableList(resolvedIndexes);
    }

    /**
     * @return The USE-INDEX nodes, if none the returned list is
     *         empty.  
     */
    public List<String> getUseIndexes()
    {
        if (useIndexes == null)
        {
            // Collects getName of each first-level type-563 child in tree order; an empty result
            // is cached too, so later calls skip the scan.
            List<String> newIndexList = new ArrayList<String>();
            IASTNode child = getFirstChild1();
            while (child != null)
            {             
                if (child.getType() == 563)
                {
                    newIndexList.add(child.getName());
                }
                child = child.getNextSibling1();
            }
            useIndexes = newIndexList;
        }
        return Collections.unmodifiableList(useIndexes);
    }

    @Override
    public String toString()
    {
        return getTableName();
    }

    /**
     * @return the temp-table declaration type
     */
    @Override
    public int getDeclarationType()
    {
        return 338;
    }

    @Override
    public String getBeforeTable() {
        String beforeTabname = null;
        // The before-table name is the identifier under the node that follows the type-1165 child;
        // null if either node or the identifier is absent.
        IASTNode before_table = getChild(1165);
        if (before_table != null) {
            before_table.getNumberOfChildren();
            IASTNode beforeTabnameAST = before_table.getNextSibling1();
            if (beforeTabnameAST != null) {
                    IASTNode beforeTabNameIdfr = beforeTabnameAST.getFirstChild1();
                    if (beforeTabNameIdfr != null) {
                        beforeTabname = beforeTabNameIdfr.getText();
                    }
            }
        }
        return beforeTabname;
    }
    
    public String getLikeTable()
    {
        String likeTable = null;
        // Only a type-184 child that is a TableName counts; its name is the LIKE table that
        // resolveTable looks up.
        IASTNode likeTableNode = getChild(184);
        if (likeTableNode instanceof TableName)
        {
            likeTable = ((SchemaReference)likeTableNode).getName();
        }
        return likeTable;
    }

    /* (non-Javadoc)
     * @see com.daltelin.pdt.core.ast.model.ITable#getDescription()
     */
    @Override
    public String getDescription() {
        return null;
    }
    
    @Override
    public boolean isHidden()
    {
        return false;
    }

    @Override
    public String getNameSpaceURI() {
        // The URI is the text of the node right after the first-level type-340 token; null if
        // either is missing.
        IASTNode uriToken = getChildFirstLevel(340);
        if (uriToken != null) {
            IASTNode value = uriToken.getNextSibling1();
            if(value != null){
                return value.getText();
            }
        }
        return null;
    }

    @Override
    public String getNameSpacePrefix() {
        // Same layout as getNameSpaceURI, using a type-341 token.
        IASTNode prefixToken = getChildFirstLevel(341);
        if (prefixToken != null) {
            IASTNode value = prefixToken.getNextSibling1();
            if(value != null){
                return value.getText();
            }
        }
        return null;
    }

    /**
     * Create the character name space of fields contained in the temp table.
     */
    private void createColumns() 
    {
        // Builds into local collections and assigns them only once they are complete.
        Map<String, IField> newColumns = new HashMap<String, IField>();
        List<IField> newColumnList = new ArrayList<IField>();
        IASTNode child = getFirstChild1();
        while (child != null)
        {
            if (child.getType() == 132)
            {
                // A later field with the same lower-cased name replaces the earlier one in the
                // map, but both stay in the list.
                newColumns.put(child.getName().toLowerCase(), (IField)child);
                newColumnList.add((IField)child);
            }
            child = child.getNextSibling1();
        }
        synchronized(lock)
        {
            // If another call published first, this build is discarded, so the first published set
            // is kept and a resolved list is never reset here.
            if (columns != null)
            {
                return;
            }
            columns = newColumns;
            columnList = newColumnList;
            // A separate copy, so extending or replacing the resolved list leaves columnList
            // unchanged.
            resolvedColumns = new ArrayList<IField>(columnList);
        }
        
    }

    /**
     * Create the character name space of indexes contained in
     * the temp table.
     */
    private void createIndexes()
    {
        List<IIndex> newIndexList = new ArrayList<IIndex>();
        IASTNode child = getFirstChild1();
        while (child != null)
        {
            if (child.getType() == 148)
            {
                // Every type-148 child is cast to IndexDeclaration.
                IndexDeclaration idx = (IndexDeclaration)child;
                newIndexList.add(idx);
            }
            child = child.getNextSibling1();
        }
        synchronized(lock)
        {
            // Same first-publisher-wins rule as createColumns.
            if (indexList != null)
            {
                return;
            }
            indexList = newIndexList;
            resolvedIndexes = new ArrayList<IIndex>(indexList);
        }
    }
  
    /**
     * Resolve all the declarations (columns and indices) in the
     * temptable. 
     */
    public void resolve(TemptableResolver resolver)
    {
        // Fields are resolved first, so LIKE-field types are set on the declared fields before the
        // table step appends outside columns.
        resolveFields(resolver);
        resolveTable(resolver);
    }
    
    /**
     * Sets the resolved type name for each field in the temp-table 
     */
    private void resolveFields(TemptableResolver resolver) 
    {
        List<IField> declaredFields = getColumns();
        
        // Holds only fields already passed in this loop, so an unqualified LIKE can reach only a
        // field declared above it in the same table.
        Map<String, FieldDeclaration> fieldMap = new HashMap<String, FieldDeclaration>();
        for (IField field : declaredFields)
        {
            if (field instanceof FieldDeclaration)
            {
                FieldDeclaration fieldDeclaration = (FieldDeclaration)field;
                String likeFieldName = fieldDeclaration.getLike();
                if (likeFieldName != null)
                {
                    // Example: LIKE db.customer.name splits at the last dot into table db.customer
                    // and field name.
                    if (likeFieldName.contains("."))
                    {
                        int lastDot = likeFieldName.lastIndexOf('.');
                        String tableName = likeFieldName.substring(0, lastDot);
                        String fieldName = likeFieldName.substring(lastDot + 1);
                        
                        // A temp-table of that name takes priority; the database is asked only
                        // when the resolver returns no temp-table.
                        TemptableDeclaration likeTable = resolver.getResolvedTable(tableName);
                        if (likeTable != null)
                        {
                            // First, search temp-table (resolved columns is based on external references to other temp-tables)
                            IField matchingField = null;
                            // Searches the like table's resolved list, so columns it inherited
                            // from its own LIKE table also match; the first case-insensitive match
                            // wins.
                            for (IField likeTableField : likeTable.getResolvedColumns()) 
                            {
                                if (fieldName.equalsIgnoreCase(likeTableField.getName()))
                                {
                                    matchingField = likeTableField;
                                    break;
                                }
                            }
                            if (matchingField != null)
                            {
                                // A match of any other IField type leaves this field unresolved.
                                if (matchingField instanceof FieldDeclaration)
                                {
                                    FieldDeclaration matchingFieldDeclaration = (FieldDeclaration)matchingField;
                                    fieldDeclaration.setResolvedTypeName(matchingFieldDeclaration.getResolvedTypeName());
                                    fieldDeclaration.setResolvedExtent(matchingFieldDeclaration.getResolvedExtent());
                                }
                                else if (matchingField instanceof DatabaseColumn)
                                {
                                    DatabaseColumn matchingDbColum = (DatabaseColumn)matchingField;
                                    fieldDeclaration.setResolvedTypeName(matchingDbColum.getDataTypeName());
                                    fieldDeclaration.setResolvedExtent(matchingField.getExtent());
                                }
                            }
                        }
                        else
                        {
                            // Search for a DB table
                            IDatabaseTable dbTable = resolver.getMatchingDBTable(tableName);
                            if (dbTable != null)
                            {
                                IDatabaseField matchingDBField = null;
                                for (IDatabaseField dbField : dbTable.getFields()) 
                                {
                                    if (fieldName.equalsIgnoreCase(dbField.getField()))
                                    {
                                        matchingDBField = dbField;
                                        break;
                                    }
                                }
                                // With no matching database field, the type name and extent stay
                                // as they were.
                                if (matchingDBField != null)
                                {
                                    fieldDeclaration.setResolvedTypeName(matchingDBField.getDataType().getABLName(true));
                                    fieldDeclaration.setResolvedExtent(matchingDBField.getExtent());
                                }
                            }
                        }
                    }
                    else
                    {
                        // Lookup here is case-insensitive, like the qualified case that uses
                        // equalsIgnoreCase.
                        FieldDeclaration likeField = fieldMap.get(likeFieldName.toLowerCase());
                        // An earlier field whose own LIKE was not resolved passes on whatever
                        // resolved values it holds.
                        if (likeField != null)
                        {
                            fieldDeclaration.setResolvedTypeName(likeField.getResolvedTypeName());
                            fieldDeclaration.setResolvedExtent(likeField.getResolvedExtent());
                        }
                    }
                }

                // Registered only after its own LIKE is handled, so a field cannot resolve LIKE to
                // itself through this map.
                fieldMap.put(field.getName().toLowerCase(), fieldDeclaration);
            }
        }
    }
    
    /**
     * Resolve the fields to a given table. This can be an other
     * temp table or a DB table. This only do something if there is a 
     * like clause specified.
     */
    private void resolveTable(TemptableResolver resolver)
    {
        // Ensures the declared lists exist, since resolve may be the first call made on this
        // table.
        if (resolvedColumns == null)
            createColumns();
        
        if (resolvedIndexes == null)
            createIndexes();
        
        String likeTableName = getLikeTable();
        // Without a LIKE clause the resolved lists keep only the declared entries.
        if (likeTableName == null)
        {
            return;
        }
           
        // Works on copies and assigns them at the end, so a list already handed out is not
        // modified.
        List<IField> newResolvedColumns =  new ArrayList<IField>(resolvedColumns);
        List<IIndex> newResolvedIndexes =  new ArrayList<IIndex>(resolvedIndexes);
        
        // The LIKE table's resolved lists are used, so anything it inherited from its own LIKE
        // table is carried over too.
        TemptableDeclaration likeTable = resolver.getResolvedTable(likeTableName);
        if (likeTable != null) 
        {
            for (IField field : likeTable.getResolvedColumns())
            {
                newResolvedColumns.add(field);
            }
            for (IIndex index : likeTable.getResolvedIndexes())
            {
                newResolvedIndexes.add(index);
            }
        }
        else if (likeTable == null) 
        {
            // Search for a DB table
            IDatabaseTable dbTable = resolver.getMatchingDBTable(likeTableName);
          
            if (dbTable != null)
            {
                List<IDatabaseField> fields = dbTable.getFields();
                List<IDatabaseIndex> indexes = dbTable.getIndexes();
                for (IDatabaseField field : fields) 
                {
                    // Each database field and index is wrapped with this table as its owner.
                    newResolvedColumns.add(new DatabaseColumn(field, this));
                }
                for (IDatabaseIndex index : indexes) 
                {
                    newResolvedIndexes.add(new DatabaseIndex(index, this));
                }
            }
        }
        
        resolvedColumns = newResolvedColumns;
        resolvedIndexes = newResolvedIndexes;
    }
}
