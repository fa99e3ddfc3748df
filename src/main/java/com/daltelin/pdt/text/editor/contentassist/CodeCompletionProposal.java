/*
 * Wraps a symbol or declaration found by content assist as an editor completion proposal and
 * derives everything the proposal list shows from that one hit. toString renders a callable's
 * signature from its parameters, and getImage picks an icon by symbol kind and adds access, static
 * or parameter-mode overlay bits. getDisplayString and getAdditionalProposalInfo add the
 * containing type or file name to the signature. getReplacementString inserts the name, with
 * parentheses for kind 5 depending on the "bracketing" preference. getPriority ranks by kind, and
 * getQualifier can lower that rank; the image and the qualifier are cached in fields after their
 * first computation.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.MethodSymbol;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

public class CodeCompletionProposal extends CompletionProposal
{

    /**
     * Cache for the image built by getImage. It stays null until an overlay image is created, is
     * reused while not disposed, and is disposed by finalize. Shared images returned directly by
     * getImage are never stored here.
     */
    private Image      image     = null;
    /**
     * Read only by getPriority. When false, the qualifier is never computed and never affects the
     * ranking.
     */
    private boolean    appendQualifier;
    /**
     * Lazily computed by getQualifier: null means not yet computed, and an empty string means no
     * qualifier is needed.
     */
    private String     qualifier = null;
    /**
     * Set only by the second constructor. With the first constructor it stays null, so symbols at
     * compilation-unit level get no " - " suffix in the display string.
     */
    private String     fileName;

    /**
     * Basic completion proposal.
     * 
     * @param replacementOffset the offset of the text to be replaced
     * @param length the length of the text to be replaced
     * @param hit the symbol or declaration this proposal stands for
     * @param appendQualifier whether a qualifier is taken into account for the priority
     */
    public CodeCompletionProposal(int replacementOffset, int length, Object hit,
                                  boolean appendQualifier)
    {
        super(replacementOffset, length, hit);
        this.appendQualifier = appendQualifier;
    }

    /**
     * Basic completion proposal.
     * 
     * @param replacementOffset the offset of the text to be replaced
     * @param length the length of the text to be replaced
     * @param hit the symbol or declaration this proposal stands for
     * @param appendQualifier whether a qualifier is taken into account for the priority
     * @param fileName the file name shown for symbols without a containing type
     */
    public CodeCompletionProposal(int replacementOffset, int length, Object hit,
                                  boolean appendQualifier,
                                  String fileName)
    {
        super(replacementOffset, length, hit);
        this.appendQualifier = appendQualifier;
        this.fileName = fileName;
    }

    @Override
    public String toString()
    {

        // Stays null unless the hit is a MethodSymbol or a CallableDeclaration. In that case the
        // method falls through to the plain name, and the hit must then be a Symbol or the final
        // cast fails.
        CallableDeclaration funcNode = null;

        if (hit instanceof MethodSymbol)
        {
            MethodSymbol methodSymb = (MethodSymbol) hit;
            // Assumes a MethodSymbol's containing block is a CallableDeclaration; any other block
            // type makes this cast throw.
            funcNode = (CallableDeclaration) methodSymb.getContainingBlock();
        }
        else if (hit instanceof CallableDeclaration)
        {
            funcNode = (CallableDeclaration) hit;
        }

        if (funcNode != null)
        {
            StringBuilder buf = new StringBuilder();
            buf.append(funcNode.getName());
            buf.append('(');

            List<IParameter> parameters = funcNode.getParameters();

            // Puts a comma separator before every parameter except the first, so an empty
            // parameter list renders as "name()".
            boolean firstParam = true;

            for (IParameter parameter : parameters)
            {
                if (firstParam)
                {
                    firstParam = false;
                }
                else
                {
                    buf.append(", "); //$NON-NLS-1$
                }

                TypeName tn = parameter.getDataType();
                int mode = parameter.getMode();

                buf.append(Keywords.getKeyword(mode));
                // The space is appended even when the parameter has no data type, so such a
                // parameter renders as its mode keyword followed by a trailing space.
                buf.append(' ');

                if (tn != null)
                {
                    /* Type kind CLASS keeps its case, all other type names are upper-cased */
                    if (tn.getTypeKind() == ProgressParserTokenTypes.CLASS)
                        buf.append(tn.getName());
                    else
                        buf.append(tn.getName().toUpperCase());
                }

                // Add extent if any
                int ext = parameter.getExtent();
                // An extent of 0 adds nothing. A positive extent such as 3 adds "[3]", and a
                // negative extent adds empty brackets "[]".
                if (ext != 0)
                {
                    buf.append('[');
                    if (ext > 0) buf.append(ext);
                    buf.append(']');
                }

            }

            buf.append(')');

            return buf.toString();
        }
        else
            return ((Symbol) hit).getName();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // SWT images hold native resources that garbage collection alone does not free, so the
        // cached overlay image is disposed when this proposal is collected.
        if (image != null)
            image.dispose();
        super.finalize();
    }

    @Override
    public Image getImage()
    {
        // Reuses the cached image unless it has been disposed, in which case a fresh one is built
        // below.
        if (this.image != null && !this.image.isDisposed())
            return this.image;

        // Every hit reaching getImage must be a Symbol. The kind selects the base icon, and the
        // flags collect overlay bits for OEElementImageDescriptor.
        Symbol symb = (Symbol) hit;

        Image image = null;
        int flags = 0;
        ImageDescriptor baseImageDescriptor = null;
        FunctionDeclaration function;
        MethodDeclaration method;
        ProcedureDeclaration procedure;

        // Kinds not listed here leave baseImageDescriptor null, so they fall back to
        // super.getImage().
        switch (symb.getKind())
        {
            case 1:
            {
                baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/var_obj.gif");
                flags |= getModifiers(symb);
                break;
            }
            case 3:
            {
                baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/func_obj.gif");
                function = null;
                // Access and static overlays are added only when the containing block really is a
                // FunctionDeclaration. Otherwise the plain function icon is used.
                IASTNode containingBlock = symb.getContainingBlock();
                if (containingBlock instanceof FunctionDeclaration)
                {
                    function = (FunctionDeclaration) containingBlock;
                    if (function != null)
                    {
                        flags |= getMethodAccessModifiers(function);
                    }
                }

                break;

            }
            case 7:
            {
                baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/iproc_obj.gif");
                procedure = null;
                IASTNode containingBlock = symb.getContainingBlock();
                // Same pattern as for functions: without a ProcedureDeclaration block the
                // procedure icon carries no overlay flags.
                if (containingBlock instanceof ProcedureDeclaration)
                {
                    procedure = (ProcedureDeclaration) containingBlock;
                    if (procedure != null)
                    {
                        flags |= getMethodAccessModifiers(procedure);
                    }
                }
                break;
            }
            case 5:
            {
                IASTNode containingBlock = symb.getContainingBlock();
                method = null;

                baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/method_obj.gif");
                // An abstract method swaps the base icon for the abstract variant, but the access
                // flags are still applied on top of it.
                if (containingBlock instanceof MethodDeclaration)
                {
                    method = (MethodDeclaration) containingBlock;
                    if (method.isAbstract())
                    {
                        baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/method_abs_obj.gif");
                    }
                    flags |= getMethodAccessModifiers(method);
                }
                break;
            }
            case 6:
            {
                baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/buffer.gif");
                flags |= getModifiers(symb);
                break;
            }
            case 28:
            {
                baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/dataset_obj.gif");
                flags |= getModifiers(symb);
                break;
            }
            case 9:
            case 48:
            {
                // These kinds return a shared image directly. It is neither cached in the field
                // nor disposed by finalize.
                return SharedImages.IMAGE_WIDGET_HANDLE;
            }
            case 19:
            {
                baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/table.gif");
                flags |= getModifiers(symb);
                break;
            }
            case 11:
            {
                IASTNode containingBlock = symb.getContainingBlock();
                baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/property_obj.gif");
                // Only a PropertyDeclaration block can switch the icon to its abstract variant.
                // The access flags come from getModifiers regardless of that block.
                if (containingBlock instanceof PropertyDeclaration)
                {
                    PropertyDeclaration pd = (PropertyDeclaration) containingBlock;
                    if (pd.isAbstract())
                    {
                        baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/property_abs_obj.gif");
                    }
                }
                flags |= getModifiers(symb);
                break;
            }
            case 20:
            {
                // Returned directly, like the other shared images, without any overlay or caching.
                return SharedImages.IMAGE_FIELD;
            }
            case 21:
            {
                return SharedImages.IMAGE_INDEX;
            }
            case 50:
            case 73:
            {
                // Parameter-like symbols carry only the mode overlay bit set below, never access
                // or static bits.
                flags = 0;
                int mode = -1;

                AbstractDeclaration parent = getParent(symb);

                // A symbol whose enclosing declaration is a ParameterDeclaration takes its mode
                // from it. Any other symbol gets the argument icon, and its mode comes from the
                // nearest ArgumentDeclaration ancestor.
                if (!(parent instanceof ParameterDeclaration))
                {
                    baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/argument_obj.png");
                    // Walks up from the containing node and stops at the first
                    // ArgumentDeclaration, so an outer one is ignored when an inner one exists.
                    for (IASTNode node = symb.getContainingNode(); node != null; node = node.getParent())
                    {
                        if (node instanceof ArgumentDeclaration)
                        {
                            ArgumentDeclaration variable = (ArgumentDeclaration) node;
                            mode = variable.getMode();
                            break;
                        }
                    }

                }
                else
                {
                    baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/parameter_obj.png");
                    ParameterDeclaration paramDeclaration = (ParameterDeclaration) parent;
                    mode = paramDeclaration.getMode();
                }

                // A mode stays -1 when no ParameterDeclaration or enclosing ArgumentDeclaration
                // was found. That case adds no overlay. INPUT__OUTPUT and OUTPUT each map to their own bit, and
                // every other mode shares INPUT.
                if (mode >= 0)
                {
                    if (mode == ProgressParserTokenTypes.INPUT__OUTPUT)
                        flags |= OEElementImageDescriptor.INPUT_OUTPUT;
                    else if (mode == ProgressParserTokenTypes.OUTPUT)
                        flags |= OEElementImageDescriptor.OUTPUT;
                    else
                        flags |= OEElementImageDescriptor.INPUT;
                }
            }
        }

        // A null descriptor only happens for unlisted kinds. For those kinds no image is created
        // and the superclass image is used.
        if (baseImageDescriptor != null)
        {
            OEElementImageDescriptor fullImageDescriptor = new OEElementImageDescriptor(baseImageDescriptor,
                                                                                        OEElementImageDescriptor.SMALL_SIZE,
                                                                                        flags);
            if (fullImageDescriptor != null)
                image = fullImageDescriptor.createImage();
        }
        // The created image is cached in the field so finalize can dispose it. Later calls
        // return the cached image instead of creating a new one.
        if (image != null)
        {
            // Caching here is what lets the check at the top of getImage return early on later
            // calls.
            this.image = image;
            return image;
        }

        return super.getImage();
    }

    /**
     * Translates a declaration's access-modifier token into overlay bits. Exactly one access bit
     * or none is set, then STATIC is ORed in when a STATIC child node exists.
     */
    private int getVariableAccessModifiers(AbstractDeclaration type)
    {
        int flags = 0;
        switch (type.getAccessModifier())
        {
            case ProgressParserTokenTypes.PRIVATE:
                flags |= OEElementImageDescriptor.PRIVATE;
                break;
            case ProgressParserTokenTypes.PUBLIC:
                flags |= OEElementImageDescriptor.PUBLIC;
                break;
            case ProgressParserTokenTypes.PROTECTED:
                flags |= OEElementImageDescriptor.PROTECTED;
                break;
            case ProgressParserTokenTypes.PACKAGE__PROTECTED:
                flags |= OEElementImageDescriptor.PACKAGE_PROTECTED;
                break;
            case ProgressParserTokenTypes.PACKAGE__PRIVATE:
                flags |= OEElementImageDescriptor.PACKAGE_PRIVATE;
                break;
            default:
                // An unrecognised access modifier counts as the DEFAULT flag, except for
                // temp-tables, datasets and buffers. Those keep flags at 0 so the check below can
                // give them flag 1 when declared directly inside a type.
                if (!(type instanceof TemptableDeclaration)
                        && !(type instanceof DatasetDeclaration)
                        && !(type instanceof BufferDeclaration))
                flags |= OEElementImageDescriptor.DEFAULT;
                break;
        }

        // Example: a temp-table with no recognised modifier declared directly inside a type ends
        // with PRIVATE. The same temp-table declared elsewhere keeps no access bit at all.
        if (flags == 0)
        {
            if (isType(type))
            {
                if (type instanceof TemptableDeclaration
                        || type instanceof DatasetDeclaration
                        || type instanceof BufferDeclaration)
                    flags |= OEElementImageDescriptor.PRIVATE;
            }
        }

        // STATIC is the static modifier child node
        if (type.getChild(ProgressParserTokenTypes.STATIC) != null)
        {
            flags |= OEElementImageDescriptor.STATIC;
        }

        return flags;
    }

    /**
     * Only the immediate parent counts, so a declaration nested deeper inside a type's body
     * returns false.
     */
    private boolean isType(AbstractDeclaration type)
    {
        IASTNode parent = type.getParent();
        if (parent instanceof TypeDeclaration)
            return true;
        return false;
    }

    /**
     * Same modifier-to-flag mapping as for variables, but every unrecognised modifier gets DEFAULT.
     * The static bit comes from isStatic() rather than a child node.
     */
    private int getMethodAccessModifiers(CallableDeclaration method)
    {
        int flags = 0;
        // Same token-to-bit mapping as getVariableAccessModifiers.
        switch (method.getAccessModifier())
        {
            case ProgressParserTokenTypes.PRIVATE:
                flags |= OEElementImageDescriptor.PRIVATE;
                break;
            case ProgressParserTokenTypes.PUBLIC:
                flags |= OEElementImageDescriptor.PUBLIC;
                break;
            case ProgressParserTokenTypes.PROTECTED:
                flags |= OEElementImageDescriptor.PROTECTED;
                break;
            case ProgressParserTokenTypes.PACKAGE__PROTECTED:
                flags |= OEElementImageDescriptor.PACKAGE_PROTECTED;
                break;
            case ProgressParserTokenTypes.PACKAGE__PRIVATE:
                flags |= OEElementImageDescriptor.PACKAGE_PRIVATE;
                break;
            default:
                flags |= OEElementImageDescriptor.DEFAULT;
                break;
        }

        // Static comes from the declaration itself, so no child-node lookup is needed here.
        if (method.isStatic())
        {
            flags |= OEElementImageDescriptor.STATIC;
        }

        return flags;
    }

    private int getModifiers(Symbol symbol)
    {
        int detailFlags = 0;

        // Symbols with no enclosing AbstractDeclaration statement get 0, meaning no access or
        // static overlay.
        AbstractDeclaration abstractDeclaration = getParent(symbol);
        if (abstractDeclaration != null) detailFlags |= getVariableAccessModifiers(abstractDeclaration);

        return detailFlags;

    }

    @Override
    public String getDisplayString()
    {
        // Example: a symbol with signature "foo()" in a type named "Bar" displays as "foo() -
        // Bar". Without a containing type, only the signature is shown.
        String containingType = getContainingType((Symbol) hit);
        // String.valueOf turns a null signature into the text "null" instead of throwing.
        if (containingType != null) return new StringBuilder(String.valueOf(((Symbol) hit).getSignature())).append(" - ")
                                                                                           .append(containingType)
                                                                                           .toString();
        else
            return ((Symbol) hit).getSignature();
    }

    private String getContainingType(Symbol symbol)
    {

        SymbolTable symbolTable = symbol.getSymbolTable();
        // Without a symbol table there is no containing type, so the display string shows just the
        // signature.
        if (symbolTable == null) return null;

        // Kind 5 symbols skip their own table and use the containing type of the parent table, but
        // only when a parent table exists.
        if ((symbol.getKind() == 5) && (symbolTable.getParent() != null))
        {
            // Methods take the containing type of the parent symbol table
            return symbolTable.getParent().getContainingType();
        }
        String containingType = symbolTable.getContainingType();
        IASTNode containingNode = symbolTable.getContainingNode();
        // The file name stands in only when there is no containing type and the table belongs
        // directly to a compilation unit. It is null when the first constructor was used.
        if (containingType == null && containingNode instanceof CompilationUnit)
        {
            return this.fileName;
        }
        return containingType;
    }

    @Override
    public String getAdditionalProposalInfo()
    {

        // Builds the kind text, a space, and then the same string getDisplayString returns, such
        // as the kind followed by "foo() - Bar".
        String kind = ((Symbol) hit).getKindAsString();
        return new StringBuilder(String.valueOf(kind)).append(" ").append(getDisplayString()).toString();
    }

    @Override
    protected String getReplacementString(IDocument document)
    {
        Symbol symbol = (Symbol) hit;

        // try to complete the open parenthesis for methods
        if (symbol.getKind() == 5)
        {
            // With the "bracketing" preference off, a complete "()" is inserted. With it on, only
            // the opening parenthesis is inserted.
            if (!OEPreferences.isTrue("bracketing"))
                return new StringBuilder(String.valueOf(symbol.getName())).append("()") //$NON-NLS-1$
                                                      .toString();
            return new StringBuilder(String.valueOf(symbol.getName())).append("(") //$NON-NLS-1$
                                                  .toString();
        }

        return symbol.getName();
    }

    /**
     * Exposes the hit as a Symbol, with the same cast precondition as the other accessors.
     */
    protected Symbol getSymbol()
    {
        return (Symbol) hit;
    }

    /**
     * Finds the statement enclosing the symbol's node. It returns null when there is no node or
     * when that statement is not an AbstractDeclaration.
     */
    private AbstractDeclaration getParent(Symbol symbol)
    {
        IASTNode containingNode = symbol.getContainingNode();
        if (containingNode != null)
        {
            IStatement containingStatement = containingNode.getContainingStatement();
            if (containingStatement instanceof AbstractDeclaration)
            {
                return (AbstractDeclaration) containingStatement;
            }
        }
        return null;
    }

    @Override
    public int getPriority()
    {
        // Every case below assigns a priority, so the initial -1 is never returned.
        int priority = -1;

        switch (((Symbol) getHit()).getKind())
        {
            case 50:
            case 73:
                priority = CompletionProposalComparator.PRIORITY_LOCAL_VARIABLE;
                break;
            case 1:
            case 9:
            case 48:
            {
                // The symbol's shared type is compared against this value, and the boolean result
                // selects between the two variable priorities.
                int SH_PARAM = 3;
                Symbol symbol = (Symbol) this.hit;
                priority = CompletionProposalComparator.getVariablePriority((symbol.getSharedType() == SH_PARAM));
                break;
            }
            case 11:
                priority = CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_PROPERTY);
                break;
            case 7:
                priority = CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_PROCEDURE);
                break;
            case 3:
                priority = CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_FUNCTION);
                break;
            case 5:
                priority = CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_METHOD);
                break;
            case 6:
                priority = CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_BUFFER);
                break;
            case 19:
                priority = CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_TEMPTABLE);
                break;
            case 28:
                priority = CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_DATASET);
                break;
            case 20:
                priority = CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_TEMPTABLE_FIELD);
                break;
            default:
                priority = CompletionProposalComparator.PRIORITY_UNKNOWN;
                break;
        }
        // Short-circuit evaluation means getQualifier runs only when appendQualifier is true.
        // Example: a keyword-named member of a type gets "THIS-OBJECT:", so a priority P becomes P
        // - 25.
        if (appendQualifier && getQualifier().length() > 0) priority -= 25;
        return priority;
    }

    /**
     * Returns the qualifier needed for the proposed member.
     * 
     * @return the qualifier
     */
    private String getQualifier()
    {

        // The qualifier is computed once and then returned from the field on later calls.
        if (qualifier != null) return qualifier;

        // The default is the empty string, which getPriority treats as no qualifier.
        qualifier = ""; //$NON-NLS-1$
        if (hit instanceof Symbol)
        {
            Symbol member = (Symbol) hit;

            if (member != null)
            {
                // Only members of a TypeDeclaration block, or MethodSymbols, are candidates. Of
                // those, only ones whose name is a keyword get the "THIS-OBJECT:" prefix.
                if (member.getContainingBlock() instanceof TypeDeclaration ||
                        member instanceof MethodSymbol)
                {
                    if (Keywords.isKeyword(member.getName()))
                        qualifier = "THIS-OBJECT:"; //$NON-NLS-1$
                }
                else
                {
                    // Returns the empty default for members outside a type. The value is still
                    // cached in the field, so the check is not repeated.
                    return qualifier;
                }
            }
        }
        return qualifier;
    }
}
