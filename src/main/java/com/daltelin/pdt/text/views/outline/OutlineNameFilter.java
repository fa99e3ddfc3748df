/*
 * Hides outline elements whose label text matches any entry in a comma-separated list of name
 * patterns. setFilterText stores the raw text and turns each entry into a regular expression with
 * preparePattern. select then runs findMatch on each prepared entry against the label provider's
 * text for the element. findMatch escapes backslashes, brackets, braces, parentheses and '+', then
 * needs the whole label to match, ignoring case.
 */
package com.daltelin.pdt.text.views.outline;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This view filter hides outline elements whose names match the configured filter text
 *
 */
public class OutlineNameFilter extends ViewerFilter
{

    private String filterText;
    /**
     * Holds one prepared pattern per comma-separated entry, in input order. It is rebuilt on every
     * setFilterText call.
     */
    private String[] preparedText;

    /**
     * This constructor takes a complete list of a string separated by "," and tries to filter the object's names taking also
     * into account wildcards (e.g.: * or ?)
     * @param filterText the complete list of elements to filter, separated by comma
     */
    public OutlineNameFilter(String filterText){
        setFilterText(filterText);
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        // Section title strings are never hidden, and nothing is filtered unless the viewer is a
        // TreeViewer with an ILabelProvider.
        if (preparedText.length > 0 && !(element instanceof String) && viewer instanceof TreeViewer)
        {
            IBaseLabelProvider baseLabelProvider = ((TreeViewer)viewer).getLabelProvider();
            if (baseLabelProvider instanceof ILabelProvider)
            {
                ILabelProvider labelProvider = (ILabelProvider) baseLabelProvider;
                for (int i = 0; i < preparedText.length; i++)
                {
                    // The first entry that matches hides the element. An element that matches no
                    // entry stays visible.
                    if (findMatch(preparedText[i], labelProvider.getText(element)))
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * @param filterText the filterText to set
     */
    public void setFilterText(String filterText)
    {
        this.filterText = filterText;
        //prepare each filter element
        String[] splitText = filterText.split("[,]");
        if (splitText.length > 0)
        {
            preparedText = new String[splitText.length];
            for (int i = 0; i < splitText.length; i++)
            {
                preparedText[i] = preparePattern(splitText[i]);
            }
        }
    }

    /**
     * @return the filterText
     */
    public String getFilterText()
    {
        return filterText;
    }

    /**
     * Turns the wildcards '*' and '?' of the text into regex wildcards
     * @param patternStr
     * @return a prepared pattern
     */
    public static String preparePattern(String patternStr){
        // Puts a '.' before each '*' or '?' and copies every other character unchanged. For
        // example, "get*" becomes "get.*" and "a?c" becomes "a.?c", where '?' now means "any one
        // character, optionally".
        String newPatternStr = "";
        for(int i = 0; i < patternStr.length(); i++){
            if((patternStr.substring(i, i + 1).equalsIgnoreCase("*")) || (patternStr.substring(i, i + 1).equalsIgnoreCase("?"))){
                newPatternStr  = newPatternStr + "." + patternStr.substring(i, i + 1);
            }
            else {
                newPatternStr  = newPatternStr + patternStr.substring(i, i + 1);
            }
        }
        return newPatternStr;
    }

    /**
     * Escapes characters that would break the pattern and matches the input against it, ignoring case
     * @param patternStr the initial pattern
     * @param input the input which will be search by pattern
     * @return true if the whole input matches the pattern, false otherwise
     */
    public static boolean findMatch(String patternStr, CharSequence input)
    {
        // escape backslashes and brackets, braces, parentheses and '+'
        if (patternStr.contains("\\"))
        {
            // Doubles each backslash so that it matches a literal backslash in the label.
            patternStr = patternStr.replaceAll("\\\\", "\\\\\\\\");
        }
        char[] ch = new char[] {
                '{','(','[',')','}','+'
        };
        for (char c : ch)
        {
            if (patternStr.contains(Character.toString(c)))
            {
                // The regex "\\" + c matches the literal character, and the replacement puts one
                // backslash in front of it. For example, "foo(" becomes "foo\(".
                patternStr = patternStr.replaceAll("\\"+c, "\\\\"+c);
            }
        }
        // matches() needs the whole label to fit the pattern. "get.*" matches "GetName", but "get"
        // alone does not.
        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        if (matcher.matches())
        {
            return true;
        }
        return false;
    }

}
