/*
 * Shows language help for the code at the cursor. It first asks HelpProviderManager for a help
 * provider based on the AST token at the cursor and opens that provider's help URI. If that fails,
 * it looks up the selected text as a keyword, and if nothing is selected, the word at the cursor,
 * falling back to a help search. URLs are wrapped in the nested HelpContext and OEHelpResource so
 * the workbench help system can display them.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.text.editor.hover.HelpProviderManager;
import com.daltelin.pdt.text.editor.hover.IHelpContext;
import com.daltelin.pdt.text.editor.hover.IHelpProvider;
import com.daltelin.pdt.text.editor.hover.KeywordHelpContext;
import com.daltelin.pdt.text.help.OEWord;

import java.net.URI;
import java.util.ResourceBundle;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class SyntaxHelp extends ASTEditorAction
{
    /**
     * Built once in the constructor from the same editor; it locates AST tokens and chooses hover
     * help providers.
     */
    private HelpProviderManager manager;
    
    /**
     * Minimal help context whose only related topic is the given URL; it carries no descriptive
     * text.
     */
    class HelpContext implements IContext 
    {
        private String url;
        
        public HelpContext(String url)
        {
            this.url = url;
        }
        
        @Override
        public IHelpResource[] getRelatedTopics()
        {
            return new IHelpResource[] {new OEHelpResource(this.url)};
        }
        
        public String getText()
        {
            return null;
        }
        
    }

    class OEHelpResource implements IHelpResource
    {
        private String url;
        
        public OEHelpResource(String url)
        {
            this.url = url;
        }
        
        @Override
        public String getHref()
        {
            return this.url;
        }
        
        public String getLabel()
        {
            return url;
        }
        
    }
    public SyntaxHelp(ResourceBundle bundle, String prefix, 
            IOESourceEditorActionsDataProvider editor)
    {
        super(bundle, prefix, editor);
        this.manager = new HelpProviderManager(editor);
    }
     
    @Override
    public void update()
    {
        // The action stays enabled whatever the cursor position or selection; run decides whether
        // there is anything to show.
        setEnabled(true);
    }

    
    @Override
    public void run()
    {
        try
        {
            final int offset = getCursorOffset();
            
            if (offset < 0)
                return;
            
            ITypedRegion part = getPartitionAtCursor();
            // Help is offered only in the default partition or the SpeedScript partition; in any
            // other partition the action does nothing.
            if (!("__dftl_partition_content_type".equals(part.getType())
					|| "org.eclipse.wst.html.SCRIPT.language.SPEEDSCRIPT".equals(part.getType())))
                return;
            ISelection selection = getTextSelection();

            if (this.manager != null)
            {
                // A zero-length region at the cursor is used both to find the AST token there and
                // to pick the provider for it.
                IRegion region = new Region(offset, 0);
                IASTToken node = this.manager.locateASTNode(region, true);
                IHelpProvider p = this.manager.getHoverHelpProvider(getABLContext(), node, region, this.manager.getAST(true));
                if (p != null)
                {
                    IHelpContext hc = p.getHelpContext(node);
                    URI rtnval = hc != null ? hc.getHelpURI() : null;
                    final String url = rtnval != null ? rtnval.toString() : null;

                    // Help opens only when the provider yields both a context and a URI; otherwise
                    // control falls through to the selection and word lookups.
                    if (hc != null && rtnval != null) {
                       BusyIndicator.showWhile(null, new Runnable() {
                           @Override
                           public void run() {
                    		   displayHelp(url);
                    	   }
                       });
                       return;
                    }
                }                
            }
            
            if (selection instanceof ITextSelection)
            {
                ITextSelection textSelection = (ITextSelection)selection;
                // A non-empty selection is looked up directly; an empty text selection falls back
                // to the word under the cursor below.
                if (textSelection.getLength() > 0)
                {
                    String hint = textSelection.getText();
                    // Text containing a space is treated as a phrase and sent to help search: "FOR
                    // EACH" splits into two parts, while "DISPLAY" goes on to the keyword lookup.
                    if (hint.split(" ").length > 1)
                    {
                        showSearch(hint);
                        return;
                    }
                    
                    // Keywords are looked up in upper case, so "display" and "DISPLAY" find the
                    // same entry.
                    LanguageKeyword lkw = HelpPlugin.getDefault().getHelpManager().getKeyword(hint.toUpperCase());
                    if (lkw != null)
                    {
                        IHelpContext helpContext = new KeywordHelpContext(lkw);
                        displayHelp(helpContext.getHelpURI().toString());
                        
                        // Focus is put back on the text editor after help opens, so typing can
                        // continue there.
                        forceEditorFocus();
                        return;
                    }
                    showSearch(hint);
                    forceEditorFocus();
                    return;
                      
                }
            }
            // Reached when no text is selected, so the help token comes from the word at the
            // cursor.
            OEWord oeword = getABLContext().getWordStore();
            String hint = oeword.getHelpToken(getDocument(), getCursorOffset());
            // When there is no help token at the cursor, the help system's search page opens
            // without a query.
            if (hint == null)
            {
                PlatformUI.getWorkbench().getHelpSystem().displaySearch();
                return;
            }
            LanguageKeyword lkw = HelpPlugin.getDefault().getHelpManager().getKeyword(hint.toUpperCase());
            if (lkw == null)
            {
                showSearch(hint);
                forceEditorFocus();
                return;
            }
            IHelpContext helpContext = new KeywordHelpContext(lkw);
            displayHelp(helpContext.getHelpURI().toString());
            forceEditorFocus();
        }
        catch (Exception e)
        {
            // Any failure during lookup or display is logged under the text plugin id instead of
            // escaping from the action.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        


        
    }
    
    private void displayHelp(String url)
    {
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        // The URL is made relative to the language reference help plugin, so "a/b.html" becomes
        // "/com.daltelin.pdt.langref.help/a/b.html".
        helpSystem.displayHelp(new HelpContext("/com.daltelin.pdt.langref.help/" + url));        
    }
    
    private void showSearch(String hint)
    {
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.search(hint);      
    }
    
    private void forceEditorFocus()
    {
    	// Only a source editor delegate exposes a text editor to focus; other delegates are left
    	// as they are.
    	if (getDelegate() instanceof IOESourceEditorActionsDataProvider)
    	{
    		((IOESourceEditorActionsDataProvider)getDelegate()).getTextEditor().setFocus();
    	}
    }
}
