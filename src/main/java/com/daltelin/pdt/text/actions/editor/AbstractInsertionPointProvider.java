package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.refactor.DocumentUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.widgets.Display;

/**
 * An Abstract insertion point provider
 * 
 */

public abstract class AbstractInsertionPointProvider implements IInsertionPointProvider
{
    /** Store the compilation unit */
    private ICompilationUnit compilationUnit;
    
    /** store the IOEDataProvider */
    private final IOESourceEditorActionsDataProvider editorDelegate;

    /** Store the type */
    private final InsertionType type;

    /** Store all the constructor method declarations */
    private final List<IASTNode> constructorDeclarationList = new ArrayList<IASTNode>();

    /** Store all the destructor method declarations */
    private final List<IASTNode> destructorDeclarationList = new ArrayList<IASTNode>();

    /** Store all the event declarations */
    private final List<IASTNode> eventDeclarationList = new ArrayList<IASTNode>();

    /** Store all the method declarations */
    private final List<IASTNode> methodDeclarationList = new ArrayList<IASTNode>();

    /** Store all the property declarations */
    private final List<IASTNode> propertyDeclarationList = new ArrayList<IASTNode>();

    /** Store all the field declarations */
    private final List<IASTNode> fieldDeclarationList = new ArrayList<IASTNode>();

    /** Store all the function prototype declarations */
    private final List<IASTNode> functionProtoTypeDeclarationList = new ArrayList<IASTNode>();

    /** Store all the function declarations */
    private final List<IASTNode> functionDeclarationList = new ArrayList<IASTNode>();

    /** Store all the procedure declarations */
    private final List<IASTNode> procedureDeclarationList = new ArrayList<IASTNode>();

    /** Store all the trigger declarations */
    private final List<IASTNode> triggerDeclationList = new ArrayList<IASTNode>();

    /** Store First Method position if exist */
    private InsertionPosition firstMethodPosition;

    /** Referential Offset position Comparator */
    protected final MembersPositionComparator comparator = new MembersPositionComparator();

    /** Store the constructorreferentialToken value */
    protected ReferentialOffsetPosition constructorReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant string */
    protected ReferentialOffsetPosition destructorReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant string */
    protected ReferentialOffsetPosition eventReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant method string */
    protected ReferentialOffsetPosition methodReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant string */
    protected ReferentialOffsetPosition propertyReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant string */
    protected ReferentialOffsetPosition fieldReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant string */
    protected ReferentialOffsetPosition functionPrototypeReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant string */
    protected ReferentialOffsetPosition functionReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant string */
    protected ReferentialOffsetPosition procedureReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant string */
    protected ReferentialOffsetPosition memberReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the referential position of a constant string */
    protected ReferentialOffsetPosition triggerReferentialStartPositionOffset = new ReferentialOffsetPosition();

    /** Store the InsertionType and its referential offset in a map */
    private Map<InsertionType, ReferentialOffsetPosition> insertionTypeVsOffset = new HashMap<InsertionType, ReferentialOffsetPosition>();

    /** Store the constant first method string */
    protected final String firstMethod;

    /** Store the constant last method string */
    protected final String lastMethod;

    /**
     * Creation method for Insertion Point providers
     * 
     * @param type
     */
    public AbstractInsertionPointProvider(InsertionType type)
    {
        this(null, type);
    }

    /**
     * Creation method for Insertion Point providers
     * 
     * @param textEditor
     * @param type
     */
    public AbstractInsertionPointProvider(IOESourceEditorActionsDataProvider textEditor, InsertionType type)
    {
        // Every type that getFirstInsertionPosition may be asked about needs an entry here, or the
        // lookup there returns null.
        insertionTypeVsOffset.put(InsertionType.CONSTRUCTOR, constructorReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.DESTRUCTOR, destructorReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.EVENT, eventReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.METHOD, methodReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.FIELD, fieldReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.PROPERTY, propertyReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.FUNCTION_PROTOTYPE, functionPrototypeReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.FUNCTION, functionReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.PROCEDURE, procedureReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.MEMBER, memberReferentialStartPositionOffset);
        insertionTypeVsOffset.put(InsertionType.TRIGGER, triggerReferentialStartPositionOffset);
        editorDelegate = textEditor;
        this.type = type;

        // FUNCTION_PROTOTYPE is labelled "function", e.g. "First function" and "Last function",
        // while other types use their lower-cased constant name.
        String toLowerCase = type.toString().toLowerCase();
        if (type == InsertionType.FUNCTION_PROTOTYPE)
            toLowerCase = "function";
        firstMethod = new StringBuilder("First ").append(toLowerCase).toString();
        lastMethod = new StringBuilder("Last ").append(toLowerCase).toString();
    }

    /**
     * initiaize the compilation unit
     * 
     * @return - compilation unit
     */
    protected ICompilationUnit initCompilationUnit()
    {
        ICompilationUnit temp = null;
        try
        {
            IDocument doc = getDocument();
            // Catching the exception makes a missing document give a null compilation unit, which
            // getAtCursorPosition treats as no cursor position.
            temp = ASTManager.getASTManager().getAST(doc, -1L, 1);
        }
        catch (InsertionPositionCalculationException e)
        {
            temp = null;
        }
        return temp;
    }

    /**
     * Return an InsertionPosition instance for the case that the users wants to
     * add a member in Alphabetical order Note that the node will be added
     * before the first node which comse after the node alphabetically
     * 
     * @param declarationNodeName - name of the method to be added
     * @param type - type Methods can be added into this position
     * @return returns an InsertionPosition object
     * @throws InsertionPositionCalculationException - whenever it fails to
     * calculate the position
     */
    protected InsertionPosition getAlphabeticalOrderPosition(String declarationNodeName, InsertionType type)
        throws InsertionPositionCalculationException
    {
        InsertionPosition alphabeticalPosition = null;

        // An empty name or an empty list skips the scan and falls back to the first insertion
        // position for the type.
        if (!("".equals(declarationNodeName)) && !isEmptyList(getTypeDeclarationList(type)))
        {
            for (IASTNode node : getTypeDeclarationList(type))
            {

                String currName = node.getName();
                // The list is taken to be in document order; the new node goes before the first
                // existing name that sorts after it without regard to case, e.g. "beta" goes
                // before "Gamma".
                int diff = declarationNodeName.compareToIgnoreCase(currName);
                if (diff < 0)
                {
                    alphabeticalPosition = new InsertionPosition("Alphabetical order", getNodeStartPosition(node));
                    break;
                }

            }
            // No existing name sorts after the new one, so it goes after the last declaration of
            // the type.
            if (alphabeticalPosition == null)
                alphabeticalPosition =
                    new InsertionPosition(
                        "Alphabetical order", getNodeLastPosition(getTypeDeclarationList(type).get(
                            getTypeDeclarationList(type).size() - 1)));
        }

        else
            alphabeticalPosition =
                new InsertionPosition("Alphabetical order", getFirstInsertionPosition(type).getOffset());

        return alphabeticalPosition;
    }

    /**
     * @return - returns the Cursor position
     * @throws InsertionPositionCalculationException - whenever it fails to
     * calculate the position
     */
    protected InsertionPosition getAtCursorPosition() throws InsertionPositionCalculationException
    {
        ITextSelection selection = getTextSelection();
        // With no selection, offset 0 is used.
        int pos = selection != null ? selection.getOffset() : 0;
        return getCompilationUnit() == null ? null : getAtOffset(pos);

    }

    /**
     * @return - returns the InsertionPosition selected by user in the provided
     * editor *
     */
    protected ITextSelection getTextSelection()
    {
        if (editorDelegate != null)
        {
            return editorDelegate.getTextSelection();
        }
        return null;
    }

    /**
     * @param position - offset in the document
     * @return - the insertion position at the given offset
     * @throws InsertionPositionCalculationException - whenever it fails to
     * calculate the position
     */
    protected abstract InsertionPosition getAtOffset(int position) throws InsertionPositionCalculationException;

    /**
     * @return - the compilation unit, initialized on first use
     */
    protected ICompilationUnit getCompilationUnit()
    {
        // Because a failed initialisation returns null, this tries again on every call until a
        // compilation unit is obtained.
        if (compilationUnit == null)
            compilationUnit = initCompilationUnit();
        return compilationUnit;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.daltelin.pdt.text.actions.editor.IInsertionPointProvider#getDeclara
     * tionList()
     */
    @SuppressWarnings("unchecked")
    public abstract List<IASTNode> getDeclarationList() throws InsertionPositionCalculationException;

    /**
     * Get a List of Nodes of the specified type
     * 
     * @param insertionType - type of Nodes to return
     * @return - List of nodes of the specified type
     * @throws InsertionPositionCalculationException - Position cannot be
     * calculated properly
     */
    @SuppressWarnings("unchecked")
    protected abstract List<IASTNode> getDeclarationList(InsertionType insertionType)
        throws InsertionPositionCalculationException;

    /**
     * @return IDocument - instance
     * @throws InsertionPositionCalculationException - the position cannot be
     * calculated properly
     */
    protected IDocument getDocument() throws InsertionPositionCalculationException
    {
        if (editorDelegate != null)
        {
            return editorDelegate.getDocument();
        }

        throw new InsertionPositionCalculationException("Document is not available");
    }

    /**
     * @return Position at the end of the file
     * @throws InsertionPostionCalculationException - When position cannot be
     * determined for any reason
     */
    protected int getEndOfFilePosition() throws InsertionPositionCalculationException
    {
        return getDocument().getLength();
    }

    /**
     * @param node - The Node you want to find out the last position of
     * @return - returns the offset position of the last position of the Node
     * @throws InsertionPositionCalculationException
     */
    protected int getNodeLastPosition(IASTNode node) throws InsertionPositionCalculationException
    {
        return DocumentUtilities.getNodeEndPosition(node, getDocument(), true);
    }

    /**
     * @param node - The Node you want to find out the start position of
     * @return - returns the offset position of the start of the node
     * @throws InsertionPositionCalculationException
     */
    protected int getNodeStartPosition(IASTNode node) throws InsertionPositionCalculationException
    {
        return DocumentUtilities.getNodeStartPosition(node, getDocument(), true);
    }

    /**
     * @return - the insertion type of this provider
     */
    protected InsertionType getType()
    {
        return type;
    }

    /**
     * @param type - Type of Nodes
     * @return - the TypeDeclarationList requested
     */
    protected List<IASTNode> getTypeDeclarationList(InsertionType type)
    {
        ArrayList<IASTNode> arrayList = new ArrayList<IASTNode>();
        
        // Every case returns the stored list itself, so callers that change it change the
        // provider's state; only MEMBER and unlisted types get a new list.
        switch (type)
        {
            case PROCEDURE:
                return procedureDeclarationList;
            case FUNCTION_PROTOTYPE:
                return functionProtoTypeDeclarationList;
            case FUNCTION:
                return functionDeclarationList;
            case PROPERTY:
                return propertyDeclarationList;
            case CONSTRUCTOR:
                return constructorDeclarationList;
            case METHOD:
                return methodDeclarationList;
            case DESTRUCTOR:
                return destructorDeclarationList;
            case EVENT:
                return eventDeclarationList;
            // MEMBER is a fresh copy of constructors, destructors, events, methods, fields and
            // properties, in that order; functions, prototypes, procedures and triggers are left
            // out.
            case MEMBER: {

                arrayList.addAll(getTypeDeclarationList(InsertionType.CONSTRUCTOR));
                arrayList.addAll(getTypeDeclarationList(InsertionType.DESTRUCTOR));
                arrayList.addAll(getTypeDeclarationList(InsertionType.EVENT));
                arrayList.addAll(getTypeDeclarationList(InsertionType.METHOD));
                arrayList.addAll(getTypeDeclarationList(InsertionType.FIELD));
                arrayList.addAll(getTypeDeclarationList(InsertionType.PROPERTY));
                return arrayList;
            }
            case FIELD:
                return fieldDeclarationList;
            case TRIGGER:
                return triggerDeclationList;
        }
        return arrayList;
    }

    /**
     * @return returns TypeDeclarationList with type = this.type
     */
    protected List<IASTNode> getTypeDeclarationList()
    {
        return getTypeDeclarationList(type);
    }

    /**
     * @return - true if this class allows the alphabetical order position insert
     */
    protected abstract boolean isAlphabeticalOrderAllowed();

    /**
     * @param node - the input Node to check
     * @return boolean - true if the node is valid, false otherwise
     */
    protected boolean isValidNode(IASTNode node)
    {
        return OEutil.isValidNode(node);
    }

    /**
     * Removes all the nodes from the list which come from an include or are
     * not valid
     * 
     * @param list - List of Nodes to be filtered
     */
    @SuppressWarnings("unchecked")
    protected final void removeIncludeAndInvalidNodes(List<IASTNode> list)
    {
        // Nodes from an include, or nodes OEutil.isValidNode rejects, are removed in place through
        // the iterator, so the caller's list is changed.
        if (list == null || list.isEmpty())
            return;
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            IASTNode node = (IASTNode) iterator.next();
            if (node.getIncludeToken() == null && isValidNode(node))
                continue;
            iterator.remove();
        }
    }

    /**
     * Defines the TypeDeclarationList with typeDeclarationList
     * 
     * @param typeDeclarationList - the List of Nodes to be set for this type
     */
    protected void setTypeDeclarationList(List<IASTNode> typeDeclarationList)
    {
        setTypeDeclarationList(typeDeclarationList, type);
    }

    /**
     * Defines the TypeDeclarationList with typeDeclarationList
     * 
     * @param typeDeclarationList - the List of Nodes to be set for this type
     * @param type - The type to which the nodes properties has to be set
     */
    protected void setTypeDeclarationList(List<IASTNode> typeDeclarationList, final InsertionType type)
    {

        // The stored nodes of the type are replaced; MEMBER and any unlisted type are silently ignored.
        getTypeDeclarationList(type).clear();
        switch (type)
        {
            case PROCEDURE:
                procedureDeclarationList.addAll(typeDeclarationList);
                break;
            case FUNCTION_PROTOTYPE:
                functionProtoTypeDeclarationList.addAll(typeDeclarationList);
                break;
            case FUNCTION:
                functionDeclarationList.addAll(typeDeclarationList);
                break;
            case PROPERTY:
                propertyDeclarationList.addAll(typeDeclarationList);
                break;
            case CONSTRUCTOR:
                constructorDeclarationList.addAll(typeDeclarationList);
                break;
            case METHOD:
                methodDeclarationList.addAll(typeDeclarationList);
                break;
            case DESTRUCTOR:
                destructorDeclarationList.addAll(typeDeclarationList);
                break;
            case EVENT:
                eventDeclarationList.addAll(typeDeclarationList);
                break;
            case FIELD:
                fieldDeclarationList.addAll(typeDeclarationList);
                break;
            case TRIGGER:
                triggerDeclationList.addAll(typeDeclarationList);
        }

    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.pdt.text.actions.editor.IInsertionPointProvider#
     * getFirstInsertionPosition()
     */
    public InsertionPosition getFirstInsertionPosition() throws InsertionPositionCalculationException
    {
        return getFirstInsertionPosition(type);
    }

    public InsertionPosition getFirstInsertionPosition(InsertionType type)
        throws InsertionPositionCalculationException
    {

        InsertionPosition firstPosition = null;
        // With no declarations of this type, the type's referential offset is used, where -1 means
        // unset and falls back to the end of the document.
        if (isEmptyList(getTypeDeclarationList(type)))
        {
            // Throws NullPointerException for a type with no entry in insertionTypeVsOffset; every
            // type filled in by the constructor has one.
            int referentialStartPositionOffset = insertionTypeVsOffset.get(type).getOffset();
            if (referentialStartPositionOffset != -1)
                firstPosition = new InsertionPosition(firstMethod, referentialStartPositionOffset);
            else
            {
                int pos = getEndOfFilePosition();
                firstPosition = new InsertionPosition(firstMethod, pos);
            }
        }
        else
        {
            firstPosition =
                new InsertionPosition(firstMethod, getNodeStartPosition(getTypeDeclarationList(type).get(0)));
        }
        return firstPosition;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.daltelin.pdt.text.actions.editor.IInsertionPointProvider#getSelectableInsertionPoints
     * ()
     */
    public InsertionPosition[] getSelectableInsertionPoints() throws InsertionPositionCalculationException
    {
        return getInsertionPoints();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.daltelin.pdt.text.actions.editor.IInsertionPointProvider#getInsertionPoints
     * ()
     */
    public InsertionPosition[] getInsertionPoints() throws InsertionPositionCalculationException
    {
        return getInsertionPoints(false);
    }

    /**
     * @return All the possible insertion positions, update the
     * declarationList for Member type
     */
    protected InsertionPosition[] getInsertionPoints(boolean alphaOnly) throws InsertionPositionCalculationException
    {

        // For MEMBER every member kind is loaded separately, since getTypeDeclarationList(MEMBER)
        // builds its result from the other lists and never from a MEMBER list of its own.
        if (type == InsertionType.MEMBER)
        // here we will try to update the this.declarationlist with all the
        // member details
        {
            setTypeDeclarationList(getDeclarationList(InsertionType.CONSTRUCTOR), InsertionType.CONSTRUCTOR);
            setTypeDeclarationList(getDeclarationList(InsertionType.DESTRUCTOR), InsertionType.DESTRUCTOR);
            setTypeDeclarationList(getDeclarationList(InsertionType.EVENT), InsertionType.EVENT);
            setTypeDeclarationList(getDeclarationList(InsertionType.METHOD), InsertionType.METHOD);
            setTypeDeclarationList(getDeclarationList(InsertionType.FIELD), InsertionType.FIELD);
            setTypeDeclarationList(getDeclarationList(InsertionType.PROPERTY), InsertionType.PROPERTY);
            setTypeDeclarationList(
                getDeclarationList(InsertionType.FUNCTION_PROTOTYPE), InsertionType.FUNCTION_PROTOTYPE);
            setTypeDeclarationList(getDeclarationList(InsertionType.FUNCTION), InsertionType.FUNCTION);
            setTypeDeclarationList(getDeclarationList(InsertionType.PROCEDURE), InsertionType.PROCEDURE);
        }
        else
            setTypeDeclarationList(getDeclarationList());

        InsertionPosition alphabeticalOrderPosition = null;
        InsertionPosition atCursorPosition = null;
        InsertionPosition lastMethodPosition = null;

        List<InsertionPosition> insertionPoints = new ArrayList<InsertionPosition>();

        // Display.getCurrent() is non-null only on the SWT UI thread, so the cursor entry is
        // computed there and left out when called from a background thread.
        if (Display.getCurrent() != null)
            atCursorPosition = getAtCursorPosition();
        firstMethodPosition = getFirstInsertionPosition();
        lastMethodPosition = getLastInsertionPosition();

        // An empty name makes getAlphabeticalOrderPosition return the first insertion position, so
        // this entry shares its offset with the "First" entry.
        if (isAlphabeticalOrderAllowed() || alphaOnly)
        {
            alphabeticalOrderPosition = getAlphabeticalOrderPosition("", type);
            if (alphabeticalOrderPosition != null)
                insertionPoints.add(alphabeticalOrderPosition);
        }
        
        if (!alphaOnly)
        {
            // Assumes editorDelegate is non-null; a non-null cursor position already requires a
            // compilation unit, and that needs the delegate's document.
            if (atCursorPosition != null && editorDelegate.getTextEditor() instanceof OETextEditor)
                insertionPoints.add(atCursorPosition);
            if (firstMethodPosition != null)
                insertionPoints.add(firstMethodPosition);
            if (lastMethodPosition != null)
                insertionPoints.add(lastMethodPosition);

            // One "After" entry per declaration, placed at the node's end; callable declarations
            // are labelled by signature so overloads with the same name can be told apart.
            for (IASTNode node : getTypeDeclarationList(type))
            {
                int pos = getNodeLastPosition(node);
                if ((node instanceof ConstructorDeclaration) || (node instanceof MethodDeclaration)
                    || (node instanceof EventDeclaration))
                {
                    CallableDeclaration callableDeclaration = (CallableDeclaration) node;
                    insertionPoints.add(new InsertionPosition(
                        new StringBuilder("After '").append(callableDeclaration.getSignature()).append("'").toString(),
                        pos));
                }
                else
                {
                    insertionPoints.add(new InsertionPosition(new StringBuilder("After '").append(node.getName())
                        .append("'").toString(), pos));
                }

            }
        }
        return insertionPoints.toArray(new InsertionPosition[insertionPoints.size()]);

    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.pdt.text.actions.editor.IInsertionPointProvider#getlastInsertionPosition
     * ()
     */

    public InsertionPosition getLastInsertionPosition() throws InsertionPositionCalculationException
    {
        return getLastInsertionPosition(type);
    }

    public InsertionPosition getLastInsertionPosition(InsertionType type)
        throws InsertionPositionCalculationException
    {

        InsertionPosition lastPosition = null;
        if (isEmptyList(getTypeDeclarationList(type)))
            lastPosition = new InsertionPosition(lastMethod, getFirstInsertionPosition(type).getOffset());
        else
        {
            IASTNode node = getTypeDeclarationList(type).get(getTypeDeclarationList(type).size() - 1);
            lastPosition = new InsertionPosition(lastMethod, getNodeLastPosition(node));
        }
        return lastPosition;
    }

    /**
     * @param list - of Nodes
     * @return - true if the list is null or empty, false otherwise
     */
    public boolean isEmptyList(List list)
    {
        if (list == null || list.size() == 0)
            return true;
        else
            return false;
    }

    public InsertionPosition updateInsertionPosition(InsertionPosition position, IProgressMonitor monitor)
        throws InsertionPositionCalculationException
    {
        return updateInsertionPosition(position, type, monitor);
    }
    

    /**
     * @param position - old insertion position to be updated
     * @return - updated insertion position
     * @throws InsertionPositionCalculationException - when it cannot be
     * calculated
     */
    public InsertionPosition updateInsertionPosition(InsertionPosition position, InsertionType type, IProgressMonitor monitor)
        throws InsertionPositionCalculationException
    {
        // Every update rebuilds the compilation unit from the current document, so offsets
        // computed below match the text as it is now and not as it was when the position was first
        // offered.
        compilationUnit =
            ASTManager.getASTManager().getDocumentSyncAST(
                getDocument(), true, getASTContext(), 0,
                monitor, 1);
        
        if (compilationUnit == null)
            throw new InsertionPositionCalculationException("AST is null! Try again");

        // A cursor position is recomputed from its stored offset rather than matched by name; if
        // no insertion point exists there, the first insertion position for this provider's type
        // is used instead.
        if ("Cursor position".equals(position.getName()))
        {
            InsertionPosition cursorPosition = getAtOffset(position.getOffset());
            if (cursorPosition == null)
            {
                return getFirstInsertionPosition();
            }
            else
            {
                return cursorPosition;
            }
        }

        // Each call reloads the per-type lists from the rebuilt compilation unit, because
        // setTypeDeclarationList replaces their contents.
        InsertionPosition[] newPositions = getInsertionPoints();
        String positionName = position.getName();
        // Alphabetical positions are matched by substring, so any name containing "Alphabetical
        // order" is recalculated here and never reaches the name match below.
        int isAlphaOrder = positionName.indexOf("Alphabetical order");
        if (isAlphaOrder != -1)
        {
            // the declaration name follows the "Alphabetical order" label, if any
            int nameStart = isAlphaOrder + "Alphabetical order".length() + 1;
            // With label "Alphabetical order Foo", nameStart is 18 + 1 = 19 and "Foo" is passed
            // on; with the bare label, nameStart is 19, equal to the length, so an empty name is
            // passed and the first insertion position is used.
            return getAlphabeticalOrderPosition(
                nameStart < positionName.length() ? positionName.substring(nameStart) : "", type);
        }
        // Names are compared ignoring case, and the first match in the order produced by
        // getInsertionPoints wins.
        for (InsertionPosition newPosition : newPositions)
        {
            if (positionName.equalsIgnoreCase(newPosition.getName()))
                return newPosition;
        }
        // If we cannot find the insertion position (which is very unlike),
        // return the
        // one in which the initial position falls.
        for (InsertionPosition newPosition : newPositions)
        {
            if (newPosition.includes(position.getOffset()))
                return newPosition;
        }
        // Find the insertion position which is the closest before the initial
        // position.
        int bestOffset = -1;
        InsertionPosition selectedPosition = null;
        // Picks the largest offset strictly below the old one; positions at or after the old
        // offset are ignored, and the starting value of -1 lets an offset of 0 qualify.
        for (InsertionPosition newPosition : newPositions)
        {
            if (newPosition.getOffset() < position.getOffset() && bestOffset < newPosition.getOffset())
            {
                bestOffset = newPosition.getOffset();
                selectedPosition = newPosition;
            }
        }
        if (selectedPosition != null)
            return selectedPosition;

        // last Method position
        return getLastInsertionPosition();
        
    }
    
    /**
     @return Returns the ABLContext of the IOEDataProvider
     */

    public IASTContext getASTContext()
    {
        return editorDelegate !=null ? editorDelegate.getABLContext() : null;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.pdt.text.actions.editor.IInsertionPointProvider#updateInsertionPosition
     */
    public InsertionPosition updateInsertionPosition(InsertionPosition position)
        throws InsertionPositionCalculationException
    {
        // Passes a null monitor on to getDocumentSyncAST.
        return updateInsertionPosition(position, null);
    }
    
    protected IOESourceEditorActionsDataProvider getEditorDelegate()
    {
        return editorDelegate;
    }
    
}
