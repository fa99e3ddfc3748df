/*
 * Collects the types (classes, interfaces, enums) of the code model that gather accepts. Its
 * subclasses in the wizards override gather to keep only interfaces, non-final classes,
 * delegates and the like.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IOpenEdgeElement;
import com.daltelin.core.metadata.ITypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers types; the members of a type are not visited.
 */
public class TypeInfoGatherer implements IOpenEdgeElementGatherer
{
	private final List<IOpenEdgeElement> elements = new ArrayList<IOpenEdgeElement>();

	/**
	 * @return <code>true</code> to collect the type. This implementation collects every type.
	 */
	public boolean gather(ITypeInfo type)
	{
		return true;
	}

	public boolean isDone()
	{
		return false;
	}

	/**
	 * Collects a type that gather accepts. Types are leaves of the walk; any other element is
	 * walked into.
	 */
	public boolean visit(ICodeElementInfo element)
	{
		if (element instanceof ITypeInfo)
		{
			if (gather((ITypeInfo) element))
			{
				elements.add(element);
			}
			return false;
		}
		return true;
	}

	public IOpenEdgeElement[] getElements()
	{
		return elements.toArray(new IOpenEdgeElement[elements.size()]);
	}

	public void reset()
	{
		elements.clear();
	}
}
