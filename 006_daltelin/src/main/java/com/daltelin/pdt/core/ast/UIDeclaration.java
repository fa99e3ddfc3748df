/*
 * Represents a UI widget declaration node in the syntax tree and answers the field interface for
 * it. The widget kind comes from scanning the direct children for one of eight token types, which
 * both toString and getWidgetType rely on. Every other field-attribute getter returns a fixed
 * null, 0 or false and reads nothing from the tree.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class UIDeclaration extends AbstractDeclarationStatement implements IField {

	private static final long serialVersionUID = 1L;

	public UIDeclaration() {
		super();
	}

	/**
	 * This node calls preVisit before visit and postVisit after the children. A false preVisit
	 * skips the node entirely, while postVisit still runs when visit declines the children or sets
	 * done.
	 */
	public void accept(ASTVisitor visitor) {
		if (visitor.done) {
			return;
		}
		if (!visitor.preVisit(this)) {
			return;
		}
		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren) {
			acceptChildren(visitor, this);
		}
		visitor.postVisit(this);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		// When getDeclarationType finds no match it returns -1 and falls to default, so the result
		// is just the name, e.g. "x" instead of "x:BUTTON" for type 223.
		switch (getDeclarationType()) {
		case 251:
			sb.append(":FRAME");
			break;
		case 223:
			sb.append(":BUTTON");
			break;
		case 252:
			sb.append(":BROWSE");
			break;
		case 528:
			sb.append(":RECTANGLE");
			break;
		case 589:
			sb.append(":MENU-ITEM");
			break;	
		case 522:
				sb.append(":SUB-MENU");
				break;	
		case 521:
			sb.append(":MENU");
			break;		
		case 278:
			sb.append(":IMAGE");
			break;
		default:
			break;
		}
		return sb.toString();
	}
	
	public int getDeclarationType() {
		// returns the token type of the first child that is a widget keyword
		IASTNode children = this.getFirstChild1(); 
		// Only direct children are checked, in sibling order, so the first matching child wins
		// when several are present.
		while(children != null)
		{
			if((children.getType() == 251) ||
					(children.getType() == 223) ||
					(children.getType() == 278) ||
					(children.getType() == 528) ||
					(children.getType() == 521) ||
					(children.getType() == 589) ||
					(children.getType() == 522) ||
					(children.getType() == 252))
				return children.getType();
			children = children.getNextSibling1();
		}
		return -1;
	}

	public int getWidgetType() {
		return getDeclarationType();
	}
	
	/**
	 * The remaining getters are fixed defaults, so callers of the field interface must cope with
	 * null and zero here.
	 */
	public TypeName getDataType() {
		return null;
	}

	public int getExtent() {
		return 0;
	}

	public String getColumnLabel() {
		return null;
	}

	public String getDecimals() {
		return null;
	}

	public boolean isCaseSensitive() {
		return false;
	}

	public IASTNode getFieldOptionsNode() {
		return null;
	}

	public String getFormat() {
		return null;
	}

	public String getHelp() {
		return null;
	}

	public String getInitial() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	public int getViewAs() {
		return 0;
	}

	public String getViewAsString() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public boolean isMandatory() {
		return false;
	}
}
