/*
 * Represents a parameter declaration whose mode is read from the tree and whose data type can be
 * resolved later from a getLike reference through a ParameterResolver. resolve fills
 * resolvedDataType, which toString and other declarations resolving against this one use when no
 * explicit type child exists. position is set by callers and only stored here.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * ParameterDeclaration node
 */
public class ParameterDeclaration extends VariableDeclarationStatement implements IParameter {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until resolve finds a type; stays null when the declaration has an explicit type.
	 */
	private String resolvedDataType = null;
	public static final int[] BUILT_IN_PARAMETER_TYPES = { ProgressParserTokenTypes.TABLE, ProgressParserTokenTypes.TABLE__HANDLE, ProgressParserTokenTypes.DATASET, ProgressParserTokenTypes.DATASET__HANDLE };

	/**
	 * <p>
	 * getResolvedDataType.
	 * </p>
	 * 
	 * @return a String object.
	 */
	public String getResolvedDataType() {
		return resolvedDataType;
	}

	/**
	 * <p>
	 * setResolvedDataType.
	 * </p>
	 * 
	 * @param resolvedDataType
	 *            a String object.
	 */
	public void setResolvedDataType(String resolvedDataType) {
		this.resolvedDataType = resolvedDataType;
	}

	/** {@inheritDoc} */
	@Override
	public void accept(ASTVisitor visitor) {
		if (visitor.done) { return; }
		if (!visitor.preVisit(this)) { return; }
		boolean children = visitor.visit(this);
		if (!visitor.done && children) {
			acceptChildren(visitor, this);
		}
		visitor.postVisit(this);
	}

	/**
	 * <p>
	 * resolve.
	 * </p>
	 * 
	 * @param resolver
	 *            a {@link ParameterResolver} object.
	 */
	public void resolve(final ParameterResolver resolver) {
		resolveParams(resolver);
	}

	/**
	 * <p>
	 * resolveParams .
	 * </p>
	 * 
	 * @param resolver
	 *            a {@link ParameterResolver} object.
	 */
	private void resolveParams(final ParameterResolver resolver) {
		TypeName dataType = getDataType();
		// Only declarations without an explicit type and with a non-null getLike value are
		// resolved; otherwise resolvedDataType is left as it was.
		if (dataType == null) {
			String name = getLike();
			if (name != null) {
				// A matching parameter takes priority over a database field; its explicit type
				// name is used, or else its own resolved type, which may still be null.
				ParameterDeclaration paramDecl = resolver.getResolvedTable(name);
				if (paramDecl == null) {
					IDatabaseField dbField = resolver.getMatchingDBTableField(name);
					// With neither match the field stays unchanged.
					if (dbField == null)
						return;
					String dataType1 = dbField.getDataType().getDataTypeName();
					resolvedDataType = dataType1;

				} else {
					TypeName dType = paramDecl.getDataType();
					String type = (dType == null) ? paramDecl.getResolvedDataType() : dType.getName();
					resolvedDataType = type;
				}
			}
		}
	}

	/**
	 * <p>
	 * getKindType
	 * </p>
	 * 
	 * @return the parameter mode token type
	 */
	public int getKindType() {
		return getMode();
	}

	/**
	 * <p>
	 * getKind.
	 * </p>
	 * 
	 * @return a {@link String} object.
	 */
	public String getKind() {
		return Keywords.getKeyword(getMode());
	}

	/** {@inheritDoc} */
	@Override
	public int getDeclarationType() {
		return ProgressParserTokenTypes.PARAMETER;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		TypeName dType = this.getDataType();

		// Yields the mode keyword, followed by a colon and the type only when one is known.
		String type = (dType == null) ? getResolvedDataType() : dType.getName();
		sb.append(Keywords.getKeyword(getMode()));
		if (type != null) {
			sb.append(':');
			sb.append(type);
		}
		return sb.toString();
	}

	private int position;

	/**
	 * <p>
	 * Getter for the field <code>position</code>.
	 * </p>
	 * 
	 * @return a int.
	 */
	@Override
	public int getPosition() {
		return position;
	}

	/**
	 * <p>
	 * Setter for the field <code>position</code>.
	 * </p>
	 * 
	 * @param position
	 *            a int.
	 */
	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * <p>
	 * Gets the parameter mode token type, or -1 if none.
	 * </p>
	 * 
	 * @return a int.
	 */
	@Override
	public int getMode() {
		// The mode is the token type of the sibling right after the child of type DEFINE, not of that
		// child itself; -1 when either is missing.
		IASTNode def = getChildFirstLevel(ProgressParserTokenTypes.DEFINE);
		if (def != null) {
			IASTNode nextSibling1 = def.getNextSibling1();
			if (nextSibling1 != null) { return nextSibling1.getType(); }
		}
		return -1;
	}
}
