/*
 * Edits four strict-compilation severity options kept in the project plugin's preference store,
 * not in a page-local store. createContents builds a CompilerComposite, and initFields loads the
 * stored values into it. performOk compares the composite's selections with the stored values. If
 * any differ, it asks whether to rebuild, writes the values, refreshes the configuration of every
 * OpenEdge project that uses workspace settings, optionally clean-builds those projects and saves
 * the store. triggerBuild and projectsToBuild only carry state within one performOk call and are
 * reset before it returns. refreshValues and storeValues let the page be driven through
 * IProjectPropertyModifier by delegating to performDefaults and performOk.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IProjectPropertyModifier;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.util.CompileStrictOptionsUtil;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.text.properties.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class OECompilerOptionsPreferences
    extends PreferencePage
    implements IWorkbenchPreferencePage, IProjectPropertyModifier
{

    private static final String TRUE = "true";
    private static final String FALSE = "false";
    /**
     * Set during performOk when at least one option differs from the stored value; every exit path
     * of performOk puts it back to false so the next OK starts clean.
     */
    private boolean triggerBuild = false;
    /**
     * The save step in performOk only runs when this store is a ScopedPreferenceStore; with any
     * other store the values are put but never explicitly saved.
     */
    private IPreferenceStore preferenceStore = OEProjectPlugin.getDefault().getPreferenceStore();
    /**
     * Filled by updateProjectProperty with the projects that follow workspace settings, and
     * emptied after each performOk that applied changes.
     */
    private List<IOpenEdgeProject> projectsToBuild = new ArrayList<IOpenEdgeProject>();
    private CompilerComposite compilerComposite;

    @Override
    protected void performDefaults()
    {
        // The composite resets its own controls first, then the base page runs its default
        // handling.
        compilerComposite.performDefaults();
        super.performDefaults();
    }

    protected Control createContents(Composite parent)
    {
        PlatformUI.getWorkbench()
                .getHelpSystem()
                .setHelp(parent, "com.daltelin.pdt.text.OECompilerOptionsPreferences");

        Label lblTitle = new Label(parent, 1);
        lblTitle.setText(Messages.getString("CompilerOptionsPage.strictcompilation"));

        // Must be created before initFields, which writes the stored severities into it.
        compilerComposite = new CompilerComposite(parent, 64);
        initFields();
        return parent;
    }

    /**
     * Initializes the fields in this editor.
     */
    private void initFields()
    {
        // These display labels double as map keys: performOk and processChanges read the
        // selections back from getElements by the same strings, so a label changed in one place
        // breaks the lookup in the others.
        compilerComposite.setSeverityLevel("Require full names",
                                           CompileStrictOptionsUtil.handleValue(preferenceStore
                                                   .getString("require-full-names")));
        compilerComposite.setSeverityLevel("Require full keywords",
                                           CompileStrictOptionsUtil.handleValue(preferenceStore
                                                   .getString("require-full-keywords")));
        compilerComposite.setSeverityLevel("Require field qualifiers",
                                           CompileStrictOptionsUtil.handleValue(preferenceStore
                                                   .getString("require-field-qualifiers")));
        compilerComposite.setSeverityLevel("Require return values",
                                           CompileStrictOptionsUtil.handleValue(preferenceStore
                                                   .getString("require-return-values")));

    }

    @Override
    public boolean performOk()
    {
        String oldVal = "";
        String newVal = "";
        // Map from the option label to the severity the user selected; it is read by the
        // comparisons below and passed on to processChanges.
        Map<String, String> selectedElements = compilerComposite.getElements();
        // The stored value is normalised through handleValue before comparing, and the comparison
        // ignores case. If a label is missing from the map, newVal is null, equalsIgnoreCase
        // returns false, and the option counts as changed.
        oldVal = CompileStrictOptionsUtil.handleValue(preferenceStore.getString("require-full-names"));
        newVal = selectedElements.get("Require full names");
        if (!oldVal.equalsIgnoreCase(newVal))
        {
            triggerBuild = true;
        }

        oldVal = CompileStrictOptionsUtil.handleValue(preferenceStore.getString("require-field-qualifiers"));
        newVal = selectedElements.get("Require field qualifiers");
        if (!oldVal.equalsIgnoreCase(newVal))
        {
            triggerBuild = true;
        }

        oldVal = CompileStrictOptionsUtil.handleValue(preferenceStore.getString("require-full-keywords"));
        newVal = selectedElements.get("Require full keywords");
        if (!oldVal.equalsIgnoreCase(newVal))
        {
            triggerBuild = true;
        }

        oldVal = CompileStrictOptionsUtil.handleValue(preferenceStore.getString("require-return-values"));
        newVal = selectedElements.get("Require return values");
        if (!oldVal.equalsIgnoreCase(newVal))
        {
            triggerBuild = true;
        }

        if (triggerBuild)
        {
            boolean doBuild = false;
            String title = Messages.getString("ABLCompilerOptions.needsbuild_title");
            String message = getBuildDialogMessage(true);
            // The question is only asked when the workspace has at least one project. With none,
            // doBuild stays false and the new values are still stored below.
            if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length != 0)
            {
                MessageDialog dialog = new MessageDialog(getShell(), title, null, // accept
                                                                                  // the
                                                                                  // default
                                                                                  // window
                                                                                  // icon
                        message, MessageDialog.QUESTION, new String[] {
                                IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
                                IDialogConstants.CANCEL_LABEL }, 2); // cancel
                                                                     // is
                                                                     // the
                                                                     // default
                int res = dialog.open();
                // Button indexes follow the label array: 0 is Yes (store and build) and 1 is No
                // (store only). Any other result, such as Cancel, resets the flag and returns
                // false, so nothing is stored and the page stays open.
                if (res == 0)
                {
                    doBuild = true;
                }
                else if (res != 1)
                // if they press YES or NO, then continue. For any
                // other case, return
                {
                    triggerBuild = false;
                    return false;
                }
            }

            // The new values are put into the store before the project configurations are
            // refreshed.
            processChanges(selectedElements);

            updateProjectProperty();

            if (doBuild)
            {
                // A copy is handed to the build so that clearing projectsToBuild just below cannot
                // affect the list being built.
                List<IOpenEdgeProject> projects = new ArrayList<IOpenEdgeProject>(projectsToBuild);
                OEBuildUtil.cleanBuildProjects(projects);
            }
            projectsToBuild.clear();
        }

        // triggerBuild is still true here only if some option changed and the dialog was not
        // cancelled, so unchanged pages never write to disk.
        if (preferenceStore instanceof ScopedPreferenceStore && triggerBuild)
        {
            // save out to disk. This causes all option to be
            // saved even if they are turning around and setting them back.
            // ToDo: Only save out values that are different than the default
            try
            {
                ((ScopedPreferenceStore)preferenceStore).save();
            }
            catch (IOException e)
            {
                // A failed save is logged and does not stop the page from closing.
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
        }
        triggerBuild = false;
        
        return super.performOk();
    }

    /**
     * Writes each selection back under its store key. Values go through handleValue first so they
     * are stored in the same form initFields and performOk read. putValue sets the value without
     * firing property-change events.
     */
    private void processChanges(Map<String, String> selectedElements)
    {
        preferenceStore.putValue("require-full-names",
                                 CompileStrictOptionsUtil.handleValue(selectedElements
                                         .get("Require full names")));
        preferenceStore.putValue("require-field-qualifiers",
                                 CompileStrictOptionsUtil.handleValue(selectedElements
                                         .get("Require field qualifiers")));
        preferenceStore.putValue("require-full-keywords",
                                 CompileStrictOptionsUtil.handleValue(selectedElements
                                         .get("Require full keywords")));
        preferenceStore.putValue("require-return-values",
                                 CompileStrictOptionsUtil.handleValue(selectedElements
                                         .get("Require return values")));
    }

    /**
     * The flag picks the message text: true gives the full-workspace rebuild message, which is the
     * only one this page asks for, and false gives the project rebuild message.
     */
    public String getBuildDialogMessage(boolean workspaceSettings)
    {
        String message;
        if (workspaceSettings)
        {
            message = Messages.getString("ABLCompilerOptions.needsfullbuild_message");
        }
        else
        {
            message = Messages.getString("ABLCompilerOptions.needsprojectbuild_message");
        }
        return message;
    }

    /**
     * <div> Update the configuration of every accessible OpenEdge project that
     * does not use project specific settings, and queue it for a rebuild. </div>
     */
    private void updateProjectProperty()
    {
        // Walks every workspace project and keeps only accessible ones with the progress nature. A
        // CoreException from any one project is logged and the loop moves on to the next.
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject project : projects)
        {
            try
            {
                if (project.isAccessible()
                        && project.hasNature("com.daltelin.pdt.text.progressNature"))
                {
                    OEProject oeproject = ((OEProject) OEProjectPlugin.getDefault()
                            .getOpenEdgeModel().getOpenEdgeProject(project));
                    // Only the exact string "true" counts as project-specific. A missing or
                    // different value means the project follows these workspace preferences.
                    boolean useLocalProj = TRUE.equals(OEProperties.getProperty(project,
                                                                                "project-specific-settings"));
                    
                    // Projects with their own settings are skipped, so they are neither refreshed
                    // nor queued for the clean build.
                    if (!useLocalProj)
                    {
                        oeproject.getConfiguration().updateProperties();
                        projectsToBuild.add(oeproject);
                    }
                }
            }
            catch (CoreException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
        }
    }

    /**
     * Lets a caller outside the preference dialog reset the page to defaults.
     */
    public void refreshValues()
    {
        performDefaults();
    }

    /**
     * Lets a caller outside the preference dialog apply the page. The same change check, build
     * prompt and save happen, and the boolean result is discarded.
     */
    public void storeValues()
    {
        performOk();
    }

    public void init(IWorkbench workbench)
    {
        // Do nothing
    }
}
