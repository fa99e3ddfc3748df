/*
 * Builds highlight regions in the database color for buffer names in a compilation unit. It first
 * covers the identifier of each declared buffer, then each buffer reference that a
 * VisitorReference collects while walking the unit. Nodes carrying an include token are skipped,
 * and a null unit yields an empty list.
 */
package com.daltelin.pdt.text.editor.highlight;

import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.OESourceViewerConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;

public class BufferRefHighlighter extends HighLighter
{

	private TextAttribute ppAttribute;
	OESourceViewerConfiguration config = null;

	/**
	 * Buffer reference highlighter.
	 */
	public BufferRefHighlighter(OESourceViewerConfiguration config)
	{
		// database color attribute
		ppAttribute = OEPlugin.getDefault().getSharedTextColors().createTextAtt("databaseColor"); //$NON-NLS-1$
		this.config = config;
	}

	@Override
	public List<HighlightRegion> process(ICompilationUnit cu, IDocument doc, String cat)
	{
		List<HighlightRegion> result = new ArrayList<HighlightRegion>();
		HighlightRegion region = null;
		VisitorReference refVisitor = new VisitorReference();
		if (cu != null)
		{
			// find all buffer declarations
			for (BufferDeclaration bf : cu.getBuffers())
			{
				// Child IDENTIFIER holds the declared buffer name; declarations without it are skipped.
				Identifier bfIdent = (Identifier) bf.getChild(ProgressParserTokenTypes.IDENTIFIER);
				if (bfIdent != null)
				{
					// Declarations carrying an include token are left unhighlighted, as are such
					// references below.
					if (bfIdent.getIncludeToken() != null)
						continue;
					
					// The region offset is one less than the start position, so an identifier
					// starting at 11 yields a region at offset 10 with the identifier's length.
					region = new HighlightRegion(bfIdent.getStartPosition() - 1, bfIdent.getLength(), ppAttribute,
							doc, cat);
					result.add(region);
				}
			}

			// find all buffer reference
			cu.accept(refVisitor);
			// accept must run first, because getBufferRef returns what that walk collected.
			for (IASTNode node : refVisitor.getBufferRef())
			{
				// skip node with include token
				if (node != null && node.getIncludeToken() != null)
				{
					continue;
				}
				
				region = new HighlightRegion(node.getStartPosition() - 1, node.getLength(), ppAttribute, doc, cat);
				result.add(region);
			}

			return result;
		}
		return result;
	}

}
