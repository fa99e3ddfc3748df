/*
 * Damager and repairer for partitions drawn in one flat style, such as comments, strings,
 * includes and preprocessor text: any change inside such a partition repaints the whole
 * partition with the text attribute given at construction.
 */
package com.daltelin.pdt.text.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/**
 * Colours a whole partition with one text attribute.
 */
public class NonRuleBasedDamagerRepairer implements IPresentationDamager, IPresentationRepairer
{
	/** The attribute every character of the partition gets. */
	private final TextAttribute fDefaultTextAttribute;

	/**
	 * @param defaultTextAttribute the attribute of the partition, not <code>null</code>
	 */
	public NonRuleBasedDamagerRepairer(TextAttribute defaultTextAttribute)
	{
		Assert.isNotNull(defaultTextAttribute);
		fDefaultTextAttribute = defaultTextAttribute;
	}

	/**
	 * The partition is styled as a whole, so the document itself is not needed.
	 */
	public void setDocument(IDocument document)
	{
	}

	/**
	 * The damage is always the whole partition.
	 */
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event,
			boolean documentPartitioningChanged)
	{
		return partition;
	}

	/**
	 * Adds one style range over the region.
	 */
	public void createPresentation(TextPresentation presentation, ITypedRegion region)
	{
		int style = fDefaultTextAttribute.getStyle();
		StyleRange range = new StyleRange(region.getOffset(), region.getLength(),
				fDefaultTextAttribute.getForeground(), fDefaultTextAttribute.getBackground(),
				style & (SWT.BOLD | SWT.ITALIC));
		range.strikeout = (style & TextAttribute.STRIKETHROUGH) != 0;
		range.underline = (style & TextAttribute.UNDERLINE) != 0;
		range.font = fDefaultTextAttribute.getFont();
		presentation.addStyleRange(range);
	}
}
