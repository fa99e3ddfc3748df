package org.galletro.abl.hover;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.editor.IOESourceViewerActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the editor's hover help providers on a document made from a file, for the language server.
 */
public class HelpProviderManager {

    private final IDocument document;
    private final com.daltelin.pdt.text.editor.hover.HelpProviderManager manager;

    public HelpProviderManager(File file) {
        document = new Document(read(file));
        // Only the document is known: there is no editor, selection or shell.
        manager = new com.daltelin.pdt.text.editor.hover.HelpProviderManager(new IOESourceViewerActionsDataProvider() {
            @Override
            public IABLContext getABLContext() {
                return null;
            }

            @Override
            public IDocument getDocument() {
                return document;
            }

            @Override
            public ITextSelection getTextSelection() {
                return null;
            }

            @Override
            public Control getControl() {
                return null;
            }

            @Override
            public void selectAndReveal(int offset, int length) {
                // nothing to show
            }

            @Override
            public Shell getShell() {
                return null;
            }

            @Override
            public ICharacterPairMatcher getBracketMatcher() {
                return null;
            }

            @Override
            public int getCursorOffset() {
                return 0;
            }

            @Override
            public <T> T getAdapter(Class<T> adapter) {
                return null;
            }
        });
    }

    /**
     * @return the file's text, empty when it can't be read
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * @return the document's unit, with its bindings, so that a variable leads to its declaration
     */
    public ICompilationUnit getAST(boolean waitForBuild) {
        ICompilationUnit cu = manager.getAST(waitForBuild);
        cu.computeBindings();
        return cu;
    }

    /**
     * @return the first of the editor's providers that has help for the token, or null
     */
    public IHelpProvider getHoverHelpProvider(IASTToken node) {
        com.daltelin.pdt.text.editor.hover.IHelpProvider provider = manager.getHoverHelpProvider(null, node,
                new Region(node.getTokenStart(), node.getTokenLength()), getAST(false));
        if (provider == null) {
            return null;
        }
        // As in the editor's hover, a provider that fails is logged and gives no help.
        return token -> {
            try {
                com.daltelin.pdt.text.editor.hover.IHelpContext context = provider.getHelpContext(token);
                return context == null ? null : context::getHoverHelp;
            } catch (RuntimeException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                return null;
            }
        };
    }
}
