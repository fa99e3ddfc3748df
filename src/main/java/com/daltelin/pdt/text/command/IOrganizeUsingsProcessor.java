package com.daltelin.pdt.text.command;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/** 
 * IOrganizeUsingsProcessor interface implemented by the classes that process either type information 
 * or USING statements.
 * <p>
 * The result of the processing is returned using the {@link #getResult()} method.
 * 
 * @see IOrganizeUsingsContext
 */
public interface IOrganizeUsingsProcessor {
	/**
	 * Processes the USING statements. The given {@link IProgressMonitor} is used to report progress.
	 * 
	 * @param pm The progress monitor to report progress to the user
	 * @return a status code of the processing
	 */
	int process(IProgressMonitor pm);

	/**
	 * Returns the result of the processing done. It returns an collection of the {@link UsingStatement} representing the all the statements
	 * that are added or modified.
	 * 
	 * @return Returns the collection of the {@link UsingStatement} objects to be output.
	 */
	Collection<UsingStatement> getResult();
	
	/**
	 * Returns whether a duplicate USING declaration with different types is found. 
	 * 
	 * @return Returns true if duplicate USING declaration with different types is found. Otherwise return false.
	 */
	boolean hasConflicts();
}
