/*
 * Writes the selected workspace setting groups into one zip archive. For each group it first
 * exports the group's preference nodes into a temporary file in the plugin state location, copies
 * that file into the zip and deletes it, then adds each listed preference file that exists. Zip
 * entries are named by bare file name. An IOException or CoreException in the main loop is logged
 * rather than thrown, which leaves a partial archive at the destination.
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.util.FileUtil;
import com.daltelin.pdt.text.OEPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferenceFilter;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.PreferenceFilterEntry;

public class WorkspacePreferenceExporter {
   
    private WorkspacePreferenceExporter() {}

    public static void exportWorkspaceSettings(List<IWorkspaceSettingItem> selectedItems, String destination) {
        
        try (FileOutputStream fos = new FileOutputStream(new File(destination));
                ZipOutputStream zos = new ZipOutputStream(fos)) {

            // One buffer is reused for every copy; read returns -1 at end of stream, which ends
            // each loop.
            byte[] buffer = new byte[1024];
            for (IWorkspaceSettingItem workspaceSettingItem : selectedItems) {
                List<WorkspacePreferenceItem> preferenceItems = workspaceSettingItem.getPreferenceItems();
                // The temporary file must be written here before it is reopened below; if no file
                // results, FileInputStream throws FileNotFoundException, which is caught as an
                // IOException and ends the whole export.
                exportPreferences(OEPlugin.getDefault().getStateLocation().append(workspaceSettingItem.getPreferenceFile()).toOSString(), workspaceSettingItem.getMappings());

                File file = new File(OEPlugin.getDefault().getStateLocation().append(workspaceSettingItem.getPreferenceFile()).toOSString());
                try (FileInputStream fis = new FileInputStream(file)) {
                    // Entries use only the file name, so two files with the same name from any
                    // groups make putNextEntry throw a ZipException and stop the export.
                    zos.putNextEntry(new ZipEntry(file.getName()));

                    int length;
                    while ((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }
                    // the temporary export file must be released before it can be deleted
                    fis.close();
                    FileUtil.delete(file.getPath());
                }

                for (WorkspacePreferenceItem workspacePreferenceitem : preferenceItems) {
                    IPath fileLocation = workspacePreferenceitem.getPath();
                    // Items with a null path, such as unmatched contributed files, or with no file
                    // on disk are skipped.
                    if (fileLocation != null && fileLocation.toFile().exists()) {
                        final File srcFile = fileLocation.toFile();
                        try (FileInputStream fis = new FileInputStream(srcFile)) {
                            zos.putNextEntry(new ZipEntry(srcFile.getName()));
                            int length;
                            while ((length = fis.read(buffer)) > 0) {
                                zos.write(buffer, 0, length);
                            }
                        }
                    }
                }
            }

            zos.close();
            fos.close();
        } catch (IOException | CoreException ioe) {
            OECommonServicesPlugin.log("com.daltelin.pdt.text", "Error creating zip file: " + ioe.getMessage());
        }
    }
    
    private static void exportPreferences(String prefFile, Map<String, PreferenceFilterEntry[]> map) {
       
        IPreferenceFilter[] transfers = null;

        transfers = new IPreferenceFilter[1];
        // One filter returns the same node mapping for both scopes, so matching nodes are exported
        // from instance and configuration preferences.
        transfers[0] = new IPreferenceFilter() {
            @Override
            public String[] getScopes() {
                return new String[] { "instance", "configuration" }; //$NON-NLS-1$ //$NON-NLS-2$
            }

            @Override
            public Map getMapping(String scope) {
                return map;
            }
        };

        File exportFile = new File(prefFile);
        FileOutputStream fos = null;
        // Stays false unless the service export returns normally, so the finally block deletes a
        // partial or empty file.
        boolean exported = false;
        try {
            if (transfers.length > 0) {
                try {
                    fos = new FileOutputStream(exportFile);
                } catch (FileNotFoundException e) {
                    OECommonServicesPlugin.log("com.daltelin.pdt.text", e.getMessage()); //$NON-NLS-1$
                }
                IPreferencesService service = Platform.getPreferencesService();
                try {
                    service.exportPreferences(service.getRootNode(), transfers, fos);
                    exported = true;
                } catch (CoreException e) {
                    // Rethrown unchecked; the finally block still closes the stream and removes
                    // the file before it propagates.
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    OECommonServicesPlugin.log("com.daltelin.pdt.text", e.getMessage()); //$NON-NLS-1$
                }
            }
            if (!exported) {
                exportFile.delete();
            }
        }
    }
}
