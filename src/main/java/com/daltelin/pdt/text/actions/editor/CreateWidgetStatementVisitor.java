/*
 * Walks an AST and records, for each variable declared with a handle or widget-handle data type,
 * the name of the widget created on it. A declaration enters the map with an empty type. A later
 * CREATE__WIDGET statement on that name replaces the empty type with the name of the statement's
 * second child. Because the lookup needs the key, a create statement is recorded only if its
 * handle's declaration was visited first.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.Statement;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.HashMap;
import java.util.Map;

/**
 * ASTVisitor to find the widget definitions by handle like: Example: button1 .
 * 
 */
public class CreateWidgetStatementVisitor extends ASTVisitor
{
    /**
     * Keyed by handle name; an empty value means the handle was declared but no create statement
     * for it has been seen yet.
     */
    private Map<String, String> widHndleToTypeMap = new HashMap<String, String>();
    
    public Map<String, String> getWidgetHandleToTypeMap()
    {
        return widHndleToTypeMap;
    }
    
    public boolean visit(Identifier node)
    {
        if (node.getParent() instanceof IStatement)
        {
            if (node.getParent() instanceof VariableDeclarationStatement
                    && isWidgetHandle((VariableDeclarationStatement)node.getParent()))
            {
                // A repeated declaration of the same name resets its value to empty.
                widHndleToTypeMap.put(((VariableDeclarationStatement)node.getParent()).getName(), "");
            }
            // a statement of token type CREATE__WIDGET on a known handle: the second child holds the widget type
            else if (node.getParent() instanceof Statement
                    && widHndleToTypeMap.keySet().contains(node.getName())
                    && node.getParent().getType() == ProgressParserTokenTypes.CREATE__WIDGET
                    && node.getParent().getChildren().size() > 2)
            {
                IASTNode widgetTypeNode = node.getParent().getChildren().get(1);
                widHndleToTypeMap.put(node.getName(), widgetTypeNode.getName());
            }
        }
        // Returning true keeps the visitor descending into child nodes.
        return true;
    }
    
    private boolean isWidgetHandle(VariableDeclarationStatement declaration)
    {
        // if data type token is widget-handle or handle
        IASTNode dataType = getTypeNode(declaration);
        if (dataType != null
                && (dataType.getType() == ProgressParserTokenTypes.WIDGET__HANDLE || dataType.getType() == ProgressParserTokenTypes.HANDLE))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the first child of the declaration's TYPE__NAME child, or null when there is no such
     * child.
     */
    private IASTNode getTypeNode(IASTNode node)
    {
        // TYPE__NAME is the token type of the data type child
        TypeName dataType = (TypeName)node.getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME);
        if (dataType != null)
        {
            return (IASTNode)dataType.getFirstChild();
        }
        return null;
    }
}
