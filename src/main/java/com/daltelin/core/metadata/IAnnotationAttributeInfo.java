/*
 * A name/value attribute of an annotation.
 */
package com.daltelin.core.metadata;

/**
 * A name/value attribute of an annotation.
 */
public interface IAnnotationAttributeInfo extends ICodeElementInfo
{
	public String getName();

	/**
	 * @return the value of the attribute, or <code>null</code> when it has none.
	 */
	public String getValue();
}
