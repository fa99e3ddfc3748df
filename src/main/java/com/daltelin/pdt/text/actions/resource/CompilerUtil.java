/*
 * Compiles files that carry error markers. compileMarkerResources turns the markers into a set of
 * files, keeping a file only when its runtime checker allows "Compile File". compileResources then
 * schedules a user-visible, long-priority workspace job that builds the set and always closes the
 * monitor. An empty set still schedules the job.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.project.builder.CompileJobManager;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CompilerUtil {
    
    /* Main method of this class*/
    public static void compileMarkerResources(IMarker[] markers){
        Set<IFile> resources = getResourcesFromMarkers(markers);
        compileResources(resources);
    }
    
    public static void compileResources(final Set<IFile> resources) {        
        Job compileJob = new WorkspaceJob("Compile files") {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor)
                throws CoreException {
                try {
                    // The set is handed over as given; the job does no further filtering.
                    CompileJobManager.buildResourceList(monitor, resources, CompileUnit.BUILD_FORCE_COMPILE);
                } finally{
                    monitor.done();
                }
                return Status.OK_STATUS;
            }
        };
        compileJob.setUser(true);
        compileJob.setPriority(Job.LONG);
        compileJob.schedule();
        
    }
    
    //Filter out only error markers, and get resource
    
    private static Set<IFile> getResourcesFromMarkers(IMarker[] markers){
        // A HashSet means a file with several error markers is compiled once.
        Set<IFile> resources = new HashSet<IFile>();
        for(IMarker marker : markers){
            // A marker with no severity attribute falls back to SEVERITY_ERROR and so counts as an
            // error.
            if(marker.getAttribute(IMarker.SEVERITY,IMarker.SEVERITY_ERROR) == IMarker.SEVERITY_ERROR){
                IResource res = marker.getResource();
                // Markers on folders or projects are ignored; only markers on files lead to a
                // compile.
                if(res instanceof IFile){
                    IFile file = (IFile)res;
                    // A new checker is made for every qualifying marker, so a file with three
                    // errors is checked three times.
                    RuntimeAccessChecker checker = new RuntimeAccessChecker(file);
                    if(checker.isAvailable("Compile File"))
                        resources.add(file);
                }
            }
        }
        return resources;
    }
}
