/*
 * Computes ABL completion proposals at an offset, working either on an editor viewer's document or
 * on a file's content loaded into a new Document. It first finds the ABL partition at the offset,
 * installing partitioning on documents that lack it. It then picks a context and the proposal
 * categories from that partition and from the words before the cursor, and adds template proposals
 * last to most results. The context built by the latest call is kept in a field and returned by
 * getContext, so callers read the context of the most recent computation.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.pp.PPManager;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.text.editor.AbstractOESourceViewerConfiguration;
import com.daltelin.pdt.text.editor.OEDocumentSetupParticipant;
import com.daltelin.pdt.text.editor.templates.OETemplateCompletionProcessor;
import com.daltelin.pdt.text.help.OEKeyword;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ABLContentAssistComputer implements IABLContentAssistComputer
{
    /**
     * RUN, CREATE and USING are matched by computeABLProposals against the start of the statement
     * to choose a proposal category.
     */
    public static final String KEY_RUN = "RUN";
    public static final String KEY_CREATE = "CREATE";
    public static final String KEY_USING = "USING";
    public static final String KEY_SUPER = "SUPER";
    public static final String KEY_THIS_OBJECT = "THIS-OBJECT";
    public static final String KEY_THIS_PROCEDURE = "THIS-PROCEDURE";

    private AbstractOESourceViewerConfiguration configuration;
    /**
     * Partition type at the offset without preferring an open partition. setPartitions overwrites
     * this on each call, and it keeps its previous value when the document has no
     * IDocumentExtension3 or the lookup throws.
     */
    private String partitionType = "__dftl_partition_content_type";
    /**
     * Partition type at the offset with an open partition preferred; a literal found here sends
     * the request to the quoted-type proposals.
     */
    private String openPartition = "__dftl_partition_content_type";
    protected OETemplateCompletionProcessor templateProcessor;
    /**
     * Created lazily once, then reused for every later document that lacks ABL partitioning.
     */
    private OEDocumentSetupParticipant setupParticipant = null;
    /**
     * Stays null until a computation gets past the early returns for no partition and comment
     * partitions.
     */
    private IABLContentAssistContext context = null;

    public IABLContentAssistContext getContext()
    {
        // Before any computation, a new DefaultAssistContext is returned on each call; it is not
        // stored.
        if (context == null)
            return new DefaultAssistContext();
        return context;
    }

    /**
     * Constructor of ABLContentAssistComputer
     * 
     * @param configuration
     *            SourceViewerConfiguration used by the editor, null if not
     *            editor
     */
    public ABLContentAssistComputer(AbstractOESourceViewerConfiguration configuration)
    {
        this.configuration = configuration;
        this.templateProcessor = new OETemplateCompletionProcessor();
    }

    /**
     * Leaves configuration null, and that null is passed into the contexts this computer creates.
     */
    public ABLContentAssistComputer()
    {
        this.templateProcessor = new OETemplateCompletionProcessor();
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset)
    {
        // With a viewer, the document comes from the viewer, so the empty file path is never read.
        return computeCompletionProposals(viewer, "", documentOffset);
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, String filePath, int documentOffset)
    {
        IDocument doc = getDocument(viewer, filePath);
        // A null document gives an empty result; with no viewer, a Document is always created from
        // the file content.
        if (doc == null)
            return new ICompletionProposal[0];

        setPartitions(documentOffset, doc);
        if (partitionType == null)
            return new ICompletionProposal[0];

        // Only when both lookups report a comment is the cursor treated as inside one; at a
        // boundary where they differ, proposals are still computed.
        if ("__progress_comment".equals(partitionType) && partitionType.equals(openPartition))
            return new ICompletionProposal[0];

        // In a literal, only quoted-type proposals are returned, with no templates, and the
        // context is still stored for getContext.
        if ("__progress_literal".equals(openPartition))
        {
            context = viewer != null
                    ? new LiteralContentAssistContext(viewer, configuration, documentOffset)
                    : new LiteralContentAssistContext(filePath, doc, documentOffset);
            ((ContentAssistContext)context)
                    .addCategoryProposals(CompletionComputers.CATEGORY_QUOTED_TYPE, ProposalCategory.NONE);
            return ((ContentAssistContext)context).getProposals();
        }

        // The viewer branch uses the protected factory, which a subclass can override; the
        // file-path branch always builds a plain ContentAssistContext.
        context = viewer != null ? createContentAssistContext(viewer, documentOffset) : createContentAssistContext(filePath,
                doc, documentOffset);
        // A single dummy proposal carrying the message replaces every other proposal, including
        // templates, while the new context stays stored.
        if (shouldEnablePreprocessing(((ContentAssistContext)context)))
        {
            String message = ("Enable preprocessing to get proposals");
            return new ICompletionProposal[] { new DummyCompletionProposal(0, 0, message) };
        }
        if ("__progress_preprocessor".equals(partitionType))
        {
            ((ContentAssistContext)context).addCategoryProposals(CompletionComputers.CATEGORY_PREPROCESSOR,
                    ProposalCategory.NONE);
        }
        else if ("__progress_include".equals(partitionType))
        {
            // Include partitions return nothing, not even templates.
            return new ICompletionProposal[0];
        }
        else
        {
            boolean isPreproc = false;
            ContentAssistContext ctx = ((ContentAssistContext)context);
            String word = ctx.getContextWord();
            // A context word such as "&glob" has the '&' dropped and the rest upper-cased to
            // "GLOB", then is checked against the preprocessor keywords.
            if (word != null && word.length() > 0 && word.charAt(0) == '&')
            {
                isPreproc = OEKeyword.isPreProcessor(word.substring(1).toUpperCase());
            }

            if (isPreproc)
            {
                ctx.addCategoryProposals(CompletionComputers.CATEGORY_PREPROCESSOR, ProposalCategory.NONE);
            }
            else
            {
                computeABLProposals(ctx);
            }
        }
        ((ContentAssistContext)context).addCategoryProposals(CompletionComputers.CATEGORY_TEMPLATE, ProposalCategory.NONE);

        return ((ContentAssistContext)context).getProposals();
    }

    private void setPartitions(int documentOffset, IDocument doc)
    {
        int docLength = doc.getLength();
        if (doc instanceof IDocumentExtension3)
        {
            try
            {
                IDocumentExtension3 docExt3 = (IDocumentExtension3)doc;
                // Partitioning is installed when absent so that the getPartition calls below do
                // not fail with BadPartitioningException.
                if (docExt3.getDocumentPartitioner("__abl_partitioning") == null)
                {
                    if (setupParticipant == null)
                    {
                        this.setupParticipant = new OEDocumentSetupParticipant();
                    }
                    setupParticipant.setup(doc);
                }

                partitionType = docExt3.getPartition("__abl_partitioning", documentOffset, false).getType();
                openPartition = docExt3.getPartition("__abl_partitioning", documentOffset, true).getType();
                if (docLength > 0)
                {
                    // At the end of the document, offset-1 is checked as well. For a 10-character
                    // document with the cursor at 10, a preprocessor partition at 9 forces
                    // partitionType to preprocessor. The docLength guard keeps offset-1
                    // non-negative.
                    if (documentOffset == docLength)
                    {
                        String prevPartitionType = docExt3.getPartition("__abl_partitioning", documentOffset - 1, false).getType();
                        String prevOpenPartition = docExt3.getPartition("__abl_partitioning", documentOffset - 1, true).getType();

                        if ("__progress_preprocessor".equals(prevPartitionType) || "__progress_preprocessor".equals(prevOpenPartition))
                        {
                            partitionType = "__progress_preprocessor";
                        }
                    }
                }
            }
            catch (BadLocationException | BadPartitioningException e)
            {
                // After logging, both partition fields keep whatever values they held before the
                // failing lookup.
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
        }
    }

    private void computeABLProposals(ContentAssistContext context)
    {
        // The first matching keyword wins, in the order USING, RUN, CREATE. A RUN statement that
        // is a class member falls through to the member branch below.
        if (context.startsWith(KEY_USING))
            context.addCategoryProposals(CompletionComputers.CATEGORY_PACKAGE, ProposalCategory.NONE);
        else if (context.startsWith(KEY_RUN) && !context.isClassMember())
            context.addCategoryProposals(CompletionComputers.CATEGORY_RUN, ProposalCategory.NONE);
        else if (context.startsWith(KEY_CREATE))
            context.addCategoryProposals(CompletionComputers.CATEGORY_CREATE, ProposalCategory.NONE);
        else
        {
            if (context.isClassMember())
            {
                int count = context.addCategoryProposals(CompletionComputers.CATEGORY_MEMBER, ProposalCategory.NONE);
                // Member proposals end the method whenever the returned count is non-negative.
                // Smart keywords follow them only when the count is negative and keywords are not
                // hidden in preferences.
                if (count >= 0)
                    return;
                if (context.getPreferenceFetcher().isHideKeyword())
                    return;
            }
            else if (context.isTableName())
            {
                // Table-name contexts get data words and then smart keywords too.
                context.addCategoryProposals(CompletionComputers.CATEGORY_DATA_WORD, ProposalCategory.NONE);
            }
            context.addCategoryProposals(CompletionComputers.CATEGORY_SMART_KEY, ProposalCategory.NONE);
        }
    }

    public AbstractOESourceViewerConfiguration getConfiguration()
    {
        return configuration;
    }

    private IDocument getDocument(ITextViewer viewer, String fileName)
    {
        if (viewer != null)
            return viewer.getDocument();
        // With no viewer, the file is reread into a new Document on every call, so setPartitions
        // installs partitioning on it each time.
        return new Document(ContentAssistUtil.getFileContent(fileName));
    }

    protected ContentAssistContext createContentAssistContext(ITextViewer viewer, int documentOffset)
    {
        return new ContentAssistContext(viewer, configuration, documentOffset);
    }

    private ContentAssistContext createContentAssistContext(String filePath, IDocument doc, int documentOffset)
    {
        return new ContentAssistContext(filePath, doc, documentOffset);
    }

    private boolean shouldEnablePreprocessing(ContentAssistContext context)
    {
        // Proposals are blocked only when preprocessing is off and the table name at the cursor
        // ends with '}'.
        if (PPManager.enabled())
        {
            return false;
        }

        if (context.isTableName())
        {
            String tableName = context.getTableName();
            if (tableName != null && tableName.endsWith("}"))
            {
                return true;
            }
        }
        return false;
    }

}
