package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.AssemblyReference;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the assemblies table: one column per part of the assembly's name, in the column order
 * of VisualEditorAssembliesPage. A part that is not set shows as empty text.
 */
public class AssemblyLabelProvider extends LabelProvider implements ITableLabelProvider
{
	public Image getColumnImage(Object element, int columnIndex)
	{
		return null;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		if (!(element instanceof AssemblyReference))
		{
			return ""; //$NON-NLS-1$
		}
		AssemblyReference assembly = (AssemblyReference) element;
		String text = null;
		switch (columnIndex)
		{
			case VisualEditorAssembliesPage.ASSEMLY_COLUMN:
				text = assembly.getPartialName();
				break;
			case VisualEditorAssembliesPage.VERSION_COLUMN:
				text = assembly.getVersion();
				break;
			case VisualEditorAssembliesPage.CULTURE_COLUMN:
				text = assembly.getCulture();
				break;
			case VisualEditorAssembliesPage.TOKEN_COLUMN:
				text = assembly.getPublicKeyToken();
				break;
			case VisualEditorAssembliesPage.ARCHITECTURE_COLUMN:
				text = assembly.getArchitecture();
				break;
			default:
				break;
		}
		return text == null ? "" : text; //$NON-NLS-1$
	}
}
