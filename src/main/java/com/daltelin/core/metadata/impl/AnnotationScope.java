/*
 * Where an annotation applies: the whole compile unit or one member.
 */
package com.daltelin.core.metadata.impl;

/**
 * The scope of an annotation.
 */
public enum AnnotationScope
{
	UNIT,
	MEMBER
}
