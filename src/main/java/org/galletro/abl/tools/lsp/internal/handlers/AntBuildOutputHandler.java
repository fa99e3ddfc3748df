/*
 * Turns the output of an ANT build into LSP diagnostics, grouped by the URI of the file each
 * problem belongs to. ANT calls messageLogged for every logged line. Error-priority lines that
 * match the file:line: text pattern become diagnostics. buildFinished adds one more diagnostic for
 * the exception that ended a failed build, placed at its build-file location. Both paths store
 * through the synchronized addProblem, which turns the 1-based line into a 0-based position.
 * Another thread can poll the volatile flags and read getProblems once isBuildFinished is true.
 */
package org.galletro.abl.tools.lsp.internal.handlers;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Location;
import org.apache.tools.ant.Project;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * Listens to an ANT build and collects its problems, keyed by document URI: each error message of
 * the form {@code <file>:<line>: <text>} (the form compiler tasks print), and the exception that
 * ends a failed build at its location in the build file.
 */
public class AntBuildOutputHandler implements BuildListener {

    private static final Pattern PROBLEM = Pattern.compile("(.+?):(\\d+):\\s*(.*)");

    /**
     * Keeps URIs in the order their first problem arrived. All access goes through synchronized
     * methods, so this object's monitor guards it.
     */
    private final Map<String, List<Diagnostic>> problems = new LinkedHashMap<>();
    /**
     * Volatile, so a thread polling these flags sees the writes made on the build thread.
     */
    private volatile boolean buildFinished;
    private volatile boolean buildFailed;

    @Override
    public void buildStarted(BuildEvent event) {
        // nothing to collect
    }

    @Override
    public void buildFinished(BuildEvent event) {
        // The event carries an exception only when the build failed, so a successful build adds
        // nothing here.
        Throwable exception = event.getException();
        if (exception != null) {
            buildFailed = true;
            String file = event.getProject().getProperty("ant.file");
            int line = 1;
            if (exception instanceof BuildException) {
                Location location = ((BuildException) exception).getLocation();
                // A location without a file name keeps the build-file default.
                if (location.getFileName() != null) {
                    file = location.getFileName();
                    line = Math.max(1, location.getLineNumber());
                }
            }
            // With neither an ant.file property nor a located exception there is no URI to key by,
            // so the failure sets the flag but records no diagnostic.
            if (file != null) {
                addProblem(file, line, exception.getMessage());
            }
        }
        // This flag is written after buildFailed and after the problem is stored. A poller that
        // reads finished as true therefore also sees both.
        buildFinished = true;
    }

    @Override
    public void targetStarted(BuildEvent event) {
        // nothing to collect
    }

    @Override
    public void targetFinished(BuildEvent event) {
        // a failure reaches buildFinished as well
    }

    @Override
    public void taskStarted(BuildEvent event) {
        // nothing to collect
    }

    @Override
    public void taskFinished(BuildEvent event) {
        // a failure reaches buildFinished as well
    }

    @Override
    public void messageLogged(BuildEvent event) {
        // Only lines logged at error priority are parsed; warnings and info lines are ignored.
        if (event.getPriority() != Project.MSG_ERR || event.getMessage() == null) {
            return;
        }
        // The message is trimmed because matches() must cover the whole text, and a trailing line
        // break or leading spaces would make it fail.
        Matcher matcher = PROBLEM.matcher(event.getMessage().trim());
        if (matcher.matches()) {
            addProblem(matcher.group(1), Integer.parseInt(matcher.group(2)), matcher.group(3));
        }
    }

    private synchronized void addProblem(String file, int line, String message) {
        Position position = new Position(Math.max(0, line - 1), 0);
        Diagnostic diagnostic = new Diagnostic(new Range(position, position), message,
                DiagnosticSeverity.Error, "ant");
        // Paths.get(...).toUri() resolves a relative file against the working directory, so the
        // same file always gets the same absolute file URI as its key.
        problems.computeIfAbsent(Paths.get(file).toUri().toString(), k -> new ArrayList<>())
                .add(diagnostic);
    }

    public boolean isBuildFinished() {
        return buildFinished;
    }

    public boolean isBuildFailed() {
        return buildFailed;
    }

    /**
     * Returns the map itself rather than a copy.
     */
    public synchronized Map<String, List<Diagnostic>> getProblems() {
        return problems;
    }
}
