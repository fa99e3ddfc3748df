/*
 * Produces one editor hyperlink for the ABL reference at a document offset, using the parsed
 * compilation unit of the editor's document. setEditor must be called first: it stores the editor
 * and registers this detector as a reconcile listener, so aboutToBeReconciled turns detection off
 * and reconciled turns it back on. detectHyperlinks first takes the region of a suitable AST node
 * at the offset, then lets a preprocessor reference inside the token at that offset replace or
 * clear that region. The result is wrapped in an OEURLHyperlink bound to the editor, and dispose
 * unregisters the listener and drops the editor.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.pp.PPToken;
import com.daltelin.core.pp.PPUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.LabelReference;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.reconciler.ABLReconcileEvent;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.URLHyperlinkDetector;

/**
 * Hyperlink detector for ABL references. Links are only detected when the AST is
 * synchronized with the document; while a reconcile is running the detector is disabled
 * until the reconcile is done.
 */
public class OEHyperlinkDetector extends URLHyperlinkDetector implements IABLReconcilingListener
{
    /* The associated editor. */
    protected IOESourceEditorActionsDataProvider editor;

    /**
     * Shared between the reconcile callbacks and detectHyperlinks; it is public, so code outside
     * this class can also flip it.
     */
    public boolean enableHyperlink = true;

    /**
     * Returns null rather than an empty array whenever there is nothing to link, including while a
     * reconcile is running or when any exception is raised.
     */
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
    {

        if (enableHyperlink == false) {
            return null;
        }

        // Requires setEditor to have run; editor is dereferenced here without a null check.
        IDocument doc = editor.getDocument();
        if (doc == null)
            return null;

        // Only a synchronized tree is used, because node positions from a tree built for older
        // text would not line up with the current document.
        ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, -1L);
        if (cu == null || !cu.isSynchronized())
            return null;
        
        try
        {
            Region linkRegion = null;

            int offset = region.getOffset();

            // The lookup adds 1 to the document offset and the region below subtracts 1 again, so
            // node positions are handled as one greater than document offsets.
            IASTNode node = cu.locateNode(offset + 1, 0);
            if (node != null)
            {
                // Attach hyperlink on ref nodes and any node with PPTokens.
                if (node instanceof Identifier || node instanceof IncludeReference || node instanceof LabelReference
                        || node.getPPToken() != null)
                {
                    int start = node.getStartPosition() - 1;
                    int len = node.getLength();

                    if (node.isPPToken())
                    {
                        // For a preprocessor node the token's column and length replace the node
                        // bounds; for example column 11 and length 5 give start 10, and only
                        // offsets 10 to 15 are accepted.
                        start = node.getPPToken().getColumn() -1;
                        len = node.getPPToken().getTokenLength();

                        // Require the offset to lie within the preprocessor token.
                        if (offset < start || offset > (start + len))
                            return null;
                    }

                    linkRegion = new Region(start, len);
                }
            }

            // Find preprocessor references within the token.
            IASTToken token = cu.locateToken(offset, 1, true);
            // This step runs even when a node region was found, so a preprocessor token with
            // content always decides the final region.
            if (token != null && PPUtil.isPreprocessorTokenWithContent(token) && cu.getPPBlock() != null)
            {
                int index = offset - (token.getColumn() - 1); // index relative to the token text
                
                // Range and name are both found from the index inside the token text; a missing
                // name clears the region, including one taken from an AST node above.
                linkRegion = PPUtil.findPPNameRange(token.getText(), index); 
                String name = PPUtil.findPPNameAt(token.getText(), index);
                if (name == null)
                {
                    linkRegion = null;
                }
                else
                {
                    // The name must also resolve to a reference in the unit's preprocessor block
                    // at this offset; otherwise no link is produced.
                    PPToken ppTok = cu.getPPBlock().getPPReference(name, offset);
                    if (ppTok == null) // no preprocessor reference with that name at this offset
                        linkRegion = null;
                }

                // Adjust link region to doc level (for detector consumer).
                if (linkRegion != null)
                    linkRegion = new Region(linkRegion.getOffset() + token.getColumn() -1, linkRegion.getLength());
            }

            if (linkRegion == null)
                return null;
            // The link carries an empty URL string and gets the editor, so it depends on the
            // editor rather than the URL.
            OEURLHyperlink hyperlink =  new OEURLHyperlink(linkRegion, "");;
            hyperlink.setEditor(editor);
            
            return new IHyperlink[] { hyperlink };
            
        }
        catch (Exception e)
        {
            // Any failure is logged under the text plug-in id and the method falls through to
            // return null.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }

        return null;
    }

    public void setEditor(IOESourceEditorActionsDataProvider editor)
    {
        this.editor = editor;
        
        // Registration is what lets the reconcile callbacks below toggle enableHyperlink.
        editor.addReconcileListener( this );
    }

    public void aboutToBeReconciled()
    {
        // Dynamic hyperlinks disabled during reconcile process.
        enableHyperlink = false;
    }

    /**
     * Only an event whose dlevel equals 8 re-enables detection; other events leave it off after
     * aboutToBeReconciled.
     */
    public void reconciled(ABLReconcileEvent event)
    {
        // Re-enable hyperlinks once reconcile completes.
        if (event.dlevel == 8)
            enableHyperlink = true;
    }

    /**
     * Remove reference to the editor. 
     */
    public void dispose()
    {
        // The null check makes a second dispose call do nothing.
        if (editor != null) 
        {
            editor.removeReconcileListener( this );
            editor = null;
        }
    }

}
