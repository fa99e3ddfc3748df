/*
 * A work-table definition.
 */
package com.daltelin.core.metadata;

/**
 * A work-table definition.
 */
public interface IWorkTableInfo extends ITableInfo
{
}
