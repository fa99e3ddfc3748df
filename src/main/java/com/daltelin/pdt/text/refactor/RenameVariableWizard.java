/*
 * Refactoring wizard in wizard-based interface mode that titles its pages with the refactoring's
 * name and adds no input pages of its own.
 */
package com.daltelin.pdt.text.refactor;

import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

public class RenameVariableWizard extends RefactoringWizard 
{
	private final RenameInfo info;

	public RenameVariableWizard(RenameRefactoring refactoring, RenameInfo info)
	{
		super(refactoring, RefactoringWizard.WIZARD_BASED_USER_INTERFACE);		
		this.info = info;
	}

	@Override
	protected void addUserInputPages() 
	{
		setDefaultPageTitle(getRefactoring().getName());
	}

}
