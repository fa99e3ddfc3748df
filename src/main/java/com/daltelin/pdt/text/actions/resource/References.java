package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.OEEditorAction;
import com.daltelin.pdt.text.ui.ReferencesDialog;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Editor action that opens the references dialog for the editor's resource; enabled only inside an
 * OpenEdge project.
 */
public class References extends OEEditorAction {

    /**
     * Creates a new <code>References</code> action and binds it with the given editor.
     * 
     * @param bundle the resource bundle for externalized strings
     * @param prefix the prefix for keys in the resource bundle
     * @param editor the source editor
     */
    public References(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
        super(bundle, prefix, editor);
    }

    @Override
    public void update() {
        boolean enabled = false;
        if (getABLContext().getOEProject() != null) {
            enabled = true;
        }

        this.setEnabled(enabled);
    }

    @Override
    public void run() {

        // Assumes an active workbench window; the action is run from the UI thread.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        IResource resource = getResource();
        // Does nothing when the delegate gives no resource, for example a non-workspace file.
        if (resource != null) {
            ReferencesDialog dialog = new ReferencesDialog(shell, resource);
            
            dialog.open();
        }
    }

    private IResource getResource() {
        // Only a delegate that is an IOESourceEditorActionsDataProvider can supply the resource.
        if (getDelegate() instanceof IOESourceEditorActionsDataProvider) {
            IOESourceEditorActionsDataProvider provider = (IOESourceEditorActionsDataProvider)(getDelegate());
             return provider.getResource();
        }
        return null;
    }
    
}
