/*
 * Colors event names in a parsed compilation unit with the keyword color. An anonymous visitor
 * walks the unit's simple tokens. It keeps those whose parent is an event list and that the help
 * manager recognises as event names, and adds one highlight region per match to a list the visitor
 * closes over.
 */
package com.daltelin.pdt.text.editor.highlight;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.text.OEPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;

/**
 * This class does event highlight only.
 */
public class EventHighLighter extends HighLighter
{
    /**
     * Created once per highlighter from the shared keyword color, so every event region uses this
     * one attribute.
     */
    private TextAttribute eventAttribute;

    /**
     * Constructor.
     */
    public EventHighLighter()
    {
        // Get colors
        eventAttribute = OEPlugin.getDefault().getSharedTextColors()
                .createTextAtt("keywordColor");

    }

    @Override
    public List<HighlightRegion> process(ICompilationUnit cu, IDocument doc, String cat)
    {

        // Looked up once per call and captured as final so the visitor can query it for each
        // token.
        final HelpManager manager = HelpPlugin.getDefault().getHelpManager();
        final List<HighlightRegion> result = new ArrayList<HighlightRegion>();
        if (cu != null)
        {
            cu.accept(new ASTVisitor() {

                @Override
                public boolean visit(SimpleToken node)
                {
                    IASTNode parent = node.getParent();
                    
                    // Only tokens whose parent node is an EVENT__LIST are checked, and only the ones
                    // the help manager knows as event names are colored.
                    if ((parent != null && ProgressParserTokenTypes.EVENT__LIST == parent.getType()))
                    {
                        if (manager.isEventName(node.getName()))
                        {
                            // The start position is reduced by one to map the AST position to a
                            // document offset, and the token's length is kept unchanged.
                            result.add(new HighlightRegion(node.getStartPosition() - 1, node
                                    .getLength(), eventAttribute, doc, cat));
                        }
                    }
                    // Returning false stops descent below each simple token.
                    return false;
                }
            });

        }

        // Empty when the compilation unit is null or no event name is found.
        return result;
    }
}
