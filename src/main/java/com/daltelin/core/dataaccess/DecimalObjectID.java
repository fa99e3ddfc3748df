/*
 * An object id held in a DECIMAL/NUMERIC column (a column whose name ends in _ID). New values are
 * unique within the running program: the time of the first request, in microseconds, counted up.
 */
package com.daltelin.core.dataaccess;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Decimal object id.
 */
public class DecimalObjectID implements IObjectID
{
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

	private BigDecimal value;

	public DecimalObjectID(BigDecimal value)
	{
		this.value = value;
	}

	public boolean isSet()
	{
		return value != null;
	}

	public void retrieveValue()
	{
		value = BigDecimal.valueOf(NEXT.incrementAndGet());
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
