/*
 * Keeps the ABL builder in the build spec of the project that the platform hands in through
 * setProject. configure appends one builder command and writes the description back; deconfigure
 * writes back every command except those with the builder's ID, in their old order.
 */
package com.daltelin.pdt.project;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

import com.daltelin.pdt.project.builder.OEBuilder;

/**
 * The ABL project nature ({@link OEProject#NATURE_ID}): adding it puts the ABL builder into the
 * project's build spec, removing it takes the builder out.
 */
public class OENature implements IProjectNature
{
	private IProject project;

	public void configure() throws CoreException
	{
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		for (ICommand command : commands)
		{
			// Returning early keeps a second builder command out of the spec when the nature is
			// configured again.
			if (OEBuilder.BUILDER_ID.equals(command.getBuilderName())) return;
		}
		ICommand[] added = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, added, 0, commands.length);
		ICommand command = description.newCommand();
		command.setBuilderName(OEBuilder.BUILDER_ID);
		added[commands.length] = command;
		description.setBuildSpec(added);
		project.setDescription(description, null);
	}

	public void deconfigure() throws CoreException
	{
		IProjectDescription description = project.getDescription();
		java.util.List<ICommand> kept = new java.util.ArrayList<ICommand>();
		for (ICommand command : description.getBuildSpec())
		{
			if (!OEBuilder.BUILDER_ID.equals(command.getBuilderName())) kept.add(command);
		}
		// Every command with the builder's ID is removed, not only the first. With none present,
		// the same spec is written back.
		description.setBuildSpec(kept.toArray(new ICommand[kept.size()]));
		project.setDescription(description, null);
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
}
