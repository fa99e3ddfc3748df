package com.daltelin.pdt.text.editor;

import org.eclipse.jface.action.IAction;

/**
 * Lets a component look up actions by ID and register new ones under an ID.
 */
public interface IActionRegistry {

    /**
     * Returns the action registered for the given action ID.
     * 
     * @param actionID
     *        The ID to search for
     * @return The found action
     */
    IAction getAction(String actionID);
    
    /**
     * Registers the given action with the given ID.
     * 
     * @param actionID
     *        The ID with which the action is associated
     * @param action
     *        The action to register
     */
    void setAction(String actionID, IAction action);   
}
