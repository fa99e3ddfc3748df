/*
 * Fills the include-tracker role without tracking anything: it reports no references and leaves
 * dependency tracking calls empty. Its only work is as a workspace listener for pre-build events,
 * where it passes each event to the build manager to update problems; dispose removes that
 * listener.
 */
package com.daltelin.pdt.project.builder;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Dummy include tracker.
 */
public class DummyIncludeTracker
implements IIncludeTracker, IResourceChangeListener
{
    public DummyIncludeTracker() {
        // Set listener
        try {
            // Registered for PRE_BUILD only, so resourceChanged runs just before workspace builds;
            // if registration throws, the error is logged and the tracker is still created.
            ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                    IResourceChangeEvent.PRE_BUILD);
        } catch (Exception e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
        }
    }

    public void dispose() {
        // Remove listener
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    public void removeAll(IResource resource) {
    }

    public IResource[] getReferences(IResource resource) {
        // Always an empty array, never null.
        return new IResource[] {};
    }

    public void resourceChanged(IResourceChangeEvent event) {
        // Update problems on files
        OEProjectPlugin.getDefault().getBuildManager().updateProblems(event);
    }

    @Override
    public void initializeSourceDependencyTracking(IResource resource) {
        // No implementation
    }

    @Override
    public void updateResourceDependencies(IResource resource) {
        // No implementation
    }

}
