/*
 * Proposes the code templates of the ABL editor context type. Callers pass the word the proposals
 * are for: when the word stands just before the offset it is replaced by the template, otherwise
 * (surround-with) the template replaces the current selection. A template whose name equals a
 * typed word can also be looked up on its own, for expansion when a space is typed.
 */
package com.daltelin.pdt.text.editor.templates;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.template.OETemplateSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;

/**
 * Template completion processor for ABL code.
 */
public class OETemplateCompletionProcessor extends TemplateCompletionProcessor
{
	/** The context type of ABL code templates. */
	private static final String CONTEXT_TYPE = "com.daltelin.pdt.text.editor.templates"; //$NON-NLS-1$

	/**
	 * Proposes every template whose name starts with the prefix, ignoring case, sorted by name.
	 * 
	 * @param viewer the viewer
	 * @param offset the offset the proposals are for
	 * @param prefix the word the templates must start with
	 * @return the proposals, possibly empty
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset, String prefix)
	{
		List<TemplateProposal> proposals = computeProposals(viewer, offset, prefix == null ? "" : prefix, false);
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/**
	 * Finds the template named exactly like the word before the offset, ignoring case.
	 * 
	 * @param viewer the viewer
	 * @param offset the offset just after the word
	 * @param word the typed word
	 * @return a proposal replacing the word with the template, or <code>null</code>
	 */
	public ICompletionProposal computeCompletionProposalsWithMatchPrefix(ITextViewer viewer, int offset,
			String word)
	{
		if (word == null || word.length() == 0)
			return null;
		List<TemplateProposal> proposals = computeProposals(viewer, offset, word, true);
		return proposals.isEmpty() ? null : proposals.get(0);
	}

	private List<TemplateProposal> computeProposals(ITextViewer viewer, int offset, String prefix, boolean exact)
	{
		List<TemplateProposal> proposals = new ArrayList<TemplateProposal>();
		IRegion region = getRegion(viewer, offset, prefix);
		TemplateContext context = createContext(viewer, region);
		if (context == null)
			return proposals;
		if (viewer.getSelectionProvider() != null)
		{
			ITextSelection selection = (ITextSelection) viewer.getSelectionProvider().getSelection();
			context.setVariable("selection", withoutLineEnd(selection)); //$NON-NLS-1$
		}
		for (Template template : getTemplates(context.getContextType().getId()))
		{
			String name = template.getName();
			boolean matches = exact ? name.equalsIgnoreCase(prefix) : name.toLowerCase().startsWith(
					prefix.toLowerCase());
			if (matches)
				proposals.add((TemplateProposal) createProposal(template, context, region,
						getRelevance(template, prefix)));
		}
		Collections.sort(proposals, (a, b) -> a.getDisplayString().compareToIgnoreCase(b.getDisplayString()));
		return proposals;
	}

	/**
	 * The word itself when it stands before the offset, else the selection at the offset.
	 */
	private IRegion getRegion(ITextViewer viewer, int offset, String prefix)
	{
		int start = offset - prefix.length();
		try
		{
			if (prefix.length() > 0 && start >= 0
					&& viewer.getDocument().get(start, prefix.length()).equalsIgnoreCase(prefix))
				return new Region(start, prefix.length());
		}
		catch (BadLocationException e)
		{
			// the word is not in the document
		}
		if (viewer.getSelectionProvider() != null)
		{
			ITextSelection selection = (ITextSelection) viewer.getSelectionProvider().getSelection();
			if (selection.getOffset() == offset)
				return new Region(offset, withoutLineEnd(selection).length());
		}
		return new Region(offset, 0);
	}

	/**
	 * The selected text without the line end it closes with, so that a selection of whole lines
	 * is replaced up to its last line's end and the line after it stays on its own line.
	 */
	private static String withoutLineEnd(ITextSelection selection)
	{
		return selection.getText() == null ? "" : selection.getText().replaceFirst("\\r?\\n\\z", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected TemplateContext createContext(ITextViewer viewer, IRegion region)
	{
		TemplateContextType contextType = getContextType(viewer, region);
		if (contextType == null)
			return null;
		return new OETemplateContext(contextType, viewer.getDocument(), region.getOffset(), region.getLength());
	}

	@Override
	protected ICompletionProposal createProposal(Template template, TemplateContext context, IRegion region,
			int relevance)
	{
		return new OETemplateProposal(template, context, region, getImage(template), relevance);
	}

	@Override
	protected Template[] getTemplates(String contextTypeId)
	{
		return OETemplateSettings.getTemplateStore().getTemplates(contextTypeId);
	}

	@Override
	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region)
	{
		return OETemplateSettings.getContextTypeRegistry().getContextType(CONTEXT_TYPE);
	}

	@Override
	protected Image getImage(Template template)
	{
		ImageRegistry registry = OEPlugin.getDefault().getImageRegistry();
		if (registry.get(SharedImages.TEMPLATE) == null)
			registry.put(SharedImages.TEMPLATE, SharedImages.getImageDescriptor(SharedImages.TEMPLATE));
		return registry.get(SharedImages.TEMPLATE);
	}
}
