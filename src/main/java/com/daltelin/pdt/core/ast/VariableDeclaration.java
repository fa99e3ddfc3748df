/*
 * Models a variable declaration node and answers the field interface by reading its subtree. Data
 * type and extent come from TYPE__NAME and EXTENT children, while the other attributes come from a
 * FIELD__OPTIONS child that getFieldOptionsNode finds and caches. Each option getter calls
 * getFieldOptionsNode first, then searches that node. Most getters store what they find in a
 * field, so a later call that finds nothing returns the earlier value. isUnknownIntial reports
 * false until getInitial has run.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class VariableDeclaration extends AbstractDeclaration implements IField {

	private static final long serialVersionUID = 1L;
	/**
	 * Results remembered by the option getters; the empty string is what a getter returns when its
	 * option was never found.
	 */
	private String format = "";
	private String label = "";
	private String help = "";
	private String colLabel = "";
	private String decimals = "";
	private String initial = null;
	private boolean isUnknownInitial = false;
	private int viewas = -1; // -1 means not set.
	private IASTNode fieldOptions = null;

	public VariableDeclaration() {
		super();
	}

	public void accept(ASTVisitor visitor) {
		if (visitor.done) {
			return;
		}
		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren) {
			acceptChildren(visitor, this);
		}
	}

	public int getDeclarationType() {
		return ProgressParserTokenTypes.VARIABLE;
	}

	/**
	 * Example: name x with type INTEGER and an extent of 3 gives "x - INTEGER[3]", and an EXTENT
	 * with no usable number (-1) gives "x - INTEGER[]".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		TypeName tn = getDataType();
		if (tn != null) {
			sb.append(" - ");
			sb.append(tn.getName());
		}
		int extent = getExtent();
		if (extent != 0) {
			sb.append('[');
			if (extent > 0) sb.append(extent);
			sb.append(']');
		}
		return sb.toString();
	}

	public TypeName getDataType() {
		return (TypeName) getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME);
	}

	/**
	 * Result codes: 0 for no EXTENT node, -1 for an EXTENT without a number literal or with a
	 * literal Integer.parseInt rejects, otherwise the parsed size, e.g. "10" gives 10.
	 */
	public int getExtent() {
		IASTNode extent = getChild(ProgressParserTokenTypes.EXTENT);
		if (extent == null) return 0;
		IASTNode number = extent.getChild(ProgressParserTokenTypes.NUMBER__LITERAL);
		if (number == null) return -1;
		int i = -1;
		try {
			i = Integer.parseInt(number.getName());
		} catch (NumberFormatException e) {
		}
		return i;
	}

	public String getFormat() {
		getFieldOptionsNode();
		if (fieldOptions != null) {
			for (IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				if (child.getType() == ProgressParserTokenTypes.FORMAT) {
					// Assumes the first child is a quoted literal of at least two characters and
					// strips its first and last character, so "x(8)" in quotes becomes x(8); the
					// loop stops at the first FORMAT child.
					format = child.getFirstChild1().getText();
					format = format.substring(1, format.length() - 1);
					break;
				}
			}
		}
		return format;
	}

	public String getHelp() {
		getFieldOptionsNode();
		if (fieldOptions != null) {
			for (IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				if (child.getType() == ProgressParserTokenTypes.HELP) {
					help = child.getFirstChild1().getText();
					help = help.substring(1, help.length() - 1);
					break;
				}
			}
		}
		return help;
	}

	/**
	 * Returns null when there is no options node or no INITIAL/INIT node; INITIAL is preferred when both
	 * exist.
	 */
	public String getInitial() {
		getFieldOptionsNode();
		if (fieldOptions != null) {
			StringBuilder sb = new StringBuilder();
			IASTNode init = fieldOptions.getChild(ProgressParserTokenTypes.INITIAL);
			if (init == null)
				init = fieldOptions.getChild(ProgressParserTokenTypes.INIT);
			if (init != null) {
				for (IASTNode child = init.getFirstChild1(); child != null; child = child.getNextSibling1()) {
					// A SYSTEM__VALUE child contributes its inner value: a quoted string without
					// its quotes, a date literal rebuilt from its children's text, anything else
					// by name; a CHR__QUESTION value also sets isUnknownInitial. Any other child
					// adds its raw text, and all parts are joined with no separator.
					if (child.getType() == ProgressParserTokenTypes.SYSTEM__VALUE) {
						IASTNode valnode = child.getFirstChild1();
						if (valnode.getType() == ProgressParserTokenTypes.CHR__QUESTION) {
							isUnknownInitial = true;
						}
						String initial = valnode.getName();
						if (valnode.getType() == ProgressParserTokenTypes.QUOTED__STRING) {
							sb.append(initial.substring(1, initial.length() - 1));
						}
						else
						// append the text of every child of this value node
						if (valnode.getType() == ProgressParserTokenTypes.DATE__LITERAL) {
							for(IASTNode childNode : valnode.getChildren()) {
                                if (childNode != null)
                                {
                                    sb.append(childNode.getText());
                                }
                            }							
						}
						else {
							sb.append(initial);
						}
					}
					else {
						sb.append(child.getText());
					}
				}
				// The local declared inside the loop is out of scope here, so this assigns the
				// field, which keeps the value for later calls.
				initial = sb.toString();
			}
		}
		return initial;
	}

	public boolean isUnknownIntial() {
		return isUnknownInitial;
	}

	public int getViewAs() {
		getFieldOptionsNode();
		if (fieldOptions != null) {
			// only the first-level VIEW-AS node is considered
			final IASTNode vnode = fieldOptions.getChildFirstLevel(ProgressParserTokenTypes.VIEW__AS);
			if (vnode != null && vnode.getFirstChild1() != null) {
				// Stores the token type of the VIEW-AS node's first child, not its text; stays -1
				// when no such node was ever found.
				viewas = vnode.getFirstChild1().getType();
			}
		}
		return viewas;
	}

	public String getViewAsString() {
		getFieldOptionsNode();
		if (fieldOptions != null) {
			// only the first-level VIEW-AS node is considered
			final IASTNode vnode = fieldOptions.getChildFirstLevel(ProgressParserTokenTypes.VIEW__AS);
			// Returns the whole VIEW-AS node rendered by toCode, and only when it has at least one
			// child.
			if (vnode != null && vnode.getFirstChild1() != null) { return vnode.toCode(); }
		}
		return null;
	}

	public String getLike() {
		getFieldOptionsNode();
		if (fieldOptions != null) {
			final IASTNode vnode = fieldOptions.getChildFirstLevel(ProgressParserTokenTypes.LIKE);
			// Returns the name of the LIKE node's first child, or null when there is no LIKE node
			// or it has no child; nothing is cached.
			if (vnode != null && vnode.getFirstChild1() != null) { return vnode.getFirstChild1().getName(); }
		}
		return null;
	}

	public String getLabel() {
		getFieldOptionsNode();
		if (fieldOptions != null) {
			for (IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				if (child.getType() == ProgressParserTokenTypes.LABEL) {
					label = child.getFirstChild1().getText();
					label = label.substring(1, label.length() - 1);
					break;
				}
			}
		}
		return label;
	}

	public boolean isCaseSensitive() {
		getFieldOptionsNode();
		boolean caseSensitive = false;
		if (fieldOptions != null) {
			IASTNode csNode = fieldOptions.getChildFirstLevel(ProgressParserTokenTypes.CASE__SENSITIVE);
			// Counts as case sensitive unless the keyword directly follows a NOT node, which
			// negates it.
			caseSensitive = csNode != null && (csNode.getPrevSibling() == null || csNode.getPrevSibling().getType() != ProgressParserTokenTypes.NOT);
		}
		return caseSensitive;
	}

	public IASTNode getFieldOptionsNode() {
		// Caches the first FIELD__OPTIONS child; when none exists the search repeats on every call.
		if (fieldOptions == null) {
			for (IASTNode child = getFirstChild1(); child != null; child = child.getNextSibling1()) {
				if (child.getType() == ProgressParserTokenTypes.FIELD__OPTIONS) {
					fieldOptions = child;
					break;
				}
			}
		}
		return fieldOptions;
	}

	public String getColumnLabel() {
		getFieldOptionsNode();
		if (fieldOptions != null) {
			for (IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				if (child.getType() == ProgressParserTokenTypes.COLUMN__LABEL) {
					colLabel = child.getFirstChild1().getText();
					colLabel = colLabel.substring(1, colLabel.length() - 1);
					break;
				}
			}
		}
		return colLabel;
	}

	public String getDecimals() {
		getFieldOptionsNode();
		if (fieldOptions != null) {
			for (IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				if (child.getType() == ProgressParserTokenTypes.DECIMALS) {
					// Unlike the other text options, the decimals text is kept as is, without
					// stripping its first and last character.
					decimals = child.getFirstChild1().getText();
					break;
				}
			}
		}
		return decimals;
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
