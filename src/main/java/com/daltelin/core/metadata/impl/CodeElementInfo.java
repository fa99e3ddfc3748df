/*
 * Abstract base for code elements that are not members: parameters, indexes, annotations, buffer
 * references and the like. It holds the link to the parent element and climbs that chain for
 * getAncestor and getCodeModel.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeModel;

/**
 * Super class of the code element implementations that have a parent.
 */
public abstract class CodeElementInfo implements ICodeElementInfo
{
	private static final long serialVersionUID = 1L;

	/**
	 * The element that holds this one; not serialized with the element.
	 */
	private transient ICodeElementInfo parent = null;

	public CodeElementInfo(ICodeElementInfo parent)
	{
		this.parent = parent;
	}

	public ICodeElementInfo getParent()
	{
		return parent;
	}

	/**
	 * Set the parent element of this element.
	 */
	public void setParent(ICodeElementInfo parent)
	{
		this.parent = parent;
	}

	public ICodeElementInfo getAncestor(int type)
	{
		ICodeElementInfo element = getParent();
		while (element != null && element.getType() != type)
		{
			element = element.getParent();
		}
		return element;
	}

	/**
	 * @return the nearest class or procedure above this element, or <code>null</code>.
	 */
	public ICodeContainerInfo getCodeContainer()
	{
		ICodeElementInfo element = getParent();
		while (element != null && element.getType() != 6 && element.getType() != 5)
		{
			element = element.getParent();
		}
		return (ICodeContainerInfo) element;
	}

	public ICodeModel getCodeModel()
	{
		return (ICodeModel) getAncestor(1);
	}
}
