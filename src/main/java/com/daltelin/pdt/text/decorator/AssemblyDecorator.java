/*
 * Adds an error overlay at the bottom left of the label of an assembly reference that reports
 * itself unavailable; available assemblies and elements of any other kind stay undecorated.
 */
package com.daltelin.pdt.text.decorator;

import com.daltelin.pdt.project.AssemblyReference;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

public class AssemblyDecorator extends LabelProvider implements ILightweightLabelDecorator
{

	@Override
	public void decorate(Object element, IDecoration decoration)
	{
		if (element instanceof AssemblyReference)
		{
			AssemblyReference assembly = (AssemblyReference)element;
			if(!assembly.isAvailable())
				decoration.addOverlay(SharedImages.getImageDescriptor("icons/8/decorator_error.gif"), IDecoration.BOTTOM_LEFT); //$NON-NLS-1$
			
		}
	}

}
