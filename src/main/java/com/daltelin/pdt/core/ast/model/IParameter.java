/*
 * A parameter of a procedure, function, method or event.
 */
package com.daltelin.pdt.core.ast.model;

/**
 * A parameter declaration.
 */
public interface IParameter extends IField
{
	/** @return the mode token type (INPUT, OUTPUT, INPUT-OUTPUT, RETURN) */
	int getMode();

	int getPosition();

	void setPosition(int position);
}
