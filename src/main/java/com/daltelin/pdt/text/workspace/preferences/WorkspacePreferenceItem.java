package com.daltelin.pdt.text.workspace.preferences;

import org.eclipse.core.runtime.IPath;

/**
 * One standalone file of a workspace setting: its display name and the path of the file that is
 * copied into the export zip and back on import. A null path means the file is not known here.
 */
public class WorkspacePreferenceItem {

    /** Display name of the file, as given by the setting item. */
    private final String name;

    private final IPath path;

    public WorkspacePreferenceItem(String name, IPath path) {
        this.name = name;
        this.path = path;
    }

    /**
     * @return the location of the file, or null
     */
    public IPath getPath() {
        return path;
    }
}
