/*
 * Shared base for callable declarations. Structural queries read the node's first-level children
 * (access and other modifiers, FORWARD, MAP, IN, STATIC), while block and scope queries are
 * forwarded to a BlockStatement delegate bound to this node. Parameters and variables are computed
 * on first request, after computeBindings on the compilation unit fills the scopes, then cached
 * and handed out as unmodifiable views. getArguments builds a compact mode:type[extent] list,
 * getSignature wraps it with the name, mapping and return type, and toString rewrites that
 * signature for display.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class CallableDeclaration extends AbstractDeclarationStatement
	implements IBlockStatement
{
	private static final long serialVersionUID = 1L;
		
	/**
	 * Stays -1 until setMethodType is called; ConstructorDeclaration sets it during initialize.
	 */
	private int fMethodType = -1;
	// lazy loaded
	private String fReturnType;

	/**
	 * A null value means not yet computed; after the first call the same cached list is returned
	 * each time, wrapped as unmodifiable.
	 */
	private volatile List parameters;
	private volatile List variables;
	
	/**
	 * The constructor binds the delegate to this declaration with setNode, so the delegate's
	 * child-statement, nesting, scope and binding queries operate on this node's children.
	 */
	private BlockStatement blockDelegate = new BlockStatement();

	public CallableDeclaration()
	{
		super();
		blockDelegate.setNode(this);
	}

	public String getReturnType()
	{
		// Only a non-null name is cached; without a TYPE__NAME child the lookup is repeated on
		// every call and null is returned.
		if (fReturnType == null)
		{
			TypeName tName = getReturnTypeNode();
			if (tName != null)
				fReturnType = tName.getName();
		}
		return fReturnType;
	}

	public TypeName getReturnTypeNode()
	{
		return (TypeName)getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME);
	}
	
	public List<VariableDeclarationStatement> getVariables()
	{
		if (variables == null)
		{
			List newVariables = Collections.emptyList();
			// computeBindings runs before the scope is read so that the bindings it builds are in
			// place. The scope's VARIABLE elements are then cast to VariableDeclarationStatement.
			getCompilationUnit().computeBindings();
			
			IScope scope = getScope(IScope.VARIABLE_SCOPE.intValue());
			newVariables = Arrays.asList((VariableDeclarationStatement[])scope.getScopedElements(new int[] { ProgressParserTokenTypes.VARIABLE }));
			variables = newVariables;
		}			

		return Collections.unmodifiableList(variables);
	}

	public List<IParameter> getParameters()
	{
		if (parameters == null)
		{
			List newParameters = new ArrayList(2);
			getCompilationUnit().computeBindings();
			
			// Procedure parameters come from the variable scope and are sorted by
			// ParameterComparator; other callables take them from the children of the type ARGUMENT__LIST
			// node, in source order.
			if (this instanceof ProcedureDeclaration)
			{
				IScope scope = getScope(IScope.VARIABLE_SCOPE.intValue());
				// Arrays.asList gives a fixed-size list backed by the scope's array, and that list
				// can still be sorted in place.
				newParameters = Arrays.asList(scope.getScopedElements(new int[] { ProgressParserTokenTypes.PARAMETER }));
				
				Collections.sort(newParameters, new ParameterComparator());
			}
			else
			{
				IASTNode argList = getChild(ProgressParserTokenTypes.ARGUMENT__LIST);
				if (argList != null)
				{
					// Only children implementing IParameter are kept; with no ARGUMENT__LIST child
					// the list stays empty.
					for (IASTNode arg = argList.getFirstChild1(); arg != null; arg = arg.getNextSibling1())
					{
						if (arg instanceof IParameter)
							newParameters.add((IParameter)arg);
					}
				}
			}				
			parameters = newParameters;
		}
		return Collections.unmodifiableList(parameters);
	}
	
	public String getArguments()
	{
		List<IParameter> parameters = getParameters();
		StringBuilder sb = new StringBuilder();
		
		// Each parameter adds its mode keyword, an optional ":type" and an optional extent suffix,
		// followed by a comma. If the keywords are INPUT and OUTPUT, an integer input and a
		// character output with extent 3 give "INPUT:integer,OUTPUT:character[3]".
		for (IParameter parameter : parameters)
		{
			TypeName tn = parameter.getDataType();
			int mode = parameter.getMode();
			sb.append(Keywords.getKeyword(mode));
			
			if (tn != null)
			{
				sb.append(':');
				// Type names of kind CLASS keep their case; all others are lowercased.
				if (tn.getTypeKind() == ProgressParserTokenTypes.CLASS) 
					sb.append(tn.getName());
				else
					sb.append(tn.getName().toLowerCase());
			}
			
			int ext = parameter.getExtent();
			if (ext != 0)
			{
				sb.append('[');
				if (ext > 0)
					sb.append(ext);
				sb.append(']');
			}
				
			sb.append(',');
		}
		
		// Drops the trailing comma; an empty parameter list gives an empty string.
		return sb.toString().trim().substring(0, sb.length()==0 ? 0 : sb.length()-1);
	}
	
	public String getSignature()
	{
		StringBuilder sb = new StringBuilder();
		// For example, name calc, mapping ext, arguments INPUT:integer and return type decimal
		// give "calc [ext](INPUT:integer):decimal". Without a TYPE__NAME child no ':' suffix is
		// added.
		sb.append(this.getName());
		if (this.isMappedDeclaration())
		{
			sb.append(" [");
			sb.append(this.getMappingName());
			sb.append(']');
		}
		sb.append('(');
		sb.append(this.getArguments());
		sb.append(')');
		
		String dType = this.getReturnType();
		if (dType != null)
		{
			sb.append(':');
			sb.append(dType);
		}
		
		// The base getExtent always returns 0, so this suffix appears only when a subclass
		// overrides it. Positive extents print the number and negative ones print empty brackets.
		int ext = this.getExtent();
		if (ext != 0)
		{
			sb.append('[');
			if (ext > 0)
				sb.append(ext);
			sb.append(']');
		}	
		
		return sb.toString();
	}
	
	public int getExtent()
	{
		return 0;
	}
	
	public IASTNode getOverride()
	{
		this.getChildFirstLevel(ProgressParserTokenTypes.OVERRIDE);
		
		return null;
	}
	
	public int getPrototypeKind()
	{
		// The checks run in a fixed order and the first match wins, so a declaration with both
		// FORWARD and MAP children reports FORWARD. The result is 0 when none applies.
		if (this.isForwardDeclaration())
			return ProgressParserTokenTypes.FORWARD;
		else if (this.isSuperDeclaration())
			return ProgressParserTokenTypes.SUPER;
		else if (this.isHandleDeclaration())
			return ProgressParserTokenTypes.HANDLE;
		else if (this.isMappedDeclaration())
			return ProgressParserTokenTypes.MAP;
		else if (this.isPreprocessorDeclaration())
			return ProgressParserTokenTypes.IDENT;
		else
			return 0;
	}
	
	public boolean isPrototype()
	{
		if (isForwardDeclaration() || isSuperDeclaration() || isHandleDeclaration() || isMappedDeclaration() | isPreprocessorDeclaration())
			return true;
		else
			return false;
	}
	
	public boolean isPreprocessorDeclaration()
	{
		// A prototype is a preprocessor declaration when the node after the type CHR__RPAREN child has type
		// IDENT and text beginning "{&".
		IASTNode node = this.getChildFirstLevel(ProgressParserTokenTypes.CHR__RPAREN);
		if (node != null)
		{
			node = node.getNextSibling1();
			if (node != null)
			{
				if (node.getType() == ProgressParserTokenTypes.IDENT)
				{
					if (node.getText() != null && node.getText().startsWith("{&")) //$NON-NLS-1$
						return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean isForwardDeclaration()
	{
		if (this.getChildFirstLevel(ProgressParserTokenTypes.FORWARD) != null)
			return true;
		else
			return false;
	}
	
	public boolean isSuperDeclaration()
	{
		IASTNode in = getChildFirstLevel(ProgressParserTokenTypes.IN);
		if (in != null)
		{
			in = in.getNextSibling1();
			
			// The node after IN is either SUPER itself or an EXPRESSION holding a SUPER child.
			if (in != null)
			{
				// . id : id
				if (in.getType() == ProgressParserTokenTypes.SUPER)
					return true;
				
				// . fieldRef : id
				else if (in.getType() == ProgressParserTokenTypes.EXPRESSION)
				{
					if (in.getChild(ProgressParserTokenTypes.SUPER) != null)
						return true;
					else
						return false;
				}
			}
		}
		
		return false;
	}
	
	// override:Inherits:ReferenceField
	public boolean isHandleDeclaration()
	{
		IASTNode in = getChildFirstLevel(ProgressParserTokenTypes.IN);
		if (in != null)
		{
			in = in.getNextSibling1(); 
			
			// Any Expression after IN counts, including an EXPRESSION holding SUPER.
			// getPrototypeKind tests isSuperDeclaration first, so such a declaration reports SUPER
			// there.
			if (in instanceof Expression)
				return true;
		}
		
		return false;
	}
	
	public String getMappingName()
	{
		IASTNode map = getChildFirstLevel(ProgressParserTokenTypes.MAP);
		if (map != null)
		{
			IASTNode to = map.getNextSibling1(); // id (from) 
			// Takes the identifier after an optional type TO token, otherwise the node right
			// after the type MAP child; returns "" when neither is found.
			if (to != null)
			{
				if (to.getType() == ProgressParserTokenTypes.TO)
				{
					IASTNode ident = to.getNextSibling1();
					if (ident instanceof Identifier)
						return ident.getName();
				}
				else if (to instanceof Identifier)
					return to.getName();
			}
		}
		
		return ""; //$NON-NLS-1$
	}

	public boolean isMappedDeclaration()
	{
		if (getChildFirstLevel(ProgressParserTokenTypes.MAP) != null)
			return true;
		else
			return false;
	}

	public boolean isOverride()
	{
		if (getChildFirstLevel(ProgressParserTokenTypes.OVERRIDE) != null)
			return true;
		else
			return false;
	}

	public boolean isStatic()
	{
		if (getChildFirstLevel(ProgressParserTokenTypes.STATIC) != null)
			return true;
		else
			return false;
	}

	public String toString()
	{
		// With INPUT and OUTPUT keywords, "calc(INPUT:integer,OUTPUT:character):decimal" becomes
		// "calc (integer, OUT character) - decimal". "):" is rewritten before the general ':'
		// replacement so the return type gets " - ", and the INPUT-OUTPUT forms are handled before
		// INPUT and OUTPUT so they turn into IN-OUT and are not split.
		return
			this.getSignature()
			
			.replaceFirst("\\):","\\) - ") //$NON-NLS-1$ //$NON-NLS-2$
			.replaceFirst("\\(\\)","") //$NON-NLS-1$ //$NON-NLS-2$
			.replaceFirst("\\("," (") //$NON-NLS-1$ //$NON-NLS-2$
			.replaceAll(":"," ") //$NON-NLS-1$ //$NON-NLS-2$
			.replaceAll(",INPUT ",", ") //$NON-NLS-1$ //$NON-NLS-2$
			.replaceAll(",INPUT-OUTPUT ",", IN-OUT ") //$NON-NLS-1$ //$NON-NLS-2$
			.replaceAll(",OUTPUT ",", OUT ") //$NON-NLS-1$ //$NON-NLS-2$
			.replaceAll("INPUT-OUTPUT ","IN-OUT ") //$NON-NLS-1$ //$NON-NLS-2$
			.replaceAll("INPUT ","") //$NON-NLS-1$ //$NON-NLS-2$
			.replaceAll("OUTPUT ","OUT ") //$NON-NLS-1$ //$NON-NLS-2$
			;
	}

	public IStatement getFirstChildStatement()
	{
		return blockDelegate.getFirstChildStatement();
	}

	public IStatement getLastChildStatement()
	{
		return blockDelegate.getLastChildStatement();
	}

	public int getNestingLevel()
	{
		return blockDelegate.getNestingLevel();
	}

	public int getBlockType()
	{
		return blockDelegate.getBlockType();
	}
	
	
	public void addScope(IScope scope)
	{
		blockDelegate.addScope(scope);
	}
	
	public IScope getScope()
	{
		return blockDelegate.getScope();
	}
	
	public IScope getScope(int bindingType)
	{
		return blockDelegate.getScope(bindingType);
	}
	
    public int getMethodType()
    {
        return fMethodType;
    }

    public void setMethodType(int type)
    {
        fMethodType = type;
    }

	public int getDeclarationType()
	{
		return 0;
	}
	
	public String getLabel()
	{
		return null;
	}
	
	public void clearBindings()
	{
		blockDelegate.clearBindings();
	}

	public int getAccessModifier()
	{
		// Explicit keywords are checked as PRIVATE, then PUBLIC, then PROTECTED. Members directly
		// under a TypeDeclaration default to PUBLIC, and anything else returns -1.
		if (getChildFirstLevel(ProgressParserTokenTypes.PRIVATE) != null)
			return ProgressParserTokenTypes.PRIVATE;
		else if (getChildFirstLevel(ProgressParserTokenTypes.PUBLIC) != null)
			return ProgressParserTokenTypes.PUBLIC;
		else if (getChildFirstLevel(ProgressParserTokenTypes.PROTECTED) != null)
			return ProgressParserTokenTypes.PROTECTED;
		else if (getParent() instanceof TypeDeclaration)
			return ProgressParserTokenTypes.PUBLIC;
		
		return -1;
	}
	
	public int[] getAllModifiers()
	{
		boolean hasAccessModifier = false;
		// Slot i matches DECLARATION_MODIFIERS[i]: it holds that token type when the modifier
		// applies and stays 0 otherwise.
		int[] mods = new int[IASTKeywordGroups.DECLARATION_MODIFIERS.length];
		
		if (getParent() instanceof TypeDeclaration)
		{
			if (getChildFirstLevel(ProgressParserTokenTypes.PUBLIC) != null || getChildFirstLevel(ProgressParserTokenTypes.PROTECTED) != null || getChildFirstLevel(ProgressParserTokenTypes.PRIVATE) != null)
				hasAccessModifier = true;
		}
		
		for (int i=0; i<IASTKeywordGroups.DECLARATION_MODIFIERS.length; i++)
		{
			// Type members without an explicit access keyword get the implicit PUBLIC modifier,
			// matching getAccessModifier.
			if (getChildFirstLevel(IASTKeywordGroups.DECLARATION_MODIFIERS[i]) != null || (hasAccessModifier == false && IASTKeywordGroups.DECLARATION_MODIFIERS[i] == ProgressParserTokenTypes.PUBLIC && getParent() instanceof TypeDeclaration))
				mods[i] = IASTKeywordGroups.DECLARATION_MODIFIERS[i];
		}
		
		return mods;
	}
}
