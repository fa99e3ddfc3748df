/*
 * An element that a code element provider hands to the selection dialogs.
 */
package com.daltelin.core.metadata;

/**
 * An element that a code element provider hands to the selection dialogs.
 */
public interface IOpenEdgeElement
{
}
