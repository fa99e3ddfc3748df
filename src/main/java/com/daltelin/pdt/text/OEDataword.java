/*
 * Answers lookup and completion queries about the database schemas an AVM owner has attached:
 * finding tables, fields and indexes by prefix, resolving database names or aliases, and
 * formatting a chosen schema element as insertion text. Every lookup starts from the owner's
 * schema references, found by database name ignoring case through getDatabaseSchema. A null or
 * empty database argument makes each search method call itself once per database and merge the
 * results. Descriptions come from a command run on the owner's runtime, and the caller blocks
 * until it answers. When the owner is null, lookups give null, empty results or an empty string.
 */
package com.daltelin.pdt.text;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IDatabaseAlias;
import com.daltelin.core.runtime.IDatabaseData;
import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseFieldKeyword;
import com.daltelin.pdt.project.connection.DatabaseKeyword;
import com.daltelin.pdt.project.connection.DatabaseTableKeyword;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class OEDataword implements IDatabaseContext {
	/**
	 * May be null; every method checks it before use and then acts as if no database were
	 * attached.
	 */
	private IAVMOwner avmOwner;
    /**
     *
     * @param oeproject
     * @deprecated Use the constructor that passes in the AVM owner itself; this one also makes sure the project's schema is loaded 
     */
    @Deprecated
    public OEDataword(IOpenEdgeProject oeproject) {
    	// The project itself becomes the owner, and for an OEProject the connection manager is
    	// also asked to make sure its schema is loaded, which the other constructor never does.
    	this.avmOwner = oeproject;
        DatabaseConnectionManager dbMgr = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
        if (oeproject instanceof OEProject)
        	dbMgr.checkSchemaLoaded((OEProject) oeproject);
    }

    /**
     * Takes the owner as given and loads nothing; the owner's schema references are read afresh on
     * every lookup.
     */
    public OEDataword(IAVMOwner avmOwner) {
		this.avmOwner = avmOwner;
	}

	/**
	 * Exact matching is the default: if the hint names a table exactly, only that table comes
	 * back.
	 */
	public Set<IDatabaseTable> searchDatawordTables(String db, String hint ) {
    	return searchDatawordTables(db, hint, true);
    }
    
    /**
     * Returns the database tables which match a partial name or prefix.
     * @param db The alias of the database whose tables are to be searched.  If null or empty, the tables of all databases will be searched.
     * @param hint The string to be matched.
     * @param matchExact If true and there is an exact match then only that match will be returned, if false, then all matches will be returned.  
     * @return A set containing the desired database tables
     */
    public Set<IDatabaseTable> searchDatawordTables(String db, String hint, boolean matchExact ) {
        IDatabaseTable tableKw;
        IDatabaseSchemaReference databaseContext;
        Set<IDatabaseTable> hits = new TreeSet<IDatabaseTable>();
        // The hint must not be null, since it is trimmed before any other check.
        hint = hint.trim();
        // With no database given, the search runs once per name from getDatabases and merges into
        // the sorted set; for databases sports and hr the result is the union, so an exact hit in
        // sports does not suppress prefix matches from hr.
        if (db == null || db.length() <= 0) {
        	for (String dbx : this.getDatabases()) {
        		hits.addAll(this.searchDatawordTables(dbx, hint, matchExact));
        	}
        	return hits;
        }
        // Matches the database name ignoring case, but not its aliases, so an alias finds nothing
        // here unless it equals the name.
        databaseContext = getDatabaseSchema(db);
        if (databaseContext != null) {
        	if (matchExact) {
        		tableKw = databaseContext.getSchemaRoot().getTable(hint);
        		// An exact hit returns an immutable one-element set instead of the sorted set, so
        		// callers must not add to the result.
        		if (tableKw != null) return Collections.singleton(tableKw);
        	}
        	hits.addAll(databaseContext.getSchemaRoot().getTables(hint));
        }
        // An unknown database yields the empty set.
        return hits;
    }

    public Set<IDatabaseField> searchDatawordFields(String db, String table, String hint ) {
        IDatabaseTable tableKw;
        IDatabaseSchemaReference databaseContext;
        Set<IDatabaseField> hits = new TreeSet<IDatabaseField>();
        hint = hint.trim();
        // Same per-database fan-out as the table search; the table name is tried in every
        // database.
        if (db == null || db.length() <= 0) {
        	for (String dbx : this.getDatabases()) {
        		hits.addAll(this.searchDatawordFields(dbx, table, hint));
        	}
        	return hits;
        }
        databaseContext = getDatabaseSchema(db);
        if (databaseContext != null) {
    		tableKw = databaseContext.getSchemaRoot().getTable(table);
    		// The table must be found by exact name through getTable; a table missing from this
    		// database leaves the result empty rather than failing.
    		if (tableKw != null) hits.addAll(tableKw.getFields(hint));
        }
        return hits;
    }

    public Set<IDatabaseIndex> searchDatawordIndexes(String db, String table, String hint ) {
        IDatabaseTable tableKw;
        IDatabaseSchemaReference databaseContext;
        Set<IDatabaseIndex> hits = new TreeSet<IDatabaseIndex>();
        hint = hint.trim();
        if (db == null || db.length() <= 0) {
        	for (String dbx : this.getDatabases()) {
        		hits.addAll(this.searchDatawordIndexes(dbx, table, hint));
        	}
        	return hits;
        }
        databaseContext = getDatabaseSchema(db);
        if (databaseContext != null) {
    		tableKw = databaseContext.getSchemaRoot().getTable(table);
    		// Indexes are filtered by the hint the same way fields are.
    		if (tableKw != null) hits.addAll(tableKw.getIndexes(hint));
        }
        return hits;
    }
    
    public String searchDbPrefix(String aliasName) {
    	// Gives the canonical database name for a name or any of its aliases, compared ignoring
    	// case; the first matching schema reference wins, and a null or empty argument or a
    	// missing owner gives null.
    	if (aliasName == null || "".equals(aliasName) || this.avmOwner == null) return null;
        for (IDatabaseSchemaReference schema : this.avmOwner.getDatabaseSchemaReferences()) {
        	if (schema.getDatabaseName().equalsIgnoreCase(aliasName)) return schema.getDatabaseName();
        	Iterator<IDatabaseAlias> iterator = schema.getAlias().iterator();
        	while (iterator.hasNext()) {
        		IDatabaseAlias da = iterator.next();
        		// An alias match still returns the database name, so alias sp of database sports
        		// resolves to sports.
        		if (da.getAlias().equalsIgnoreCase(aliasName)) return schema.getDatabaseName();
        	}
        }
    	return null;
    }


    /**
     * Is this symbol a database alias or name.
     *
     * @return if this keyword is a database prefix
     *
     */

    public boolean isDbPrefix(String aliasName) {
        if (searchDbPrefix(aliasName) != null) return true;
        return false;
    }

    public String getDataWordDescription(IDatabaseData dataword) {
    	return getDataWordDescription(dataword, false);
    }
    
    
    public String getDataWordDescription(IDatabaseData dataword, boolean index) {
        // A command runs only when there is an owner and its runtime is available; otherwise the
        // description is the empty string.
        if (this.avmOwner != null && avmOwner.getRuntime().isAvailable()) {
        	String params = dataword.getDataString(); 
        	// The index flag asks for index details by appending .INDEX, so a data string X is
        	// sent as X.INDEX.
        	if (index) params = params + ".INDEX";
            ProgressCommand progressCommand = new ProgressCommand("GetDatabaseDescription", 
            			params,  //$NON-NLS-1$
            			"com.daltelin.pdt.project.database.scope"); //$NON-NLS-1$
        	avmOwner.getRuntime().runProgressCommand(progressCommand);
        	String result = null;
            try {
                // Blocks the calling thread until the runtime answers; an interruption yields the
                // empty string instead of a result.
                progressCommand.waitforResult();
                result = progressCommand.getResult();
            }
            catch (InterruptedException e)  {
              result = "";
            }
            return result;
        }
        return "";
    }

    public String[] getDatabases() {
    	if (this.avmOwner != null) {
    		IDatabaseSchemaReference[] dsr = this.avmOwner.getDatabaseSchemaReferences();
	        // One entry per schema reference, in the owner's order.
	        String[] databaseNames = new String[dsr.length];
	        for (int i=0; i < dsr.length; i++) {
	        	databaseNames[i] = dsr[i].getDatabaseName(); 
	        }
	        return databaseNames;
    	}
    	return new String[0];
    }
    
    public String formatDataword(Object oekeyword, String hint, boolean ignoreHint) {
    	if (oekeyword == null) return null;
    	if (hint == null) return null;
    	// dbPrefixing adds a database prefix when the hint has none; dbexpansion replaces typed
    	// segments with full schema names.
    	boolean prependDatabase = OEPreferences.isTrue("dbPrefixing"); //$NON-NLS-1$
    	boolean expandDatawords = OEPreferences.isTrue("dbexpansion"); //$NON-NLS-1$
    	// Splitting on dots drops trailing empty segments, so hint sp. gives just [sp] and the
    	// table branch then uses the full table name.
    	String[] split = hint.split("\\.");
    	String originalDbPrefix = split[0];
    	// The typed first segment is kept as the prefix whenever it resolves as a database name or
    	// alias.
    	boolean hintHasDatabase = isDbPrefix(originalDbPrefix);
    	String dbname = null;
    	String tablename = null;
    	String fieldname = null;	
    	String full = ""; //$NON-NLS-1$
    	if (oekeyword instanceof DatabaseKeyword) {
    		// A database keyword is returned as the typed first segment, unchanged.
    		full = originalDbPrefix;
    	} else if (oekeyword instanceof DatabaseTableKeyword) {
        	IDatabaseTable table = (IDatabaseTable) oekeyword;
        	if (hintHasDatabase) dbname = originalDbPrefix;
        	else if (prependDatabase) dbname = this.getPreferedAlias(table.getDatabase());
        	else dbname = "";
        	// With expansion off, hint sp.cus for a table gives sp.cus from the typed segments;
        	// with expansion on or ignoreHint set it gives sp followed by the table's full name.
        	if (expandDatawords || ignoreHint) tablename = table.getTable();
        	else {
        		if (split.length > 1) tablename = split[1];
        		else tablename = table.getTable(); 
        	}
    		// A null or empty database name means no prefix and no leading dot.
    		if (dbname != null && !dbname.equals("")) full = dbname + ".";
        	
    		full += tablename;
    	} else if (oekeyword instanceof DatabaseFieldKeyword) {
        	IDatabaseField field = (IDatabaseField) oekeyword;
    		if (hintHasDatabase) dbname = originalDbPrefix;
        	else if (prependDatabase) dbname = this.getPreferedAlias(field.getDatabase());
        	else dbname = "";
        	if (expandDatawords || ignoreHint) fieldname = field.getField();
        	else {
        		// A field takes the typed third segment only when the hint has three parts, as in
        		// db.table.fi; the table part always comes from the field, never from the hint.
        		if (split.length > 2) fieldname = split[2];
        		else fieldname = field.getField();
        	}
    		if (dbname != null && !dbname.equals("")) full = dbname + ".";
        	full += field.getTable() + "." + fieldname;
    	}
    	// A keyword of any other type gives the empty string.
    	return full;
    }
    
    /**
     * Returns the first alias when it is non-empty; a database without a usable alias, or one not
     * among the owner's references, falls back to the name given, and null gives null.
     */
    public String getPreferedAlias (String databaseName) {
    	if (databaseName == null) return null;
    	IDatabaseSchemaReference database = this.getDatabaseSchema(databaseName);
    	if (database != null) {
    		List<IDatabaseAlias> alias = database.getAlias();
    		if (alias.size() > 0) {
    			String strAlias = alias.get(0).getAlias();
    			if (strAlias != null && !strAlias.equals(""))
    				return strAlias;
    		}
    	}
    	return databaseName;
    }
    
    
    /**
     * Case-insensitive match on database name only; a null name never matches, so the result is
     * null.
     */
    public IDatabaseSchemaReference getDatabaseSchema(String name) {
    	if (this.avmOwner != null) {
        	for (IDatabaseSchemaReference iDatabaseSchemaReference : this.avmOwner.getDatabaseSchemaReferences()) {
        		if (iDatabaseSchemaReference.getDatabaseName().equalsIgnoreCase(name))
        			return iDatabaseSchemaReference;
        	}
        	return null;		
    	}
    	return null;
    }
}
