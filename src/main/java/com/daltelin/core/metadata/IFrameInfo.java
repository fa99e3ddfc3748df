/*
 * A frame definition.
 */
package com.daltelin.core.metadata;

/**
 * A frame definition.
 */
public interface IFrameInfo extends IMemberInfo
{
}
