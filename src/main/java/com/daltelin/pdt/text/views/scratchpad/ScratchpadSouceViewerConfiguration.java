package com.daltelin.pdt.text.views.scratchpad;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.decorator.OEProblemMarkerUpdater;
import com.daltelin.pdt.text.editor.AbstractOESourceViewerConfiguration;
import com.daltelin.pdt.text.editor.AppbuilderEditorSupport;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.IOpenDeclarationProcessor;
import com.daltelin.pdt.text.editor.OEKeywordCaseModifier;
import com.daltelin.pdt.text.editor.contentassist.ABLContentAssistProcessor;
import com.daltelin.pdt.text.editor.rules.ABLCodeScanner;
import com.daltelin.pdt.text.editor.rules.NonRuleBasedDamagerRepairer;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;
import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Viewer configuration for the ABL scratchpad source viewers.
 */
public class ScratchpadSouceViewerConfiguration extends AbstractOESourceViewerConfiguration
{

    /**
     * Source of the ABL context used by the code scanner and content assist.
     */
    private ABLScratchPad scratchPad;
    /**
     * Null until setScratchpadActionDataProvider is called, and getEditor returns whatever was
     * last set.
     */
    private IOESourceEditorActionsDataProvider provider;
    /**
     * The assist timeout preference is read once at construction, so later preference changes do
     * not reach viewers already configured.
     */
    private int contextAssistTimeout;

    /**
     * Constructor
     * 
     * @param preferenceStore
     * @param scratchPad
     */
    public ScratchpadSouceViewerConfiguration(IPreferenceStore preferenceStore, ABLScratchPad scratchPad)
    {
        super(preferenceStore);
        this.scratchPad = scratchPad;
        contextAssistTimeout = OEPreferences.getInt("assistanceTimeout");
    }

    /**
     * The information presenter
     */
    private static final DefaultInformationControl.IInformationPresenter PRESENTER = new DefaultInformationControl.IInformationPresenter()
    {
        /*
         * Wraps lines longer than 80 characters at the last space for display in the tooltip hover.
         */
        public String updatePresentation(Display display, String infoText, TextPresentation presentation, int maxWidth,
                int maxHeight)
        {
            // start holds the index of the last forced newline or inserted break, and space the
            // last space seen since then; -1 means none yet.
            int start = -1;
            int space = -1;
            char[] infoChar = infoText.toCharArray();
            for (int i = 0; i < infoChar.length; i++)
            {
                switch (infoChar[i])
                {
                    // An existing newline restarts the line count, so text already broken by the
                    // author is never split again.
                    case '\n':
                        // if this is a forced newline, then don't
                        // try and replace it when we hit something at >80 chars
                        start = i;
                        break;
                    case ' ':
                        // Breaking happens only on a space more than 80 characters past start, and
                        // only if an earlier space exists. The earlier space becomes the newline,
                        // so a line wraps at the last space before the overflow.
                        if ((i - start) > 80 && space > -1)
                        {
                            // replace the last space we saw with a newline
                            // and reset all counters
                            infoChar[space] = '\n';
                            space = -1;
                            // Counting restarts from the current space, not from the inserted
                            // newline, so the next line can run slightly past 80 before breaking
                            // again.
                            start = i;
                        } else
                        {
                            space = i;
                        }
                        break;
                }
            }

            // Only spaces are replaced, so the output has the same length as the input and the
            // presentation ranges still line up.
            return new String(infoChar);
        }
    };

    /**
     * To create various types of Context assist processors for various partition types
     * 
     * @param sourceViewer
     * @return IContentAssistant
     */
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
    {
        ContentAssistant assistant = new ContentAssistant();
        // The processor gets both this configuration, for context and timeout, and the assistant
        // it serves.
        IContentAssistProcessor processor = new ABLContentAssistProcessor(this, assistant);

        assistant.setInformationControlCreator(new IInformationControlCreator()
        {
            public IInformationControl createInformationControl(Shell parent)
            {
                DefaultInformationControl infoControl = new DefaultInformationControl(parent,
                        SWT.NONE, PRESENTER, "Press 'Tab' from the proposal table or click for focus");
                return infoControl;
            }
        });

        // Only the default partition gets proposals, so typing inside comments, strings or
        // preprocessor text triggers no assist.
        assistant.setContentAssistProcessor(processor, "__dftl_partition_content_type");

        assistant.enableAutoActivation(true);
        assistant.setAutoActivationDelay(500);
        // With auto insert off, the popup still shows when only one proposal matches.
        assistant.enableAutoInsert(false);
        assistant.setRepeatedInvocationMode(true);

        // figure out the keybinding for content assist so we can add that as
        // a trigger point
        IBindingService bindingSvc = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        // The trigger is taken from the user's current key binding, so pressing the content-assist
        // key again cycles proposals. If no key sequence is bound, repeated invocation has no
        // trigger.
        TriggerSequence binding = bindingSvc.getBestActiveBindingFor("org.eclipse.ui.edit.text.contentAssist.proposals");
        if (binding instanceof KeySequence)
        {
            assistant.setRepeatedInvocationTrigger((KeySequence) binding);
        }

        // getDialogSettings creates the section when it is absent, so this check passes whenever
        // plug-in settings exist.
        IDialogSettings settings = getDialogSettings("content_assist_size_settings");
        if (settings != null)
        {
            // The proposal popup size is saved to and restored from this plug-in's dialog
            // settings, shared across scratchpad viewers.
            assistant.setRestoreCompletionProposalSize(settings);
        }

        return assistant;
    }

    /**
     * Gets the dialog settings of this plug-in
     * 
     * @param strName -
     *            the name of the desired settings
     * @return the dialog settings
     */
    private IDialogSettings getDialogSettings(String strName)
    {
        IDialogSettings settings = null;
        // Look up first and add only when absent, so repeated calls reuse one section instead of
        // adding duplicates.
        settings = OEPlugin.getDefault().getDialogSettings().getSection(strName);
        if (settings == null)
        {
            settings = OEPlugin.getDefault().getDialogSettings().addNewSection(strName);
        }
        return settings;
    }

    /**
     * Returns the document that is being parsed by this source viewer configuration.
     * 
     * @return - the ABL context object
     */
    protected IABLContext getContext()
    {
        return this.scratchPad.getABLContext();
    }

    /**
     * 
     * @return Source associated with this Source Viewer configuration
     */
    public IOESourceEditorActionsDataProvider getEditor()
    {
        return this.provider;
    }

    /**
     * set the ScratchpadActionsDataProvider provider that is used by this source viewer configuration.
     * 
     * @param provider
     */
    public void setScratchpadActionDataProvider(IOESourceEditorActionsDataProvider provider)
    {
        this.provider = provider;
    }

    /**
     * is this used in class or interface
     * 
     * @return true if the source is class
     */
    public boolean isClass()
    {
        return false;
    }

    /**
     * tell if the tab is a class file
     * 
     * @return true if the source is class
     */
    public boolean isClassFile()
    {
        return false;
    }

    /**
     * get context assist timeout
     * 
     * @return int
     */
    public int getContextAssistTimeout()
    {
        return this.contextAssistTimeout;
    }

    /**
     * not implemented here
     * 
     * @return null
     */
    public Object getFile()
    {
        return null;
    }

    /**
     * @see com.daltelin.pdt.text.editor.IOESourceViewerConfiguration#getOpenDeclarationProcessor(org.eclipse.jface.text.source.ISourceViewer)
     */
    public IOpenDeclarationProcessor getOpenDeclarationProcessor(ISourceViewer sourceViewer)
    {
        return null;
    }

    /**
     * @see com.daltelin.pdt.text.editor.IOESourceViewerConfiguration#getAppbuilderSupport()
     */
    public AppbuilderEditorSupport getAppbuilderSupport()
    {
        return null;
    }

    /**
     * @see com.daltelin.pdt.text.editor.IOESourceViewerConfiguration#getKeywordCaseModifier()
     */
    public OEKeywordCaseModifier getKeywordCaseModifier()
    {
        return null;
    }

    /**
     * @see com.daltelin.pdt.text.editor.IOESourceViewerConfiguration#dispose()
     */
    public void dispose()
    {

    }

    /**
     * @see com.daltelin.pdt.text.editor.IOESourceViewerConfiguration#setProblemMarkerUpdater(com.daltelin.pdt.text.decorator.OEProblemMarkerUpdater)
     */
    public void setProblemMarkerUpdater(OEProblemMarkerUpdater markerUpdater)
    {
    }

    /**
     * @see com.daltelin.pdt.text.editor.IOESourceViewerConfiguration#getProblemMarkerUpdater()
     */
    public OEProblemMarkerUpdater getProblemMarkerUpdater()
    {
        return null;
    }

    /**
     * 
     * @see com.daltelin.pdt.text.editor.IOESourceViewerConfiguration#getPresentationReconciler(org.eclipse.jface.text.source.ISourceViewer)
     */
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
    {
        PresentationReconciler reconciler = new PresentationReconciler();

        // The context is taken once here, and the code scanner keeps it for this reconciler's
        // lifetime.
        IABLContext context = getContext();

        SharedTextColors colorManager = OEPlugin.getDefault().getSharedTextColors();

        // Add the damager-repairer for the code partition
        DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ABLCodeScanner(context));
        // The same damager-repairer serves as both damager and repairer, so a damaged region is
        // rescanned with the rule scanner.
        reconciler.setDamager(dr, "__dftl_partition_content_type");
        reconciler.setRepairer(dr, "__dftl_partition_content_type");

        // Add damager-repairer for comment partitions
        TextAttribute comment = colorManager.createTextAtt("commentColor");
        // Comment, preprocessor, literal and include partitions are each colored as one flat
        // attribute, with no token scanning inside them.
        NonRuleBasedDamagerRepairer ndr = new NonRuleBasedDamagerRepairer(comment);
        reconciler.setDamager(ndr, "__progress_comment");
        reconciler.setRepairer(ndr, "__progress_comment");
        // Add damager-repairer for preprocessor directive partitions
        TextAttribute preprocess = colorManager.createTextAtt("preprocessorColor");
        ndr = new NonRuleBasedDamagerRepairer(preprocess);
        reconciler.setDamager(ndr, "__progress_preprocessor");
        reconciler.setRepairer(ndr, "__progress_preprocessor");
        // Add damager-repairer for string literal partitions
        TextAttribute literal = colorManager.createTextAtt("literalColor");
        ndr = new NonRuleBasedDamagerRepairer(literal);
        reconciler.setDamager(ndr, "__progress_literal");
        reconciler.setRepairer(ndr, "__progress_literal");
        // Add damager-repairer for include partitions
        TextAttribute include = colorManager.createTextAtt("includeColor");
        ndr = new NonRuleBasedDamagerRepairer(include);
        reconciler.setDamager(ndr, "__progress_include");
        reconciler.setRepairer(ndr, "__progress_include");

        return reconciler;
    }

    /**
     * 
     * @see com.daltelin.pdt.text.editor.IOESourceViewerConfiguration#getTabWidth(org.eclipse.jface.text.source.ISourceViewer)
     */
    public int getTabWidth(ISourceViewer sourceViewer)
    {
        // Tab width follows the global preference on each call, so it is not fixed at
        // configuration time.
        return OEPreferences.getSpacesForTab();
    }

}
