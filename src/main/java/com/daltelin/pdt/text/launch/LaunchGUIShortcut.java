/*
 * Resolves a selected or edited workspace file to an ABL launch configuration and launches it in
 * the requested mode. Selection and editor entry points narrow the input to an IFile.
 * launch(IFile) then requires the file to belong to an OpenEdge project and runs the search inside
 * SafeRunner. findLaunchConfiguration first tries configurations bound to this program in the
 * project, then workspace-selection configurations of the project, and drops those that use the
 * project AVM for class files or debug mode. It then creates and saves a new configuration, uses
 * the single match, or asks the user to pick one. The string from calculateFileName is the key
 * used for matching, naming and initializing configurations.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Shortcut handling for launching graphical OpenEdge.
 * 
 */
public class LaunchGUIShortcut implements ILaunchShortcut
{

    public LaunchGUIShortcut()
    {
        super();
    }

    /**
     * Only the first element of a structured selection is used; other selection kinds and non-file
     * elements do nothing, with no message to the user.
     */
    @Override
    public void launch(ISelection selection, String mode)
    {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection)selection;
            Object element = ssel.getFirstElement();

            if (element instanceof IFile) {
                launch((IFile)element, mode);
            }
        }
    }

    /**
     * A null editor input does nothing. Inputs that are not workspace files, and files that are
     * not ABL content, each produce an error dialog on the editor's shell instead of a launch.
     */
    public void launch(IEditorPart editor, String mode)
    {
        IEditorInput input = editor.getEditorInput();
        if (input != null) {
            if (input instanceof IFileEditorInput) {
                IFileEditorInput fileInput = (IFileEditorInput)input;

                IFile file = fileInput.getFile();
                // The content-type check uses the computed path string, so a linked file is judged
                // by its file system location rather than its workspace path.
                String fullpath = calculateFileName(file);
                if (OEProjectUtil.isABLContentType(fullpath)) {
                    launch(file, mode);
                }
                else {
                    MessageDialog.openError(editor.getSite().getShell(),
                            Messages.LaunchGUIShortcut_error_title,
                            Messages.LaunchGUIShortcut_nonABLResourceError_description);
                }
            }
            else {
                MessageDialog.openError(editor.getSite().getShell(),
                        Messages.LaunchGUIShortcut_error_title,
                        Messages.LaunchGUIShortcut_nonWorkspaceResourceError_description);
            }
        }
    }

    /**
     * A file whose project is not known to the OpenEdge model is silently ignored. Exceptions from
     * findAndLaunch, including CoreException, are handled by SafeRunnable and do not propagate to
     * the caller.
     */
    protected void launch(final IFile file, final String mode)
    {
        IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel()
                .getOpenEdgeProject(file);
        if (oeproject != null) {
            SafeRunner.run(new SafeRunnable() {

                @Override
                public void run() throws Exception
                {
                    findAndLaunch(file, mode);
                }
            });
        }
    }

    /**
     * A null configuration means nothing is launched; this happens when the user cancels the
     * dialog or no name can be derived for a new configuration.
     */
    protected void findAndLaunch(IFile file, String mode) throws CoreException
    {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();

        ILaunchConfigurationType type = manager.getLaunchConfigurationType(getLaunchType());

        ILaunchConfiguration configuration = findLaunchConfiguration(type, file, mode);
        if (configuration != null) {
            DebugUITools.launch(configuration, mode);
        }
    }

    /**
     * Subclasses can override this to search and create configurations of a different launch
     * configuration type id.
     */
    protected String getLaunchType()
    {
        return "abl.launchType";
    }

    protected ILaunchConfiguration findLaunchConfiguration(ILaunchConfigurationType type,
            IFile file, String mode) throws CoreException {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();

        // Only configurations of the given type take part in matching; configurations of other
        // types are never listed or reused.
        ILaunchConfiguration[] ablConfigurations = manager.getLaunchConfigurations(type);

        String fileName = calculateFileName(file);

        // Get basic project information for the configuration
        IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel()
                .getOpenEdgeProject(file);
        boolean useTTY = false;
        if (oeproject != null) {
            useTTY = oeproject.getRuntime().getConfiguration().useTTY();
        }

        // Select the program name match first
        List<ILaunchConfiguration> candidateConfigurations = findConfigurationsForProgram(ablConfigurations, oeproject, fileName);
        // Filtering runs after each match step. If program matches exist but all use the project
        // AVM for a debug run, the search still falls through to project matches.
        List<ILaunchConfiguration> filteredConfigurations = filterConfigurations(candidateConfigurations, fileName, mode);

        // Next attempt will be the Project name match
        if (filteredConfigurations.size() == 0) {
            candidateConfigurations = findConfigurationsForProject(ablConfigurations, oeproject);
            filteredConfigurations = filterConfigurations(candidateConfigurations, fileName, mode);
        }

        // If we can't find it then we will create a new one
        if (filteredConfigurations.size() == 0) {
            return createNewConfiguration(type, file, oeproject, fileName, useTTY, mode);
        }
        else if (filteredConfigurations.size() == 1) {
            return filteredConfigurations.get(0);
        }
        // With two or more matches the dialog lists only the filtered configurations. Cancelling
        // or selecting nothing returns null and nothing is launched.
        return chooseConfiguration(filteredConfigurations, fileName);
    }

    /**
     * A configuration is kept unless USE_PROJECT_AVM is true and either the file extension is cls
     * (any case) or the mode is exactly "debug". For example, Foo.CLS with the project AVM is
     * dropped even in run mode, while foo.p with the project AVM is kept in run mode. An empty
     * input list is returned as it is.
     */
    protected List<ILaunchConfiguration> filterConfigurations(List<ILaunchConfiguration> candidateConfigurations, 
            String fileName, String mode) throws CoreException {
        if (candidateConfigurations.size() == 0) {
            return candidateConfigurations;
        }
        
        List<ILaunchConfiguration> filteredConfigurations = new ArrayList<ILaunchConfiguration>();
        
        for (ILaunchConfiguration configuration : candidateConfigurations) {
            boolean ok = true;
            boolean useProjectAVM = configuration.getAttribute("abl.startup.USE_PROJECT_AVM", false);            
            // Cannot guarantee the same startup AVM as the project's
            IPath filePath = new Path(fileName);
            // getFileExtension returns null when there is no extension; calling equalsIgnoreCase
            // on the literal handles that case without an exception.
            if ("cls".equalsIgnoreCase(filePath.getFileExtension()) && useProjectAVM) {
                ok = false;
            }
            // Cannot guarantee the same startup AVM as the project's
            if ("debug".equals(mode) && useProjectAVM) {
                ok = false;
            }
            
            if (ok) {
                filteredConfigurations.add(configuration);
            }                        
        }
        
        return filteredConfigurations;
    }
    
    /**
     * Returns an unsaved working copy under a name made unique from the original's, with only the
     * program attribute changed. It does not persist until doSave is called on it.
     */
    protected ILaunchConfiguration copyAndUpdateConfiguration(ILaunchConfiguration configuration,
        String programName) throws CoreException {
        if (configuration == null) {
            return null;
        }

        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();

        // Clone the configuration - unique to this program run
        ILaunchConfigurationWorkingCopy clone = configuration
                .copy(manager.generateUniqueLaunchConfigurationNameFrom(configuration.getName()));

        clone.setAttribute("abl.debug.ABL_PROGRAM", programName);

        return clone;
    }

    /**
     * Matches only configurations that use the workspace selection and whose stored project name
     * equals the file's project name. The project is dereferenced without a check, so it must be
     * non-null here.
     */
    protected List<ILaunchConfiguration> findConfigurationsForProject(
            ILaunchConfiguration[] ablConfigurations, IOpenEdgeProject oeproject)
            throws CoreException {
        List<ILaunchConfiguration> candidateConfigurations = new ArrayList<ILaunchConfiguration>();
        for (ILaunchConfiguration configuration : ablConfigurations) {
            boolean useWorkspaceSelection = configuration.getAttribute(
                    "abl.startup.USE_WORKSPACE_SELECTION", false);
            if (useWorkspaceSelection) {
                String configProjectName = configuration.getAttribute(
                        "abl.debug.ATTR_ABL_PROJECT_NAME", (String)null);
                if (configProjectName != null && configProjectName.equals(oeproject.getProject().getName())) {
                    candidateConfigurations.add(configuration);
                }
            }
        }

        return candidateConfigurations;
    }

    /**
     * Matches only configurations bound to a fixed program. Both the stored project name and the
     * program must be present and equal, case-sensitively, to the file's project name and to
     * fileName. A null project or file name yields an empty list.
     */
    protected List<ILaunchConfiguration> findConfigurationsForProgram(
            ILaunchConfiguration[] ablConfigurations, IOpenEdgeProject oeProject, String fileName)
            throws CoreException {

        List<ILaunchConfiguration> candidateConfigurations = new ArrayList<ILaunchConfiguration>();
        for (ILaunchConfiguration configuration : ablConfigurations) {
            boolean useWorkspaceSelection = configuration.getAttribute(
                    "abl.startup.USE_WORKSPACE_SELECTION", false);

            if (!useWorkspaceSelection) {

                String configProjectName = configuration.getAttribute(
                        "abl.debug.ATTR_ABL_PROJECT_NAME", (String)null);
                String configFileName = configuration.getAttribute(
                        "abl.debug.ABL_PROGRAM", (String)null);

                if (configProjectName != null && configFileName != null && oeProject != null
                        && fileName != null) {
                    if (configProjectName.equals(oeProject.getProject().getName())
                            && configFileName.equals(fileName)) {
                        candidateConfigurations.add(configuration);
                    }
                }
            }
        }
        return candidateConfigurations;
    }

    /**
     * Files that are linked, or that sit under a linked folder (CHECK_ANCESTORS), use their
     * absolute OS location. They fall back to the project-relative path when no location exists.
     * Other files use the project's source-relative path. The result must equal the ABL_PROGRAM
     * value written by initializeConfiguration, or program matching will never find the saved
     * configuration again.
     */
    protected String calculateFileName(IFile file)
    {
        if (file.isLinked(IResource.CHECK_ANCESTORS)) {
            IPath location = file.getLocation();
            if (location != null) {
                return location.toOSString();
            }
            else {
                return file.getProjectRelativePath().toOSString();
            }
        }
        return OEProjectUtil.getResourceSourcePath(file).toOSString();
    }

    protected ILaunchConfiguration chooseConfiguration(List<ILaunchConfiguration> configurations, 
            String programName)
            throws CoreException
    {

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        Object[] input = configurations.toArray();
        ILabelProvider labelProvider = DebugUIPlugin.getDefaultLabelProvider();

        // The dialog input is already the Object[] passed to setInput, so getElements simply
        // returns it; there is no state to dispose or react to.
        IStructuredContentProvider contentProvider = new IStructuredContentProvider() {

            @Override
            public Object[] getElements(Object inputElement)
            {
                return (Object[])inputElement;
            }

            @Override
            public void dispose()
            {
            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
            }
        };

        String msg = "Select Launch Configuration";

        ListDialog dialog = new ListDialog(shell);
        dialog.setContentProvider(contentProvider);
        dialog.setLabelProvider(labelProvider);
        dialog.setInput(input);
        dialog.setTitle(msg);
        dialog.setMessage("Available launch configurations for " + programName + ":");

        // ListDialog is modal, so open blocks until closed. getResult is null after cancel, and
        // only the first selected configuration is returned.
        dialog.open();
        Object[] result = dialog.getResult();
        if (result != null && result.length > 0) {
            return (ILaunchConfiguration)result[0];
        }
        return null;
    }

    /**
     * The base name comes from calculateLaunchConfigurationName, and a null name (non-ABL file)
     * returns null after that method has shown an error. A null container in newInstance stores
     * the configuration locally in workspace metadata. Mapping the file links the configuration to
     * that resource. doSave persists it and returns the saved configuration used for the launch.
     */
    protected ILaunchConfiguration createNewConfiguration(ILaunchConfigurationType type,
            IFile file, IOpenEdgeProject oeproject, String fileName, boolean useTTY, String mode)
            throws CoreException {

        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();

        String configurationName = calculateLaunchConfigurationName(type, fileName);

        if (configurationName != null) {
            String uniqueName = manager.generateUniqueLaunchConfigurationNameFrom(configurationName);

            ILaunchConfigurationWorkingCopy newConfiguration = type.newInstance(null, uniqueName);

            newConfiguration.setMappedResources(new IResource[] {file});

            initializeConfiguration(newConfiguration, oeproject, fileName, mode);

            ILaunchConfiguration launchConfiguration = newConfiguration.doSave();

            return launchConfiguration;
        }
        return null;
    }

    /**
     * Attribute order matters: the program and project attributes are written first, then the
     * general defaults, then the runtime-version and project-specific values. USE_PROJECT_AVM is
     * written last and follows the same rule as filterConfigurations, so a configuration created
     * here passes that filter for the same file and mode.
     */
    protected void initializeConfiguration(ILaunchConfigurationWorkingCopy configuration,
            IOpenEdgeProject oeproject, String fileName, String mode) {

        if (oeproject != null) {
            configuration.setAttribute("abl.debug.ATTR_ABL_PROJECT_NAME", oeproject.getProject()
                    .getName());
        }

        configuration.setAttribute("abl.debug.ABL_PROGRAM", fileName);

        // Marking the configuration as not private keeps it visible in the launch dialogs and
        // history, where the user can edit it and where it is found again later.
        configuration.setAttribute("org.eclipse.debug.ui.private", false);

        configuration.setAttribute("abl.debug.GENERATE_LAUNCHER_PROGRAM", true);

        LaunchConfigurationUtil.initializeConfiguration(configuration);

        if (oeproject != null) {
            LaunchConfigurationUtil.initializeConfiguration(configuration, oeproject.getRuntime().getProversion());
            LaunchConfigurationUtil.initializeConfiguration(configuration, oeproject);
        }
        
        // Debug runs and classes never use the project's startup AVM
        IPath launchName = new Path(fileName);
        // For example, Report.p in run mode takes the launch.use.avm preference, while Report.cls
        // or any debug run is stored with the project AVM disabled.
        if ("debug".equals(mode) || "cls".equalsIgnoreCase(launchName.getFileExtension())) {
            configuration.setAttribute("abl.startup.USE_PROJECT_AVM", false);
        }
        else {
            configuration.setAttribute("abl.startup.USE_PROJECT_AVM", OEPreferences.getBoolean("launch.use.avm"));
        }
    }

    /**
     * The name is the last path segment without its extension; for src/util/Report.p that gives
     * Report. Non-ABL names show an error dialog with no parent shell and return null, which stops
     * creation.
     */
    protected String calculateLaunchConfigurationName(ILaunchConfigurationType type, String fileName)
    {
        IPath path = new Path(fileName);
        if (OEProjectUtil.isABLContentType(fileName)) {
            return path.removeFileExtension().lastSegment();
        }
        MessageDialog.openError(null, Messages.LaunchGUIShortcut_error_title,
                Messages.LaunchGUIShortcut_nonABLResourceError_description);
        return null;
    }
}
