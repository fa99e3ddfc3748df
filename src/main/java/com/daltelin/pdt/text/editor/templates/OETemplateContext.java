/*
 * Prepares a template's pattern before the standard document template evaluation. evaluate first
 * replaces %NAME% references with operating-system environment values. When the format preference
 * is on, it indents continuation lines to the keyword's column, converts spaces to tabs as the
 * preferences require, and corrects case. It then applies the tab handling and converts every line
 * break to the document's delimiter. Finally it hands a copy of the template, carrying the new
 * pattern, to the superclass. The private helpers measure indentation in columns and build or
 * replace runs of spaces.
 */
package com.daltelin.pdt.text.editor.templates;

import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.template.OETemplateUtil;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;

public class OETemplateContext
extends DocumentTemplateContext
{
    public OETemplateContext(TemplateContextType type,
                             IDocument document,
                             Position completionPosition)
    {
        super(type, document, completionPosition);
    }

    public OETemplateContext(TemplateContextType contextType,
                             IDocument document,
                             int completionOffset,
                             int completionLength)
    {
        super(contextType, document, completionOffset, completionLength);
    }


    public TemplateBuffer evaluate(Template template)
    throws BadLocationException, TemplateException
    {
        // Evaluate any environment variables and substitute the values into the template buffer 
        String templatePatternString = template.getPattern();
        
        // Matches '%', a character other than a backslash, at least one more non-'%' character,
        // then '%'; "%HOME%" matches, but a one-character name such as "%A%" does not.
        Pattern envPattern = java.util.regex.Pattern.compile("%[^\\\\][^%][^%]*%");
        Matcher matcher = envPattern.matcher(templatePatternString);
        while( matcher.find())
        {
            int start = matcher.start();
            int end = matcher.end();
            // Drops the surrounding percent signs: "%HOME%" at start 0, end 6 gives substring(1,
            // 5) = "HOME".
            String envvar = templatePatternString.substring(start+1, end-1);
            String var = PlatformPlugin.getDefault().getPlatformSupport().getOSEnv(envvar);
            // An unknown name leaves the text as it is, and the search continues after that match.
            if (var != null) {
                StringBuffer buf = new StringBuffer(templatePatternString);
                buf.replace(start, end, var);
                templatePatternString = buf.toString();
                // The text has changed, so a fresh matcher restarts at offset 0; substituted
                // values are therefore scanned again as well.
                matcher = envPattern.matcher(templatePatternString);
                matcher.reset();
            }
        }
        
        if(isFormat())
        {
            // Does indentation matter?
            IDocument document = getDocument();
            int keywordOffset = getStart();
            // Offset of the start of the line holding the template keyword.
            int lineOffset = document.getLineOffset(document.getLineOfOffset(keywordOffset));
            // Indentation is added only when the keyword is not at column 0.
            if(lineOffset != -1 && keywordOffset - lineOffset > 0)
            {
                // Measures all text from the line start up to the keyword in columns, e.g. "\t  "
                // with a tab width of 4 gives 6.
                int numberOfSpace = getNumberOfSpaces(document.get(lineOffset, keywordOffset - lineOffset));
                templatePatternString = convertSpacing(insertNumberOfSpaces(templatePatternString, numberOfSpace), getSpaceString(OEPreferences.getSpacesForTab()));
            }
            // Case correction runs on a temporary document holding only the pattern, not on the
            // editor's document.
            IDocument doc = new Document();
            doc.set(templatePatternString);
            templatePatternString = OEutil.correctCase(doc).get();
        }
        
        templatePatternString = OETemplateUtil.handleSpacesForTabs(templatePatternString);
        
        String defaultLineDelimiter = this.getDefaultLineDelimiter();
        // Normalises CRLF and CR to LF first, so each break becomes the delimiter exactly once;
        // without this, "a\r\nb" with a "\r\n" delimiter would become "a\r\r\nb".
        templatePatternString = templatePatternString.replaceAll("\r\n", "\n");
        templatePatternString = templatePatternString.replaceAll("\r", "\n");
        if (!"\n".equals(defaultLineDelimiter)) {
        	templatePatternString = templatePatternString.replaceAll("\n", defaultLineDelimiter);
        }
        
        // Keeps the name, description, context type and auto-insert flag, replacing only the
        // pattern; the caller's template is left untouched.
        Template modifiedTemplate = new Template(template.getName(), template.getDescription(), template.getContextTypeId(), templatePatternString, template.isAutoInsertable());

        return super.evaluate(modifiedTemplate);
    }

    /**
     * Newlines are returned as tokens, and each gets the spaces appended; the first line gets none
     * because it is inserted at the keyword's column. For example, "a\nb" with 2 gives "a\n  b".
     */
    private String insertNumberOfSpaces(String string, int numberofSpaces)
    {
        StringBuffer buffer = new StringBuffer();
        String spaceString = getSpaceString(numberofSpaces);
        StringTokenizer tokenizer = new StringTokenizer(string, "\n", true);
        while(tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            buffer.append(token.equals("\n") ? (new StringBuilder(String.valueOf(token))).append(spaceString).toString() : token);
        }
        return buffer.toString();
    }

    private String getSpaceString(int spaceCount)
    {
        StringBuffer buffer = new StringBuffer(spaceCount);
        for(int i = 0; i < spaceCount; i++)
            buffer.append(" ");

        return buffer.toString();
    }

    /**
     * A tab counts as the preference's tab width, and any other token counts by its length.
     */
    private int getNumberOfSpaces(String string)
    {
        int count = 0;
        int spacesCount = OEPreferences.getSpacesForTab();
        for(StringTokenizer tokenizer = new StringTokenizer(string, "\t ", true); tokenizer.hasMoreTokens();)
        {
            String token = tokenizer.nextToken();
            count += token.equals("\t") ? spacesCount : token.length();
        }
        return count;
    }

    /**
     * spaces is one tab's width, so with width 4 "        x" becomes "\t\tx"; this happens only
     * when tabs are not replaced by spaces.
     */
    private String convertSpacing(String string, String spaces)
    {
        if(!OEPreferences.isTabReplacedBySpaces())
            string = string.replaceAll(spaces, "\t");
        return string;
    }

    protected boolean isFormat()
    {
        return 
            (OEPlugin.getDefault().getPreferenceStore()
                     .getBoolean("com.daltelin.pdt.text.templates.preferences.format_templates"));
    }

    protected String getDefaultLineDelimiter() {
        return TextUtilities.getDefaultLineDelimiter(this.getDocument());
    }
}
