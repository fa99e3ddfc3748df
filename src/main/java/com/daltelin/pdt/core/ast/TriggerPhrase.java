/*
 * Models a trigger phrase node and renders it as text of the form ON events OF names. getEvents
 * returns the raw event nodes found in each EVENT__LIST child of each TRIGGER__BLOCK child.
 * toString builds a readable summary from getEventString plus the identifiers of enclosing
 * declaration nodes, walking up to the compilation unit.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Trigger block; the event list is read from children of type EVENT__LIST inside children of type TRIGGER__BLOCK.
 */
public class TriggerPhrase extends BlockStatement
{
  
    private static final long serialVersionUID = 1L;

    /**
     * @see com.daltelin.pdt.core.ast.model.IASTNode#accept(com.daltelin.pdt.core.ast.visitor.ASTVisitor)
     */
    @Override
    public void accept(ASTVisitor visitor)
    {
        // preVisit can veto the whole node, visit decides whether children are walked, and
        // postVisit runs only when preVisit accepted.
        if(visitor.done) return;
        if(!visitor.preVisit(this)) return;
        boolean visitChildren = visitor.visit(this);
        if (!visitor.done && visitChildren) 
            acceptChildren(visitor, this);
        visitor.postVisit(this);
    }
    
    public List getEvents()
    {
        // Collects children two levels down (TRIGGER__BLOCK, then EVENT__LIST, then their
        // children); the list is empty when no such nodes exist.
        ArrayList events = new ArrayList();
        IASTNode tblockNode = this.getFirstChild1();
        while (tblockNode != null)
        {
            if (tblockNode.getType() == ProgressParserTokenTypes.TRIGGER__BLOCK)
            {
                IASTNode elistNode = tblockNode.getFirstChild1();
                while (elistNode != null)
                {
                    if (elistNode.getType() == ProgressParserTokenTypes.EVENT__LIST)
                    {
                        events.addAll(elistNode.getChildren());
                    }
                    elistNode = elistNode.getNextSibling1();
                }
            }        
            tblockNode = tblockNode.getNextSibling1();
        }
        return events;
    }
    
    private String getEventString(){
        //Similar to getevents method but added for persistent key word
        ArrayList events = new ArrayList();
        IASTNode tblockNode = this.getFirstChild1();
        while (tblockNode != null)
        {
            if (tblockNode.getType() == ProgressParserTokenTypes.TRIGGER__BLOCK)
            {
                IASTNode elistNode = tblockNode.getFirstChild1();
                while (elistNode != null)
                {
                    if (elistNode.getType() == ProgressParserTokenTypes.EVENT__LIST)
                    {
                        boolean persistent = false;
                        // An event list counts as persistent when its next sibling is of type PERSISTENT.
                        if(null != elistNode.getNextSibling1()){
                            if(elistNode.getNextSibling1().getType() == ProgressParserTokenTypes.PERSISTENT){
                                persistent = true;
                            }
                        }
                        List<IASTNode> elistChildren = elistNode.getChildren(); 
                        String eventNames = null;
                        // An empty event list adds nothing; a single child is shown by its own
                        // string and several by the children list's toString.
                        if(elistChildren.size() != 0){
                            if(elistChildren.size() == 1){
                                eventNames = elistChildren.get(0).toString();
                            }
                            else
                                eventNames = elistChildren.toString();
                            if(persistent){
                                // Example: one event shown as X under PERSISTENT becomes "X
                                // (PERSISTENT) ", trailing space included.
                                events.add(new StringBuilder(""+eventNames).append(" (PERSISTENT) ").toString());
                            }
                            else
                                events.add(eventNames);
                        } 
                        
                    }
                    elistNode = elistNode.getNextSibling1();
                }
            }        
            tblockNode = tblockNode.getNextSibling1();
        }
        // The outer ArrayList's toString wraps all entries in brackets, so one plain event X gives
        // [X].
        return events.toString();
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ON ");
        sb.append(getEventString());
        sb.append(" OF ");
        IASTNode node = this.getParent();
        // Walks each ancestor up to the compilation unit, appending the IDENTIFIER name of each
        // matching declaration with no separator, innermost first.
        while(!(node instanceof ICompilationUnit)){
            if(node.getType() == ProgressParserTokenTypes.CREATE || node.getType() == ProgressParserTokenTypes.UI__DECLARATION || 
               node.getType() == ProgressParserTokenTypes.VARIABLE__DECLARATION || node.getType() == ProgressParserTokenTypes.PROPERTY__DECLARATION || 
               node.getType() == ProgressParserTokenTypes.CREATE__WIDGET){
                // The IDENTIFIER is searched only one level below that ancestor.
                Identifier id = (Identifier)node.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
                if(id != null)
                    sb.append(id.getName());
            }
            node = node.getParent();
            
        }        
        return sb.toString();
    }
    
    
}
