/*
 * Labels the preprocessor table of the quick outline: the first column shows the name of an
 * active preprocessor definition, the second its value.
 */
package com.daltelin.pdt.text.editor.outline;

import com.daltelin.core.pp.PPToken;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Table label provider for preprocessor definitions.
 */
public class PPLabelProvider extends LabelProvider implements ITableLabelProvider
{
	public Image getColumnImage(Object element, int columnIndex)
	{
		return null;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		if (element instanceof PPToken)
		{
			PPToken token = (PPToken) element;
			return columnIndex == 0 ? token.getName() : token.getValue();
		}
		return columnIndex == 0 ? String.valueOf(element) : "";
	}
}
