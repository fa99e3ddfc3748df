/*
 * Rename processor for the LTK refactoring framework that holds a RenameInfo and reports a fixed
 * display name and its own class name as identifier. It returns null from both condition checks,
 * from createChange, from getElements and from loadParticipants.
 */
package com.daltelin.pdt.text.refactor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

public class RenameVariableProcessor extends RenameProcessor 
{
	/**
	 * Human-readable name that getProcessorName hands to the framework.
	 */
	private static final String PROCESSOR_NAME = "OpenEdge ABL Rename Processor";

	private final RenameInfo info;

	/**
	 * Stores the given RenameInfo as is, with no null check.
	 */
	public RenameVariableProcessor(RenameInfo info) 
	{
		this.info = info;
	}
	
	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
			throws CoreException, OperationCanceledException 
	{
			return null;
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws CoreException,
			OperationCanceledException 
	{
			return null;
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException 
	{
		return null;
	}

	@Override
	public Object[] getElements() 
	{
		return null;
	}

	@Override
	public String getIdentifier() 
	{
		// Uses the runtime class name, so a subclass reports its own identifier instead of this
		// class's.
		return this.getClass().getName();
	}

	@Override
	public String getProcessorName() 
	{
		return PROCESSOR_NAME;
	}

	@Override
	public boolean isApplicable() throws CoreException 
	{
		// Reports the processor as applicable without checking any condition.
		return true;
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
			SharableParticipants sharedParticipants) throws CoreException 
	{
		return null;
	}

}
