/*
 * Temp-table declaration node that reads its name, options, columns, indexes and LIKE source from
 * its children and caches each result the first time it is asked for. Columns and indexes are kept
 * twice: the declared lists, and resolved lists that start as copies of them. resolve extends the
 * resolved lists with the fields and indexes of a LIKE table, which is either another temp-table
 * or a database table found through the resolver, and fills in the type and extent of fields
 * declared LIKE another field. A referenced temp-table contributes whatever its resolved lists
 * hold at that moment, so the order in which tables are resolved matters.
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

public class TemptableDeclaration extends AbstractDeclarationStatement implements ITable
{
	private static final long		serialVersionUID	= 1L;
	public static final String EMPTY_STRING           = ""; //$NON-NLS-1$

	/**
	 * Guards the one-time publication of the column and index caches built by createColumns and
	 * createIndexes.
	 */
	private Object					lock				= new Object();
	private volatile Map<String, IField>        columns             = null;
	private List<IField>			columnList			= null;
	private List<IIndex>			indexList			= null;

	private List<IField>			resolvedColumns		= null;
	private List<IIndex>			resolvedIndexes		= null;

	/**
	 * Cache for getUseIndexes; volatile so that a list assigned by one thread is seen by other
	 * threads.
	 */
	private volatile List<String>	useIndexes			= null;
	private String                  tableName           = null;   
	private String                  serializeName       = null;
	private String                  xmlNodeName			= null;
	
	public void accept(ASTVisitor visitor)
	{
		if (visitor.done) return;

		if (!visitor.preVisit(this))
		{
			return;
		}
		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren)
		{
			acceptChildren(visitor, this);
		}
		visitor.postVisit(this);
	}

	/**
	 * Finds the first direct child of type IDENTIFIER and caches the text of that child's first child; if
	 * no such child exists the name stays null and is searched for again on the next call.
	 */
	public String getTableName()
	{
		if(tableName  == null)
		{
			IASTNode child = this.getFirstChild1(); 
			while (child != null && child.getType() != ProgressParserTokenTypes.IDENTIFIER)
			{
				child = child.getNextSibling1();
			}
			if (child != null)
			{
				child = child.getFirstChild1();
				tableName = child.getText();
			}
		}
		return tableName;
	}

	/**
	 * Looks up the table-level value that follows a type-SERIALIZE__NAME node; a found value is cached, while
	 * a missing one is searched for again on every call.
	 */
	public String getSerializeName()
    {
        if(serializeName == null)
        {
        	serializeName = retrieveNodeName(ProgressParserTokenTypes.SERIALIZE__NAME);
            if(serializeName != null)
                return serializeName;
        }
        return serializeName;

    }
	
	/**
	 * Same lookup as getSerializeName, keyed on node type XML__NODE__NAME.
	 */
	public String getXmlNodeName()
	{
		if(xmlNodeName == null)
        {
			xmlNodeName = retrieveNodeName(ProgressParserTokenTypes.XML__NODE__NAME);
            if(xmlNodeName != null)
                return xmlNodeName;
        }
        return xmlNodeName;
	}
	
	/**
	 * Scans direct children, stopping at the first field declaration, for a node of the given
	 * type. It returns the text of the sibling after that node with the first and last characters
	 * removed, but only if that sibling is of type QUOTED__STRING and not blank; for example, "ttOrder"
	 * written with quotes gives ttOrder.
	 */
	private String retrieveNodeName(int nodeType)
	{
		IASTNode node = this.getFirstChild1();
		IASTNode requiredNode = null;
		while (node != null)
		{
			if (node.getType() == nodeType)
			{
				requiredNode = node;
				break;
			}
			node = node.getNextSibling1();
			if(node instanceof FieldDeclaration)
			{
				// if field declaration stop as we are interested only in 
				//  table level XML_NODE_NAME and SERIALIZE_NAME.
				break;
			}
		}
		if (requiredNode != null)
		{
			IASTNode nextSibling1 = requiredNode.getNextSibling1();
			if (nextSibling1 != null && nextSibling1.getType() == ProgressParserTokenTypes.QUOTED__STRING)
			{
				String value = nextSibling1.getText();
				if (value != null && value.trim().length() > 0)
				{
					// strip the surrounding quotes
					value = value.substring(1, value.length() - 1);
					return value;
				}
			}
		}
		return null;
    }
	
	
	/**
	 * Lookup is case-insensitive because the keys are lower-cased names; only declared columns are
	 * searched, not those added by resolve.
	 */
	public IField getColumn(String colName)
	{
		if (colName == null)
		{
			return null;
		}
		if (columns == null)
		{
			createColumns();
		}
		return columns.get(colName.toLowerCase());
	}
	
    /**
     * Returns true if temp table is Referenceonly and
     * false if it is newly define temp table.
     * Here Referenceonly means temp table which is declared
     * by using reference-only keyword.
     */
	public boolean isReferenceOnly()
	{
		// The presence of a child of type REFERENCE__ONLY is what marks the table as reference-only.
		IASTNode child = getChild(ProgressParserTokenTypes.REFERENCE__ONLY);
		if (child != null)
		{
			return true;
		}
		return false;
	}
	
	
	public List<IField> getColumns()
	{
		if (columnList == null)
		{
			createColumns();
		}
		return Collections.unmodifiableList(columnList);
	}

	/**
	 * Before resolve this holds only the declared columns; afterwards it also holds the columns of
	 * the LIKE table.
	 */
	public List<IField> getResolvedColumns()
	{
		if (resolvedColumns == null)
		{
			createColumns();
		}
		return Collections.unmodifiableList(resolvedColumns);
	}

	public List<IIndex> getIndexes()
	{
		if (indexList == null)
		{
			createIndexes();
		}
		return Collections.unmodifiableList(indexList);
	}

	public List<IIndex> getResolvedIndexes()
	{
		if (resolvedIndexes == null)
		{
			createIndexes();
		}
		return Collections.unmodifiableList(resolvedIndexes);
	}

	/**
	 * Collects, in order, the names of all direct children of type USE__INDEX; the list is built once and
	 * cached, even when it is empty.
	 */
	public List<String> getUseIndexes()
	{
		if (useIndexes == null)
		{
			List<String> newIndexList = new ArrayList<String>();
			IASTNode child = this.getFirstChild1();
			while (child != null)
			{
				if (child.getType() == ProgressParserTokenTypes.USE__INDEX)
				{
					newIndexList.add(child.getName());
				}
				child = child.getNextSibling1();
			}
			useIndexes = newIndexList;
		}
		return Collections.unmodifiableList(useIndexes);
	}

	/**
	 * Node text representation
	 */
	public String toString()
	{
		return this.getTableName();
	}

	public int getDeclarationType()
	{
		return ProgressParserTokenTypes.TEMP__TABLE;
	}
	
	/**
	 * Takes the sibling after the type-BEFORE__TABLE child and returns its first child's text, or its own
	 * text if it has no child; returns null if either node is missing.
	 */
	public String getBeforeTable()
	{
		String beforeTabname = null;
		IASTNode before_table = this.getChild(ProgressParserTokenTypes.BEFORE__TABLE);
		if(before_table != null)
		{
			before_table.getNumberOfChildren();
			IASTNode beforeTabnameAST = before_table.getNextSibling1();
			if(beforeTabnameAST != null)
			{
				IASTNode beforeTabNameIdfr = beforeTabnameAST.getFirstChild1();
				if(beforeTabNameIdfr == null)
				{
					return beforeTabnameAST.getText();
				}
				beforeTabname = beforeTabNameIdfr.getText();
			}
		}
		return beforeTabname;
	}
	
	/**
	 * Prefers the name of a type-TABLE__NAME child that is a TableName; otherwise it uses the text of the
	 * sibling after a type-LIKE child, and returns null if neither is present.
	 */
	public String getLikeTable()
	{
		String likeTable = null;
		
		IASTNode likeTableNode = getChild(ProgressParserTokenTypes.TABLE__NAME);
		if (likeTableNode instanceof TableName)
		{
			likeTable = ((TableName)likeTableNode).getName();
		}
		if (likeTable == null)
		{
			IASTNode likeKeyword = getChild(ProgressParserTokenTypes.LIKE);
			if (likeKeyword != null)
			{
				IASTNode tblName = likeKeyword.getNextSibling1();
				if (tblName != null)
				{
					likeTable = tblName.getText();
				}
			}
		}
		return likeTable;
	}

	public String getDescription()
	{
		return null;
	}

	public boolean isHidden()
	{
		return false;
	}
	
	/**
	 * Looks only at first-level children; the value is the text of the node after the type-NAMESPACE__URI
	 * token, returned as written.
	 */
	public String getNameSpaceURI()
	{
		IASTNode uriToken = this.getChildFirstLevel(ProgressParserTokenTypes.NAMESPACE__URI);
		if (uriToken != null)
		{
			IASTNode value = uriToken.getNextSibling1();
			if (value != null)
			{
				return value.getText();
			}
		}		
		return null;
	}

	/**
	 * Same lookup as getNameSpaceURI, keyed on the type-NAMESPACE__PREFIX token.
	 */
	public String getNameSpacePrefix()
	{
		IASTNode prefixToken = this.getChildFirstLevel(ProgressParserTokenTypes.NAMESPACE__PREFIX);
		if (prefixToken != null)
		{
			IASTNode value = prefixToken.getNextSibling1();
			if (value != null)
			{
				return value.getText();
			}
		}
		return null;
	}
	/**
	 * The map and list are built outside the lock; if another thread has already published
	 * columns, the new ones are discarded, so every caller sees one consistent set. Keys are
	 * lower-cased names, so when two fields differ only in case, the later one wins in the map
	 * while both stay in the list.
	 */
	private void createColumns()
	{
		Map<String, IField> newColumns = new HashMap<String, IField>();
		List<IField> newColumnList = new ArrayList<IField>();
		IASTNode child = this.getFirstChild1();

		while (child != null)
		{
			if (child.getType() == ProgressParserTokenTypes.FIELD__DECLARATION)
			{
				newColumns.put(child.getName().toLowerCase(), (IField) child);
				newColumnList.add((IField) child);
			}
			child = child.getNextSibling1();
		}
		// Make sure some other thread hasn't created it
		synchronized (lock)
		{
			if (columns != null)
			{
				return;
			}
			columns = newColumns;
			columnList = newColumnList;

			// The resolved list starts as a copy so that resolveTable can replace it without
			// touching the declared list.
			resolvedColumns = new ArrayList<IField>(columnList);
		}
	}

	/**
	 * Same build-then-publish pattern as createColumns, applied to children of type INDEX__DECLARATION.
	 */
	private void createIndexes()
	{
		List<IIndex> newIndexList = new ArrayList<IIndex>();
		IASTNode child = this.getFirstChild1();
		while (child != null)
		{
			if (child.getType() == ProgressParserTokenTypes.INDEX__DECLARATION)
			{
				IndexDeclaration idx = (IndexDeclaration) child;
				newIndexList.add(idx);
			}
			child = child.getNextSibling1();
		}

		// Make sure some other thread hasn't created it
		synchronized (lock)
		{
			if (indexList != null)
			{
				return;
			}
			indexList = newIndexList;
			resolvedIndexes = new ArrayList<IIndex>(indexList);
		}
	}
	
	/**
	 * Fields are resolved before the table, so field LIKE references are matched against the
	 * declared columns before the table-level LIKE copies are appended.
	 */
	public void resolve(TemptableResolver resolver)
	{
		resolveFields(resolver);
		resolveTable(resolver);
	}

	/**
	 * fieldMap holds only the fields already visited, so an unqualified LIKE can refer to an
	 * earlier field of this table but not to a later one; keys are lower-cased names, so that match
	 * is case-insensitive.
	 */
	private void resolveFields(TemptableResolver resolver)
	{
		List<IField> declaredFields = getColumns();
		Map<String, FieldDeclaration> fieldMap = new HashMap<String, FieldDeclaration>();

		for (IField field : declaredFields)
		{
			if (field instanceof FieldDeclaration)
			{
				FieldDeclaration fieldDeclaration = (FieldDeclaration) field;
				String likeFieldName = fieldDeclaration.getLike();

				if (likeFieldName != null)
				{
					// A qualified name is split at its last dot, so "db.customer.name" gives table
					// "db.customer" and field "name"; a resolved temp-table is tried before a
					// database table.
					if (likeFieldName.contains("."))
					{
						int lastDot = likeFieldName.lastIndexOf('.');
						String tableName = likeFieldName.substring(0, lastDot);
						String fieldName = likeFieldName.substring(lastDot + 1);

						TemptableDeclaration likeTable = resolver.getResolvedTable(tableName);
						if (likeTable != null)
						{
							IField matchingField = null;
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
								if (matchingField instanceof FieldDeclaration)
								{
									FieldDeclaration matchingFieldDeclaration = (FieldDeclaration) matchingField;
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
						// check if there is a match with another field defined
						// in the temp-table
						FieldDeclaration likeField = fieldMap.get(likeFieldName.toLowerCase());
						if (likeField != null)
						{
							fieldDeclaration.setResolvedTypeName(likeField.getResolvedTypeName());
							fieldDeclaration.setResolvedExtent(likeField.getResolvedExtent());
						}
						else
						{
							// check if there is a match with any database
							// columns
							IDatabaseField dbField = resolver.getDatabaseField(likeFieldName);
							if (dbField != null)
							{
								fieldDeclaration.setResolvedTypeName(dbField.getDataType().getABLName(true));
								fieldDeclaration.setResolvedExtent(dbField.getExtent());
							}
						}
					}
				}

				// The field is recorded after it is resolved, so later fields declared LIKE this
				// one copy its resolved type.
				fieldMap.put(field.getName().toLowerCase(), fieldDeclaration);
			}
		}
	}

	/**
	 * The resolved lists are replaced with fresh copies rather than changed in place, so lists
	 * returned earlier by getResolvedColumns or getResolvedIndexes keep their old contents.
	 */
	private void resolveTable(TemptableResolver resolver)
	{
		if (resolvedColumns == null)
		{
			createColumns();
		}
		if (resolvedIndexes == null)
		{
			createIndexes();
		}

		String likeTableName = getLikeTable();
		if (likeTableName == null)
		{
			return; // No properties to copy in
		}

		// The copies start from the current resolved lists; a matching temp-table is preferred
		// over a database table of the same name, and with neither the copies replace the lists
		// unchanged.
		List<IField> newResolvedColumns = new ArrayList<IField>(resolvedColumns);
		List<IIndex> newResolvedIndexes = new ArrayList<IIndex>(resolvedIndexes);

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
		else
		{
			// Check whether there is a DatabaseTable that matches
			IDatabaseTable dbTable = resolver.getMatchingDBTable(likeTableName);
			if (dbTable != null)
			{
				List<IDatabaseField> fields = dbTable.getFields();
				List<IDatabaseIndex> indexes = dbTable.getIndexes();

				for (IDatabaseField field : fields)
				{
					// Database fields are wrapped as DatabaseColumn objects owned by this table;
					// resolveFields in other tables handles that type when copying a field's type
					// and extent.
					newResolvedColumns.add(new DatabaseColumn(field, this));
				}

				// It is possible to add indexes only if an explict index
				// wasn't defined
				if (newResolvedIndexes.size() == 0)
				{
					for (IDatabaseIndex index : indexes)
					{
						newResolvedIndexes.add(new DatabaseIndex(index, this));
					}
				}
			}
		}

		this.resolvedColumns = newResolvedColumns;
		this.resolvedIndexes = newResolvedIndexes;
	}
}
