/*
 * Orders OBProjectInfo objects by name, ignoring case; any pair where either side is not an
 * OBProjectInfo compares as equal (0).
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.otm.OBProjectInfo;

import java.util.Comparator;

public class OBProjectInfoComparator implements Comparator
{
    public int compare(Object left, Object right)
    {
        if (left instanceof OBProjectInfo && right instanceof OBProjectInfo) {
            OBProjectInfo li = (OBProjectInfo)left;
            OBProjectInfo ri = (OBProjectInfo)right;
            return li.getName().compareToIgnoreCase(ri.getName());
        }
        else
            return 0;
    }
}
