package com.daltelin.pdt.text.editor.highlight;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.wst.html.ui.internal.style.LineStyleProviderForHTML;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.xml.core.internal.parser.XMLTokenizer;

/**
 * formatted _progress_out string partition ( i.e.
 * &1 same thing as &IF <EXP>..,  or <%att val%>blah etc ) should be colored according to html rules.
 */

public class HTMLOutHighlighter extends HighLighter
{

	/**
	 * A pretty lame way to get the Default wstHtml lineStyleProvider to highlight the _progress_out String.
	 */
	static class HTMLLineStyleProvider extends LineStyleProviderForHTML
	{
		
		/**
		 * Exists only to expose the protected text attributes of the HTML style provider.
		 */
		public HTMLLineStyleProvider()
		{
			
		}
		
		public HashMap getTextAttributes()
		{
			return super.getTextAttributes();
		}
	}

	private TextAttribute ppAttribute;
	private TextAttribute literalAttribute;
	private TextAttribute defaultAttribute;

	private HTMLLineStyleProvider provider = null;
	
	
	private List<HighlightRegion> outList = null;
	private List<HighlightRegion> tildaNList = null;
	private List<HighlightRegion> eosList = null;
	private List<HighlightRegion> startQuoteList = null;
	/**
	 * Constructor.
	 */
	public HTMLOutHighlighter()
	{
		provider = new HTMLLineStyleProvider();
		
		// Get Preference colors
		ppAttribute = OEPlugin.getDefault().getSharedTextColors().createTextAtt("preprocessorColor"); //$NON-NLS-1$
		literalAttribute = OEPlugin.getDefault().getSharedTextColors().createTextAtt("literalColor");
		defaultAttribute = OEPlugin.getDefault().getSharedTextColors().createTextAtt("defaultColor"); //$NON-NLS-1$
	}

	public List<HighlightRegion> process(ICompilationUnit cu, IDocument doc, String cat)
	{
		List<HighlightRegion> result = new ArrayList<HighlightRegion>();
		String html = createHTMLText(doc, cat);
		XMLTokenizer tokenizer = new XMLTokenizer(html.toCharArray());
		List regions = tokenizer.getRegions();
		Iterator regionIter = regions.iterator();
		while(regionIter.hasNext())
		{
			ITextRegion region = (ITextRegion) regionIter.next();
			// Plain content between tags gets no HTML color; only markup regions are kept.
			if (region.getType().equals("XML_CONTENT"))
			{
				continue;
			}
			else
			{
				// Region offsets line up with document offsets because the generated text keeps
				// every partition the same length as in the document.
				TextAttribute attr = provider.getAttributeFor(region);
				result.add(new HighlightRegion(region.getStart(), region
						.getLength(), attr, doc, cat));
			}
		}
		// These lists are rebuilt by createHTMLText in this same call, so they must be added after
		// it runs.
		result.addAll(outList);	
		result.addAll(tildaNList);		
		result.addAll(eosList);
		result.addAll(startQuoteList);
		return result;
	}

	/**
	 * Convert out partition text into html
	 * 
	 * @param doc
	 * @param cat
	 * @return the html text
	 */
	private String createHTMLText(IDocument doc, String cat)
	{
		StringBuffer buffer = new StringBuffer();
		outList = new ArrayList<HighlightRegion>();
		tildaNList = new ArrayList<HighlightRegion>();
		eosList = new ArrayList<HighlightRegion>();
		startQuoteList = new ArrayList<HighlightRegion>();
		try
		{
			// On a partitioning or location failure the text built so far is returned, so later
			// regions are simply not colored.
			ITypedRegion[] regions = ((IDocumentExtension3) doc).computePartitioning(
					"__abl_partitioning", 0, doc.getLength(), false);
			for (ITypedRegion region : regions)
			{				
				String text = doc.get(region.getOffset(), region.getLength());
				if ("_progress_out".equals(region.getType()))
				{
					//This is the case of formatted _progress_out partition
					//populate extra list for brace highlighting etc
					populateOtherHighlightRegions(doc, cat, region, text);
					
					
					//Have to fill text with html end tag, otherwise start tag 
					//without end tag ( constructs like ~n" and embedded ' " will get passed on to syntax highlight
					//token as open strings and will go beyond limits
					fillWithHtmlText(text, buffer);
				}
				else
				{
					//This fills the non-out text with spaces
					fillWithSpace(text, buffer);
				}
			}
		}
		catch (BadPartitioningException e)
		{
		}
		catch (BadLocationException e)
		{
		}
		return buffer.toString();
	}

	/**
	 * Brace highlighting, nested string highlighting etc have to be treated differently within the html partition
	 * since html tokenizer can not handle it within quoted string like &1 or <blah att="{<some exp>}">
	 * 
	 * @param doc document
	 * @param cat category
	 * @param region text region for the out string
	 * @param outString string for the out partition
	 */
	private void populateOtherHighlightRegions(IDocument doc, String cat, ITypedRegion region, String outString)
	{
		int offset = region.getOffset();
		// Colors from the start through the first closing brace; with no brace indexOf gives -1
		// and the length is 0.
		outList.add(new HighlightRegion(offset, outString.indexOf('}') + 1, ppAttribute, doc, cat));
		int startQuoteIndex1 = outString.indexOf('\'');
		int startQuoteIndex2 = outString.indexOf('"');		
		// a missing quote (-1) must not hide the other one
		int startindex = startQuoteIndex1 < 0 ? startQuoteIndex2
				: startQuoteIndex2 < 0 ? startQuoteIndex1
				: startQuoteIndex1 < startQuoteIndex2 ? startQuoteIndex1
				: startQuoteIndex2;

		// A quote at index 0 is the opening delimiter of the out string itself and is not marked.
		if (startindex > 0)
		{
			startQuoteList.add(new HighlightRegion(offset + startindex, 1, literalAttribute,
					doc, cat));
		}
		
		//Below code is to check for the last unspaced quoted text
		//handles like "~n'" 
		//""~n"""
		//""~n"", etc , will be treated as valid literal
		
		int charlen =3;
		// A trailing tilde-n followed by a quote is marked as 3 characters; otherwise the last
		// single quote or double quote, whichever is later, is marked as 1.
		int index = outString.lastIndexOf("~n'");
		index = index < 0 ? outString.lastIndexOf("~n\"") : index;
		if (index < 0)
		{
			charlen = 1;
			int endQuoteIndex1 = outString.lastIndexOf('\'');
			int endQuoteIndex2 = outString.lastIndexOf('"');
			index = endQuoteIndex1 > endQuoteIndex2 ? endQuoteIndex1 : endQuoteIndex2;
		}
		if (index > 0)
		{
			tildaNList.add(new HighlightRegion(offset + index, charlen, literalAttribute,doc, cat));
		}
		
		// The final character of the partition is reset to the default color.
		eosList.add(new HighlightRegion(offset + region.getLength() - 1, 1, defaultAttribute, doc, cat));
	}

	/**
	 * Fill uninteresting text with html end tag ( otherwise part of the comment in html tokenizer will go beyond the
	 * ~}
	 * 
	 * @param text
	 * @param buffer
	 */
	private void fillWithHtmlText(String text, StringBuffer buffer)
	{	
		//Odd number of quotes are treated as start tag for xml, so they need to be noted down and treated as xml
		//end tag
		char lastQuote = ' ';
		char[] chars = text.toCharArray();				
		// Line breaks and tabs are kept so the tokenizer sees the same line layout; other
		// characters are blanked unless they lie inside an open quote.
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] == '\r' || chars[i] == '\n' || chars[i] == '\t')
			{
				continue;
			}
			else if (lastQuote == ' ' && (chars[i] == '\'' || chars[i] == '"'))
			{
				// The opening quote is blanked but remembered; text up to the matching quote is
				// kept so the tokenizer sees it as an attribute value.
				lastQuote = chars[i];
				chars[i] = ' ';
			}
			else if (lastQuote == ' ')
			{
				chars[i] = ' ';
			}
			else if (lastQuote == chars[i])
			{
				lastQuote = ' ';
				chars[i] = ' ';
			}
		}

		buffer.append(chars);

	}

	/**
	 * Blanks non-out partitions while keeping their length and line breaks so offsets stay
	 * aligned.
	 */
	private static void fillWithSpace(String text, StringBuffer buffer)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] == '\r' || chars[i] == '\n' || chars[i] == '\t')
			{
				continue;
			}
			chars[i] = ' ';
		}
		buffer.append(chars);
	}
}
