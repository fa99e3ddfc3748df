/*
 * Stores one table row as an ordered list of lines, each a LineData with its tokens, and hands
 * each line the column widths to pad against. NodeTable creates it with the row's first token and
 * extends it through setTableColumn. NodeTable then reads token lengths line by line with
 * getLineInformation, and finally calls one of the two process methods for the selected mode.
 */
package com.daltelin.pdt.text.format.tabularformatting;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.refactor.DocTextChange;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

class TableColumn
{
    /**
     * One entry per line; its size is always lineNumber + 1, because lines are only ever appended.
     */
    private final List<LineData> noOfLines;

    /**
     * Index of the line currently being filled, which is also the last line.
     */
    private int         lineNumber = 0;

    TableColumn(IASTNode col)
    {
        noOfLines = new ArrayList<LineData>();
        LineData firstLineData = new LineData(lineNumber, col);
        noOfLines.add(firstLineData);
    }

    IRegion setTableColumn(IASTNode col, boolean nextLine)
    {
        // A new line holds one token, so in that case the count stays at 1.
        int tokensOnCurrenLine = 1;
        if (nextLine)
        {
            noOfLines.add(new LineData(++lineNumber, col));
        }
        else
        {
            LineData ld = noOfLines.get(lineNumber);
            ld.setLineData(col);
            tokensOnCurrenLine = ld.getNoOfTokens();
        }

        // Returns the line index as the region offset and that line's token count as its length.
        return new Region(lineNumber, tokensOnCurrenLine);
    }

    private LineData getLastItem()
    {
        if (noOfLines.isEmpty()) { return (null); }

        return (noOfLines.get(noOfLines.size() - 1));
    }

    @Override
    public String toString()
    {
        return new StringBuilder("This has ").append(lineNumber).append(" lines in the row ").append(noOfLines.toString()).append("\n").toString();
    }

    /**
     * Returns the index of the last line of this row
     */
    int getNoOfLines()
    {
        // One less than the number of lines; for example, 0 for a single-line row.
        return lineNumber;
    }

    /**
     * @return - The list of Integers where each integer is the length of the token at
     *         that position on the given line, or null if there is no such line
     */
    List<Integer> getLineInformation(int lineNo)
    {
        List<Integer> returnValue = null;
        // An index past the last line yields null.
        if (noOfLines != null && lineNo < noOfLines.size())
        {
            LineData ld = noOfLines.get(lineNo);
            returnValue = ld.getInformation();
        }
        return returnValue;

    }

    /**
     * Will frame amendment to DocTextChanges relating to a specific table entity row.
     * The first line is aligned with the first list, every further line with the second.
     * 
     * @param maxTokenLengthListForFirstLine - token lengths used for the first line
     * @param maxTokenLengthListFromSecondLine - longest token length of each position
     *            from the second line to the last line
     * 
     * @return - a list of amendments to Document
     */
    List<DocTextChange> processMultiLineStatement(List<Integer> maxTokenLengthListForFirstLine, List<Integer> maxTokenLengthListFromSecondLine)
    {
        List<DocTextChange> returnValue = new ArrayList<DocTextChange>();
        if (noOfLines != null)
        {
            returnValue.addAll(noOfLines.get(0).process(maxTokenLengthListForFirstLine));

            for (int i = 1; i < noOfLines.size(); i++)
            {
                LineData ld = noOfLines.get(i);
                returnValue.addAll(ld.process(maxTokenLengthListFromSecondLine));
            }
        }
        return returnValue;
    }

    /**
     * Will frame amendment to DocTextChanges relating to a specific table entity row,
     * aligning each line with the maximum token lengths for its line index.
     * 
     * @param maxTokenLengthList - for every line index, the longest token length of each
     *            position
     * 
     * @return - a list of amendments to Document
     */
    List<DocTextChange> processMultiLineMultiStatement(List<List<Integer>> maxTokenLengthList)
    {
        List<DocTextChange> returnValue = new ArrayList<DocTextChange>();
        if (noOfLines != null)
        {
            LineData ld = null;
            for (int i = 0; i < noOfLines.size(); i++)
            {
                ld = noOfLines.get(i);
                // maxTokenLengthList needs an entry for each line index of this row.
                returnValue.addAll(ld.process(maxTokenLengthList.get(i)));
            }
        }
        return returnValue;
    }

}
