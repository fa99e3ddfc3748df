package com.daltelin.pdt.text.preferences.format;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.MarginPainter;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This implementation basically retrieves settings from a text store do some
 * Change to the document and sets it into a the contentViewer as a preview.
 */
public abstract class OEFormatterPreview {

	/** Text of the preview */
	protected String fPreviewText;

	/** The viewer configuration used for previewing */
	protected final SourceViewerConfiguration fViewerConfiguration;

	/** The preview document */
	protected final Document fPreviewDocument;

	/** The preview source viewer */
	protected final SourceViewer fSourceViewer;

	/** The Eclipse preferences */
	protected final IPreferenceStore fPreferenceStore;

	/** The margin painter */
	protected final MarginPainter fMarginPainter;

	/** Current preference map. */
	protected Map<String, String> fWorkingValues;

	/** Current tab width. */
	private int fTabSize = 0;

	/**
	 * Creates the formatter preview
	 * 
	 * @param workingValues
	 *            working values map
	 * @param parent
	 *            the parent paned window
	 */
	public OEFormatterPreview(Map<String, String> workingValues, Composite parent)
	{
		SharedTextColors tools = OEPlugin.getDefault().getSharedTextColors();

		fPreviewDocument = new Document();

		this.fWorkingValues = workingValues;
		fPreferenceStore = OEPlugin.getDefault().getPreferenceStore();

		// Read-only, so the preview can only change through doFormatPreview.
		int styles = SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.READ_ONLY;
		// Set-up the viewer
		fSourceViewer = new SourceViewer(parent, null, styles);

		fViewerConfiguration = new FormatterPreviewSourceViewerConfiguration();

		fSourceViewer.configure(fViewerConfiguration);
		fSourceViewer.getTextWidget().setFont(
				JFaceResources.getFont("org.eclipse.wst.jsdt.ui.editors.textfont")); //$NON-NLS-1$
		fMarginPainter = new MarginPainter(fSourceViewer);
		// Margin color comes from the shared plugin preference store, not from the working values
		// map.
		RGB rgb = PreferenceConverter.getColor(fPreferenceStore, "printMarginColor"); //$NON-NLS-1$
		fMarginPainter.setMarginRulerColor(tools.getColor(rgb));
		fSourceViewer.addPainter(fMarginPainter);

		// The partitioner must be connected to the document before the viewer gets it, so the ABL
		// partitions exist when the viewer configuration colors the text.
		IDocumentPartitioner idp = new FastPartitioner(OEPlugin.getDefault().getABLPartitionScanner(),
				ABLPartitionScanner.ABL_PARTITION_TYPES);
		idp.connect(fPreviewDocument);
		fPreviewDocument.setDocumentPartitioner(idp);

		fSourceViewer.setDocument(fPreviewDocument);
	}

	/**
	 * Gets the control
	 * 
	 * @return the SWT control
	 */
	public Control getControl()
	{
		return fSourceViewer.getControl();
	}

	/**
	 * Sets the preview file text
	 * 
	 * @param previewText
	 *            string containing preview text
	 */
	public void setPreviewText(String previewText)
	{
		this.fPreviewText = previewText;
		update();
	}

	/**
	 * Updates the preview
	 */
	public void update()
	{
		// With no working values there is nothing to format, so the preview is emptied and tab and
		// scroll state are left untouched.
		if (fWorkingValues == null)
		{
			fPreviewDocument.set(""); //$NON-NLS-1$
			return;
		}

		// Tab width comes from the global preferences, not from the working values map, unless a
		// subclass overrides getTabWidth.
		int tabSize = getTabWidth();
		
		// only reset the tabs when the tab size changes
		if (tabSize != fTabSize)
			fSourceViewer.getTextWidget().setTabs(tabSize);
		// Remembered so the next update only calls setTabs when the width actually differs; the
		// first update always sets it because fTabSize starts at 0.
		fTabSize = tabSize;

		// keep the relative scroll position of the preview across the reformat
		StyledText widget = fSourceViewer.getTextWidget();
		int height = widget.getClientArea().height;
		int top0 = widget.getTopPixel();
		int totalPixels0 = getHeightOfAllLines(widget);
		// Scrollable range is the content height minus the visible height, or 0 when everything
		// fits, so the division below only runs on a positive range.
		int topPixelRange0 = ((totalPixels0 > height) ? totalPixels0 - height : 0);
		// Redraw stays off while the text is replaced and scrolled back, and is turned back on
		// only after setTopPixel.
		widget.setRedraw(false);
		doFormatPreview();
		// Done before measuring the new height so the selection set by the reformat does not
		// scroll the viewer.
		fSourceViewer.setSelection(null); // clear the selection
		int totalPixels1 = getHeightOfAllLines(widget);
		int topPixelRange1 = ((totalPixels1 > height) ? totalPixels1 - height : 0);
		// Maps the old top pixel onto the new scrollable range by the same fraction, e.g. top0 =
		// 200 of range0 = 400 with range1 = 600 gives top1 = 300; a range of 0 before the reformat
		// puts the view at the top.
		int top1 = (topPixelRange0 > 0) ? (int) (((double) (topPixelRange1 * top0)) / topPixelRange0) : 0;
		widget.setTopPixel(top1);
		widget.setRedraw(true);
	}

	/**
	 * Returns the height in pixels of all lines in widget (combined).
	 * 
	 * @param widget
	 *            the styled text
	 * @return the height
	 */
	private int getHeightOfAllLines(StyledText widget)
	{
		int height = 0;
		int nLines = widget.getLineCount();
		// Sums per-line heights instead of line count times one height, so lines of differing
		// height are measured correctly; an empty widget still reports one line.
		for (int ii = 0; ii < nLines; ii++)
			height += widget.getLineHeight(widget.getOffsetAtLine(ii));
		return height;
	}

	/**
	 * Do the format preview painting
	 */
	protected abstract void doFormatPreview();

	/**
	 * Retrieve the values for the working map
	 * 
	 * @return the values
	 */
	public Map<String, String> getWorkingValues()
	{
		return fWorkingValues;
	}

	/**
	 * Sets the values for the working map
	 * 
	 * @param values
	 *            the new values
	 */
	public void setWorkingValues(Map<String, String> values)
	{
		this.fWorkingValues = values;
	}

	/**
	 * Gets the width value in spaces for a horizontal tab character
	 * 
	 * @return the width
	 */
	public int getTabWidth()
	{
		return OEPreferences.getSpacesForTab();
	}
}
