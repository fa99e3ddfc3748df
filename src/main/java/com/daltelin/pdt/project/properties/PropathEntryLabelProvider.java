/*
 * Gives the PROPATH tree its labels. Text is chosen by the element's type, with placeholder words
 * for an empty build destination and for an empty exclusion. Icons are chosen by kind, only for
 * top-level entries and only while the workbench is running.
 */
package com.daltelin.pdt.project.properties;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import com.daltelin.pdt.project.PropathBuildEntry;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.PropathEnvironmentEntry;
import com.daltelin.pdt.project.PropathExcludedEntry;
import com.daltelin.pdt.project.PropathIncludeToolingEntry;
import com.daltelin.pdt.project.PropathPlatformEntry;

/**
 * Labels of the PROPATH tree.
 */
public class PropathEntryLabelProvider extends LabelProvider
{
	@Override
	public String getText(Object element)
	{
		if (element instanceof PropathEntry) return ((PropathEntry) element).getName();
		if (element instanceof PropathEnvironmentEntry) return "Environment: " + element; //$NON-NLS-1$
		if (element instanceof PropathPlatformEntry) return "Platform: " + element; //$NON-NLS-1$
		if (element instanceof PropathBuildEntry)
			return "Build destination: " + (((PropathBuildEntry) element).isEmpty() ? "(source folder)" : element); //$NON-NLS-1$ //$NON-NLS-2$
		if (element instanceof PropathExcludedEntry)
			return "Excluded: " + (element.toString().length() == 0 ? "(none)" : element); //$NON-NLS-1$ //$NON-NLS-2$
		if (element instanceof PropathIncludeToolingEntry)
			return "Include tooling: " + (((PropathIncludeToolingEntry) element).isEnabled() ? "on" : "off"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Any other type falls back to LabelProvider's text, which is the element's toString.
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element)
	{
		// Detail rows get no icon, and shared images are not requested when no workbench is
		// running.
		if (!(element instanceof PropathEntry) || !PlatformUI.isWorkbenchRunning()) return null;
		String kind = ((PropathEntry) element).getKind();
		// Kind "lib" shows a file icon and "proj" a project icon; dir, src and any other kind show
		// a folder icon.
		String image = "lib".equals(kind) ? ISharedImages.IMG_OBJ_FILE //$NON-NLS-1$
				: "proj".equals(kind) ? org.eclipse.ui.ide.IDE.SharedImages.IMG_OBJ_PROJECT : ISharedImages.IMG_OBJ_FOLDER; //$NON-NLS-1$
		return PlatformUI.getWorkbench().getSharedImages().getImage(image);
	}
}
