/*
 * Walks a parsed ABL compilation unit to find the trigger block whose event list holds a given
 * event and whose widget list names a given widget, ignoring case for both. Entering a trigger
 * block records it, and an event match records an offset that enables the widget check. When the
 * block is left, it is kept only if a widget also matched; otherwise it is dropped and the search
 * goes on.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.EventList;
import com.daltelin.pdt.core.ast.EventWidgetPair;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.Widget;
import com.daltelin.pdt.core.ast.WidgetList;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.Iterator;
import java.util.List;

/**
 * This class is used to locate an existing trigger block.
 */
public class TriggerVisitor extends ASTVisitor {

    private final ABLWidget widget;
    private final String event;
    /**
     * True only between entering and leaving a trigger block, so event and widget nodes outside
     * triggers are skipped.
     */
    private boolean inTrigger;
    /**
     * -1 means no matching event in the current trigger block; otherwise it holds the start offset
     * of the matched event-widget pair's parent.
     */
    private int position = -1;
    /**
     * Set once a widget name matches after an event match; nothing resets it between blocks.
     */
    private boolean fieldFound;
    private TriggerBlock triggerBlock;

    /**
     * @param widget Widget information to be searched in a document
     * @param event Event to be searched in a document
     */
    public TriggerVisitor(final ABLWidget widget, final String event) {
        this.widget = widget;
        this.event = event;
    }

    @Override
    public boolean visit(final TriggerBlock node) {
        inTrigger = true;
        triggerBlock = node;
        return super.visit(node);
    }

    /**
     * Runs on leaving a trigger block: a block with both an event and a widget match is kept and
     * the inherited done flag is set; any other block clears the position and is forgotten.
     */
    public boolean postVisit(final TriggerBlock node) {
        inTrigger = false;

        if ((position > -1)) {
            if (fieldFound) {
                done = true;
                return true;
            } else {
                position = -1;
            }
        }
        triggerBlock = null;
        return true;
    }

    public boolean visit(final EventWidgetPair node) {
        if (!inTrigger) {
            return false;
        }

        List events = node.getEvents();

        // Only SimpleToken entries are compared; returning true lets the visitor descend so this
        // pair's widgets are checked.
        for (Iterator iterator = events.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            if (object instanceof SimpleToken) {
                SimpleToken node2 = (SimpleToken) object;
                if (node2.getText().equalsIgnoreCase(event)) {
                    position = ((ASTNode) node.getParent()).getStartOffset();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean visit(final EventList node) {
        if (!inTrigger) {
            return false;
        }
        return super.visit(node);
    }

    @Override
    public boolean visit(final WidgetList node) {
        if (!inTrigger) {
            return false;
        }
        return super.visit(node);
    }

    public boolean visit(final Widget node) {
        // Widgets are compared only after an event match in the same trigger block.
        if (!inTrigger || position == -1) {
            return false;
        }

        if (node.getName().equalsIgnoreCase(widget.getName())) {
            IASTNode parent = node.getChild(ProgressParserTokenTypes.UI__WIDGET);
            if (parent == null || widget.getParentName() == null
                || widget.getParentName().isEmpty()) {
                fieldFound = true; // Trigger is already there.
            } else {
                fieldFound = true;
                return false;
            }
        }
        return false;
    }

    /**
     * @return true if this field was found
     */
    public boolean getFound() {
        return fieldFound;
    }

    /**
     * Returns the trigger block
     * @return trigger block, null if it doesn't exist
     */
    protected TriggerBlock getTriggerBlock() {
        // After traversal this is null unless postVisit kept a block with both matches.
        return triggerBlock;
    }

    /**
     * Sets the trigger block
     * @param triggerBlock trigger block object
     */
    public void setTriggerBlock(TriggerBlock triggerBlock) {
        this.triggerBlock = triggerBlock;
    }
}
