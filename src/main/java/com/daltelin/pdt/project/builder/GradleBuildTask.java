/*
 * Runs a project's Gradle build outside the workspace builder by starting gradle as an external
 * process in the project's folder. execute picks the path from the task type: CLEAN runs at once
 * on the caller's thread and monitor, while FULL_BUILD and CLEAN_BUILD schedule a user job. Both
 * paths go through doGradleTask, which builds the command from the same task type, sets the DLC
 * and database connection environment variables, streams output to a logging thread and waits for
 * the exit code. After a build the job reads a JSON result file under build/temp and turns its
 * messages into problem markers, replacing those of the previous run, while clean only removes
 * them. Both paths end by refreshing the project so files Gradle wrote become visible in the
 * workspace.
 */
package com.daltelin.pdt.project.builder;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.util.OEProjectUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Use this to build a OpenEdge gradle build framework. This is not
 * OpenEdge workspace configured and build, rather a "raw" build
 * using the underlying gradle tasks.
 */
public class GradleBuildTask implements IBuildTask {

	/**
	 * Each value chooses both the path execute takes and the gradle arguments: CLEAN gives
	 * "clean", FULL_BUILD "build", CLEAN_BUILD "clean build".
	 */
	public enum GradleTaskType {
		CLEAN, FULL_BUILD, CLEAN_BUILD;
	}

	private IProject project;
	private GradleTaskType taskType;
	
	public GradleBuildTask(IProject project, GradleTaskType taskType) {
		
		this.project = project;
		this.taskType = taskType;
	}

	@Override
	public void execute(IProgressMonitor monitor) throws CoreException {

		// A null task type matches none of the branches, so nothing runs.
		if (GradleTaskType.CLEAN.equals(taskType)) {
			doClean(monitor);
		} else if  (GradleTaskType.FULL_BUILD.equals(taskType)) {
			doFullBuild();
		} else if (GradleTaskType.CLEAN_BUILD.equals(taskType)) {
			doCleanBuild();
		}
	}
	/**
	 * Schedules the same kind of job as doFullBuild; the two differ only in the arguments
	 * getGradleCommand picks from taskType, and setUser(true) marks the job as started by the
	 * user.
	 */
	private void doCleanBuild() {

		Job cleanBuild = getBuildJob();
		cleanBuild.setUser(true);
		cleanBuild.schedule();
	}

	private void doFullBuild() {

		Job buildJob = getBuildJob();
		buildJob.setUser(true);
		buildJob.schedule();
	}

	/**
	 * @param monitor
	 */
	private void doClean(IProgressMonitor monitor) {

		// Stays -1 when doGradleTask throws, which sends the run to the not-successful log branch.
		int status = -1;

		try {
			status = doGradleTask(monitor);
		} catch (IOException | InterruptedException e) {

			OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
			// Re-asserts the interrupt flag for InterruptedException; status stays -1,
			// so the failure is logged as interrupted.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		// Any non-zero exit code, or an exception before one was read, is logged as interrupted.
		if (status == 0) {
			OECommonServicesPlugin.log("com.daltelin.pdt.project",
					"Clean Successful for "+this.project.getName(),
					20020);
		} else {
			OECommonServicesPlugin.log("com.daltelin.pdt.project",
					"Clean interrupted for "+this.project.getName(),
					20020);
		}
		try {
			// Runs whether or not Gradle succeeded; markers are cleared with a null monitor, so
			// that step reports no progress to the caller.
			this.project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			clearAllCompilerMarkers(new NullProgressMonitor());
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
			
		}

	}

	/**
	 * {@link Job} for build and clean+build
	 * @return the build job
	 */
	private Job getBuildJob() {
		return new Job("Building "+project.getName()) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					// Runs on the job's own thread, so the job's monitor, not the caller's,
					// governs cancellation of the process.
					int status = doGradleTask(monitor);
					if (status == 0) {
						CorePdtUtil.console("Build Success for project '"+project.getName()+"'");
					} else {
						CorePdtUtil.console("Build Interrupted for project '" + project.getName() + "'");
					}
					// Runs whatever the exit code, so a failed build still gets its problem
					// markers.
					processProblemMarkers();
				} catch (InterruptedException | CoreException | IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
					if (e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
					// Any exception ends the job with CANCEL_STATUS; the finally block still
					// refreshes the project before either status is returned.
					return Status.CANCEL_STATUS;
				} finally {
					try {
						 project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
					} catch (CoreException e) {
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
					}	
				}
				return Status.OK_STATUS;
			}
		};
	}

	private int doGradleTask( IProgressMonitor monitor)
			throws IOException, InterruptedException {

		
		ProcessBuilder pb = new ProcessBuilder();

		String workdir = this.project.getLocation().toOSString();
		// The process runs in the project's folder on disk.
		pb.directory(new File(workdir));

		String[] commandList = getGradleCommand();

		pb.command(commandList);
		// Merges stderr into stdout so the one reader thread in logBuildMessages sees both streams
		// and the child is not left writing to an unread error pipe.
		pb.redirectErrorStream(true);
		// DLC comes from the project property pvm_dlc and DBCONNECTION from the project's database
		// connection profiles.
		String dlcLocation = OEProperties.getProperty(project, "pvm_dlc");
		pb.environment().put("DLC", dlcLocation);
		pb.environment().put("DBCONNECTION", getDatabaseConnStr());
		Process process = pb.start();

		// The reader thread starts before the wait loop, so output is drained while the process
		// runs and a full pipe cannot stall the child.
		logBuildMessages(process);

		// Polls every 10 ms so a cancel on the monitor is noticed; after destroy the loop keeps
		// waiting until the process has exited, so exitValue does not throw.
		while (!process.waitFor(10, TimeUnit.MILLISECONDS)) {
				 if (monitor.isCanceled()) {
				           process.destroy();
				        }
			
		}
		return process.exitValue();
	}

	/**
	 * Appends each profile's UI connection string followed by a space, so profiles "a" and "b"
	 * give "a b " and no profiles give "".
	 */
	private String getDatabaseConnStr() {
		List<DatabaseConnectionProfile> dbConnectionProfile = OEProjectPlugin.getDefault()
				.getDatabaseConnectionManager().getProjectDBConnectionProfiles(project);
		
		StringBuilder sb = new StringBuilder();
		for (DatabaseConnectionProfile connProfile : dbConnectionProfile) {
			sb.append(connProfile.getConnectionStringUI()+" ");
		}
		return sb.toString();
	}
	
	/**
	 * Build the gradle command line for this task type
	 * @return the command and its arguments
	 */
	private String[] getGradleCommand() {
		
		List<String> cmdList = new ArrayList<>();
		String cmdGradle = "gradle";
		String cmdClean = "clean";
		String cmdBuild = "build";
		
		
		// Runs through the Windows command shell
		cmdList.add("cmd.exe");  
		cmdList.add("/c");  
		cmdList.add(cmdGradle);
		
		if (GradleTaskType.CLEAN.equals(taskType)) {
			cmdList.add(cmdClean);
		} else if (GradleTaskType.FULL_BUILD.equals(taskType)) {
			cmdList.add(cmdBuild);
		} else if (GradleTaskType.CLEAN_BUILD.equals(taskType)) {
			cmdList.add(cmdClean);
			cmdList.add(cmdBuild);
		}
		return cmdList.toArray(new String[0]);
	}

	/**
	 * Reads the merged output on its own thread until end of stream, an IO error or interruption,
	 * then closes the reader; the collected text is logged and sent to the console once at the
	 * end, not line by line.
	 */
	private void logBuildMessages(Process process) {

		Thread  t =  new Thread(() -> {

			BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
	
			StringBuilder sb = new StringBuilder();
			String line = null;
			boolean exit = false;
			while (!Thread.currentThread().isInterrupted() && ! exit) {
				try {
					line = r.readLine();
					if (line != null) {
						sb.append(line + "\n");
					} else {
						break;
					}
				} catch (IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
					exit=true;
				}
			}
			try {
				r.close();
			} catch (IOException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
			}
			// A run with no output adds no log or console entry.
			if (sb.length() > 0) {
				OECommonServicesPlugin.log("com.daltelin.pdt.project", sb.toString(), 20001);
				CorePdtUtil.console(sb.toString());
			}
		});
		t.start();
	}
	
	/**
	 * Collect all compiler problems
	 * Annotate the error files, errors in error files will be taken care of automatically by the tooling
	 * @throws CoreException
	 */
    protected void processProblemMarkers()
            throws CoreException
    {
        // Old markers go first, so markers from a previous run never mix with new ones, including
        // when the result file is missing and the method returns early.
        clearAllCompilerMarkers(new NullProgressMonitor());

        /* 
         * Retrieve the error file and process errors
         */
    	
    	File errorFile = getErrorFile();
        if (!errorFile.exists()) {
        	
            OECommonServicesPlugin.log("com.daltelin.pdt.project","No source to build");
            return;
        }

        GradleCommandBuildResult buildResult = new GradleCommandBuildResult(errorFile,this.project);
        for (ICompilerMessage compilerMessage : buildResult.getCompilerMessages()) {
            // A message whose file cannot be mapped to a workspace resource gets no marker.
            IResource errorResource = OEProjectUtil.file2resource(this.project, 
                                                                  compilerMessage.getFileName().toOSString());
            if (errorResource != null) {
                Map<String,Object> attributes = new HashMap<String, Object>();
                attributes.put(IMarker.MESSAGE, compilerMessage.getMessage());
                attributes.put(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);
                // The message number is stored only when positive, and the line number below only
                // for a positive row.
                if (compilerMessage.getMessageNumber()>0) {
                    // For matching value in editor
                    attributes.put("promsg", String.valueOf(compilerMessage.getMessageNumber()));
                }
                if (compilerMessage.getMessageRow()>0) {
                    attributes.put(IMarker.LINE_NUMBER, compilerMessage.getMessageRow());
                }
                CompilerMessage.MessageType errorType = compilerMessage.getMessageType();
                int resourceErrorLevel = -1;
                // UNKNOWN and WARNING map to warning severity, ERROR to error and PREPROCESSOR to
                // info; any other type leaves -1, and then no SEVERITY attribute is set.
                switch (errorType) {
                case UNKNOWN:
                    resourceErrorLevel = IMarker.SEVERITY_WARNING;
                    break;
                case ERROR:
                    resourceErrorLevel = IMarker.SEVERITY_ERROR;
                    break;
                case WARNING:
                    resourceErrorLevel = IMarker.SEVERITY_WARNING;
                    break;
                case PREPROCESSOR:
                    resourceErrorLevel = IMarker.SEVERITY_INFO;
                    break;                    
                default:
                    break;
                }
                if (resourceErrorLevel > -1) {
                    attributes.put(IMarker.SEVERITY, resourceErrorLevel);
                }
                IMarker marker = errorResource.createMarker("com.daltelin.pdt.text.progressMarker");
                marker.setAttributes(attributes);
                
                
            }
        }

        // Each error file entry also marks its main file with an error that names the file where
        // compilation failed.
        for (GradleCommandBuildResult.ErrorFile problemFile : buildResult.getErrorFiles()) {
        	 IMarker marker = problemFile.getMainFile().createMarker("com.daltelin.pdt.text.progressMarker");
	         marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
	         marker.setAttribute(IMarker.MESSAGE, "Compilation failed with error in " + problemFile.getErrorFile());
		}
       
        
        
        
    }

    /**
     * Get the Error file
     * @return the error file
     */
    private File getErrorFile() {
    	
    	// Resolves to build/temp/compileAbl-result.json under the project's location on disk.
    	return this.project.getLocation().append("/build").append("/temp").append("compileAbl-result.json").toFile();
    	 
	}

	/**
     * Clear markers
     * @param monitor
     * @throws CoreException
     */
    private void clearAllCompilerMarkers(IProgressMonitor monitor)
        throws CoreException {
            // Progress is split evenly per marker by integer division: with 4 markers the unit is
            // 25, and with more than 100 markers it is 0.
            SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
            // Searches the project and all its descendants, including subtypes, for the same
            // marker type that processProblemMarkers creates.
            IMarker[] problems = this.project.findMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_INFINITE);
            if (problems == null || problems.length == 0) {
                return;
            }
            int unit = 100 / problems.length;
            int worked = unit;
            for (IMarker marker : problems) {
                marker.delete();
                subMonitor.worked(worked);
                worked += unit;
            }
        }

}
