/*
 * Provides a workbench view of tabbed scratch areas for ABL code, where each tab is a SourceViewer
 * whose document comes from a text file buffer at "<state location>/<tab text>.txt".
 * createPartControl restores the tab list from a tabs-info file, or creates one default tab, and
 * then builds the actions, the current tab's undo/redo handlers, its colours and the toolbar.
 * Per-tab state sits in maps keyed by CTabItem or by tab text: the viewer, the runtime choice,
 * undo/redo handlers and decoration support. tabSelected marks the current tab. Tab text is saved
 * to disk when focus leaves the viewer, before a tab switch and before a new tab is added. dispose
 * writes the tab list and releases the per-tab resources.
 */
package com.daltelin.pdt.text.views.scratchpad;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.OEAutoEditStrategy;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;
import com.daltelin.pdt.text.views.scratchpad.actions.ABLScratchPadAction;
import com.daltelin.pdt.text.views.scratchpad.actions.ABLScratchPadAddTabAction;
import com.daltelin.pdt.text.views.scratchpad.actions.ABLScratchPadCheckSyntaxAction;
import com.daltelin.pdt.text.views.scratchpad.actions.ABLScratchPadRunAction;
import com.daltelin.pdt.text.views.scratchpad.actions.ABLScratchpadLaunchConfiguration;
import com.daltelin.pdt.text.views.scratchpad.actions.ABLScratchpadSaveAsAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.operations.OperationHistoryActionHandler;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

/**
 * The text-keyed maps and the content file names all derive from a tab's text, so a tab's text is
 * what ties its widget to its saved data.
 */
public class ABLScratchPad extends ViewPart
{
	/**
	 * Used as the first tab's text when no saved tab list exists, so that tab reads and writes
	 * "Tab 1.txt" under saveInto.
	 */
	private static final String INITIAL_TAB_NAME = "Tab 1";

	/**
	 * Starts with a slash and is appended directly to saveInto, while tab content paths are joined
	 * with File.separator instead.
	 */
	private static final String  TABS_INFO_FILE_NAME        = "/tabsInfo.txt";
	
	private IABLContext ablContext;
	
	/**
	 * Path last built by getDocument or by the close handler; each call overwrites it, so it only
	 * reflects the most recent one.
	 */
	private String preprocessFile;
	
	/**
	 * The plugin's state location, fixed when the view is constructed; tab content files and the
	 * tab list are kept under it.
	 */
	private String saveInto = OEPlugin.getDefault().getStateLocation().toOSString();
	
	private String launchType;
	
	/**
	 * Set explicitly by createNewTab and the selection listener rather than read from ctabFolder;
	 * the save, colour, adapter and preference code all act on this tab.
	 */
	private CTabItem tabSelected = null;
	
	private IAction fClearDisplayAction = null;
	
	private IAction fAddTabAction = null;

	private IAction fCheckSyntaxAction = null;
	
	private IAction launchAction = null;
	
	private IAction fSaveAsAction = null;
	
	private IAction runNewAVMAction = null;
	
	private IAction runProjectAVMAction = null;

	private ABLScratchPadAction fContentAssistantAction = null;
	
	private String SCRATCHPAD_CONTEXT = "com.daltelin.pdt.text.scratchpad.context";
	
	private IContextActivation activation;
	
	private ABLScratchPadAVMCombo avmCombo = null;
	
	private CTabFolder ctabFolder;

	/**
	 * Runtime choice per tab widget; getAVM reads it when a tab is selected, and setAVM writes it
	 * for the current tab.
	 */
	private Map<CTabItem, String> avmMap = new HashMap<CTabItem, String>();

	/**
	 * The same choice keyed by tab text; this is the copy writeToFile persists, so it has to be
	 * kept in step with avmMap for the saved list to match.
	 */
	private Map<String, String> tabsAvmMap = new HashMap<String, String>();

	/**
	 * Viewer per tab; createNewTab adds the entry before setColors and createUndoRedoActions,
	 * which look the viewer up here.
	 */
	private Map<CTabItem, SourceViewer> sourceViewerMap = new HashMap<CTabItem, SourceViewer>();
	
	protected Map<String, IAction> fGlobalActions = new HashMap<String, IAction>();
	
	protected List<String> fSelectionActions = new ArrayList<String>();
	
	/**
	 * Insertion-ordered, so writeToFile lists tabs in creation order and restoreData recreates
	 * them in that order; only the keys are read by the code here.
	 */
	private Map<String, String> tabsLocationMap = new LinkedHashMap<String, String>();

	private File f = null;

	/**
	 * Set for each created or restored tab, so after a restore it holds the last name in the saved
	 * list.
	 */
	private String tabName = null;
	
	private String CONTEXT_ID = "com.daltelin.pdt.text.ablscratchpad";
	
	/**
	 * Limits activation of the command handlers for the view's own actions to the first
	 * createActions call.
	 */
	private boolean activateHandler = true;
	
	/**
	 * Undo handler at index 0 and redo handler at index 1; they are swapped into the global slots
	 * when their tab becomes current and are disposed when it closes.
	 */
	private Map<CTabItem, OperationHistoryActionHandler[]> undoRedoMap;
	
	/**
	 * Installed on the editors preference store in createNewTab and disposed when the tab closes
	 * or the view is disposed.
	 */
	private Map<CTabItem, SourceViewerDecorationSupport> decorationSupportMap = new HashMap<CTabItem, SourceViewerDecorationSupport>();
	
	private SharedTextColors colorManager = null;
	private IPreferenceStore preferenceStore = null;
	private IEclipsePreferences preferences = null;
	
	private PreferenceChangeListener prefListener;
	
	public ABLScratchPad()
	{
		undoRedoMap = new HashMap<CTabItem, OperationHistoryActionHandler[]>();
		colorManager = OEPlugin.getDefault().getSharedTextColors();
		// Uses the platform text editor preference node, so tab colours and the current-line
		// highlight follow the editor settings; the listener added below watches the same node and
		// is removed in dispose.
		preferenceStore= new ScopedPreferenceStore( InstanceScope.INSTANCE , "org.eclipse.ui.editors"); //$NON-NLS-1$
		prefListener = new PreferenceChangeListener();
		
		preferences = InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors");
		preferences.addPreferenceChangeListener(prefListener);
	}
	
	@Override
	public void createPartControl(Composite parent) 
	{
		parent.setLayout(new GridLayout(1,false));
		ctabFolder = new CTabFolder(parent, SWT.BOTTOM);
		ctabFolder.setLayout(new GridLayout(1, true));
		ctabFolder.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		// The ABL context must exist before any tab is created, because getDocument passes it to
		// the AST build for each document.
		doSetInput(this);
		// An empty result, which is also returned when reading fails, sends control to the branch
		// that creates a single default tab.
		String tabsInfo = readFromFile();		
		
		if(tabsInfo != null && !tabsInfo.equals(""))
		{
			restoreData(tabsInfo);
		}
		else
		{
			createNewTab(INITIAL_TAB_NAME, "Shared AVM");
			storeLastTabName(INITIAL_TAB_NAME);
		}
		// Actions are created after the tabs; then the global undo/redo slots are pointed at the
		// current tab's handlers and its colours are applied.
		createActions();
		updateUndoRedoActions(getCurrentTab());
		
		setColors(getCurrentTab());
		
		// Must follow createActions because it adds those actions to the toolbar; avmCombo stays
		// null until this call, which is why createNewTab checks it.
		initializeToolBar(parent);
		// Programmatic setSelection in createNewTab does not raise SWT selection events, so this
		// listener runs only when the user picks a tab.
		ctabFolder.addSelectionListener(createSelectionListener());
		ctabFolder.addCTabFolder2Listener(createCTabFolderListener());
		
		// The scratchpad key-binding context is active while this view is opened, on top or
		// active, and it is withdrawn when the view is deactivated or closed.
		IPartService service = getSite().getService(IPartService.class);
		
		service.addPartListener(new IPartListener(){

			public void partOpened(IWorkbenchPart part) {
				
				if(part == ABLScratchPad.this)
					activateContext();
			}

			public void partDeactivated(IWorkbenchPart part) {
				if(part == ABLScratchPad.this)
				    deActivateContext();
				
			}

			public void partClosed(IWorkbenchPart part) {
				if(part == ABLScratchPad.this)
					deActivateContext();
			}

			public void partBroughtToTop(IWorkbenchPart part) {
				if(part == ABLScratchPad.this)
					activateContext();
			}

			public void partActivated(IWorkbenchPart part) {
				if(part == ABLScratchPad.this)
					activateContext();
			}
			});	
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_ID);
		
	}
	
	/**
	 * Called at startup, on tab creation and on tab switch; preference changes go through the
	 * single setters and recolour only the current tab.
	 */
	private void setColors(CTabItem currentTab) {
		setBackgroundColor(currentTab);
		setForegroundColor(currentTab);
		setSelectionBackgroundColor(currentTab);
		setSelectionForegroundColor(currentTab);
	}
	
	private void setBackgroundColor(CTabItem currentTab) {
		// When the system-default flag is set, null is passed, which SWT treats as a return to the
		// platform default colour.
		Color backgroundColor= preferenceStore.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT) 
				? null : getColor(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND);
		this.getSourceViewer(currentTab).getTextWidget().setBackground(backgroundColor);
	}
	
	private void setForegroundColor(CTabItem currentTab) {
		Color foregroundColor= preferenceStore.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT) 
				? null : getColor(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND);
		this.getSourceViewer(currentTab).getTextWidget().setForeground(foregroundColor);
	}
	
	private void setSelectionBackgroundColor(CTabItem currentTab) {
		Color selectionBGColor= preferenceStore.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT) 
				? null : getColor(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND);
		this.getSourceViewer(currentTab).getTextWidget().setSelectionBackground(selectionBGColor);
	}
	
	private void setSelectionForegroundColor(CTabItem currentTab) {
		Color selectionFGColor= preferenceStore.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT)
				? null : getColor(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND);
		this.getSourceViewer(currentTab).getTextWidget().setSelectionForeground(selectionFGColor);
	}
		
	/**
	 * Uses the stored default RGB when the key holds no user value, otherwise the user's value,
	 * and maps it to a shared colour. A key the store does not contain gives null, which the
	 * setters treat as the system default.
	 */
	private Color getColor(String colorKey) 
	{
		if( preferenceStore.contains(colorKey) ) 
		{
			RGB rgbColor = null;
			if (preferenceStore.isDefault(colorKey)) 
				rgbColor = PreferenceConverter.getDefaultColor(preferenceStore, colorKey);
			else
				rgbColor = PreferenceConverter.getColor(preferenceStore, colorKey);
			if( rgbColor != null ) 
			{
				return colorManager.getColor(rgbColor);
			}
		}
		return null;
	}
	
	/**
	 * Creates undo and redo handlers bound to the viewer's undo context and installs them as the
	 * view's global actions. When no context is found, the tab gets no handlers, and
	 * updateUndoRedoActions later leaves the previous ones in place.
	 */
	private void createUndoRedoActions(CTabItem tabItem)
	{
        IUndoContext undoContext = getUndoContext(tabItem);
        if (undoContext != null) {
                OperationHistoryActionHandler undoAction = new UndoActionHandler(getSite(), undoContext);
                PlatformUI.getWorkbench().getHelpSystem().setHelp(undoAction, IAbstractTextEditorHelpContextIds.UNDO_ACTION);
                undoAction.setActionDefinitionId(ITextEditorActionConstants.UNDO);
                setGlobalAction(ITextEditorActionConstants.UNDO, undoAction);

                OperationHistoryActionHandler redoAction = new RedoActionHandler(getSite(), undoContext);
                PlatformUI.getWorkbench().getHelpSystem().setHelp(redoAction, IAbstractTextEditorHelpContextIds.REDO_ACTION);
                redoAction.setActionDefinitionId(ITextEditorActionConstants.REDO);
                setGlobalAction(ITextEditorActionConstants.REDO, redoAction);
                
                undoRedoMap.put(tabItem, new OperationHistoryActionHandler[] {undoAction, redoAction} );
        }
	}

	/**
	 * The undo manager is set on the viewer by configure, so a context can only come back after
	 * configure has run.
	 */
	private IUndoContext getUndoContext(CTabItem tabItem)
	{
        IUndoManager undoManager = getSourceViewer(tabItem).getUndoManager();
        if (undoManager instanceof IUndoManagerExtension)
        {
                return((IUndoManagerExtension)undoManager).getUndoContext();
        }
        return(null);
	}
	
	/**
	 * Parses the format built by writeToFile: entries are split on "||" and each entry on "|" into
	 * a name and a runtime choice. "Tab 1|Shared AVM||Tab 2|X" creates "Tab 1" with "Shared AVM",
	 * then "Tab 2" with "X", and the last one becomes current.
	 */
	public void restoreData(String data)
	{
		String tabsInfo[] = data.split("\\|\\|");
		for(int i=0;i<tabsInfo.length;i++)
		{
			String tabsInfoArray[] = tabsInfo[i].split("\\|");
			String tabName = tabsInfoArray[0];
			String tabAVM = tabsInfoArray[1];
			
			createNewTab(tabName,tabAVM);
			storeLastTabName(tabName);
		}
	}
		
	/**
	 * Builds the list from tabsLocationMap keys and tabsAvmMap values: tabs "A" with "Shared AVM"
	 * and "B" with "X" give "A|Shared AVM||B|X||", and the trailing "||" is cut before writing.
	 * With no tabs the string stays empty and nothing is written, so any earlier file is left
	 * unchanged.
	 */
	public void writeToFile() throws IOException
	{
		f = new File(saveInto+TABS_INFO_FILE_NAME);
		
		try
		{
			Iterator it = tabsLocationMap.entrySet().iterator();

			String str = "";
			while (it.hasNext()) 
			{
				Map.Entry pairs = (Map.Entry)it.next();
				str =str + pairs.getKey()+ "|" + tabsAvmMap.get(pairs.getKey()) + "||";
			}
			if(!str.equals(""))
			{
				str = str.substring(0,str.length() - 2).trim();
				ScratchPadFileUtil.writeTabInfo(f,str);
			}
		}
		catch(IOException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}	
	}
		
	/**
	 * Logs a read failure and returns "" in that case.
	 */
	public String readFromFile()
	{		
		f = new File(saveInto+TABS_INFO_FILE_NAME);
		try
		{
			return ScratchPadFileUtil.readTabInfo(f);
		}
		catch(IOException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			return "";
		}
		
	}
	
	/**
	 * Saves the tab's document text to its content file; does nothing when the tab has no viewer
	 * or document, and passes write failures on to callers, which log them.
	 */
	public void writeTabFile(CTabItem cTabItem) throws IOException, BadLocationException, CoreException 
	{
		try 
		{
			// Tab content is saved beside the state location as "<tab text>.txt". The path must
			// match the one used in getDocument and close.
			File f1 = new File(saveInto + File.separator + cTabItem.getText() + ".txt");
			SourceViewer fSourceViewer = getSourceViewer(cTabItem);
			if(fSourceViewer != null && fSourceViewer.getDocument() != null)
			{
				ScratchPadFileUtil.writeToFile(f1,fSourceViewer.getDocument().get());
			}
		}
		catch(IOException e) 
		{
			throw e;
		}
	}
	
	/**
	 * The previous current tab is saved before the new one becomes current. The viewer is stored
	 * in sourceViewerMap and configured before its document is set. createUndoRedoActions and
	 * setColors run after configure because both read the viewer from the map and need the undo
	 * manager from the configuration.
	 */
	public void createNewTab(String tabName,String avmSelected)
	{
		SourceViewer fSourceViewer = null;
		CTabItem cTabItem = null;
		final ScratchpadActionsDataProvider dataProvider = new ScratchpadActionsDataProvider(this);
		// The strategy is prepended after super.configure for each listed partition type, so it
		// comes before any strategies the configuration installs.
		fSourceViewer = new SourceViewer(ctabFolder,null,SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER) {
				public void configure(SourceViewerConfiguration configuration){
					super.configure(configuration);
					OEAutoEditStrategy autoEditStrategy = new OEAutoEditStrategy(dataProvider);
					prependAutoEditStrategy(autoEditStrategy, "__dftl_partition_content_type");
					prependAutoEditStrategy(autoEditStrategy, "__progress_comment");
					prependAutoEditStrategy(autoEditStrategy, "__progress_preprocessor");
					prependAutoEditStrategy(autoEditStrategy, "__progress_include");
					prependAutoEditStrategy(autoEditStrategy, "__progress_literal");
				}
		};
		
		SourceViewerDecorationSupport decorationSupport = new SourceViewerDecorationSupport(fSourceViewer, null, null, colorManager);
		// The current-line highlight is turned on and coloured by these two editor preference
		// keys, which are read from preferenceStore when install is called.
		decorationSupport.setCursorLinePainterPreferenceKeys("currentLine", "currentLineColor");
		if (decorationSupport != null)
			decorationSupport.install(preferenceStore);
		
		cTabItem = new CTabItem(ctabFolder,SWT.CLOSE);
		cTabItem.setText(tabName);
		decorationSupportMap.put(cTabItem, decorationSupport);
		// Still the previously current tab here, because setCurrentTab runs only after this save.
		CTabItem prevTab = getCurrentTab();
		if(prevTab != null)
		{
			try 
			{
				writeTabFile(prevTab);
			} 
			catch (IOException e1) 
			{
				OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
			} catch (BadLocationException e1) {
				OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
			} catch (CoreException e1) {
				OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
			}
		}
		setCurrentTab(cTabItem);
		storeLastTabName(tabName);
		// The choice is recorded both by widget and by tab text; the text-keyed copy is the one
		// that gets persisted.
		avmMap.put(cTabItem,avmSelected);
		tabsAvmMap.put(cTabItem.getText(), avmSelected);
	
		// Only the first tab's close button is managed. It is hidden while that tab is the only
		// one and shown once a second tab exists; adding "Tab 2" next to a lone "Tab 1" makes "Tab
		// 1" closable.
		if(ctabFolder.getItemCount() == 1)
		{
			CTabItem item = ctabFolder.getItem(0);
			item.setShowClose(false);
		}
		else if(ctabFolder.getItemCount() >= 2)
		{
			CTabItem item = ctabFolder.getItem(0);
			item.setShowClose(true);
		}
		
		if(avmCombo != null)
		{
			avmCombo.setAVMSelecion(avmSelected);
		}
		
		cTabItem.setControl(fSourceViewer.getControl());
		ctabFolder.setSelection(cTabItem);
		
		fSourceViewer.getTextWidget().setFont(JFaceResources.getTextFont());
    
		OEPlugin.getDefault().getABLPartitionScanner();
	
		// This local hides the field: the viewer configuration uses the plugin's own store, while
		// decoration and colours use the editors store.
		IPreferenceStore preferenceStore =  OEPlugin.getDefault().getPreferenceStore();
		ScratchpadSouceViewerConfiguration configuration = new ScratchpadSouceViewerConfiguration(preferenceStore,this);
		configuration.setScratchpadActionDataProvider(dataProvider);
		sourceViewerMap.put(cTabItem, fSourceViewer);
		fSourceViewer.configure(configuration);
		
		fSourceViewer.setDocument(getDocument(cTabItem));
		fSourceViewer.getSelectionProvider().addSelectionChangedListener(getSelectionChangedListener());
		

		fSourceViewer.setEditable(true);
		fSourceViewer.getControl().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		fSourceViewer.getControl().setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		fSourceViewer.getControl().setFocus();
		
		// Each loss of focus writes the current tab, so text reaches disk while the view stays
		// open.
		fSourceViewer.getControl().addFocusListener(new FocusListener() 
		{
			
			@Override
			public void focusLost(FocusEvent e) {
					try 
					{
							CTabItem currentTab = getCurrentTab();
							if(currentTab != null)
							{
								writeTabFile(currentTab);
							}
	
					}
					catch(IOException e1)
					{
						OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
					}
					catch (BadLocationException e1) {
						OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
					}
					catch (CoreException e1) {
						OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
					}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		createUndoRedoActions(cTabItem);
		setColors(cTabItem);
		
		// Registering the menu with the site lets other contributions be added to it; its own
		// listener adds nothing.
		MenuManager menuMgr = new MenuManager("#PopUp");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
			}
		});
		Menu menu = menuMgr.createContextMenu(fSourceViewer.getTextWidget());
		fSourceViewer.getTextWidget().setMenu(menu);
		getSite().registerContextMenu(menuMgr, fSourceViewer
				.getSelectionProvider());

		
		// This entry is what makes writeToFile include the tab in the saved list.
		tabsLocationMap.put(cTabItem.getText(), saveInto + File.separator + cTabItem.getText());
	}
	
	/**
	 * Keeps the last activation token so deActivateContext can withdraw it; each call replaces the
	 * stored token.
	 */
	private void activateContext()
	{
	      IContextService contextService = getSite().getService(IContextService.class);
	      activation = contextService.activateContext(SCRATCHPAD_CONTEXT);
	 }
	 
	 private void deActivateContext()
	 {
		 IContextService contextService = getSite().getService(IContextService.class);
	     contextService.deactivateContext(activation);
	 }
	  
	
	private SelectionAdapter createSelectionListener()
	{
		return new SelectionAdapter()
		{			
			// Saves the tab being left, then switches the current tab, the undo/redo handlers, the
			// colours and the combo to the selected tab, and copies that tab's choice into the
			// persisted map.
			public void widgetSelected(SelectionEvent event)
			{
				CTabItem prevTab = getCurrentTab();
				if(prevTab != null)
				{
					try 
					{
						writeTabFile(prevTab);
					} 
					catch (IOException e) 
					{
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					} 
					catch (BadLocationException e) {
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					} 
					catch (CoreException e) {
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					}
				}
				
				CTabItem cTabItem = ctabFolder.getSelection();
				if( ctabFolder.getItemCount() == 1)
					cTabItem.setShowClose(false);
				
				setCurrentTab(cTabItem);
				
				updateUndoRedoActions(cTabItem);
				setColors(cTabItem);
				
				avmCombo.setAVMSelecion(getAVM(cTabItem));
				tabsAvmMap.put(cTabItem.getText(), getAVM(getCurrentTab()));
			}
		};
	}

	private void updateUndoRedoActions(CTabItem cTabItem) {
		OperationHistoryActionHandler[] undoRedoArray = undoRedoMap.get(cTabItem);
		if (undoRedoArray != null) {
			setGlobalAction(ITextEditorActionConstants.UNDO, undoRedoArray[0]);
			setGlobalAction(ITextEditorActionConstants.REDO, undoRedoArray[1]);
		}
	}

	private CTabFolder2Listener createCTabFolderListener()
	{
		return new CTabFolder2Listener()
		{
			public void showList(CTabFolderEvent event) {
			}
			
			public void restore(CTabFolderEvent event) {
			}
			
			public void minimize(CTabFolderEvent event) {
			}
			
			public void maximize(CTabFolderEvent event) {
			}
			
			// Runs before the item is removed, so the folder count still includes it. Releases the
			// tab's AST connection, drops its persisted entries, deletes its content file and
			// reverts its buffer, then disposes its decoration support and undo/redo handlers.
			public void close(CTabFolderEvent event) {
				CTabItem currentTab = (CTabItem)event.item;
				SourceViewer sourceViewer = sourceViewerMap.get(currentTab);
				IDocument iDoc = sourceViewer.getDocument();
				ASTManager.getASTManager().disconnect(iDoc);
				tabsLocationMap.remove(currentTab.getText());
				tabsAvmMap.remove(currentTab.getText());
	
				// A count of two means one tab will remain; the close button of the tab recorded
				// as current is hidden.
				if(ctabFolder.getItemCount() == 2)
				{
					CTabItem singleItem = getCurrentTab();
					singleItem.setShowClose(false);
				}
				
				preprocessFile = saveInto + File.separator + currentTab.getText() + ".txt";
				IPath path = new Path(preprocessFile);
				deleteFile(preprocessFile);
				ITextFileBuffer fileBuffer = null;
				// A CoreException from fetching or reverting the buffer is logged, and the
				// remaining cleanup still runs.
				try
				{
					fileBuffer = AnnotationUtil.getFileBuffer(path);
					fileBuffer.revert(new NullProgressMonitor());
				}
				catch (CoreException e)
				{
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				}
				
				SourceViewerDecorationSupport decorationSupport = decorationSupportMap.remove(currentTab);
				if (decorationSupport != null)
					decorationSupport.dispose();
				
				OperationHistoryActionHandler[] undoRedoArray = undoRedoMap.remove(currentTab);
				if (undoRedoArray != null) {
					undoRedoArray[0].dispose();
					undoRedoArray[1].dispose();
				}
			}
		};
	}
	
	/**
	 * A missing file is ignored, and the result of delete is not checked.
	 */
	public void deleteFile(String filePath)
	{
		File f = new File(filePath);
		if(f.exists())
			f.delete();
	}
	
	private String getAVM(CTabItem tabSelected)
	{
		return avmMap.get(tabSelected);
	}
	
	/**
	 * Updates only the widget-keyed map; setTabsAVM updates the persisted copy.
	 */
	public void setAVM(String selectedAVMIndex)
	{
		avmMap.put(getCurrentTab(),selectedAVMIndex);
	}
	
	public void storeLastTabName(String tabName)
	{
		this.tabName = tabName;
	}
	
	public String getLastTabName()
	{
		return this.tabName;
	}
	
	public void setTabsAVM(String selectedAVMIndex)
	{
		tabsAvmMap.put(getCurrentTab().getText(),selectedAVMIndex);
	}
	
	public void setCurrentTab(CTabItem tabSelected)
	{
		this.tabSelected = tabSelected;
	}
	
	public CTabItem getCurrentTab()
	{
		return this.tabSelected;
	}
	
	public SourceViewer getSourceViewer(CTabItem cTabItem)
	{
		return sourceViewerMap.get(cTabItem);
	}
	
	/**
	 * The tab list is written first, while the text-keyed maps still hold every open tab, and then
	 * each tab's document is disconnected from the AST manager. An IOException here skips the
	 * disconnect loop but not the handler, decoration and listener cleanup that follows.
	 */
	public void dispose() 
	{
		try
		{
			writeToFile();
			Iterator<Map.Entry<CTabItem, SourceViewer>> entries = sourceViewerMap.entrySet().iterator();
			while (entries.hasNext()) 
			{
			    Map.Entry<CTabItem, SourceViewer> entry = entries.next();
			    SourceViewer sourceViewer = entry.getValue();
			    IDocument iDoc = sourceViewer.getDocument();
			    ASTManager.getASTManager().disconnect(iDoc);
			}
		}
		catch(IOException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		for (Map.Entry<CTabItem, OperationHistoryActionHandler[]> undoRedoEntry : undoRedoMap.entrySet())
		{
			undoRedoEntry.getValue()[0].dispose();
			undoRedoEntry.getValue()[1].dispose();
		}
		undoRedoMap.clear();
		for (SourceViewerDecorationSupport decorationSupport : decorationSupportMap.values())
		{
			decorationSupport.dispose();
		}
		decorationSupportMap.clear();
		// Stops colour updates once the view is gone.
		preferences.removePreferenceChangeListener(prefListener);
		// the project list stops listening to the project manager with the view
		avmCombo.dispose();
		super.dispose();
	}
	
	/**
	 * Builds the menu for the current tab from the actions made in createActions; nothing is added
	 * when the current viewer has no document.
	 */
	protected void fillContextMenu(IMenuManager menu) {

		if ( sourceViewerMap.get(getCurrentTab()).getDocument() == null ) {
			return;
		}

		menu.add(new Separator("evaluationGroup"));
		menu.add(new Separator());
		
		menu.add(fAddTabAction);
		menu.add(fGlobalActions.get(ActionFactory.CUT.getId()));
		menu.add(fGlobalActions.get(ActionFactory.COPY.getId()));
		menu.add(fGlobalActions.get(ActionFactory.PASTE.getId()));
		menu.add(fGlobalActions.get(ActionFactory.SELECT_ALL.getId()));
		menu.add(fClearDisplayAction);
		menu.add(new Separator());
		menu.add(fCheckSyntaxAction);
		MenuManager subMenu = new MenuManager("Run", SharedImages.getImageDescriptor("icons/16/run_exc.gif"), null);
		subMenu.add(runNewAVMAction);
		subMenu.add(runProjectAVMAction);
		menu.add(subMenu);
		menu.add(fSaveAsAction);
		
		menu.add(new Separator("additions"));
	}

	
	/**
	 * Cut and copy start disabled and are refreshed, along with paste, on each selection change
	 * through fSelectionActions. Content assist runs through a handler activated for the platform
	 * proposals command id.
	 */
	protected void createActions()
	{
		fCheckSyntaxAction = new ABLScratchPadCheckSyntaxAction(this);
		fCheckSyntaxAction.setActionDefinitionId("com.daltelin.pdt.text.scratchpad.checksyntaxaction");
		
		fAddTabAction = new ABLScratchPadAddTabAction(this);
		fAddTabAction.setActionDefinitionId("com.daltelin.pdt.text.scratchpad.addtabaction");
		
		fClearDisplayAction = new ABLScratchpadClearView(this);
		fClearDisplayAction.setActionDefinitionId("com.daltelin.pdt.text.scratchpad.clearaction");
		
		runNewAVMAction = new ABLScratchPadRunAction("Start New AVM");
		runNewAVMAction.setActionDefinitionId("com.daltelin.pdt.text.scratchpad.runaction1");
		runNewAVMAction.setText("Start New AVM");
		
		runProjectAVMAction = new ABLScratchPadRunAction("Use Project Runtime");
		runProjectAVMAction.setActionDefinitionId("com.daltelin.pdt.text.scratchpad.runaction");
		runProjectAVMAction.setText("Use Project Runtime");
		
		fSaveAsAction = new ABLScratchpadSaveAsAction(this);

		IAction action;
		action = new ABLScratchPadAction(this,this,SourceViewer.CUT);
		action.setText("Cut");
		action.setEnabled(false);
		action.setActionDefinitionId(ActionFactory.CUT.getCommandId());
		action.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
		setGlobalAction(ActionFactory.CUT.getId(), action);
	
		action = new ABLScratchPadAction(this, this, SourceViewer.COPY);
		action.setText("Copy");
		action.setEnabled(false);
		action.setActionDefinitionId(ActionFactory.COPY.getCommandId());
		action.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		setGlobalAction(ActionFactory.COPY.getId(), action);
	
		action = new ABLScratchPadAction(this, this, SourceViewer.PASTE);
		action.setText("Paste");
		action.setActionDefinitionId(ActionFactory.PASTE.getCommandId());
		action.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		setGlobalAction(ActionFactory.PASTE.getId(), action);
	
		action = new ABLScratchPadAction(this, this, SourceViewer.SELECT_ALL);
		action.setText("Select all");
		action.setActionDefinitionId(ActionFactory.SELECT_ALL.getCommandId());
		setGlobalAction(ActionFactory.SELECT_ALL.getId(),action);

		fContentAssistantAction = new ABLScratchPadAction(this, this, SourceViewer.CONTENTASSIST_PROPOSALS);
		fContentAssistantAction.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals");
		
		getViewSite().getActionBars().updateActionBars();
		IHandler handler = new AbstractHandler()
		{
				public Object execute(ExecutionEvent event) throws ExecutionException {

					fContentAssistantAction.run();
					return null;
				}
		};
		IHandlerService handlerService = getSite().getService(IHandlerService.class);
		handlerService.activateHandler("org.eclipse.ui.edit.text.contentAssist.proposals", handler);
	    
	    fSelectionActions.add(ActionFactory.CUT.getId());
		fSelectionActions.add(ActionFactory.COPY.getId());
		fSelectionActions.add(ActionFactory.PASTE.getId());
		
		// activateHandler is cleared after the first pass, so later calls skip this block.
		if(activateHandler)
		{
		   handlerService.activateHandler(fAddTabAction.getActionDefinitionId(), new ActionHandler(fAddTabAction));
		   handlerService.activateHandler(fClearDisplayAction.getActionDefinitionId(), new ActionHandler(fClearDisplayAction));
		   handlerService.activateHandler(fCheckSyntaxAction.getActionDefinitionId(), new ActionHandler(fCheckSyntaxAction));
		   handlerService.activateHandler(runNewAVMAction.getActionDefinitionId(), new ActionHandler(runNewAVMAction));
		   handlerService.activateHandler(runProjectAVMAction.getActionDefinitionId(), new ActionHandler(runProjectAVMAction));
		   handlerService.activateHandler(fSaveAsAction.getActionDefinitionId(), new ActionHandler(fSaveAsAction));
		   activateHandler = false;
		}
	}
	
	/**
	 * Records the action so updateAction can find it by id, and sets it as the handler for the
	 * matching global action slot.
	 */
	protected void setGlobalAction(String actionID, IAction action) {
		IActionBars actionBars = getViewSite().getActionBars();
		fGlobalActions.put(actionID, action);
		actionBars.setGlobalActionHandler(actionID, action);	
	}
	
	
	/**
	 * Creates the combo and the launch action, then adds the toolbar items in display order.
	 */
	private void initializeToolBar(Composite parent) {
		avmCombo = new ABLScratchPadAVMCombo(this);
		new ABLScratchPadRunAction(this);
		launchAction = new ABLScratchpadLaunchConfiguration(this);
		
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		tbm.add(new Separator("evaluationGroup"));
		tbm.add(fAddTabAction);
		tbm.add(fCheckSyntaxAction);
		tbm.add(launchAction);
		tbm.add(fSaveAsAction);
		tbm.add(fClearDisplayAction);
		
		tbm.add(avmCombo);
		getViewSite().getActionBars().updateActionBars();
	}
	
	/**
	 * Returns "" until initializeToolBar has created the combo.
	 */
	public String getSelectedProjectName()
	{
		if(avmCombo != null)
		   return avmCombo.getSelectedProject();
		else
		   return "";
	}
	
	/**
	 * Sets the ABL context for evaluations.
	 *
	 * @param view the view the context is created for
	 */
	public void doSetInput(ABLScratchPad view) {
		ablContext = new ABLViewContext(view);
	}

	/**
	 * Returns the ABL context for evaluation.
	 *
	 * @return the ABL context. The result can be <code>null</code> if none is set.
	 */
	public IABLContext getABLContext() {
		return ablContext;
	}
	
	/**
	 * Opens the tab's buffer at "<saveInto>/<tab text>.txt", sets its encoding, and installs an
	 * ABL FastPartitioner both as the default partitioner and under "__abl_partitioning". syncExec
	 * runs that setup on the UI thread and waits, so the document is partitioned before the AST is
	 * built with the view's context. The document then stays connected to the AST manager until
	 * the tab closes or the view is disposed. Returns null after logging when the buffer cannot be
	 * obtained.
	 */
	public IDocument getDocument(CTabItem cTabItem)
	{
		preprocessFile = saveInto + File.separator + cTabItem.getText() + ".txt";
		IPath path = new Path(preprocessFile);
		ITextFileBuffer fileBuffer = null;
		try
		{
			fileBuffer = AnnotationUtil.getFileBuffer(path);
			fileBuffer.setEncoding(ScratchPadFileUtil.getEncoding());
		}
		catch(CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			return null;
		}
		// getFileBuffer succeeded here, so fileBuffer holds the tab's buffer.
		final AbstractDocument iDoc = (AbstractDocument)fileBuffer.getDocument();
		final IDocumentPartitioner idp = new FastPartitioner(
				OEPlugin.getDefault().getABLPartitionScanner(), ABLPartitionScanner.ABL_PARTITION_TYPES);
		
		Display.getDefault().syncExec( new Runnable() {
			public void run()
			{
				idp.connect(iDoc);
				iDoc.setDocumentPartitioner(idp);
				iDoc.setDocumentPartitioner("__abl_partitioning", idp);
			}
		} );
		
		if( iDoc != null )
		{
			ASTManager.getASTManager().createAST(iDoc, getABLContext(), new NullProgressMonitor(), 0);
			ASTManager.getASTManager().connect(iDoc);
		}
		
		return iDoc;
	}

	/**
	 * Shared by every viewer: any selection change refreshes the cut, copy and paste actions.
	 */
	protected final ISelectionChangedListener getSelectionChangedListener() {
		return new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelectionDependentActions();
			}
		};
	}
	
	/**
	 * Updates all selection dependent actions.
	 */
	protected void updateSelectionDependentActions() {
		Iterator iterator = fSelectionActions.iterator();
		while (iterator.hasNext())
			updateAction((String)iterator.next());
	}
	
	/**
	 * Updates the specified selection dependent action.
	 */
	protected void updateAction(String actionId) {
		IAction action = fGlobalActions.get(actionId);
		if (action instanceof IUpdate) {
			((IUpdate) action).update();
		}
	}
	
	/**
	 * Routes text-operation, find/replace and viewer requests to the current tab's viewer, so
	 * global edit commands act on the tab that is shown.
	 */
	public Object getAdapter(Class required) {
		if (ITextOperationTarget.class.equals(required)) {
			return sourceViewerMap.get(getCurrentTab()).getTextOperationTarget();
		}

		if (IFindReplaceTarget.class.equals(required)) {
			return sourceViewerMap.get(getCurrentTab()).getFindReplaceTarget();
		}

		if (ITextViewer.class.equals(required) || ISourceViewer.class.equals(required)) {
			return sourceViewerMap.get(getCurrentTab());
		}

		return super.getAdapter(required);
	}
	/**
	 * Captures the selection before the refresh and sets it again afterwards; nothing happens when
	 * the current tab has no viewer.
	 */
	public void updateView() 
	{
		SourceViewer sourceViewer = sourceViewerMap.get(getCurrentTab());
		if( sourceViewer != null )
		{
			ISelection selection = sourceViewer.getSelectionProvider().getSelection();
			sourceViewer.refresh();
			if (selection != null)
				sourceViewer.setSelection(selection);
			
			sourceViewerMap.put(getCurrentTab(), sourceViewer);
		}
	}
	
	
	/**
	 * Nothing happens before a tab is current or while it has no viewer.
	 */
	public void setFocus()
	{
		CTabItem currentTab = getCurrentTab();
		if (currentTab != null)
		{
			SourceViewer sourceViewer = sourceViewerMap.get(currentTab);
			if(sourceViewer != null)
			{
				sourceViewer.getControl().setFocus();
			}
		}
	}

	public void setLaunchType(String launchType)
	{
		this.launchType = launchType;
	}
	
	public String getLaunchType()
	{
		return this.launchType;
	}
	
	/**
	 * Resets only the persisted choice of the current tab to "Shared AVM"; avmMap is left
	 * unchanged.
	 */
	public void updateTabsAVMMap()
	{
		tabsAvmMap.put(getCurrentTab().getText(), "Shared AVM");
	}
	
	/**
	 * Each colour key is paired with its system-default flag, and a change to either recolours
	 * only the current tab; other tabs pick up the change through setColors when they are
	 * selected.
	 */
	private class PreferenceChangeListener implements IEclipsePreferences.IPreferenceChangeListener {
  		public void preferenceChange(final IEclipsePreferences.PreferenceChangeEvent event) {
  			if( event.getKey().equals(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND) ||
  				event.getKey().equals(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT)) {
  				setBackgroundColor(getCurrentTab());
  			} else if (event.getKey().equals(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND) ||
  				event.getKey().equals(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT)) {
  				setForegroundColor(getCurrentTab());
  			} else if (event.getKey().equals(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND) ||
  				event.getKey().equals(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT)) {
  				setSelectionBackgroundColor(getCurrentTab());
  			} else if (event.getKey().equals(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND) ||
  				event.getKey().equals(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT)) {
  				setSelectionForegroundColor(getCurrentTab());
  			}
  		}
  	}
}
