/*
 * An element of the code model: a type, procedure, member, parameter or folder. It can describe itself and be walked by a visitor.
 */
package com.daltelin.core.metadata;

/**
 * An element of the code model: a type, procedure, member, parameter or folder. It can describe itself and be walked by a visitor.
 */
public interface ICodeElementInfo extends IOpenEdgeElement, java.io.Serializable
{

	/**
	 * @return the kind of this element as a number (1 code model, 2 library, 3 package,
	 *         4 procedure folder, 5 procedure, 6 type, 8 method, 9 property, 10 variable …).
	 */
	public int getType();

	/**
	 * @return the element that holds this one, or <code>null</code>.
	 */
	public ICodeElementInfo getParent();

	/**
	 * @return the nearest ancestor with the given type code, or <code>null</code>.
	 */
	public ICodeElementInfo getAncestor(int type);

	/**
	 * @return the label and full description of this element.
	 */
	public IElementDescriptor getDescription();

	/**
	 * Walks this element and its children with the visitor.
	 */
	public void accept(IOpenEdgeElementVisitor visitor);
}
