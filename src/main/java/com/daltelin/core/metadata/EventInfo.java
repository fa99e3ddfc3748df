/*
 * An event of generated code: a method signature, or the name of a delegate type that gives the
 * signature.
 */
package com.daltelin.core.metadata;

/**
 * An event to generate.
 */
public class EventInfo extends MethodInfo
{
	private boolean isDelegate;

	private String delegateName;

	private boolean isSignature;

	public EventInfo(String name)
	{
		super(name);
	}

	public boolean isDelegate()
	{
		return isDelegate;
	}

	public void setDelegate(boolean isDelegate)
	{
		this.isDelegate = isDelegate;
	}

	public String getDelegateName()
	{
		return delegateName;
	}

	public void setDelegateName(String delegateName)
	{
		this.delegateName = delegateName;
	}

	/**
	 * @return <code>true</code> when the event is declared with a SIGNATURE.
	 */
	public boolean isSignature()
	{
		return isSignature;
	}

	public void setSignature(boolean isSignature)
	{
		this.isSignature = isSignature;
	}
}
