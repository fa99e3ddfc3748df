/*
 * Configures an ABL source viewer for one editor. It builds the syntax-colouring presentation
 * reconciler over the "__abl_partitioning" partitions, and an AST reconciler whose delay scales
 * with document length. It also builds the content assistant, hovers, hyperlink detectors and a
 * double-click strategy that selects whole parsed tokens. The editor passed to the constructor is
 * shared with every helper it creates. The configuration also listens to the plugin preference
 * store, copying bracket matching into its own store and tracking the assistance timeout. dispose
 * must therefore be called to unregister it and to release the marker updater, keyword-case
 * modifier, Appbuilder support and detectors it owns.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.decorator.OEProblemMarkerUpdater;
import com.daltelin.pdt.text.editor.contentassist.ABLContentAssistProcessor;
import com.daltelin.pdt.text.editor.hover.TextHover;
import com.daltelin.pdt.text.editor.rules.ABLCodeScanner;
import com.daltelin.pdt.text.editor.rules.HTMLCodeScanner;
import com.daltelin.pdt.text.editor.rules.NonRuleBasedDamagerRepairer;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.reconciler.ABLReconcileStrategy;
import com.daltelin.pdt.text.reconciler.ABLReconciler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.part.FileEditorInput;

public class OESourceViewerConfiguration extends
		AbstractOESourceViewerConfiguration implements IPropertyChangeListener
{
	/** Reconciling types for annotations **/
	private static final boolean FULL_RECONCILING		  = false;
	private static final boolean INCREMENTAL_RECONCILING = true;
	/** Preference constants for dialog settings **/
	public static final String	 CONTENT_ASSIT_SETTINGS  = "content_assist_size_settings";
	/** Activation intervals, for showing completion proposals **/
	private final static int	 AUTO_ACTIVATION_DELAY	 = 500;
	/**
	 * Read once, when the class is initialised, from the "astRefreshTime" preference. A value that
	 * is not a decimal integer makes parseInt throw, and class initialisation fails. It is also
	 * the reconcile delay for documents of 120000 characters or more.
	 */
	private final static int	 AST_ACTIVATION_DELAY	 = Integer
	                                                              .parseInt(OEPreferences
	                                                                      .getPreference("astRefreshTime"));

	/** Key for member positions. */
	protected static final String MEMBER_POSITIONS = "com.daltelin.pdt.memberposition"; //$NON-NLS-1$

	/** Editor to which this configuration is bound **/
	private IOESourceEditorActionsDataProvider	          editor;
	/** Appbuilder editor support, where editor context uses appbuilder sensitive features. **/
	private AppbuilderEditorSupport		                  abSupport;
	/** Annotation updater, to show realtime problems in GUI **/
	private OEProblemMarkerUpdater		                  markerUpdater;
	/** Automatically converts keywords to their configured case. */
	private OEKeywordCaseModifier		                  keywordCasing;
	/** Hyperlink detectors configured **/
	private IHyperlinkDetector[]		                  hyperlinkDetectors;
	/** Assistance list timeout value **/
	private int					                          contextAssistTimeout;

	/** Diet threshold. */
	private int					                          dietThreshold	= 800;

	/**
	 * Holds the assistant from the most recent getContentAssistant call. isProposalPopupActive and
	 * showPossibleCompletions read it, and return false and an empty string while it is still
	 * null. Their casts hold because only OEContentAssistant instances are ever stored here.
	 */
	private ContentAssistant	assistant	= null;

	/** Default information presenter (line wrapper for tooltip descriptions) **/
	private static final DefaultInformationControl.IInformationPresenter	PRESENTER	= new DefaultInformationControl.IInformationPresenter() {
																// Re-wraps hover text in place. st marks where the
																// current line started, sp marks the last space
																// seen, and a space more than 80 characters past st
																// turns the previous space into a newline. The
																// presentation and size arguments are not used.
																public String updatePresentation(
																        Display display,
																        String infoText,
																        TextPresentation presentation,
																        int maxWidth,
																        int maxHeight)
																{
																	// wrap at the last space once a line exceeds this length
																	final int maxlen = 80;

																	int i, sp = -1, st = -1;
																	char[] infoChar = infoText
																	        .toCharArray();
																	for (i = 0; i < infoChar.length; ++i)
																	{
																		switch (infoChar[i])
																		{
																			// A real newline restarts the length count from its
																			// own index.
																			case '\n':
																				st = i;
																				sp = -1;
																				break;
																			case ' ':
																				// Example with one line and spaces at index 70 and
																				// 85. At 70, 70 - (-1) = 71 is not over 80, so sp
																				// becomes 70. At 85, 85 - (-1) = 86 is over 80 and
																				// sp is set, so index 70 becomes a newline, sp
																				// resets to -1 and st moves to 85; the space at 85
																				// is not recorded.
																				if (i - st > maxlen
																				        && sp > -1)
																				{
																					infoChar[sp] = '\n';
																					sp = -1;
																					st = i;
																				}
																				else
																					sp = i;
																				break;
																			default:
																				// ignore
																		}
																	}
																	// A new string is built from the edited array, so
																	// infoText is left unchanged and the result has the
																	// same length.
																	return new String(infoChar);
																}
															};

	/**
	 * Create a new instance
	 * 
	 * @param preferenceStore
	 *            preference store to use
	 * @param texteditor
	 *            owning editor
	 */
	public OESourceViewerConfiguration(IPreferenceStore preferenceStore,
	        IOESourceEditorActionsDataProvider texteditor)
	{
		super(preferenceStore);

		editor = texteditor;
		keywordCasing = new OEKeywordCaseModifier(texteditor);

		// Registers on the plugin's store, not on the store passed to super. dispose removes the
		// registration, so every instance must be disposed to stop receiving events.
		OEPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);

		// Starting value only; propertyChange replaces it when "assistanceTimeout" changes.
		contextAssistTimeout = OEPreferences.getInt("assistanceTimeout");
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getDoubleClickStrategy(ISourceViewer,
	 *      String)
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer viewer, String content)
	{
		// The content type is compared by reference against the constant. Only the default
		// partition gets the token-aware strategy; every other partition gets the stock word
		// selection.
		if (content == IDocument.DEFAULT_CONTENT_TYPE)
		{
			return new ITextDoubleClickStrategy()
			{
				/**
				 * Try to select the double-clicked token; if no synchronized
				 * AST is available, revert to the Eclipse default behaviour.
				 * 
				 * @param text
				 *            text viewer
				 */
				public void doubleClicked(ITextViewer text)
				{
					// Determine the position of the double-click.
					int position = text.getSelectedRange().x;
					// A negative offset means there is no usable caret position, so nothing is
					// selected.
					if (position < 0)
					{
						return;
					}

					// Obtain the AST or token listing.
					ICompilationUnit cu = null;
					IDocument document = text.getDocument();
					if (document != null)
					{
						cu = ASTManager.getASTManager().getAST(document, -1L);
					}

					// If parsed, use this.
					if (cu != null && cu.isSynchronized())
					{
						// With a synchronized unit, the node at the click offset is looked up. A
						// SimpleToken is selected with its length, starting one before
						// getTokenStart. Any other node leaves the selection unchanged, because
						// the default strategy runs only in the else branch.
						IASTNode node = cu.locateToken(position, 0);
						if (node instanceof SimpleToken)
						{
							text.setSelectedRange(node.getTokenStart() - 1, node.getTokenLength());
							return;
						}
					}
					else
					{
						// Default Eclipse behaviour otherwise.
						DefaultTextDoubleClickStrategy dblstg = new DefaultTextDoubleClickStrategy();
						// Reached when there is no document, no unit, or an unsynchronized unit.
						dblstg.doubleClicked(text);
					}
				}
			};
		}
		else
		{
			return new DefaultTextDoubleClickStrategy();
		}
	}

	/*
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getReconciler(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IReconciler getReconciler(ISourceViewer sourceViewer)
	{
		// The cast requires the viewer to be an OESourceViewer; any other viewer type throws a
		// ClassCastException here.
		ABLReconcileStrategy strategy = new ABLReconcileStrategy((OESourceViewer) sourceViewer,
		        editor);

		strategy.setDiet(true);

		boolean type = FULL_RECONCILING;
		ABLReconciler reconciler = new ABLReconciler(strategy, type);
		reconciler.setProgressMonitor(new NullProgressMonitor());
		// The delay is fixed from the document length when the reconciler is created; later growth
		// of the document does not change it.
		reconciler.setDelay(getAdjustedReconcileDelay());
		return reconciler;
	}

	public boolean isProposalPopupActive()
	{
		return assistant != null ? ((OEContentAssistant) assistant).isProposalPopupActive() : false;
	}

	public String showPossibleCompletions()
	{
		return assistant != null ? ((OEContentAssistant) assistant).showPossibleCompletions() : "";
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
	{
		// Each call replaces the stored assistant, so the popup queries above always refer to the
		// latest one.
		assistant = new OEContentAssistant();

		IContentAssistProcessor processor = new ABLContentAssistProcessor(this, assistant);
		// Proposal detail popups use PRESENTER, so long description lines are wrapped at spaces.
		assistant.setInformationControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent)
			{
				DefaultInformationControl infoControl = new DefaultInformationControl(parent,
				        SWT.NONE, PRESENTER, "Press 'Tab' from the proposal table or click for focus");
				return infoControl;
			}
		});

		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		assistant.setAutoActivationDelay(AUTO_ACTIVATION_DELAY);
		// Auto-insert is off, so a single proposal still opens the popup instead of being inserted
		// directly. Repeated invocation lets the trigger key cycle the assistant when pressed
		// again.
		assistant.enableAutoInsert(false);
		assistant.setRepeatedInvocationMode(true);

		// The trigger is the user's current key binding for the content assist proposals command.
		// When no binding exists, or it is not a key sequence, no repeated-invocation trigger is
		// set.
		IBindingService bindingSvc = PlatformUI.getWorkbench().getAdapter(
		        IBindingService.class);
		TriggerSequence binding = bindingSvc
		        .getBestActiveBindingFor("org.eclipse.ui.edit.text.contentAssist.proposals");
		if (binding instanceof KeySequence)
		{
			assistant.setRepeatedInvocationTrigger((KeySequence) binding);
		}

		// The stored popup size is restored from the plugin's dialog settings section, which
		// getDialogSettings adds when it is missing.
		IDialogSettings settings = getDialogSettings(CONTENT_ASSIT_SETTINGS);
		if (settings != null)
		{
			assistant.setRestoreCompletionProposalSize(settings);
		}

		return assistant;
	}

	public int getASTActivationDelay()
	{
		return AST_ACTIVATION_DELAY;
	}

	/*
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getPresentationReconciler(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		// The partitioning and content type names used here must match
		// getConfiguredDocumentPartitioning and getConfiguredContentTypes. Otherwise a partition
		// gets no damager and its text is not coloured.
		PresentationReconciler reconciler = new OEPresentationReconciler();

		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

		IABLContext context = getEditor().getABLContext();
		// Without an ABL context nothing is registered, so the reconciler is returned with no
		// damagers or repairers.
		if (context != null)
		{
			SharedTextColors colorManager = OEPlugin.getDefault().getSharedTextColors();

			// Code partitions are scanned token by token, and "_progress_out" uses the HTML
			// scanner. The same instance serves as both damager and repairer.
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ABLCodeScanner(context));
			reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

			DefaultDamagerRepairer outdr = new DefaultDamagerRepairer(new HTMLCodeScanner(context));
			reconciler.setDamager(outdr, "_progress_out");
			reconciler.setRepairer(outdr, "_progress_out");

			// Comment, preprocessor, literal and include partitions each get one flat colour,
			// taken from the shared colour under that preference key, instead of a scanner.
			TextAttribute comment = colorManager.createTextAtt("commentColor");
			NonRuleBasedDamagerRepairer ndr = new NonRuleBasedDamagerRepairer(comment);
			reconciler.setDamager(ndr, "__progress_comment");
			reconciler.setRepairer(ndr, "__progress_comment");

			TextAttribute preprocess = colorManager
			        .createTextAtt("preprocessorColor");
			ndr = new NonRuleBasedDamagerRepairer(preprocess);
			reconciler.setDamager(ndr, "__progress_preprocessor");
			reconciler.setRepairer(ndr, "__progress_preprocessor");

			TextAttribute literal = colorManager.createTextAtt("literalColor");
			ndr = new NonRuleBasedDamagerRepairer(literal);
			reconciler.setDamager(ndr, "__progress_literal");
			reconciler.setRepairer(ndr, "__progress_literal");

			TextAttribute include = colorManager.createTextAtt("includeColor");
			ndr = new NonRuleBasedDamagerRepairer(include);
			reconciler.setDamager(ndr, "__progress_include");
			reconciler.setRepairer(ndr, "__progress_include");
		}
		return reconciler;
	}

	/**
	 * @see org.eclipse.ui.editors.text.TextSourceViewerConfiguration#getConfiguredDocumentPartitioning(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer)
	{
		return "__abl_partitioning";
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getConfiguredContentTypes(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
	{
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE,
		        "__progress_comment",
		        "__progress_include",
		        "__progress_literal",
		        "__progress_preprocessor",
		        "_progress_out" };
	}

	/**
	 * @see org.eclipse.ui.editors.text.TextSourceViewerConfiguration#getInformationControlCreator(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer)
	{
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent)
			{
				DefaultInformationControl defaultInformationControl = new DefaultInformationControl(
				        parent, new HTMLTextPresenter());
				defaultInformationControl.setSizeConstraints(80, 80);
				return defaultInformationControl;
			}
		};
	}

	/**
	 * Return an instance of the open-declaration provider.
	 */
	@Override
	public IOpenDeclarationProcessor getOpenDeclarationProcessor(ISourceViewer sourceViewer)
	{
		return new OpenDeclarationProcessor(editor);
	}

	/*
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getTextHover(org.eclipse.jface.text.source.ISourceViewer,
	 *      java.lang.String)
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
	{
		// A new hover bound to the same editor is created on every call and for every content
		// type.
		return new TextHover(editor);
	}

	/**
	 * Dispose of the helpers and any currently active hyperlink detectors
	 * 
	 */
	@Override
	public void dispose()
	{
		// Each helper is released once and its field cleared, so a second dispose skips it.
		if (abSupport != null)
		{
			abSupport.dispose();
			abSupport = null;
		}
		if (markerUpdater != null)
		{
			markerUpdater.dispose();
			markerUpdater = null;
		}
		if (keywordCasing != null)
		{
			keywordCasing.dispose();
			keywordCasing = null;
		}
		if (hyperlinkDetectors != null)
		{
			for (IHyperlinkDetector hyperlinkDetector : hyperlinkDetectors)
			{
				// Only OEHyperlinkDetector entries are disposed; null entries and other detector
				// types are skipped.
				if (hyperlinkDetector != null && hyperlinkDetector instanceof OEHyperlinkDetector)
					((OEHyperlinkDetector) hyperlinkDetector).dispose();
			}
		}
		// Balances the registration made in the constructor.
		OEPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IFile getFile()
	{
		IEditorInput input = editor.getTextEditor().getEditorInput();
		// Only a FileEditorInput yields a file; any other kind of input returns null.
		if (input instanceof FileEditorInput)
		{
			FileEditorInput fInput = (FileEditorInput) input;
			return fInput.getFile();
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IOESourceEditorActionsDataProvider getEditor()
	{
		return editor;
	}

	/**
	 * Gets an appbuilder editor support instance, if applicable.
	 * 
	 * @return return the instance, or <code>null</code> of the instance cannot
	 *         be determined.
	 * @see AppbuilderEditorSupport
	 */
	@Override
	public AppbuilderEditorSupport getAppbuilderSupport()
	{
		// Created lazily, and only once the editor, its ABL context and that context's project all
		// exist. Until then each call returns null and tries again. Once created, the same
		// instance is returned until dispose.
		if (abSupport == null)
		{
			IOESourceEditorActionsDataProvider rtEditor = getEditor();
			if (rtEditor != null)
			{
				IABLContext ctx = rtEditor.getABLContext();
				if (ctx != null)
				{
					OEProject rtProject = ctx.getOEProject();
					if (rtProject != null)
					{
						abSupport = new AppbuilderEditorSupport(getEditor());
					}
				}
			}
		}
		return abSupport;
	}

	/**
	 * Set the problem marker updater instance
	 * 
	 * @param markerUpdater
	 *            Realtime problem marker updater
	 */
	@Override
	public void setProblemMarkerUpdater(OEProblemMarkerUpdater markerUpdater)
	{
		// The configuration owns the updater: the previous one is disposed before it is replaced,
		// and dispose releases the current one. Passing the instance already stored disposes it
		// and then keeps it.
		if (this.markerUpdater != null)
			this.markerUpdater.dispose();
		this.markerUpdater = markerUpdater;
	}

	/**
	 * Get assistance list timeout value
	 * 
	 * @return Timeout value
	 */
	@Override
	public int getContextAssistTimeout()
	{
		return contextAssistTimeout;
	}

	/**
	 * Get the problem marker updater instance associated with this configuration
	 * 
	 * @return OEProblemMarkerUpdater
	 */
	@Override
	public OEProblemMarkerUpdater getProblemMarkerUpdater()
	{
		return markerUpdater;
	}

	/**
	 * Get the hyperlink detectors for this configuration, or <code>null</code>
	 * when hyperlinks are disabled
	 * 
	 * @return IHyperlinkDetector[]
	 */
	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
	{
		// Without a viewer or a preference store, the superclass decides. Otherwise each call with
		// "hyperlinksEnabled" true builds a fresh detector bound to the editor and keeps the array
		// for dispose. With it false, null is returned and no detector is made.
		if (sourceViewer == null || fPreferenceStore == null)
			return super.getHyperlinkDetectors(sourceViewer);
		if (fPreferenceStore.getBoolean("hyperlinksEnabled"))
		{
			OEHyperlinkDetector hyperlinkDetector = new OEHyperlinkDetector();
			hyperlinkDetector.setEditor(this.editor);
			hyperlinkDetectors = new IHyperlinkDetector[] { hyperlinkDetector };
			return hyperlinkDetectors;
		}
		else
			return null;

	}

	@Override
	public OEKeywordCaseModifier getKeywordCaseModifier()
	{
		return keywordCasing;
	}

	/*
	 * @see org.eclipse.jface.preference.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		final String property = event.getProperty();
		if (property.equals("bracketMatching"))
		{
			Object value = event.getNewValue();
			// The new value may arrive as a String or as a Boolean, so both forms are converted
			// before being copied into this configuration's own store.
			boolean change = value instanceof String ? Boolean.valueOf((String) value).booleanValue()
			        : ((Boolean) value).booleanValue();
			fPreferenceStore.setValue("bracketMatching", change);
		}
		else if ("assistanceTimeout".equals(property))
		{
			// An imported preference arrives as a String, a value set in the store as an Integer.
			Object value = event.getNewValue();
			contextAssistTimeout = value instanceof String ? Integer.parseInt((String) value) : (Integer) value;
		}
	}

	/**
	 * Utility method to get dialog settings
	 * 
	 * @param name
	 *            Setting name
	 * @return IDialogSettings
	 */
	private IDialogSettings getDialogSettings(String name)
	{
		IDialogSettings settings = null;
		// load persisted proposal size settings, creating the section if missing
		settings = OEPlugin.getDefault().getDialogSettings().getSection(CONTENT_ASSIT_SETTINGS);
		if (settings == null)
		{
			settings = OEPlugin.getDefault().getDialogSettings().addNewSection(CONTENT_ASSIT_SETTINGS);
		}
		return settings;
	}

	/**
	 * Get the delay to use between reconciles, based on the size of the
	 * document
	 */
	private int getAdjustedReconcileDelay()
	{
		// Set the coarse minimum and maximum values used for now
		final int DEFAULT_RECONCILE_DELAY = AST_ACTIVATION_DELAY;
		final int MIN_RECONCILE_DELAY = 60;
		final int MAX_RECONCILE_DELAY = 500;
		final int MAX_RECONCILE_WEIGHT = 120000; // Throw up any large document
												// sizes above this
		final int MIN_RECONCILE_WEIGHT = 1000; // Throw down any document sizes
												// below

		// Perform a simplistic adjustment of the delay value, based on
		// document size
		int delay = DEFAULT_RECONCILE_DELAY;
		// Worked values: 500 characters gives 60 ms, and 60000 gives 60 + 440 * 0.5 = 280 ms.
		// 119999 gives just under 500 ms, and 120000 or more keeps the astRefreshTime value. With
		// no document the length counts as 0, giving 60 ms.
		int len = editor.getDocument() == null ? 0 : editor.getDocument().getLength();
		if (len < MIN_RECONCILE_WEIGHT)
			delay = MIN_RECONCILE_DELAY;
		else if (len < MAX_RECONCILE_WEIGHT)
			delay = MIN_RECONCILE_DELAY
			        + (int) ((MAX_RECONCILE_DELAY - MIN_RECONCILE_DELAY) * (len / (double) MAX_RECONCILE_WEIGHT));

		return delay;
	}

	@Override
	public boolean isClass()
	{
		IEditorInput input = editor.getTextEditor().getEditorInput();
		if (input != null)
		{
			// The input is adapted to a workspace file and the decision is passed to
			// OEProjectUtil.isClass. Inputs without a file adapter count as not a class.
			IFile file = input.getAdapter(IFile.class);
			if (file != null)
			{
				return OEProjectUtil.isClass(file);
			}
		}
		return false;
	}

	@Override
	public boolean isClassFile()
	{
		// Decided only by the input name's extension, ignoring case: "Foo.cls" and "Foo.CLS" are
		// class files, while "Foo.p" and a name with no extension are not. Unlike isClass, this
		// needs no workspace file.
		IPath file = new Path(getEditor().getTextEditor().getEditorInput().getName());
		String fileExtn = file.getFileExtension();
		if (fileExtn == null)
			return false;
		return "cls".equalsIgnoreCase(fileExtn);
	}

	/**
	 * Modified content assistant to make public relevant methods
	 */
	private class OEContentAssistant extends ContentAssistant
	{
		/**
		 * Whether the proposal popup is currently showing.
		 */
		@Override
		public boolean isProposalPopupActive()
		{
			// Public override of the ContentAssistant method, so the configuration can query popup
			// state through the stored assistant.
			return super.isProposalPopupActive();
		}

		@Override
		public String showContextInformation()
		{
			return super.showContextInformation();
		}
	}
}
