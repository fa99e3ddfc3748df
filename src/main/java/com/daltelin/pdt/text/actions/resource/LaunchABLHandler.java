/*
 * Command-handler form of the ABL launch flow: execute looks up the "actionInfo" extension element
 * whose commandId matches the executing command and reads its commandParameter values. An empty
 * configurationName leads to a PROPATH check and a ProgressCommand sent to the project runtime. A
 * non-empty one leads to an unsaved copy of the named "abl.launchType" configuration, with program
 * and user parameters overridden, launched in run mode. Runtime access is checked with the
 * command's name rather than an action label, and execute always returns null.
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
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.common.NotDefinedException;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Handler bound to the selected resource: getResource() from OEResourceHandler feeds the project
 * lookup and the path sent when sendProgramName is set.
 */
public class LaunchABLHandler extends OEResourceHandler {
    /**
     * Wraps the id-to-value map of one actionInfo element's commandParameter children.
     */
    private class ActionInfo {
        
        /**
         * Always replaced by the constructor argument; the initial empty map is never read.
         */
        private Map parameters = new HashMap();

        public ActionInfo(Map parameters) {
            this.parameters = parameters;
        }
        
        /**
         * Null for an id the extension did not declare.
         */
        public String getParameterValue(String id) {
            return (String)parameters.get(id);
        }
    }

    /**
     * Only configurations of type "abl.launchType" are considered. The first one whose name equals
     * the argument exactly is returned, or null if none does.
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
     * Every "actionInfo" element with a matching commandId produces a new ActionInfo, so the last
     * match scanned is returned. The result is null when the extension point is missing or nothing
     * matches.
     */
    private ActionInfo getActionInfo(String actionId) {
    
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
                                    // Within one element, a later commandParameter with the same
                                    // id replaces an earlier one.
                                    parameters.put(configParam[k].getAttribute("id"), configParam[k].getAttribute("value"));
                                }
                                info = new ActionInfo(parameters);
                            }
                        } catch (Exception e) {
                            // The failing element is logged and skipped; remaining elements are
                            // still scanned.
                            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                        }
                    }
                }
            }
        }

        return info;
    }

    /**
     * Null when the resource belongs to no OpenEdge project, which makes the program path end
     * without a message.
     */
    private OEProject getOEProject() {
        return OEProject.getOEProject(getResource());
    }

    /**
     * Both paths run on the UI thread of the command. Errors are reported through OEMessageUtil
     * dialogs, except an unavailable runtime or a missing project, which end silently.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The id comes from the event's command and is looked up again in the workbench command
        // service before the actionInfo search.
        String cmdId = event.getCommand().getId();
        ICommandService cmdService = PlatformUI.getWorkbench().getAdapter(ICommandService.class);
       Command cmd = cmdService.getCommand(cmdId);
        if(cmdId != null) {
            ActionInfo actionInfo = getActionInfo(cmd.getId()); 
            if (actionInfo != null) {
                // get configuration name. 
                String configurationName = actionInfo.getParameterValue("configurationName");
                if (configurationName == null || configurationName.length()==0) {
                    // only if the configuration name is not there then do the old
                    // process with name and parameters to be passed in

                    String programName = actionInfo.getParameterValue("programName");
                    // Exact lowercase "true" picks launch / launch_with_param; anything else,
                    // including absent, picks runproc / runproc_with_param.
                    String launchPersistent = actionInfo.getParameterValue("launchPersistent");
                    if (programName != null && programName.length() > 0) {
                        // we need the OE project - else no point
                        OEProject oeproject = getOEProject();
                        if (oeproject != null) {
                            RuntimeAccessChecker checker = new RuntimeAccessChecker(oeproject);
                            // Starts false so that a command without a defined name counts as
                            // unavailable.
                            boolean available = false;
                            try {
                                // Unlike the action version, the check is keyed by the command's
                                // name, which throws NotDefinedException for an undefined command.
                                available = checker.isAvailable(event.getCommand().getName());
                            } catch (NotDefinedException e) {
                                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                            }
                            if (available) {
                                // check the program - if need / can
                                // search for the program
                                IPath srchPath = oeproject.getPropath().search(programName, true);
                                // didn't find program
                                // try .r if it expects .p or .w
                                if (srchPath == null) {
                                    // For a program not found as given, the compiled variant is
                                    // tried: "lib/calc.w" is searched as "lib/calc.r".
                                    IPath rsrch = new Path(programName);
                                    rsrch = rsrch.removeFileExtension().addFileExtension("r");
                                    srchPath = oeproject.getPropath().search(rsrch.toOSString(), true);
                                }

                                // The search result only confirms the program exists; the runtime
                                // is sent programName as configured.
                                if(srchPath != null){
                                    String parameters = actionInfo.getParameterValue("programParameters");
                                    if (parameters == null) {
                                        parameters = "";
                                    }
    
                                    if ("true".equals(actionInfo.getParameterValue("sendProgramName"))) {
                                        // The separator is the character with code 3. Only
                                        // lowercase "true" enables this, and the workspace path
                                        // stands in when the resource has no location.
                                        IPath location = getResource().getLocation();
                                        parameters += '\003' + (location == null ? getResource().getFullPath().toString() : location.toOSString());
                                    }
                                    ProgressCommand progressCommand = null;
                                    // Invoked on the project before any command in this branch is
                                    // sent.
                                    OEProjectUtil.undoHideTTYMsg(oeproject);
                                    if ("true".equals(launchPersistent)) {
                                        // parameters cannot be null here, so length decides: a
                                        // configured parameter or an appended program path selects
                                        // the _with_param command.
                                        if (parameters != null && parameters.length() > 0) {
                                            // The argument joins program name and parameters with
                                            // one space, e.g. "calc.p" and "x" become "calc.p x".
                                            progressCommand = new ProgressCommand(
                                                    1,
                                                    "launch_with_param",
                                                    programName + " " + parameters);
                                        } else {
                                            progressCommand = new ProgressCommand(
                                                    1,
                                                    "launch", programName);
                                        }
                                    } else {
                                        if (parameters != null && parameters.length() > 0) {
                                            progressCommand = new ProgressCommand(
                                                    1,
                                                    "runproc_with_param",
                                                    programName + " " + parameters);
                                        } else {
                                            progressCommand = new ProgressCommand(
                                                    1,
                                                    "runproc", programName);
                                        }
                                    }
    
                                    if (progressCommand != null)
                                        oeproject.getRuntime().runProgressCommand(progressCommand);
                                } else {
                                    // Shown when neither the given name nor its .r form is on the
                                    // PROPATH.
                                    OEMessageUtil.messageError(Messages.LaunchABLAction_runprogtitle, programName + Messages.LaunchABLAction_notfound);
                                }
                            }
                        }
                    } else {
                        // Shown when the actionInfo has neither a configurationName nor a
                        // programName.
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
                            // On CoreException config stays null, and the "not found" dialog
                            // follows the exception dialog.
                            config = getLaunchConfigurationByName(configurationName);
                        } catch (CoreException e1) {
                            OEMessageUtil.messageError("Exception fetching launch configuration", e1.getMessage()); //$NON-NLS-1$
                        }
                        if (config != null) {

                            ILaunchConfigurationWorkingCopy workingCopy = null;  
                            try {
                                // The copy keeps the configuration's name and is never saved here,
                                // so the edits affect this run only.
                                workingCopy = config.copy(config.getName());
                            } catch (CoreException e1) {
                                OEMessageUtil.messageError("Exception fetching launch configuration", e1.getMessage()); //$NON-NLS-1$
                                // No working copy means nothing to change or launch, so execution
                                // stops.
                                return null;
                                
                            }

                            String programName = actionInfo.getParameterValue("programName");
                            if (programName != null && programName.length() > 0) {
                                // The stored program is replaced only when the extension names
                                // one.
                                workingCopy.setAttribute("abl.debug.ABL_PROGRAM", programName);
                            }
                            
                            String oldParameters = actionInfo.getParameterValue("programParameters");
                            // Final order: programParameters, separator with resource path,
                            // separator with the configuration's existing user parameters.
                            StringBuilder  parameters = new StringBuilder() ;
                            if (oldParameters != null) {
                                parameters.append(oldParameters);
                            }
                            
                            // Case-insensitive here, unlike the program path, so "True" also
                            // counts.
                            if ("true".equalsIgnoreCase(actionInfo.getParameterValue("sendProgramName"))) {
                                IPath location = getResource().getLocation();
                                parameters.append('\003') ;
                                if (location == null) {
                                    // Falls back to the workspace full path when the resource has
                                    // no file-system location.
                                    parameters.append(getResource().getFullPath());
                                } else {
                                    parameters.append(location.toOSString());
                                }
                            }
                        
                            // add current parameter to the launch configuration
                            String configParams = null;
                            try {
                                // A read failure leaves configParams null, so the stored user
                                // parameters are overwritten instead of appended.
                                configParams = workingCopy.getAttribute("abl.startup.USER_PARAMS", (String) null); //$NON-NLS-1$
                            } catch (CoreException e) {
                                OEMessageUtil.messageError("Exception fetching launch configuration", e.getMessage()); //$NON-NLS-1$
                            }
                            if (configParams != null) {
                                // Example: programParameters "p", path /w/y.p, and stored "q"
                                // produce "p", separator, "/w/y.p", separator, "q".
                                parameters.append('\003')  ;
                                parameters.append(configParams);
                            }
                            workingCopy.setAttribute("abl.startup.USER_PARAMS", parameters.toString());
                        
                            // Launching the unsaved working copy applies the overridden attributes
                            // for this run only.
                            DebugUITools.launch(workingCopy, ILaunchManager.RUN_MODE);
                        } else {
                            OEMessageUtil.messageError(Messages.LaunchABLAction_runconfigtitle, Messages.LaunchABLAction_confignotfound1 + configurationName + Messages.LaunchABLAction_confignotfound2);
                        }
                    }
                }
            }
        }
        
        // The handler has no result value; every path ends here or at the early return.
        return null;
    }
}
