package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.model.IASTNode;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Supplies and refines insertion positions for new declarations inside a parent or root node.
 * Every query may throw InsertionPositionCalculationException, which callers must handle.
 */
public interface IInsertionPointProvider {
    public final static String INSERTION_POSITION_KEY = "addwizards.insertionposition.key";
    public final static String CURSOR_POSITION = "Cursor position";
    public final static String ALPHABETICAL_ORDER = "Alphabetical order";
    /**
     * FIRST and LAST end with a space, unlike the other labels; keep that space when comparing or
     * concatenating them.
     */
    public final static String FIRST = "First ";
    public final static String LAST = "Last ";

    /**
     * An enumeration of possible types of declarations that needs to be added into source file
     */
    public static enum InsertionType {
		/**
		 * Declaration kinds a provider can place. The typed first and last lookups and the typed
		 * updateInsertionPosition overload pick positions per kind.
		 */
		PROCEDURE, 
		FUNCTION_PROTOTYPE, 
		FUNCTION,
		PROPERTY, 
		CONSTRUCTOR, 
		METHOD,
		DESTRUCTOR,
		EVENT,
		MEMBER,
		FIELD,
		TRIGGER;
	}

    /**
     * Should return array of all possible insertion positions in PARENT/ROOT node
     * of given type
     */
	InsertionPosition[] getInsertionPoints() throws InsertionPositionCalculationException ;

	/**
	 * Should return array of all not empty insertion possition nodes in PARENT/ROOT node
     * of given type
	 */
	InsertionPosition[] getSelectableInsertionPoints() throws InsertionPositionCalculationException ;

	/**
	 * This method is called when user selected an insertion point. Provider should ask user for
	 * addtional information and/or change the insertion position
	 * @param insertionPosition initial insertion position
	 * @param monitor
	 * @return updated (if all changes are applied) insertion point
	 * @throws InsertionPositionCalculationException 
	 */
	InsertionPosition updateInsertionPosition(InsertionPosition insertionPosition, IProgressMonitor monitor) throws InsertionPositionCalculationException;

	/**
	 * A Passing the desired InsertionType to match node the insertion position to be updated.
	 * This a special requirement while geting update insertion position for Function prototype
	 *
	 */
	InsertionPosition updateInsertionPosition(InsertionPosition insertionPosition, InsertionType insertionType,
			IProgressMonitor monitor) throws InsertionPositionCalculationException;

	/**
	 * This method is called to get the updated InsertionPosition according to the given InsertionPosition.
	 * 
	 */
	InsertionPosition updateInsertionPosition(InsertionPosition insertionPosition)
			throws InsertionPositionCalculationException;
	
	/**
	 * @return the last insertion position
	 */
	InsertionPosition getLastInsertionPosition() throws InsertionPositionCalculationException;

	/**
	 * @return the first insertion position
	 */
	InsertionPosition getFirstInsertionPosition() throws InsertionPositionCalculationException;
	
	/**
	 * @param insertionType type of the declaration to insert
	 * @return the first insertion position for the given type
	 */
	InsertionPosition getFirstInsertionPosition(InsertionType insertionType) throws InsertionPositionCalculationException;
	
	/**
	 * @param insertionType type of the declaration to insert
	 * @return the last insertion position for the given type
	 */
	InsertionPosition getLastInsertionPosition(InsertionType insertionType) throws InsertionPositionCalculationException;
	
	/**
	 * Returns the list of method/method prototype, variable/member variable etc declarations
	 * */
	List<IASTNode> getDeclarationList() throws InsertionPositionCalculationException;

}
