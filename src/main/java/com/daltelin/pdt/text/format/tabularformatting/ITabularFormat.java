/*
 * Declares how statement nodes are collected as table rows, with their tokens as columns, and how
 * the document edits that line those tokens up are returned. The two constants choose the
 * alignment mode passed to processTableEntries.
 */
package com.daltelin.pdt.text.format.tabularformatting;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.refactor.DocTextChange;

import java.util.List;

public interface ITabularFormat
{
    /**
     * Option for modifying multiple statements on multiple line so that they are aligned
     */
    public static int MULTI_LINE_MULTI_STATEMENT                    = 1;

    /**
     * Option for Mofiying a Single statement written on multiple tokens. This skips the
     * first line and considers only the second line onwards
     */
    public static int MULTI_LINE_SIGNLE_STATEMENT_SKIP_FIRST_LINE   = 2;

    public void clear();

    public boolean isEmpty();

    /**
     * Adds col to the row for row, and starts a new line when nextLine is true. Returns false when
     * the entry is refused.
     */
    public boolean setTableEntry(IASTNode row, IASTNode col, boolean nextLine);

    /**
     * Computes the document changes that align the collected table entries.
     *
     * @param processingType
     * @return
     */
    public List<DocTextChange> processTableEntries(int processingType);
}
