/*
 * A list of constant values that can be sent through IPC: the value classes of
 * PrimitiveExpression, each tagged with a short id. IPCExpressionList reuses these ids.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IPCList;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Primitive value list class that can be sent through IPC.
 */
public class IPCPrimitiveList extends IPCList {

	private static final long serialVersionUID = 1L;

	protected static final Map<Short, Class> reverse = new HashMap<Short, Class>();

	static {
		reverse.put(Short.valueOf((short) 2), String.class);
		reverse.put(Short.valueOf((short) 3), Boolean.class);
		reverse.put(Short.valueOf((short) 4), Integer.class);
		reverse.put(Short.valueOf((short) 5), Long.class);
		reverse.put(Short.valueOf((short) 6), BigInteger.class);
		reverse.put(Short.valueOf((short) 7), Float.class);
		reverse.put(Short.valueOf((short) 8), Double.class);
	}
}
