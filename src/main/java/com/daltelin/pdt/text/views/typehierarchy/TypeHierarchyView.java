package com.daltelin.pdt.text.views.typehierarchy;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.dm.DMGraphManager;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.views.ASTViewImages;
import com.daltelin.pdt.text.views.OEViewsUtil;
import com.galletro.openedge.dependencymodule.typehierarchy.HierarchyType;
import com.galletro.openedge.dependencymodule.typehierarchy.TreeNode;
import com.galletro.openedge.dependencymodule.typehierarchy.TypeHierarchyResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.part.ViewPart;

/**
 * This view displays the Type Hierarchy result information for the current selection.
 */
public class TypeHierarchyView extends ViewPart {

  public static final String VIEW_ID = "com.daltelin.pdt.text.typehierarchy";

  private static final int MAX_HISTORY_OF_RESULTS = 10;

  private TreeViewer viewer;

  private Action subTypeAction;

  private Action superTypeAction;

  private Action collapseAction;

  private Action expandAction;

  private Action historyDropDownAction;

  private TypeHierarchyLabelProvider labelProvider;

  private TypeHierarchyQuery currentQuery;

  private List<TreeNode> rootNodeHistory = new ArrayList<TreeNode>();

  private Map<TreeNode, TypeHierarchyQuery> historyMap = new HashMap<TreeNode, TypeHierarchyQuery>();

  private ISelectionListener selectionListener;

  /**
   * This class holds the inputs used to fire a query to fetch the typehierarchy
   */
  public class TypeHierarchyQuery {
    IProject project;

    String filePath;

    int offset;

    List<String> includeOffsetHierarchy;

    public TypeHierarchyQuery(IProject project, String filePath, int offset,
        List<String> includeOffsetHierarchy) {
      this.project = project;
      this.filePath = filePath;
      this.offset = offset;
      this.includeOffsetHierarchy = includeOffsetHierarchy;
    }
  }

  /**
   * Builds a view to hold TypeHierarchy result
   */
  @Override
  public void createPartControl(Composite parent) {
    viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    viewer.setContentProvider(new TypeHierarchyViewContentProvider());
    labelProvider = new TypeHierarchyLabelProvider();
    viewer.setLabelProvider(labelProvider);
    ColumnViewerToolTipSupport.enableFor(viewer);
    getSite().setSelectionProvider(viewer);
    handleDoubleClick();
    makeActions();
    contributeToActionBars();
    hookContextMenu();
    ISelectionService s = getSite().getWorkbenchWindow().getSelectionService();
    // Post-selection events from any workbench part reach this listener, not just the tree. The
    // expand and collapse actions follow whatever selection the window reports.
    selectionListener = (part, selection) -> handleSelectionChanged(selection);
    s.addPostSelectionListener(selectionListener);
  }

  private void contributeToActionBars() {
    IActionBars bars = getViewSite().getActionBars();
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalToolBar(IToolBarManager manager) {
    manager.add(superTypeAction);
    manager.add(subTypeAction);
    manager.add(new Separator());
    manager.add(expandAction);
    manager.add(collapseAction);
    manager.add(historyDropDownAction);
  }

  private void makeActions() {
    subTypeAction = new Action() {
      @Override
      public void run() {
        refreshTypeHierarchy(getSubTypeHierarchy());
      }
    };
    subTypeAction.setText("Show the Subtype Hierarchy");
    subTypeAction.setDescription("This will fetch the subtypes for a given object");
    // Stays disabled until a non-null result exists, because running it before that would call the
    // query with currentQuery null.
    subTypeAction.setEnabled(false); // disable action on first load.
    subTypeAction.setChecked(false);
    subTypeAction
        .setImageDescriptor(ImageDescriptor.createFromImage(SharedImages.IMAGE_SUB_TYPEHIERARCHY));

    superTypeAction = new Action() {
      @Override
      public void run() {
        refreshTypeHierarchy(getSuperTypeHierarchy());
      }
    };
    superTypeAction.setText("Show the Supertype Hierarchy");
    superTypeAction.setDescription("This will fetch the super types for a given object");
    superTypeAction.setEnabled(false); // disable action on first load.
    superTypeAction.setChecked(false);
    superTypeAction
        .setImageDescriptor(ImageDescriptor.createFromImage(SharedImages.IMAGE_SUPER_TYPEHIERARCHY));

    collapseAction = new Action() {

      @Override
      public void run() {
        OEViewsUtil.performCollapse(viewer);
      }
    };
    collapseAction.setText("Collapse");
    collapseAction.setToolTipText("Collapse Selected Node");
    ASTViewImages.setImageDescriptors(collapseAction, "collapseall.gif"); //$NON-NLS-1$
    collapseAction.setEnabled(false);

    expandAction = new Action() {

      @Override
      public void run() {
        OEViewsUtil.performExpand(viewer);
      }
    };
    expandAction.setText("Expand");
    expandAction.setToolTipText("Expand Selected Node");
    ASTViewImages.setImageDescriptors(expandAction, "expandall.gif"); //$NON-NLS-1$
    expandAction.setEnabled(false);

    historyDropDownAction = new TypeHierarchyHistoryDropDownAction(this);
    historyDropDownAction.setEnabled(false);
  }

  private void hookContextMenu() {
    MenuManager menuManager = new MenuManager("#PopupMenu");
    // The menu is rebuilt on every show, so its items follow the current selection. When nothing
    // is selected the menu stays empty.
    menuManager.setRemoveAllWhenShown(true);
    menuManager.setVisible(false);
    menuManager.addMenuListener((manager) -> {
      if (!viewer.getSelection().isEmpty()) {
        manager.add(new Separator());
        manager.add(expandAction);
        manager.add(collapseAction);
        manager.add(new Separator());
        CommandContributionItemParameter itemParam = new CommandContributionItemParameter(getSite(),
            null, "com.daltelin.pdt.text.command.typehierarchy", CommandContributionItem.STYLE_PUSH);
        CommandContributionItem item = new CommandContributionItem(itemParam);
        // The command item is added only if the command resolves, so an unregistered command id
        // adds nothing.
        if (item.getCommand() != null) {
          manager.add(item);
        }
      }
    });
    Menu menu = menuManager.createContextMenu(viewer.getControl());
    viewer.getControl().setMenu(menu);
    getSite().registerContextMenu(menuManager, viewer);
  }

  /**
   * Enables the expand and collapse actions when the selection is not empty.
   * 
   * @param selectedElements
   */
  private void handleSelectionChanged(ISelection selectedElements) {
    expandAction.setEnabled(!selectedElements.isEmpty());
    collapseAction.setEnabled(!selectedElements.isEmpty());
  }

  /**
   * Opens the class file of a double-clicked node in the editor.
   */
  private void handleDoubleClick() {
    viewer.addDoubleClickListener(event -> {
      ISelection selection = event.getSelection();
      Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
      if (!(selectedElement instanceof TreeNode)) {
        return;
      }
      TreeNode node = (TreeNode) selectedElement;
      // Progress.Lang.Object is skipped before any file lookup is attempted.
      if (node.getFqtn().equals("Progress.Lang.Object")) {
        return;
      }
      IResource iFileResource = OEProjectUtil.getResource(node.getFullPath());
      if (!OEProjectUtil.isClass(iFileResource)) {
        return;
      }
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      if (page == null) {
        return;
      }
      if (!(iFileResource instanceof IFile)) {
        return;
      }
      IFile iFile = (IFile) iFileResource;
      if (!iFile.isAccessible()) {
        return;
      }
      openInEditor(page, iFile);
    });
  }

  private void openInEditor(IWorkbenchPage page, IFile iFile) {

    try {
      IEditorPart editorPart = IDE.openEditor(page, iFile, true);
      if (!(editorPart instanceof OETextEditor)) {
        return;
      }
      OETextEditor oeEditor = (OETextEditor) editorPart;

      // Parses the document of the opened editor so the type declaration can be selected. Nothing
      // is selected if the unit has no type name.
      ICompilationUnit cu = ASTManager.getASTManager().getDocumentSyncAST(oeEditor.getDocument(),
          true, null, 0, null, 2);
      if (cu != null) {
        TypeName declNode = cu.getTypeName();
        if (declNode != null) {
          int startOffset = declNode.getStartOffset();
          int length = declNode.getLength();
          oeEditor.selectAndReveal(startOffset, length);

        }
      } else {
        String err_mssg = "Unable to create CompilationUnit for file " + iFile;
        OECommonServicesPlugin.log("com.daltelin.pdt.text", err_mssg);
      }
    } catch (PartInitException e) {
      String err_mssg = "Unable to open file " + iFile;
      OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", err_mssg);
    }
  }

  @Override
  public void setFocus() {
    viewer.getControl().setFocus();
  }

  @Override
  public void dispose() {
    if (selectionListener != null) {
      getSite().getWorkbenchWindow().getSelectionService()
          .removePostSelectionListener(selectionListener);
      selectionListener = null;
    }
    super.dispose();
  }

  /**
   * Assigns input for this view.
   * 
   * @param project
   * @param filePath
   * @param offset
   * @param includeOffsetHierarchy
   */
  public void setViewInput(IProject project, String filePath, int offset,
      List<String> includeOffsetHierarchy) {
    // A new input always starts on the supertype view and replaces the query the toolbar actions
    // use.
    this.currentQuery = new TypeHierarchyQuery(project, filePath, offset, includeOffsetHierarchy);
    refreshTypeHierarchy(getSuperTypeHierarchy());
  }

  /**
   * Shows the given {@link TypeHierarchyResult} in the view. Updates the content description,
   * toolbar buttons, and history entries.
   *
   * @param result
   */
  private void refreshTypeHierarchy(TypeHierarchyResult result) {
    if (result != null) {
      superTypeAction.setEnabled(true);
      subTypeAction.setEnabled(true);

      // Make Toggle buttons for Super type and Sub type hierarchy
      HierarchyType hType = result.getHierarchyType();
      superTypeAction.setChecked(hType == HierarchyType.SUPER_HIERARCHY);
      subTypeAction.setChecked(hType == HierarchyType.SUB_HIERARCHY);

      // view description
      setContentDescription(getViewDescription(result));

      // Redraw is suspended while the input is swapped, so the tree is painted once after the new
      // content is in place.
      viewer.getTree().setRedraw(false);
      viewer.setInput(result);
      viewer.getTree().setRedraw(true);

      // Expands every level of the new tree; for a deep hierarchy this creates all items at once.
      viewer.expandAll();

      addHistoryEntry(result);
      // The history button is enabled only after addHistoryEntry, so the very first result already
      // makes it available.
      historyDropDownAction.setEnabled(!rootNodeHistory.isEmpty());
    } else {
      viewer.setInput(null);
      setContentDescription("No results to show.");
      superTypeAction.setEnabled(false);
      subTypeAction.setEnabled(false);
      superTypeAction.setChecked(false);
      subTypeAction.setChecked(false);
      // With no result, the history button stays usable if earlier entries remain, so the user can
      // go back to them.
      historyDropDownAction.setEnabled(!rootNodeHistory.isEmpty());
    }
  }

  /**
   * It will fetch the sub-types for a given object
   * 
   * @return TypeHierarchyResult
   */
  private TypeHierarchyResult getSubTypeHierarchy() {
    // Requires currentQuery to be set. The sub and super actions that call this are enabled only
    // after a non-null result, which needs a query.
    return DMGraphManager.getInstance().getSubTypeHierarchy(currentQuery.project,
        currentQuery.filePath, currentQuery.offset, currentQuery.includeOffsetHierarchy);
  }

  /**
   * It will fetch the super Hierarchy Types for a given object
   * 
   * @return TypeHierarchyResult
   */
  private TypeHierarchyResult getSuperTypeHierarchy() {
    return DMGraphManager.getInstance().getSuperTypeHierarchy(currentQuery.project,
        currentQuery.filePath, currentQuery.offset, currentQuery.includeOffsetHierarchy);
  }

  /**
   * Generates a quoted label describing the root node of the given result.
   * 
   * @return The generated result description.
   */
  private String getViewDescription(TypeHierarchyResult typeHierarchy) {
    // The root description is wrapped in single quotes, for example 'Customer - app.models'.
    String label = "'%label%'";
    // An empty description is returned when there is no root, so the view header is blank.
    if (typeHierarchy == null || typeHierarchy.getRoot() == null) {
      return "";
    }

    String des = getRootNodeDescription(typeHierarchy.getRoot());
    label = label.replace("%label%", des);
    return label;
  }

  /**
   * Calculates and returns the description of the root node in the type hierarchy.
   *
   * @param root The root node of the type hierarchy from which to extract the description.
   * @return A string describing the root node with its name and package information.
   */
  public String getRootNodeDescription(TreeNode root) {

    String fqtn = root.getFqtn();
    String nodeName = "";
    String packageName = "";
    // Splits at the last dot: "app.models.Customer" gives "Customer - app.models". A name with no
    // dot gives "Customer - (default package)". A name ending in a dot gives an empty type name
    // before the package.
    int lastIndexOfDot = fqtn.lastIndexOf('.');
    if (lastIndexOfDot > -1) {
      nodeName = fqtn.substring(lastIndexOfDot + 1, fqtn.length());
      packageName = fqtn.substring(0, lastIndexOfDot);
    }

    if (!packageName.isBlank()) {
      return nodeName + " - " + packageName;
    } else {
      return fqtn + " - (default package)";
    }
  }

  /**
   * Returns the image descriptor for the given root node, resolved through the label provider.
   *
   * @return The image descriptor for the root node.
   */
  public ImageDescriptor getImageDescriptor(TreeNode rootNode) {
    // Reuses the label provider's image, so the history drop-down matches the tree icons. This
    // needs createPartControl to have run first.
    Image image = labelProvider.getImage(rootNode);
    return ImageDescriptor.createFromImage(image);
  }

  /**
   * Adds a history entry for the view state represented by the given {@link TypeHierarchyResult}
   * into the {@link #historyMap} and {@link #rootNodeHistory} list. Removes last entry if
   * {@link #MAX_HISTORY_OF_RESULTS} is exceeded. If an entry for the same root already exists, it
   * is replaced by a new entry at the top of the list.
   * 
   * @param result the result entry for which a history object shall be created.
   */
  private void addHistoryEntry(TypeHierarchyResult result) {
    if (result == null)
      return;
    TreeNode inputRoot = result.getRoot();
    if (inputRoot == null)
      return;

    // Entries are matched by TreeNode equality, so an older entry for the same root is dropped and
    // the new one goes to the top; without this the list could hold duplicates.
    rootNodeHistory.removeIf((root) -> root.equals(inputRoot));

    // A fresh TreeNode with a null parent is stored instead of the result's root, so a history
    // entry does not hold the result's node. That node is also the key into historyMap.
    TreeNode newRoot = new TreeNode(inputRoot.getFqtn(), inputRoot.getFullPath(),
        inputRoot.isClass(), null);

    rootNodeHistory.add(0, newRoot);

    // Keeps the query that produced this result, so gotoHistoryEntry can run it again later.
    this.historyMap.put(newRoot, currentQuery);

    // At most MAX_HISTORY_OF_RESULTS (10) entries are kept. Adding an 11th removes the entry at
    // index 10, the oldest, and its map entry with it, so the list and the map stay in step.
    if (rootNodeHistory.size() > MAX_HISTORY_OF_RESULTS) {
      TreeNode removedNode = rootNodeHistory.remove(MAX_HISTORY_OF_RESULTS);
      historyMap.remove(removedNode);
    }
  }

  /**
   * Returns a list of root nodes, one for each entry of the input history.
   * 
   * @return the list of root nodes from the history.
   */
  public TreeNode[] getRootNodeHistoryEntries() {
    return rootNodeHistory.toArray(new TreeNode[0]);
  }

  /**
   * Displays the super type hierarchy for the given root node from the {@link #rootNodeHistory}.
   * 
   * @param root the history root node to display.
   */
  public void gotoHistoryEntry(TreeNode root) {
    // Only roots still in the history list are accepted, since historyMap.get would return null
    // for an evicted or cleared entry and currentQuery would then be null.
    if (rootNodeHistory.contains(root)) {
      currentQuery = historyMap.get(root);
      // History entries always reopen as a supertype hierarchy, whichever mode was showing when
      // the entry was recorded.
      refreshTypeHierarchy(getSuperTypeHierarchy());
    }
  }

  /**
   * Clears history entries for this type hierarchy view. Removes everything from the
   * {@link #rootNodeHistory} and the {@link #historyMap} and resets the content of the tree viewer
   * via {@link #refreshTypeHierarchy(TypeHierarchyResult)}.
   */
  public void clearHistoryEntries() {
    // currentQuery is nulled, so the sub and super actions must stay disabled until setViewInput
    // runs again. refreshTypeHierarchy(null) below disables them.
    currentQuery = null;
    rootNodeHistory.clear();
    historyMap.clear();
    refreshTypeHierarchy(null);
  }

}
