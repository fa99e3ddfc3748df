package com.daltelin.pdt.text.preferences.format;

import com.daltelin.pdt.text.format.DefaultOECodeFormatter;

import java.util.Map;

import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Composite;

/**
 * Formatter preview of a whole ABL compilation unit: the preview text is put into the preview
 * document and formatted there with the tab's working values, so every option change shows at
 * once.
 */
public class OECompilationUnitPreview extends OEFormatterPreview {

	/**
	 * @param workingValues
	 *            working values map, shared with the tab that edits it
	 * @param parent
	 *            the parent composite
	 */
	public OECompilationUnitPreview(Map<String, String> workingValues, Composite parent) {
		super(workingValues, parent);
	}

	/**
	 * Starts from the unformatted preview text each time, so an option switched off again undoes
	 * its change. The region is the whole document, as the format command gives it when nothing is
	 * selected.
	 */
	protected void doFormatPreview() {
		fPreviewDocument.set(fPreviewText == null ? "" : fPreviewText); //$NON-NLS-1$
		new DefaultOECodeFormatter(fPreviewDocument, new Region(0, fPreviewDocument.getLength())).format(fWorkingValues);
	}
}
