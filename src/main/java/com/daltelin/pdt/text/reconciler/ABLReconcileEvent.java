/*
 * Carries the settings for one reconcile pass: whether it is forced, a progress monitor, dlevel
 * and the compilation unit. A null monitor becomes a NullProgressMonitor, so monitor is never
 * null.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ABLReconcileEvent {
    public final boolean forced;
    public final IProgressMonitor monitor;
    public final int dlevel;
    public final ICompilationUnit cu;
    public ABLReconcileEvent(boolean forced, IProgressMonitor monitor, int dlevel, ICompilationUnit cu) {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        this.forced = forced;
        this.monitor = monitor;
        this.dlevel = dlevel;
        this.cu = cu;
    }
}
