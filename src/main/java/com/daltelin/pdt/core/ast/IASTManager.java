/*
 * The AST manager: builds the syntax trees of sources (documents, files, readers, strings) and
 * keeps the trees of connected documents current.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTListener;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.codedom.CompileUnit;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builds and caches syntax trees.
 */
public interface IASTManager
{
	/** @return the current full tree of a connected source, or null */
	ICompilationUnit getAST(Object doc);

	ICompilationUnit getAST(Object doc, long timeout);

	ICompilationUnit getAST(Object doc, long timeout, int dlevel);

	ICompilationUnit getDocumentSyncAST(Object doc, boolean createIfRequired, IASTContext astcontext, int expand,
			IProgressMonitor monitor);

	ICompilationUnit getDocumentSyncAST(Object doc, boolean createIfRequired, IASTContext astcontext, int expand,
			IProgressMonitor monitor, int dlevel);

	/**
	 * Parses the source.
	 *
	 * @param input a document, file, reader or string
	 * @param expand 1 to expand include files
	 */
	ICompilationUnit createAST(Object input, IASTContext astcontext, IProgressMonitor monitor, int expand);

	/** @param dlevel 1 for the skeleton, 8 for the full tree with preprocessing */
	ICompilationUnit createAST(Object input, IASTContext astcontext, IProgressMonitor monitor, int expand, int dlevel);

	ICompilationUnit createAST(Object input, IASTContext astcontext, IProgressMonitor monitor, int expand, int dlevel,
			boolean caching);

	CompileUnit getCodeDOM(Object doc);

	IASTInfo getLock(Object input);

	/** Starts keeping the tree of the source */
	boolean connect(Object doc);

	void disconnect(Object doc);

	boolean addASTListener(IASTListener listener, Object doc);

	void removeASTListener(IASTListener listener, Object doc);

	void dispose();
}
