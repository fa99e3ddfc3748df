package com.daltelin.pdt.project.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.project.AbstractAVMOwner;

/**
 * The session super procedures of each runtime owner (by owner name: a project's name or "Shared
 * AVM"), as its runtime reported them last ("PROCEDURE name" / "FUNCTION name …" lines).
 */
public class SuperProcedureManager
{
	public static final String SESSION_SCOPE = "com.daltelin.pdt.project.session.scope"; //$NON-NLS-1$

	private static final Map<String, String[]> SUPER_PROCEDURES = new ConcurrentHashMap<String, String[]>();

	/**
	 * @return the owner's super procedures, null when none were read
	 */
	public static String[] getSessionSuperProcedures(String owner)
	{
		return SUPER_PROCEDURES.get(owner);
	}

	/**
	 * Asks the owner's runtime for its session super procedures again: the command
	 * "GetSessionSuperProcedures" of the scope {@link #SESSION_SCOPE} answers one line each.
	 */
	public static void refresh(AbstractAVMOwner owner)
	{
		IAVMClient runtime = owner.getRuntime();
		// a running runtime that is busy takes the command in its turn
		if (runtime == null || !runtime.isConnected()) return;
		ProgressCommand command = new ProgressCommand("GetSessionSuperProcedures", "", SESSION_SCOPE); //$NON-NLS-1$ //$NON-NLS-2$
		runtime.runProgressCommand(command);
		try
		{
			command.waitforResult();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return;
		}
		String key = runtime.isShared() ? "Shared AVM" : owner.getName(); //$NON-NLS-1$
		// a failed command's result is the runtime's error message, not a list of names
		String result = command.getCompletionStatus() == ProgressCommand.STATUS_COMPLETE ? command.getResult() : null;
		if (result == null || result.trim().length() == 0) SUPER_PROCEDURES.remove(key);
		else SUPER_PROCEDURES.put(key, result.trim().split("\\r?\\n")); //$NON-NLS-1$
	}
}
