package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.DataContext;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import org.eclipse.jface.text.IDocument;

/**
 * Parses an ABL program to determine the {@link ASTNode}s in scope at the caret offset.
 *
 */
public interface IDataContextAnalyzer {
    /**
     * Get a stack of {@link DataContext}, built from a stack of {@link ASTNode}s in scope at the
     * current offset. Each element in the stack contains debug information and a map of symbols in
     * scope at the current location.
     */
    Stack<DataContext> getDataContexts(IDocument document, int caretOffset, int offset);

    /**
     * Get a stack of {@link DataContext}, built from a stack of {@link ASTNode}s in scope at the
     * current offset. Each element in the stack contains debug information and a map of symbols in
     * scope at the current location.
     *
     * @param source     The source input
     * @throws IOException
     */
    Stack<DataContext> getDataContexts(Reader source, int caretOffset, int offset)
            throws IOException;
}
