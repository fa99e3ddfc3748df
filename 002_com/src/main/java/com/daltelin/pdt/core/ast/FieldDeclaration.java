/*
 * Models a field declaration whose type name and extent can be overridden through the protected
 * setters. getResolvedTypeName and getResolvedExtent prefer those values and fall back to the
 * declared data type and extent, and toString renders the result.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/*******************************************************************************
 * FieldDeclaration
 * 
 */
public class FieldDeclaration extends VariableDeclaration {

    public static final long serialVersionUID = 1L;
    
    /**
     * Null until set, which means the declared type or extent is used instead.
     */
    private String resolvedTypeName;
    private Integer resolvedExtent; 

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

    public int getDeclarationType() {       
        return 351;  
    } 
    
    public int getWidgetType() {
        return getViewAs();
    }
    
    public SchemaReference getLikeSchemaReference() {
        // Assumes any type-170 child is a SchemaReference; otherwise the cast fails.
        return (SchemaReference) getChild(170);
    } 
    
    protected void setResolvedTypeName(String name) {
        this.resolvedTypeName = name;
    }

    protected void setResolvedExtent(Integer extent) {
        this.resolvedExtent = extent;
    }

    public String getResolvedTypeName() {
        if (resolvedTypeName != null) {
            return resolvedTypeName;
        } else {
            TypeName tn = getDataType();
            if (tn != null) {
                return tn.getName();
            } else {
                return null;
            }
        }
    }

    protected int getResolvedExtent() {
        if (resolvedExtent != null) {
            return resolvedExtent;
        } else {
            return getExtent();
        }
    }

    /**
     * Example: name qty, resolved type integer and extent 3 give qty - integer[3]. A negative
     * extent gives qty - integer[], and a null type leaves out the dash part.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getName());

        // type
        String typeName = getResolvedTypeName();
        if (typeName != null) {
            sb.append(" - ");
            sb.append(typeName);
        }

        // extent: 0 means no extent, a negative value is shown as "[]"
        int extent = getResolvedExtent();
        if (extent != 0) {
            sb.append('[');
            if (extent > 0) {
                sb.append(extent);
            }
            sb.append(']');
        }

        return sb.toString();
    }
}
