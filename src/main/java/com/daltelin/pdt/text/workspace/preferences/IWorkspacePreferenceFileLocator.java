package com.daltelin.pdt.text.workspace.preferences;

import org.eclipse.core.runtime.IPath;

/**
 * WorkspacePreferenceItem that requires IPath will implement this interface
 */
public interface IWorkspacePreferenceFileLocator {
    /**
     * Location of the file behind the item; may be null.
     */
    public IPath getFileLocation();
}
