/*
 * A reconcile step receives its document and monitor through setters, and each reconcile call then
 * passes the changed region, the compilation unit and a monitor.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public interface IReconcilingTask
{

	void setDocument(IDocument document);

	void setProgressMonitor(IProgressMonitor monitor);
	
	void reconcile(IRegion region, ICompilationUnit compilationUnit, IProgressMonitor monitor);
}
