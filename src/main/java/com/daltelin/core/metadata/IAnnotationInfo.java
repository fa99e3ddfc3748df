/*
 * An annotation on a member or type.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.AnnotationPolicy;
import com.daltelin.core.metadata.impl.AnnotationScope;

/**
 * An annotation on a member or type.
 */
public interface IAnnotationInfo extends ICodeElementInfo
{
	public String getName();
	public AnnotationPolicy getPolicy();
	public AnnotationScope getScope();
	public IAnnotationAttributeInfo[] getProperties();
}
