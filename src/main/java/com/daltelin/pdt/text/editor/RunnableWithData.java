/*
 * Carries two editor inputs in package-visible fields; running it does nothing.
 */
package com.daltelin.pdt.text.editor;

import org.eclipse.ui.IFileEditorInput;

public class RunnableWithData implements Runnable {
    IFileEditorInput fileInput = null;
    IFileEditorInput newInput = null;
    public void run() {}
}
