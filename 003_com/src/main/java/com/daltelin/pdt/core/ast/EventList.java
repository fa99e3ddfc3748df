/*
 * The events of an ON statement (ON CHOOSE, LEAVE OF ...).
 */
package com.daltelin.pdt.core.ast;

/**
 * The events of an ON statement (ON CHOOSE, LEAVE OF ...).
 */
public class EventList extends ASTNode
{
	private static final long serialVersionUID = 1L;
}
