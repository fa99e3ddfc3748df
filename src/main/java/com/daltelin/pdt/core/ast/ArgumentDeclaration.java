package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class ArgumentDeclaration extends VariableDeclaration
	implements IParameter
{
	private static final long serialVersionUID = 1L;

	private int position;	// Position in the signature
	
	public ArgumentDeclaration()
	{
		super();
	}

	/**
	 * Unlike other nodes, there is no preVisit or postVisit callback for arguments.
	 */
	public void accept(ASTVisitor visitor)
	{
		if (visitor.done)
		{
			return;
		}

		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren)
		{
			acceptChildren(visitor, this);
		}
	}
	
	public int getDeclarationType()
	{
		return ProgressParserTokenTypes.ARGUMENT;
	}
	
	public TypeName getDataType()
	{
		IField param = getFieldNode();
		if (param != null)
			return param.getDataType();
		else
			return null;
	}
	
	public String getTypeName()
	{
		TypeName tName = getDataType();
		if (tName != null)
			return tName.getName();
		else
			return null;
	}
	
	public int getMode()
	{
		// The mode keyword is taken from the first of child types INPUT, OUTPUT and INPUT__OUTPUT that is
		// present; when none is present the mode defaults to INPUT.
		IASTNode node = getChildFirstLevel(ProgressParserTokenTypes.INPUT);
		if (node == null)
		{
			node = getChildFirstLevel(ProgressParserTokenTypes.OUTPUT);
			if (node == null)
				node = getChildFirstLevel(ProgressParserTokenTypes.INPUT__OUTPUT);
		}
		
		if (node != null)
		{
			return node.getType();
		}
		else
			return ProgressParserTokenTypes.INPUT;
	}
	
	/**
	 * Mode describing direction of data
	 */
	public int getKind()
	{
		return this.getMode();
	}
	
	public String getName()
	{
		IField param = getFieldNode();
		// A placeholder name keeps toString and signatures printable when there is no child of
		// type INLINE__VARIABLE.
		if (param == null)
			return "<Non-standard name>"; //$NON-NLS-1$
		
		return param.getName();
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getName());
		
		String type = getTypeName();
		if (type != null)
		{
			sb.append(" : ");
			sb.append(type);
		}

		return sb.toString();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	private IField getFieldNode()
	{
		return (IField)getChildFirstLevel(ProgressParserTokenTypes.INLINE__VARIABLE);
	}

}
