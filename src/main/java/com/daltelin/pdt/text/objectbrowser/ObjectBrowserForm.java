/*
 * Builds a three-pane browser inside an SWT composite. The left pane has a search row above an
 * element tree, and the right pane splits into a member tree above an HTML documentation view.
 * Selecting a single element in the left tree loads its members and documentation, and selecting a
 * member updates the documentation. A search swaps the left tree's input for an
 * ObjectBrowserResult, and clearing it restores the saved input, expansion and selection. Each
 * selection change is appended to a bounded linked history that back() and forward() replay with
 * recording switched off. Both trees' state is mirrored into the ObjectBrowserManager singleton,
 * and the focus, selection and menu handlers rely on the view passed to setView and on the
 * providers set by intializeForm.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.otm.EventInfo;
import com.daltelin.core.otm.MethodInfo;
import com.daltelin.core.otm.OBLibraryInfo;
import com.daltelin.core.otm.OBProjectInfo;
import com.daltelin.core.otm.OBTypeInfo;
import com.daltelin.core.otm.OTM;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.core.otm.PropertyInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.project.objectbrowser.ObjectBrowserManager;
import com.daltelin.pdt.project.objectbrowser.ObjectBrowserResult;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Create the form for a composite widget.
 * 
 * To use this composite widget, simply instantiate it as follows:
 * <pre>
 *  ObjectBrowserForm form = new ObjectBrowserForm(parent, SWT.NULL);
 *  form.intializeForm();
 * </pre>
 * 
 */
public class ObjectBrowserForm
    extends Composite
{
    
    /**
     * Fallback history capacity, used when the plugin property is absent, cannot be parsed, or is
     * zero or negative. It bounds how far ClassBrowserHistory keeps older nodes.
     */
    private static final int DEFAULT_HISTORY_SIZE = 50;
    
    /**
     * Wait cursor shown on the workbench shell while a search runs. It is created once per form on
     * the default display and released by the dispose listener in the constructor.
     */
    private Cursor _busyCursor = new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);

    /**
     * Passed as a GridData width hint, so the grid layout sizes the search buttons from this value
     * rather than from the earlier setSize call.
     */
    private final static int BUTTON_WIDTH = 20; // Small width for buttons

    /**
     * Height hint paired with BUTTON_WIDTH for both search buttons.
     */
    private final static int BUTTON_HEIGHT = 20; // Small height for buttons

    /**
     * Default visibility filters for the member pane. The matching filter actions are created
     * already checked.
     */
    public static final boolean DEFAULT_SHOW_PUBLIC_MEMBERS = true;

    public static final boolean DEFAULT_SHOW_PACKAGE_PROTECTED_MEMBERS = true;

    public static final boolean DEFAULT_SHOW_PROTECTED_MEMBERS = true;
    
    public static final boolean DEFAULT_SHOW_PACKAGE_PRIVATE_MEMBERS = true;

    /**
     * Handed to the member-pane content provider in intializeForm.
     */
    public static final boolean DEFAULT_SHOW_INHERITED_MEMBERS =  true;

    /**
     * Produces the HTML that browser1 shows for the element selected in either tree.
     */
    private OBDocumentationRenderer docRenderer = new OBDocumentationRenderer();

    /**
     * Builds the whole widget tree, registers cleanup, then reads the history capacity, so
     * m_historySize is set before the first history node can be added.
     */
    public ObjectBrowserForm(Composite parent, int style)
    {
        // The widget tree must exist before the dispose listener runs, because the listener reads
        // the images of both search buttons.
        super(parent, style);
        
        createForm();
        
        // Closing the view disposes the form with its parent, which does not call dispose() on
        // the form, so the cursor and the button images are released by a dispose listener.
        addDisposeListener(e -> {
            // The cursor and both images were created by this form, so the form owns them and
            // frees them here.
            _busyCursor.dispose();
            if (btnSearch.getImage() != null)
                btnSearch.getImage().dispose();
            if (btnClearSearch.getImage() != null)
                btnClearSearch.getImage().dispose();
        });
        
        try
        {
            // Reads the history capacity from the plugin properties. Any exception from the lookup
            // leaves m_historySize at 0, which the check below replaces.
            String str = CorePdtUtil.getPluginProperty("com.daltelin.pdt.text", "classbrowser.history.size");
            if (str != null)
            {
                try
                {
                    // For example, "20" gives a capacity of 20, while "abc" throws
                    // NumberFormatException and leaves the field at 0.
                    m_historySize = Integer.parseInt(str);
                }
                catch(NumberFormatException e)
                {
                    // if number can't be parsed, it's not set.
                }
            }
        }
        catch(Exception e)
        {
            // don't set anything if it fails, just use default.
        }
        // Covers the unset, unparsable and non-positive cases together. For example, a property
        // value of "-5" ends up as 50.
        if (m_historySize <= 0)
            m_historySize = DEFAULT_HISTORY_SIZE;
    }

    /**
     * Root child of the form. It holds sashForm1 and fills the form through its GridData.
     */
    private Composite composite1 = null;

    /**
     * Horizontal split between the search pane on the left and the member/documentation pane on
     * the right.
     */
    private SashForm sashForm1 = null;

    /**
     * Left pane with a four-column grid: the label, text field and two buttons on top, and the
     * element tree spanning all four columns below.
     */
    private Composite composite2 = null;

    /**
     * Right pane that hosts the vertical sashForm2.
     */
    private Composite composite3 = null;

    /**
     * Left tree. Other methods compare its input by type: an OBProjectInfo[] means
     * browse-by-project, and an ObjectBrowserResult means a search is showing.
     */
    private TreeViewer browserTreeViewer = null;

    /**
     * Vertical split between the member tree (composite4) and the documentation browser
     * (composite5), weighted one to one.
     */
    private SashForm sashForm2 = null;

    private Composite composite4 = null;

    private Composite composite5 = null;

    /**
     * Right-hand tree whose input is the single element selected in the left tree. It is filtered
     * by m_obContentProviderContentPane.
     */
    private TreeViewer memberTreeViewer = null;

    private Browser browser1 = null;

    /**
     * Search text. Pressing Enter in it, or clicking btnSearch, runs searchObjectBrowser with its
     * contents.
     */
    private Text text1 = null;

    private Label label1 = null;

    /**
     * Starts a search. Its image is freed by the constructor's dispose listener.
     */
    private Button btnSearch = null;

    /**
     * Restores the pre-search input. It stays disabled while no search is active.
     */
    private Button btnClearSearch = null;

    /**
     * Last left-tree input that was not a search result. resetInput goes back to it, and
     * expandAndSelect checks its type to decide how to leave search mode.
     */
    private Object m_lastInput = null;

    /**
     * Context menu of the left tree. It is emptied and refilled each time it is about to show.
     */
    private MenuManager browserPaneMenuManager;
    /**
     * Context menu of the member tree, rebuilt on every show like the left one.
     */
    private MenuManager memberPaneMenuManager;

    /**
     * The action instances are created once in createActions and re-added to the rebuilt menus. As
     * a result, the filter actions keep their checked state across menu openings.
     */
    private Action copyActionBrowserPane;
    private Action addExternalReference;
    private Action removeExternalReference;
    private Action copyActionMemberPane;
    private Action showPublicMembers;
    private Action showPackageProtectedMembers;
    private Action showProtectedMembers;
    private Action showPackagePrivateMembers;
    private Action showInheritedMembers;

    /**
     * Owning view, assigned through setView. It supplies the browse mode and receives enable calls
     * for the collapse-all, back and forward buttons.
     */
    ObjectBrowserView classBrowserView;
    
    /* Content provider for member tree viewer */
    private OBContentProvider m_obContentProviderContentPane;

    /**
     * Expanded left-tree elements saved when the input switches away from a non-search input.
     * resetInput and refresh restore them.
     */
    private Object[] m_elements = null;

    /**
     * Left-tree selection saved at the same moment as m_elements and restored alongside it.
     */
    private Object[] m_selection = null;

    /* History for this browser */
    private ClassBrowserHistory m_history = new ClassBrowserHistory();
    
    /**
     * Cleared while back() or forward() replays a node. Otherwise the selection events caused by
     * the replay would append new nodes and drop the forward chain.
     */
    private boolean m_addToHistory = true;
    
    /**
     * Trimmed text of the active search, or null when no search is active. searchObjectBrowser
     * skips a repeat of the same text in the same browse mode.
     */
    private String m_lastSearch = null;
    /**
     * Browse mode in effect when m_lastSearch ran. Changing the mode makes the same text search
     * again.
     */
    private int m_lastSearchBrowseMode = 0;
    /**
     * History capacity. It stays 0 until the constructor reads the property or applies the
     * default.
     */
    private int m_historySize = 0;
    
    /**
     * This method initializes this
     * 
     */
    private void createForm()
    {
        // Single column with no spacing or margins, so composite1 fills the form edge to edge.
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 0;
        this.setLayout(gridLayout);
        // Starts the nested build chain: composite1, sashForm1, then the left composite2 and the
        // right composite3, sashForm2, composite4 and composite5.
        createComposite1();
    }

    /**
     * This method initializes composite1
     * 
     */
    private void createComposite1()
    {
        GridLayout compositeLayout = new GridLayout();
        compositeLayout.numColumns = 1;
        compositeLayout.horizontalSpacing = 0;
        compositeLayout.marginWidth = 0;
        compositeLayout.marginHeight = 0;
        compositeLayout.verticalSpacing = 0;
        composite1 = new Composite(this, SWT.NONE);
        composite1.setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_BOTH));
        composite1.setLayout(compositeLayout);
        createSashForm1();
    }

    /**
     * This method initializes sashForm1
     * 
     */
    private void createSashForm1()
    {
        // Created without content. Its children are added by the two calls below, in order.
        sashForm1 = new SashForm(composite1, SWT.NONE);
        sashForm1.setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_BOTH));
        sashForm1.setOrientation(SWT.HORIZONTAL);
        // Sash children appear in creation order, so the search pane is created first to sit on
        // the left.
        createComposite2();
        createComposite3();
        // Setting the weights after both children exist gives the left pane one third of the width
        // and the right pane two thirds.
        sashForm1.setWeights(new int[]
        { 1, 2 });
    }

    /**
     * Adds the two buttons into the third and fourth columns of composite2's grid, after the label
     * and text field that createComposite2 has already placed.
     */
    private void createSearchButtons()
    {
        btnSearch = new Button(composite2, SWT.NONE);

        btnSearch.setSize(16, 16);
        GridData gridData = new GridData();
        gridData.widthHint = BUTTON_WIDTH;
        gridData.heightHint = BUTTON_HEIGHT;
        btnSearch.setLayoutData(gridData);
        // createImage allocates an image that belongs to this form. The constructor's dispose
        // listener frees it.
        btnSearch.setImage(OEPlugin.imageDescriptorFromPlugin("com.daltelin.pdt.text",
                "icons/pro/search.gif").createImage());
        btnSearch.setToolTipText("Search");
        btnSearch.addSelectionListener(new SelectionListener()
        {
            @Override
			public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            @Override
			public void widgetSelected(SelectionEvent e)
            {
                // Same entry point as pressing Enter in the text field. An empty or blank field
                // resets instead of searching.
                searchObjectBrowser(text1.getText());
            }
        });

        btnClearSearch = new Button(composite2, SWT.NONE);

        btnClearSearch.setSize(16, 16);
        GridData clearGridData = new GridData();
        clearGridData.widthHint = BUTTON_WIDTH;
        clearGridData.heightHint = BUTTON_HEIGHT;
        btnClearSearch.setLayoutData(clearGridData);
        btnClearSearch.setImage(OEPlugin.imageDescriptorFromPlugin("com.daltelin.pdt.text",
                "icons/pro/clearsearch.gif").createImage());
        btnClearSearch.setToolTipText("Clear Search");
        btnClearSearch.addSelectionListener(new SelectionListener()
        {
            @Override
			public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            @Override
			public void widgetSelected(SelectionEvent e)
            {
                // Returns the left tree to the input saved before the search and clears the text
                // field.
                resetInput();
            }
        });

        // Enabled by a successful search and disabled again by refresh, resetInput and
        // resetInputToBrowseByResource.
        btnClearSearch.setEnabled(false);
    }

    /**
     * This method initializes composite2
     * 
     */
    private void createComposite2()
    {
        // The actions are created first, so they already exist by the time the menu listeners
        // registered below first add them.
        createActions();
        GridLayout searchLayout = new GridLayout();
        searchLayout.horizontalSpacing = 6;
        searchLayout.marginWidth = 3;
        searchLayout.marginHeight = 3;
        // Four columns match the label, text, search button and clear button. The tree placed
        // afterwards spans all four.
        searchLayout.numColumns = 4;
        searchLayout.verticalSpacing = 6;
        composite2 = new Composite(sashForm1, SWT.NONE);
        composite2.setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_BOTH));
        composite2.setLayout(searchLayout);
        label1 = new Label(composite2, SWT.NONE);
        label1.setText("Search");
        text1 = new Text(composite2, SWT.NONE);
        text1.setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_HORIZONTAL | org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_CENTER));
        // Only key release is handled, so Enter triggers the search once per key press.
        text1.addKeyListener(new KeyListener()
        {
            @Override
			public void keyPressed(KeyEvent e)
            {
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                // Searches whenever Enter is released. An unchanged query in the same browse mode
                // returns without doing anything.
                if (e.keyCode == SWT.CR)
                {
                    searchObjectBrowser(text1.getText());
                }
            }
        });
        createSearchButtons();

        // Created after the search row, so it lands on a new grid row.
        browserTreeViewer = new TreeViewer(composite2);
        GridData treeGridData = new org.eclipse.swt.layout.GridData(
                org.eclipse.swt.layout.GridData.FILL_BOTH);
        // Spanning all four columns lets the tree take the full pane width under the search row.
        treeGridData.horizontalSpan=4;
        browserTreeViewer.getTree().setLayoutData(treeGridData);
        
        //Set context menu
        browserPaneMenuManager = new MenuManager();
        // Rebuilding the menu on each show makes its entries and enablement match the current
        // selection and browse mode.
        browserPaneMenuManager.addMenuListener(new IMenuListener()
        {

            @Override
			public void menuAboutToShow(IMenuManager manager)
            {
                setBrowserPaneMenuActions();
            }

        });
        Tree tree = browserTreeViewer.getTree();
        Menu contextMenu = browserPaneMenuManager.createContextMenu(tree);
        tree.setMenu(contextMenu);
        
        // Collapse-all is only meaningful while one of the trees has focus. Every focus change
        // also stores the current state in the manager.
        browserTreeViewer.getControl().addFocusListener(new FocusListener()
        {
            @Override
			public void focusGained(FocusEvent e)
            {
                // collapseAll() acts on whichever tree has focus, so the button is enabled here
                // and disabled again on focus loss.
                classBrowserView.enableCollapseAllButton(true);
                setPreservedInput();
            }

            @Override
			public void focusLost(FocusEvent e)
            {
                classBrowserView.enableCollapseAllButton(false);
                setPreservedInput();
            }   
        });
        
        // Drives the right-hand panes from the left tree. It records history, loads members and
        // renders documentation for a single selection.
        browserTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {

            @Override
			public void selectionChanged(SelectionChangedEvent event)
            {
                // An empty selection clears the member pane and the documentation. It returns
                // before setPreservedInput, so the manager keeps the previous state.
                if (event.getSelection().isEmpty())
                {
                    memberTreeViewer.setInput(null);
                    browser1.setText("");
                    return;
                }
                else if (event.getSelection() instanceof IStructuredSelection)
                {
                    IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                    // Only one selected element can feed the member pane. A multi-selection clears
                    // both right-hand panes.
                    if (selection.size() == 1)
                    {
                        Object element = selection.getFirstElement();
                        
                        // Add the selection to the history.
                        TreeItem[] items = browserTreeViewer.getTree().getSelection();
                        if(items.length > 0)
                            addToHistory(browserTreeViewer, element, null, null, m_lastSearch, getParentOfItem(items[0]));
                        
                        // Elements and projects get a member list and documentation. Other node
                        // kinds, such as those coming from a search result, clear the panes.
                        if (element instanceof IElementInfo || element instanceof OBProjectInfo)
                        {
                            // A null expansion list makes setMemberPaneTreeViewer expand two
                            // levels. No saved selection is passed and focus is not taken.
                            setMemberPaneTreeViewer(element, null, null, false);
                            browser1.setText(docRenderer.getHTMLDescription(element));
                        }
                        else
                        {
                            memberTreeViewer.setInput(null);
                            browser1.setText("");
                        }
                    }
                    else
                    {
                        memberTreeViewer.setInput(null);
                        browser1.setText("");
                    }
                }

                // Reached for any non-empty selection, so the manager always holds the state after
                // the latest change.
                setPreservedInput();
            }

        });
    }
    
    /**
     * Copies the left tree's input and the expansion and selection of both trees into the
     * ObjectBrowserManager singleton. resetPreservedInput accepts that same set of values to
     * rebuild the view. Nothing is copied while either viewer is still null, which
     * memberTreeViewer is until createComposite4 has run.
     */
    private void setPreservedInput()
    {
        if (browserTreeViewer != null && memberTreeViewer != null)
        {
            ObjectBrowserManager.getInstance().setLastInput(browserTreeViewer.getInput());
            ObjectBrowserManager.getInstance().setExpandedBrowserElements(
                    browserTreeViewer.getExpandedElements());
            ObjectBrowserManager.getInstance().setBrowserSelection(
                    getSelection(browserTreeViewer));
            ObjectBrowserManager.getInstance().setLastMemberElements(
                    memberTreeViewer.getExpandedElements());
            ObjectBrowserManager.getInstance().setLastMemberSelection(
                    getSelection(memberTreeViewer));
        }
    }
    
    /**
     * Each run() passes the action's current checked state to the matching show method, which
     * re-filters and rebuilds the member pane. The copy and external-resource actions delegate to
     * private handlers.
     */
    private void createActions()
    {
        copyActionBrowserPane = new Action()
        {
            @Override
            public void run()
            {
                copyActionBrowserPane();
            }
        };
        copyActionBrowserPane.setText("Copy");
        
        addExternalReference = new Action()
        {
            @Override
            public void run()
            {
                processGetExternalReferences();
            }
        };
        addExternalReference.setText("Add External Resources");    

        removeExternalReference = new Action()
        {
            @Override
            public void run()
            {
                processRemoveExternalReferences();
            }
        };
        removeExternalReference.setText("Remove External Resources");
        
        copyActionMemberPane = new Action()
        {
            @Override
            public void run()
            {
                copyActionMemberPane();
            }
        };
        copyActionMemberPane.setText("Copy");
        
        showPublicMembers = new Action()
        {
            @Override
            public void run()
            {
                showPublicMembers(isChecked());
            }
        };
        showPublicMembers.setChecked(true);
        showPublicMembers.setText("Show Public Members");
        
        showPackageProtectedMembers = new Action()
        {
            @Override
            public void run()
            {
                showPackageProtectedMembers(isChecked());
            }
        };
        showPackageProtectedMembers.setChecked(true);
        showPackageProtectedMembers.setText("Show Package-Protected Members");
        
        showProtectedMembers = new Action()
        {
            @Override
            public void run()
            {
                showProtectedMembers(isChecked());
            }
        };
        showProtectedMembers.setChecked(true);
        showProtectedMembers.setText("Show Protected Members");
        
        showPackagePrivateMembers = new Action()
        {
            @Override
            public void run()
            {
                showPackagePrivateMembers(isChecked());
            }
        };
        showPackagePrivateMembers.setChecked(true);
        showPackagePrivateMembers.setText("Show Package-Private Members");
        
        showInheritedMembers = new Action()
        {
            @Override
            public void run()
            {
                showInheritedMembers(isChecked());
            }
        };
        showInheritedMembers.setChecked(true);
        showInheritedMembers.setText("Show Inherited Members");
    }
    
    /**
     * Joins the labels from getText for every selected element with ", ". Returns null for an
     * empty or non-structured selection. For example, a library named "a" plus a package named ""
     * gives "a, (default package)".
     */
    private String getCopyTextFromSelection(ISelection selection)
    {
        String result = null;
        if (!selection.isEmpty() && selection instanceof IStructuredSelection)
        {
            StringBuffer buffer = new StringBuffer();
            IStructuredSelection sel = (IStructuredSelection)selection;
            for(Iterator iterator = sel.iterator(); iterator.hasNext(); )
            {
                Object object = iterator.next();
                // The separator is added only once the buffer has content, so the first label is
                // written without a leading comma.
                if(buffer.length() != 0)
                    buffer.append(", ");
                buffer.append(getText(object));
            }
            result = buffer.toString();
        }
        return result;
    }
    
    /**
     * Copies labels of the left-tree selection. Nothing reaches the clipboard when the selection
     * is empty.
     */
    private void copyActionBrowserPane()
    {
        String text = getCopyTextFromSelection(browserTreeViewer.getSelection());
        if (text != null)
            copyTextToClipboard(text);
    }
    
    /**
     * Has two copy formats. For a type input, output is grouped by member group. For any other
     * input, the labels are joined in selection order.
     */
    private void copyActionMemberPane()
    {
        ISelection selection = memberTreeViewer.getSelection();
        if (!selection.isEmpty() &&  selection instanceof IStructuredSelection)
        {
            if(!(memberTreeViewer.getInput() instanceof ITypeInfo))
            {
                // The member pane is showing elements from the tree of projects - packages - members.
                String text = getCopyTextFromSelection(selection);
                if (text != null)
                    copyTextToClipboard(text);
            }
            else
            {
                // The member pane is showing members of a single type, copied group by group.
                int nmembers = IMemberInfo.Group.values().length;
                // One flag and one label list per IMemberInfo.Group constant, indexed by the
                // constant's ordinal.
                boolean[] printGroup = new boolean[nmembers];
                List[] groups = new List[nmembers];
                for (int i = 0; i < groups.length; i++)
                {
                    printGroup[i] = false;
                    groups[i] = new ArrayList<String>();
                }
                
                IStructuredSelection sel = (IStructuredSelection)selection;
                for(Iterator iterator = sel.iterator(); iterator.hasNext(); )
                {
                    Object object = iterator.next();
                    // A selected group node only marks its group name for output. A selected
                    // member adds its label to the list of its own group.
                    if (object instanceof OBMemberNode)
                        printGroup[((OBMemberNode)object).getMemberGroup().ordinal()] = true;
                    else if (object instanceof IMemberInfo)
                    {
                        List<String> list = groups[((IMemberInfo)object).getMemberGroup().ordinal()];
                        String text = getText(object);
                        // A member without a label still takes a slot, as an empty string between
                        // separators.
                        if (text != null)
                            list.add(text);
                        else
                            list.add("");
                    }
                }
                StringBuffer buffer = new StringBuffer();
                // Output follows the enum order of the groups, not the order of selection. Each
                // group's name, when its node was selected, comes before its members. For example,
                // group A's node with member a1, plus member b1 of group B, gives "A, a1, b1".
                for (int i = 0; i < groups.length; i++)
                {
                    if (printGroup[i])
                    {
                        if (buffer.length() != 0)
                            buffer.append(", ");
                        buffer.append(IMemberInfo.Group.values()[i].toString());
                    }
                    List list = groups[i];
                    for(Iterator iter = list.iterator(); iter.hasNext(); )
                    {
                        String element = (String)iter.next();
                        if(buffer.length() != 0)
                            buffer.append(", ");
                        buffer.append(element);
                    }
                }
                copyTextToClipboard(buffer.toString());
            }
        }
    }
    
    /**
     * Opens a new Clipboard on the form's display for each copy, places plain text on it and
     * disposes it straight away.
     */
    private void copyTextToClipboard(String text)
    {
        Clipboard cb = new Clipboard(getDisplay());
        cb.setContents(new Object[]
        { text }, new TextTransfer[]
        { TextTransfer.getInstance() });
        cb.dispose();
    }

    /**
     * Expands to the specified element info and selects it.
     */
    private void expandAndSelect(IElementInfo elementInfo)
    {
        
        /* Disabling redraw - reduce flashing on the screen */
        browserTreeViewer.getTree().setRedraw(false);
        // Hiding the tree and suspending redraw keep the several expand and select steps from
        // flickering. The finally block restores both even if a lookup throws.
        browserTreeViewer.getTree().setVisible(false);

        //Obtain the current input to the browser tree viewer
        Object currentInput = browserTreeViewer.getInput();
        
        try
        {
            //Determine if we were in Search mode...if so, reset back to browse by search mode
            if(currentInput instanceof ObjectBrowserResult)
            {
                //Search mode
                if(m_lastInput instanceof OBProjectInfo[])
                {
                    // A search started from a project-array input goes back to browse mode 0.
                    // Otherwise the saved input is restored. currentInput was read before this
                    // reset, so after leaving search mode the explore branch below runs.
                    resetInputToBrowseByResource();                
                }
                else
                {
                    resetInput();
                }
            }
            
            //Determining if the browser tree viewer is in explore or browse mode
            if(currentInput instanceof OBProjectInfo[])
            {
                //Browse mode
                TreeItem[] treeItems = browserTreeViewer.getTree().getSelection();

                // The path to the target is built under the project that owns the current single
                // selection. If nothing or several items are selected, nothing happens.
                if (treeItems.length == 1)
                {
                    // The first segment of the ancestor path is the topmost node, the project. A
                    // selected top-level item has no ancestors, so the path is null and nothing is
                    // selected.
                    TreePath path = getParentOfItem(treeItems[0]);
                    if(path != null)
                    {
                        Object object = path.getFirstSegment();
                        if(object instanceof OBProjectInfo)
                        {
                            OBProjectInfo projectInfo = (OBProjectInfo)object;
                            
                            TreePath pathForSelection = null;
                            
                            // Each built path mirrors the tree levels: project and library; then
                            // project, library and type; then project, library, package and type.
                            // Any other element type leaves the path null.
                            switch(elementInfo.getElementType())
                            {
                                case 0: // library
                                {
                                    ILibraryInfo libraryInfo = (ILibraryInfo)elementInfo;
                                    // Libraries that OEProjectUtil.isProgressClrApi matches are
                                    // swapped for OTMManager's built-in library, because the path
                                    // must use the same library object the tree holds.
                                    if(OEProjectUtil.isProgressClrApi(libraryInfo))
                                    {
                                        //We want to map Mscorlib to Progress CLR API
                                        libraryInfo = OTMManager.getInstance().getProgressBuiltIn();
                                    }
                                    pathForSelection = 
                                    new TreePath(new Object[]{projectInfo, libraryInfo});                                    
                                    break;
                                }
                                case 4: // type directly below a library
                                {
                                    ILibraryInfo libraryInfo = elementInfo.getLibraryInfo();
                                    if(libraryInfo != null)
                                    {
                                        if(OEProjectUtil.isProgressClrApi(libraryInfo))
                                        {
                                            //We want to map Mscorlib to Progress CLR API
                                            libraryInfo = OTMManager.getInstance().getProgressBuiltIn();
                                        }
                                        pathForSelection = 
                                            new TreePath(
                                                    new Object[]{projectInfo, libraryInfo, 
                                                    elementInfo});
                                    }
                                    break;
                                }
                                case 6: // type inside a package
                                {
                                    ILibraryInfo libraryInfo = elementInfo.getLibraryInfo();  
                                    if(libraryInfo != null)
                                    {
                                        // The casts assume OB implementations here. If the type's
                                        // package name cannot be found in its library, no path is
                                        // built and the selection stays unchanged.
                                        OBLibraryInfo obLibraryInfo = (OBLibraryInfo)libraryInfo;
                                        OBTypeInfo obTypeInfo = (OBTypeInfo)elementInfo;
                                        IPackageInfo packageInfo = 
                                            obLibraryInfo.findPackageInfo(
                                                    obTypeInfo.getPackageName());
                                        if(packageInfo != null)
                                        {
                                            if(OEProjectUtil.isProgressClrApi(libraryInfo))
                                            {
                                                //We want to map Mscorlib to Progress CLR API
                                                libraryInfo = OTMManager.getInstance().getProgressBuiltIn();
                                            }
                                            pathForSelection = 
                                                new TreePath(
                                                        new Object[]{projectInfo, libraryInfo, 
                                                        packageInfo, elementInfo});
                                        }
                                    }
                                    break;
                                }
                                default:
                                {
                                    break;
                                }
                            }
                            
                            if(pathForSelection != null)
                            {
                                // Selecting the full path lets the viewer create the missing items
                                // on the way down. Passing true scrolls the target into view, and
                                // focusing the tree makes the selection visible.
                                browserTreeViewer.setSelection(new StructuredSelection(pathForSelection), true);
                                browserTreeViewer.getTree().setFocus();
                            }
                        }
                    }
                }                
            }
            else
            {
                //Explore mode
                switch(elementInfo.getElementType())
                {
                    // Explore mode cannot build a full path, so the containing nodes are expanded
                    // first and the element is selected afterwards.
                    case 4: // type directly below a library
                    {
                        ILibraryInfo libraryInfo = elementInfo.getLibraryInfo();
                        if(libraryInfo != null && libraryInfo instanceof OBLibraryInfo)
                        {
                            // Expanding the library one level creates its child items, so the type
                            // can be found by the setSelection below.
                            browserTreeViewer.expandToLevel(libraryInfo, 1);
                        }     
                        break;
                    }
                    case 6: // type inside a package
                    {
                        ILibraryInfo libraryInfo = elementInfo.getLibraryInfo();
                        if(libraryInfo != null 
                                && libraryInfo instanceof OBLibraryInfo
                                && elementInfo instanceof OBTypeInfo)
                        {
                            OBLibraryInfo obLibraryInfo = (OBLibraryInfo)libraryInfo;
                            OBTypeInfo obTypeInfo = (OBTypeInfo)elementInfo;
                            IPackageInfo packageInfo = 
                                obLibraryInfo.findPackageInfo(obTypeInfo.getPackageName());

                            // The tree lists the built-in library in place of a library this check
                            // matches, so that replacement library is the one expanded.
                            if(OEProjectUtil.isProgressClrApi(libraryInfo))
                            {
                                //Map Mscorlib the mapped library...Progress CLR API
                                ILibraryInfo progressBuiltIn = OTMManager.getInstance().getProgressBuiltIn();
                                browserTreeViewer.expandToLevel(progressBuiltIn, 1);
                            }
                            else
                            {
                                browserTreeViewer.expandToLevel(libraryInfo, 1);
                            }
                            
                            if(packageInfo != null)
                            {
                                // The package's type items are created by this expansion before
                                // the selection is applied.
                                browserTreeViewer.expandToLevel(packageInfo, 2);
                            }
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                // Selects, reveals and focuses the element. For element types not handled above,
                // the viewer can only select it if its item has already been created.
                setSelection(browserTreeViewer, new IElementInfo[]
                { elementInfo }, true);                
            }
        }
        finally
        {
            /* Enabling redraw at a single place so that the multiple changes are not shown on the screen. */
            browserTreeViewer.getTree().setVisible(true);
            browserTreeViewer.getTree().setRedraw(true);
        }
    }

    /**
     * Set the input and expand and select elements in the member view.
     * 
     * @param expandedElements elements to expand; if null the tree is expanded two levels
     */
    private void setMemberPaneTreeViewer(Object input, Object[] expandedElements,
        Object[] selection, boolean setFocus)
    {
        /* Disabling redraw - reduce flashing on the screen */
        memberTreeViewer.getTree().setRedraw(false);
        // The tree is hidden while input, expansion and selection change, and the finally block
        // shows it again.
        memberTreeViewer.getTree().setVisible(false);
        
        try
        {
            // The input is set first, so the items read next are the new top-level nodes.
            memberTreeViewer.setInput(input);

            // Only top-level items are read, and only to see whether the new input has any content
            // and which item comes first.
            TreeItem[] treeItems = memberTreeViewer.getTree().getItems();
   
            // A null list means default expansion of two levels. An empty array leaves the tree as
            // setInput built it. The show methods pass the expansion captured before re-filtering,
            // which may be empty.
            if(expandedElements == null)
                memberTreeViewer.expandToLevel(2);
            else if(expandedElements.length > 0)
                memberTreeViewer.setExpandedElements(expandedElements);
                        
            if(treeItems.length > 0)
            {
                // A saved selection, such as one captured before re-filtering, is reapplied and
                // revealed without taking focus.
                if(selection != null && selection.length != 0)
                {   
                    setSelection(memberTreeViewer, selection, false);  
                }
                else
                {
                    //Default selection is the first element
                    memberTreeViewer.getTree().setSelection(treeItems[0]);
                     ISelection sel = new StructuredSelection();
                      memberTreeViewer.setSelection(sel);
                }   
            }   
            
            // Focus is taken only on request. The show methods pass true only when the member tree
            // already had focus.
            if(setFocus)
                memberTreeViewer.getTree().setFocus();
        }
        finally
        {
            /* Enabling redraw at a single place so that the multiple changes are not shown on the screen. */
            memberTreeViewer.getTree().setVisible(true);
            memberTreeViewer.getTree().setRedraw(true);
        }

    }
    
    /**
     * Always offers Copy and Add External Resources. Copy is enabled only for a non-empty
     * selection. In browse mode 0, Remove is added only when every selected element is an
     * OBLibraryInfo, and it is enabled when at least one of them is external. For example, two
     * libraries with one external show Remove enabled, while a library plus a package hide it.
     */
    private void setBrowserPaneMenuActions()
    {
        boolean enableCopyAction = false;
        ISelection selection = browserTreeViewer.getSelection();
        browserPaneMenuManager.removeAll();
        browserPaneMenuManager.add(copyActionBrowserPane);
        browserPaneMenuManager.add(new Separator());
        browserPaneMenuManager.add(addExternalReference);
        
        if (!selection.isEmpty() &&  selection instanceof IStructuredSelection)
        {
            IStructuredSelection sel = (IStructuredSelection)browserTreeViewer.getSelection();
            
            enableCopyAction = true;
            if (classBrowserView.getBrowseMode() == 0)
            {
                //In browse mode...provide support to remove external references
                boolean addMenuOption = true;
                boolean enableMenuOption = false;
                for(Iterator iterator = sel.iterator(); iterator.hasNext(); )
                {                
                    Object object = iterator.next();
                    // One non-library element keeps Remove out of the menu entirely, so the loop
                    // stops at the first one.
                    if (!(object instanceof OBLibraryInfo))
                    {   
                        addMenuOption = false;
                        break;
                    }
                    OBLibraryInfo libraryInfo = (OBLibraryInfo)object;
                    if(libraryInfo.isExternalResource())
                    {   
                        enableMenuOption = true;
                    }
                }
                if(addMenuOption)
                {
                    browserPaneMenuManager.add(removeExternalReference);            
                    removeExternalReference.setEnabled(enableMenuOption);
                }
            }                
        }

        copyActionBrowserPane.setEnabled(enableCopyAction);
    }
    
    /**
     * Copy is always listed. The five visibility filters are added only while the pane shows a
     * single type, because they act on the type's members.
     */
    private void setMemberPaneMenuActions()
    {
        boolean enableCopyAction = false;
        ISelection selection = memberTreeViewer.getSelection();
        memberPaneMenuManager.removeAll();
        memberPaneMenuManager.add(copyActionMemberPane);
        
        if(memberTreeViewer.getInput() instanceof ITypeInfo)
        {
            memberPaneMenuManager.add(new Separator());
            memberPaneMenuManager.add(showPublicMembers);
            memberPaneMenuManager.add(showPackageProtectedMembers);
            memberPaneMenuManager.add(showProtectedMembers);
            memberPaneMenuManager.add(showPackagePrivateMembers);
            memberPaneMenuManager.add(showInheritedMembers);       
        }
 
        if (!selection.isEmpty() &&  selection instanceof IStructuredSelection)
        {
            enableCopyAction = true;
        }
        
        copyActionMemberPane.setEnabled(enableCopyAction);
    }
    
    /**
     * This method initializes composite3
     * 
     */
    private void createComposite3()
    {
        // Right-pane container. Its three-pixel margin matches the search pane's margin.
        GridLayout layout = new GridLayout();
        layout.horizontalSpacing = 0;
        layout.marginWidth = 3;
        layout.marginHeight = 3;
        layout.verticalSpacing = 0;
        composite3 = new Composite(sashForm1, SWT.NONE);
        composite3.setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_BOTH));
        composite3.setLayout(layout);
        createSashForm2();
    }

    /**
     * This method initializes sashForm2
     * 
     */
    private void createSashForm2()
    {
        // Vertical orientation stacks the member tree above the documentation browser.
        sashForm2 = new SashForm(composite3, SWT.NONE);
        sashForm2.setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_BOTH));
        sashForm2.setOrientation(SWT.VERTICAL);
        createComposite4();
        createComposite5();
        // Equal weights split the right-hand pane's height evenly between members and
        // documentation.
        sashForm2.setWeights(new int[]
        { 1, 1 });
    }

    /**
     * This method initializes composite4
     * 
     */
    private void createComposite4()
    {
        GridLayout layout = new GridLayout();
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        composite4 = new Composite(sashForm2, SWT.NONE);
        composite4.setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_BOTH));
        composite4.setLayout(layout);

        // Gets no content provider here. intializeForm installs the filtering provider later.
        memberTreeViewer = new TreeViewer(composite4);
        memberTreeViewer.getTree().setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_BOTH));
        
        memberPaneMenuManager = new MenuManager();
        // The menu is refilled on every show, so the filter entries appear only while a type is
        // the input.
        memberPaneMenuManager.addMenuListener(new IMenuListener()
        {
            
            @Override
			public void menuAboutToShow(IMenuManager manager)
            {
                setMemberPaneMenuActions();
            }
            
        });        
        Tree tree = memberTreeViewer.getTree();
        Menu contextMenu = memberPaneMenuManager.createContextMenu(tree);
        tree.setMenu(contextMenu);
        
        // Mirrors the left tree's focus handling, so collapse-all and the saved state follow
        // whichever tree has focus.
        memberTreeViewer.getControl().addFocusListener(new FocusListener()
        {
            @Override
			public void focusGained(FocusEvent e)
            {
                classBrowserView.enableCollapseAllButton(true);
                setPreservedInput();

            }

            @Override
			public void focusLost(FocusEvent e)
            {
                classBrowserView.enableCollapseAllButton(false);
                setPreservedInput();
            }   
        });

        // Shows documentation for a single selected member and records the pair of left-tree
        // element and member in history.
        memberTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {

            @Override
			public void selectionChanged(SelectionChangedEvent event)
            {
                // Clears only the documentation. The member list stays, and the manager is not
                // updated.
                if (event.getSelection().isEmpty())
                {
                    browser1.setText("");
                    return;
                }
                else if (event.getSelection() instanceof IStructuredSelection)
                {
                    IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                    if (selection.size() == 1)
                    {
                        Object element = selection.getFirstElement();
                        
                        // Add the selection to the history.
                        TreeItem[] items = browserTreeViewer.getTree().getSelection();
                        // The member is paired with the left tree's first selected item. No
                        // ancestor path is stored, so replaying this node does not expand any
                        // ancestors.
                        if(items.length > 0)
                        {
                            Object data = items[0].getData();
                            addToHistory(browserTreeViewer, data, memberTreeViewer, element, m_lastSearch,  null);
                        }
                        
                        // Other nodes, such as group headers, clear the documentation.
                        if (element instanceof IElementInfo)
                        {
                            browser1.setText(docRenderer.getHTMLDescription((IElementInfo)element));
                        }
                        else
                        {
                            browser1.setText("");
                        }
                    }
                    else
                    {
                        browser1.setText("");
                    }
                }
                setPreservedInput();
            }

        });        
    }
    
    /**
     * Walks up from the item collecting the data of each ancestor, then reverses the list, giving
     * a path from the root down to the direct parent. The item itself is left out. For example,
     * item C under B under A collects [B, A] and returns the path [A, B]. Returns null for a null
     * item, for a top-level item, or when every ancestor has null data.
     */
    private TreePath getParentOfItem(TreeItem item)
    {
        if (item == null)
            return null;
        List<Object> list = new ArrayList<Object>();
        Object[] result = null;
        while(item != null)
        {
            item = item.getParentItem();
            if(item != null)
            {
                Object data = item.getData();
                if(data != null)
                    list.add(data);
            }
        }
        
        if(list.size() > 0)
        {
            result = new Object[list.size()];
            for(int i = 0; i < list.size(); i++)
                result[i] = list.get(list.size()-i-1);
        }
        
        if(result == null || result.length == 0)
            return null;
        else
            return new TreePath(result);
    }

    /**
     * This method initializes composite5
     * 
     */
    private void createComposite5()
    {
        // The layout is set after the browser is created. The browser still gets its FILL_BOTH
        // data from this grid when layout happens.
        GridLayout layout = new GridLayout();
        layout.horizontalSpacing = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        composite5 = new Composite(sashForm2, SWT.NONE);
        composite5.setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_BOTH));
        createBrowser1();
        composite5.setLayout(layout);
    }

    /**
     * This method initializes browser1
     * 
     */
    private void createBrowser1()
    {
        // Rendering happens only through setText with HTML from docRenderer. Links in that HTML
        // come back through the location listener below.
        browser1 = new Browser(composite5, SWT.NONE);
        browser1.setLayoutData(new org.eclipse.swt.layout.GridData(
            org.eclipse.swt.layout.GridData.FILL_BOTH));
        browser1.addLocationListener(new LocationListener()
        {

            @Override
			public void changing(LocationEvent event)
            {
                // Any other location, or none, falls through unchanged, so ordinary pages load as
                // usual.
                if (event.location == null
                        || !(event.location.startsWith("model://") || event.location
                            .startsWith("helpview://")))
                {
                    return;
                }
                else if (event.location.startsWith("helpview:"))
                {
                    // This is a help link.
                    String[] paths = event.location.split("/");
                    if (paths.length == 5)
                    {
                        PlatformUI.getWorkbench().getHelpSystem().displayHelp(
                            (new HelpContext("/" + paths[3] + "/" + paths[4])));
                    }
                    event.doit = false;
                }
                // Navigation is cancelled for both handled schemes, so the rendered documentation
                // stays in place. A helpview link also reaches the model-link parsing below.
                event.doit = false;

                // The link is parsed into an element type, name and id. A null result, a negative
                // type, or an element OTMManager cannot resolve leaves the view unchanged.
                OTMUtil.LinkData data = OTMUtil.parseLinkData(event.location);
                if (data != null && data.elementType >= 0)
                {
                    IElementInfo element = OTMManager.getInstance().findElement(data.elementType,
                        data.name, data.id);
                    if (element != null)
                    {
                        // Moving the left tree's selection fires its listener, which loads
                        // members, renders documentation and records history.
                        expandAndSelect(element);
                    }
                    return;
                }
            }

            @Override
			public void changed(LocationEvent event)
            {
            }

        });
    }

    /**
     * Initialize the content providers and label providers of both tree views.
     * */
    public void intializeForm()
    {
        // Kept in a field so the show methods can change its filters later. Single-level content
        // means the member pane lists only the selected element's own members.
        m_obContentProviderContentPane = new OBContentProvider();
        m_obContentProviderContentPane.setSingleLevelContent(true);
        m_obContentProviderContentPane.setShowInheritedMembers(DEFAULT_SHOW_INHERITED_MEMBERS);
        
        /* Create label providers for both views */
        OBLabelProvider obLabelProvider = new OBLabelProvider();

        /* Content provider set for member tree viewer is the single level provider. The member tree viewer 
         * displays the members of the element that is selected in the browser tree.
         */
        browserTreeViewer.setContentProvider(new OBContentProvider());
        // The left tree gets its own unfiltered provider, and both trees share one label provider.
        browserTreeViewer.setLabelProvider(obLabelProvider);
        
        memberTreeViewer.setContentProvider(m_obContentProviderContentPane);	
	    memberTreeViewer.setLabelProvider(obLabelProvider);	
    }

    /**
     * Replaces the left tree's input and optionally restores expansion, selection and the active
     * search. For a normal current input, the state is saved into the locals and into m_elements
     * and m_selection. For a search input, only the locals are filled, and only when the search is
     * to be kept. A search input without preserveSearchMode saves nothing.
     */
    public void refresh(Object input, boolean preserveSelection, boolean preserveSearchMode)
    {
        Object[] browserExpanded = null;
        Object[] browserSelection = null;
        Object[] memberExpanded = null;
        Object[] memberSelection = null;
        Object currentInput = browserTreeViewer.getInput();
        if(currentInput != null && !(currentInput instanceof ObjectBrowserResult))
        {
            /* Save the view elements in case we need to come back to this view later. */
            browserExpanded = m_elements = browserTreeViewer.getExpandedElements();
            browserSelection = m_selection = getSelection();
            memberExpanded = memberTreeViewer.getExpandedElements();
            memberSelection = getSelection(memberTreeViewer);    
        }
        else if(currentInput instanceof ObjectBrowserResult && preserveSearchMode)
        {
            browserExpanded = browserTreeViewer.getExpandedElements();
            browserSelection = getSelection();
            memberExpanded = memberTreeViewer.getExpandedElements();
            memberSelection = getSelection(memberTreeViewer);
        }

        /* Reset the active input for the browser */
        browser1.setText("");
        
        // The member pane is emptied before the left input changes, so it never shows members of
        // an element from the old input.
        memberTreeViewer.setInput(null);

        browserTreeViewer.getTree().setRedraw(false);
        memberTreeViewer.getTree().setRedraw(false);

        try
        {
            // Only a non-search input is recorded as m_lastInput and goes through the restore
            // steps below.
            browserTreeViewer.setInput(input);
            if (input != null && !(input instanceof ObjectBrowserResult))
            {
                m_lastInput = input;
                if(preserveSearchMode)
                {    
                    //Let's search the text again...
                    String text = m_lastSearch;
                    // m_lastSearch is cleared first, so searchObjectBrowser does not skip the
                    // rerun as an unchanged query. A null stored query makes it reset instead.
                    m_lastSearch = null;
                    searchObjectBrowser(text);
                }
                
                // With the search kept, the state captured at entry is reapplied. Otherwise the
                // fields from the last non-search input are used, which may come from an earlier
                // input.
                if (preserveSelection)
                {
                    if(preserveSearchMode)
                    {
                        if(browserExpanded != null)
                        {
                            browserTreeViewer.setExpandedElements(browserExpanded);
                        }
                        
                        if(browserSelection != null && browserSelection.length > 0)
                        {
                            setSelection(browserSelection);
                            // Restoring the left selection reloads the member pane through its
                            // listener. Collapsing before re-expanding opens only the saved member
                            // nodes.
                            memberTreeViewer.collapseAll();
                            if(memberExpanded != null && memberExpanded.length > 0)
                            {
                                memberTreeViewer.setExpandedElements(memberExpanded);
                            }
                            if(memberSelection != null && memberSelection.length > 0)
                            {
                                setSelection(memberTreeViewer, memberSelection, false);
                            }          
                        }
                        else
                        {
                            // With no selection to restore, a node with a null element is
                            // recorded. Replaying it clears the left tree's selection.
                            addToHistory(browserTreeViewer, null, null, null, null,  null);
                        }
                    }
                    else
                    {
                        if(m_elements != null)
                        {
                            browserTreeViewer.setExpandedElements(m_elements);
                        }

                        if (m_selection != null && m_selection.length > 0)
                        {
                            setSelection(m_selection);
                            memberTreeViewer.collapseAll();
                            if(memberExpanded != null && memberExpanded.length > 0)
                            {
                                memberTreeViewer.setExpandedElements(memberExpanded);
                            } 
                            if(memberSelection != null && memberSelection.length > 0)
                            {
                                setSelection(memberTreeViewer, memberSelection, false);
                            }                           
                        }
                        else
                        {
                            addToHistory(browserTreeViewer, null, null, null, null,  null);
                        }
                    }
                }
            } 
        }
        finally
        {
            browserTreeViewer.getTree().setRedraw(true);
            memberTreeViewer.getTree().setRedraw(true);
            // Runs in the finally block, so the search field and clear button reset even if
            // restoring fails, unless the search is being kept.
            if(!preserveSearchMode)
            {
                m_lastSearch = null;
                text1.setText("");
                btnClearSearch.setEnabled(false);                
            }
        }
    }
    
    /**
     * Rebuilds both trees from the state setPreservedInput stores in the manager. Input is
     * replaced only when it is a different object, which avoids rebuilding the tree for the same
     * input. Member state is applied only after a left selection, because that selection reloads
     * the member pane through the listener.
     */
    void resetPreservedInput(Object input, Object[] elementsBrowserPane, Object[] elementsMemberPane,
            Object[] selectionBrowserPane, Object[] selectionMemberPane)
    {        
        //Disable redraw
        browserTreeViewer.getTree().setRedraw(false);
        memberTreeViewer.getTree().setRedraw(false);
        
        if(input != null && input != browserTreeViewer.getInput())
        {
            browserTreeViewer.setInput(input);
        }
        
        if(elementsBrowserPane != null)
        {
            browserTreeViewer.setExpandedElements(elementsBrowserPane);
        }
        
        if(selectionBrowserPane != null && selectionBrowserPane.length > 0)
        {
            setSelection(selectionBrowserPane);
            // Collapsing first ensures that only the saved member nodes end up expanded.
            memberTreeViewer.collapseAll();
            if(elementsMemberPane != null && elementsMemberPane.length > 0)
            {
                memberTreeViewer.setExpandedElements(elementsMemberPane);
            }
            if(selectionMemberPane != null && selectionMemberPane.length > 0)
            {
                setSelection(memberTreeViewer, selectionMemberPane, false);
            }          
        }

        browserTreeViewer.getTree().setRedraw(true);
        memberTreeViewer.getTree().setRedraw(true);
    }
    
    /**
     * Sets the input for browsing.
     */
    public void setInput(int mode, Object input)
    {
        // Captured before the input changes so the old state can be saved.
        Object currentInput = browserTreeViewer.getInput();

        // State is saved only when leaving a non-search input. Switching from one search result to
        // another therefore keeps the state that resetInput restores.
        if(currentInput != null && !(currentInput instanceof ObjectBrowserResult))
        {
            /* Save the view elements in case we need to come back to this view later. */
            m_elements = browserTreeViewer.getExpandedElements();
            m_selection = getSelection();
        }

        /* Reset the active input for the browser */
        browser1.setText("");
        
        // Clears the member pane so it does not keep members of an element from the previous
        // input.
        memberTreeViewer.setInput(null);

        /* Inform the label provider the mode in which is it browser 1st level or full hierarchy */
        ((OBLabelProvider)browserTreeViewer.getLabelProvider()).setMode(mode);

        // Redraw is suspended while the viewer rebuilds for the new input and resumed in the
        // finally block.
        browserTreeViewer.getTree().setRedraw(false);
        
        try
        {
            browserTreeViewer.setInput(input);
            // Search results are never stored as m_lastInput, so resetInput cannot return to one.
            if (input != null && !(input instanceof ObjectBrowserResult))
            {
                m_lastInput = input;
            } 
        }
        finally
        {
            browserTreeViewer.getTree().setRedraw(true);
        }
    }

    /**
     * Collapses the tree that has focus. When neither has it, such as after a toolbar click, the
     * left tree is collapsed.
     */
    public void collapseAll()
    {
        if(this.browserTreeViewer.getControl().isFocusControl())
            browserTreeViewer.collapseAll();
        else if(this.memberTreeViewer.getControl().isFocusControl())
            memberTreeViewer.collapseAll();
        else
            browserTreeViewer.collapseAll();
    }

    /**
     * Trims the query first. An empty query resets to the saved input, and the same query in the
     * same browse mode does nothing. For example, " foo " after "foo" is a no-op. Otherwise the
     * left tree is cleared and repainted, the search runs on the calling thread under the busy
     * cursor, the result is shown with label mode 1, and the first exact match is selected and
     * revealed.
     */
    private void searchObjectBrowser(String text)
    {
        if (text != null)
            text = text.trim();
        if (text == null || "".equals(text))
        {
            resetInput();
        }
        else
        {
            if (!text.equals(m_lastSearch) || classBrowserView.getBrowseMode() != m_lastSearchBrowseMode)
            {
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                // Clearing the tree and forcing a display update paints the empty state before the
                // search blocks the UI thread.
                setInput(1, null);
                shell.getDisplay().update();
                shell.setCursor(_busyCursor);
                ObjectBrowserResult result = ObjectBrowserManager.getInstance().search(text);
                setInput(1, result);
                
                List<IElementInfo> listOfExcatMatches = result.getExcatMatches();
                if(listOfExcatMatches != null && listOfExcatMatches.size() > 0) 
                {
                    // Selecting the match fires the left tree's listener, so its members,
                    // documentation and a history node follow.
                    browserTreeViewer.setSelection(new StructuredSelection(listOfExcatMatches.get(0)), true);
                }
                shell.setCursor(null);
                btnClearSearch.setEnabled(true);
                // The query and mode are stored only after the result is shown, so an interrupted
                // search is not treated as already done.
                m_lastSearch = text;
                m_lastSearchBrowseMode = classBrowserView.getBrowseMode();
            }
        }
    }

    /**
     * Minimal help context for displayHelp. It offers one related topic built from the link's href
     * and no description text.
     */
    class HelpContext
        implements IContext
    {
        private String url;

        public HelpContext(String url)
        {
            this.url = url;
        }

        @Override
		public IHelpResource[] getRelatedTopics()
        {
            return new IHelpResource[]
            { new OEHelpResource(url) };
        }

        @Override
		public String getText()
        {
            return null;
        }
    }

    /**
     * Help topic that uses its href as its label as well.
     */
    class OEHelpResource
        implements IHelpResource
    {
        private String url;

        public OEHelpResource(String url)
        {
            this.url = url;
        }

        @Override
		public String getHref()
        {
            return this.url;
        }

        @Override
		public String getLabel()
        {
            return url;
        }
    }

    /**
     * Leaves search mode by switching the view to browse mode 0 and clearing the query, field and
     * clear button. It does not restore m_lastInput itself.
     */
    private void resetInputToBrowseByResource()
    {
        m_lastSearch = null;
        classBrowserView.setBrowseMode(0);
        text1.setText(""); 
        btnClearSearch.setEnabled(false); 
    }
    
    /**
     * Reset the input to the last input that was set before the last search was made. 
     */
    void resetInput()
    {
        // Cleared first, so searching the same text again afterwards is not skipped as unchanged.
        m_lastSearch = null;
        // Compared by identity. When the left tree already shows the saved input, its expansion
        // and selection are left alone.
        if (m_lastInput != null && m_lastInput != browserTreeViewer.getInput())
        {
            // Label mode 0 is used when going back to the saved input. setInput does not overwrite
            // the saved state here, because the current input is a search result.
            setInput(0, m_lastInput);
            if (m_elements != null)
            {
                browserTreeViewer.setExpandedElements(m_elements);
            }
            
            if (m_selection != null)
                setSelection(m_selection);
        }
        text1.setText("");
        btnClearSearch.setEnabled(false);
    }

    /**
     * Sends focus to the left tree while it exists and is not disposed, and otherwise uses the
     * composite's default behaviour.
     */
    @Override
    public boolean setFocus()
    {
        if (browserTreeViewer != null && !browserTreeViewer.getTree().isDisposed())
        {
            return browserTreeViewer.getTree().setFocus();
        }
        return super.setFocus();
    }

    /**
     * When the first element is a library and the manager is in browse mode 1, the tree is
     * expanded two levels first, so the library items exist before selection. The selection is not
     * revealed.
     */
    public void setSelection(ISelection selection)
    {
        if(selection instanceof IStructuredSelection)
        {
            IStructuredSelection ssel = ((IStructuredSelection)selection);
            if(ssel.getFirstElement() instanceof ILibraryInfo)
            {
                if(ObjectBrowserManager.getInstance().getBrowseMode() == 1)
                    browserTreeViewer.expandToLevel(2);
            }
        }
        browserTreeViewer.setSelection(selection);
    }
    
    /**
     * Asks for external resources with a platform-specific picker. Windows uses ReferenceDialog,
     * in mode 1 when OTM.ASSEMBLY_SUPPORT is off. Linux uses a *.pl file dialog, where cancelling
     * yields an empty list. Each entry is classified and registered with the manager, and any
     * entry that fails is listed in one message.
     */
    protected void processGetExternalReferences()
    {    
        ReferenceDialog dialog = null;
        String[] references = null;
        String reference = null;
        FileDialog fileDialog = null;
        if(PlatformUtil.isWindowsPlatform())
        {
            dialog = new ReferenceDialog();
            if(!OTM.ASSEMBLY_SUPPORT)
                dialog.setMode(1);
            dialog.open();
            references = dialog.getReferences();
        }
        else if(PlatformUtil.isLinuxPlatform())
        {
            fileDialog = new FileDialog(getShell());
            fileDialog.setText("Add External Resources");
            fileDialog.setFilterExtensions(new String[] { "*.pl", });
            reference = fileDialog.open();
            if (reference != null)
            {
                references = new String[] { reference };
            }
            else
            {
                references = new String[]{};
            }
        }
        List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();
        
        List<String> invalidLibraries = new ArrayList<String>();
        
        ILibraryInfo resource = null;
        
        for (int i = 0; i < references.length; i++)
        {
            resource = null;
            // An entry with a comma, such as "A, B", is passed on as an assembly name without
            // checking the file system.
            if (references[i].indexOf(',') != -1)
            {
                /* a reference containing a comma is treated as an assembly name */
                resource = ObjectBrowserManager.getInstance().addExternalResource(
                        ILibraryInfo.Type.ASSEMBLY, references[i]);
            }
            else
            {
                File file = new File(references[i]);
                if (file.isDirectory())
                {
                    /* a directory is added as a path entry */
                    
                    resource = ObjectBrowserManager.getInstance().addExternalResource(
                            ILibraryInfo.Type.PATH_ENTRY, references[i]);
                }
                else
                {
                    IPath path = null;
                    try
                    {
                        // The canonical path is used only to read the extension. If resolving it
                        // throws, the path stays null and the entry ends up in the invalid list.
                        path = new Path(file.getCanonicalPath());
                    }
                    catch (IOException e)
                    {                       
                    }

                    String extension = null;
                    if (path != null)
                    {
                        extension = path.getFileExtension();

                        if (extension != null)
                        {
                            // The extension test ignores case, so X.DLL and lib.PL are accepted.
                            // Any other extension, or none, leaves the resource null.
                            if (extension.compareToIgnoreCase("dll") == 0
                                    || extension.compareToIgnoreCase("exe") == 0)
                            {
                                /* dll and exe files are assemblies */
                                resource = ObjectBrowserManager.getInstance().addExternalResource(
                                        ILibraryInfo.Type.ASSEMBLY, references[i]);
                            }
                            else if (extension.compareToIgnoreCase("pl") == 0)
                            {
                                /* this is a proc lib */
                                resource = ObjectBrowserManager.getInstance().addExternalResource(
                                        ILibraryInfo.Type.PROCEDURE_LIBRARY, references[i]);
                            }
                        }                        
                    }
                }
            }
            // A null resource covers both an unrecognised entry and a refusal by
            // addExternalResource. Either way the entry is reported as invalid.
            if(resource != null)
            {
                list.add(resource);
            }
            else
            {
                invalidLibraries.add(references[i]);
            }                
        }
        
        if(!invalidLibraries.isEmpty())
        {
            StringBuffer buffer = new StringBuffer();
            for(String name : invalidLibraries)
            {
                buffer.append("\t" + name + "\n");
            }          
            // The wording switches between singular and plural based on the count, and each failed
            // entry is listed on its own tab-indented line.
            OEMessageUtil.message("Add External Resources", "The following "
                    + (invalidLibraries.size() == 1 ? "file" : "files")
                    + " could not be loaded as "
                    + (invalidLibraries.size() == 1 
                       ? "a resource" : "resources")
                    + ":\n" + buffer.toString());
        }
        
        // Switches the view to browse mode 0 after adding, whether or not any entry succeeded.
        classBrowserView.setBrowseMode(0);
    }
    
    /**
     * Must be called before the trees gain focus, change selection or open a menu, because those
     * handlers call into the view.
     */
    protected void setView(ObjectBrowserView view)
    {
        this.classBrowserView = view;
    }
    
    /**
     * After confirmation, removes every selected external OBLibraryInfo through the manager and
     * switches to browse mode 0. Other selected elements are skipped. The work runs inside
     * SafeRunner, so a failure is logged to the plugin log and then handled by SafeRunnable's
     * default handling instead of propagating out of the menu action.
     */
    protected void processRemoveExternalReferences()
    {
        String msg = "Are you sure you want to remove the selected external resources?";
        boolean remove = MessageDialog.openQuestion(getShell(), "Confirm Remove External Resource", msg);
        if (remove)
        {
            SafeRunner.run(new SafeRunnable()
            {
                @Override
                public void run() throws Exception
                {
                    List<ILibraryInfo> removeFromObjectBrowserManager = new ArrayList<ILibraryInfo>();
                    List<ILibraryInfo> removeFromTreeViewer = new ArrayList<ILibraryInfo>();
                    ISelection selection = browserTreeViewer.getSelection();
                    if (!selection.isEmpty() && selection instanceof IStructuredSelection)
                    {       
                        IStructuredSelection sel = (IStructuredSelection)selection;
                        for(Iterator iterator = sel.iterator(); iterator.hasNext(); )
                        {                
                            Object object = iterator.next();
                            if (!(object instanceof OBLibraryInfo))
                                continue;
                            OBLibraryInfo libraryInfo = (OBLibraryInfo)object;
                            if(libraryInfo.isExternalResource())
                            {        
                                //Remove the external reference from the OBM
                                removeFromObjectBrowserManager.add(libraryInfo);
                                
                                //Only collect the library for the tree viewer if it is not an internal resource
                                if(!libraryInfo.isInternalResource())
                                    removeFromTreeViewer.add(libraryInfo);
                            }
                        }
                    }
                    // A single call removes all collected libraries. An empty array is passed when
                    // nothing qualified.
                    ObjectBrowserManager.getInstance().removeExternalResources(removeFromObjectBrowserManager.toArray(new ILibraryInfo[0]));
                    classBrowserView.setBrowseMode(0);
                }
                
                @Override
                public void handleException(Throwable e)
                {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                    super.handleException(e);
                }
            });         
        }
    }
    
    /**
     * Chooses a label by runtime type, checking the specific event, method and property types
     * before the general IMemberInfo and IElementInfo, so an object matching several gets the
     * first matching label. An empty package name becomes "(default package)", methods use their
     * signature with all three flags false, and properties append the property signature to the
     * short name. Unrecognised objects give null.
     */
    private String getText(Object element)
    {
        if(element instanceof ILibraryInfo)
        {
            ILibraryInfo library = (ILibraryInfo)element;
            return library.getName();
        }
        else if(element instanceof OBProjectInfo)
        {
            OBProjectInfo projectInfo = (OBProjectInfo)element;
            return projectInfo.getName();
        }
        else if(element instanceof OBMemberNode)
        {
            return ((OBMemberNode)element).getMemberGroup().toString();
        }
        else if(element instanceof IPackageInfo)
        {
            IPackageInfo packageInfo = (IPackageInfo)element;
            if("".equals(packageInfo.getName()))
                return "(default package)";
            else
                return packageInfo.getName();
        }
        else if(element instanceof ITypeInfo)
        {
            return ((ITypeInfo)element).getName();
        }
        else if(element instanceof EventInfo)
        {
            EventInfo obMember = (EventInfo)element;
            return obMember.getShortName();
        }
        else if(element instanceof MethodInfo)
        {
            MethodInfo obMember = (MethodInfo)element;
            return obMember.getSignature(false, false, false);
        }
        else if(element instanceof PropertyInfo)
        {
            PropertyInfo obMember = (PropertyInfo)element;
            return obMember.getShortName()  + obMember.getPropertySignature(false, false, false);
        }
        else if(element instanceof IMemberInfo)
        {
            IMemberInfo obMember = (IMemberInfo)element;
            return obMember.getShortName();
        }
        else if(element instanceof IElementInfo)
        {
            IElementInfo el = (IElementInfo)element;
            return el.getName();
        }
        return null;
    }
    
    /**
     * Captures expansion, selection and focus before changing the filter, because re-setting the
     * input rebuilds the tree. setMemberPaneTreeViewer then reapplies them. An empty expansion
     * leaves the rebuilt tree collapsed instead of expanding two levels.
     */
    public void showPublicMembers(boolean flag)
    {   
        Object[] expandedElements = memberTreeViewer.getExpandedElements();
        Object[] selection = getSelection(memberTreeViewer);
        boolean hasFocus = memberTreeViewer.getTree().isFocusControl();

        m_obContentProviderContentPane.setShowPublicMembers(flag);

        Object currentInput = memberTreeViewer.getInput();
        setMemberPaneTreeViewer(currentInput, expandedElements, selection, hasFocus);
    }
    
    /**
     * Follows the same capture, filter and rebuild sequence as showPublicMembers, using the
     * package-protected filter.
     */
    public void showPackageProtectedMembers(boolean flag)
    {
        Object[] expandedElements = memberTreeViewer.getExpandedElements();
        Object[] selection = getSelection(memberTreeViewer);
        boolean hasFocus = memberTreeViewer.getTree().isFocusControl();
        
        m_obContentProviderContentPane.setShowPackageProtectedMembers(flag);
 
        Object currentInput = memberTreeViewer.getInput();
        setMemberPaneTreeViewer(currentInput, expandedElements, selection, hasFocus);
    }
    
    /**
     * Follows the same capture, filter and rebuild sequence, using the protected-member filter.
     */
    public void showProtectedMembers(boolean flag)
    {
        Object[] expandedElements = memberTreeViewer.getExpandedElements();
        Object[] selection = getSelection(memberTreeViewer);
        boolean hasFocus = memberTreeViewer.getTree().isFocusControl();
        
        m_obContentProviderContentPane.setShowProtectedMembers(flag);

        Object currentInput = memberTreeViewer.getInput();
        setMemberPaneTreeViewer(currentInput, expandedElements, selection, hasFocus);
    }
    
    /**
     * Follows the same capture, filter and rebuild sequence, using the package-private filter.
     */
    public void showPackagePrivateMembers(boolean flag)
    {
        Object[] expandedElements = memberTreeViewer.getExpandedElements();
        Object[] selection = getSelection(memberTreeViewer);
        boolean hasFocus = memberTreeViewer.getTree().isFocusControl();

        m_obContentProviderContentPane.setShowPackagePrivateMembers(flag);
        
        Object currentInput = memberTreeViewer.getInput();
        setMemberPaneTreeViewer(currentInput, expandedElements, selection, hasFocus);
    }
    
    /**
     * Follows the same sequence, toggling whether inherited members appear in the member pane.
     */
    public void showInheritedMembers(boolean flag)
    {
        Object[] expandedElements = memberTreeViewer.getExpandedElements();
        Object[] selection = getSelection(memberTreeViewer);
        boolean hasFocus = memberTreeViewer.getTree().isFocusControl();
        
        m_obContentProviderContentPane.setShowInheritedMembers(flag);
        
        Object currentInput = memberTreeViewer.getInput();
        setMemberPaneTreeViewer(currentInput, expandedElements, selection,
                hasFocus);
    }

    /**
     * Returns the same action instances used in the member-pane menu, so a toggle made through
     * either place shares one checked state.
     */
    public IAction[] getGlobalActions()
    {
        return new Action[]
        {showPublicMembers, showPackageProtectedMembers, showProtectedMembers, 
                showPackagePrivateMembers, showInheritedMembers};
    }
    
    /**
     * Returns the left tree's selection in the array form used for history and manager state.
     */
    public Object[] getSelection()
    {
        return getSelection(browserTreeViewer);
    }
    
    /**
     * Copies the selection into an array in iteration order. A selection that is empty or not
     * structured gives an empty array, never null.
     */
    public Object[] getSelection(TreeViewer treeViewer)
    {
        ISelection selection = treeViewer.getSelection();     
        if (!selection.isEmpty() && selection instanceof IStructuredSelection)
        {       
            List<Object> list = new ArrayList<Object>();
            IStructuredSelection sel = (IStructuredSelection)selection;
            for(Iterator iterator = sel.iterator(); iterator.hasNext(); )
            {
                list.add(iterator.next());
            }
            return list.toArray(new Object[list.size()]);
        }
        return new Object[0];
    }
    
    /**
     * Selects and reveals in the left tree without taking focus. An empty array clears the
     * selection.
     */
    public void setSelection(Object[] selection)
    {
        ISelection sel = new StructuredSelection(selection);
        browserTreeViewer.setSelection(sel, true);
    }
    
    /**
     * Selects and reveals in the given tree, and moves focus there only on request.
     */
    public void setSelection(TreeViewer tree, Object[] selection, boolean setFocus)
    {
        ISelection sel = new StructuredSelection(selection);
        tree.setSelection(sel, true);
        if(setFocus)
            tree.getTree().setFocus();
    }

    /**
     * Replays one history node. It switches the browse mode if needed and reruns the recorded
     * search, where null resets and an unchanged query is a no-op. It then selects element1 after
     * expanding its ancestor path, and finally selects element2 in the second tree or focuses the
     * first. Redraw of both trees is suspended throughout and restored in the finally block.
     */
    public void setSelection(
            TreeViewer tree1, Object element1, 
            TreeViewer tree2, Object element2,
            String searchText,
            int browseMode,
            TreePath path)
    {        
        /* Disable redraw while the selection is restored */
        browserTreeViewer.getTree().setRedraw(false);
        memberTreeViewer.getTree().setRedraw(false);
        
        try
        {
            if(classBrowserView.getBrowseMode() != browseMode)
            {
                classBrowserView.setBrowseMode(browseMode);
            }
            
            searchObjectBrowser(searchText);            
            if(searchText != null)
            {
                // Set after the search, because a null query path through resetInput empties the
                // field.
                text1.setText(searchText);
            }
            Object currentSelection = null;
            TreeItem[] items = tree1.getTree().getSelection();    
            if(items.length == 1)
            {
                currentSelection = items[0].getData();
            }
            
            // When element1 is already the single selected item, reselecting is skipped, which
            // avoids firing the selection listener again.
            if(element1 != null && 
               !element1.equals(currentSelection))
            {
                Object[] selection1 = { element1 };
                ISelection sel1 = new StructuredSelection(selection1);
                if(path != null)
                {
                    // Expanding along the stored ancestor path creates the element's item, so the
                    // selection can find it in a collapsed tree.
                    tree1.expandToLevel(path, 1);  
                }
                tree1.setSelection(sel1, true);
            }
               
            if(tree2 != null)
            {
                Object[] selection2 = { element2 };
                ISelection sel2 = new StructuredSelection(selection2);
                tree2.setSelection(sel2, true);
                tree2.getTree().setFocus();
            }
            else
            {
                tree1.getTree().setFocus(); 
            }
        }
        finally
        {
            browserTreeViewer.getTree().setRedraw(true);
            memberTreeViewer.getTree().setRedraw(true);
        }   
    }
    
    /**
     * Appends a node unless it would duplicate the current one. A different or null element1
     * always adds a node. The same element1 adds one only when element2 is non-null and differs
     * from the current element2. For example, after nodes (T) and (T, m), selecting T again adds
     * nothing. Adding enables Back when the current node had an element and disables Forward,
     * because the forward chain is dropped.
     */
    protected void addToHistory(
            TreeViewer tree1, Object element1, 
            TreeViewer tree2, Object element2,
            String searchText,
            TreePath path1)
    {
        if(m_addToHistory)
        {
            boolean addToHistory = false;
            if(m_history.m_current.element1 == null)
            {
                addToHistory = true;
            }
            else if(m_history.m_current.element1.equals(element1))
            {
                if(element2 == null)
                {
                    addToHistory = false;
                }
                else if(m_history.m_current.element2 == null || !m_history.m_current.element2.equals(element2))
                {
                    addToHistory = true;
                }
                else
                {
                    addToHistory = false;
                }
            }
            else
            {
                addToHistory = true;
            }

            if(addToHistory)
            {
                classBrowserView.enableBackButton(m_history.m_current.element1 != null);
                classBrowserView.enableForwardButton(false);
                m_history.add(tree1, element1, tree2, element2, searchText, this.classBrowserView.getBrowseMode(), path1);
            }
        }
    }
    
    public void back()
    {
        // back() never returns null; at the oldest node it returns that node unchanged.
        ClassBrowserHistoryNode node = m_history.back();
        // Back is disabled when the new current node is empty or has no predecessor with an
        // element to return to.
        if(node == null || node.element1 == null || node.prev == null || (node.prev != null && node.prev.element1 == null))
            classBrowserView.enableBackButton(false);
        classBrowserView.enableForwardButton(m_history.m_current.next != null);
        // The starting empty node and a trimmed first node both have a null tree1, so reaching
        // either replays nothing.
        if(node.tree1 != null)
        {
            // Recording is suspended during replay, so the selection events it fires do not add
            // nodes.
            m_addToHistory = false;

            if(node.element1 == null)
            {
                // A node with a null element restores an empty selection in its tree.
                setSelection(node.tree1, new Object[0], true);
            }
            else
            {
                setSelection(node.tree1, node.element1, node.tree2, node.element2, node.searchText, node.browseMode, node.path1);
            }

            m_addToHistory = true;
        }
    }
    
    /**
     * Steps one node forward and replays it with recording suspended. Forward is disabled at the
     * newest node. A trailing empty node is detached and cleared, because replaying it would only
     * clear the selection.
     */
    public void forward()
    {
        ClassBrowserHistoryNode node = m_history.forward();
        if(node == null || node.element1 == null || node.next == null)
            classBrowserView.enableForwardButton(false);
        if(node.next != null && node.next.element1 == null)
        {
            // we have reached the end of the forward history, so disable the button.
            classBrowserView.enableForwardButton(false);
            
            // now clean up the end, since it will not be used.
            node.next.clear();
            node.next = null;
        }
        // After a forward step a predecessor always exists, unless the list holds a single node.
        classBrowserView.enableBackButton(m_history.m_current.prev != null);
        if(node.tree1 != null)
        {
            m_addToHistory = false;
            if(node.element1 == null)
            {
                setSelection(node.tree1, new Object[0], true);
            }
            else
            {
                setSelection(node.tree1, node.element1, node.tree2, node.element2, node.searchText, node.browseMode, node.path1);
            }
            m_addToHistory = true;
        }
    }

    /**
     * Doubly linked history that starts with one empty node. add links after m_current, which
     * drops any nodes that were ahead of it. seq grows by one per add. When m_current is more than
     * m_historySize steps past m_first, the oldest node is cut off and the new first node is
     * emptied, so it acts as the back boundary. For example, with capacity 50, the 51st add trims
     * the list to an empty boundary node plus 50 entries, and every later add trims again.
     */
    class ClassBrowserHistory
    {
        ClassBrowserHistoryNode m_first;
        ClassBrowserHistoryNode m_current;
        
        ClassBrowserHistory()
        {
            m_current = m_first = new ClassBrowserHistoryNode();
        }
        
        public void add(TreeViewer tree1, Object element1, TreeViewer tree2, Object element2, String searchText, int browseMode, TreePath path)
        {   
            ClassBrowserHistoryNode node = new ClassBrowserHistoryNode();
            // seq counts adds from the starting node and is used only to measure the distance to
            // m_first for trimming.
            node.seq = m_current.seq + 1;
            node.tree1 = tree1;
            node.path1 = path;
            node.element1 = element1; 
            node.tree2 = tree2; 
            node.element2 = element2;
            node.prev = m_current;
            node.searchText = searchText;
            node.browseMode = browseMode;
            m_current.next = node;
            m_current = node;
            if(Math.abs(m_current.seq - m_first.seq) > m_historySize)
            {
                // A single-node list is never trimmed.
                if(m_first.next != null)
                {
                    node = m_first;
                    m_first = node.next;
                    m_first.prev = null;
                    // The new first node loses its viewer and element, so back() stops there and
                    // replay skips it.
                    m_first.tree1 = null;
                    m_first.element1 = null;
                    node.clear();
                }
            }
        }
        
        /**
         * Moves to the next node if one exists. At the newest node it returns that node unchanged.
         */
        public ClassBrowserHistoryNode forward()
        {
            if(m_current.next != null)
                m_current = m_current.next;
            return m_current;
        }
        
        /**
         * Moves to the previous node if one exists. At the oldest node it returns that node
         * unchanged.
         */
        public ClassBrowserHistoryNode back()
        {
            if(m_current.prev != null)
                m_current = m_current.prev;
            return m_current;
        }
    }

    /**
     * One history entry. It holds the left tree with its element and ancestor path, the optional
     * member tree with its element, and the search text and browse mode to replay.
     */
    class ClassBrowserHistoryNode
    {
        int seq = 0;
        ClassBrowserHistoryNode prev = null;
        ClassBrowserHistoryNode next = null;
        TreeViewer tree1 = null;
        Object element1 = null;
        TreePath path1 = null;
        TreeViewer tree2 = null;
        Object element2 = null;
        String searchText = null;
        int browseMode;
        
        /**
         * Drops the links and the viewer and element references. seq, searchText and browseMode
         * keep their values.
         */
        public void clear()
        {
            prev = null;
            next = null;
            tree1 = null;
            element1 = null;
            path1 = null;
            tree2 = null;
            element2 = null;
        }
    }

    /**
     * Package-level access to the left element tree.
     */
    TreeViewer getTreeViewer1()
    {
        return this.browserTreeViewer;
    }
    
    /**
     * Package-level access to the member tree.
     */
    TreeViewer getTreeViewer2()
    {
        return this.memberTreeViewer;
    }
}
