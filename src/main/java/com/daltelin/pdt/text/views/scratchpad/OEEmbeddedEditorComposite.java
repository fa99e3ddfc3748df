/*
 * Hosts a single ABL source viewer inside an SWT composite so ABL text can be edited with
 * scratchpad features such as auto-edit, partitioning, AST support and content assist. The
 * constructor only sets the layout and keeps the starting text. initSourceViewer must then be
 * called to build the viewer. The inner EmbeddedEditorContext subclasses the scratchpad view so
 * that scratchpad configuration and actions can run against this one viewer. It supplies the
 * document from a state-location file buffer, and the inner actions provider exposes the wrapped
 * context's project.
 */
package com.daltelin.pdt.text.views.scratchpad;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.OEAutoEditStrategy;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;
import com.daltelin.pdt.text.views.scratchpad.actions.ABLScratchPadAction;

import java.io.File;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/** Composite contains the source viewer for ABL scratchpad view.
 * 
 */
public class OEEmbeddedEditorComposite extends Composite
{
	private IABLContext ablContext;
	private SourceViewer fSourceViewer;
	private ABLScratchPadAction fContentAssistantAction;
    private String text;
    private EmbeddedEditorContext embeddedContext;
    protected boolean keyTyped;
    
	/**
	 * Only layout is set here; the viewer is not created until initSourceViewer runs, so
	 * getSourceViewer returns null before that.
	 */
	public OEEmbeddedEditorComposite(Composite parent, IABLContext ablContext, String queryText)
	{
		super(parent, SWT.NONE);
		this.ablContext = ablContext;
        this.text = queryText;
        
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        
        setLayout(gridLayout);
		
	}
	
	/**
	 * The document is filled with the stored text before the viewer exists, then the same document
	 * is attached at setDocument below.
	 */
	public void initSourceViewer()
    {	
	    embeddedContext = new EmbeddedEditorContext(ablContext);
        embeddedContext.getDocument(null).set(text);
    	
    	    EmbeddedEditorActionsProvider actionsProvider = new EmbeddedEditorActionsProvider(embeddedContext);
            // Overriding configure lets the ABL auto-edit strategy be added after the base
            // configuration installs its own. It is prepended, so it runs first, for both default
            // and "__progress_literal" content.
            fSourceViewer = new SourceViewer(this, null, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL) {
            public void configure(SourceViewerConfiguration configuration) {
                super.configure(configuration);
                OEAutoEditStrategy autoEditStrategy = new OEAutoEditStrategy(actionsProvider);
                this.prependAutoEditStrategy(autoEditStrategy, IDocument.DEFAULT_CONTENT_TYPE);
                this.prependAutoEditStrategy(
                    autoEditStrategy,
                    "__progress_literal");
            }
        };
        
		OEPlugin.getDefault().getABLPartitionScanner();
		SourceViewerConfiguration configuration;
		IPreferenceStore preferenceStore = OEPlugin.getDefault().getPreferenceStore();
		configuration = new ScratchpadSouceViewerConfiguration(preferenceStore, embeddedContext);
		((ScratchpadSouceViewerConfiguration)configuration).setScratchpadActionDataProvider(actionsProvider);
        
        // Configuration must precede setDocument so the partitioning and strategies are in place
        // when the document is attached.
        fSourceViewer.configure(configuration);
        fSourceViewer.setDocument(embeddedContext.getDocument(null));
        
        fSourceViewer.getControl().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        fSourceViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fSourceViewer.getControl().setFocus();
        
        // The embedded context serves as both arguments, so proposals are computed against this
        // composite's viewer and document.
        fContentAssistantAction = new ABLScratchPadAction(embeddedContext, embeddedContext, ISourceViewer.CONTENTASSIST_PROPOSALS);
        fContentAssistantAction.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals");
        
        // Ctrl+Space opens content assist
        fSourceViewer.getTextWidget().addKeyListener(new KeyListener()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // The stateMask test only requires Ctrl to be present, so Ctrl+Shift+Space also
                // triggers; key code 32 is the space bar.
                if ((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 32) 
                {
                    fContentAssistantAction.run();
                }
            }

            @Override
            public void keyReleased(KeyEvent e)
            {

            }
        });
    }
	
	/**
	 * Reads the live document rather than the text field, so edits made in the viewer are
	 * included.
	 */
	public String getText()
    {
        return embeddedContext.getDocument(null).get();
    }
    
    public void setText(String text)
    {
        // This only changes what the next initSourceViewer loads; an existing viewer is left as it
        // is.
        this.text = text;
    }
    
    public SourceViewer getSourceViewer()
    {
        return this.fSourceViewer;
    }
    
    /**
     * The project is taken from the wrapped ABL context, so auto-edit and configuration follow
     * that context's selected project.
     */
    class EmbeddedEditorActionsProvider extends ScratchpadActionsDataProvider
    {
        private EmbeddedEditorContext context;
        
        public EmbeddedEditorActionsProvider(EmbeddedEditorContext context)
        {
            super(context);
            this.context = context;
        }

        public IOpenEdgeProject getProject()
        {
            return this.context.getABLContext().getOEProject();
        }
        
        
    }
    
    class EmbeddedEditorContext extends ABLScratchPad
    {
        private IABLContext ablContext;
        /**
         * Evaluated once per context, at construction, from the plugin's state location.
         */
        private String saveInto = OEPlugin.getDefault().getStateLocation().toOSString();
        
        public EmbeddedEditorContext(IABLContext ablContext)
        {
            this.ablContext = ablContext;
        }
        public IABLContext getABLContext()
        {
            return this.ablContext;
        }
        
        /**
         * Routes viewer and text-operation adapter requests to the enclosing composite's viewer;
         * every other type yields null.
         */
        public Object getAdapter(Class required) {
            if (ITextViewer.class.equals(required) || ISourceViewer.class.equals(required))
                return OEEmbeddedEditorComposite.this.fSourceViewer;
            if (ITextOperationTarget.class.equals(required))
                return OEEmbeddedEditorComposite.this.fSourceViewer.getTextOperationTarget();
            else
                return null;
        }
        
        /**
         * The tab argument is ignored. Every call resolves the same TEMP.txt buffer under the
         * state location, then re-installs the partitioner and rebuilds and connects the AST. It
         * is called at setup, setDocument and each getText.
         */
        public IDocument getDocument(final CTabItem cTabItem)
        {
            
        	String preprocessFile = saveInto + File.separator + "TEMP" + ".txt";
           
            IPath path = new Path(preprocessFile);

            
            ITextFileBuffer fileBuffer = null;
            try
            {
                fileBuffer = AnnotationUtil.getFileBuffer(path);
            }
            catch (CoreException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
            }
            
            final AbstractDocument iDoc = (AbstractDocument)fileBuffer.getDocument();

            final IDocumentPartitioner idp = new FastPartitioner(
                    OEPlugin.getDefault().getABLPartitionScanner(),
                    ABLPartitionScanner.ABL_PARTITION_TYPES);
                
            // syncExec blocks until the partitioner is connected on the UI thread, so the AST step
            // below always sees a partitioned document.
            Display.getDefault().syncExec(new Runnable() {
                public void run()
                {
                    idp.connect(iDoc);
                    iDoc.setDocumentPartitioner(idp);
                    // The same partitioner is registered both as the default one and under the
                    // named ABL partitioning, so lookups by either route find it.
                    iDoc.setDocumentPartitioner("__abl_partitioning", idp);
                }
            });
                
            if (iDoc != null) {
                ASTManager.getASTManager().createAST(iDoc, getABLContext(), new NullProgressMonitor(), 0);
                ASTManager.getASTManager().connect(iDoc);
            }
            return iDoc;
           
            
        }
    }
 
}
