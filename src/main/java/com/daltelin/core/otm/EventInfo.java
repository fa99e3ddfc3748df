/*
 * An event member of a type in the object type model: a method-like signature, or the .NET
 * delegate type that declares it.
 */
package com.daltelin.core.otm;

import com.google.gson.annotations.Expose;

/**
 * An event member.
 */
public class EventInfo extends MethodInfo
{
	/**
	 * The delegate type of the event, or <code>null</code> when the event has its own signature.
	 */
	@Expose(serialize = true, deserialize = true)
	private String m_delegateName;

	public EventInfo(OBTypeInfo typeInfo, String eventName, String delegateName)
	{
		super(typeInfo, eventName, MemberInfo.CLS_EVENT);
		m_delegateName = delegateName;
	}

	public String getDelegateName()
	{
		return m_delegateName;
	}
}
