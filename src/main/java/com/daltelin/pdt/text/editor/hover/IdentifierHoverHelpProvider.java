/*
 * Produces hover text for identifiers, block labels and language attributes. getHelpContext
 * prefers a resolved symbol declaration, then the identifier's parent node. Only when neither
 * applies does it look the name up as a method, event, field or property on the type named by the
 * identifier's top-level ancestor. That lookup walks the type's superclass chain through the
 * project's code model. Attribute hovers come from the language reference keyword help, and init
 * keeps no state.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.BlockLabel;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.LabelReference;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.text.actions.editor.IOESourceViewerActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;

public class IdentifierHoverHelpProvider implements IHelpProvider {
    private IOESourceViewerActionsDataProvider configuration;

    public IdentifierHoverHelpProvider(
            final IOESourceViewerActionsDataProvider configuration) {
        this.configuration = configuration;
    }

    public IHelpContext getHelpContext(IASTToken tknode) {
        IASTNode node = (IASTNode) tknode;

        // Block labels and label references are answered by name alone, before any identifier
        // handling.
        if (node instanceof LabelReference || node instanceof BlockLabel)
            return new HelpContext("Block label: " + node.getName());

        IASTNode parent = node.getParent();

        Identifier idnode = null;

        // The identifier is the node itself or, failing that, its direct parent.
        if (node instanceof Identifier)
            idnode = (Identifier) node;
        else if ((parent != null) && (parent instanceof Identifier))
            idnode = (Identifier) node.getParent();

        if (idnode != null) {
            ISymbolDeclaration symbolDecl = idnode.getDeclaration();
            // A declaration that is itself an AST node is shown through its toString text.
            if (symbolDecl != null && (symbolDecl instanceof IASTNode)) {
                return new HelpContext(symbolDecl.toString());
            }

            // When the identifier's parent is an ASTNode its text is shown, so the later branches
            // run only for other parents.
            if (idnode.getParent() instanceof ASTNode) {
                ASTNode declNode = (ASTNode) idnode.getParent();
                return new HelpContext(declNode.toString());
            }

            // Without a declaration, the name is resolved against the members of the enclosing
            // type.
            if (symbolDecl == null) {
                return evalHoverInfo(idnode);
            }

            // Reached only with a declaration that is not an IASTNode. A symbol-table lookup by
            // name then picks "is not defined" or the identifier's own text.
            Symbol symbol = idnode.getCompilationUnit().getSymbolTable().getSymbol(idnode.getName());
            if (symbol == null)
                return new HelpContext(idnode.getName() + " is not defined");

            return new HelpContext(idnode.toString());
        } else if (parent != null && isLanguageAttribute(node)) {
            return new HelpContext(getAttributeHelp(node));
        }
        return null;
    }

    /**
     * Builds "name(params )- returnType" for method calls and "name - dataType" for fields. A
     * missing member, or one whose access mode is 0, gives "is not defined".
     */
    private IHelpContext evalHoverInfo(Identifier idnode) {

        String hoverInfo = "";
        IdentifierResolver openDecalaration = new IdentifierResolver();
        IMethodInfo methodCallSignature;
        String topParent = getTopParent(idnode);

        TypeReference typeReference = new TypeReference(topParent);

        // METHOD__CALL: method invocation node type
        if (idnode.getParent().getType() == ProgressParserTokenTypes.METHOD__CALL) {
            if (typeReference != null) {
                methodCallSignature = openDecalaration.findMethodOwnerInHierarchy(typeReference,
                        idnode.getName());
                if (methodCallSignature == null
                        || methodCallSignature.getAccessMode().getMode() == 0)
                    hoverInfo = idnode.getName() + " is not defined";
                else {
                    // Each parameter adds its mode and data type: the first after a leading space,
                    // the rest after " , ". Modes INPUT and OUTPUT with types CHARACTER and
                    // INTEGER give "foo( INPUT CHARACTER , OUTPUT INTEGER )- " plus the return
                    // type. No parameters give "foo( )- ".
                    IParameterInfo[] paramInfo = methodCallSignature.getParameters();

                    String paramString = "";
                    if (paramInfo.length > 0) {
                        paramString = paramString.concat(" " + paramInfo[0].getMode().getName()
                                + " ");
                        paramString = paramString.concat(paramInfo[0].getDataType().toString());
                    }
                    for (int i = 1; i < paramInfo.length; i++) {
                        paramString = paramString.concat(" , "
                                + paramInfo[i].getMode().getName() + " ");
                        paramString = paramString.concat(paramInfo[i].getDataType().toString());
                    }
                    hoverInfo = methodCallSignature.getName() + "(" + paramString + " )" + "- "
                            + methodCallSignature.getReturnType();
                }
            } else {
                hoverInfo = idnode.getName() + " is not defined";
            }

        } else {
            if (typeReference != null) {
                IVariableInfo info = openDecalaration.findFieldOwnerInHierarchy(typeReference,
                        idnode.getName());
                if (info == null || info.getAccessMode().getMode() == 0)
                    hoverInfo = idnode.getName() + " is not defined";
                else
                    hoverInfo = info.getName() + " - " + info.getDataType().getDataTypeName();

            } else {
                hoverInfo = idnode.getName() + " is not defined";
            }
        }

        return new HelpContext(hoverInfo);
    }

    /**
     * Climbs parents to the node just below the compilation unit and returns that node's name,
     * which the callers use as the type name to search. It relies on the parent chain reaching an
     * ICompilationUnit.
     */
    private String getTopParent(Identifier idnode) {
        IASTNode parent = idnode;

        while (!(parent.getParent() instanceof ICompilationUnit)) {
            parent = parent.getParent();
        }
        return parent.getName();
    }

    /**
     * Substitutes "VOID" when the declaration has no return type.
     */
    public String getReturnType(CallableDeclaration decl) {
        String returnType = decl.getReturnType();
        if (returnType == null)
            return "VOID";
        return returnType;
    }

    private boolean isLanguageAttribute(IASTNode node) {
        if (getAttributeHelp(node) != null)
            return true;
        return false;
    }

    /**
     * Returns the keyword's hover text, or null when the help manager finds no keyword for the
     * token's text.
     */
    private String getAttributeHelp(IASTNode node) {
        LanguageKeyword lkw = HelpPlugin.getDefault().getHelpManager().getKeyword(node.getText(),
                3);
        if (lkw != null)
            return lkw.getHoverHelp();
        return null;
    }

    public void init(IABLContext context) {

    }

    /**
     * Claims labels, identifiers with a declaration, and nodes whose name is in the symbol table.
     * Symbols of kind 27 or 36 are declined so later providers can be asked. Nodes whose parent is
     * an Identifier are also claimed.
     */
    public boolean isInfoAvailable(IASTToken tknode) {

        if (tknode instanceof LabelReference || tknode instanceof BlockLabel)
            return true;

        if (tknode instanceof Identifier) {
            Identifier identifier = (Identifier) tknode;
            ISymbolDeclaration symbolDecl = identifier.getDeclaration();
            if (symbolDecl != null)
                return true;
        }

        if (tknode instanceof IASTNode) {
            IASTNode node = (IASTNode) tknode;
            ICompilationUnit cu = node.getCompilationUnit();
            Symbol symbol = cu.getSymbolTable().getSymbol(node.getName());
            if (symbol != null) {
                if (symbol.getKind() == 27
                        || symbol.getKind() == 36)
                    return false;
                return true;
            }
            if (node.getParent() != null && node.getParent() instanceof Identifier)
                return true;
        }

        return false;
    }

    /**
     * Wraps only the type name handed to the code model.
     */
    private class TypeReference {
        private final String name;

        public TypeReference(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Both lookups start from the code-model type named by the reference and move to its
     * superclass until none is left. The first match, compared without case, wins. On each level
     * methods come before events and fields before properties, so a subclass member hides an
     * inherited one.
     */
    private class IdentifierResolver {

        protected IMethodInfo findMethodOwnerInHierarchy(TypeReference typeReference, String methodName) {
            // Needs a project in the configuration's ABL context; a null type ends the loop at
            // once with no match.
            ITypeInfo typeProvider = configuration
                    .getABLContext()
                    .getOEProject()
                    .getCodeModel()
                    .getType(typeReference.getName());

            while (typeProvider != null) {
                IMethodInfo[] methods = typeProvider.getMethods();
                IEventInfo[] events = typeProvider.getEvents();

                for (IMethodInfo method : methods) {
                    if (method.getName().equalsIgnoreCase(methodName))
                        return method;
                }

                for (IEventInfo event : events) {
                    if (event.getName().equalsIgnoreCase(methodName))
                        return event;
                }
                typeProvider = typeProvider.getSuperClass();
            }
            return null;
        }

        protected IVariableInfo findFieldOwnerInHierarchy(TypeReference typeReference, String fieldName) {
            ITypeInfo typeProvider = configuration
                    .getABLContext()
                    .getOEProject()
                    .getCodeModel()
                    .getType(typeReference.getName());

            while (typeProvider != null) {
                IVariableInfo[] fields = typeProvider.getVariables();
                IPropertyInfo[] properties = typeProvider.getProperties();

                for (IVariableInfo field : fields) {
                    if (field.getName().equalsIgnoreCase(fieldName))
                        return field;
                }

                for (IPropertyInfo property : properties) {
                    if (property.getName().equalsIgnoreCase(fieldName))
                        return property;
                }

                typeProvider = typeProvider.getSuperClass();
            }
            return null;
        }
    }
}
