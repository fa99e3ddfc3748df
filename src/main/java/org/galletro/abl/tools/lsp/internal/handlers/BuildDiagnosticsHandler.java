/*
 * Runs the Ant build of the project that holds an edited document on a background thread, then
 * reports the problems the build collected. runANTBuild finds build.xml from the document URI
 * through getBuildFile and parses it into a fresh Ant Project. It runs the default target with an
 * AntBuildOutputHandler listening. If that handler saw the build finish and fail, its problems go
 * to setABLDiagnostics. Builds are serialized on buildLock, and diagnostics are cleared at the
 * start of each one.
 */
package org.galletro.abl.tools.lsp.internal.handlers;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.eclipse.lsp4j.MessageType;
import org.galletro.abl.tools.lsp.internal.ABLClientConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildDiagnosticsHandler extends DiagnosticsHandler {
    
    private static final Logger log =
            LoggerFactory.getLogger(BuildDiagnosticsHandler.class);
    private Thread runner;
    /**
     * Monitor held for the whole body of every build thread, so a later build waits until the
     * earlier one has published its diagnostics.
     */
    private final Object buildLock = new Object();
    
    /**
     * Sets the connection field inherited from DiagnosticsHandler; the missing-build-file message
     * below is sent through it.
     */
    public BuildDiagnosticsHandler(ABLClientConnection connection) {
        this.connection = connection;
    }
    
    /**
     * Runs the project's ANT build in a background thread and publishes the
     * resulting problems as diagnostics.
     * 
     * @param docURI
     *            URI of a document inside the project
     */
    public void runANTBuild(String docURI) {

        // Each call starts a new thread and overwrites the runner field, so only the latest thread
        // stays referenced; builds take buildLock, so they run one at a time.
        runner = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (buildLock) {
                try {
                    Project antProject = new Project();
                    AntBuildOutputHandler antBuildOutputHandler = new AntBuildOutputHandler();
                    
                    // Only URISyntaxException is caught around this, so a URI that is not a usable
                    // file path ends the thread after just a log line.
                    File buildFile =  getBuildFile(docURI);
                    
                    
                    // With no build.xml the client gets an error log message, and the diagnostics
                    // stay as they were because clearing happens later.
                    if (!buildFile.exists()) {
                        connection.sendLogMessageNotification(MessageType.Error,
                                "build.xml doesn't exist");
                        return;
                    }

                    
                    // ant.file is set as a user property, so the parsed build file cannot override
                    // it.
                    antProject.setUserProperty("ant.file",
                            buildFile.getAbsolutePath());
                    // The listener is attached before fireBuildStarted, so it receives the start
                    // event as well as every later event.
                    antProject.addBuildListener(antBuildOutputHandler);
                    try {
                        // Diagnostics are cleared before the build runs, so a build that succeeds
                        // leaves none published.
                        clearDiagnostics();
                        antProject.fireBuildStarted();
                        antProject.init();
                        ProjectHelper helper =
                                ProjectHelper.getProjectHelper();
                        // The helper is registered under ant.projectHelper before parse, following
                        // the usual Ant embedding order.
                        antProject.addReference("ant.projectHelper", helper);
                        helper.parse(antProject, buildFile);
                        antProject.executeTarget(antProject.getDefaultTarget());
                        // Whether the build succeeded or threw, a build-finished event is fired,
                        // and the listener's finished and failed flags come from that event.
                        antProject.fireBuildFinished(null);
                    } catch (BuildException e) {
                        antProject.fireBuildFinished(e);
                    } finally {
                        log.info("BuildFinished: "+antBuildOutputHandler.isBuildFinished());
                        log.info("BuildFailed: "+antBuildOutputHandler.isBuildFailed());
                        // Problems are published only when the handler recorded both a finished
                        // and a failed build; a successful build publishes nothing after the clear
                        // above.
                        if (antBuildOutputHandler.isBuildFinished()
                                && antBuildOutputHandler.isBuildFailed()) {
                            setABLDiagnostics(
                                    antBuildOutputHandler.getProblems());

                            
                        }
                    }
                } catch (URISyntaxException e) {
                    log.info("URISyntaxException:"+e);
                }
                }
                
            }


            
        }, "ABL Project Builder");
        runner.start();
    }


    /**
     * get the build.xml file
     * @param docURI document URI
     * @return build.xml File
     * @throws URISyntaxException incorrect URI
     */
    private File getBuildFile(String docURI) throws URISyntaxException {
        File file = new File(new URI(docURI));
        Path pathRoot = file.toPath().getRoot();
        Path pathProject = Paths.get(pathRoot.toString(),file.toPath().getName(0).toString(),file.toPath().getName(1).toString());
        
        return new File(Paths.get(pathProject.toString(),"build.xml").toString());
    }
}
