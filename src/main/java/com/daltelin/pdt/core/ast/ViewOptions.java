/*
 * The VIEW-AS phrase of a field.
 */
package com.daltelin.pdt.core.ast;

/**
 * The VIEW-AS phrase of a field.
 */
public class ViewOptions extends ASTNode
{
	private static final long serialVersionUID = 1L;
}
