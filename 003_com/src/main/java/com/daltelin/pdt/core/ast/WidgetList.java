/*
 * A list of widgets in a UI statement.
 */
package com.daltelin.pdt.core.ast;

/**
 * A list of widgets in a UI statement.
 */
public class WidgetList extends ASTNode
{
	private static final long serialVersionUID = 1L;
}
