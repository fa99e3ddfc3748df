/*
 * Each public method opens one modal picker and returns the chosen value as text, or null when
 * cancelled. The workspace resource and folder pickers share openTreeDialog. It shows the
 * workspace tree, hides dot-prefixed resources, can narrow files through an IResourceFilter, and
 * accepts a single resource whose type fits the mask. The project, file-system file and directory
 * pickers build their own dialogs.
 */
package com.daltelin.pdt.project.util;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import com.daltelin.pdt.project.ui.IResourceFilter;

/**
 * Dialogs that pick workspace resources, files and folders, returning the chosen path as text
 * (null when cancelled). The int "type" of the resource dialogs names what may be chosen:
 * {@link IResource#FILE} (1), {@link IResource#FOLDER} (2) or both (0).
 */
public class ProjectPdtUtil
{
	/**
	 * Returns the chosen resource's full workspace path, such as "/Proj/src/a.p"; a null filter
	 * admits every file.
	 */
	private static String openTreeDialog(Shell shell, String existing, String title, String message, final int type,
			final IResourceFilter filter)
	{
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// Containers always pass so the user can expand them to reach files, while files are
		// hidden entirely when only folders may be chosen.
		dialog.addFilter(new ViewerFilter()
		{
			@Override
			public boolean select(Viewer viewer, Object parent, Object element)
			{
				if (!(element instanceof IResource)) return false;
				IResource resource = (IResource) element;
				// Any file or folder whose name starts with a dot is hidden, so nothing inside a
				// hidden folder can be reached either.
				if (resource.getName().startsWith(".")) return false; //$NON-NLS-1$
				if (resource instanceof IFile) return type != IResource.FOLDER && (filter == null || filter.include(resource));
				return true;
			}
		});
		// The type is a bit mask tested against the resource type: with type FOLDER (2) a project
		// (IResource.PROJECT, 4) gives 4 & 2 = 0 and cannot be chosen, while type 0 accepts any
		// single resource, projects included.
		dialog.setValidator(selection -> {
			boolean ok = selection.length == 1 && selection[0] instanceof IResource
					&& (type == 0 || (((IResource) selection[0]).getType() & type) != 0);
			// An ERROR status keeps the dialog's OK button disabled until a valid single resource
			// is selected.
			return new org.eclipse.core.runtime.Status(ok ? org.eclipse.core.runtime.IStatus.OK : org.eclipse.core.runtime.IStatus.ERROR,
					"com.daltelin.pdt.project", ""); //$NON-NLS-1$ //$NON-NLS-2$
		});
		if (existing != null && existing.length() > 0)
		{
			// findMember expects a workspace-relative path; a path that no longer exists leaves
			// the dialog with no initial selection.
			IResource initial = ResourcesPlugin.getWorkspace().getRoot().findMember(existing);
			if (initial != null) dialog.setInitialSelection(initial);
		}
		if (dialog.open() != Window.OK || dialog.getFirstResult() == null) return null;
		return ((IResource) dialog.getFirstResult()).getFullPath().toString();
	}

	public static String openResourceDialog(Shell shell, String existing, String title, String message, int type)
	{
		return openTreeDialog(shell, existing, title, message, type, null);
	}

	/**
	 * Offers only files with one of the extensions ("p", "cls" …).
	 */
	public static String openResourceDialog(Shell shell, String existing, String title, String message, final String[] extensions,
			int type)
	{
		return openTreeDialog(shell, existing, title, message, type, new IResourceFilter()
		{
			public boolean include(IResource resource)
			{
				for (String ext : extensions)
				{
					// getFileExtension has no leading dot and is null for names without one, so
					// extensions are given as "p" rather than ".p", and files without an extension
					// never match.
					if (ext.equalsIgnoreCase(resource.getFileExtension())) return true;
				}
				return false;
			}
		});
	}

	public static String openResourceDialog(Shell shell, String title, String message, int type, IResourceFilter filter)
	{
		return openTreeDialog(shell, null, title, message, type, filter);
	}

	public static String openFolderDialog(Shell shell, String existing, String title, int type)
	{
		// The title text also serves as the dialog message.
		return openTreeDialog(shell, existing, title, title, IResource.FOLDER, null);
	}

	public static String openProjectDialog(Shell shell, String projectName)
	{
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(),
				new WorkbenchContentProvider()
				{
					@Override
					public Object[] getChildren(Object element)
					{
						// Only containers that are not projects expand, so the workspace root
						// lists its projects and each project shows as a leaf.
						return element instanceof IContainer && !(element instanceof IProject) ? super.getChildren(element) : new Object[0];
					}
				});
		dialog.setTitle("Project Selection"); //$NON-NLS-1$
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		if (projectName != null && projectName.length() > 0)
			dialog.setInitialSelection(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
		// Returns the project name rather than a path; the instanceof check also turns an empty
		// result into null.
		if (dialog.open() != Window.OK || !(dialog.getFirstResult() instanceof IProject)) return null;
		return ((IProject) dialog.getFirstResult()).getName();
	}

	public static String openFileDialog(Shell shell, String existing, String[] extensions)
	{
		return openFileDialog(shell, existing, extensions, null, null);
	}

	public static String openFileDialog(Shell shell, String existing, String[] extensions, String[] names)
	{
		return openFileDialog(shell, existing, extensions, names, null);
	}

	/**
	 * A file system file dialog starting at the existing file's folder, or at rootPath.
	 */
	public static String openFileDialog(Shell shell, String existing, String[] extensions, String[] names, String rootPath)
	{
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		if (extensions != null) dialog.setFilterExtensions(extensions);
		if (names != null) dialog.setFilterNames(names);
		// An existing file name takes precedence, and rootPath is used only when existing is null
		// or empty.
		if (existing != null && existing.length() > 0) dialog.setFileName(existing);
		else if (rootPath != null) dialog.setFilterPath(rootPath);
		// Returns the absolute path of the chosen file, or null when the dialog is cancelled.
		return dialog.open();
	}

	public static String openDirectoryDialog(Shell shell, String existing, String title)
	{
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setText(title);
		if (existing != null) dialog.setFilterPath(existing);
		return dialog.open();
	}

	/**
	 * Turns a "platform:/…" URL into a file system path; other text is returned unchanged.
	 */
	public static String resolvePlatformResourceURI(String path) throws IOException
	{
		// Text not starting with "platform:" is returned as it is, for example "C:/work/a.p"; a
		// null path throws NullPointerException here.
		if (!path.startsWith("platform:")) return path; //$NON-NLS-1$
		// FileLocator turns the platform URL into a file URL, and only the path part of that URL
		// is returned.
		return FileLocator.toFileURL(new URL(path)).getPath();
	}
}
