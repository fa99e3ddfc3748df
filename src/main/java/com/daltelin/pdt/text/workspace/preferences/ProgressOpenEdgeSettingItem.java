/*
 * Describes the Progress OpenEdge group of workspace settings for export: its display name and
 * icon, the temporary preference file name, the preference nodes to export and the extra
 * preference files to bundle. On construction it scans contributions to the workspace preference
 * extension point and keeps up to four file paths from them. getPreferenceItems later pairs those
 * paths, which may be null, with fixed item names, while the remaining items take their location
 * from PreferenceItem.
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.wizards.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.PreferenceFilterEntry;
import org.eclipse.swt.graphics.Image;

public class ProgressOpenEdgeSettingItem implements IWorkspaceSettingItem {

    private static final String PROGRESS_OPENEDGE_EPF = "progress-openedge.epf";
    private static final String WORKSPACEPREFERENCE_EXT = "com.daltelin.pdt.text.workspacepreference";
    private static final String PROGRESS_OPENEDGE_PREFERENCES = "Progress OpenEdge Preferences";
    
    /**
     * Set only by readExtensions; each stays null when no contribution's path matches, and the
     * matching item then carries a null path.
     */
    private IPath publishFilterFileLocation;
    private IPath oeExplorerFileLocation;
    private IPath catalogFileLocation;
    private IPath t4blFileLocation;

    
    public ProgressOpenEdgeSettingItem() {

        // Contributions are read only here, once per instance.
        readExtensions();
    }

    private void readExtensions() {
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(WORKSPACEPREFERENCE_EXT);

        // createExecutableExtension instantiates the class named by each element's class
        // attribute; a CoreException for one element is logged and the loop goes on to the next.
        for (int i = 0; i < elements.length; i++) {
            Object contributor = null;
            try {
                contributor = elements[i].createExecutableExtension("class"); //$NON-NLS-1$
                if (contributor instanceof IWorkspacePreferenceFileLocator
                        && ((IWorkspacePreferenceFileLocator) contributor).getFileLocation() != null) {
                    IWorkspacePreferenceFileLocator preference = (IWorkspacePreferenceFileLocator) contributor;
                    IPath fileLocation = preference.getFileLocation();
                    
                    // A path is sorted by a substring of its full string, tested in this order, so
                    // the first match wins: a path containing both the publish-filter text and the
                    // catalog text goes to publishFilterFileLocation. Paths matching none are
                    // dropped, and a later contribution with the same match overwrites an earlier
                    // one.
                    if (fileLocation.toString().contains(Messages.PrefUI_PublishFilters)) {
                        publishFilterFileLocation = fileLocation;
                    } else if (fileLocation.toString().contains(Messages.PrefUI_OEExplorer)) {
                        oeExplorerFileLocation = fileLocation;
                    } else if (fileLocation.toString().contains(Messages.PrefUI_Catalog)) {
                        catalogFileLocation = fileLocation;
                    } else if (fileLocation.toString().contains(Messages.PrefUI_t4bl)) {
                        t4blFileLocation = fileLocation;
                    }
                    
                }
            } catch (CoreException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
            }
        }
    }

    @Override
    public String getName() {
        return PROGRESS_OPENEDGE_PREFERENCES;
    }

    @Override
    public Image getImage() {
        // Each call creates a new SWT Image, which the caller owns and must dispose.
        return SharedImages.getImageDescriptor("icons/16/prgs_oe.png").createImage();
    }

    @Override
    public List<WorkspacePreferenceItem> getPreferenceItems() {
        // A new list of ten items is built on every call, in this fixed order.
        ArrayList<WorkspacePreferenceItem> progressOpenEdgePreferenceItems = new ArrayList<>();

        progressOpenEdgePreferenceItems.add(new WorkspacePreferenceItem(PreferenceItem.ANNOTATIONS.getName(),
                PreferenceItem.ANNOTATIONS.getLocation()));
        progressOpenEdgePreferenceItems.add(new WorkspacePreferenceItem(PreferenceItem.ASSEMBLIES.getName(),
                PreferenceItem.ASSEMBLIES.getLocation()));
        progressOpenEdgePreferenceItems.add(new WorkspacePreferenceItem(PreferenceItem.DATABASE_CONNECTION.getName(),
                PreferenceItem.DATABASE_CONNECTION.getLocation()));
        // These four use paths found in readExtensions and may be null; the exporter skips null or
        // missing paths.
        progressOpenEdgePreferenceItems
                .add(new WorkspacePreferenceItem(PreferenceItem.METACATALOG.getName(), catalogFileLocation));
        progressOpenEdgePreferenceItems
                .add(new WorkspacePreferenceItem(PreferenceItem.OEEXPLORER.getName(), oeExplorerFileLocation));
        progressOpenEdgePreferenceItems
                .add(new WorkspacePreferenceItem(PreferenceItem.PUBLISHFILTERS.getName(), publishFilterFileLocation));
        progressOpenEdgePreferenceItems
                .add(new WorkspacePreferenceItem(PreferenceItem.SHARED_DB.getName(), PreferenceItem.SHARED_DB.getLocation()));
        progressOpenEdgePreferenceItems.add(new WorkspacePreferenceItem(PreferenceItem.SHARED_PROPATH.getName(),
                PreferenceItem.SHARED_PROPATH.getLocation()));
        progressOpenEdgePreferenceItems
                .add(new WorkspacePreferenceItem(PreferenceItem.T4BL.getName(), t4blFileLocation));
        progressOpenEdgePreferenceItems
                .add(new WorkspacePreferenceItem(PreferenceItem.TOOLBOX.getName(), PreferenceItem.TOOLBOX.getLocation()));

        return progressOpenEdgePreferenceItems;
    }

    @Override
    public String getPreferenceFile() {
        // Name of the temporary file written to the plugin state location during export, and also
        // its entry name in the zip.
        return PROGRESS_OPENEDGE_EPF;
    }

    @Override
    public Map<String, PreferenceFilterEntry[]> getMappings() {
        // Keys are preference node names; a null value means every key in that node is included by
        // the export filter.
        Map<String, PreferenceFilterEntry[]> mappings = new HashMap<>();
        mappings.put("com.daltelin.pdt.core", null);
        mappings.put("com.daltelin.pdt.text", null);
        mappings.put("com.daltelin.pdt.project", null);
        mappings.put("com.daltelin.pdt.extensibility", null);
        mappings.put("com.daltelin.pdt.oestudio", null);
        mappings.put("com.galletro.openedge.pdt.corticon", null);
        mappings.put("com.daltelin.pdt.debug.core", null);
        mappings.put("com.daltelin.pdt.catalog", null);
        mappings.put("com.daltelin.pdt.server", null);
        mappings.put("com.daltelin.pdt.ve", null);
        return mappings;
    }
}
