/*
 * A bounded first-in first-out queue shared by threads: put waits while the queue is full, get
 * waits while it is empty. Null entries are allowed (the Dispatcher queues null to release a
 * worker).
 */
package com.daltelin.core.util;

import java.util.LinkedList;

/**
 * Bounded blocking FIFO queue.
 */
public class Queue
{
	private final LinkedList<Object> items = new LinkedList<Object>();

	private final int capacity;

	/**
	 * @param capacity the most entries the queue holds
	 */
	public Queue(int capacity)
	{
		this.capacity = capacity;
	}

	/**
	 * Adds an entry, waiting while the queue is full. An interrupt ends the wait and drops the
	 * entry, keeping the interrupt flag set.
	 */
	public synchronized void put(Object item)
	{
		try
		{
			while (items.size() >= capacity)
				wait();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return;
		}
		items.addLast(item);
		notifyAll();
	}

	/**
	 * Takes the oldest entry, waiting while the queue is empty. An interrupt ends the wait with
	 * null, keeping the interrupt flag set.
	 */
	public synchronized Object get()
	{
		try
		{
			while (items.isEmpty())
				wait();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return null;
		}
		Object item = items.removeFirst();
		notifyAll();
		return item;
	}

	public synchronized int size()
	{
		return items.size();
	}
}
