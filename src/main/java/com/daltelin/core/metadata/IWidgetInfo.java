/*
 * A widget definition.
 */
package com.daltelin.core.metadata;

/**
 * A widget definition.
 */
public interface IWidgetInfo extends IMemberInfo
{
}
