/*
 * Adds two triggers for a forced reconcile to the mono reconciler it extends. A preference
 * listener turns background syntax checking on or off. A file-buffer listener watches every text
 * file buffer and reconciles again when a file in the strategy's dependency list is saved back to
 * clean, replaced, moved or deleted. The constructor reads the background-check preference once,
 * install registers both listeners and uninstall removes them, so the listeners are live only
 * between those two calls. The remaining reconcile hooks and the monitor setter pass straight
 * through to the shared strategy.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ABLReconciler extends ABLMonoReconciler
{	
	/**
	 * The same strategy object handed to the superclass, kept here to reach its ABL-specific
	 * methods such as the dependency list and the background-check flag.
	 */
	private ABLReconcileStrategy fStrategy;
	private IFileBufferListener fFileBufferListener;
	/**
	 * Created in the constructor, so it is never null when install adds it to the preference store
	 * or uninstall removes it.
	 */
	private IPropertyChangeListener propertyChangeListener;
	
	public ABLReconciler( ABLReconcileStrategy strategy, boolean isIncremental )
	{
		super( strategy, isIncremental );
		fStrategy = strategy;
		propertyChangeListener = new ReconcilerPropertyChangeListener();
		// Seeds the flag from the stored preference so the first reconcile honours it before any
		// change event arrives.
		fStrategy.setBackgroundCheckSyntax(OEPreferences.getBoolean("syntax.check.background"));
				
	}
	
	private class ReconcilerPropertyChangeListener implements IPropertyChangeListener
	{

		/**
		 * Only the background-check key is handled. Turning it on also forces a reconcile at once,
		 * so results appear without an edit. Turning it off only clears the flag and triggers
		 * nothing.
		 */
		public void propertyChange(PropertyChangeEvent event)
		{
			if ("syntax.check.background".equals(event.getProperty()))
			{
				// The new value is parsed from its string form, so both a Boolean and a
				// "true"/"false" string are read the same way.
				if (Boolean.parseBoolean(event.getNewValue().toString()))
				{
					fStrategy.setBackgroundCheckSyntax(true);
					forceReconciling();
				}
				else
				{
					fStrategy.setBackgroundCheckSyntax(false);
				}
			}
		}
		
	}

	protected class FileBufferListener implements IFileBufferListener 
	{
		public FileBufferListener () {}

		/**
		 * Looks the buffer location up through the workspace root and, when it names a workspace
		 * member, replaces it with that member's location. When no member is found, the buffer
		 * location is used unchanged. Only this resolved path is compared against the dependency
		 * list.
		 */
		private IPath getFilePath(IFileBuffer buffer)
		{
			IPath filePath = buffer.getLocation();
			IResource fileResource = ResourcesPlugin.getWorkspace().getRoot().findMember(filePath);
		    if (fileResource != null)
		      filePath = fileResource.getLocation();
		    return filePath;
		}
		
		public void bufferContentAboutToBeReplaced(IFileBuffer file) {}

		@SuppressWarnings({"unused","rawtypes"})
		public void bufferContentReplaced(IFileBuffer file) {
			// Check if the file that was saved is one 
			// of the dependencies of the current file being edited.	
			List locations = fStrategy.getFileDependencies();
			// The check uses List.contains, so it relies on IPath equality with an entry in the
			// dependency list.
			if (locations.contains(getFilePath(file))) {
				forceReconciling();
			}	
		}

		@SuppressWarnings({"unused","rawtypes"})
		public void bufferCreated(IFileBuffer buffer) {}

		@SuppressWarnings({"unused","rawtypes"})
		public void bufferDisposed(IFileBuffer buffer) {}

		public void stateChanging(IFileBuffer file) {}

		public void dirtyStateChanged(IFileBuffer file, boolean isDirty) {
			// Check if the file that was saved is one 
			// of the dependencies of the current file being edited.	
			List locations = fStrategy.getFileDependencies();
			// Only the change to clean, not the change to dirty, of a dependency forces a
			// reconcile.
			if (locations.contains(getFilePath(file)) && !isDirty) {
				forceReconciling();
			}
		}

		public void stateValidationChanged(IFileBuffer file, boolean isStateValidated) {}

		public void underlyingFileMoved(IFileBuffer file, IPath newLocation) {
			List locations = fStrategy.getFileDependencies();
			// The old location of the buffer is compared; newLocation is not used.
			if (locations.contains(getFilePath(file))) {
				forceReconciling();
			}
		}

		public void underlyingFileDeleted(IFileBuffer file) {
			List locations = fStrategy.getFileDependencies();
			if (locations.contains(getFilePath(file))) {
				forceReconciling();
			}
		}

		public void stateChangeFailed(IFileBuffer file) {}
		
	}
	
	@Override
	public void forceReconciling()
	{
		super.forceReconciling();
	}	

	@Override
	public void install(ITextViewer textViewer) 
	{
		super.install(textViewer);	
		// A fresh listener is made on each install and registered with the global text file buffer
		// manager, so it hears about every buffer, not only this viewer's.
		fFileBufferListener = new FileBufferListener();
		FileBuffers.getTextFileBufferManager().addFileBufferListener(fFileBufferListener);
		OEPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
		
	}
	
	@Override
	public void uninstall() 
	{
		super.uninstall();
		OEPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		// The listener field is cleared after removal, so a later install registers a new one. The
		// strategy's progress monitor is also released.
		FileBuffers.getTextFileBufferManager().removeFileBufferListener(fFileBufferListener);
		fFileBufferListener = null;
		fStrategy.setProgressMonitor(null);
	}
	
	@Override
	protected void aboutToBeReconciled() {
		// The superclass hook runs first, then the strategy's own hook.
		super.aboutToBeReconciled();
		fStrategy.aboutToBeReconciled();
	}

	public void setReconcileMonitor(IProgressMonitor reconcileMonitor)
	{
		fStrategy.setReconcileMonitor(reconcileMonitor);
	}

	
}
