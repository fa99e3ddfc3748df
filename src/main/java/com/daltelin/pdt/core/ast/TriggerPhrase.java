package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Trigger block; the event list is read from children of type 134 inside children of type 191.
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
        if(visitor.done) return;
        if(!visitor.preVisit(this)) return;
        boolean visitChildren = visitor.visit(this);
        if (!visitor.done && visitChildren) 
            acceptChildren(visitor, this);
        visitor.postVisit(this);
    }
    
    /**
     * Collects the child nodes of every event-list node, not their text.
     */
    public List getEvents()
    {
        ArrayList events = new ArrayList();
        IASTNode tblockNode = this.getFirstChild1();
        while (tblockNode != null)
        {
            if (tblockNode.getType() == 191)
            {
                IASTNode elistNode = tblockNode.getFirstChild1();
                while (elistNode != null)
                {
                    if (elistNode.getType() == 134)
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
            if (tblockNode.getType() == 191)
            {
                IASTNode elistNode = tblockNode.getFirstChild1();
                while (elistNode != null)
                {
                    if (elistNode.getType() == 134)
                    {
                        boolean persistent = false;
                        // An event list counts as persistent when its next sibling is of type 493.
                        if(null != elistNode.getNextSibling1()){
                            if(elistNode.getNextSibling1().getType() == 493){
                                persistent = true;
                            }
                        }
                        List<IASTNode> elistChildren = elistNode.getChildren(); 
                        String eventNames = null;
                        if(elistChildren.size() != 0){
                            // A single event is shown bare; several are shown in list form such as
                            // [a, b].
                            if(elistChildren.size() == 1){
                                eventNames = elistChildren.get(0).toString();
                            }
                            else
                                eventNames = elistChildren.toString();
                            if(persistent){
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
        return events.toString();
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ON ");
        sb.append(getEventString());
        sb.append(" OF ");
        IASTNode node = this.getParent();
        // Walks up to the compilation unit, appending the identifier of each enclosing node of the
        // listed types; a parent chain without an ICompilationUnit would end in a null pointer.
        while(!(node instanceof ICompilationUnit)){
            if(node.getType() == 241 || node.getType() == 202 || 
               node.getType() == 206 || node.getType() == 170 || 
               node.getType() == 113){
                Identifier id = (Identifier)node.getChildFirstLevel(149);
                if(id != null)
                    sb.append(id.getName());
            }
            node = node.getParent();
            
        }        
        return sb.toString();
    }
    
    
}
