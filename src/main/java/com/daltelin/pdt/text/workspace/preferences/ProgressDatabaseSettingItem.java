/*
 * Setting item that bundles the DB Navigator profile and driver files with one preference node
 * read from progress-databases.epf. Each getter builds fresh values on every call.
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.pdt.text.SharedImages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.PreferenceFilterEntry;
import org.eclipse.swt.graphics.Image;

/**
 * Setting item for the database preferences kept in the progress-databases.epf file.
 */
public class ProgressDatabaseSettingItem implements IWorkspaceSettingItem {

    private static final String PROGRESS_DATABASES_PREFERENCES = "Progress Databases Preferences";
    private static final String PROGRESS_DATABASES_EPF = "progress-databases.epf";

    @Override
    public String getName() {
        return PROGRESS_DATABASES_PREFERENCES;
    }

    @Override
    public Image getImage() {
        // createImage makes a new SWT Image on each call; the caller owns it and must dispose it.
        return SharedImages.getImageDescriptor("icons/16/db_nav.gif").createImage();
    }

    @Override
    public List<WorkspacePreferenceItem> getPreferenceItems() {
        ArrayList<WorkspacePreferenceItem> progressDatabasesPreferenceItems = new ArrayList<WorkspacePreferenceItem>();
        // Each call returns a new list holding the profile file and then the driver file.
        progressDatabasesPreferenceItems.add(new WorkspacePreferenceItem(PreferenceItem.DBNAV_PROFILES.getName(), PreferenceItem.DBNAV_PROFILES.getLocation()));
        progressDatabasesPreferenceItems.add(new WorkspacePreferenceItem(PreferenceItem.DBNAV_DRIVERS.getName(), PreferenceItem.DBNAV_DRIVERS.getLocation()));
        return progressDatabasesPreferenceItems;
    }

    @Override
    public String getPreferenceFile() {
        return PROGRESS_DATABASES_EPF;
    }

    @Override
    public Map<String, PreferenceFilterEntry[]> getMappings() {
        Map<String, PreferenceFilterEntry[]> mappings = new HashMap<>();
        // A null entry array means the whole node is transferred, with every key under it.
        mappings.put("com.galletro.dbnavigator", null);
        return mappings;
    }

}
