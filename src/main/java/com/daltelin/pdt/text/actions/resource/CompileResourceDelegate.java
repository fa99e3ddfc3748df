/*
 * Offers one-shot compilation of a single resource or a selection through the static use methods.
 * Each call builds a fresh delegate, walks the resources, and classifies projects by whether their
 * runtime is connected and available. It collects compilable files per project in safeProjects,
 * then reports problem projects or schedules a background compile job. use always calls dispose
 * after execute, so the returned delegate's collections are null. The scheduled job works from the
 * map reference captured in startCompile, not from the field. In the job, each project's files are
 * deduplicated; unless a single file is being built on its own, they are narrowed to source-tab
 * entries that need compiling.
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

import org.eclipse.core.commands.ExecutionException;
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
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CompileResourceDelegate {
	private Map<IProject, Set<IFile>> buildListMap;
	private List<IProject> safeProjects;
	private List<IProject> problemProjects;
	private boolean isProject;
	
	/**
	 * The constructor is private, so instances exist only through use, and each use gets its own
	 * empty collections.
	 */
	private CompileResourceDelegate() {
		super();
		this.buildListMap = new HashMap<IProject, Set<IFile>>();
		this.problemProjects = new ArrayList<IProject> ();
		this.safeProjects = new ArrayList<IProject>();
	}

	public static CompileResourceDelegate use(IResource resource) throws ExecutionException  {
		final CompileResourceDelegate delegate = new CompileResourceDelegate();
		try {
		    delegate.execute( resource);
		} finally {
		    // dispose runs in finally, so the state is cleared even when execute throws.
		    delegate.dispose();
		}
		
		return delegate;
	}
	
	public static CompileResourceDelegate use(ISelection selection) throws ExecutionException  {
		final CompileResourceDelegate delegate = new CompileResourceDelegate();
		try {
			delegate.execute( selection);
		} finally {
		    delegate.dispose();
		}
		
		return delegate;
	}
	
	/**
	 * Null all data for the next run
	 */
	private void dispose() {
		buildListMap =null;
		safeProjects = null;
		problemProjects =null;
		setIsProject(false);
	}

	private void execute(IResource resource) throws ExecutionException {
	    if (resource == null) {
			// A null resource fails at once, before any walk or dialog.
			throw new NullPointerException();
		}

		try {           
			setIsProject(false);
			resource.accept(getVisitor());
		} catch (CoreException ce) {
			// A failed walk is logged but initCompile still runs with whatever was collected
			// before the failure.
			OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text");
		}
			
		initCompile();
	}
	
	private void execute(ISelection selection) throws ExecutionException {
		// A selection that is not structured collects nothing, and initCompile then neither shows
		// a dialog nor compiles.
		if(selection instanceof StructuredSelection) {
			Iterator i = ((StructuredSelection)selection).iterator();
			while(i.hasNext()) {
				Object resSelection = i.next();
				if(resSelection instanceof IResource) {
					IResource resource = (IResource) resSelection;
					try {
						setIsProject(false);
						resource.accept(getVisitor());
					} catch (CoreException ce) {
						OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text");
					}
				}
			}
		}
		
		initCompile();
	}
	
	private void initCompile() {
		// are we going to have problems?
		if (problemProjects.size() > 0) {
			// Example: problem project A and a project B that had files produce the list "A"
			// followed by the question. Answering yes compiles only B's files, since only projects
			// in safeProjects appear in buildListMap.
			StringBuffer projectList = new StringBuffer();
			projectList.append("Resources from the following projects could not be compiled:\n\n");
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			Iterator<IProject> iter = problemProjects.iterator();
			while(iter.hasNext()) {
				IProject project = iter.next();
				projectList.append(project.getName());
				projectList.append("\n");
			}
			
			if (safeProjects.size() > 0) {									
				projectList.append("\nWould you like to compile the remaining resources?");
				boolean compileAnyway = MessageDialog.openQuestion(shell, "Compile Files", projectList.toString());					
				if (compileAnyway) {
					startCompile(buildListMap);
				} 
			} else  if (safeProjects.size() == 0) {
				// there were only problem projects, so nothing can be compiled
				OEMessageUtil.messageWarning("Compile Files", projectList.toString());
			}
			return;
		} else if (problemProjects.size() == 0 && safeProjects.size()>0) {
			startCompile(buildListMap);
		}
	}
	
	private void startCompile(final Map<IProject, Set<IFile>> localBuildListMap) {
		OECommonServicesPlugin.log("com.daltelin.pdt.text","CompileHandler.startCompile mapOfProjects vs Files:"+localBuildListMap, 20040);
		final boolean localIsProject = isProject();
		//perform the build in the background
		Job compileJob = new WorkspaceJob("Compile files") {
			public IStatus runInWorkspace(IProgressMonitor monitor)
					throws CoreException {
			try {
			    //iterate through each project and compile
				for (Map.Entry<IProject, Set<IFile>> entrySet : localBuildListMap.entrySet()) {
					// Cancellation is checked only between projects; the current project's build
					// is not interrupted here.
					if (monitor.isCanceled())
						break;
					
					IProject project = entrySet.getKey();
					Set<IFile> buildList = entrySet.getValue();					
					IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getProjectManager().getOpenEdgeModel().getOpenEdgeProject(project);
					OEBuildUtil.removeDuplicateRelativePaths(oeProject,buildList);
					// The copy lets files be removed from finalBuildList while buildList is being
					// iterated. Removing from the set under iteration would fail.
					Set<IFile> finalBuildList = new TreeSet<IFile>(new BuildResourceComparator(project));
					
					for (IFile file : buildList) {
						finalBuildList.add(file);
					}
					// When isProject is false and the project has exactly one file, that file is
					// built without the source-tab or compile-required filter.
					if(!localIsProject && buildList.size() == 1) {
						CompileJobManager.buildResourceList(monitor, buildList, CompileUnit.BUILD_FORCE_COMPILE);
					} else {
					    // Keep only source entries that need compiling
                        for (IFile file: buildList) {
                            // A file survives only if it is both a source-tab entry and needs
                            // compiling. Example: three files, one of them up to date, leaves two
                            // in finalBuildList.
                            if (OEBuildUtil.isSourceTabEntry(file, project) &&
                                OEBuildUtil.isCompilationRequired(file, project)) {
                                continue;
                            }
                            
                            // Removal uses the comparator's equality, the same ordering the copy
                            // was built with.
                            finalBuildList.remove(file);
                        }
						
						OECommonServicesPlugin.log("com.daltelin.pdt.text","Compile.startCompile mapOfProjects going to invoke CompileJobManager.buildResourceList with finalBuildList:"+finalBuildList, 20040);
						CompileJobManager.buildResourceList(monitor, finalBuildList, CompileUnit.BUILD_FORCE_COMPILE);
					}
				}
			}
			finally{
				monitor.done();
			}
			return Status.OK_STATUS;
			}
		};
		 // The job is user-visible and LONG priority, and it runs after use has already returned
		 // and disposed the delegate.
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
					// Returning true descends into the project so its files are visited.
					return true;
				} else if(resource.getType() == IResource.FILE) {
					// Let's set up our problem projects and our safe projects
					IProject project = resource.getProject();
					if( !safeProjects.contains(project)
					&&!problemProjects.contains(project) ){
						IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(resource);
						// A project counts as usable here only when its runtime is both connected
						// and available; no config file check is made.
						if(oeproject.getRuntime().isConnected() 
								&& oeproject.getRuntime().isAvailable()){
							safeProjects.add(project);
						} else {
							problemProjects.add(project);
						}
					}
					
					// Only files that are compilable are queued; include files are not.
					if(  safeProjects.contains(project)
					   &&OEProjectUtil.isCompilable(resource) ){
						// add to the buildListMap
						Set<IFile> projectFilesSet= buildListMap.get(project);
						if (projectFilesSet == null){
							// Files that the comparator ranks equal are stored once per project.
							projectFilesSet = new TreeSet<IFile>(new BuildResourceComparator(project));
							buildListMap.put(project, projectFilesSet);
						}
						projectFilesSet.add( (IFile) resource);
					}					
					
					// Returning false stops descent, since files have no children.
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
