/*
 * The ABL source editor, registered for .p, .i, .w and .cls files. It ties together the pieces
 * of the editor package: the shared OEDocumentProvider, the OESourceViewerConfiguration (colouring,
 * content assist, hover, hyperlinks, reconciling) bound to the editor through an
 * OETextEditorActionsDataProvider, an OESourceViewer with folding and bracket matching, the
 * read-only guard and section mode of visual designer files, the editor actions registered under their
 * command ids and bound to keys in its own context, and the ABLOutlinePage it hands to the Outline
 * view, whose chosen node it shows. It restyles its text when the syntax colours change, and shows
 * its file's worst problem on its title image.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.AddAnnotation;
import com.daltelin.pdt.text.actions.editor.AddConstructor;
import com.daltelin.pdt.text.actions.editor.AddDestructor;
import com.daltelin.pdt.text.actions.editor.AddEvent;
import com.daltelin.pdt.text.actions.editor.AddFunction;
import com.daltelin.pdt.text.actions.editor.AddMethod;
import com.daltelin.pdt.text.actions.editor.AddProcedure;
import com.daltelin.pdt.text.actions.editor.AddProperty;
import com.daltelin.pdt.text.actions.editor.AddStaticConstructor;
import com.daltelin.pdt.text.actions.editor.AddTrigger;
import com.daltelin.pdt.text.actions.editor.CheckSyntax;
import com.daltelin.pdt.text.actions.editor.ClickOpenDeclaration;
import com.daltelin.pdt.text.actions.editor.Code2Model;
import com.daltelin.pdt.text.actions.editor.CompileEditorFile;
import com.daltelin.pdt.text.actions.editor.DefineServiceInterfaceAction;
import com.daltelin.pdt.text.actions.editor.ExpandKeywords;
import com.daltelin.pdt.text.actions.editor.FixFunctionPrototypes;
import com.daltelin.pdt.text.actions.editor.FixIndentation;
import com.daltelin.pdt.text.actions.editor.GoToMatchingBracket;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.ListingLineNumber;
import com.daltelin.pdt.text.actions.editor.NextMember;
import com.daltelin.pdt.text.actions.editor.OECorrectCaseAction;
import com.daltelin.pdt.text.actions.editor.OETextEditorMessages;
import com.daltelin.pdt.text.actions.editor.OpenDeclaration;
import com.daltelin.pdt.text.actions.editor.OverrideMethods;
import com.daltelin.pdt.text.actions.editor.PreviousMember;
import com.daltelin.pdt.text.actions.editor.RenameAction;
import com.daltelin.pdt.text.actions.editor.RunGUI;
import com.daltelin.pdt.text.actions.editor.RunWeb;
import com.daltelin.pdt.text.actions.editor.StripAppbuilder;
import com.daltelin.pdt.text.actions.editor.SuperclassConstructors;
import com.daltelin.pdt.text.actions.editor.SurroundWithCatchBlock;
import com.daltelin.pdt.text.actions.editor.SurroundWithFinallyBlock;
import com.daltelin.pdt.text.actions.editor.SyntaxHelp;
import com.daltelin.pdt.text.actions.editor.ToggleBreakpoint;
import com.daltelin.pdt.text.actions.editor.ToggleComment;
import com.daltelin.pdt.text.actions.resource.References;
import com.daltelin.pdt.text.decorator.IProblemMarkerClient;
import com.daltelin.pdt.text.decorator.OEProblemMarkerUpdater;
import com.daltelin.pdt.text.editor.outline.QuickOutline;
import com.daltelin.pdt.text.views.outline.ABLOutlinePage;
import com.daltelin.pdt.text.wizards.AddTestMethod;
import com.daltelin.pdt.text.wizards.AddTestProcedure;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The ABL text editor.
 */
public class OETextEditor extends TextEditor implements IActionRegistry, IProblemMarkerClient
{
	/** The document provider shared by all ABL editors. */
	private static OEDocumentProvider sharedDocumentProvider;

	/** Bracket matcher of the source viewer; the viewer installs it when configured. */
	private final BracketMatcher bracketMatcher = new BracketMatcher();

	/*
	 * The two fields below are set in initializeEditor, which runs inside the superclass
	 * constructor, so they must not have initializers.
	 */
	/** The editor as seen by the editor actions and the configuration. */
	private OETextEditorActionsDataProvider sourceActionDelegate;

	/** The source viewer configuration. */
	private OESourceViewerConfiguration configuration;

	/** The ABL context of the current input, created on first use. */
	private IABLContext ablContext;

	/** The outline page, while the Outline view shows it. */
	private ABLOutlinePage outlinePage;

	/** Section support for visual designer files, created on first use. */
	private AppbuilderSectionEditorSupport abSectionEditorSupport;

	/** The read-only guard of generated code, installed for visual designer files. */
	private OEABTextEditorDecorator abDecorator;

	/** Folding support. */
	private ProjectionSupport projectionSupport;

	/** Whether a visual designer file shows one section at a time. */
	private boolean sectionEditorMode;

	/** Set once the editor is disposed. */
	private boolean disposed;

	/** Restyles the text when the syntax colours change. */
	private IPropertyChangeListener colorListener;

	/** The title image showing the file's problems, once there is one. */
	private Image problemImage;

	/**
	 * Source viewer of the editor for files that are not visual designer files; it knows its editor.
	 */
	public static class OEAdaptedSourceViewer extends OESourceViewer
	{
		private final OETextEditor editor;

		public OEAdaptedSourceViewer(Composite parent, IVerticalRuler verticalRuler,
				IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles,
				BracketMatcher bracketMatcher, OETextEditor editor)
		{
			super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles, bracketMatcher);
			this.editor = editor;
		}

		/**
		 * @return the editor owning this viewer
		 */
		public OETextEditor getEditor()
		{
			return editor;
		}
	}

	@Override
	protected void initializeEditor()
	{
		super.initializeEditor();
		// the configuration copies a changed bracket matching into this store: it is written to the plug-in's
		setPreferenceStore(new ChainedPreferenceStore(new IPreferenceStore[] {
				OEPlugin.getDefault().getPreferenceStore(), EditorsUI.getPreferenceStore() }) {
			@Override
			public void setValue(String name, boolean value)
			{
				OEPlugin.getDefault().getPreferenceStore().setValue(name, value);
			}
		});
		setDocumentProvider(getSharedDocumentProvider());
		setEditorContextMenuId(OETextEditorActionDefinitions.EDITOR_CONTEXT_MENU_ID);
		setRulerContextMenuId(OETextEditorActionDefinitions.EDITOR_RULER_MENU_ID);
		sourceActionDelegate = new OETextEditorActionsDataProvider(this);
		configuration = new OESourceViewerConfiguration(getPreferenceStore(), sourceActionDelegate);
		setSourceViewerConfiguration(configuration);
	}

	/**
	 * The editor's keys are bound in its own context, a child of the text editor's.
	 */
	@Override
	protected void initializeKeyBindingScopes()
	{
		setKeyBindingScopes(new String[] { OETextEditorActionDefinitions.EDITING_SCOPE });
	}

	private static synchronized OEDocumentProvider getSharedDocumentProvider()
	{
		if (sharedDocumentProvider == null)
			sharedDocumentProvider = new OEDocumentProvider();
		return sharedDocumentProvider;
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException
	{
		super.doSetInput(input);
		// the context belongs to the input
		ablContext = null;
	}

	@Override
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles)
	{
		ISourceViewer viewer = createOESourceViewer(this, parent, ruler, getOverviewRuler(),
				isOverviewRulerVisible(), styles);
		getSourceViewerDecorationSupport(viewer);
		projectionSupport = new ProjectionSupport((ProjectionViewer) viewer, getAnnotationAccess(), getSharedColors());
		projectionSupport.install();
		// folding comes on with the first document, before the reconciler (installed later, when the
		// viewer is configured) hears of it, so that its first pass finds the folding model
		viewer.addTextInputListener(new ITextInputListener()
		{
			@Override
			public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput)
			{
			}

			@Override
			public void inputDocumentChanged(IDocument oldInput, IDocument newInput)
			{
				if (oldInput == null && newInput != null)
					((ProjectionViewer) viewer).enableProjection();
			}
		});
		return viewer;
	}

	/**
	 * Creates the ABL source viewer of an editor: visual designer files get the viewer that guards
	 * generated code, other files an {@link OEAdaptedSourceViewer}.
	 */
	protected ISourceViewer createOESourceViewer(OETextEditor editor, Composite parent, IVerticalRuler ruler,
			IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles)
	{
		if (editor.isAppbuilderFile())
			return OEABTextEditorDecorator.createOEABSourceViewer(parent, ruler, overviewRuler,
					showAnnotationsOverview, styles, editor.bracketMatcher, editor);
		return new OEAdaptedSourceViewer(parent, ruler, overviewRuler, showAnnotationsOverview, styles,
				editor.bracketMatcher, editor);
	}

	@Override
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support)
	{
		support.setCharacterPairMatcher(bracketMatcher);
		support.setMatchingCharacterPainterPreferenceKeys("bracketMatching", "bracketMatchingColor"); //$NON-NLS-1$ //$NON-NLS-2$
		super.configureSourceViewerDecorationSupport(support);
	}

	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
		if (isAppbuilderFile())
		{
			abDecorator = new OEABTextEditorDecorator();
			abDecorator.install(this, viewer);
		}
		configuration.setProblemMarkerUpdater(new OEProblemMarkerUpdater(this));
		// new colours need a new presentation reconciler and highlighters, which read them once
		colorListener = event -> {
			OESourceViewer oeViewer = getOESourceViewer();
			oeViewer.uninstallPresentationReconciler();
			oeViewer.installPresentationReconciler(configuration);
			oeViewer.uninstallHighlightManager();
			oeViewer.installHighlightManager(configuration);
			oeViewer.invalidateTextPresentation();
		};
		OEPlugin.getDefault().getColorPreferences().addColorChangeListener(colorListener);
		// the outline follows the caret while its linking is on
		((IPostSelectionProvider) getSelectionProvider()).addPostSelectionChangedListener(event -> {
			if (outlinePage != null)
				synchronizeOutline();
		});
	}

	/**
	 * Creates the editor actions and registers each under its command id.
	 */
	@Override
	protected void createActions()
	{
		super.createActions();
		ResourceBundle bundle = OETextEditorMessages.getBundle();
		IOESourceEditorActionsDataProvider delegate = sourceActionDelegate;
		register(OETextEditorActionDefinitions.COMPILE_FILE, new CompileEditorFile(bundle, "CompileEditorFile.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.CHECK_SYNTAX, new CheckSyntax(bundle, "CheckSyntax.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.RUN_GUI, new RunGUI(bundle, "RunGUI.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.RUN_WEB, new RunWeb(bundle, "RunWeb.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_CONSTRUCTOR, new AddConstructor(bundle, "AddConstructor.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_STATIC_CONSTRUCTOR, new AddStaticConstructor(bundle, "AddStaticConstructor.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_CONSTRUCTOR_FROM_SUPER_CLASS, new SuperclassConstructors(bundle, "AddConstructorFromSuperClass.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_DESTRUCTOR, new AddDestructor(bundle, "AddDestructor.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_METHOD, new AddMethod(bundle, "AddMethod.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_TEST_METHOD, new AddTestMethod(bundle, "AddTestMethod.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_EVENT, new AddEvent(bundle, "AddEvent.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_OVERRIDE_IMPLEMENT_METHODS, new OverrideMethods(bundle, "AddOverrideImplementMethods.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_PROCEDURE, new AddProcedure(bundle, delegate));
		register(OETextEditorActionDefinitions.ADD_TEST_PROCEDURE, new AddTestProcedure(bundle, "AddTestProcedure.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_PROPERTY, new AddProperty(bundle, "AddProperty.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.ADD_FUNCTION, new AddFunction(bundle, delegate));
		register(OETextEditorActionDefinitions.ADD_TRIGGER, new AddTrigger(bundle, delegate));
		register(OETextEditorActionDefinitions.ADD_ANNOTATION, new AddAnnotation(bundle, "AddAnnotation.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.DEFINE_SERVICE_INTERFACE, new DefineServiceInterfaceAction(bundle, "DefineServiceInterface.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.SURROUND_CATCH_BLOCK, new SurroundWithCatchBlock(bundle, "SurroundWithCatchBlock.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.SURROUND_FINALLY_BLOCK, new SurroundWithFinallyBlock(bundle, "SurroundWithFinallyBlock.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.LISTING_NUMBER, new ListingLineNumber(bundle, "ListingLineNumber.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.TOGGLE_BREAKPOINT, new ToggleBreakpoint(bundle, "ToggleBreakpoint.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.TOGGLE_COMMENT, new ToggleComment(bundle, "ToggleComment.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.CORRECT_CASE, new OECorrectCaseAction(bundle, "CorrectCase.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.EXPAND_KEYWORDS, new ExpandKeywords(bundle, "ExpandKeywords.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.STRIP_MARKUP, new StripAppbuilder(bundle, "StripAppbuilder.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.SYNTAX_HELP, new SyntaxHelp(bundle, "SyntaxHelp.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.OPEN_DECLARATION, new OpenDeclaration(bundle, "OpenDeclaration.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.CLICK_OPEN_DECLARATION, new ClickOpenDeclaration(bundle, "ClickOpenDeclaration.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.NEXT_MEMBER, new NextMember(bundle, "NextMember.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.PREVIOUS_MEMBER, new PreviousMember(bundle, "PreviousMember.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.GOTO_MATCHING_BRACKET, new GoToMatchingBracket(bundle, "GoToMatchingBracket.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.FIX_INDENTATION, new FixIndentation(bundle, "FixIndentation.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.FIX_PROTOTYPES, new FixFunctionPrototypes(bundle, "FixPrototypes.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.QUICK_OUTLINE, new QuickOutline(bundle, "QuickOutline.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.RENAME, new RenameAction(bundle, "Rename.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.REFERENCES, new References(bundle, "References.", delegate)); //$NON-NLS-1$
		register(OETextEditorActionDefinitions.CODE_2_MODEL, new Code2Model(bundle, "Code2Model.", delegate)); //$NON-NLS-1$
	}

	private void register(String commandId, IAction action)
	{
		action.setActionDefinitionId(commandId);
		setAction(commandId, action);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter)
	{
		if (IContentOutlinePage.class.equals(adapter))
		{
			if (outlinePage == null && getOESourceViewer() != null)
			{
				outlinePage = new ABLOutlinePage(this);
				// a node chosen in the outline is shown as the quick outline shows it
				outlinePage.addPostSelectionChangedListener(event -> {
					Object node = ((IStructuredSelection) event.getSelection()).getFirstElement();
					if (node instanceof IASTNode)
						getOESourceViewer().getOpenDeclarationProcessor().openDeclaration((IASTNode) node);
				});
			}
			return adapter.cast(outlinePage);
		}
		if (AppbuilderSectionEditorSupport.class.equals(adapter))
			return adapter.cast(getAbSectionEditorSupport());
		if (ISourceViewer.class.equals(adapter))
			return adapter.cast(getSourceViewer());
		if (IActionRegistry.class.equals(adapter))
			return adapter.cast(this);
		return super.getAdapter(adapter);
	}

	/**
	 * Selects the outline node that holds the caret in the outline page.
	 */
	public void synchronizeOutline()
	{
		IDocument document = getDocument();
		if (outlinePage == null || document == null)
			return;
		ICompilationUnit cu = ASTManager.getASTManager().getAST(document, -1L);
		if (cu == null)
			return;
		// AST positions count from 1
		IASTNode node = cu.locateNode(getCursorOffset() + 1, 0);
		IASTNode outlineNode = node == null ? null : node.getContainingOutlineNode();
		if (outlineNode != null)
			outlinePage.queueEditorPostSelectionChanged(new StructuredSelection(outlineNode));
	}

	/**
	 * Called by the outline page when it is disposed.
	 */
	public void outlinePageClosed()
	{
		outlinePage = null;
	}

	/**
	 * @return the ABL context of the editor input, or <code>null</code> before there is an input
	 */
	public IABLContext getABLContext()
	{
		if (ablContext == null && getEditorInput() != null)
			ablContext = new ABLEditorContext(this);
		return ablContext;
	}

	/**
	 * @return the document of the editor input, or <code>null</code>
	 */
	public IDocument getDocument()
	{
		if (getDocumentProvider() == null || getEditorInput() == null)
			return null;
		return getDocumentProvider().getDocument(getEditorInput());
	}

	/**
	 * @return the source viewer of the editor
	 */
	public ISourceViewer getViewer()
	{
		return getSourceViewer();
	}

	public OESourceViewer getOESourceViewer()
	{
		return (OESourceViewer) getSourceViewer();
	}

	public OESourceViewerConfiguration getOEConfiguration()
	{
		return configuration;
	}

	public IOESourceEditorActionsDataProvider getSourceActionDelegate()
	{
		return sourceActionDelegate;
	}

	public BracketMatcher getBracketMatcher()
	{
		return bracketMatcher;
	}

	/**
	 * @return the document offset of the caret
	 */
	public int getCursorOffset()
	{
		ISourceViewer viewer = getSourceViewer();
		return widgetOffset2ModelOffset(viewer, viewer.getTextWidget().getCaretOffset());
	}

	public boolean isOverwriteMode()
	{
		return !isInInsertMode();
	}

	/**
	 * @return whether the input is a .w file written by the visual designer
	 */
	public boolean isAppbuilderFile()
	{
		IDocument document = getDocument();
		return document != null && EditorUtility.isGUIFile(getEditorInput())
				&& EditorUtility.isAppbuilderFile(document);
	}

	/**
	 * @return whether the document is an ADM file
	 */
	public boolean isADMFile()
	{
		IDocument document = getDocument();
		return document != null && EditorUtility.isADMFile(document);
	}

	public AppbuilderSectionEditorSupport getAbSectionEditorSupport()
	{
		if (abSectionEditorSupport == null)
			abSectionEditorSupport = new AppbuilderSectionEditorSupport(this);
		return abSectionEditorSupport;
	}

	public boolean isSectionEditorMode()
	{
		return sectionEditorMode;
	}

	/**
	 * Switches the section mode of a visual designer file.
	 * 
	 * @param sectionMode whether one section is shown at a time
	 * @param updateOutline whether the outline's section toggle is set to match
	 */
	public void setSectionEditorMode(boolean sectionMode, boolean updateOutline)
	{
		sectionEditorMode = sectionMode;
		if (updateOutline && outlinePage != null && isAppbuilderFile())
			outlinePage.setToggleSectionViewStatus(sectionMode);
	}

	/**
	 * Public, so that the editor supports can report the dirty state.
	 */
	@Override
	public void firePropertyChange(int property)
	{
		super.firePropertyChange(property);
	}

	/**
	 * Shows the image decorated with the file's problems as the title image.
	 */
	@Override
	public void updateImage(Image decoratedImage)
	{
		Image previous = problemImage;
		problemImage = decoratedImage;
		setTitleImage(decoratedImage);
		if (previous != null)
			previous.dispose();
	}

	/**
	 * @return the image of the editor as registered, which the problem decoration goes on
	 */
	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return PlatformUI.getWorkbench().getEditorRegistry().findEditor(getSite().getId()).getImageDescriptor();
	}

	/**
	 * @return whether the editor has been disposed
	 */
	public boolean isDispose()
	{
		return disposed;
	}

	@Override
	public void dispose()
	{
		disposed = true;
		if (abDecorator != null)
			abDecorator.uninstall();
		if (projectionSupport != null)
			projectionSupport.dispose();
		if (configuration != null)
			configuration.dispose();
		OEPlugin.getDefault().getColorPreferences().removeColorChangeListener(colorListener);
		super.dispose();
		if (problemImage != null)
			problemImage.dispose();
	}
}
