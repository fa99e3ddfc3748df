/*
 * Turns a parsed ABL compilation unit into a CodeDOM tree held in fDOM. A constructor stores the
 * AST, namespace and type name, then buildCompileUnit creates one namespace with the unit's
 * imports, a main type with fields, properties and methods, and one extra type per FRAME widget.
 * Method bodies pass statement by statement through buildCodeStatement, which hands expressions to
 * buildCodeExpression; that method dispatches on node type and recurses through the other build
 * methods. Each failure is raised as a CodeDomException whose line comes from the abstract
 * getLineOfOffset, and the protected builders can be overridden by subclasses. Built nodes keep
 * links to their AST declarations in the declaration field until cleanReferences clears them.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.FieldStatement;
import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.MethodCall;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.Parameter;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public abstract class BaseABLCodeDom {

    // CodeDOM being built
    protected final CompileUnit fDOM = new CompileUnit();

    /**
     * Name of the generated namespace; buildCompileUnit reads it, so each constructor assigns it
     * before that call.
     */
    protected String fNamespace;

    /**
     * Name given to the main generated type declaration; buildCompileUnit reads it, so it must be
     * set first.
     */
    protected String fTypeName;

    /**
     * When non-null, buildCompileUnit turns it into a base type through buildTypeReference; none
     * of the constructors here assign it.
     */
    protected String fSuperClass;

    // AST being converted
    protected ICompilationUnit fAST;

    /**
     * Leaves fAST, fNamespace and fTypeName null and builds nothing, so fDOM stays an empty
     * compile unit until buildCompileUnit runs with those fields set.
     */
    protected BaseABLCodeDom() {
    }

    /**
     * This constructor is initialized with a string of ABL code.
     * 
     * @param namespace the package name; if empty string the default package will be used
     * @param typeName the name of the single abl type
     * @param code the string to parse. This code does not need to be a complete class
     * @throws CodeDomException
     */
    public BaseABLCodeDom(String namespace, String typeName, String code) throws CodeDomException {
        // The code is parsed first because buildCompileUnit reads fAST for imports, variables,
        // properties, methods and widgets.
        fAST = ASTManager.getASTManager().createAST(code, null, null, 0);
        fNamespace = namespace;
        fTypeName = typeName;
        // Runs only after all three fields are assigned, since the build reads every one of them.
        buildCompileUnit();
    }

    /**
     * This constructor is initialized with an already parsed compilation unit.
     * 
     * @param namespace the package name; if empty string the default package will be used
     * @param typeName the name of the single abl type
     * @param cu the ABL code to parse. This code must be a complete class file
     * @throws CodeDomException
     */
    public BaseABLCodeDom(String namespace, String typeName, ICompilationUnit cu)
            throws CodeDomException {
        fAST = cu;
        fNamespace = namespace;
        fTypeName = typeName;
        buildCompileUnit();
    }

    /**
     * This constructor is initialized with the compilation of a complete class
     * file 
     * 
     * @param cu the compilation to parse
     * @throws CodeDomException
     */
    public BaseABLCodeDom(ICompilationUnit cu) throws CodeDomException {

        fAST = cu;

        // Namespace and type name are taken from the unit's type declaration when it has one; a
        // unit without one gets fixed default names.
        TypeDeclaration td = cu.getTypeDeclaration();

        if (td != null) {
            // set the type name and package name
            fTypeName = td.getClassName();
            fNamespace = td.getPackageName();
        } else {
            // use a default name
            fTypeName = "DefaultType";
            fNamespace = "DefaultNamespace";
        }

        buildCompileUnit();
    }

    /**
     * getCodeDom
     * 
     * @return the CodeDom representation for the code
     */
    public CompileUnit getCodeDom() {
        return fDOM;
    }

    /**
     * buildNamespace
     * 
     * @return
     */
    protected Namespace buildNamespace(String namespace) {
        // Build namespace
        Namespace nameSpace = new Namespace(namespace);
        // Each using declaration becomes one import; a name ending in "*" loses its last two
        // characters, so "A.B.*" imports "A.B", while other names are imported unchanged.
        List<UsingDeclaration> imports = fAST.getUsingDeclarations();
        for (UsingDeclaration declaration : imports) {
            if (declaration.getName().endsWith("*")) {
                // Remove the '.*'
                nameSpace.addImport(new NamespaceImport(declaration.getName().substring(0,
                        declaration.getName().length() - 2)));
            } else {
                nameSpace.addImport(new NamespaceImport(declaration.getName()));
            }
        }
        return nameSpace;
    }

    /**
     * buildCompileUnit
     * 
     * @throws CodeDomException
     */
    protected void buildCompileUnit() throws CodeDomException {

        // Build class declaration
        Namespace ns = buildNamespace(fNamespace);
        // The namespace goes into fDOM first, and the main type and every frame type are added to
        // it, so all generated types share the same imports.
        fDOM.addNamespace(ns);
        DOMTypeDeclaration dtd = new DOMTypeDeclaration(fTypeName);
        ns.addClass(dtd);

        TypeDeclaration td = fAST.getTypeDeclaration();

        // The abstract flag is ORed into the current attributes, keeping bits already set; a unit
        // without a type declaration is never marked abstract.
        if (td != null && td.isAbstract()) {
            // abstract attribute
            dtd.setAttributes(dtd.getAttributes() | 1);
        }
        // A failing superclass reference is rethrown with the line of the type declaration's start
        // and its file name.
        if (fSuperClass != null) {
            TypeReference baseType = null;
            try {
                baseType = buildTypeReference(fSuperClass);
            }
            catch (CodeDomException e) {
                throw new CodeDomException(e.getMessage(),
                        getLineOfOffset(td.getStartPosition() - 1), td.getFileName(), e);
            }
            if (baseType != null) {
                dtd.addBaseType(baseType);
            }
        }

        // Build fields
        List<VariableDeclarationStatement> fields = fAST.getVariables();
        // Members are added in a fixed order, fields, then properties, then methods, each in AST
        // list order; a builder result of null adds nothing.
        for (VariableDeclarationStatement declaration : fields) {
            MemberField field = buildMemberField(declaration);
            if (field != null) {
                dtd.addMember(field);
            }
        }

        // In this class buildMemberProperty returns an empty MemberProperty for each declaration,
        // so one placeholder member is added per property.
        List<PropertyDeclaration> properties = fAST.getProperties();
        for (PropertyDeclaration declaration : properties) {
            MemberProperty property = buildMemberProperty(declaration);
            if (property != null) {
                dtd.addMember(property);
            }
        }

        // Build methods
        List<MethodDeclaration> methods = fAST.getMethods();
        for (MethodDeclaration declaration : methods) {
            MemberMethod method = buildMemberMethod(declaration);
            if (method != null) {
                dtd.addMember(method);
            }
        }

        // frames
        List<UIDeclaration> widgets = fAST.getWidgets();
        for (UIDeclaration declaration : widgets) {
            // Only widgets of declaration type FRAME become types of their own. Each one is named
            // after the widget and keeps its AST node in declaration.
            if (declaration.getDeclarationType() == ProgressParserTokenTypes.FRAME) {
                DOMTypeDeclaration frameType = new DOMTypeDeclaration(declaration.getName());
                frameType.declaration = declaration;
                ns.addClass(frameType);
            }
        }
    }

    /**
     * buildCodeExpression
     * 
     * @param astExp
     * @return CodeExpression - code DOM Expression element
     * @throws CodeDomException
     */
    protected CodeExpression buildCodeExpression(IASTNode astExp) throws CodeDomException {

        // Returns null for a null node or a node with no children, so a bare leaf token never
        // produces an expression.
        CodeExpression ce = null;

        if (astExp == null || astExp.getFirstChild1() == null) {
            return null;
        }

        // exptype is the node actually dispatched on: the input itself, or its first child when
        // the input is an EXPRESSION or CHR__MINUS wrapper.
        IASTNode exptype = astExp;
        // Wrapper nodes of type EXPRESSION or CHR__MINUS are unwrapped to their first child before dispatching on
        // the node type.
        if (astExp.getType() == ProgressParserTokenTypes.EXPRESSION || astExp.getType() == ProgressParserTokenTypes.CHR__MINUS) {
            // get the first token
            exptype = astExp.getFirstChild1();

            // A parenthesized group is stepped over: the sibling after the "(" token is built
            // recursively when it is an EXPRESSION node, and anything else yields null.
            if (exptype.getType() == ProgressParserTokenTypes.CHR__LPAREN) {
                // keyword token
                IASTNode exp = exptype.getNextSibling1();
                if (exp != null && exp.getType() == ProgressParserTokenTypes.EXPRESSION) {
                    return buildCodeExpression(exptype.getNextSibling1());
                } else {
                    return null;
                }
            } else if ((Arrays.binarySearch(IASTKeywordGroups.BINARY__OPERATORS, exptype.getType()) >= 0)) {
                // size of child(s) needs to equal two otherwise this is a UNARY operator
                int expnodes = 0;
                // Arrays.binarySearch only answers correctly if BINARY__OPERATORS is sorted
                // ascending. Operands are counted as children that have children of their own;
                // exactly two gives a binary expression. With another count a CHR__MINUS operator
                // is rebuilt as a wrapper, which unwraps its first child, and any other operator
                // falls to the switch, which has no case for it, so the result is null.
                IASTNode child = exptype.getFirstChild1();
                while (child != null) {
                    if (child.getNumberOfChildren() > 0) {
                        expnodes++;
                    }
                    child = child.getNextSibling1();
                }
                if (expnodes == 2) {
                    return buildBinaryOperatorExpression(exptype);
                } else if (exptype.getType() == ProgressParserTokenTypes.CHR__MINUS) {
                    return buildCodeExpression(exptype);
                }
            }

        }

        // Node types without a case leave ce null; callers read that as no expression, and
        // buildCodeStatement then emits no statement.
        switch (exptype.getType()) {
            case ProgressParserTokenTypes.IDENTIFIER:
                ce = buildIdentifierExpression(null, (Identifier)exptype);
                break;
            case ProgressParserTokenTypes.SCHEMA__REFERENCE:
            case ProgressParserTokenTypes.TYPE__NAME:
                ce = buildTypeReferenceExpression(exptype.getName());
                break;
            case ProgressParserTokenTypes.METHOD__CALL:
                ce = buildMethodInvokeExpression(null, (MethodCall)exptype);
                break;
            case ProgressParserTokenTypes.QUALIFIED__REFERENCE:
                ce = buildQualifiedExpression(exptype);
                break;
            case ProgressParserTokenTypes.NEW__INSTANCE:
                ce = buildObjectCreateExpression((MethodCall)exptype);
                break;
            case ProgressParserTokenTypes.SYSTEM__VALUE:
                // constant value
                IASTNode valtype = exptype.getFirstChild1();
                switch (valtype.getType()) {
                    case ProgressParserTokenTypes.QUOTED__STRING:
                        // Need to strip quotes for what would appear in a
                        // .NET class
                        String value = valtype.getText().substring(1,
                                valtype.getText().length() - 1);
                        ce = buildPrimitiveExpression(value);
                        break;
                    case ProgressParserTokenTypes.NUMBER__LITERAL:
                        ce = buildPrimitiveExpression((com.daltelin.pdt.core.ast.Number)valtype);
                        break;
                    case ProgressParserTokenTypes.TRUE:
                    case ProgressParserTokenTypes.YES:
                        ce = new PrimitiveExpression(true);
                        break;
                    case ProgressParserTokenTypes.FALSE:
                    case ProgressParserTokenTypes.NO:
                        ce = new PrimitiveExpression(false);
                        break;
                    case ProgressParserTokenTypes.CHR__QUESTION:
                        ce = new PrimitiveExpression(null);
                        break;
                }
                break;
            case ProgressParserTokenTypes.SYSTEM__HANDLE:
                ce = buildSystemHandleExpression(exptype);
                break;
        }

        return ce;
    }

    /**
     * buildBinaryOperatorExpression
     * 
     * @param opnode
     * @return
     * @throws CodeDomException
     */
    protected CodeExpression buildBinaryOperatorExpression(IASTNode opnode) throws CodeDomException {
        CodeExpression ce = null;
        // The left operand is the operator's first child and the right its next sibling; with
        // fewer than two children null is returned. Either operand may itself build to null and is
        // passed on as is, and the operator is stored as its token type.
        IASTNode left = opnode.getFirstChild1();
        if (left != null) {
            IASTNode right = left.getNextSibling1();
            if (right != null) {
                ce = new BinaryOperatorExpression(buildCodeExpression(left), opnode.getType(),
                        buildCodeExpression(right));
            }
        }

        return ce;
    }

    /**
     * buildPrimitiveExpression
     * 
     * @param value
     * @return
     */
    protected CodeExpression buildPrimitiveExpression(String value) {
        // Wraps the text unchanged; kept as a separate method so subclasses can change how string
        // literals are built.
        return new PrimitiveExpression(value);
    }

    /**
     * Maps a source character offset to a line number for error reports; each error path here
     * passes the failing node's start position minus one.
     */
    protected abstract int getLineOfOffset(int offset);

    /**
     * buildPrimitiveExpression
     * 
     * @param node
     * @return
     * @throws CodeDomException
     */
    protected CodeExpression buildPrimitiveExpression(com.daltelin.pdt.core.ast.Number node)
            throws CodeDomException {
        // The sign is kept as a flag on the node, so "-" is prefixed to the digits before parsing
        // to get a signed value.
        String num = node.getName();
        if (node.isNegative()) {
            num = "-" + num;
        }
        // use int for numbers without a decimal point that
        // fit into an int
        if (num.indexOf('.') == -1) {
            // This is not a floating point number
            try {
                // The narrowest type that parses wins: "42" gives an Integer, "3000000000"
                // overflows int and gives a Long, and "9999999999999999999" overflows long and
                // reaches BigInteger.
                Integer i = Integer.parseInt(num);
                return new PrimitiveExpression(i);
            }
            catch (NumberFormatException e) {
                try {
                    Long l = Long.parseLong(num);
                    return new PrimitiveExpression(l);
                }
                catch (NumberFormatException e1) {
                    // must be a big number but might be positive or negative
                    try {
                        BigInteger bi = new BigInteger(num);
                        // This path is reached only for integers outside long range, so values
                        // above the bound are rejected, and a negative one here is below
                        // Long.MIN_VALUE and fails the sign test: "-9999999999999999999" is not
                        // above the bound but has signum -1. These failures and malformed text all
                        // become a CodeDomException with the node's line and file.
                        if (bi.compareTo(new BigInteger("18446744073709551615")) == 1) {
                            String msg = MessageFormat.format("Number {0} is too large to fit in {1}", num,
                                    "System.UInt64");
                            throw new NumberFormatException(msg);
                        }
                        if (bi.signum() == -1) {
                            String msg = MessageFormat.format(
                                    "Number {0} is negative and cannot fit in {1}", num,
                                    "System.UInt64");
                            throw new NumberFormatException(msg);
                        }
                        return new PrimitiveExpression(bi);
                    }
                    catch (NumberFormatException nfe) {
                        throw new CodeDomException(nfe.toString(),
                                getLineOfOffset(node.getStartPosition() - 1),
                                node.getFileName(), nfe);
                    }
                }
            }
        } else {
            // this is a floating point number
            try {
                // Float.parseFloat rarely fails on valid digits; out-of-range values become
                // infinity rather than throwing. So the double path is reached when the float
                // does not hold the value as written, or on malformed text.
                Float f = Float.parseFloat(num);
                // A float is kept only when its printed value equals the literal numerically:
                // "0.5" stays a Float, while "16777217.0" parses to 16777216f, prints as
                // "1.6777216E7", differs, and goes to Double. BigDecimal.compareTo ignores scale,
                // so "0.50" still matches "0.5".
                if (new BigDecimal(Float.toString(f)).compareTo(new BigDecimal(num)) != 0) {
                    throw new NumberFormatException(num);
                }
                return new PrimitiveExpression(f);
            }
            catch (NumberFormatException e) {
                try {
                    // The double is accepted as parsed, with no check that it keeps every digit;
                    // only text that cannot be parsed at all raises a CodeDomException.
                    Double d = Double.parseDouble(num);
                    return new PrimitiveExpression(d);
                }
                catch (NumberFormatException nfe2) {
                    throw new CodeDomException(nfe2.toString(),
                            getLineOfOffset(node.getStartPosition() - 1),
                            node.getFileName(), nfe2);
                }
            }
        }
    }

    /**
     * buildQualifiedExpression
     * 
     * @param node
     * @return
     * @throws CodeDomException
     */
    @SuppressWarnings("deprecation")
    protected CodeExpression buildQualifiedExpression(IASTNode node) throws CodeDomException {
        // Builds a chain left to right: each element takes the result so far as its target, so an
        // identifier followed by a method call yields an invocation on the identifier's
        // expression. A TypeName or SYSTEM__HANDLE element replaces the result instead, and
        // TypeName is tested before Identifier so an element that is both becomes a type
        // reference. Elements matching no branch leave the result unchanged.
        CodeExpression result = null;
        IASTNode element = node.getFirstChild1();
        while (element != null) {
            if (element instanceof TypeName) {
                TypeName tn = (TypeName)element;
                result = buildTypeReferenceExpression(tn.getQualifiedName());
            } else if (element instanceof Identifier) {
                result = buildIdentifierExpression(result, (Identifier)element);
            } else if (element instanceof MethodCall) {
                result = buildMethodInvokeExpression(result, (MethodCall)element);
            } else if (element.getType() == ProgressParserTokenTypes.SYSTEM__HANDLE) {
                result = buildSystemHandleExpression(element);
            }
            element = element.getNextSibling1();
        }
        return result;
    }
    
    /**
     * Consulted only when an identifier names a method and a later sibling is a Subscribe call;
     * returning false here makes every such identifier a plain method reference unless a subclass
     * overrides this.
     */
    protected boolean isAnyEventDefined(CodeExpression expression, Identifier idNode) {
        return false;
    }

    @SuppressWarnings("deprecation")
    protected CodeExpression buildIdentifierExpression(CodeExpression target, Identifier idNode) throws CodeDomException {
        // Names are resolved through their declarations only with no target or a THIS-OBJECT
        // target; any other target gives a member reference by name.
        CodeExpression result = null;

        if ((target == null) || (target instanceof ThisReferenceExpression)) {
            // resolve the identifier
            IASTNode scopeNode = null;
            // The owner of the declaration's variable scope decides the kind: a method owner makes
            // a local variable, a compilation unit owner makes a field.
            ISymbolDeclaration declNode = idNode.getDeclaration();
            if (declNode instanceof IASTNode) {
                scopeNode = (IASTNode)((IASTNode)declNode).getContainingScope(
                        IScope.VARIABLE_SCOPE.intValue()).getScopeOwner();
            }
            // A local variable becomes a VariableReferenceExpression; if the identifier has an
            // index it is wrapped in an ArrayIndexerExpression with that one index.
            if (scopeNode != null && scopeNode.getType() == ProgressParserTokenTypes.METHOD__DECLARATION) {
                result = new VariableReferenceExpression(declNode.getName());
                result.declaration = declNode;
                Expression indExp = idNode.getIndex();
                if (indExp != null) {
                    CodeExpression index = buildCodeExpression(indExp);
                    result = new ArrayIndexerExpression(result,
                            new CodeExpression[] { index });
                }
            } else if (declNode instanceof MethodDeclaration) {
                // A method symbol becomes a method reference on the target, or a member reference
                // when it is followed by Subscribe and isAnyEventDefined accepts it.
                MethodDeclaration methodDeclaration = (MethodDeclaration)declNode;

                // An absent target means THIS-OBJECT, the same default the property and field
                // branches below use.
                CodeExpression targetExpression = target == null ? new ThisReferenceExpression()
                        : target;

                if (checkEventSubscribe(idNode)
                        && isAnyEventDefined(targetExpression, idNode)) {
                    result = buildTypeMemberReference(targetExpression, idNode);
                } else {
                    result = new MethodReferenceExpression(targetExpression,
                            methodDeclaration.getName());
                }
            } else if (declNode instanceof PropertyDeclaration) {
                // Properties are referenced by their declared name, not by the identifier text.
                PropertyDeclaration propertyDeclaration = (PropertyDeclaration)declNode;
                CodeExpression targetExpression = target == null ? new ThisReferenceExpression()
                        : target;
                result = new PropertyReferenceExpression(targetExpression,
                        propertyDeclaration.getName());
            } else if (scopeNode != null && scopeNode.getType() == ProgressParserTokenTypes.COMPILATION__UNIT) {
                // A class-level variable becomes a field reference on the target, indexed the same
                // way as a local variable.
                CodeExpression targetExpression = target == null ? new ThisReferenceExpression()
                        : target;
                result = new FieldReferenceExpression(targetExpression, declNode.getName());
                result.declaration = declNode;

                Expression indExp = idNode.getIndex();
                if (indExp != null) {
                    CodeExpression index = buildCodeExpression(indExp);
                    result = new ArrayIndexerExpression(result,
                            new CodeExpression[] { index });
                }
            } else if ((target == null) && (idNode instanceof TypeName)) {
                // Reference to a static field or method
                result = buildTypeReferenceExpression(((TypeName)idNode).getName());
            } else { // unknown symbol declaration
                // Fallback for declarations that match no branch: a member lookup by name on
                // target, which may still be null here.
                result = buildTypeMemberReference(target, idNode);
            }

            // Sets the declaration on whatever was built last, including an array indexer wrapper,
            // so the link is reachable from the outer node; it may be null for unresolved names,
            // and cleanReferences later clears it.
            result.declaration = declNode;
        } else { // target is not null
            // With any other target the name is not resolved at all.
            result = buildTypeMemberReference(target, idNode);
        }
        
        return result;
    }

    private boolean checkEventSubscribe(Identifier identifier) {
        // Scans only the siblings after the identifier, so it returns true when any later sibling
        // is a method call named Subscribe, ignoring case.
        IASTNode node = identifier.getNextSibling1(); //look for a method call
        while (node != null) {
            if ((node instanceof MethodCall) && (("Subscribe").equalsIgnoreCase(node.getName()))) {
                return true;
            }
            node = node.getNextSibling1();
        }
        return false;
    }

    /**
     * buildTypeReferenceExpression
     * 
     * @param name
     * @return
     */
    protected TypeReferenceExpression buildTypeReferenceExpression(String name) throws CodeDomException {
        // A null name yields null and nothing else is checked; buildMemberField reports a null
        // result as an unknown data type.
        if (name == null) {
            return null;
        }
        return new TypeReferenceExpression(name);
    }

    /**
     * buildTypeReference
     * 
     * @param name
     * @return
     * @throws CodeDomException
     */
    protected TypeReference buildTypeReference(String name) throws CodeDomException {
        // A null name yields null; buildMemberMethod then leaves the return type unset. An
        // override that throws CodeDomException has its message rethrown by callers with their own
        // location.
        if (name == null) {
            return null;
        }
        return new TypeReference(name);
    }

    /**
     * buildTypeMemberReference
     * 
     * @param target
     * @param idNode
     * @return
     */
    protected CodeExpression buildTypeMemberReference(CodeExpression target, Identifier idNode) throws CodeDomException {
        // Every unresolved member is built as a property reference by the identifier's name;
        // target may be null when reached from the fallback branch.
        return new PropertyReferenceExpression(target, idNode.getName());
    }

    /**
     * buildMethodInvokeExpression
     * 
     * @param target
     * @param mc
     * @return
     * @throws CodeDomException
     */
    protected CodeExpression buildMethodInvokeExpression(CodeExpression target, MethodCall mc)
            throws CodeDomException {
        // A call with no target is invoked on THIS-OBJECT.
        if (target == null) {
            target = new ThisReferenceExpression();
        }
        CodeExpression[] cpe = buildMethodArguments(mc);
        return new MethodInvokeExpression(target, mc.getName(), cpe);
    }

    /**
     * buildMethodArguments
     * 
     * @param mc
     * @return
     * @throws CodeDomException
     */
    protected CodeExpression[] buildMethodArguments(MethodCall mc) throws CodeDomException {
        // The result has one slot per parameter, in order; a parameter with no Expression child
        // leaves its slot null instead of shortening the array.
        Parameter[] parameters = mc.getParameters();
        CodeExpression[] cpe = new CodeExpression[parameters.length];

        for (int i = 0; i < parameters.length; i++) {
            // The first child is used when it is an Expression; otherwise the EXPRESSION child is
            // searched for, and a parameter with no children keeps a null slot.
            IASTNode expressionChild = parameters[i].getFirstChild1();
            if (expressionChild != null && !(expressionChild instanceof Expression)) {
                expressionChild = parameters[i].getChild(ProgressParserTokenTypes.EXPRESSION);
            }
            if (expressionChild instanceof Expression) {
                cpe[i] = buildCodeExpression((Expression)expressionChild);
            }
        }
        return cpe;
    }

    /**
     * buildObjectCreateExpression
     * 
     * @param mc
     * @return
     * @throws CodeDomException
     */
    protected ObjectCreateExpression buildObjectCreateExpression(MethodCall mc)
            throws CodeDomException {
        TypeReference createTypeReference = null;
        try {
            // The call's name is the type to create; a failing type reference is rethrown with the
            // call's start line and file.
            createTypeReference = buildTypeReference(mc.getName());
        }
        catch (CodeDomException e) {
            throw new CodeDomException(e.getMessage(), getLineOfOffset(mc.getStartPosition() - 1),
                    mc.getFileName(), e);
        }
        return new ObjectCreateExpression(createTypeReference, buildMethodArguments(mc));
    }

    /**
     * buildCodeStatement
     * 
     * @param stmt
     * @return
     * @throws CodeDomException
     */
    protected CodeStatement buildCodeStatement(IStatement stmt) throws CodeDomException {

        // The cast requires every statement passed in to also be an AST node.
        IASTNode node = (IASTNode)stmt;
        CodeStatement cs = null;

        VariableDeclarationStatement declaration = null;
        // Only three statement kinds produce output: variable declarations, field statements that
        // are assignments, and expression statements; all others return null and buildMemberMethod
        // skips them.
        if (stmt.getStatementType() == ProgressParserTokenTypes.VARIABLE) {
            declaration = (VariableDeclarationStatement)stmt;
            cs = buildLocalVariable(declaration);
        } else if (stmt.getStatementType() == ProgressParserTokenTypes.FIELD__STATEMENT) {
            if (((FieldStatement)stmt).isAssignment()) {
                cs = buildAssignStatement(stmt);
            }
        } else if (stmt.getStatementType() == ProgressParserTokenTypes.EXPRESSION__STATEMENT) {
            // first child is assumed to be an expression element
            IASTNode expnode = node.getFirstChild1();
            // could result in nested expressions
            CodeExpression ce = buildCodeExpression(expnode);
            if (ce != null) {
                // A StatementExpression already carries a full statement, which is used directly
                // instead of being wrapped in an expression statement.
                if (ce instanceof StatementExpression) {
                    cs = ((StatementExpression)ce).getStatement();
                } else {
                    cs = new DOMExpressionStatement(ce);
                }
            }
        }

        return cs;
    }

    /**
     * buildMemberField
     * 
     * @param declaration
     * @return
     * @throws CodeDomException
     */
    protected MemberField buildMemberField(VariableDeclarationStatement declaration)
            throws CodeDomException {
        // A nameless declaration fails first, before its data type is examined.
        if (declaration.getName() == null) {
            throw new CodeDomException("Variable declaration does not have a name",
                    getLineOfOffset(declaration.getStartPosition() - 1),
                    declaration.getFileName());
        }
        TypeName typeName = declaration.getDataType();
        TypeReference typeMember = null;

        if (typeName != null) {
            try {
                // Fields use the qualified type name, whereas buildLocalVariable uses the plain
                // name.
                typeMember = buildTypeReference(typeName.getQualifiedName());
            }
            catch (CodeDomException e) {
                throw new CodeDomException(e.getMessage(),
                        getLineOfOffset(declaration.getStartPosition() - 1),
                        declaration.getFileName(), e);
            }
            if (typeMember == null) {
                String msg = MessageFormat.format("Unknown datatype {0} for field {1}",
                        typeName.getQualifiedName(), declaration.getName());
                throw new CodeDomException(msg,
                        getLineOfOffset(declaration.getStartPosition() - 1),
                        declaration.getFileName());
            }
            MemberField field = new MemberField(typeMember, declaration.getName());
            // map the ABL access modifier onto the field attributes
            if (declaration.getAccessModifier() == ProgressParserTokenTypes.PRIVATE) {
                field.setAttributes(field.getAttributes() | 0x5000);
            } else if (declaration.getAccessModifier() == ProgressParserTokenTypes.PUBLIC) {
                field.setAttributes(field.getAttributes() | 0x6000);
            } else if (declaration.getAccessModifier() == ProgressParserTokenTypes.PROTECTED) {
                field.setAttributes(field.getAttributes() | 0x3000);
            } else {
                field.setAttributes(field.getAttributes() | 0x6000);
            }
            return field;
        } else {
            // A field with no data type fails with its name, line and file.
            String msg = MessageFormat.format("Unknown datatype for field {0}",
                    declaration.getName());
            throw new CodeDomException(msg,
                    getLineOfOffset(declaration.getStartPosition() - 1), declaration.getFileName());
        }
    }

    /**
     * buildMemberMethod
     * 
     * @param declaration
     * @return
     * @throws CodeDomException
     */
    protected MemberMethod buildMemberMethod(MethodDeclaration declaration) throws CodeDomException {
        MemberMethod method = new MemberMethod();
        method.setName(declaration.getName());

        TypeReference returnType = null;
        try {
            // The return type is built from the declared type string; a failure is rethrown with
            // the method's start line and file.
            returnType = buildTypeReference(declaration.getReturnType());
        }
        catch (CodeDomException e) {
            throw new CodeDomException(e.getMessage(),
                    getLineOfOffset(declaration.getStartPosition() - 1),
                    declaration.getFileName(), e);
        }

        if (returnType != null) {
            method.setReturnType(returnType);
        }

        // Statements are walked with getNextStatement in source order; null results are skipped,
        // so unsupported statements are left out of the body.
        IStatement stmt = declaration.getFirstChildStatement();
        while (stmt != null) {
            CodeStatement cs = buildCodeStatement(stmt);
            if (cs != null) {
                method.addStatement(cs);
            }
            stmt = stmt.getNextStatement();
        }

        return method;
    }

    /**
     * buildMemberEvent
     * 
     * @param declaration
     * @return
     */
    protected MemberEvent buildMemberEvent(EventDeclaration declaration) {
        // Ignores the declaration and returns an empty event; buildCompileUnit does not call it.
        return new MemberEvent();
    }

    /**
     * buildMemberProperty
     * 
     * @param declaration
     * @return
     */
    protected MemberProperty buildMemberProperty(PropertyDeclaration declaration) {
        declaration.hashCode();
        // Returns an empty property; the declaration's name and type are not copied onto it.
        return new MemberProperty();
    }

    /**
     * buildLocalVariable
     * 
     * @param declaration
     * @return
     * @throws CodeDomException
     */
    protected CodeStatement buildLocalVariable(VariableDeclarationStatement declaration)
            throws CodeDomException {

        // A declaration without a data type fails the build with its location.
        if (declaration.getDataType() == null) {
            String msg = MessageFormat.format("Unknown datatype for variable {0}",
                    declaration.getName());
            throw new CodeDomException(msg,
                    getLineOfOffset(declaration.getStartPosition() - 1), declaration.getFileName());
        }
        // The local variable is declared with the data type's plain name and the variable's name.
        return (new DOMVariableDeclaration(declaration.getDataType().getName(),
                declaration.getName()));
    }

    /**
     * buildAssignStatement
     * 
     * @param stmt
     * @return
     * @throws CodeDomException
     */
    protected CodeStatement buildAssignStatement(IStatement stmt) throws CodeDomException {

        IASTNode node = (IASTNode)stmt;
        CodeStatement cs = null;

        IASTNode astLeft = null;
        IASTNode astRight = null;

        // Operands come from the children of the statement's first child, which must exist.
        // Children without children of their own are skipped; the first remaining one is the left
        // side and each later one overwrites the right side, so with three such children the
        // middle one is dropped. A missing side stays null and buildCodeExpression turns it into a
        // null operand.
        IASTNode child = node.getFirstChild1().getFirstChild1();
        while (child != null) {
            if (child.getNumberOfChildren() > 0) {
                if (astLeft == null) {
                    astLeft = child;
                } else {
                    astRight = child;
                }
            }
            child = child.getNextSibling1();
        }

        CodeExpression left = buildCodeExpression(astLeft);

        CodeExpression right = buildCodeExpression(astRight);

        cs = new AssignStatement(left, right);

        return cs;
    }

    /**
     * buildSystemHandleExpression
     * 
     * @param node
     * @return
     * @throws CodeDomException
     */
    protected CodeExpression buildSystemHandleExpression(IASTNode node) throws CodeDomException {
        // The handle kind is the node's first child; a node without children gives null.
        IASTNode syshandle = node.getFirstChild1();
        if (syshandle == null) {
            return null;
        }
        // Only THIS-OBJECT is supported; any other handle throws with its name, line and file.
        switch (syshandle.getType()) {
            case ProgressParserTokenTypes.THIS__OBJECT:
                // THIS-OBJECT
                return new ThisReferenceExpression();
            default:
                String msg = MessageFormat.format("Unknown or unsupported system handle {0}",
                        syshandle.getName());
                throw new CodeDomException(msg,
                        getLineOfOffset(node.getStartPosition() - 1), node.getFileName());
        }
    }
    
    public void cleanReferences() {
        // The visitor sets declaration to null on each CodeObject it is given, removing the AST
        // links that the build methods stored on DOM nodes.
        DomObjectVisitor visitor = new DomObjectVisitor() {
            @Override
            public boolean visitCodeObject(CodeObject codeObject) {
                codeObject.declaration = null;
                return true;
            }
        };
        fDOM.accept(visitor);
    }

    public String getNamespace() {
        // Holds whatever the constructor set: the passed name, the type declaration's package, or
        // the default.
        return fNamespace;
    }

}
