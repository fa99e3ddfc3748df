package com.daltelin.pdt.project.launch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.swt.widgets.Display;

import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.StreamPropathProvider;
import com.daltelin.pdt.project.util.ABLLaunchUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;

/**
 * Delegate of the ABL launch type (abl.launchType). The program is abl.debug.ABL_PROGRAM, or with
 * abl.startup.USE_WORKSPACE_SELECTION the selected file. With abl.startup.USE_PROJECT_AVM it is
 * sent to the project's running runtime as a "launch" command; otherwise a new client of the
 * configured installed version (abl.client.PROVERSION, else the project's) is started with
 * -p program, the startup parameters and the options of the tabs, in the launch's working
 * directory, with DLC, the PROPATH and the launch's environment, and its process is added to the
 * launch.
 */
public class ABLLaunchDelegate extends LaunchConfigurationDelegate
{
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		String program = configuration.getAttribute("abl.debug.ABL_PROGRAM", (String) null); //$NON-NLS-1$
		if (configuration.getAttribute("abl.startup.USE_WORKSPACE_SELECTION", false)) //$NON-NLS-1$
		{
			program = getSelectedProgram();
		}
		if (program == null || program.trim().length() == 0)
		{
			throw error("No ABL program is specified."); //$NON-NLS-1$
		}
		IStringVariableManager variables = VariablesPlugin.getDefault().getStringVariableManager();
		program = variables.performStringSubstitution(program.trim());
		String projectName = configuration.getAttribute("abl.debug.ATTR_ABL_PROJECT_NAME", (String) null); //$NON-NLS-1$
		IOpenEdgeProject project = projectName == null ? null
				: OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(projectName);

		if (configuration.getAttribute("abl.startup.USE_PROJECT_AVM", false)) //$NON-NLS-1$
		{
			if (project == null)
			{
				throw error("The project " + projectName + " is not an ABL project."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			project.getRuntime().runProgressCommand(new ProgressCommand(1, "launch", program)); //$NON-NLS-1$
			return;
		}

		Proversion proversion = null;
		String version = configuration.getAttribute("abl.client.PROVERSION", (String) null); //$NON-NLS-1$
		if (version != null && version.length() > 0)
		{
			proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(version);
		}
		else if (project != null)
		{
			proversion = project.getProversion();
		}
		if (proversion == null)
		{
			throw error("No installed ABL version is found for this launch."); //$NON-NLS-1$
		}

		// Only the character client exists on Linux.
		boolean tty = configuration.getAttribute("abl.client.USE_TTY", false) || PlatformUtil.isLinuxPlatform(); //$NON-NLS-1$
		List<String> command = new ArrayList<String>();
		command.add((tty ? proversion.getTTYExecutable() : proversion.getWindowsExecutable()).toOSString());
		command.add("-p"); //$NON-NLS-1$
		command.add(program);
		if (configuration.getAttribute("abl.client.USE_BATCH", false)) //$NON-NLS-1$
		{
			command.add("-b"); //$NON-NLS-1$
		}
		addOption(command, "-ininame", configuration.getAttribute("abl.startup.INI_FILE", (String) null), variables); //$NON-NLS-1$ //$NON-NLS-2$
		addOption(command, "-param", configuration.getAttribute("abl.startup.USER_PARAMS", (String) null), variables); //$NON-NLS-1$ //$NON-NLS-2$
		addOption(command, "-T", configuration.getAttribute("abl.performance.TEMP_DIRECTORY", (String) null), variables); //$NON-NLS-1$ //$NON-NLS-2$
		if (configuration.getAttribute("abl.logging.LOGGING_ENABLED", false)) //$NON-NLS-1$
		{
			addOption(command, "-clientlog", configuration.getAttribute("abl.logging.CLIENT_LOG", (String) null), variables); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String parameters = configuration.getAttribute("abl.startup.STARTUP_PARAMETERS", (String) null); //$NON-NLS-1$
		if (parameters != null)
		{
			StringTokenizer tokens = new StringTokenizer(variables.performStringSubstitution(parameters));
			while (tokens.hasMoreTokens())
				command.add(tokens.nextToken());
		}

		IPath workingDirectory = ABLLaunchUtil.getWorkingDirectory(configuration);
		File workdir = new File(variables.performStringSubstitution(workingDirectory.toString()));

		// DLC and PROPATH are set here unless the launch's own environment variables name them.
		Map<String, String> environment = new LinkedHashMap<String, String>();
		String[] launchEnvironment = DebugPlugin.getDefault().getLaunchManager().getEnvironment(configuration);
		if (launchEnvironment != null)
		{
			for (String entry : launchEnvironment)
			{
				int eq = entry.indexOf('=');
				if (eq > 0) environment.put(entry.substring(0, eq), entry.substring(eq + 1));
			}
		}
		else
		{
			environment.putAll(System.getenv());
		}
		Map<String, String> own = configuration.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map<String, String>) null);
		if (own == null || !own.containsKey("DLC")) //$NON-NLS-1$
		{
			environment.put("DLC", proversion.getDLC().toOSString()); //$NON-NLS-1$
		}
		String propath = getPropath(configuration, project);
		if (propath != null && (own == null || !own.containsKey("PROPATH"))) //$NON-NLS-1$
		{
			environment.put("PROPATH", propath); //$NON-NLS-1$
		}
		List<String> envp = new ArrayList<String>();
		for (Map.Entry<String, String> entry : environment.entrySet())
			envp.add(entry.getKey() + "=" + entry.getValue()); //$NON-NLS-1$

		if (monitor != null && monitor.isCanceled()) return;
		Process process = DebugPlugin.exec(command.toArray(new String[command.size()]), workdir,
				envp.toArray(new String[envp.size()]));
		DebugPlugin.newProcess(launch, process, program);
	}

	/**
	 * The launch's own PROPATH (abl.debug.PROPATH, when abl.debug.PROPATH_USE_DEFAULT is off),
	 * else the project's; null when there is neither.
	 */
	private static String getPropath(ILaunchConfiguration configuration, IOpenEdgeProject project) throws CoreException
	{
		if (!configuration.getAttribute("abl.debug.PROPATH_USE_DEFAULT", true)) //$NON-NLS-1$
		{
			String xml = configuration.getAttribute("abl.debug.PROPATH", (String) null); //$NON-NLS-1$
			if (xml != null && xml.trim().length() > 0)
			{
				PropathEntry[] entries = new StreamPropathProvider(
						new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getPropathEntries();
				StringBuilder sb = new StringBuilder();
				for (PropathEntry entry : entries)
				{
					if (sb.length() > 0) sb.append(File.pathSeparatorChar);
					sb.append(VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(entry.getPath()));
				}
				return sb.toString();
			}
		}
		return project == null ? null : project.getPropath().toRuntimeString();
	}

	/**
	 * The source path of the file selected in the workbench, else of the file in the active
	 * editor; null when neither is a file.
	 */
	private static String getSelectedProgram()
	{
		final IResource[] resource = new IResource[1];
		Display.getDefault().syncExec(() -> {
			resource[0] = OECommonServicesPlugin.getSelectedResource();
			if (!(resource[0] instanceof IFile)) resource[0] = OECommonServicesPlugin.getEditorResource();
		});
		return resource[0] instanceof IFile ? OEProjectUtil.getResourceSourcePath((IFile) resource[0]).toOSString() : null;
	}

	private static void addOption(List<String> command, String option, String value, IStringVariableManager variables)
			throws CoreException
	{
		if (value != null && value.trim().length() > 0)
		{
			command.add(option);
			command.add(variables.performStringSubstitution(value.trim()));
		}
	}

	private static CoreException error(String message)
	{
		return new CoreException(new Status(IStatus.ERROR, OEProjectPlugin.PLUGIN_ID, message));
	}
}
