/*
 * Command-handler counterpart of OEProjectResourceAction. It registers an OpenEdge project
 * listener on construction and removes it in dispose. When a project is created or deleted and the
 * current structured selection resolves to a resource in that project, the handler's own enabled
 * state is set to true or false.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IOpenEdgeProjectListener;
import com.daltelin.pdt.project.OEProjectPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class OEProjectResourceHandler extends OEResourceHandler {
    private final IOpenEdgeProjectListener listener = new OpenEdgeProjectListener();

    public OEProjectResourceHandler() {
        super();
        OEProjectPlugin.getDefault().getProjectManager().addOpenEdgeProjectListener(listener);
    }

    /**
     * Listener for open edge projects changes
     */
    private class OpenEdgeProjectListener implements IOpenEdgeProjectListener {

        public OpenEdgeProjectListener() {
            super();
        }

        @Override
        public void projectCreated(IOpenEdgeProject project) {
            // The structured-selection test comes before getResource. A text selection is
            // therefore skipped here, even though getResource in OEResourceHandler could replace
            // it with a structured one.
            if (selection instanceof IStructuredSelection) {
                IResource resource = getResource();
                // Events for projects other than the one holding the resource are ignored.
                if (resource != null && project.getProject().equals(resource.getProject())) {
                    setEnabled(true);
                }
            }
        }

        @Override
        public void projectDeleted(IOpenEdgeProject project) {
            if (selection instanceof IStructuredSelection) {
                IResource resource = getResource();
                if (resource != null && project.getProject().equals(resource.getProject())) {
                    setEnabled(false);
                }
            }
        }
    }

    @Override
    public void dispose() {
        OEProjectPlugin plugin = OEProjectPlugin.getDefault(); 
        // The null check lets dispose run even when the project plugin's default instance is not
        // available.
        if (plugin != null) {
            plugin.getProjectManager().removeOpenEdgeProjectListener(listener);
        }
        super.dispose();
    }
}
