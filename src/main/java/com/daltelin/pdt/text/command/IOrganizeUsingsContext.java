package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

/** 
 * IOrganizeUsingsContext interface encapsulates the state of ICompilationUnit, IFile, 
 * IDocument entities.
 * 
 * @see IOrganizeUsingsProcessor
 */
public interface IOrganizeUsingsContext {
	/**
	 * Returns the IFile entity for the underlying file containing the compilation unit for this context.
	 * 
	 * @return Returns the IFile entity for the underlying file containing the compilation unit for this context.
	 * 
	 * @see {@link #getCompilationUnit()}
	 * @see {@link #getDocument()}
	 */
	public IFile getFile();
	
	/**
	 * Returns the model of the underlying source code.
	 * 
	 * @return Returns the model of the underlying source code.
	 * 
	 * @see {@link #getFile()}
	 * @see {@link #getDocument()}
	 */
	public ICompilationUnit getCompilationUnit();

	/**
	 * Returns the document the internal <code>ICompilationUnit</code> is generated against.
	 * 
	 * @return Returns the document that contains the source of the compilation unit.
	 * 
	 * @see {@link #getFile()}
	 * @see {@link #getCompilationUnit()}
	 */
	public IDocument getDocument();
}
