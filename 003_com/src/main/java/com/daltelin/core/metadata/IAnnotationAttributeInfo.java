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
}
