/*
 * A data constraint of a proposal category: the data contexts that consume a word at the cursor
 * (a table, a field of a buffer ...) and the data contexts that supply its values.
 */
package com.daltelin.pdt.core.ast.analyze;

/**
 * Consumers and sources of a data word.
 */
public class DataConstraintPair
{
	public final DataContext[] consumers;

	public final DataContext[] sources;

	public DataConstraintPair(DataContext[] consumers, DataContext[] sources)
	{
		this.consumers = consumers;
		this.sources = sources;
	}
}
