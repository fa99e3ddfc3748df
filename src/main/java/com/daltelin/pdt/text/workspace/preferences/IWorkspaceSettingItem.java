package com.daltelin.pdt.text.workspace.preferences;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.PreferenceFilterEntry;
import org.eclipse.swt.graphics.Image;

/**
 * One selectable entry in the import/export table, combining copied files with preference-service
 * data.
 */
public interface IWorkspaceSettingItem {

    /**
     * @return Name of the Setting
     */
    public String getName();

    /**
     * @return Small icon to be shown in the table against setting
     */
    public Image getImage();

    /**
     * @return Set of {@link WorkspacePreferenceItem} that used to migrate data.
     */
    public List<WorkspacePreferenceItem> getPreferenceItems();

    /**
     * Migrate single preference file option will be needed when migrating with simple text/java classes.
     * @return source file from where preferences should be migrated
     */
    public String getPreferenceFile();

    /**
     * Migrate single preference file option will be needed when migrating with simple text/java classes.
     * @return Mapping providing the preferences to be migrated and their scope
     */
    public Map<String, PreferenceFilterEntry[]> getMappings();
}
