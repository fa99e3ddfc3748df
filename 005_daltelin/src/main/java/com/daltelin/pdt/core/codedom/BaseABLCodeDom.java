/*
 * Turns a parsed ABL compilation unit into a CodeDom tree: one CompileUnit holding a Namespace
 * whose imports come from the AST's using declarations, the main class named by fTypeName, and one
 * more class per frame widget. Each public constructor sets fAST and the names, then calls
 * buildCompileUnit. That method walks the AST's variables, properties, methods and widgets and
 * passes each to a protected build method. Method bodies go statement by statement through
 * buildCodeStatement into buildCodeExpression, which recurses with the identifier, qualified,
 * invoke and binary builders down each expression subtree. Subclasses supply getLineOfOffset for
 * error positions and may override any build method.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.FieldStatement;
import com.daltelin.pdt.core.ast.FrameField;
import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.MethodCall;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.Parameter;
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

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Baseclass of all ABL DOM implementations
 * 
 */
public abstract class BaseABLCodeDom
{

	/**
	 * The DOM object which is the result of the DomConverter
	 */
	protected final CompileUnit	fDOM	= new CompileUnit();

	/**
	 * The name of the wrapped namespace
	 */
	protected String		fNamespace;

	/**
	 * The name of the wrapped typename
	 */
	protected String		fTypeName;

	/**
	 * The name of the base class
	 */
	protected String		fSuperClass;

	/**
	 * The AST that we are going to convert
	 */
	protected ICompilationUnit	fAST;

	/**
	 * Leaves fAST and the names unset and builds nothing, so fDOM stays an empty CompileUnit
	 * unless the subclass fills it itself.
	 */
	protected BaseABLCodeDom()
	{
		// default constructor is protected, only provide uber interface in
		// subclass.
	}

	/**
	 * Converts an AST ICompilationUnit item to a DOM representation useable in
	 * CodeDom
	 * 
	 * @param cu
	 *            The AST to convert
	 * @throws CodeDomException
	 */
	public BaseABLCodeDom(ICompilationUnit cu) throws CodeDomException
	{
		// fAST must be set before buildCompileUnit, because buildNamespace and buildCompileUnit
		// both read it.
		fAST = cu;
		TypeDeclaration td = cu.getTypeDeclaration();
		if (td != null)
		{
			// The type declaration's class and package names become the DOM type name and
			// namespace; without a type declaration, fixed default names are used.
			fTypeName = td.getClassName();
			fNamespace = td.getPackageName();
		}
		else
		{
			fTypeName = "DefaultType";
			fNamespace = "DefaultNamespace";
		}

		// This runs inside the base constructor, so any subclass overrides it calls run before the
		// subclass's own field initializers and constructor body.
		buildCompileUnit();
	}

	/**
	 * Converts an AST ICompilationUnit item to a DOM representation useable in
	 * CodeDom, with a name override
	 * 
	 * @param namespace
	 * @param typeName
	 * @param cu
	 * @throws CodeDomException
	 */
	public BaseABLCodeDom(String namespace, String typeName, ICompilationUnit cu) throws CodeDomException
	{
		fAST = cu;
		fNamespace = namespace;
		fTypeName = typeName;
		buildCompileUnit();
	}

	/**
	 * Parses a block of code and returns a DOM representation thereof
	 * 
	 * @param namespace
	 * @param typeName
	 * @param code
	 * @throws CodeDomException
	 */
	public BaseABLCodeDom(String namespace, String typeName, String code) throws CodeDomException
	{
		// The source text is parsed into a fresh AST here, and the result is then converted
		// exactly like a supplied compilation unit.
		fAST = ASTManager.getASTManager().createAST(code, null, null, 0);
		fNamespace = namespace;
		fTypeName = typeName;
		buildCompileUnit();
	}

	/**
	 * Return the DOM object created by the converter
	 * 
	 * @return DOM object
	 */
	public CompileUnit getCodeDom()
	{
		// Returns the same instance on every call, so cleanReferences also changes what earlier
		// callers hold.
		return fDOM;
	}

	/**
	 * Builds a namespace with the using declarations of the AST as imports
	 * 
	 * @param namespace
	 * @return a Namespace object without classes
	 */
	protected Namespace buildNamespace(String namespace)
	{
		Namespace nameSpace = new Namespace(namespace);
		List<UsingDeclaration> imports = fAST.getUsingDeclarations();
		for (UsingDeclaration declaration : imports)
		{
			// A wildcard name loses its last two characters, so "Foo.Bar.*" is imported as
			// "Foo.Bar"; this relies on the name ending in ".*".
			if (declaration.getName().endsWith("*")) //$NON-NLS-1$
			{
				// Wildcard import: strip the trailing ".*"
				nameSpace.addImport(new NamespaceImport(declaration.getName().substring(0,
						declaration.getName().length() - 2)));
			}
			else
			{
				nameSpace.addImport(new NamespaceImport(declaration.getName()));
			}
		}
	    
		return nameSpace;
	}

	/**
	 * Converter AST <ICompilationUnit> object to <CompileUnit> DOM
	 * representation
	 * 
	 * @throws CodeDomException
	 */
	protected void buildCompileUnit() throws CodeDomException
	{
	    
		// The namespace is added to fDOM first and the main class is added to it next, so frame
		// classes added later follow the main class.
		Namespace ns = buildNamespace(fNamespace);

		fDOM.addNamespace(ns);

		DOMTypeDeclaration dtd = new DOMTypeDeclaration(fTypeName);
	    
		ns.addClass(dtd);
        
		TypeDeclaration td = fAST.getTypeDeclaration();
        
		// An abstract type declaration ORs bit value 1 into the class attributes; other attribute
		// bits are kept.
		if ((td != null) && (td.isAbstract()))
		{
			dtd.setAttributes(dtd.getAttributes() | 1);
	    }

		// A base type is added only if fSuperClass already holds a name when this runs.
		if (fSuperClass != null)
		{
			TypeReference baseType = null;
			try
			{
				baseType = buildTypeReference(fSuperClass);
			}
			catch (CodeDomException e)
			{
				// A failure is rethrown with the line of the type declaration's start, keeping the
				// original exception as cause.
				throw new CodeDomException(e.getMessage(), getLineOfOffset(td.getStartPosition() - 1), td.getFileName(),
						e);
			}
			if (baseType != null)
			{
				dtd.addBaseType(baseType);
			}
		}

		// Map the variable definitions
		List<VariableDeclarationStatement> fields = fAST.getVariables();

		// Members are added in a fixed order: fields, then properties, then methods, and null
		// results are skipped.
		for (VariableDeclarationStatement declaration : fields)
		{
			MemberField field = buildMemberField(declaration);
			if (field != null)
			{
				dtd.addMember(field);
			}
		}

		List<PropertyDeclaration> properties = fAST.getProperties();
        for (PropertyDeclaration declaration : properties) 
		{
	        // The base buildMemberProperty returns an empty MemberProperty, so properties appear
	        // only as blank members unless a subclass overrides it.
	        MemberProperty property = buildMemberProperty(declaration);
	        if (property != null)
	        {
	            dtd.addMember(property);
	        }
	    }

		List<MethodDeclaration> methods = fAST.getMethods();
		for (MethodDeclaration declaration : methods)
		{
			MemberMethod method = buildMemberMethod(declaration);
			if (method != null)
			{
				dtd.addMember(method);
			}
		}
		
		List<UIDeclaration> widgets = fAST.getWidgets();
		for (UIDeclaration declaration : widgets)
		{
			// Frame declarations
			if (declaration.getDeclarationType() == 251)
			{
				// Each widget of declaration type 251 becomes its own class in the same namespace
				// and keeps its AST node in declaration until cleanReferences clears it.
				DOMTypeDeclaration frameType = new DOMTypeDeclaration(declaration.getName());
				frameType.declaration = declaration;
				ns.addClass(frameType);
				
				// The walk covers only the leading FrameField children and stops at the first
				// child of another kind.
				for (IASTNode child = declaration.getFirstChild1(); child != null; child = child.getNextSibling1())
				{
					if (child instanceof FrameField) 
					{
                        FrameField field = (FrameField) child;
                    }
					else
					{
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns null for a null node or a leaf node, so a childless child expression converts to
	 * null. Wrapper nodes of type 125 or 55 are unwrapped to their first child, where parentheses
	 * and binary operators are handled before the switch. Any other node is dispatched on its own
	 * type, and unhandled types also give null, so every caller must accept null.
	 */
	protected CodeExpression buildCodeExpression(IASTNode astExp) throws CodeDomException
	{
		CodeExpression ce = null;
		if (astExp == null || astExp.getFirstChild1() == null) 
		{
			return null;
		}
		IASTNode exptype = astExp;
		if ((astExp.getType() == 125) || (astExp.getType() == 55))  // At the top level or EITYPEEXPR level
        {
			exptype = astExp.getFirstChild1();
			
			// In-parentheses expression
			if (exptype.getType() == 50)
			{
				// The parenthesized form expects the inner expression as the next sibling of the
				// type-50 node; any other shape yields null.
				IASTNode exp = exptype.getNextSibling1();
				if (exp != null && exp.getType() == 125)
            	{
					return buildCodeExpression(exptype.getNextSibling1());
                }
				return null;
			}
			
			// A binary operator node is identified by having an operator type and exactly 2 child expressions
			if (Arrays.binarySearch(IASTKeywordGroups.BINARY__OPERATORS, exptype.getType()) >= 0)
			{
				// Count the expression types on sub-level to decide if this is a binary operator block
				// Primitives will not be counted as expressions, only as children
				int expnodes = 0;
				// The binarySearch above finds the type only while BINARY__OPERATORS stays sorted
				// ascending. Here only children that have their own subtree are counted, so an
				// operator node with two subtree operands counts 2, while leaf tokens beside them
				// add nothing.
				for (IASTNode child = exptype.getFirstChild1(); child != null; child = child.getNextSibling1())
				{
					if (child.getNumberOfChildren() > 0)
					{
						expnodes++;
	                }
	            }
				if (expnodes == 2)
				{
					return buildBinaryOperatorExpression(exptype);
				}
				// With a count other than two, a type-55 operator node is re-entered as a wrapper,
				// so its first child is unwrapped in turn.
				if (exptype.getType() == 55)
				{
					return buildCodeExpression(exptype);
				}
			}
		}
			
		// Dispatches on the node type; a type with no case leaves ce null.
		switch (exptype.getType())
		{
			case 167: // Qualified expressions
				ce = buildQualifiedExpression(exptype);
				break;
			case 144: // Identifiers
				// A bare identifier has no target, so it is resolved through its own declaration
				// in buildIdentifierExpression.
				ce = buildIdentifierExpression(null, (Identifier) exptype);
				break;
            case 175:
            case 191:
                ce = buildTypeReferenceExpression (exptype.getName());
                break;
			case 153:
				ce = buildMethodInvokeExpression(null, (MethodCall) exptype);
				break;
            case 154:
                ce = buildObjectCreateExpression((MethodCall)exptype);
                break;
			case 182:
				// We have to unpack this one too
				IASTNode valtype = exptype.getFirstChild1();
				switch (valtype.getType()) 
				{
					case 49:
						// Cut off the surrounding quotes
						String value = valtype.getText().substring(1, (valtype.getText().length() - 1));
						ce = buildPrimitiveExpression(value);
						break;
					case 155:
						ce = buildPrimitiveExpression((com.daltelin.pdt.core.ast.Number)valtype);
						break;
					case 273:
					case 275:
						// Literal types 273 and 275 give Boolean true, 274 and 276 give false, and
						// 65 gives a null literal.
						ce = new PrimitiveExpression(true);
						break;
					case 274:
					case 276:
						ce = new PrimitiveExpression(false);
						break;
                	case 65:
                		ce = new PrimitiveExpression(null);
                		break;
					default:
						break;
				}
				break;
            case 180:
                ce = buildSystemHandleExpression(exptype);
                break;
			default:
				break;
		}

		return ce;
	}

	/**
	 * The left operand is the first child and the right is its next sibling; further siblings are
	 * ignored, and the operator node's type is passed on unchanged. If either operand is missing,
	 * the result is null. Each side goes back through buildCodeExpression, so a leaf operand
	 * becomes null inside the BinaryOperatorExpression.
	 */
	protected CodeExpression buildBinaryOperatorExpression(IASTNode opnode) throws CodeDomException
	{
		CodeExpression ce = null;
		IASTNode left = opnode.getFirstChild1();
		if (left != null)
		{
			IASTNode right = left.getNextSibling1();
			if (right != null)
			{
                ce = new BinaryOperatorExpression(buildCodeExpression(left), opnode.getType(), buildCodeExpression(right));
            }
        }
		return ce;
	}

	protected CodeExpression buildPrimitiveExpression(String value)
	{
		return new PrimitiveExpression(value);
	}

	/**
	 * Maps a character offset to a line number; every caller here passes a node's start position
	 * minus one.
	 */
	protected abstract int getLineOfOffset(int offset);

	/**
	 * Builds a typed literal from the number's text, with "-" prepended when the node is negative.
	 * Text with a dot after its first character takes the decimal path; anything else takes the
	 * integer path. Parse failures that survive every fallback become CodeDomException with the
	 * node's line and file.
	 */
	protected CodeExpression buildPrimitiveExpression(com.daltelin.pdt.core.ast.Number node) throws CodeDomException
	{
		String num = node.getName();
		if(node.isNegative())
		{
			num = "-" + num; //$NON-NLS-1$
		}
		if (num.indexOf('.') > 0)
		{
			try
			{
				// Decimals that a Float holds exactly stay Float; any other value is kept as Double
				// so no precision is lost.
				Float f = Float.parseFloat(num);
				Double exact = Double.parseDouble(num);
				// For example, "1.5" parses to the same value as float and double and stays Float,
				// while "0.1" widens from float to 0.10000000149011612, which differs from the
				// double 0.1, so it becomes Double.
				if (f.doubleValue() == exact.doubleValue())
				{
					return new PrimitiveExpression(f);
				}
				return new PrimitiveExpression(exact);
			}
			catch (NumberFormatException e)
			{
				// Reached only when Float parsing throws; a second failure from Double is wrapped
				// with the node's position.
				try
				{
					Double d = Double.parseDouble(num);
					return new PrimitiveExpression(d);
				}
				catch (NumberFormatException doubleException)
				{
					throw new CodeDomException(doubleException.toString(), getLineOfOffset(node.getStartPosition() - 1),
							node.getFileName(), doubleException);
				}
			}
		}
		else
		{
			try
			{
				// Widest-needed type wins: "42" fits Integer, "3000000000" exceeds 2147483647 and
				// becomes Long, and "10000000000000000000" exceeds 9223372036854775807 and becomes
				// BigInteger.
				Integer i = Integer.parseInt(num);
				return new PrimitiveExpression(i);
			}
			catch (NumberFormatException e)
			{
				try
				{
					Long l = Long.parseLong(num);
					return new PrimitiveExpression(l);
				}
				catch (NumberFormatException longException)
				{
					try
					{
						BigInteger bi = new BigInteger(num);
						// compareTo returns 1 only when the value is above the bound named in the
						// message; such values are rejected, as are negatives that fit neither
						// Integer nor Long.
						if (bi.compareTo(new BigInteger("18446744073709551615")) == 1) //$NON-NLS-1$
						{
							String msg = MessageFormat.format("Number {0} is too large to fit in {1}", num,
									"System.UInt64");
							throw new NumberFormatException(msg);
						}
						else if (bi.signum() == -1)
						{
							String msg = MessageFormat.format("Number {0} is negative and cannot fit in {1}", num,
									"System.UInt64");
							throw new NumberFormatException(msg);
						}
						else
						{
							return new PrimitiveExpression(bi);
						}
					}
					catch (NumberFormatException bigIntegerException)
					{
						// Also catches the two NumberFormatExceptions thrown just above, so both
						// range errors reach the caller as CodeDomException.
						throw new CodeDomException(bigIntegerException.toString(), getLineOfOffset(node
								.getStartPosition() - 1), node.getFileName(), bigIntegerException);
					}
				}
			}
		}
	}

	/**
	 * Builds up a hierarchy of expressions
	 */
	protected CodeExpression buildQualifiedExpression(IASTNode node) throws CodeDomException
	{
		// Children are read left to right, and each one builds on the result so far. A TypeName or
		// system handle starts a new chain, while identifiers and method calls use the previous
		// result as their target. For example, children [Identifier x, Identifier y, MethodCall m]
		// give x resolved alone, y as a member of x, and m invoked on that. Other children are
		// skipped, and with no children the result is null.
		CodeExpression result = null;
		for (IASTNode element = node.getFirstChild1(); element != null; element = element.getNextSibling1())
		{
			if (element instanceof TypeName)
			{
				TypeName tn = (TypeName) element;
                result = buildTypeReferenceExpression(tn.getQualifiedName());
			}
			else if (element instanceof Identifier)
			{
				result = buildIdentifierExpression(result, (Identifier) element);
			}
			else if (element instanceof MethodCall)
			{
				result = buildMethodInvokeExpression(result, (MethodCall) element);
			}
            else if (element.getType() == 180)
			{
                result = buildSystemHandleExpression(element);
            }
		}
		return result;
	}

    /**
     * Check if any event were defined for identifier
     * 
     * @param target
     * @param idNode identifier AST node
     * @return true if any event were defined. otherwise false.
     */
    protected boolean isAnyEventDefined(CodeExpression target, Identifier idNode) {
        // The base always answers false, so the event branch in buildIdentifierExpression is taken
        // only when a subclass overrides this.
        return false;
    }

	/**
	 * Build an identifier expression.
	 * @param idNode a identifier AST node
	 * @param target a target expression of identifier. For self-reference identifier, this parameter is <code>null</code>
	 * @return identifier expression for code DOM
	 * @throws CodeDomException
	 */
	protected CodeExpression buildIdentifierExpression(CodeExpression target, Identifier idNode)
			throws CodeDomException
	{
		CodeExpression result = null;
		
		// A real target makes this a member access; a null target or a this-reference falls
		// through to resolution by declaration.
		if (target != null && !(target instanceof ThisReferenceExpression))
		{
			result = buildTypeMemberReference(target, idNode);
		}
		else
		{
			// Identifier without target, elementary or member
			IASTNode scopeNode = null;
			ISymbolDeclaration declNode = idNode.getDeclaration();
			if (declNode instanceof IASTNode) 
			{
				// The owner of the declaration's variable scope decides the kind of reference
				// built below.
				scopeNode = (IASTNode)((IASTNode)declNode).getContainingScope(IScope.VARIABLE_SCOPE).getScopeOwner();
	        }
			// An owner of type 152 yields a plain variable reference, wrapped in a one-index
			// ArrayIndexerExpression when the identifier carries an index.
			if (scopeNode != null && scopeNode.getType() == 152)
			{
				result = new VariableReferenceExpression(declNode.getName());
				result.declaration = declNode;
				Expression indExp = idNode.getIndex();
				if(indExp != null)
				{
					CodeExpression index = buildCodeExpression(indExp);
		            result = new ArrayIndexerExpression(result, new CodeExpression[]
		            {index});
				}
			}
			else if (declNode instanceof MethodDeclaration)
			{
				MethodDeclaration methodDeclaration = (MethodDeclaration) declNode;
				CodeExpression targetExpression = target == null ? new ThisReferenceExpression() : target;
				// Both conditions must hold: a later Subscribe call on the same chain and an event
				// reported by isAnyEventDefined. Otherwise the name becomes a method reference on
				// the target, or on this.
				if (checkEventSubscribe(idNode) && isAnyEventDefined(targetExpression, idNode))
				{
					result = buildTypeMemberReference(targetExpression, idNode);
				}
				else
		   		{
					result = new MethodReferenceExpression(targetExpression, methodDeclaration.getName());
				}
			}
			else if (declNode instanceof PropertyDeclaration)
			{
				PropertyDeclaration propertyDeclaration = (PropertyDeclaration) declNode;
				CodeExpression targetExpression = target == null ? new ThisReferenceExpression() : target;
				result = new PropertyReferenceExpression(targetExpression, propertyDeclaration.getName());
			}
			else
			{
				// An owner of type 106 yields a field reference on the target, or on this when
				// there is no target, indexed in the same way as variables.
				if (scopeNode != null && scopeNode.getType() == 106)
				{
					CodeExpression targetExpression = target == null ? new ThisReferenceExpression() : target;
					result = new FieldReferenceExpression(targetExpression, declNode.getName());
					result.declaration = declNode;
					Expression indExp = idNode.getIndex();
					if (indExp != null)
					{
						CodeExpression index = buildCodeExpression(indExp);
						result = new ArrayIndexerExpression(result, new CodeExpression[]
						{index});
					}
				}
				else if (target == null && idNode instanceof TypeName)
				{
					// A TypeName with no target and no matching scope becomes a type reference by
					// its plain name.
					result = buildTypeReferenceExpression(idNode.getName());
				}
				else
				{
					result = buildTypeMemberReference(target, idNode);
				}
			}
			// Stamps the declaration onto whatever result was built; for indexed names that is the
			// outer indexer, while the inner reference keeps the declaration set earlier.
			result.declaration = declNode;
		}

		return result;
	}

	private boolean checkEventSubscribe(Identifier identifier)
	{
		// Scans every later sibling, not only the next one, and matches the call name
		// case-insensitively.
		for (IASTNode node = identifier.getNextSibling1(); node != null; node = node.getNextSibling1())
		{
			if (node instanceof MethodCall && "Subscribe".equalsIgnoreCase(node.getName())) //$NON-NLS-1$
			{
				return true;
			}
		}

		return false;
	}
	
    /**
     * Builds a type reference expression for the given name
     * 
     * @param name
     * 
     * @return result of type {@link TypeReferenceExpression}, or <code>null</code> if name is <code>null</code>
     * @throws CodeDomException
     */
    protected TypeReferenceExpression buildTypeReferenceExpression(String name) throws CodeDomException
    {
        // Null maps to null; any other name is wrapped without checks, though subclasses may
        // override this to resolve names and throw.
        if (name == null)
        {
            return null;
        }
        return new TypeReferenceExpression(name);
    }

	protected TypeReference buildTypeReference(String name) throws CodeDomException
	{
		if (name == null)
		{
			return null;
		}
		return new TypeReference(name);
	}

	protected CodeExpression buildTypeMemberReference(CodeExpression target, Identifier idNode)
			throws CodeDomException
	{
		// In the base class every member access becomes a property reference, whatever kind of
		// member it names.
		return new PropertyReferenceExpression(target, idNode.getName());
	}

	protected CodeExpression buildMethodInvokeExpression(CodeExpression target, MethodCall mc) throws CodeDomException
	{
		if(target == null)
		{
			// Unqualified calls are invoked on this.
			target = new ThisReferenceExpression();
		}
		
		CodeExpression[] cpe = buildMethodArguments(mc);
		return new MethodInvokeExpression(target, mc.getName(), cpe);
	}

	protected CodeExpression[] buildMethodArguments(MethodCall mc) throws CodeDomException
	{
        Parameter[] parameters = mc.getParameters();
        // One slot per parameter; a slot stays null when the parameter has no Expression child,
        // either first or found by getChild(125).
        CodeExpression[] cpe = new CodeExpression[parameters.length];
		for (int i = 0; i < parameters.length ; i++) 
		{
            IASTNode expressionChild = parameters[i].getFirstChild1();
            if ((expressionChild != null) && !(expressionChild instanceof Expression)) 
			{
                expressionChild = parameters[i].getChild(125);
            }
            if (expressionChild instanceof Expression) 
			{
                cpe[i] = buildCodeExpression((Expression)expressionChild);
            }
        }
		return cpe;
	}

    protected ObjectCreateExpression buildObjectCreateExpression(MethodCall mc)
            throws CodeDomException {
        TypeReference createTypeReference = null;

        try {
            // The call's name is used as the created type's name, and any failure is reported at
            // the call's own position.
            createTypeReference = buildTypeReference(mc.getName());
        } catch (CodeDomException e) {
            throw new CodeDomException(e.getMessage(), getLineOfOffset(mc
                    .getStartPosition() - 1), mc.getFileName(), e);
        }

        return new ObjectCreateExpression(createTypeReference, buildMethodArguments(mc));
    }
    
	/**
	 * Handles only statement types 519 (declarations), 134 (assignments, when isAssignment is
	 * true) and 126 (expressions). Every other statement gives null and is dropped by
	 * buildMemberMethod.
	 */
	protected CodeStatement buildCodeStatement(IStatement stmt) throws CodeDomException
	{
		IASTNode node = (IASTNode)stmt;
		CodeStatement cs = null;
		// Variable declaration
		if(stmt.getStatementType() == 519)
		{
			VariableDeclarationStatement declaration = (VariableDeclarationStatement)stmt;
			cs = buildLocalVariable(declaration);
		}
		// Assignment
		else if(stmt.getStatementType() == 134) 
		{
			if (((FieldStatement) stmt).isAssignment())
			{
				cs = buildAssignStatement(stmt);
			}
		}
		// Expression
		else if(stmt.getStatementType() == 126)
		{
			IASTNode expnode = node.getFirstChild1();
			CodeExpression ce = buildCodeExpression(expnode);
			if(ce != null)
			{
				// An expression that wraps a statement is unwrapped to that statement instead of
				// being wrapped again.
				if(ce instanceof StatementExpression)
				{
					cs = ((StatementExpression)ce).getStatement();
				}
				else
				{
					cs = new DOMExpressionStatement(ce);
				}
			}
		}
		return cs;
	}

	/**
	 * Never returns null: a missing name, a missing data type or a null TypeReference each throw
	 * CodeDomException at the declaration's line.
	 */
	protected MemberField buildMemberField(VariableDeclarationStatement declaration) throws CodeDomException
	{
		if (declaration.getName() == null)
		{
			throw new CodeDomException("Variable declaration does not have a name", getLineOfOffset(declaration
					.getStartPosition() - 1),
					declaration.getFileName());
		}

		TypeName typeName = declaration.getDataType();
		TypeReference typeMember = null;
		
		if (typeName != null)
		{
			try
			{
                typeMember = buildTypeReference(typeName.getQualifiedName());
			}
			catch (CodeDomException e)
			{
				throw new CodeDomException(e.getMessage(), getLineOfOffset(declaration.getStartPosition() - 1),
						declaration.getFileName(), e);
			}
			
			if (typeMember == null)
			{
                String msg = MessageFormat.format("Unknown datatype {0} for field {1}", typeName
				.getQualifiedName(), declaration.getName());
				throw new CodeDomException(msg, getLineOfOffset(declaration.getStartPosition() - 1), declaration.getFileName());
			}

			// Access modifiers 299, 300 and 301 each OR a different value into the bits from 12
			// up, and any other modifier gets the same value as 300.
			MemberField field = new MemberField(typeMember, declaration.getName());

			// Map the access modifier onto the member attributes
			if (declaration.getAccessModifier() == 299)
			{
				field.setAttributes(field.getAttributes() | (5 << 12));
			}
			else if (declaration.getAccessModifier() == 300)
			{
				field.setAttributes(field.getAttributes() | (6 << 12));
			}
			else if (declaration.getAccessModifier() == 301)
			{
				field.setAttributes(field.getAttributes() | (3 << 12));
			}
            else
			{
                field.setAttributes(field.getAttributes() | (6 << 12));
            }	            
			return field;
		}
		else
		{
			String msg = MessageFormat.format("Unknown datatype for field {0}", declaration.getName());
			throw new CodeDomException(msg, getLineOfOffset(declaration.getStartPosition() - 1), declaration.getFileName());
		}
	}

	protected MemberMethod buildMemberMethod(MethodDeclaration declaration) throws CodeDomException
	{
		MemberMethod method = new MemberMethod();
		method.setName(declaration.getName());
        
        TypeReference returnType = null;
		try
		{
			// A null return type is allowed and leaves the method without one; statements are then
			// converted in source order.
			returnType = buildTypeReference(declaration.getReturnType());
		}
		catch (CodeDomException e)
		{
			throw new CodeDomException(e.getMessage(), getLineOfOffset(declaration.getStartPosition() - 1), declaration
					.getFileName(), e);
		}
		if (returnType != null)
		{
			method.setReturnType(returnType);
		}
		// Fill in the statements
		for (IStatement stmt = declaration.getFirstChildStatement(); stmt != null; stmt = stmt.getNextStatement())
		{
			CodeStatement cs = buildCodeStatement(stmt);
			if(cs != null)
			{
				method.addStatement(cs);
			}
		}
		return method;
	}

	protected MemberEvent buildMemberEvent(EventDeclaration declaration) 
	{
		// Returns an empty MemberEvent that takes nothing from the declaration.
		return new MemberEvent();
	}

	protected MemberProperty buildMemberProperty(PropertyDeclaration declaration) 
	{
	    declaration.getAnnotations();
		return new MemberProperty();
	}

	protected CodeStatement buildLocalVariable(VariableDeclarationStatement declaration) throws CodeDomException
	{
		// Like buildMemberField, a missing data type is reported as a CodeDomException.
		if (declaration.getDataType() == null)
		{
			String msg = MessageFormat.format("Unknown datatype for variable {0}", declaration.getName());
			throw new CodeDomException(msg, getLineOfOffset(declaration.getStartPosition() - 1), declaration.getFileName());
		}
		// Unlike fields, the local variable's type uses the type name's getName rather than its
		// qualified name.
		return new DOMVariableDeclaration(declaration.getDataType().getName(), declaration.getName());
	}

	protected CodeStatement buildAssignStatement(IStatement stmt) throws CodeDomException
	{
		IASTNode node = (IASTNode)stmt;
		CodeStatement cs = null;
		IASTNode astLeft = null;
		IASTNode astRight = null;

		// Scans the children of the statement's first child. The first child that has a subtree
		// becomes the left side, and each later one overwrites the right, so for [leaf, A, leaf,
		// B, C] the left is A and the right is C. With only one such child, the right side
		// converts to null.
		for (IASTNode child = node.getFirstChild1().getFirstChild1(); child != null; child = child.getNextSibling1())
		{
			if (child.getNumberOfChildren() > 0)
			{
				if (astLeft == null)
				{
					astLeft = child;
				}
				else
				{
					astRight = child;
				}
			}
		}
		CodeExpression left = buildCodeExpression(astLeft);
		CodeExpression right = buildCodeExpression(astRight);
		cs = new AssignStatement(left, right);
		return cs;
	}
    
    /**
     * Converts a System handle expression to a code expression
     * 
     * @param node the system handle reference node
     * @return A {@code CodeExpression} object for the System handle
     * @throws CodeDomException
     */
    protected CodeExpression buildSystemHandleExpression(IASTNode node) throws CodeDomException
    {
        // Only system handle type 1145 is converted; a missing child gives null, and any other
        // handle throws with the node's line.
        IASTNode syshandle = node.getFirstChild1();
        if (syshandle == null)
        {
            return null;
        }
        switch (syshandle.getType())
        {
            case 1145: // THIS-OBJECT
                return new ThisReferenceExpression();
            default:
                String msg = MessageFormat.format("Unknown or unsupported system handle {0}", syshandle.getName());
                throw new CodeDomException(msg, getLineOfOffset(node.getStartPosition() - 1), node.getFileName());
        }
    }
    
    /*
     * Clears the AST declaration references held by all DOM objects.
     */
    public void cleanReferences()
    {
        // Sets declaration to null on each code object handed to the visitor, so the DOM stops
        // holding AST nodes once conversion is done.
        DomObjectVisitor visitor = new DomObjectVisitor()
        {
            @Override
            public boolean visitCodeObject(CodeObject codeObject)
            {
                codeObject.declaration = null;
                return true;
            }
        };
        fDOM.accept(visitor);
    }

    public String getNamespace()
    {
        return fNamespace;
    }
    
}
