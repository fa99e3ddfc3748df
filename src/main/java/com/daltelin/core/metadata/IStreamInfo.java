/*
 * A stream definition.
 */
package com.daltelin.core.metadata;

/**
 * A stream definition.
 */
public interface IStreamInfo extends IMemberInfo
{
}
