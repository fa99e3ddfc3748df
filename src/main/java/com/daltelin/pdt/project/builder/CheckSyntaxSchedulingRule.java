package com.daltelin.pdt.project.builder;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Keeps two syntax checks of the same file from running at once.
 */
public class CheckSyntaxSchedulingRule implements ISchedulingRule
{
	private final ResourceBuildTarget target;

	public CheckSyntaxSchedulingRule(ResourceBuildTarget target)
	{
		this.target = target;
	}

	public boolean contains(ISchedulingRule rule)
	{
		return rule == this;
	}

	public boolean isConflicting(ISchedulingRule rule)
	{
		return rule instanceof CheckSyntaxSchedulingRule
				&& ((CheckSyntaxSchedulingRule) rule).target.getFile().equals(target.getFile());
	}
}
