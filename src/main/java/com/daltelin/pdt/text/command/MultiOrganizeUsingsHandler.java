/*
 * Runs organize-usings over a workbench selection. runOnSelection first builds the set of allowed
 * file extensions from project preferences. It then gathers files from selected projects, folders
 * and files whose project has the Progress nature, going down into subfolders. With no files it
 * shows an information dialog; otherwise it holds the workspace root scheduling rule while a
 * MultiOrganizeUsingsOperation runs in the window's progress context. The extension set is shared
 * state, filled by computeCompatibleExtensions and read by collectFile.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.text.command.util.ProgressMonitorUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbenchSite;

public class MultiOrganizeUsingsHandler {

	private IWorkbenchSite site;
	/**
	 * Holds lowercase extensions; it is never cleared, so each runOnSelection adds to the same
	 * set.
	 */
	private Set<String> extensionList;
	
	MultiOrganizeUsingsHandler(IWorkbenchSite site) {
		this.site = site;
		this.extensionList = new HashSet<String>();
	}

	public IWorkbenchSite getSite() {
		return site;
	}
	
	public void runOnSelection(IStructuredSelection selection) throws CoreException, InterruptedException, InvocationTargetException {

		// Must run before file collection, because collectFile filters against extensionList.
		computeCompatibleExtensions();
		
		Set<IFile> compilableFiles = getCompilableFiles(selection);

		if (compilableFiles.size() == 0) {
            MessageDialog.openInformation(getSite().getShell(), Messages.ORGANIZE_USING_DLG_TITLE, Messages.ORGANIZE_USING_DLG_DESC);
        } else {
	        runOnMultiple(compilableFiles.toArray(new IFile[0]));
        }
	}

	/**
	 * The workspace root rule is taken inside a busy indicator, and endRule in the finally block
	 * releases it after the operation. Cancellation during either step is rethrown as
	 * InterruptedException.
	 */
	private void runOnMultiple(final IFile[] files) throws InterruptedException, InvocationTargetException {
		final IJobManager manager= Job.getJobManager();
		final ISchedulingRule rule= ResourcesPlugin.getWorkspace().getRoot();
		try {
			try {
				// acquire the workspace rule while showing a busy indicator
				final Runnable runnable= new Runnable() {
					public void run() {
						manager.beginRule(rule, null);
					}
				};

				BusyIndicator.showWhile(getSite().getShell().getDisplay(), runnable);
			} catch (OperationCanceledException e) {
				throw new InterruptedException(e.getMessage());
			}
			try {
				
				MultiOrganizeUsingsOperation operation = new MultiOrganizeUsingsOperation(files, getSite());
				// In JFace, the two true flags run the operation in a forked thread and let the
				// user cancel it.
				getSite().getWorkbenchWindow().run(true, true, ProgressMonitorUtil.getRunnableWithProgress(operation));
				
			} catch (OperationCanceledException e) {
				throw new InterruptedException(e.getMessage());
			}
		} finally {
			manager.endRule(rule);
		}
	}

	/**
	 * A set is used so that a file selected both directly and through its folder or project is
	 * processed once. Only projects are checked for being open; folders and files are accepted on
	 * their project's nature alone.
	 */
	private Set<IFile> getCompilableFiles(IStructuredSelection selection) throws CoreException {
		
		Set<IFile> compilableFiles = new HashSet<IFile>();

		Object[] elements = selection.toArray();

		IProjectNature projectNature = null;
		
		for (Object element : elements) {
			if (element instanceof IProject) {
				IProject project = (IProject) element;
				if (project.isOpen()) {
					
					projectNature = project
							.getNature("com.daltelin.pdt.text.progressNature"); //$NON-NLS-1$
					if (projectNature != null) {
	
						collectFiles(compilableFiles, project);
					}
				}
			} else if (element instanceof IFolder) {
				IFolder folder = (IFolder) element;
				projectNature = folder.getProject().getNature("com.daltelin.pdt.text.progressNature"); //$NON-NLS-1$
						
				if (projectNature != null) {
					collectFiles(compilableFiles, folder);
				}
			} else if (element instanceof IFile) {
				IFile file = (IFile) element;
				projectNature = file.getProject().getNature("com.daltelin.pdt.text.progressNature"); //$NON-NLS-1$
						
				if (projectNature != null) {					
					collectFile(compilableFiles, file);
				}
			}
		}

		return compilableFiles;
	}

	private void collectFiles(Set<IFile> compilableFiles, IProject project)
			throws CoreException {
		collectFiles(compilableFiles, project.members());
	}

	private void collectFiles(Set<IFile> compilableFiles, IFolder folder)
			throws CoreException {
		collectFiles(compilableFiles, folder.members());
	}

	/**
	 * Goes down into subfolders; members that are neither files nor folders are ignored.
	 */
	private void collectFiles(Set<IFile> compilableFiles, IResource[] resources)
			throws CoreException {
		IResource[] members = resources;
		int length = resources.length;
			
		for (int i = 0; i < length; ++i) {
			IResource member = members[i];
			
			if (member instanceof IFile) {
				collectFile(compilableFiles, (IFile) member);
			} else if (member instanceof IFolder) {
				collectFiles(compilableFiles, (IFolder) member);
			}
		}
	}

	private void collectFile(Set<IFile> compilableFiles, IFile file) {
		// A file without an extension is looked up as "", so it is kept only if the set holds an
		// empty entry.
		String fileExt = file.getFileExtension() == null ? "" : file.getFileExtension().toLowerCase();
		if(extensionList.contains(fileExt)) {			
			compilableFiles.add(file);
		}
	}

	/**
	 * The allowed set is buildable plus include extensions, minus speedscript extensions. For
	 * example, "p,w,cls" and "i" minus "w" gives {p, cls, i}. Entries are split on commas but not
	 * trimmed.
	 */
	private void computeCompatibleExtensions() {
		final String fileExts = OEProjectPreferences.getPreference("buildableext"); //$NON-NLS-1$
		final String inclExts = OEProjectPreferences.getPreference("includeext"); //$NON-NLS-1$
		extensionList.addAll(Arrays.asList(fileExts.toLowerCase().split(",")));
		extensionList.addAll(Arrays.asList(inclExts.toLowerCase().split(",")));
		final String scFileExts = OEProjectPreferences.getPreference("speedscript"); //$NON-NLS-1$
		extensionList.removeAll(Arrays.asList(scFileExts.toLowerCase().split(",")));
	}
}
