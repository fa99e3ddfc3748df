/*
 * Drives the import wizard's single page: the user picks an existing .zip archive and the setting
 * items to restore, and finish() applies them. For each selected item, the page reads that item's
 * exported preference file into the instance and configuration scopes through the platform
 * preferences service. It then copies each of the item's files found in the unpacked archive over
 * the item's path and refreshes the workspace around it. The unpacked folder is deleted afterwards
 * whether or not the import succeeded. Any failure is logged and shown, and the wizard closes
 * either way.
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.core.OS.OSFile;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.util.FileUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.wizards.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IExportedPreferences;
import org.eclipse.core.runtime.preferences.IPreferenceFilter;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.runtime.preferences.PreferenceFilterEntry;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class ImportWorkspacePreferencesPage extends WizardPage implements Listener {

    private String title = Messages.Import_WorkspaceSettings;
    private WorkspacePreferenceUIPage uiPage;

    protected ImportWorkspacePreferencesPage(String pageName) {
        super(pageName);
        this.setTitle(title);
        this.setDescription(Messages.Import_PDSOE_Settings);
        this.setImageDescriptor(SharedImages.getImageDescriptor("icons/import_ws.png"));
    }

    @Override
    public void createControl(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.WorkspaceSettingsImport");
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        setControl(composite);

        createContents(composite);

        setPageComplete(false);

    }

    /**
     * Unlike export, the archive field comes first and no overwrite button is created.
     */
    private void createContents(Composite composite) {

        uiPage = new WorkspacePreferenceUIPage(WorkspacePreferenceUIPage.PreferenceType.IMPORT);

        uiPage.createDestinationSelectionField(composite);
        uiPage.createTableViewer(composite);

        uiPage.addListerners(this);
    }

    /**
     * Uses the same order of checks as the export page, except that the archive file itself must
     * exist rather than only its folder. Only the first failing check's message is shown.
     */
    protected boolean validatePage() {
        String errMsg = null;

        String archiveFilePath = uiPage.getArchiveFilePath();
        if (!CorePdtUtil.isNotEmptyOrNull(archiveFilePath)) {
            errMsg = Messages.Import_SelectArchiveFile;
        } else if (!uiPage.isAnyPreferenceSelected()) {
            errMsg = Messages.Export_NoitemsSelected;
        } else if (!archiveFilePath.toLowerCase().endsWith(".zip")) { //$NON-NLS-1$
            errMsg = Messages.InvalidFileExtension;
        } else if (!new File(archiveFilePath).exists()) {
            errMsg = Messages.InvalidFilePath;
        }
        this.setErrorMessage(errMsg);
        if (errMsg == null)
            return true;
        return false;
    }

    @Override
    public void handleEvent(Event event) {
        this.setPageComplete(validatePage());
    }

    /**
     * Returns true even on failure, so the wizard closes in both cases. Any exception from the
     * import, including the IllegalStateException thrown by importPrefs, lands in the single catch
     * and is shown as an error instead of the restart warning.
     */
    public boolean finish() {
        try {
            importWorkspaceSettings();
            MessageDialog.openWarning(null, Messages.Import_WorkspaceRestartLbl, Messages.Import_WorkspaceRestartDes);
        } catch (Exception e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", Messages.Import_ErrorDes + "\n" + e.getMessage());
            MessageDialog.openError(null, Messages.Import_ErrorLbl, Messages.Import_ErrorDes);
        }
        return true;
    }

    /**
     * Applies one exported preference file. The same mapping is returned for both scopes, so the
     * mapped nodes are taken from both the instance and the configuration preferences in the file.
     */
    private void importPrefs(String prefFile, final Map<String, PreferenceFilterEntry[]> map) {
        IPreferenceFilter[] transfers = null;

        transfers = new IPreferenceFilter[1];
        transfers[0] = new IPreferenceFilter() {

            @Override
            public String[] getScopes() {
                return new String[] { InstanceScope.SCOPE, ConfigurationScope.SCOPE };
            }

            @Override
            public Map<String, PreferenceFilterEntry[]> getMapping(String scope) {
                return map;
            }
        };

        // File.length() returns 0 for a missing file as well as an empty one, so an item whose
        // file is absent from the extracted content is skipped without reading.
        File importFile = uiPage.getTempLocation().append(prefFile).toFile();
        if (importFile.length() == 0l) {
            return;
        }
        FileInputStream fis = null;
        try {
            if (transfers.length > 0) {
                try {
                    fis = new FileInputStream(importFile);
                } catch (FileNotFoundException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", e.getMessage());
                }

                IPreferencesService service = Platform.getPreferencesService();
                IExportedPreferences prefs;
                try {
                    // A CoreException from reading or applying is rethrown unchecked, so finish()
                    // reports it.
                    prefs = service.readPreferences(fis);
                    service.applyPreferences(prefs, transfers);
                } catch (CoreException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        } finally {
            // The stream is closed even when applying fails; an error while closing is only
            // logged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", e.getMessage());
                }
            }
        }
    }

    private void deleteTempFolder() {
        FileUtil.deleteDirReccursively(uiPage.getTempLocation().toFile().toString());
    }

    /**
     * Order matters here. The archive is extracted before anything reads from the temp location.
     * Each item's preferences are applied before its files are copied, and each copied file's
     * folder is refreshed right after its copy.
     */
    private void importWorkspaceSettings() {
        try {
            uiPage.extractZip();

            List<IWorkspaceSettingItem> selectedItems = uiPage.getSelectedItems();
            for (IWorkspaceSettingItem workspaceSettingItem : selectedItems) {
                importPrefs(workspaceSettingItem.getPreferenceFile(), workspaceSettingItem.getMappings());

                List<WorkspacePreferenceItem> preferenceItems = workspaceSettingItem.getPreferenceItems();
                for (WorkspacePreferenceItem workspacePreferenceItem : preferenceItems) {
                    // Only items whose file is listed are copied; items with no match are left
                    // untouched.
                    String fileName = matchedFileName(workspacePreferenceItem, uiPage.getFileNames());
                    if (fileName != null) {
                        OSFile.fileCopy(uiPage.getTempLocation().append(fileName).toString(), workspacePreferenceItem.getPath().toString());
                        refreshLocation(workspacePreferenceItem.getPath());
                    }
                }
            }
        } finally {
            // This also runs when an exception escapes earlier, so the temp folder is removed.
            deleteTempFolder();
        }
    }

    /**
     * Maps the file-system path to a workspace file; a path that gives no existing resource causes
     * no refresh. The parent folder is refreshed to full depth so the workspace sees the copied
     * file.
     */
    private void refreshLocation(IPath targetFile) {
        IFile resource = OEProjectUtil.findFileForLocation(null, targetFile);
        if (resource != null && resource.exists()) {
            try {
                IResource resourceParent = resource.getParent();
                if (resourceParent != null) {
                    resourceParent.refreshLocal(IResource.DEPTH_INFINITE, null);
                }
            } catch (CoreException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", Messages.Import_Error);
            }
        }
    }

    /**
     * Returns the first listed name that occurs anywhere in the item's path string, a substring
     * test rather than an exact name match. For a path ending in SQLAliases.xml, the listed name
     * SQLAliases.xml matches. Returns null when nothing matches or the item has no path.
     */
    private String matchedFileName(WorkspacePreferenceItem preference, List<String> fileNames) {
        for (String fileName : fileNames) {
            if (preference.getPath()!=null && preference.getPath().toString().contains(fileName)) {
                return fileName;
            }
        }
        return null;
    }
}
