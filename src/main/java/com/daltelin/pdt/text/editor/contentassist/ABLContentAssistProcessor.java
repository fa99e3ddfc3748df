/*
 * Eclipse content-assist processor for ABL that alternates between a context-filtered list and a
 * full list when Ctrl+Space is pressed repeatedly within one assist session. A completion listener
 * registered in the constructor creates an AssistanceSession when a session starts and drops it
 * when the session ends; without a session, computeCompletionProposals returns nothing. Each
 * invocation raises the session's repetition count, and its parity picks the list. The filtered
 * list comes from ABLContentAssistComputer, and the full list merges it with
 * ContentAssistComputer's proposals, sorted by a comparator built from the filtered computer's
 * context. Context information is looked up as a help token in the editor's word store.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.AbstractOESourceViewerConfiguration;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.templates.OETemplateProposal;
import com.daltelin.pdt.text.help.OEWord;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistantExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class ABLContentAssistProcessor implements IContentAssistProcessor
{

    /**
     * When true, each completion request is timed with System.nanoTime and logged through Stats.
     */
    private static final boolean PERF = Stats.PERF;

    // character triggers used for context assistant
    private static final char[] CONTEXT_TRIGGER_CHARS = new char[] { ' ', '(', '[' };

    // character triggers used for code completion
    private static final char[] AUTO_COMPLETE_CHARS = new char[] { ':', '.' };

    // smart assistant scheme
    private static final int SMART_SCHEME = 0;
    // pre-defined assistant scheme, which's simply copied from the old mode.
    private static final int OLD_SCHEME = 1;

    private AbstractOESourceViewerConfiguration configuration;
    private OEWord wordStore;
    /**
     * Non-null only between the start and end events delivered by the listener added in the
     * constructor.
     */
    private AssistanceSession session;
    /**
     * Created lazily by createContentAssistComputer and then reused. Its getContext feeds both the
     * comparator and ContentAssistComputer, so it must have computed proposals before
     * computeOldProposals runs.
     */
    private IABLContentAssistComputer ablComputer;

    /**
     * The assistance session is a cursor observer. An instance is started after ContentAssistEvent arrives, cleared
     * after session end signal comes.
     * 
     */
    class AssistanceSession
    {
        // which scheme of proposal list is showing by the assistant. now only two scheme.
        int activeScheme = SMART_SCHEME;

        // how many times content assist has been triggered
        int repetetion = activeScheme;

        // cursor offset when session starts
        int initialOffset = -1;

        // cursor offset when last records in session
        int lastCursorOffset = -1;

        // a content assistant that support status and repetition scheme
        IContentAssistantExtension2 extension;

        // proposals cache of ABLContentAssistComputer
        ICompletionProposal[] recentFilteredProposals;

        // proposals cache of ContentAssistComputer
        ICompletionProposal[] recentOldProposals;

        // initial offset when caches proposals before
        int storedOffset = -1;

        /**
         * Status updates happen only when the assistant supports IContentAssistantExtension2;
         * otherwise extension stays null and updateStatusMessage returns early.
         */
        public AssistanceSession(ContentAssistEvent event)
        {
            if (event.assistant instanceof IContentAssistantExtension2)
            {
                extension = (IContentAssistantExtension2)event.assistant;
                extension.setShowEmptyList(true);
                extension.setStatusLineVisible(true);
                extension.setShowEmptyList(true);
                updateStatusMessage();
            }
        }

        // counts each invocation; moving the cursor back before both the initial and the last offset counts once more
        void updateRepetetion(int offset)
        {
            // Trace: starting at 0, a first call at offset 20 sets initialOffset to 20 and
            // repetetion to 1 (odd, filtered list). A second call at 20 gives 2 (full list). A
            // third call at 18, which is below both 20 and 20, adds the extra step and gives 4.
            if (initialOffset < 0)
            {
                initialOffset = offset;
            }
            else if (offset < initialOffset && offset < lastCursorOffset)
            {
                repetetion++;
            }

            lastCursorOffset = offset;
            repetetion++;
            updateStatusMessage();
        }

        // shows on the assistant's status line which list the next invocation will display, based on the parity of
        // repetetion
        private void updateStatusMessage()
        {
            if (extension == null)
                return;

            // The message is set after the count changes, so it names the list the next invocation
            // will show, not the current one.
            if (showFullList())
                extension.setStatusMessage("Press Ctrl+Space to show context-filtered list");
            else
                extension.setStatusMessage("Press Ctrl+Space to show full list");
        }

        // an even repetition count shows the full list, an odd one the filtered list
        boolean showFullList()
        {
            if (repetetion % 2 == 0)
                return true;
            return false;
        }

        // keep last proposals for cache, using document offset to promise effect.
        void setRecentOldProposals(ICompletionProposal[] proposals, int offset)
        {
            // Storing at a new offset drops the other cache, so both caches always belong to
            // storedOffset.
            if (offset != storedOffset)
            {
                recentFilteredProposals = null;
            }
            recentOldProposals = proposals;
            storedOffset = offset;
        }

        // keep last proposals for cache, using document offset to promise effect.
        void setRecentFilteredProposals(ICompletionProposal[] proposals, int offset)
        {
            // Storing at a new offset discards the full-list cache, mirroring
            // setRecentOldProposals.
            if (offset != storedOffset)
            {
                recentOldProposals = null;
            }
            recentFilteredProposals = proposals;
            storedOffset = offset;
        }

        // cached filtered proposals, or null if they were stored for another offset
        ICompletionProposal[] getRecentFilteredProposals(int offset)
        {
            if (offset == storedOffset)
            {
                return recentFilteredProposals;
            }
            return null;
        }

        // cached non-filtered proposals, or null if they were stored for another offset
        ICompletionProposal[] getRecentOldProposals(int offset)
        {
            if (offset == storedOffset)
            {
                return recentOldProposals;
            }
            return null;
        }
    }

    public ABLContentAssistProcessor(AbstractOESourceViewerConfiguration configuration, IContentAssistant contentAssist)
    {
        this.configuration = configuration;
        if (contentAssist instanceof IContentAssistantExtension2)
        {
            IContentAssistantExtension2 ext2 = (IContentAssistantExtension2)contentAssist;
            ext2.setShowEmptyList(true);
            // Repeated invocation mode makes another Ctrl+Space call computeCompletionProposals
            // again within the same session, which the filtered/full alternation relies on.
            ext2.setRepeatedInvocationMode(true);
            ext2.setStatusLineVisible(true);
            ext2.addCompletionListener(new ICompletionListener()
            {
                @Override
                public void assistSessionEnded(ContentAssistEvent event)
                {
                    if (session == null)
                        return;

                    // Only the end of this processor's own session clears it; end events for other
                    // processors are ignored.
                    if (event.processor == ABLContentAssistProcessor.this)
                        session = null;
                }

                @Override
                public void assistSessionStarted(ContentAssistEvent event)
                {
                    if (!(event.processor instanceof IContentAssistProcessor))
                        return;

                    // A new session replaces any previous one, so the count and caches start over.
                    session = new AssistanceSession(event);
                }

                @Override
                public void selectionChanged(ICompletionProposal proposal, boolean smartToggle)
                {
                }
            });
        }
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset)
    {
        if (!OEPreferences.isTrue("contextassist"))
            return ContentAssistUtil.NO_CONTEXT_INFO;

        // The word store is fetched lazily from the editor's ABL context and kept once found;
        // while there is no editor or context, the lookup is retried on each call.
        if (wordStore == null)
        {
            IOESourceEditorActionsDataProvider editor = configuration.getEditor();
            if (editor != null)
            {
                IABLContext ablContext = editor.getABLContext();
                if (ablContext != null)
                    wordStore = ablContext.getWordStore();
            }
        }

        if (wordStore == null)
            return ContentAssistUtil.NO_CONTEXT_INFO;

        IDocument doc = viewer.getDocument();
        if (doc == null)
            return ContentAssistUtil.NO_CONTEXT_INFO;

        // The token is read at offset-1, the character just before the cursor.
        String hint = wordStore.getHelpToken(doc, documentOffset - 1);
        if (hint == null)
            return ContentAssistUtil.NO_CONTEXT_INFO;

        // Each trigger is escaped with a backslash so the regex matches it literally. For example,
        // "FIND (" becomes "FIND" after the space and '(' are removed.
        for (char c : CONTEXT_TRIGGER_CHARS)
            hint = hint.replaceAll("\\" + c, "");

        return (IContextInformation[])HelpPlugin.getDefault().getHelpManager().getHelpContext(hint.trim());
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters()
    {
        // Returning null turns off auto-activation on ':' and '.' when the preference is off.
        return OEPreferences.isTrue("autocompletetrigger") ? AUTO_COMPLETE_CHARS : null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters()
    {
        return OEPreferences.isTrue("contextassist") ? CONTEXT_TRIGGER_CHARS : null;
    }

    @Override
    public String getErrorMessage()
    {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator()
    {
        return new ContextInformationValidator();
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
    {
        long startTime = 0;
        if (PERF)
        {
            startTime = System.nanoTime();
        }

        if (session == null)
            return ContentAssistUtil.NO_PROPOSALS;

        // This check runs before updateRepetetion, so a rejected invocation leaves the count and
        // the status message unchanged.
        if (isSeparatedDelimiter(viewer, offset))
        {
            return ContentAssistUtil.NO_PROPOSALS;
        }

        // The count is raised before showFullList is read, so the first invocation (count 1) shows
        // the filtered list.
        session.updateRepetetion(offset);
        ICompletionProposal[] proposals;
        Stats.Activity act;
        if (session.showFullList())
        {
            proposals = computeFullList(viewer, offset);
            act = Stats.Activity.CA_FULL;
        }
        else
        {
            proposals = computeNewProposals(viewer, offset);
            act = Stats.Activity.CA_SMART;
        }
        if (PERF)
        {
            long endTime = System.nanoTime();
            Stats.log(act, endTime - startTime, endTime, viewer.getDocument());
        }
        return proposals;
    }

    // designed to terminates content assist if user types wrongly "keyword :" or "keyword ."
    private boolean isSeparatedDelimiter(ITextViewer viewer, int offset)
    {
        IDocument document = viewer.getDocument();
        try
        {
            // With "DISPLAY :" and the cursor after ':', lastChar is ':' and prevChar is a space,
            // so assist stops. At offset 1, prevChar defaults to a space; at offset 0, getChar
            // throws and the method returns false.
            char lastChar = document.getChar(offset - 1);
            char prevChar = ' ';
            if (document.getLength() > 1 && offset > 1)
            {
                prevChar = document.getChar(offset - 2);
            }

            boolean illegal = false;
            if ((lastChar == ':' || lastChar == '.') && Character.isWhitespace(prevChar))
            {
                illegal = true;
            }

            if (illegal)
            {
                // Turns off empty-list display so this invocation shows no popup.
                session.extension.setShowEmptyList(false);
                return true;
            }
        }
        catch (BadLocationException e)
        {
            // ignore
        }
        return false;
    }

    private ICompletionProposal[] computeNewProposals(ITextViewer viewer, int offset)
    {
        // An empty result is still cached at this offset, so a following full-list request at the
        // same offset reuses it.
        ICompletionProposal[] proposals = ContentAssistUtil.NO_PROPOSALS;
        IDocument doc = getDocument(viewer);
        if (doc != null)
        {
            // {@link ABLContentAssistComputer}
            ablComputer = createContentAssistComputer();
            proposals = ablComputer.computeCompletionProposals(viewer, offset);
        }
        session.setRecentFilteredProposals(proposals, offset);
        return proposals;
    }

    private ICompletionProposal[] computeFullList(ITextViewer viewer, int offset)
    {
        // Pressing Ctrl+Space twice at offset 20 reuses the filtered list from the first press
        // instead of computing it again.
        ICompletionProposal[] newProposals = session.getRecentFilteredProposals(offset);
        if (newProposals == null)
            newProposals = computeNewProposals(viewer, offset);

        ICompletionProposal[] oldProposals = computeOldProposals(viewer, offset);
        CompletionProposalComparator comparator = new CompletionProposalComparator(ablComputer.getContext());

        // Both lists are collected in a TreeSet, so its natural ordering decides which proposals
        // count as duplicates.
        Set<ICompletionProposal> proposals = new TreeSet<ICompletionProposal>();
        Set<String> uniqueNames = new HashSet<String>();

        for (ICompletionProposal proposal : newProposals)
        {
            // Filtered template proposals are remembered by their toString, so a template with the
            // same string in the other list is skipped and appears only once.
            if (proposal instanceof OETemplateProposal)
                uniqueNames.add(proposal.toString());
            proposals.add(proposal);
        }

        for (ICompletionProposal proposal : oldProposals)
        {
            if (proposal instanceof OETemplateProposal && uniqueNames.contains(proposal.toString()))
                continue;

            proposals.add(proposal);
        }

        // The final order comes from the comparator; proposals it treats as equal collapse into
        // one entry.
        TreeSet<ICompletionProposal> sortedProposals = new TreeSet<ICompletionProposal>(comparator);
        sortedProposals.addAll(proposals);

        return sortedProposals.toArray(new ICompletionProposal[sortedProposals.size()]);
    }

    private ICompletionProposal[] computeOldProposals(ITextViewer viewer, int offset)
    {
        ICompletionProposal[] proposals = ContentAssistUtil.NO_PROPOSALS;
        IDocument doc = viewer.getDocument();
        if (doc != null)
        {
            int timeout = configuration.getContextAssistTimeout();
            // The AST is fetched within the configured timeout and, together with the filtered
            // computer's context, passed to ContentAssistComputer so both lists are built from the
            // same context.
            ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, timeout);

            // {@link ContentAssistComputer}
            ContentAssistComputer computer = new ContentAssistComputer(configuration, cu, ablComputer.getContext());

            proposals = computer.computeCompletionProposals(viewer, offset);
        }

        session.setRecentOldProposals(proposals, offset);
        return proposals;
    }

    protected AbstractOESourceViewerConfiguration getConfiguration()
    {
        return configuration;
    }

    protected IDocument getDocument(ITextViewer viewer)
    {
        return viewer.getDocument();
    }

    protected IABLContentAssistComputer createContentAssistComputer()
    {
        // A single instance is reused across calls; the method is protected so a subclass can
        // supply another computer.
        if (ablComputer == null)
            ablComputer = new ABLContentAssistComputer(configuration);

        return ablComputer;
    }

}
