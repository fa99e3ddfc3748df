package com.daltelin.pdt.project.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.AbstractAVMOwner;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.sharedavm.SharedAVM;

/**
 * Runs the installation's assembly reference upgrade tool (bin/updasmref.exe, which only Windows
 * installs have) on the assemblies.xml of the shared AVM and of each ABL project, so that their
 * .NET references name the assemblies of the installed version; each assembly manager then reads
 * its updated file again. Where the tool is missing, nothing is changed.
 */
public class LaunchUpdasmref
{
	private static final String UPDASMREF_PROGRAM = "updasmref.exe"; //$NON-NLS-1$

	private static final String TITLE = "Upgrade Assembly References"; //$NON-NLS-1$

	/**
	 * The user's command: asks first, then tells how many files were updated.
	 *
	 * @param shell the parent of the dialogs, may be null
	 */
	public void execute(Shell shell)
	{
		Proversion proversion = SharedAVM.getInstance().getProversion();
		if (getTool(proversion) == null)
		{
			MessageDialog.openError(shell, TITLE, (proversion == null ? UPDASMREF_PROGRAM
					: proversion.getDLC().append("bin").append(UPDASMREF_PROGRAM).toOSString()) + " could not be found."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (!MessageDialog.openConfirm(shell, TITLE,
				"Upgrade the assembly references of the Shared AVM and of all ABL projects?")) //$NON-NLS-1$
		{
			return;
		}
		int count = updateAll();
		MessageDialog.openInformation(shell, TITLE, count + " assemblies file(s) updated."); //$NON-NLS-1$
	}

	/**
	 * Run at startup: updates the files without asking.
	 */
	public void migrateAssemblies()
	{
		updateAll();
	}

	/**
	 * @return the number of files the tool updated
	 */
	private int updateAll()
	{
		List<AbstractAVMOwner> owners = new ArrayList<AbstractAVMOwner>();
		owners.add(SharedAVM.getInstance());
		for (IOpenEdgeProject project : OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects())
		{
			if (project instanceof AbstractAVMOwner) owners.add((AbstractAVMOwner) project);
		}
		int count = 0;
		for (AbstractAVMOwner owner : owners)
		{
			IPath file = owner.getAssemblyManager().getAssemblyFile();
			IPath tool = getTool(owner.getProversion());
			if (tool != null && file.toFile().isFile() && run(tool, file))
			{
				owner.getAssemblyManager().updateAssembliesFromFile(file);
				count++;
			}
		}
		return count;
	}

	private static IPath getTool(Proversion proversion)
	{
		if (proversion == null) return null;
		IPath tool = proversion.getDLC().append("bin").append(UPDASMREF_PROGRAM); //$NON-NLS-1$
		return tool.toFile().isFile() ? tool : null;
	}

	/**
	 * Runs the tool on one file, in the file's folder, and waits for it.
	 *
	 * @return true when the tool ended without error
	 */
	private static boolean run(IPath tool, IPath file)
	{
		ProcessBuilder builder = new ProcessBuilder(tool.toOSString(), file.toOSString());
		builder.directory(file.removeLastSegments(1).toFile());
		builder.redirectErrorStream(true);
		try
		{
			Process process = builder.start();
			try (InputStream out = process.getInputStream())
			{
				out.readAllBytes();
			}
			return process.waitFor() == 0;
		}
		catch (IOException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return false;
	}
}
