/*
 * Picks the hover help provider for a token in the editor document. The constructor fixes an
 * ordered list of providers. locateASTNode finds the token under the hover region in a compilation
 * unit from getAST. getHoverHelpProvider then offers that token to each provider in turn and
 * returns the first one that claims it.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.editor.IOESourceViewerActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IRegion;

public class HelpProviderManager {
    /**
     * Order is priority: an earlier provider that accepts a token hides every later one. Moving an
     * entry therefore changes which hover text wins for tokens that several providers accept.
     */
    private IHelpProvider[] helpProviders;
    private final IOESourceViewerActionsDataProvider configuration;
    
    
    public HelpProviderManager(IOESourceViewerActionsDataProvider configuration) {
        this.configuration = configuration;
        DebuggerHoverHelpProvider debuggerHoverHelpProvider = new DebuggerHoverHelpProvider();
        debuggerHoverHelpProvider.setConfiguration(configuration);
        helpProviders = new IHelpProvider[] { 
                debuggerHoverHelpProvider,
                new PPRefHoverHelpProvider(),
                new TypeNameHoverHelpProvider(configuration),
                new KeywordHoverHelpProvider(),                
                new IncludeHoverHelpProvider(),
                new FileNameHoverHelpProvider(configuration),
                new SchemaObjectHoverHelpProvider(),
                new IdentifierHoverHelpProvider(configuration),
                new PreprocessorHoverHelpProvider()
        };        
    }

    /**
     * Passes one past the hover offset as the start position, together with the region's length.
     */
    public IASTToken locateASTNode(final IRegion hoverRegion, final boolean waitForBuild) {
    	ICompilationUnit cu = getAST(waitForBuild);
    	IASTToken node = null;
    	
    	// Parses the document afresh against an empty propath when still no unit is available.
    	if (cu == null) {
            cu = ASTManager.getASTManager().createAST(configuration.getDocument(),
                    new PropathASTContext(Propath.EMPTY_PROPATH),
                    new NullProgressMonitor(), 1);
        }
        	    
        if (cu != null) {            
            node = cu.locateToken(hoverRegion.getOffset() + 1, hoverRegion.getLength(), true, false);
        }
        return node;
    }

    public ICompilationUnit getAST(final boolean waitForBuild) {
        // A waitForBuild of true becomes a timeout of 0 and false becomes -1; both are passed
        // straight to ASTManager.getAST.
        int timeout = waitForBuild ? 0 : -1;
        ICompilationUnit cu = ASTManager.getASTManager().getAST(configuration.getDocument(), timeout);
        // With no AST from the manager, the document is parsed with an empty propath, so this unit
        // does not carry the project's propath.
        if (cu == null) {
            cu = ASTManager.getASTManager().createAST(configuration.getDocument(),
                    new PropathASTContext(Propath.EMPTY_PROPATH),
                    new NullProgressMonitor(), 1);
        }
        return cu;
    }

    public IHelpProvider getHoverHelpProvider(
            final IABLContext context,
            final IASTToken node,
            final IRegion hoverRegion, 
            ICompilationUnit cu) {
        // Each provider gets init with the context before being asked, and, if it implements
        // IHelpProviderExt, also the region and unit. init thus runs on every provider tried, not
        // just the one returned. An exception from one provider is logged and the next is tried.
        // Null means the token was null or nobody claimed it.
        if (node != null) {
            for (int i = 0; i < helpProviders.length; i++) {
                try {
                    IHelpProvider provider = helpProviders[i];
                    provider.init(context);
                    if (provider instanceof IHelpProviderExt) {
                        IHelpProviderExt providerExt = (IHelpProviderExt) provider;
                        providerExt.setHoverRegion(hoverRegion);
                        providerExt.setCompilationUnit(cu);
                    }
                    if (provider.isInfoAvailable(node)) {
                        return provider;
                    }
                } catch (Exception e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                }
            }
        }
        return null;
    }
}
