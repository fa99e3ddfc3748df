package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.ast.model.IASTNode;

/**
 * Interface implemented by OpenDeclaration processors.
 */
public interface IOpenDeclarationProcessor {

	/**
	 * Request opening declaration at given offset into document of current editor. Returns true if declaration
	 * could be resolved and false otherwise.
	 */
	public boolean openDeclarationAtOffset(int offset);

	/**
	 * Request opening declaration at given ABL node object. Returns true if declaration
	 * could be resolved and false otherwise.
	 */
	public boolean openDeclaration(IASTNode node);
	
}
