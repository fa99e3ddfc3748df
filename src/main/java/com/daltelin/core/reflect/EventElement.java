/*
 * An event of a class in a type block: its name, its delegate and its signature.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An event element. Layout: name, type name and delegate name offsets (4 each), 6 reserved
 * bytes, flags, return type and parameter count (2 each): 24 bytes, followed by the
 * parameters.
 */
public class EventElement extends AccessibleClassElement
{
	public static final int EVENT_DESCRIPTOR_SIZE = 24;

	protected long t_name_offset;

	protected long delegate_name_offset;

	protected int event_flags;

	protected int return_type;

	protected int parameter_count;

	protected IParameter[] parameters = new IParameter[0];

	public EventElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	public void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);
		name_offset = RCodeUtils.readLong(rfile);
		t_name_offset = RCodeUtils.readLong(rfile);
		delegate_name_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[6]);
		event_flags = RCodeUtils.readShort(rfile);
		return_type = RCodeUtils.readShort(rfile);
		parameter_count = RCodeUtils.readShort(rfile);
		List<IParameter> list = new ArrayList<IParameter>();
		long position = element_position + EVENT_DESCRIPTOR_SIZE;
		for (int i = 0; i < parameter_count; i++)
		{
			MethodParameter parameter = new MethodParameter(textArea, i);
			parameter.read(rfile, position);
			position += parameter.size();
			list.add(parameter);
		}
		parameters = list.toArray(new IParameter[list.size()]);
	}

	public int size()
	{
		int size = EVENT_DESCRIPTOR_SIZE;
		for (IParameter parameter : parameters)
		{
			size += ((MethodParameter) parameter).size();
		}
		return size;
	}

	public IParameter[] getParameters()
	{
		return parameters.clone();
	}

	public String getDelegateName()
	{
		return delegate_name_offset <= 0 ? null : textArea.getString(delegate_name_offset);
	}

	public void print()
	{
		System.out.println("Event: " + getName() + " parameters " + parameters.length);
	}
}
