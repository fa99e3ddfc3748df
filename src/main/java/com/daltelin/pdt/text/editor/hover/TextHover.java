/*
 * Eclipse text-hover entry point for the ABL editor. getHoverRegion picks the span under the
 * mouse, and getHoverInfo turns it into HTML-style text. getHoverInfo works only in default,
 * include or SpeedScript partitions. It locates the AST token at the region, lets
 * HelpProviderManager choose a help provider for that token, and returns the provider's help with
 * newlines turned into line-break tags. Any exception is logged and produces no hover.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.editor.IOESourceViewerActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Point;

public class TextHover implements ITextHover {

	private final IOESourceViewerActionsDataProvider configuration;
	/**
	 * Built from the same configuration; supplies the AST and picks the provider for each token.
	 */
	private final HelpProviderManager manager;

	public TextHover(IOESourceViewerActionsDataProvider configuration) {
	    this.configuration = configuration;
	    this.manager = new HelpProviderManager(configuration);
    }

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		if(configuration == null)
		    return null;
		
		try {
		    IDocument doc= this.configuration.getDocument();
			ITypedRegion part= doc.getPartition(hoverRegion.getOffset());
			String type = part.getType();
			// Any other partition type gives no hover; the SpeedScript type is compared ignoring
			// case.
			if (!IDocument.DEFAULT_CONTENT_TYPE.equals(type) && !ABLPartitionScanner.PROGRESS_INCLUDE.equals(type)
					&& !"org.eclipse.wst.html.SCRIPT.language.SPEEDSCRIPT".equalsIgnoreCase(type))
				return null;
		    
			ICompilationUnit cu = manager.getAST(false);
			if(cu == null) return null;
			
			// The token is located at the hover offset plus one, with the region length.
			IASTToken node = cu.locateToken(hoverRegion.getOffset()+1, hoverRegion.getLength(), true, false);
			if(node == null)
			{
				return null;
			}
			
			// for this node type use the grandchild node, if there is one
		    if( node.getType() == ProgressParserTokenTypes.METHOD__CALL ) {
		        // Falls back to the original node when either the first child or that child's
		        // first child is missing.
		        final IASTNode grandChildNode = ((IASTNode)node).getFirstChild1() != null ? ((IASTNode)node).getFirstChild1().getFirstChild1() : null;
		        node = grandChildNode != null ? grandChildNode : node;
		    }

			final IABLContext context = this.configuration.getABLContext();
			
			IHelpProvider helpProvider = manager.getHoverHelpProvider(context, node, hoverRegion, cu);
			
			if(helpProvider == null)
			    return null;
			    
			IHelpContext hc = helpProvider.getHelpContext(node);
			if(hc == null || hc.getHoverHelp() == null)
			    return null;
				
			// Converting newlines to line-break tags keeps multi-line help broken into lines when
			// it is shown as HTML.
			return hc.getHoverHelp().replace("\n", "<br>");
						
		} catch (Exception  e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		Point selection= textViewer.getSelectedRange();
		// An offset inside the current selection makes the whole selection the region; e.g.
		// selection (10, 5) covers offsets 10 to 14, so offset 12 returns Region(10, 5) while
		// offset 15 returns an empty region at 15.
		if (selection.x <= offset && offset < selection.x + selection.y)
			return new Region(selection.x, selection.y);
		return new Region(offset, 0);
	}

}
