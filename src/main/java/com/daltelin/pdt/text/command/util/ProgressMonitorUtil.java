package com.daltelin.pdt.text.command.util;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Adapts workspace operations to the runnable form that a JFace runnable context runs with a
 * progress monitor.
 */
public final class ProgressMonitorUtil {

	private ProgressMonitorUtil() {
	}

	/**
	 * Wraps a workspace runnable: a CoreException comes back as an InvocationTargetException and a
	 * cancellation as an InterruptedException.
	 */
	public static IRunnableWithProgress getRunnableWithProgress(final IWorkspaceRunnable runnable) {
		return monitor -> {
			try {
				runnable.run(monitor);
			} catch (CoreException e) {
				throw new InvocationTargetException(e);
			} catch (OperationCanceledException e) {
				throw new InterruptedException(e.getMessage());
			}
		};
	}
}
