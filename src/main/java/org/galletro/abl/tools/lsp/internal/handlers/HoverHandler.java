package org.galletro.abl.tools.lsp.internal.handlers;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.galletro.abl.hover.HelpProviderManager;
import org.galletro.abl.hover.IHelpContext;
import org.galletro.abl.hover.IHelpProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves hover help for the token at a position using the AST held by the help provider manager.
 */
public class HoverHandler {
    
    private static final Logger log =
            LoggerFactory.getLogger(HoverHandler.class);

    private final HelpProviderManager manager;

    public HoverHandler(File file) {
        manager = new HelpProviderManager(file);
    }
    
    public Hover hover(TextDocumentPositionParams position, File file) {

        ICompilationUnit cu = manager.getAST(false);
        int offset = getOffset(position, file);
        Hover result = new Hover();

        String hoverContent = null;
        if (cu != null && offset >= 0) {

            // The locate offset is one past the computed offset, so the token covering the
            // character right after the cursor is found.
            IASTToken node = cu.locateToken(offset + 1, 0, true, false);
            if (node == null) {
                // An unmatched position still returns a hover with empty content, never null.
                result.setContents(Arrays.asList(Either.forLeft("")));
                return result;
            }
            log.info("Node " + node.getText());

            // For a METHOD__CALL token, hover help is looked up on the first child's first child
            // when it exists; otherwise the token itself is used.
            if (node.getType() == ProgressParserTokenTypes.METHOD__CALL) {
                IASTNode grandChildNode = null;
                if (((IASTNode) node).getFirstChild1() != null) {
                    grandChildNode = ((IASTNode) node).getFirstChild1()
                            .getFirstChild1();
                }
                if (grandChildNode != null) {
                    node = grandChildNode;
                }
            }
            IHelpProvider helpProvider =
                    manager.getHoverHelpProvider(node);
            if (helpProvider != null) {
                IHelpContext helpContext =
                        helpProvider.getHelpContext(node);
                if (helpContext != null && helpContext.getHoverHelp() != null) {
                    hoverContent = helpContext.getHoverHelp();

                }
            }

        }

        if (hoverContent != null) {

            result.setContents(Arrays.asList(Either.forLeft(hoverContent)));
        } else {
            result.setContents(Arrays.asList(Either.forLeft("")));
        }
        return result;
        
    }

    /**
     * Computes the offset from the file on disk, not the edited text, so unsaved edits can shift
     * it. readLine counts bytes, so multi-byte characters also shift it. On error -1 is returned and
     * no hover help is looked up; if an error comes after opening, the file is left unclosed.
     */
    private int getOffset(TextDocumentPositionParams position, File file) {

        int offset = position.getPosition().getCharacter();
        try {
            RandomAccessFile accessFile = new RandomAccessFile(file, "r");
            for (int i = position.getPosition().getLine(); i > 0; i--) {
                accessFile.readLine();
            }

            long offsetTillLine = accessFile.getFilePointer();
            offset = (int) (offsetTillLine + offset);
            accessFile.close();
        } catch (Exception e) {
            log.debug(e.getMessage());
            offset = -1;
        }
        return offset;

    }
    
   
}
