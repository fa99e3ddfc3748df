/*
 * Stand-in for the web tools' HTML line style provider (org.eclipse.wst.html.ui), which no
 * registry serves. It maps the region types of the XML tokenizer (tags, attribute names and
 * values, comments, declarations, references) to fixed text attributes in the usual HTML editor
 * colours; only the members that the project's code calls. Region types it does not know get the
 * plain default attribute.
 */
package org.eclipse.wst.html.ui.internal.style;

import java.util.HashMap;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;

/**
 * Text attributes of HTML regions.
 */
public class LineStyleProviderForHTML
{
	/** Attribute of region types without their own style. */
	private static final TextAttribute DEFAULT = new TextAttribute(new Color(0, 0, 0));

	/** The attributes by region type. */
	private final HashMap<String, TextAttribute> textAttributes = new HashMap<String, TextAttribute>();

	public LineStyleProviderForHTML()
	{
		TextAttribute border = new TextAttribute(new Color(0, 128, 128));
		TextAttribute tagName = new TextAttribute(new Color(63, 127, 127));
		TextAttribute attributeName = new TextAttribute(new Color(127, 0, 127));
		TextAttribute attributeValue = new TextAttribute(new Color(42, 0, 255), null, SWT.ITALIC);
		TextAttribute comment = new TextAttribute(new Color(63, 95, 191));
		put(border, DOMRegionContext.XML_TAG_OPEN, DOMRegionContext.XML_END_TAG_OPEN,
				DOMRegionContext.XML_TAG_CLOSE, DOMRegionContext.XML_EMPTY_TAG_CLOSE,
				DOMRegionContext.XML_DECLARATION_OPEN, DOMRegionContext.XML_DECLARATION_CLOSE,
				DOMRegionContext.XML_ELEMENT_DECLARATION, DOMRegionContext.XML_DOCTYPE_DECLARATION,
				DOMRegionContext.XML_PI_OPEN, DOMRegionContext.XML_PI_CLOSE);
		put(tagName, DOMRegionContext.XML_TAG_NAME, DOMRegionContext.XML_ELEMENT_DECL_NAME,
				DOMRegionContext.XML_DOCTYPE_NAME);
		put(attributeName, DOMRegionContext.XML_TAG_ATTRIBUTE_NAME);
		put(attributeValue, DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE, DOMRegionContext.XML_CHAR_REFERENCE,
				DOMRegionContext.XML_ENTITY_REFERENCE);
		put(comment, DOMRegionContext.XML_COMMENT_OPEN, DOMRegionContext.XML_COMMENT_TEXT,
				DOMRegionContext.XML_COMMENT_CLOSE);
	}

	private void put(TextAttribute attribute, String... types)
	{
		for (String type : types)
			textAttributes.put(type, attribute);
	}

	/**
	 * @return the attributes by region type
	 */
	protected HashMap getTextAttributes()
	{
		return textAttributes;
	}

	/**
	 * @param region a region of the XML tokenizer
	 * @return the attribute of the region's type
	 */
	public TextAttribute getAttributeFor(ITextRegion region)
	{
		TextAttribute attribute = textAttributes.get(region.getType());
		return attribute != null ? attribute : DEFAULT;
	}
}
