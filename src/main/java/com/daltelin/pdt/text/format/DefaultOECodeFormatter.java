package com.daltelin.pdt.text.format;

import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.format.gatherer.ControlStatementFormatGatherer;
import com.daltelin.pdt.text.format.gatherer.ICodeFormatGatherer;
import com.daltelin.pdt.text.format.gatherer.IndentationFormatGatherer;

import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

/**
 * Handles the format of the document using the AST based formatters.
 */

public class DefaultOECodeFormatter extends OECodeFormatter {

	/**
	 * The region is kept as given; a null or empty region means the whole document is formatted,
	 * as decided per node by FormatterUtil.isValidRegion.
	 */
	public DefaultOECodeFormatter(IDocument document, IRegion region) {
		super(document, region);
	}

	@Override
	public boolean formatDocument(Map<String, String> preferences) {
		ICompilationUnit root = getCompilationUnit(document);
		return collectAndApplyChanges(root, preferences);
	}

	/**
	 * Collect and apply all formating changes 
	 * @param root
	 * @param preferences
	 * @return <code>false</code> if applying the changes failed, otherwise <code>true</code>
	 */
	private boolean collectAndApplyChanges(ICompilationUnit root, Map<String, String> preferences) {
		// A document that does not support rewrite sessions is left unchanged, yet the method
		// still reports success.
		if (document instanceof IDocumentExtension4) {
			IDocumentExtension4 doc4 = null;
			DocumentRewriteSession session = null;
			try {
				doc4 = (IDocumentExtension4) document;
				// A sequential rewrite session batches the edits so listeners see one change
				// instead of one per replaced range.
				session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				// Collect and apply changes related to control statements. The Changes to control statements category affects the content. So, we will collect and apply the changes together.
				TextEdit edits = collectControlStatementEdits(root, preferences);
				// Applying the control statement edits here changes offsets, so the tree in root
				// no longer matches the text after this line.
				edits.apply(document);
				// Collect and apply the indentation changes after applying Control statements changes. It will reflect the changes after applying Control statements changes as well.
				applyIndentationFormatting(document, preferences);
			} catch (MalformedTreeException | BadLocationException e) {
				// Only the message is logged; the document may already hold the control statement
				// edits when the indentation step fails.
				OECommonServicesPlugin.log("com.daltelin.pdt.text", e.getMessage());
				return false;
			} finally {
				// The session is only started when the cast succeeded, so a non-null session also
				// means doc4 is set.
				if (session != null)
					doc4.stopRewriteSession(session);
			}
		}
		return true;
	}
	
	private void applyIndentationFormatting(IDocument document, Map<String, String> preferences) throws MalformedTreeException, BadLocationException {
		// A fresh tree is built from the edited text rather than reusing root, whose positions
		// were taken before the control statement edits.
		ICompilationUnit root = createCompilationUnit(document);
		TextEdit edits = collectIndentEdits(root, preferences);
		edits.apply(document);
	}

	private ICompilationUnit createCompilationUnit(IDocument document) {
		return ASTManager.getASTManager().createAST(document, new PropathASTContext(Propath.EMPTY_PROPATH), new NullProgressMonitor(), 0, 8);
	}

	/**
	 * Gathers the indentation changes for each line.
	 * 
	 * @param root ICompilationUnit
	 * @param preferences FormatterPreferences 
	 * @return indentation changes
	 */
	private TextEdit collectIndentEdits(ICompilationUnit root, Map<String, String> preferences) {
		ICodeFormatGatherer gatherer = new IndentationFormatGatherer(document, preferences);
		return gatherer.getFormatChanges(root, region);
	}
	
	/**
	 * Gathers the control statement formatting changes
	 * 
	 * @param root ICompilationUnit
	 * @param preferences FormatterPreferences
	 * @return control statement edits
	 */
	private TextEdit collectControlStatementEdits(ICompilationUnit root, Map<String, String> preferences) {
		ICodeFormatGatherer gatherer = new ControlStatementFormatGatherer(document, preferences);
		return gatherer.getFormatChanges(root, region);
	}
}
