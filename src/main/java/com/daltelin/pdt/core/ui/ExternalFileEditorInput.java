/*
 * The editor input of a file of the file system that lies outside the workspace.
 */
package com.daltelin.pdt.core.ui;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Editor input of a local file outside the workspace, opened through its file store.
 */
public class ExternalFileEditorInput extends FileStoreEditorInput
{
	/**
	 * @param file the local file
	 */
	public ExternalFileEditorInput(File file)
	{
		super(EFS.getLocalFileSystem().fromLocalFile(file));
	}
}
