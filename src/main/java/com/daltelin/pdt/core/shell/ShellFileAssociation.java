/*
 * Opens a file of the file system in the workbench editor associated with it, the way the shell
 * opens a file with its associated program. A file inside the workspace opens through its
 * resource, so that the editor's input adapts to the workspace file; any other file opens on its
 * file store.
 */
package com.daltelin.pdt.core.shell;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class ShellFileAssociation {

	/**
	 * Opens the file in the UI thread and returns once the editor is open.
	 * 
	 * @param location the file's path in the file system
	 */
	public void openFileInEditorSync(final String location) {
		Display.getDefault().syncExec(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window == null ? null : window.getActivePage();
			if (page == null) {
				return;
			}
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(location));
			try {
				if (file != null && file.exists()) {
					IDE.openEditor(page, file, true);
				} else {
					IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(new Path(location)));
				}
			} catch (PartInitException e) {
				// the caller finds no editor for the file and reports it
			}
		});
	}
}
