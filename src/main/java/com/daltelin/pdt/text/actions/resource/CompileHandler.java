/*
 * Compiles the files under the selected resources, grouped by project. execute walks each selected
 * resource tree with a visitor. The visitor puts each project in safeProjects or problemProjects
 * based on its first file seen, and collects that project's compilable or include files.
 * processCompilation reports problem projects and, if some projects can be built, asks whether to
 * go on. startCompile then schedules one background workspace job that removes duplicate relative
 * paths and compiles impacted files project by project. The three collections are recreated on
 * every execute and nulled by dispose.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.builder.BuildResourceComparator;
import com.daltelin.pdt.project.builder.CompileJobManager;
import com.daltelin.pdt.project.properties.ConfigFileManager;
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

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.internal.resources.File;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CompileHandler extends OEResourceHandler {

	/**
	 * Only projects in safeProjects ever get an entry. Each set is ordered by
	 * BuildResourceComparator for its project.
	 */
	private Map<IProject, Set<IFile>> buildListMap;
	/**
	 * A project lands in exactly one of safeProjects or problemProjects, and that choice is never
	 * revisited during the run.
	 */
	private List<IProject> safeProjects;
	private List<IProject> problemProjects;
	private boolean isProject;
	
	public CompileHandler() {
		super();
	}
	
	/**
	 * Null all data for the next run
	 */
	@Override
	public void dispose() {
		super.dispose();
		buildListMap =null;
		safeProjects = null;
		problemProjects =null;
		setIsProject(false);
	}
	public Object execute(ExecutionEvent arg0) throws ExecutionException {
		// Fresh collections per run keep files and project classifications from a previous
		// execution out of this one.
		buildListMap = new HashMap<IProject, Set<IFile>>();
		problemProjects = new ArrayList<IProject> ();
		safeProjects = new ArrayList<IProject>();
		if(selection instanceof StructuredSelection) {
			Iterator i = ((StructuredSelection)selection).iterator();
			while(i.hasNext()) {
				Object selection = i.next();
				if(selection instanceof IResource) {
					IResource resource = (IResource) selection;
					try {
						// The flag is cleared before each selected resource so the visitor reports
						// only on the tree being walked now.
						setIsProject(false);
						resource.accept(getVisitor());
					} catch (CoreException ce) {
						// A failed walk is logged and skipped; the remaining selected resources
						// are still visited and compiled.
						OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text");
					}
				}
			}
		}
		processCompilation();
		return null;
	}
	
	private void processCompilation() {
		// are we going to have problems?
		if (!problemProjects.isEmpty()) {
			// Example: selecting files from project A (runtime not connected) and project B lists
			// "A" and then asks the question. Answering yes compiles only B's files, because A
			// never got a map entry.
			StringBuilder projectList = new StringBuilder();
			projectList.append("Resources from the following projects could not be compiled:\n\n");
			
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			Iterator<IProject> iter = problemProjects.iterator();
			
			while(iter.hasNext()) {
				IProject project = iter.next();
				projectList.append(project.getName());
				projectList.append("\n");
			}
			
			if (!safeProjects.isEmpty()) {
				projectList.append("\nWould you like to compile the remaining resources?");
				boolean compileAnyway = MessageDialog.openQuestion(shell, "Compile Files", projectList.toString());
				
				if (compileAnyway) {
					startCompile(buildListMap);
				} 
			} else  if (safeProjects.isEmpty()) {
				// there were only problem projects, so nothing can be compiled
				OEMessageUtil.messageWarning("Compile Files", projectList.toString());
			}
			// Returning here means that, once any problem project exists, compilation happens only
			// through the question dialog.
			return;
		} else if (!safeProjects.isEmpty()) {
			// With no problem projects, compilation starts only if at least one project had a
			// file. A selection holding no files does nothing.
			startCompile(buildListMap);
		}
	}
	
	private void startCompile(final Map<IProject, Set<IFile>> localBuildListMap) {
		OECommonServicesPlugin.log("com.daltelin.pdt.text","CompileHandler.startCompile mapOfProjects vs Files:"+localBuildListMap, 20040);
		//perform the build in the background
		Job compileJob = new WorkspaceJob("Performing Intelligent Compilation") {
			public IStatus runInWorkspace(IProgressMonitor monitor)
					throws CoreException {
				try { 
					// compile the files of each project separately
					for (Map.Entry<IProject, Set<IFile>> entry : localBuildListMap.entrySet()) {
						// Cancellation is checked only between projects, so a project already
						// being compiled runs to completion.
						if (monitor.isCanceled())
							break;
						
						IProject project = entry.getKey();
						Set<IFile> buildList = entry.getValue();  
						IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getProjectManager().getOpenEdgeModel().getOpenEdgeProject(project);
						// The duplicate removal changes the set held in the map itself.
						OEBuildUtil.removeDuplicateRelativePaths(oeProject,buildList); // get rid of dups
						
						// The set is copied into an array of the internal File resource type
						// before the impacted files are computed and compiled.
						CompileJobManager.computeAndcompileImpactedFiles(monitor, project, buildList.toArray(size->new File[size])); 
					}
				} finally {
					// The monitor is closed in finally so progress reporting ends even when
					// compilation throws.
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
		
	private void setIsProject(boolean b) {
		 isProject = b;
	}

	private IResourceVisitor getVisitor() {
		IResourceVisitor visitor = new IResourceVisitor() {
			public boolean visit(IResource resource) throws CoreException {
				if(resource.getType() == IResource.PROJECT) {
					IProject project = (IProject)resource;
					if(project.isAccessible() && project.hasNature("com.daltelin.pdt.text.progressNature")) {
						setIsProject(true);
					}
					// Returning true lets the walk descend into the project's folders and files.
					return true;
				} else if(resource.getType() == IResource.FILE) {
					// Let's set up our problem projects and our safe projects
					IProject project = resource.getProject();
					// The runtime and config checks run only on a project's first file; later
					// files reuse that outcome.
					if(!safeProjects.contains(project) && !problemProjects.contains(project)) {
						IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(resource);
						if(oeproject.getRuntime().isConnected() 
								&& oeproject.getRuntime().isAvailable() &&
									ConfigFileManager.getConfigFileManager().isProjectConfigUsable(project)) {
							safeProjects.add(project);
						} else {
							problemProjects.add(project);
						}
					}
					
					// Files of problem projects are skipped entirely, and only files that are
					// includes or compilable are queued.
					if(safeProjects.contains(project)
							&& OEProjectUtil.isIncludeOrCompilable(resource)) {
						Set<IFile> projectFilesSet= buildListMap.get(project);
						if (projectFilesSet == null){
							// The set uses the comparator for equality, so two files the
							// comparator ranks equal are kept once.
							projectFilesSet = new TreeSet<IFile>(new BuildResourceComparator(project));
							buildListMap.put(project, projectFilesSet);
						}
						projectFilesSet.add( (IFile) resource);					
					}					
					
					// Files have no children, so there is nothing below them to visit.
					return false;
				}
				// Folders and any other container types are descended into so their files are
				// reached.
				return true;
			}
		};
		
		return visitor;
	}



	private boolean isProject() {
		return isProject;
	}
	
}
