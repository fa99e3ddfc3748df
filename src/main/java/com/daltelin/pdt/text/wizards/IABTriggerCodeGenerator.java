/*
 * Contract for generating or locating trigger code, with progress reported to a monitor.
 */
package com.daltelin.pdt.text.wizards;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IABTriggerCodeGenerator {
	public void generateOrLocate(IProgressMonitor monitor);
}
