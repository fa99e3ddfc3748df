/*
 * AST node for a declaration of a user-interface widget, exposed through the IField interface.
 * accept follows the visitor's pre-visit, visit, children and post-visit protocol.
 * getDeclarationType finds the widget kind among the node's direct children, and toString uses it
 * to build a name:KIND label. The IField getters return fixed empty values.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class UIDeclaration extends AbstractDeclarationStatement implements IField {

	private static final long serialVersionUID = 1L;
	/**
     * Accepts a visitor for ASTvisitor
     * @see com.daltelin.pdt.core.ast.model.IASTNode#accept(com.daltelin.pdt.core.ast.visitor.ASTVisitor)
     */
    public void accept(ASTVisitor visitor) {
        // A visitor that has already finished skips this node entirely, postVisit included.
        if (visitor.done)
        {
            return;
        }

        boolean visitChildren = false;
        // postVisit runs whenever preVisit accepted the node, even if visit set done.
        if (visitor.preVisit(this))
        {

            // Pass to visitor.
            visitChildren = visitor.visit(this);

            // done is checked again because visit may have finished the traversal.
            if (!visitor.done && visitChildren)
            {
                acceptChildren(visitor, this);
            }

            visitor.postVisit(this);
        }
    }
    
    public String toString() {
    	// For a node named f1 with a FRAME child this yields "f1:FRAME". When getDeclarationType
    	// returns -1, the name is returned alone.
    	StringBuffer buf = new StringBuffer();
    	buf.append(getName());
    	switch (getDeclarationType()) {
			case ProgressParserTokenTypes.FRAME:
				buf.append(":FRAME");
				break;
			case ProgressParserTokenTypes.BUTTON:
				buf.append(":BUTTON");
				break;
			case ProgressParserTokenTypes.BROWSE:
				buf.append(":BROWSE");
				break;
			case ProgressParserTokenTypes.IMAGE:
				buf.append(":IMAGE");
				break;
			case ProgressParserTokenTypes.MENU:
				buf.append(":MENU");
				break;
			case ProgressParserTokenTypes.SUB__MENU:
				// The token name SUB__MENU is shown with a hyphen, as SUB-MENU.
				buf.append(":SUB-MENU");
				break;
			case ProgressParserTokenTypes.MENU__ITEM:
				buf.append(":MENU-ITEM");
				break;
			case ProgressParserTokenTypes.RECTANGLE:
				buf.append(":RECTANGLE");
				break;
			default:
				break;
		}
    	
    	return buf.toString();
    }
    
    /**
     * Scans only the direct children, from the first child along its siblings. It returns the type
     * of the first one that is one of the eight widget kinds, or -1 if none is found.
     */
    public int getDeclarationType() {    	
    	IASTNode child = getFirstChild1();
    	while(child != null) {
    		// frame, button, image, rectangle, menu, menu-item, sub-menu, browse
    		if (child.getType() == ProgressParserTokenTypes.FRAME ||
    			child.getType() == ProgressParserTokenTypes.BUTTON ||
    			child.getType() == ProgressParserTokenTypes.IMAGE ||
    			child.getType() == ProgressParserTokenTypes.RECTANGLE ||
    			child.getType() == ProgressParserTokenTypes.MENU ||
    			child.getType() == ProgressParserTokenTypes.MENU__ITEM ||
    			child.getType() == ProgressParserTokenTypes.SUB__MENU ||
    			child.getType() == ProgressParserTokenTypes.BROWSE) {
    			return child.getType();
			}
    		child = child.getNextSibling1();
    	}
    	return -1;
    }
    /**
     * Same value as getDeclarationType, including -1 when no widget kind is found.
     */
    public int getWidgetType(){
            return getDeclarationType();
    }
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getDataType()
	 */
	public TypeName getDataType() {
		// None of the IField getters from here down read the node. Each returns a fixed null, 0 or
		// false, so callers must treat those as absent values.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getExtent()
	 */
	public int getExtent() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getColumnLabel()
	 */
	public String getColumnLabel() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getDecimals()
	 */
	public String getDecimals() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getDescription()
	 */
	public String getDescription() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#isCaseSensitive()
	 */
	public boolean isCaseSensitive() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getFieldOptionsNode()
	 */
	public IASTNode getFieldOptionsNode() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getFormat()
	 */
	public String getFormat() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getHelp()
	 */
	public String getHelp() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getInitial()
	 */
	public String getInitial() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getLabel()
	 */
	public String getLabel() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getViewAs()
	 */
	public int getViewAs() {
		// Always 0, like getExtent, whatever the declaration contains.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#getViewAsString()
	 */
	public String getViewAsString() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IField#isMandatory()
	 */
	public boolean isMandatory() {
		return false;
	}

}
