/*
 * Carries the messages one compiler run produced, together with a class name, and turns those
 * messages into an Eclipse status. getStatus wraps each message in a child Status whose severity
 * comes from the message's numeric severity and gathers the children under one MultiStatus.
 */
package com.daltelin.pdt.project.builder;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Compiler results from the backgroundcompiler
 */
public class CompilerResult
implements ICompileResult
{
    private ICompilerMessage[] compilerMessages;
    private String className  = ""; // fully qualified class name

    public CompilerResult() {
    }
        
    public void setCompilerMessages(final ICompilerMessage[] compilerMessages) {
        this.compilerMessages = compilerMessages;
 
    }
    
    /**
     * Hands out a new array on each call, so callers that reorder or overwrite entries do not
     * change the stored array; the message objects themselves are shared.
     */
    public ICompilerMessage[] getCompilerMessages() {
        // return a copy of the messages
        ICompilerMessage[] toReturn = new ICompilerMessage[compilerMessages.length];
        System.arraycopy(compilerMessages, 0, toReturn, 0, compilerMessages.length);
        return toReturn;
    }
    
    public IStatus getStatus() {
        // A null or empty message array means nothing was reported, so the plain OK status is
        // returned.
        if (compilerMessages == null || compilerMessages.length == 0) {
            return Status.OK_STATUS;
        } else {
            IStatus[] childStatus = new Status[compilerMessages.length];
            for (int i = 0; i < compilerMessages.length; i++) {
                int severity = IStatus.OK;
                // Severity 0 becomes INFO, 1 WARNING and 2 ERROR; any other value keeps the child
                // at OK.
                switch (compilerMessages[i].getSeverity()) {
                case 0:
                    severity = IStatus.INFO;
                    break;
                case 1:
                    severity = IStatus.WARNING;
                    break;
                case 2:
                    severity = IStatus.ERROR;
                    break;
    
                default:
                    break;
                }
                childStatus[i] = new Status(severity, "com.daltelin.pdt.project", compilerMessages[i].getFakeMessage());
            }
            // IStatus.OK is passed as the code, not the severity; MultiStatus takes its severity
            // from its most severe child, and its text is the first message's getMessage while the
            // children carry getFakeMessage.
            return new MultiStatus("com.daltelin.pdt.project", IStatus.OK, childStatus, compilerMessages[0].getMessage(), null);
        }
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
