package com.daltelin.pdt.text.actions;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEMessageUtil;

import org.eclipse.core.resources.IResource;

/**
 * We need to do a quick check before committing to some operations on the runtime.
 */

public class RuntimeAccessChecker
{
	/**
	 * resource is null when built from a project, so the no-title isAvailable then always returns
	 * false.
	 */
	IResource resource;
	OEProject oeproject;
	boolean skipResourceCheck = false;
	/**
	 * skipRuntimeCheck is never set here, so the runtime checks always run unless code in the
	 * package changes it.
	 */
	boolean skipRuntimeCheck = false;

	public RuntimeAccessChecker(IResource resource)
	{
		this.resource = resource;
		this.oeproject = OEProject.getOEProject(resource);
	}

	public RuntimeAccessChecker(OEProject oeproject)
	{
		this.oeproject = oeproject;
		skipResourceCheck = true;
	}

	/**
	 * Checks in order: project, AVM connection, AVM busy, resource access, warning on the first
	 * failure.
	 */
	public boolean isAvailable(String title)
	{
		// project can be null if the selected resource does not belong to an OpenEdge project
		if (oeproject == null)
		{
			OEMessageUtil.messageWarning(title, "The selected resource is not part of an OpenEdge project.\n" + title
					+ " cannot be performed at this time.");
			return false;
		}

		// does AVM have a connection?
		if (!skipRuntimeCheck && !oeproject.getRuntime().isConnected())
		{
			OEMessageUtil.messageWarning(title, "The OpenEdge AVM has not started, please check your project settings.\n"
					+ title + " cannot be performed at this time.");
			return false;
		}

		// is AVM available?
		if (!skipRuntimeCheck && !oeproject.getRuntime().isAvailable())
		{
			OEMessageUtil.messageWarning(title, "The OpenEdge AVM is busy.\n" + title
					+ " cannot be performed at this time.");
			return false;
		}
		// is the resource accessible?
		if (!skipResourceCheck && resource != null && !resource.isAccessible())
		{
			OEMessageUtil.messageWarning(title, "The selected resource is not accessible.\n" + title
					+ " cannot be performed at this time.");
			return false;
		}

		return true;
	}

	/**
	 * Same checks with no messages, except a null resource gives false instead of an access check.
	 */
	public boolean isAvailable()
	{
		if (oeproject == null)
		{
			return false;
		}
		// does AVM have a connection?
		if (!skipRuntimeCheck && !oeproject.getRuntime().isConnected())
		{
			return false;
		}
		// is AVM available?
		if (!skipRuntimeCheck && !oeproject.getRuntime().isAvailable())
		{
			return false;
		}

		if (resource == null)
		{
			return false;
		}
		return true;
	}
}
