/*
 * Resolves a list of temp-table declarations, then answers name lookups against them and against
 * the database context. resolve must run before getResolvedTable, because resolve is what fills
 * the lowercase-keyed map. It also calls each table's own resolve with this resolver, so a table
 * can use the lookups while it resolves. The database lookups return null when no database context
 * was available.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Resolves temp-tables and matches table names against database tables
 */
public final class TemptableResolver {

    private final IDatabaseContext dbcontext;
    private final List<TemptableDeclaration> ttables;
    private final Map<String, TemptableDeclaration> tableMap = new HashMap<String, TemptableDeclaration>();
    
    public TemptableResolver(IASTContext astContext, List<TemptableDeclaration> ttables) {
        this.dbcontext = astContext == null ? null : astContext.getDatabaseContext();
        this.ttables = ttables;
    }
    
    public void resolve() {
        
        for (TemptableDeclaration ttable : ttables) {
            ttable.resolve(this);

            String tableName = ttable.getName();
            
            if (tableName != null) {
                // Keys are lowercase, so lookups ignore case; a later table with the same name
                // replaces an earlier one.
                tableMap.put(tableName.toLowerCase(), ttable);    
            }
        }
            
    }

    /**
     * Both groups are greedy, so the split happens at the last dot: a.b.c gives database a.b and
     * table c.
     */
    private static final String DB_TABLE_NAME_REGEX = "(.*)\\.(.*)";
    private static final Pattern DB_TABLE_NAME_PATTERN = Pattern.compile(DB_TABLE_NAME_REGEX);
    
    public IDatabaseTable getMatchingDBTable(String tableName) {
        IDatabaseTable dbTable;
        if (tableName == null || dbcontext == null) {
            return null;
        }

        String db_searchTableName = tableName;
        String db_searchDatabaseName = null;
        
        Matcher matcher = DB_TABLE_NAME_PATTERN.matcher(tableName);
        if (matcher.matches()) {
            // qualified name: database.table
            db_searchDatabaseName = matcher.group(1);
            db_searchTableName = matcher.group(2);
        }                 
        
        // Searches with allDatabases false; a name without a dot searches with a null database
        // name.
        Set<IDatabaseTable> dwt = dbcontext.searchDatawordTables(db_searchDatabaseName, db_searchTableName, false);
        for (Iterator<IDatabaseTable> iterator = dwt.iterator(); iterator.hasNext();) {
            dbTable = iterator.next();
            // The first candidate whose table name equals the searched name, ignoring case, is
            // returned.
            if (db_searchTableName.equalsIgnoreCase(dbTable.getTable())
                    || dbTable.getDatabase().equalsIgnoreCase(db_searchDatabaseName)
                    && dbTable.getTable().equals(db_searchTableName)) 
            {
                return dbTable;
            }
        }
        
        // Prefix matching is tried only when there is a single candidate, e.g. cust matches
        // customer only when customer is the sole result.
        if (dwt.size() != 1) {
            return null;
        }
        
        for (IDatabaseTable databaseTable : dwt) {
            // a single candidate may also match an abbreviated table name
            if ( databaseTable.getTable().toLowerCase().startsWith(db_searchTableName.toLowerCase())
                 || databaseTable.getDatabase().equalsIgnoreCase(db_searchDatabaseName) &&
                    databaseTable.getTable().toLowerCase().startsWith(db_searchTableName.toLowerCase()) ) 
            {
                return databaseTable;
            }
        }

        return null;
    }

    public TemptableDeclaration getResolvedTable(String name) {
        if (name == null) {
            return null;
        }
        return tableMap.get(name.toLowerCase());
    }

    /**
     * Finds a database field by its unqualified name in any table of the database context.
     */
    public IDatabaseField getDatabaseField(String fieldName) {
        if (fieldName == null || dbcontext == null) {
            return null;
        }
        // Results are filtered to the first field whose name equals fieldName ignoring case, so a
        // field with a longer name is never returned.
        for (IDatabaseField field : dbcontext.searchDatawordFields(null, null, fieldName)) {
            if (fieldName.equalsIgnoreCase(field.getField())) {
                return field;
            }
        }
        return null;
    }

}
