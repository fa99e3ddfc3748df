/*
 * A field: a variable, a temp-table or database field, a parameter or a widget.
 */
package com.daltelin.pdt.core.ast.model;

import com.daltelin.pdt.core.ast.TypeName;

/**
 * A field declaration.
 */
public interface IField extends ISymbolDeclaration
{
	/** @return the data type node, or null */
	TypeName getDataType();

	/** @return the extent, 0 when not an array */
	int getExtent();

	String getColumnLabel();

	String getLabel();

	String getFormat();

	String getHelp();

	String getInitial();

	String getDecimals();

	String getDescription();

	/** @return the token type of the VIEW-AS widget, 0 when none */
	int getViewAs();

	String getViewAsString();

	boolean isCaseSensitive();

	boolean isMandatory();

	/** @return the node holding the field options, or null */
	IASTNode getFieldOptionsNode();
}
