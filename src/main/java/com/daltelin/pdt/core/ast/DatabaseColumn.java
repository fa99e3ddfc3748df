/*
 * Adapts an IDatabaseField from the runtime into the IField model so that a database column can
 * sit in the syntax tree under a given parent. Only the column label, extent and data type name
 * are read from the wrapped field. Every other IField attribute answers null, false or 0.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;

public class DatabaseColumn extends AbstractDeclaration implements IField {

    private static final long serialVersionUID = 1L;

    private IDatabaseField field;

    public DatabaseColumn(IDatabaseField field, IASTNode parent) {
        this.field = field;
        setParent(parent);
        // The node type and the declaration type use the same constant.
        setType(ProgressParserTokenTypes.FIELD__DECLARATION);
    }

    @Override
    public int getDeclarationType() {
        return ProgressParserTokenTypes.FIELD__DECLARATION;
    }

    @Override
    public String getColumnLabel() {
        return field.getField();
    }

    /**
     * No TypeName is built here. Callers that need the type as text use getDataTypeName instead.
     */
    @Override
    public TypeName getDataType() {
        return null;
    }

    @Override
    public String getDecimals() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getExtent() {
        return field.getExtent();
    }

    @Override
    public IASTNode getFieldOptionsNode() {
        return null;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public String getHelp() {
        return null;
    }

    @Override
    public String getInitial() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public int getViewAs() {
        return 0;
    }

    @Override
    public String getViewAsString() {
        return null;
    }

    @Override
    public boolean isCaseSensitive() {
        return false;
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(field.getField());
        sb.append(" - ");
        sb.append(getDataTypeName());
        // Extent 0 adds no brackets, a positive extent shows its count and a negative one shows
        // empty brackets. For example, field x of type T with extent 3 gives "x - T[3]", and with
        // extent -1 it gives "x - T[]".
        int extent = getExtent();
        if (extent != 0) {
            sb.append('[');
            if (extent > 0) {
                sb.append(extent);
            }
            sb.append(']');
        }
        return sb.toString();
    }
    
    public String getDataTypeName() {
        return field.getDataType().getABLName(true);
    }
    
}
