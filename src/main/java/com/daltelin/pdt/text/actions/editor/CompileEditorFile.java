/*
 * Editor action that compiles the edited file and the files it impacts in a background workspace
 * job. update enables it only when the delegate supplies a resource and RuntimeAccessChecker
 * reports it available. run requires an ABL context, a project and a usable project configuration,
 * and warns if the configuration is not usable. It then checks access again, schedules the job,
 * and finally calls the superclass run.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.builder.CompileJobManager;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;
import com.daltelin.pdt.text.editor.IABLContext;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CompileEditorFile extends OEEditorAction {

	public CompileEditorFile(ResourceBundle bundle, String prefix,
			IOESourceViewerActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}
	
	@Override
	public void update() {
		boolean enabled = true;
		IResource resource = getResource();
		if (resource!=null) {
			RuntimeAccessChecker checker = new RuntimeAccessChecker(resource);
			enabled = checker.isAvailable();
		} else {
			enabled = false;
		}
		setEnabled(enabled);
	}
	
	/**
	 * Only an editor delegate carries a resource. Other delegates give null, which disables the
	 * action and skips compilation.
	 */
	private IResource getResource() {
		if (getDelegate() instanceof IOESourceEditorActionsDataProvider) {
			IOESourceEditorActionsDataProvider editor = (IOESourceEditorActionsDataProvider)getDelegate();
			return editor.getResource();
		}
		return null;
	}

	@Override
	public void run() {
		IABLContext context = getABLContext();
		if (context!=null) {
			OEProject oeproject = context.getOEProject();
			if (oeproject!=null) {
				// An unusable build configuration shows a warning and skips compilation, but the
				// superclass run is still called afterwards.
				if (!ConfigFileManager.getConfigFileManager().isProjectConfigUsable(oeproject.getProject())) {
					OEMessageUtil.messageWarning(getText(), 
							  "Project configuration file is invalid. Fix the build.config file manually.\n" +
							  "Compile action cannot be performed.");
				} else {
					compileFile();
				}
			}
		}
		super.run();
	}
	
	private void compileFile() {
		IResource resource = getResource();
		if (resource!=null) {
			RuntimeAccessChecker checker = new RuntimeAccessChecker(resource);
			// Unlike update, this check passes the action name along.
			if (checker.isAvailable("Compile File")) {
				smartCompile(resource);
			}
		}
	}

	private void smartCompile(final IResource resource) {
		Job compileJob = new WorkspaceJob("Performing Intelligent Compilation") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					// The resource is cast to IFile and passed as the single file from which
					// impacted files are computed.
					if (OEProjectUtil.isIncludeOrCompilable(resource)) {
					  CompileJobManager.computeAndcompileImpactedFiles(monitor, resource.getProject(), new IFile[] {(IFile)resource});
					}
				}
				catch (CoreException e) {
					// A CoreException is only logged and the job still returns OK status, so the
					// failure shows in the log rather than as a job error.
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				} finally {
					monitor.done();
				} 
				return Status.OK_STATUS; 
			}
			
		};
		
		// The job is shown to the user, runs at long-job priority, and is scheduled
		// asynchronously, so run returns before compilation finishes.
		compileJob.setUser(true); 
		compileJob.setPriority(Job.LONG); 
		compileJob.schedule();
	}
			 
}
