package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

/**
 * Holds the new name, the declaration and the node the rename was started from; every field stays
 * null until its setter is called.
 */
public class RenameInfo 
{
	private String newName;
	private ISymbolDeclaration declarationNode;	
	private IASTNode sourceNode;

	/**
	 * @return the newName
	 */
	public String getNewName() {
		return newName;
	}

	/**
	 * @param newName the newName to set
	 */
	public void setNewName(String newName) {
		this.newName = newName;
	}

	/**
	 * @return the sourceNode
	 */
	public IASTNode getSourceNode() {
		return sourceNode;
	}

	/**
	 * @param sourceNode the sourceNode to set
	 */
	public void setSourceNode(IASTNode sourceNode) {
		this.sourceNode = sourceNode;
	}

	/**
	 * @return the declaration
	 */
	public ISymbolDeclaration getDeclarationNode() {
		return declarationNode;
	}

	/**
	 * @param declaration the declaration to set
	 */
	public void setDeclarationNode(ISymbolDeclaration declaration) {
		this.declarationNode = declaration;
	}
}
