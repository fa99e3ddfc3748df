package com.daltelin.pdt.text.decorator;

import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.builder.ProblemListener;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.decorators.DecoratorManager;

/**
 * Decorates folders and compilable or include files with error and warning
 * overlays from their progress markers
 * 
 */
public class CompileErrorDecorator extends LabelProvider implements ILightweightLabelDecorator,
		ProblemListener {
	/**
	 * Plugin extension id
	 */
	public static final String COMPILE_DECORATOR_ID = "com.daltelin.pdt.text.CompileErrorDecorator"; //$NON-NLS-1$

	// share the image
	private static final ImageDescriptor WARNING_DESCRIPTOR = SharedImages.getImageDescriptor("icons/8/decorator_warning.gif"); //$NON-NLS-1$
	private static final ImageDescriptor PROBLEM_DESCRIPTOR = SharedImages.getImageDescriptor("icons/8/decorator_error.gif"); //$NON-NLS-1$

	/**
	 * Construct and register with the decorator manager and the build manager
	 * so that the decoration is refreshed when problems change
	 */
	public CompileErrorDecorator() {

		// force decorator to refresh on build
		IDecoratorManager manager = PlatformUI.getWorkbench().getDecoratorManager();

		// add the decorator manager as listener
		addListener((DecoratorManager)manager);

		// Add problem listener
		OEProjectPlugin.getDefault().getBuildManager().addListener((ProblemListener)this);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		OEProjectPlugin.getDefault().getBuildManager().removeListener(this);

		IDecoratorManager manager = PlatformUI.getWorkbench().getDecoratorManager();

		removeListener((DecoratorManager)manager);

		super.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void decorate(Object element, IDecoration decoration) {

		// The decorator is expected to be enabled only for resources; any other element type would
		// fail this cast.
		IResource resource = (IResource)element;

		int type = resource.getType();

		if (type == IResource.ROOT || type == IResource.PROJECT)
			return;

		IProject project = resource.getProject();
		try {
			if (project.isAccessible() && project.hasNature("com.daltelin.pdt.text.progressNature")) { //$NON-NLS-1$
				if (type == IResource.FOLDER || type == IResource.FILE) {
					// Folders are always checked; files only when they are compilable or include
					// files.
					if (!(type == IResource.FILE && !OEProjectUtil.isCompilable(resource) && !OEProjectUtil.isInclude(resource)))
					{
						ResourceMarkerVisitor visitor = new ResourceMarkerVisitor();
						// Visits the resource and, for folders, its descendants, collecting the
						// worst progress-marker severity.
						resource.accept(visitor);
						// Info markers and an unset severity give no overlay.
						if (visitor.highestSeverity == IMarker.SEVERITY_ERROR)
							decoration.addOverlay(PROBLEM_DESCRIPTOR, IDecoration.BOTTOM_LEFT);
						else
						if (visitor.highestSeverity == IMarker.SEVERITY_WARNING)
							decoration.addOverlay(WARNING_DESCRIPTOR, IDecoration.BOTTOM_LEFT);
					}
				}
			}
		} catch (CoreException e) {
			// ignore
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// Visitor class for finding the highest severity of the problem markers
	// present for the element.
	//
	///////////////////////////////////////////////////////////////////////////////////////
	private class ResourceMarkerVisitor implements IResourceVisitor {

		/**
		 * -1 means no marker seen; an absent severity attribute also reads as -1 and so never
		 * raises it.
		 */
		protected int		highestSeverity		= -1;
		private boolean		done				= false;

		@Override
		public boolean visit(IResource resource) throws CoreException {
			// Once an error is found, the remaining subtree is skipped since no higher severity
			// exists.
			if (done)
				return false;

			IMarker[] markers = resource.findMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_ZERO); //$NON-NLS-1$
			for (IMarker marker : markers) {
				int markerSeverity = marker.getAttribute(IMarker.SEVERITY, -1);
				if (markerSeverity > highestSeverity)
					highestSeverity = markerSeverity;
				
				// highest we can get
				if (highestSeverity == IMarker.SEVERITY_ERROR) {
					done = true;
					return false;
				}
			}

			return true;
		}

	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// ProblemListener interface methods
	//
	///////////////////////////////////////////////////////////////////////////////////////

	public void problemsChanged(IResource[] resources) {
		// Let get the decorator back to UI thread
		postCompileEvent(new LabelProviderChangedEvent(this, resources));
	}

	/**
	 * Create asynchronous to update label provider
	 * 
	 * @param event Label provider event
	 */
	private void postCompileEvent(final LabelProviderChangedEvent event) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(event);
			}
		});
	}

}
