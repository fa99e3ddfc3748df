/*
 * Computes the data contexts in effect at an editor offset by walking the compilation unit held in
 * the ContentAssistContext with a DCWalker bounded at endOffset. The Reader overload returns null.
 * The document overload swallows any exception raised during the walk and returns whatever
 * contexts the walker holds at that point.
 */
package com.daltelin.pdt.text.editor.contentassist;

import antlr.RecognitionException;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.analyze.DCWalker;
import com.daltelin.pdt.core.ast.analyze.DataContext;
import com.daltelin.pdt.core.ast.analyze.ReachedBoundsException;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import org.eclipse.jface.text.IDocument;

public class ASTDataContextAnalyzer implements IDataContextAnalyzer{
    
    private ContentAssistContext context = null;
    
    public ASTDataContextAnalyzer(ContentAssistContext context) {
        this.context = context;
    }
    
    
    public Stack<DataContext> getDataContexts(Reader reader, int startOffset, int endOffset) throws IOException {
        return null;
    }

    public Stack<DataContext> getDataContexts(IDocument document, int startOffset, int endOffset) {
        DCWalker walker = new DCWalker();
        // Only endOffset bounds the walk; startOffset and the document are not passed to the
        // walker.
        walker.setOffset(endOffset);
        try {
            // With no compilation unit the walk is skipped and the walker's contexts are returned
            // unchanged.
            if (context.getCompilationUnit() != null)
                walker.openedge__unit((ASTNode)context.getCompilationUnit());
        }
        catch (RecognitionException exp) {}
        catch (ReachedBoundsException exp) {}
        catch (Exception e) {
        } 
        return walker.getDataContexts();
    }

}
