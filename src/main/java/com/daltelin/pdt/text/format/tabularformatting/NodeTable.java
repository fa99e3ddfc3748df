/*
 * Collects statement nodes of one node type as rows, each holding its tokens line by line, and
 * computes the whitespace edits that align those tokens into columns. Callers add tokens through
 * setTableEntry and then call processTableEntries. That call copies each row's per-line token
 * lengths into rowLineNumberList and, depending on the mode, reduces them either to maximums per
 * line index across all rows or to per-row maximums over the lines after the first. TableColumn
 * and LineData turn those maximums into DocTextChange edits in row insertion order. The derived
 * lists are rebuilt on every processTableEntries call, while clear empties only the rows.
 */
package com.daltelin.pdt.text.format.tabularformatting;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.refactor.DocTextChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class allows to modify a given type of statement in a tabular manner
 */
@SuppressWarnings("nls")
class NodeTable implements ITabularFormat
{
    // warning this uses TableRow equals & hashcode methods to determine key in a Map
    private final Map<TableRow, TableColumn> nodeTableMap;
    /**
     * For each line index, the longest token length at each position across all rows; filled only
     * in MULTI_LINE_MULTI_STATEMENT mode.
     */
    private List<List<Integer>>              lineNumberList             = null;
    /**
     * For each row, one list of token lengths per line, in line order; both reductions read from
     * it.
     */
    private Map<TableRow, List<List<Integer>>> rowLineNumberList          = null;
    // per row, the maximum token length for each token position over the considered lines
    private Map<TableRow, List<Integer>>     rowNumberList             = null;

    /**
     * Only the initial capacity of nodeTableMap; the map still grows beyond it.
     */
    private final int                        MAP_SIZE                   = 20;

    /**
     * Set the Node type it is ASTNODETYPE number
     */
    private int                              nodeType                   = 0;

    NodeTable()
    {
        // Insertion order is kept, so rows are processed, and their edits emitted, in the order
        // the rows were first added.
        nodeTableMap = new LinkedHashMap<TableRow, TableColumn>(MAP_SIZE);
    }

    private boolean areNodesAreofSameType()
    {
        boolean returnValue = true;
        TreeSet<Integer> rowTypeSet = null;
        Set<TableRow> rowSet = nodeTableMap.keySet();
        if (rowSet != null)
        {
            rowTypeSet = new TreeSet<Integer>();
            for (TableRow tr : rowSet)
                rowTypeSet.add(tr.getNodeType());

            returnValue = rowTypeSet.size() == 1;
            return  returnValue;
        }
        return returnValue;
    }

    /**
     * For the data in the rowLineNumberList create a data list which has, for every line
     * index, the maximum token length of each token position in the context of all the
     * rows
     */
    private void calculateLineNumberList()
    {
        Set<TableRow> keySet = null;
        // Nothing is computed until calculateRowLineNumberListMap has filled rowLineNumberList.
        if (rowLineNumberList == null
                || ((keySet = rowLineNumberList.keySet()) == null || keySet.isEmpty()))
            return;

        // A fresh list is made on each call, so maximums from an earlier run do not carry over.
        lineNumberList = new ArrayList<List<Integer>>(rowLineNumberList.size());

        List<List<Integer>> lines = null;
        Iterator<TableRow> it = keySet.iterator();
        TableRow tr = null;
        while (it.hasNext())
        {
            tr = it.next();

            lines = rowLineNumberList.get(tr);

            List<Integer> line = null;
            for (int i = 0; i < lines.size(); i++)
            {
                line = lines.get(i);
                for (int j = 0; j < line.size(); j++)
                    updateLineNumberList(i, j, line.get(j).intValue());
            }
        }
    }

    /**
     * For the table data calculate row line data list for every line which cotains for
     * each line the token lengths. Each table Row will hold a list of lines, each line
     * will hold tokens
     */
    private void calculateRowLineNumberListMap()
    {
        Set<TableRow> keySet = nodeTableMap.keySet();
        if (keySet == null || keySet.isEmpty())
        {
            return;
        }
        rowLineNumberList = new LinkedHashMap<TableRow, List<List<Integer>>>(2 * nodeTableMap.size());

        List<List<Integer>> tmp = null;
        Iterator<TableRow> it = keySet.iterator();
        TableRow tr = null;
        TableColumn tc = null;
        while (it.hasNext())
        {
            tmp = new ArrayList<List<Integer>>();
            tr = it.next();
            tc = nodeTableMap.get(tr);

            // getNoOfLines returns the last line index, so the <= bound visits every line; a row
            // whose last index is 2 contributes three lists.
            for (int i = 0; i <= tc.getNoOfLines(); i++)
                tmp.add(tc.getLineInformation(i));

            rowLineNumberList.put(tr, tmp);
        }
        return;
    }

    /**
     * This calculates the rowNumberList, optionally considering only the lines from the
     * second line onwards
     * 
     * @param skipFirstLine
     */
    private void calculateRowNumberList(boolean skipFirstLine)
    {
        Set<TableRow> keySet = null;
        if (rowLineNumberList == null
                || ((keySet = rowLineNumberList.keySet()) == null || keySet.isEmpty()))
            return;
        rowNumberList = new LinkedHashMap<TableRow, List<Integer>>(rowLineNumberList.size());

        Iterator<TableRow> it = keySet.iterator();
        List<List<Integer>> lines = null;
        TableRow tr = null;
        while (it.hasNext())
        {
            tr = it.next();
            lines = rowLineNumberList.get(tr);

            List<Integer> tmp = new ArrayList<Integer>();
            int i = 0;
            if (skipFirstLine) i = 1;
            for (; i < lines.size(); i++)
            {
                List<Integer> line = lines.get(i);
                for (int j = 0; j < line.size(); j++)
                    updateRowNumberList(tmp, j, line.get(j).intValue());
            }

            rowNumberList.put(tr, tmp);
        }
    }

    @Override
    public void clear()
    {
        // Only the collected rows are cleared; the derived lists are replaced on the next
        // processTableEntries call.
        nodeTableMap.clear();
    }

    private TableRow convertASTNodeToTableRow(IASTNode row)
    {
        // Rows are identified by node type and source span, so every entry passed with the same
        // row node lands in the same row.
        TableRow tr = new TableRow(row.getType(),
                                   row.getStartPosition(),
                                   row.getStartPosition() + row.getLength());

        return tr;
    }

    @Override
    public boolean isEmpty()
    {
        return nodeTableMap.isEmpty();
    }

    /**
     * A row can be inserted if and only if its node type is the same as that of the rows
     * already in the table
     * 
     * @param tr
     * @return
     */
    private boolean isValidRowType(TableRow tr)
    {
        boolean returnValue = true;
        // check whether to insert row or not based on existence of rows already or not
        TableRow firstRow = null;
        // The first key in insertion order decides the type; an empty table accepts any type.
        if (nodeTableMap.keySet() != null)
        {
            Iterator it = nodeTableMap.keySet().iterator();
            if (it.hasNext())
            {
                firstRow = (TableRow) it.next();
                returnValue = firstRow.getNodeType() == tr.getNodeType();
            }
        }
        return returnValue;
    }

    /**
     * Aligns every line of every row using the maximum token lengths per line index and
     * token position
     * 
     * @return
     */
    private List<DocTextChange> processLineNumberListTypes()
    {
        List<DocTextChange> returnValue = new ArrayList<DocTextChange>();
        if (lineNumberList == null || lineNumberList.isEmpty())
            return returnValue;

        Iterator<TableRow> it = nodeTableMap.keySet().iterator();
        TableColumn tc = null;
        TableRow tr = null;
        while (it.hasNext())
        {
            tr = it.next();
            tc = nodeTableMap.get(tr);
            // Each row reads lineNumberList by its own line index, so line i of every row is
            // aligned with line i of the other rows.
            returnValue.addAll(tc.processMultiLineMultiStatement(lineNumberList));
        }
        return returnValue;
    }

    /**
     * Aligns each row using its first line's token lengths for the first line and the
     * row's maximum token lengths for the remaining lines
     * 
     * @return
     */
    private List<DocTextChange> processRowNumberListTypes()
    {
        List<DocTextChange> returnValue = new ArrayList<DocTextChange>();

        Set<TableRow> keySet = null;
        if (rowNumberList == null
                || ((keySet = rowNumberList.keySet()) == null || keySet.isEmpty()))
            return returnValue;

        Iterator<TableRow> it = keySet.iterator();
        TableColumn tc = null;
        TableRow tr = null;
        while (it.hasNext())
        {
            tr = it.next();

            // The first line is aligned against its own lengths, so every difference is zero and
            // each gap after its tokens becomes exactly one space. Later lines use the row's
            // maximums.
            List<Integer> forFirstLine = rowLineNumberList.get(tr).get(0);
            List<Integer> fromSecondLineOnwards = rowNumberList.get(tr);
            tc = nodeTableMap.get(tr);
            returnValue.addAll(tc.processMultiLineStatement(forFirstLine, fromSecondLineOnwards));
        }
        return returnValue;
    }

    @Override
    public List<DocTextChange> processTableEntries(int type)
    {
        // The empty result is immutable, so callers must not add to it.
        List<DocTextChange> returnValue = Collections.emptyList();
        if (!isEmpty())
        {
            // Must run before either mode, because both reductions read rowLineNumberList.
            calculateRowLineNumberListMap();
            switch (type)
            {
                case ITabularFormat.MULTI_LINE_MULTI_STATEMENT:
                    calculateLineNumberList();
                    returnValue = processLineNumberListTypes();
                    break;
                case ITabularFormat.MULTI_LINE_SIGNLE_STATEMENT_SKIP_FIRST_LINE:
                    calculateRowNumberList(true);
                    returnValue = processRowNumberListTypes();
                    break;
                default:
                    // Any other processing type prints a message and produces no edits.
                    System.out.println("Un supported type");
                    break;
            }
        }
        return returnValue;
    }

    @Override
    public boolean setTableEntry(IASTNode row, IASTNode col, boolean nextLine)
    {
        boolean returnValue = false;
        if (row != null && col != null)
        {
            TableRow tr = convertASTNodeToTableRow(row);
            TableColumn tc = nodeTableMap.get(tr);

            if (tc == null)
            {
                // The first entry for a new row must match the type of the first row in the table;
                // otherwise it is rejected and false is returned.
                returnValue = isValidRowType(tr);
                if (returnValue)
                {
                    nodeType = row.getType();
                    // The node that creates a row becomes the first token of that row's first
                    // line.
                    tc = new TableColumn(col);
                    nodeTableMap.put(tr, tc);
                }
            }
            else
            {
                // Later entries join the existing row, either on its current line or, when
                // nextLine is set, on a new one.
                tc.setTableColumn(col, nextLine);
                returnValue = true;
            }
        }
        return returnValue;
    }

    @Override
    public String toString()
    {
        return nodeTableMap.toString();
    }

    private void updateLineNumberList(int line, int token, int length)
    {
        if (lineNumberList == null) return;
        // Lines and positions arrive in increasing order from zero, so a new line index is
        // appended holding the length for its position 0.
        if (line >= lineNumberList.size())
        {
            List<Integer> newLine = new ArrayList<Integer>();
            newLine.add(length);
            lineNumberList.add(newLine);
        }
        else
        {
            List<Integer> existingLine = lineNumberList.get(line);
            // A position not yet seen takes the length as it is; an existing position keeps the
            // larger value.
            if (token >= existingLine.size()) existingLine.add(length);
            else if (length > existingLine.get(token).intValue())
            {
                existingLine.remove(token);
                existingLine.add(token, length);
            }
        }
    }

    private void updateRowNumberList(List<Integer> list, int token, int length)
    {
        // Applies the same maximum-per-position update as updateLineNumberList to a single row's
        // list.
        if (token >= list.size()) list.add(length);
        else if (length > list.get(token).intValue())
        {
            list.remove(token);
            list.add(token, length);
        }
    }
}
