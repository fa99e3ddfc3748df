/*
 * Compiles the selected OpenEdge source files in a background workspace job, grouped by project.
 * run walks each selected resource with a visitor that sorts projects into those whose runtime is
 * connected and available and those whose runtime is not, and it collects only the compilable
 * files of the first kind. If any project's runtime cannot be used, the user is told; when other
 * files remain, the user is asked whether to go on. startCompile then filters each project's file
 * set and passes it to CompileJobManager. The fields are filled by run and read by the visitor and
 * the job.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.builder.BuildResourceComparator;
import com.daltelin.pdt.project.builder.CompileJobManager;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * This class implements compiling selected 4GL resources. A visitor goes
 * through all the resources found and adds into buildListMap (Map of project vs
 * Set of File) only the compilable ones of projects whose runtime is available.
 * Then startCompile() builds them with the help of CompileJobManager and
 * buildResourceList(). 
 */
public class Compile extends OEResourceAction {

	/**
	 * Files to build, keyed by project; each set is a TreeSet ordered by a BuildResourceComparator
	 * for that project, so adding the same file twice keeps one entry.
	 */
	private Map<IProject, Set<IFile>> buildListMap;

	/**
	 * Projects whose runtime was connected and available when first reached in this run.
	 */
	private List<IProject> safeProjects;

	/**
	 * Projects whose runtime was not usable; each project lands in exactly one of the two lists,
	 * checked once per run.
	 */
	private List<IProject> problemProjects;

	/**
	 * Set when the walk reaches an OpenEdge project. It is reset before each selected element, so
	 * it ends up holding the result for the last element, and the job reads it only when it runs.
	 */
	private boolean isProject;

	@Override
	public void dispose() {
		super.dispose();
		buildListMap = null;
		safeProjects = null;
		problemProjects = null;
		this.setIsProject(false);
	}

	@Override
	public void run(IAction action) {
		// Files to compile, grouped by project
		buildListMap = new HashMap<IProject, Set<IFile>>();
		// Projects whose runtime is not available, and those whose runtime is
		problemProjects = new ArrayList<IProject>();
		safeProjects = new ArrayList<IProject>();

		if (selection instanceof StructuredSelection) {
			Iterator i = ((StructuredSelection) selection).iterator();
			// For each selected element
			while (i.hasNext()) {
				Object selection = i.next();
				if (selection instanceof IResource) {
					IResource resource = (IResource) selection;
					try {
						setIsProject(false);
						// Go through every visited node and add only the
						// compilable ones to buildListMap,
						// which is a map of project vs files.
						resource.accept(getVisitor());
					} catch (CoreException ce) {
						OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text");
					}
				}
			}
		}
		// Example: files from project A, whose runtime is available, and project B, whose runtime
		// is not, list B and ask whether to compile A's files. If only B's files were selected, a
		// warning is shown and nothing is compiled.
		if (problemProjects.size() > 0) {
			StringBuffer projectList = new StringBuffer();
			projectList.append("Resources from the following projects could not be compiled:\n\n");
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			for (Iterator<IProject> iter = problemProjects.iterator(); iter.hasNext();) {
				IProject project = iter.next();
				projectList.append(project.getName());
				projectList.append("\n");
			}
			// Check if there are safeProjects and if yes, ask compileAnyway?
			if (safeProjects.size() > 0) {
				projectList.append("\nWould you like to compile the remaining resources?");
				boolean compileAnyway = MessageDialog.openQuestion(shell, "Compile Files", projectList.toString());
				if (compileAnyway) {
					this.startCompile(buildListMap);
				}
				// Returning here skips the final branch; declining the question compiles nothing.
				return;
			} else if (safeProjects.size() == 0) {
				OEMessageUtil.messageWarning("Compile Files", projectList.toString());
				return;
			}
		}
		// Only if there are no problemProjects and at least one safeProject
		else if (problemProjects.size() == 0 && safeProjects.size() > 0) {
			this.startCompile(buildListMap);
		}
	}

	private void startCompile(final Map<IProject, Set<IFile>> localBuildListMap) {

		OECommonServicesPlugin.log("com.daltelin.pdt.text", "Compile.startCompile mapOfProjects vs Files:"+ localBuildListMap, 20040);
		Job compileJob = new WorkspaceJob("Compile files") {

			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

				try {
					// localBuildListMap is the same map run filled; the job walks it project by
					// project.
					for (Map.Entry<IProject, Set<IFile>> entrySet : localBuildListMap.entrySet()) {

						// Cancellation is checked only before each project, not between files.
						if (monitor.isCanceled())
							break;

						IProject project = entrySet.getKey();
						Set<IFile> buildList = entrySet.getValue();
						IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getProjectManager().getOpenEdgeModel().getOpenEdgeProject(project);
						// Called before the copy below, so finalBuildList is built from the set as
						// it stands after this call.
						OEBuildUtil.removeDuplicateRelativePaths(oeProject, buildList);
						
						// BuildResourceComparator sorts them by project path; they are added to finalBuildList and hence to buildResourceList 
						Set<IFile> finalBuildList = new TreeSet<IFile>(new BuildResourceComparator(project));
						for (IFile file : buildList) {
							finalBuildList.add(file);
						}
						// A single file selected outside a project selection is always built.
						// Otherwise only files that are source tab entries and require compilation
						// are kept in the final build list.
						
						if (!isProject() && buildList.size() == 1){
							CompileJobManager.buildResourceList(monitor, buildList, CompileUnit.BUILD_FORCE_COMPILE);
						}else{
							for (IFile file : buildList) {
								if (!((OEBuildUtil.isSourceTabEntry(file, project)) && OEBuildUtil
										.isCompilationRequired(file, project))) {
									// Removing from finalBuildList while iterating buildList is
									// allowed because they are separate sets.
									finalBuildList.remove(file);
								}
							}
							OECommonServicesPlugin.log("com.daltelin.pdt.text",
									"Compile.startCompile mapOfProjects going to invoke CompileJobManager.buildResourceList with finalBuildList:"+ finalBuildList, 20040);
							CompileJobManager.buildResourceList(monitor, finalBuildList, CompileUnit.BUILD_FORCE_COMPILE);
						}
					}
				} finally {
					// done is reached even when a build throws or the loop breaks on cancellation.
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};

		// A user job shows its progress to the user; LONG priority places it behind shorter jobs.
		compileJob.setUser(true);
		compileJob.setPriority(Job.LONG);
		compileJob.schedule();

	}

	private void setIsProject(boolean value) {
		this.isProject = value;
	}

	private IResourceVisitor getVisitor() {
		IResourceVisitor visitor = new IResourceVisitor() {
			public boolean visit(IResource resource) throws CoreException {
				// Keep delving further only if it is a project
				if (resource.getType() == IResource.PROJECT) {
					IProject project = (IProject) resource;
					if (project.isAccessible() && project.hasNature("com.daltelin.pdt.text.progressNature")) {
						setIsProject(true);
						return true;
					}
				} else if (resource.getType() == IResource.FILE) {
					// Add all individual files into map of projects
					IProject project = resource.getProject();
					// 1. Already known safe
					// 2. Already known problem but seen again
					// 3. Unknown project
					if (!safeProjects.contains(project) && !problemProjects.contains(project)) {
						IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel()
								.getOpenEdgeProject(resource);
						// if connected
						if (oeproject.getRuntime().isConnected() && oeproject.getRuntime().isAvailable()) {
							safeProjects.add(project);
						}
						// if not connected
						else {
							problemProjects.add(project);
						}
					}
					if (safeProjects.contains(project)) {
						// Only compilable files of safe projects are added; files of problem
						// projects are dropped, but their project still appears in the message.
						if (OEProjectUtil.isCompilable(resource)) {
							Set<IFile> projectFilesSet = buildListMap.get(project);
							// The set for a project is created on its first compilable file, so
							// projects with none have no entry.
							if (projectFilesSet == null) {
								projectFilesSet = new TreeSet<IFile>(new BuildResourceComparator(project));
								buildListMap.put(project, projectFilesSet);
							}
							projectFilesSet.add((IFile) resource);
						}
					}
					// Files have no members, so the walk stops at the file.
					return false;
				}
				return true;
			}
		};
		return visitor;
	}

	private boolean isProject() {
		return isProject;
	}
}
