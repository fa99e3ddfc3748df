/*
 * How long an annotation is kept: in the source only, or also in the compiled code.
 */
package com.daltelin.core.metadata.impl;

/**
 * The retention of an annotation.
 */
public enum AnnotationPolicy
{
	SOURCE,
	COMPILE
}
