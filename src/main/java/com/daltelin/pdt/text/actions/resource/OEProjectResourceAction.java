/*
 * Action-delegate base that keeps its action's enabled state in step with OpenEdge projects being
 * created or deleted. The constructor registers a listener with the project manager, and each
 * selectionChanged call remembers the action. When an event concerns the project holding the
 * current resource, the listener enables or disables that action. dispose unregisters the listener
 * and forgets the action.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IOpenEdgeProjectListener;
import com.daltelin.pdt.project.OEProjectPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class OEProjectResourceAction extends OEResourceAction {
    /**
     * Created with the instance, so the same listener object is added in the constructor and
     * removed in dispose.
     */
    private final IOpenEdgeProjectListener listener = new OpenEdgeProjectListener();

    private IAction action;

    public OEProjectResourceAction() {
        super();
        // Registration happens at construction, so the instance stays registered until dispose
        // runs.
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
            // Events are ignored until selectionChanged has supplied an action. They are also
            // ignored when the selection is not structured, such as a text selection.
            if (action != null && selection instanceof IStructuredSelection) {
                IResource resource = getResource();
                // Only events for the project containing the current resource change the action.
                // Events for other projects leave it alone.
                if (resource != null && project.getProject().equals(resource.getProject())) {
                    action.setEnabled(true);
                }
            }
        }

        @Override
        public void projectDeleted(IOpenEdgeProject project) {
            if (action != null && selection instanceof IStructuredSelection) {
                IResource resource = getResource();
                if (resource != null && project.getProject().equals(resource.getProject())) {
                    action.setEnabled(false);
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
        action = null;
        super.dispose();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // The superclass stores the selection and sets enablement first. The action is kept
        // afterwards for the listener.
        super.selectionChanged(action, selection);
        this.action = action;
    }
}
