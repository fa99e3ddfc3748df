package com.daltelin.pdt.text.format;

import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.preferences.format.FormatterPreferences;

import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Abstract class for the formatting classes that implement different types of formatter.
 */

public abstract class OECodeFormatter {
	
	// The document to be formatted.
	protected IDocument document;
	
	// The selection region to be formatted.
	protected IRegion region;
	
	/**
	 * @param document document which needs formatted
	 * @param region the region to be formatted
	 */
	public OECodeFormatter(IDocument document, IRegion region) {
		// Both values are stored as given; subclasses read these fields directly.
		this.document = document;
		this.region = region;
	}

	/**
	 * Starts formatting of the given document as per the specified preferences.
	 * 
	 * @param preferences
	 * @return <code>true</code> if format is successful<br>
	 * <code>false</code> if format is not successful
	 */
	public boolean format(Map<String, String> preferences) {
		return formatDocument(preferences);
	}
	
	/**
	 * Starts formatting of the given document as per the specified preferences.
	 * 
	 * @param preferences
	 * @return <code>true</code> if format is successful<br>
	 * <code>false</code> if format is not successful
	 */
	public abstract boolean formatDocument(Map<String, String> preferences);

	/**
	 * Starts formatting of the given document as per the saved preferences.
	 * @return <code>true</code> if format is successful<br>
	 * <code>false</code> if format is not successful
	 */
	public final boolean format() {
		// Reads the saved preferences on each call, so changes take effect on the next format.
		return formatDocument(FormatterPreferences.getFormatterPreferences());
	}
	
	/**
	 * @param document
	 * @return ICompilationUnit
	 * Returns AST unit object for a document if already exists or create and return the new one.
	 */
	protected ICompilationUnit getCompilationUnit(IDocument document) {
		// An existing tree for the document is reused when present; otherwise a new one is parsed
		// with an empty propath.
		ICompilationUnit root = ASTManager.getASTManager().getAST(document, -1L);
		if (root != null) {
			return root;
		}
		root = ASTManager.getASTManager().createAST(document, new PropathASTContext(Propath.EMPTY_PROPATH), 
				new NullProgressMonitor(), 0, 8);
		return root;
	}

}
