/*
 * Puts a warning overlay on a resource's label when the resource itself carries a casing marker,
 * unless a progress marker of any subtype is present, which takes precedence.
 */
package com.daltelin.pdt.text.decorator;

import com.daltelin.pdt.text.SharedImages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Decorates resources that have casing markers
 * 
 */
public class CasingDecorator extends LabelProvider implements ILightweightLabelDecorator
{

	/**
	 * Plugin extension id
	 */
	public static final String CASING_DECORATOR = "com.daltelin.pdt.text.decorator.CasingDecorator"; //$NON-NLS-1$

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void decorate(Object element, IDecoration decoration) {
		if (element instanceof IResource) {
			IResource resource = (IResource)element;
			// If a marker lookup throws a CoreException, the label is left without an overlay.
			try {
				// Do not add the casing overlay when progress markers are present
				if (resource.findMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_ZERO).length > 0) //$NON-NLS-1$
					return;
				
				// Only exact casing markers count here, because subtypes are excluded and children
				// are not searched.
				IMarker[] casingMarkers = resource.findMarkers("com.daltelin.pdt.text.casing", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
				if(casingMarkers.length > 0)
				{
					decoration.addOverlay(SharedImages.getImageDescriptor("icons/8/decorator_warning.gif"), IDecoration.BOTTOM_LEFT); //$NON-NLS-1$
				}
			} catch (CoreException e) {
				// ignore
			}
		}
	}
}
