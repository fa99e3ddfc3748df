/*
 * Holds the tokens of one physical line of a table row, each as a start offset, end offset and
 * length, and turns them into whitespace edits. TableColumn creates one instance per line and
 * appends tokens in source order. NodeTable reads each line's token lengths through getInformation
 * to build maximum lengths per position. It then passes those maximums back to process, which pads
 * the gap after every token except the last.
 */
package com.daltelin.pdt.text.format.tabularformatting;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.refactor.DocTextChange;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Position;

/**
 * This class captures the data for each line for a particular table row
 */
@SuppressWarnings({"nls"})
class LineData
{
    // Zero-based index of this line within its row; only toString reads it.
    private final int    lineNum;

    // Tokens in the order they were added; position i here matches position i in the
    // maximum-length lists.
    private final List<TokenData> tokensOnThisLine;

    LineData(int line, IASTNode col)
    {
        lineNum = line;
        tokensOnThisLine = new ArrayList<TokenData>();

        // Every line starts with one token, so the list is never empty after construction.
        tokensOnThisLine.add(convertNodeToLineData(col));
    }

    private TokenData convertNodeToLineData(IASTNode col) {
        if (col.getType() == ProgressParserTokenTypes.PARAMETERIZED__TYPE && col.getParent() != null && col.getParent().getType() == ProgressParserTokenTypes.VARIABLE__DECLARATION) {
            // for this node type under this parent type the token length is the node's source length
            return new TokenData(col.getStartPosition(),
                                 col.getStartPosition() + col.getLength(),
                                 col.getLength());
        }
        // In every other case the measured length is the length of the node's text, not the span
        // between its start and end offsets.
        return new TokenData(col.getStartPosition(),
                             col.getStartPosition() + col.getLength(),
                             col.getText().length());
    }

    @Override
    public String toString()
    {
        return new StringBuilder("This is Line Number = ").append(lineNum).append(tokensOnThisLine.toString()).append("\n").toString();
    }

    void setLineData(IASTNode col)
    {
        tokensOnThisLine.add(convertNodeToLineData(col));

    }

    int getNoOfTokens() {
        int returnValue = 0;
        if(tokensOnThisLine != null)
            returnValue = tokensOnThisLine.size();
        return  returnValue;
    }

    private int getLastTokenOffest() {
        int returnValue = 0;

        if(!tokensOnThisLine.isEmpty()) {
            returnValue = tokensOnThisLine.get(tokensOnThisLine.size() - 1).getStartOffset();
        }

        return returnValue;
    }

    private TokenData getLastItem()
    {
        if (tokensOnThisLine.isEmpty()) {
            return(null);
        }

        return(tokensOnThisLine.get(tokensOnThisLine.size()-1));
    }

    /**
     * @return - The list of Integers where each integer is the length of the token at
     *         that position on this line
     */
    List<Integer> getInformation()
    {
        List<Integer> tokenLenghtList = new ArrayList<Integer>();
        for (int i = 0; i < tokensOnThisLine.size(); i++)
        {
            TokenData td = tokensOnThisLine.get(i);
            tokenLenghtList.add(td.getTokenLength());
        }
        return tokenLenghtList;
    }

    /**
     * Will frame amendment to DocTextChanges relating to a specific table entity row
     * 
     * @param maxTokenLengthList
     *            - The holds all the maximum token length for every token {by position}
     *            in a given context of all the lines in the table
     * 
     * @return - a list of amendments to Document
     */
    List<DocTextChange> process(List<Integer> maxTokenLengthList)
    {
        List<DocTextChange> returnValue = new ArrayList<DocTextChange>();
        int noOfTokens = getNoOfTokens();
        int nextTokenStartOffset = 0;
        int currentTokenEndOffset = 0;
        int maxTokenLength = 0;
        int currentTokenLength = 0;
        int difference = 0;
        // The loop stops before the last token, so the gap after the last token is never changed.
        // maxTokenLengthList therefore needs an entry for every position except the last.
        for (int i = 0; i < noOfTokens - 1; i++)
        {
            nextTokenStartOffset = 0;
            currentTokenEndOffset = 0;
            /**
             * Allow adding space at the end of line
             */
            if (i == noOfTokens - 1) nextTokenStartOffset = tokensOnThisLine.get(i).getEndOffset();
            else nextTokenStartOffset = tokensOnThisLine.get(i + 1).getStartOffset();

            currentTokenEndOffset = tokensOnThisLine.get(i).getEndOffset();

            maxTokenLength = maxTokenLengthList.get(i);
            currentTokenLength = tokensOnThisLine.get(i).getTokenLength();
            // Padding needed to bring this token up to the column width; for example, a maximum of
            // 6 and a token length of 4 give 2.
            difference = maxTokenLength - currentTokenLength;

            // A token longer than the width for its position leaves its gap unchanged.
            if (difference >= 0)
            {
                // only change the gap when it differs from the padding needed
                int len = nextTokenStartOffset - currentTokenEndOffset;
                // The wanted gap is difference + 1, so at least one space always separates tokens,
                // and a negative len from overlapping offsets is left alone. For example,
                // difference 2 with an existing gap of 1 is replaced by three spaces, while an
                // existing gap of 3 produces no edit.
                if ( len >= 0 && len != difference + 1)
                {
                    String str = repeatChar(' ', difference + 1);
                    // The replaced region starts one position before the current token's end
                    // offset and spans len characters.
                    DocTextChange dt = new DocTextChange(new Position(currentTokenEndOffset - 1, len), str);
                    returnValue.add(dt);
                }
            }
        }
        return returnValue;
    }

    private String repeatChar(char c, int times)
    {
        StringBuffer sb = new StringBuffer(times);

        for (int i = 0; i < times; i++)
        {
            sb.append(c);
        }
        return sb.toString();

    }

}
