/*
 * A data-source for a dataset.
 */
package com.daltelin.core.metadata;

/**
 * A data-source for a dataset.
 */
public interface IDataSourceInfo extends IMemberInfo
{
}
