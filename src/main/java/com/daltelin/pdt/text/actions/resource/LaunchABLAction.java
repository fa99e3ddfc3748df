/*
 * Runs an ABL program, or an ABL launch configuration, that is described by an "actionInfo"
 * element of the com.daltelin.pdt.text.actions extension point whose commandId matches the
 * action's definition id. getActionInfo gathers that element's commandParameter id/value pairs
 * into an ActionInfo, and run then takes one of two paths. Without a configurationName it checks
 * runtime access, confirms the program is on the project PROPATH and sends a ProgressCommand to
 * the project runtime. With a configurationName it copies the named "abl.launchType"
 * configuration, overrides its program and user parameters, and launches the copy in run mode.
 * selectionChanged uses the same lookup to keep configuration-bound actions enabled.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Resource action: getResource() from the superclass supplies the selected resource, which is used
 * both to find the OpenEdge project and as the path sent when sendProgramName is set.
 */
public class LaunchABLAction extends OEResourceAction {
    /**
     * Read-only view of the commandParameter values of one actionInfo element, keyed by parameter
     * id.
     */
    private class ActionInfo {
        
        /**
         * The default empty map is always replaced by the constructor argument, so
         * getParameterValue reads the map that getActionInfo built.
         */
        private Map parameters = new HashMap();

        public ActionInfo(Map parameters) {
            this.parameters = parameters;
        }
        
        /**
         * Returns null when the extension declared no parameter with this id; callers treat null
         * and empty alike for configurationName and programName.
         */
        public String getParameterValue(String id) {
            return (String)parameters.get(id);
        }
    }
    
    /**
     * The superclass decides enablement from the selection first; this override can only turn the
     * action on, never off, so actions without a configurationName keep whatever the superclass
     * set.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // always enable the action when it is bound to a launch configuration
        String cmdId = action.getActionDefinitionId();
        if(cmdId != null) {
            ActionInfo actionInfo = getActionInfo(cmdId);
            if (actionInfo != null) {
                String configurationName = actionInfo.getParameterValue("configurationName");
                if (configurationName != null && configurationName.length()>0 ) {
                    action.setEnabled(true);
                    return;
                }
            }
        }
    }

    /**
     * The configurationName parameter selects the program path or the configuration path. Most
     * failures show an error dialog through OEMessageUtil, but a resource outside an OpenEdge
     * project or a failed runtime access check ends silently.
     */
    public void run(IAction action) {
        String cmdId = action.getActionDefinitionId();
        // The definition id is resolved through the workbench command service, and the actionInfo
        // lookup then uses that command's id.
        if(cmdId != null) {
            ICommandService cmdService = PlatformUI.getWorkbench().getAdapter(ICommandService.class);
            Command cmd = cmdService.getCommand(cmdId);
            ActionInfo actionInfo = getActionInfo(cmd.getId()); 
            if (actionInfo != null) {
                // get configuration name. 
                String configurationName = actionInfo.getParameterValue("configurationName");
                if (configurationName == null || configurationName.length()==0) {
                    // only if the configuration name is not there then do the old
                    // process with name and parameters to be passed in

                    String programName = actionInfo.getParameterValue("programName");
                    // Only the exact lowercase "true" selects the launch / launch_with_param
                    // commands; any other value, or none, selects runproc / runproc_with_param.
                    String launchPersistent = actionInfo.getParameterValue("launchPersistent");
                    if (programName != null && programName.length() > 0) {
                        // we need the OE project - else no point
                        OEProject oeproject = getOEProject();
                        if (oeproject != null) {
                            RuntimeAccessChecker checker = new RuntimeAccessChecker(oeproject);
                            // The availability check is keyed by the action's label text; when it
                            // returns false nothing further happens and no message is shown.
                            boolean available = checker.isAvailable(action.getText());
                            if (available) {
                                // check the program - if need / can
                                // search for the program
                                IPath srchPath = oeproject.getPropath().search(programName, true);
                                // didn't find program
                                // try .r if it expects .p or .w
                                if (srchPath == null) {
                                    // Fallback for a program that is only present in compiled
                                    // form: for example "util/report.p" becomes "util/report.r",
                                    // and the PROPATH is searched again.
                                    IPath rsrch = new Path(programName);
                                    rsrch = rsrch.removeFileExtension().addFileExtension("r");
                                    srchPath = oeproject.getPropath().search(rsrch.toOSString(), true);
                                }

                                // The found path serves only as an existence check; the command
                                // built below still names programName exactly as written in the
                                // extension.
                                if(srchPath != null){
                                    String parameters = actionInfo.getParameterValue("programParameters");
                                    if (parameters == null) {
                                        // Missing programParameters become empty so that the
                                        // concatenation below never yields the text "null".
                                        parameters = "";
                                    }
    
                                    if ("true".equals(actionInfo.getParameterValue("sendProgramName"))) {
                                        // The resource's file-system location, or its workspace
                                        // full path when it has none, is appended after a
                                        // character with code 3 that acts as a separator. With no
                                        // programParameters the string therefore starts with that
                                        // separator, e.g. "\003/work/x.p". Only the exact
                                        // lowercase "true" enables this here.
                                        IPath location = getResource().getLocation();
                                        parameters += '\003' + (location == null ? getResource().getFullPath().toString() : location.toOSString());
                                    }
                                    ProgressCommand progressCommand = null;
                                    // Called on the project before every command sent from this
                                    // branch.
                                    OEProjectUtil.undoHideTTYMsg(oeproject);
                                    if ("true".equals(launchPersistent)) {
                                        // parameters is never null at this point, so the choice
                                        // rests on its length: any programParameters or a sent
                                        // program name selects the _with_param form.
                                        if (parameters != null && parameters.length() > 0) {
                                            // The argument is the program name, one space, then
                                            // the parameters; programName "a.p" with parameters
                                            // "x" gives "a.p x".
                                            progressCommand = new ProgressCommand(1, "launch_with_param", programName + " " + parameters);
                                        } else {
                                            progressCommand = new ProgressCommand(1, "launch", programName);
                                        }
                                    } else {
                                        if (parameters != null && parameters.length() > 0) {
                                            progressCommand = new ProgressCommand(1, "runproc_with_param", programName + " " + parameters);
                                        } else {
                                            progressCommand = new ProgressCommand(1, "runproc", programName);
                                        }
                                    }
    
                                    if (progressCommand != null)
                                        oeproject.getRuntime().runProgressCommand(progressCommand);
                                } else {
                                    // Reached when neither the name as given nor its .r variant is
                                    // found on the PROPATH.
                                    OEMessageUtil.messageError(Messages.LaunchABLAction_runprogtitle, programName + Messages.LaunchABLAction_notfound);
                                }
                            }
                        }
                    } else {
                        // Reached when both configurationName and programName are absent or empty.
                        OEMessageUtil.messageError(Messages.LaunchABLAction_runprogtitle, Messages.LaunchABLAction_noprogramname);
                    }
                    
                } else {
                    // run the configuration name but also change the parameters 
                    // that are supposed to be changed
                    if (configurationName == null || configurationName.length() <= 0) {
                        OEMessageUtil.messageError(Messages.LaunchABLAction_runconfigtitle, Messages.LaunchABLAction_missingrunconfig);
                    } else {
                        ILaunchConfiguration config = null;
                        try {
                            // A CoreException leaves config null, so the "not found" dialog below
                            // appears after the exception dialog.
                            config = getLaunchConfigurationByName(configurationName);
                        } catch (CoreException e1) {
                            OEMessageUtil.messageError("Exception fetching launch configuration", e1.getMessage()); //$NON-NLS-1$
                        }
                        if (config != null) {

                            ILaunchConfigurationWorkingCopy workingCopy = null;  
                            try {
                                // The working copy keeps the same name. Nothing here saves it, so
                                // the overrides below apply only to this launch and the stored
                                // configuration keeps its attributes.
                                workingCopy = config.copy(config.getName());
                            } catch (CoreException e1) {
                                OEMessageUtil.messageError("Exception fetching launch configuration", e1.getMessage()); //$NON-NLS-1$
                                // Without a working copy there is nothing to modify or launch, so
                                // the action ends here.
                                return;
                                
                            }

                            String programName = actionInfo.getParameterValue("programName");
                            if (programName != null && programName.length() > 0) {
                                // The configuration's program is overridden only when the
                                // extension supplies one; otherwise the configuration's own
                                // program is kept.
                                workingCopy.setAttribute("abl.debug.ABL_PROGRAM", programName);
                            }
                            
                            String oldParameters = actionInfo.getParameterValue("programParameters");
                            // The user parameter string is built in a fixed order: the extension's
                            // programParameters, then separator plus resource path, then separator
                            // plus the configuration's existing user parameters.
                            StringBuilder  parameters = new StringBuilder() ;
                            if (oldParameters != null) {
                                parameters.append(oldParameters);
                            }
                            
                            // Unlike the program path, this comparison ignores case, so "TRUE" or
                            // "True" also enable it.
                            if ("true".equalsIgnoreCase(actionInfo.getParameterValue("sendProgramName"))) {
                                IPath location = getResource().getLocation();
                                parameters.append('\003') ;
                                if (location == null) {
                                    // A resource without a file-system location contributes its
                                    // workspace full path instead.
                                    parameters.append(getResource().getFullPath());
                                } else {
                                    parameters.append(location.toOSString());
                                }
                            }
                        
                            // add current parameter to the launch configuration
                            String configParams = null;
                            try {
                                // If reading fails, configParams stays null, and the stored user
                                // parameters are replaced rather than merged.
                                configParams = workingCopy.getAttribute("abl.startup.USER_PARAMS", (String) null); //$NON-NLS-1$
                            } catch (CoreException e) {
                                OEMessageUtil.messageError("Exception fetching launch configuration", e.getMessage()); //$NON-NLS-1$
                            }
                            if (configParams != null) {
                                // Example: programParameters "a", sendProgramName true with
                                // location /w/x.p, and stored user parameters "b" give "a",
                                // separator, "/w/x.p", separator, "b".
                                parameters.append('\003')  ;
                                parameters.append(configParams);
                            }
                            workingCopy.setAttribute("abl.startup.USER_PARAMS", parameters.toString());
                        
                            // The unsaved copy is what gets launched, so the overrides take effect
                            // without touching the saved configuration.
                            DebugUITools.launch(workingCopy, ILaunchManager.RUN_MODE);
                        } else {
                            OEMessageUtil.messageError(Messages.LaunchABLAction_runconfigtitle, Messages.LaunchABLAction_confignotfound1 + configurationName + Messages.LaunchABLAction_confignotfound2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans only configurations of type "abl.launchType". The name must match exactly, including
     * case; the first match wins, and null means none matched.
     */
    private ILaunchConfiguration getLaunchConfigurationByName(String configurationName) throws CoreException {
        ILaunchConfiguration result = null;
        ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("abl.launchType"); //$NON-NLS-1$
        ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type);
        for(ILaunchConfiguration launchConfiguration: launchConfigurations) {
            if(launchConfiguration.getName().equals(configurationName)) {
                result = launchConfiguration;
                break;
            }
        }    
        return result;
    }

    /**
     * Walks every extension of the point and builds a fresh ActionInfo for each "actionInfo"
     * element whose commandId equals actionId, so when several match, the last one scanned wins.
     * Returns null when the point is absent or nothing matches.
     */
    private ActionInfo getActionInfo(String actionId){
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        ActionInfo info = null;
        
        IExtensionPoint point = registry.getExtensionPoint("com.daltelin.pdt.text.actions"); //$NON-NLS-1$

        if (point != null) {
            IExtension[] extensions = point.getExtensions();

            for (int i = 0; i < extensions.length; i++) {
                IConfigurationElement[] configurations = extensions[i].getConfigurationElements();

                for (int j = 0; j < configurations.length; j++) {
                    if ("actionInfo".equals(configurations[j].getName())) { //$NON-NLS-1$
                        try {
                            String id = configurations[j].getAttribute("commandId"); //$NON-NLS-1$
                            if(actionId.equals(id)){
                                
                                // grab all the parameters for this action
                                Map parameters = new HashMap();
                                IConfigurationElement[] configParam = configurations[j].getChildren("commandParameter");
                                for (int k=0; k<configParam.length; k++) {
                                    // A repeated parameter id overwrites the earlier value, and a
                                    // missing value attribute is stored as null.
                                    parameters.put(configParam[k].getAttribute("id"), configParam[k].getAttribute("value"));
                                }
                                info = new ActionInfo(parameters);
                            }
                        } catch (Exception e) {
                            // A failure on one element is logged, and the scan continues with the
                            // remaining elements.
                            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                        }
                    }
                }
            }
        }

        return info;
    }

    /**
     * Null when the resource is not in an OpenEdge project; run then does nothing on the program
     * path.
     */
    private OEProject getOEProject() {
        return OEProject.getOEProject(getResource());
    }
}
