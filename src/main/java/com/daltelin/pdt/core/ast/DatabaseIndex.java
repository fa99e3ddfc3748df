/*
 * Adapts an IDatabaseIndex into the IIndex model. The constructor turns each index field name into
 * an IndexDeclaration.IndexColumn so that the index looks like an index declared in source. The
 * flags answer false and getTable answers null, so only the name and the column list carry data.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IIndex;
import com.daltelin.pdt.core.ast.model.ITable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseIndex extends AbstractDeclaration implements IIndex {

    private static final long serialVersionUID = 1L;

    private IDatabaseIndex index;
    
    private List<IndexDeclaration.IndexColumn> columnList;

    public DatabaseIndex(IDatabaseIndex index, IASTNode parent) {
        this.index = index;
        setParent(parent);
        setType(ProgressParserTokenTypes.INDEX__DECLARATION);
        // Columns keep the order in which getIndexFields returns them. Each column has only its
        // name set.
        List<IndexDeclaration.IndexColumn> indexCols = new ArrayList<IndexDeclaration.IndexColumn>();
        for (String indexField: index.getIndexFields()) {
            IndexDeclaration.IndexColumn indexCol = new IndexDeclaration.IndexColumn();
            indexCol.setName(indexField);
            indexCols.add(indexCol);
        }
        // Built once at construction and wrapped read-only, so callers of getColumnList cannot
        // change it.
        columnList = Collections.unmodifiableList(indexCols);
    }

    @Override
    public int getDeclarationType() {
        return ProgressParserTokenTypes.INDEX__DECLARATION;
    }

    @Override
    public boolean isWordIndex() {
        return false;
    }

    @Override
    public boolean isPrimary() {
        return false;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

    @Override
    public boolean isAbbreviated() {
        return false;
    }

    @Override
    public boolean isAscending() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public List getColumnList() {
        return columnList;
    }
    
    @Override
    public ITable getTable() {
        return null;
    }
    
    @Override
    public String getName() {
        return index.getIndex();
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append(' ');
        // The column list's appearance here depends on the toString of the list and its
        // IndexColumn elements.
        sb.append(getColumnList());
        return sb.toString();
    }
    
}
