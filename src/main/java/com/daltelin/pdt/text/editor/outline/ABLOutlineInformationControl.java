package com.daltelin.pdt.text.editor.outline;

import com.daltelin.core.pp.PPToken;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.AbstractTreeInformationControl;
import com.daltelin.pdt.text.editor.AppbuilderSectionEditorSupport;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.views.outline.ContentOutlineContext;
import com.daltelin.pdt.text.views.outline.ExpandIncludeAction;
import com.daltelin.pdt.text.views.outline.IOutlineCodeSections;
import com.daltelin.pdt.text.views.outline.ShowFilterDialogAction;

import java.util.regex.Matcher;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public class ABLOutlineInformationControl extends
		AbstractTreeInformationControl {
	private static final String SORT_ASCENDING_ATTR = "ascending";
	private static final String SORT_NONE_ATTR = "none";
	private static final String SORT_DESCENDING_ATTR = "descending";
	private static final String SORT_ACTION_ATTR = "sortAction";
	private static final String LAST_FILTER_ATTR = "lastFilter";
	private static final String SAVE_LAST_FILTER_TEXT_ATTR = "saveLastFilterText";
	
	private boolean isClassFile = false;
	private boolean saveLastFilterText = false; 
	private IOESourceEditorActionsDataProvider editor;
	private KeyAdapter keyAdapter;
	private ContentOutlineContext outlineContext;
	private TriggerSequence commandSequence;
	private TriggerSequence expandIncudeSequence;
	private TriggerSequence ppSequence;
	private IBindingService bindingService;
	private LexicalSorter sorter;
	private SortAction ascendingSortAction;
	private SortAction descendingSortAction;
	private ExpandIncludeAction expandIncludesAction;
	private ShowPreprocAction showPPAction;
	private InheritanceFilter inheritanceFilter;
	private IncludeFilter includeFilter;
	private TableViewer tableViewer;
	private IStructuredContentProvider tableContentProvider;
	private ITableLabelProvider tableLabelProvider;
	private Object input;
	Control activeControl;

	/**
	 * A ViewerFilter for removing the inherited Table/Temp-table/Buffer/Property 
	 * members for classes when the user chooses to filter out then.  An element
	 * is selected if any of its children are selected.
	 */
	class InheritanceFilter extends ViewerFilter {

		private boolean enabled = true;

		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (!enabled)
				return true;

			// Both AST nodes and String section labels are kept only when at least one descendant
			// is kept; a leaf of either kind is always kept.
			if (element instanceof IASTNode || element instanceof String) {
				Object[] childElements = getContentProvider().getChildren(element);
				if (childElements == null || childElements.length <= 0)
					return true;

				//If any of its children are selected, then it is selected
				for (Object child : childElements) {
					if (select(viewer, element, child))
						return true;
				}

				//There are children, but none were selected, so it is not selected
				return false;
			} 

			// With the filter enabled, any element that is neither a node nor a label is hidden.
			return false;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean getEnabled() {
			return this.enabled;
		}
	}

	/**
	 * A ViewerFilter for removing (i.e. filtering) members that are part of an 
	 * include file instead of the main file.
	 */
	class IncludeFilter extends ViewerFilter {
		
		boolean enabled = true;

		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (!enabled)
				return true;

			if (element instanceof IASTNode) {
				IASTNode node = (IASTNode) element;
				
				// A node counts as part of the main file only when it has no include token; this
				// ignores its children, so a main-file node stays visible even when all its
				// children came from includes.
				if (node.getIncludeToken() == null)
					return true;
				else
					return false;
			} 
			// Non-node elements such as section labels are kept only if some descendant passes, so
			// a label whose members all come from includes disappears.
			Object[] childElements = getContentProvider().getChildren(element);
			if (childElements == null || childElements.length <= 0)
				return true;

			//If any of its children are selected, then it is selected
			for (Object child : childElements) {
				if (select(viewer, element, child))
					return true;
			}

			//There are children, but none were selected, so it is not selected
			return false;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean getEnabled() {
			return this.enabled;
		}
	}

	/**
	 * Used by the SortActions to sort elements in the tree.
	 */
	class LexicalSorter extends ViewerComparator {

		private boolean sortLexical = true;
		private boolean isDescending = false;

		/**
		 * Sets if sorting should be lexical or positional
		 * @param value if true sort sorting will be lexical
		 */
		public void setLexicalSort(boolean value) {
			sortLexical = value;
		}

		/**
		 * Sets if sorting should be ascending or descending (for lexical)
		 * @param descending if true sorting will be descending
		 */
		public void setOrder(boolean descending) {
			isDescending = descending;
		}

		@Override
		public int compare(Viewer viewer, Object object, Object otherObject) {

			int result = 0;
			if (sortLexical) {
				/* If we're sorting then sort the nodes by type first, then
				 * lexically.  We want the var/def/names to come together and to be in order. */
				if (object instanceof String && otherObject instanceof String) {
					result = 0;
				} else  if (object instanceof IASTNode && otherObject instanceof IASTNode) {
					// Lexical mode orders by node type first, so nodes of one kind stay together;
					// only nodes of equal type fall back to the label comparison of
					// ViewerComparator.
					result = ((IASTNode)object).getType() - ((IASTNode)otherObject).getType();
					if (result == 0) {
						result = super.compare(viewer, object, otherObject);
					}
				} else {
					result = super.compare(viewer, object, otherObject);
				}
				if (isDescending) {
					
					/* Sort first by the types and then by lexicographical ordering, in reverse order.
					 * If the type is the same, then we want the names, defines, vars, etc together,
					 * but in lexicographically reverse order. */
					if (object instanceof IASTNode && otherObject instanceof IASTNode) {
						result = ((IASTNode)object).getType() - ((IASTNode)otherObject).getType();
						if (result == 0) {
							result = -1 * super.compare(viewer, object, otherObject); 
						}
					} else {
						// Pairs that are not both nodes are simply negated; two Strings stay at 0,
						// so section labels keep their category order.
						result *= -1;
					}
				}
			} else {
				if (object instanceof IASTNode && otherObject instanceof IASTNode) {
					// Positional mode keeps source order by start offset; for offsets 40 and 12
					// the result is 28, so the node at 12 comes first.
					result = ((IASTNode) object).getStartPosition()
							- ((IASTNode) otherObject).getStartPosition();
				} else  if (object instanceof String && otherObject instanceof String) {
					result = 0;
				} else {
					// A mixed pair (node and label) always reports the first as smaller, so in
					// positional mode the order of such pairs depends on which argument the viewer
					// passes first.
					result = -1;
				}
			}

			return result;
		}

		@Override
		public int category(Object element) {
			
			//the category is derived from the parent label's position in the display sequence
			Object parent = getContentProvider().getParent(element);
			// Top-level elements get category 1, which places them before every section label
			// (categories 2 and up).
			if (parent == null)
				return 1;
			
			//Synthetic Nodes cannot be categorized correctly
			//The parent for this node will be a label (e.g. Local Methods) where
			//they are grouped with the synthetic nodes.
			if (parent instanceof String) {
				String categoryName = (String) parent;
				for (int i = 0; i < IOutlineCodeSections.DISPLAY_SEQUENCE.length; i++) {
					if (categoryName.equals(IOutlineCodeSections.DISPLAY_SEQUENCE[i]))
						return i + 2; //The index is zero based - offset it so it is categorized after the root element
				}
				
				// A label missing from DISPLAY_SEQUENCE gets 0, so its children sort ahead of
				// every known section.
				return 0; //This is an error condition - the label was not found
			} else {
				return 0; //This is an error condition - the parent MUST be a label (e.g. Local Methods)
			}
		
		}
	}

	/**
	 * An action that will sort the tree ascending or descending depending on 
	 * the parameter passed to the contructor.
	 */
	protected class SortAction extends Action {

		boolean isDescending = false;

		public SortAction(boolean isDescending) {
			super("Sort", SWT.TOGGLE);
			setText("Sort");
			this.isDescending = isDescending;
			if (isDescending)
				setImageDescriptor(SharedImages.getImageDescriptor("icons/16/alphab_sort_reverse.gif"));
			else
				setImageDescriptor(SharedImages.getImageDescriptor("icons/16/alphab_sort.gif"));
		}

		@Override
		public void run() {
			//A checked action unchecks the opposite one; an unchecked action turns lexical sorting off
			if (isChecked()) {
				if (isDescending) {
					ascendingSortAction.setChecked(false);
				} else {
					descendingSortAction.setChecked(false);
				}
			}
			// The order flag is set even when the action is being unchecked; it has no effect then
			// because lexical sorting is off.
			sorter.setOrder(isDescending);
			sorter.setLexicalSort(isChecked());

			// refresh(false) re-sorts the existing items without updating their labels; redraw is
			// suspended so the tree does not flicker while items move.
			Display.getCurrent().syncExec(new Runnable() {
				public void run() {
					getTreeViewer().getTree().setRedraw(false);
					try {
						// Refresh item parent will refresh sorting order
						getTreeViewer().refresh(false);
					} finally {
						getTreeViewer().getTree().setRedraw(true);
					}
				}
			});
		}

	}

	/**
	 * An action that will show/hide preprocessors in the popup window.
	 */
	protected class ShowPreprocAction extends Action {
		public ShowPreprocAction(int style) {
			super("Show preprocessors", style);
			setToolTipText("Show preprocessors");
			setEnabled(true);
		}

		@Override
		public void run() {
			showPreprocessors(isChecked());
		}

	}
	
	/**
	 * Creates an outline that will contain and display members for the provided
	 * editor.  
	 * @param parent composite parent composite that will contain the outline
	 * @param shellStyle shell style for the popup.
	 * @param editor editor provider that will yield the input document
	 */
	public ABLOutlineInformationControl(Shell parent, int shellStyle,
			IOESourceEditorActionsDataProvider editor) {
		super(parent, shellStyle, SWT.SINGLE, "");
		this.editor = editor;
		IResource file = editor.getResource();
		if (file != null)
			isClassFile = OEProjectUtil.isClass(file);
		outlineContext = new ContentOutlineContext(getTreeViewer(), editor);
		// The context is registered with the plugin's filter manager here and removed in close();
		// a control that is never closed stays registered.
		OEPlugin.getDefault().getFilterManager().addOutlineTree(outlineContext);
		// This must run after outlineContext is built but before the actions exist;
		// updateInfoText() tolerates a null showPPAction for that reason.
		setKeySequences();
		sorter = new LexicalSorter();
		getTreeViewer().setComparator(sorter);

		
		//The saveLastFilterText will be true if the user chose to remember the filter text
		saveLastFilterText = getDialogSettings().getBoolean(SAVE_LAST_FILTER_TEXT_ATTR);
		if (saveLastFilterText) {
			String lastFilter = getDialogSettings().get(LAST_FILTER_ATTR);
			// A missing setting is treated as empty text, so the selection range below is never
			// computed from null.
			lastFilter = (lastFilter == null) ? "" : lastFilter;
			getFilterText().setText(lastFilter);
			// The restored text is fully selected so typing replaces it instead of appending to
			// it.
			getFilterText().setSelection(0, lastFilter.length());
		}

		//Restore the users preference for the order of the tree
		String sortPreference = getDialogSettings().get(SORT_ACTION_ATTR);
		if (SORT_DESCENDING_ATTR.equals(sortPreference)) {
			sorter.setOrder(true);
			sorter.setLexicalSort(true);
		} else if (SORT_NONE_ATTR.equals(sortPreference)) {
			//User chose no sorting
			sorter.setLexicalSort(false);
			sorter.setOrder(false);
		} else {
			//Ascending is the default sort
			sorter.setOrder(false);
			sorter.setLexicalSort(true);
		}

		//Initialize the actions
		this.expandIncludesAction = new ExpandIncludeAction(
				getTreeViewer().getControl(), SWT.TOGGLE, editor) {
			@Override
			protected void updateUI() {
				// After the include expansion runs, the include filter is flipped and the tree is
				// reloaded.
				updateTreeAfterExpand();
			}
		};
		
		this.showPPAction = new ShowPreprocAction(SWT.TOGGLE);
	}

	protected void refreshUI() {
		getTreeViewer().getTree().setRedraw(false);
		try {
			getTreeViewer().refresh();
			// Level 2 shows the section labels with their direct members expanded.
			getTreeViewer().expandToLevel(2);
		} finally {
			getTreeViewer().getTree().setRedraw(true);
		}
	}

	/** Sets up the commands used to navigate */
	private void setKeySequences() {
		bindingService = PlatformUI.getWorkbench().getService(
				IBindingService.class);
		if (bindingService != null) {
			commandSequence = bindingService.getBestActiveBindingFor("com.daltelin.pdt.text.editor.actions.quickoutline");
			expandIncudeSequence = KeySequence.getInstance(KeyStroke.getInstance(SWT.CTRL, 'I'));
			ppSequence = KeySequence.getInstance(KeyStroke.getInstance(SWT.CTRL, 'P'));
		}
		// This must run after the sequences are set, since the info text shows only the bindings
		// that exist.
		updateInfoText();

		getTreeViewer().getTree().addKeyListener(getKeyAdapter());
		getFilterText().addKeyListener(getKeyAdapter());
	}

	@Override
	protected IDialogSettings getDialogSettings() {
		String sectionName = "com.daltelin.pdt.text.editor.actions.quickoutline";
		// The section is created on first use, so callers never receive null.
		IDialogSettings settings = OEPlugin.getDefault().getDialogSettings()
				.getSection(sectionName);
		if (settings == null)
			settings = OEPlugin.getDefault().getDialogSettings().addNewSection(
					sectionName);

		return settings;
	}

	@Override
	protected ITreeContentProvider createContentProvider() {
		QuickOutlineContentProvider provider = new QuickOutlineContentProvider();
		provider.setEditor(editor);
		return provider;
	}

	@Override
	protected ILabelProvider createLabelProvider() {
		return new QuickOutlineLabelProvider();
	}

	@Override
	protected ViewerFilter[] createFilters() {
		inheritanceFilter = new InheritanceFilter();
		includeFilter = new IncludeFilter();
		return new ViewerFilter[] {inheritanceFilter, includeFilter};
	}

	@Override
	public void setInput(Object input) {
		this.input = input;
		// Input other than a compilation unit is stored for the preprocessor table but never given
		// to the tree.
		if (input != null && input instanceof ICompilationUnit) {
			((QuickOutlineContentProvider) getTreeViewer().getContentProvider()).setEditor(editor);
			super.setInput(input);
			Object[] elem = ((QuickOutlineContentProvider) getTreeViewer().getContentProvider()).getElements(input);
			if (elem != null && elem.length > 0) {
				// The first top-level element is preselected so Enter works straight after the
				// popup opens.
				getTreeViewer().setSelection(new StructuredSelection(elem[0]));
			}
		}
	}

	@Override
	protected void openElement(Object selectedObject) {
		if (selectedObject instanceof IASTNode) {
			IASTNode node = (IASTNode) selectedObject;
			editor.getOpenDeclarationProcessor().openDeclaration(node);
		}
	}

	@Override
	protected void fillDialogMenu(IMenuManager dialogMenu) {
		super.fillDialogMenu(dialogMenu);

		ShowFilterDialogAction showFilterAction = new ShowFilterDialogAction(
				this.getShell());

		ascendingSortAction = new SortAction(false);
		ascendingSortAction.setText("Sort Ascending");
		descendingSortAction = new SortAction(true);
		descendingSortAction.setText("Sort Descending");

		//Clicking on the sort action toggles the sort
		String sortPreference = getDialogSettings().get(SORT_ACTION_ATTR);
		if (SORT_DESCENDING_ATTR.equals(sortPreference)) {
			descendingSortAction.setChecked(true);
		} else if (SORT_NONE_ATTR.equals(sortPreference)) {
			//Do nothing
		} else {
			ascendingSortAction.setChecked(true);
		}

		Action rememberLastSearchAction = new Action("Remember Last Filter Text", SWT.TOGGLE) {
			public void run() {
				saveLastFilterText = isChecked();
			}
		};

		// This is re-read from the settings so the menu check mark matches the value the
		// constructor used.
		saveLastFilterText = getDialogSettings().getBoolean(SAVE_LAST_FILTER_TEXT_ATTR);
		rememberLastSearchAction.setChecked(saveLastFilterText);
		rememberLastSearchAction.setImageDescriptor(SharedImages.getImageDescriptor("icons/16/rememberlastfilter.gif"));

		dialogMenu.add(showFilterAction);
		dialogMenu.add(new Separator("sorters"));
		dialogMenu.add(ascendingSortAction);
		dialogMenu.add(descendingSortAction);
		dialogMenu.add(this.expandIncludesAction);
		dialogMenu.add(rememberLastSearchAction);
		dialogMenu.add(this.showPPAction);
	}

	@Override
	public boolean close() {
		if (outlineContext != null) {
			OEPlugin.getDefault().getFilterManager().removeOutlineTree(outlineContext);
		}

		// When remembering is off the stored text is cleared, so a later opt-in starts with an
		// empty filter.
		if (this.saveLastFilterText) {
			getDialogSettings().put(SAVE_LAST_FILTER_TEXT_ATTR,true);
			Text filterText = getFilterText();
			if (filterText != null)
				getDialogSettings().put(LAST_FILTER_ATTR, filterText.getText().trim());
		} else {
			getDialogSettings().put(SAVE_LAST_FILTER_TEXT_ATTR,false);
			getDialogSettings().put(LAST_FILTER_ATTR, "");
		}
		
		// The menu may never have been built, and then the stored sort preference is left as it
		// was.
		if (ascendingSortAction != null) {
			if (ascendingSortAction.isChecked()) {
				getDialogSettings().put(SORT_ACTION_ATTR, SORT_ASCENDING_ATTR);
			} else if (descendingSortAction.isChecked()) {
				getDialogSettings().put(SORT_ACTION_ATTR, SORT_DESCENDING_ATTR);
			} else {
				getDialogSettings().put(SORT_ACTION_ATTR, SORT_NONE_ATTR);
			}
		}

		return super.close();
	}

	/**
	 * @return The KeyAdapter that listens for the include, preprocessor and
	 * inherited-members key sequences and runs the matching action.
	 */
	protected KeyAdapter getKeyAdapter() {

		if (keyAdapter == null) {
			keyAdapter = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Without the binding service none of the sequences are set, so every key is
					// ignored.
					if (bindingService == null)
						return;

					int accelerator = SWTKeySupport
							.convertEventToUnmodifiedAccelerator(e);
					KeyStroke keyStroke = SWTKeySupport
							.convertAcceleratorToKeyStroke(accelerator);
					KeySequence sequence = KeySequence.getInstance(keyStroke);

					// The action's check state is toggled by hand because a key press, unlike a
					// menu click, does not toggle a toggle action.
					if (sequence.equals(expandIncudeSequence)) {
						expandIncludesAction.setChecked(!expandIncludesAction.isChecked());
						expandIncludesAction.run();
					} else if (sequence.equals(ppSequence)) {
						// The key event is consumed so Ctrl+P does not reach the filter text or
						// the tree; the include key is not consumed.
						e.doit = false;
						showPPAction.setChecked(!showPPAction.isChecked());
						showPPAction.run();
					} else if (sequence.equals(commandSequence)) {
						e.doit = false;
						// The inherited-members key is consumed even in non-class files, where it
						// does nothing.
						if (isClassFile) {
							toggleInheritedMembers();
						}
					}


				}
			};
		}

		return keyAdapter;
	}

	/** Adds/Removes the inherited members in the outline based on user input */
	private void toggleInheritedMembers() {
		//We need to tell the content provider to toggle the inherited members before changing the var in the filter 

		if (getContentProvider() instanceof QuickOutlineContentProvider) {
			QuickOutlineContentProvider provider = (QuickOutlineContentProvider) getContentProvider();
			// This runs before the filter flips, as the comment above says, so the inherited
			// members are loaded when the refresh shows them.
			provider.loadInheritedMembers();
		}

		inheritanceFilter.setEnabled(!inheritanceFilter.getEnabled());

		updateInfoText();
		refreshUI();

	}

	/**
	 * Setup the filter and then update the tree viewer with new elements.
	 */
	private void updateTreeAfterExpand() {

		// This flip is what updateInfoText() reads to choose between "expand" and "hide".
		includeFilter.enabled = !includeFilter.enabled;

		if (getTreeViewer() != null) {

			Control control = getTreeViewer().getControl();
			if (control != null && !control.isDisposed()) {

				// Expanded paths are captured before the reload and restored afterwards, so the
				// user's expansion survives the rebuild.
				TreePath[] expandedPaths = getTreeViewer().getExpandedTreePaths();
				control.setRedraw(false);

				try {

					QuickOutlineContentProvider provider = (QuickOutlineContentProvider) getContentProvider();
					provider.reload(false);

					getTreeViewer().refresh();
					getTreeViewer().setExpandedTreePaths(expandedPaths);
					expandIncludesAction.setEnabled(true);
					updateInfoText();
				} finally {
					control.setRedraw(true);
				}

			}
		}
	}

	/** Sets the text to be displayed at the bottom of the dialog */
	private void updateInfoText() {
		StringBuilder buffer = new StringBuilder();
		StringBuilder buffer2 = new StringBuilder();

		if (expandIncudeSequence != null) {
			//Setup the info text for the include header keybinding
			buffer.append("Press ");
			buffer.append(expandIncudeSequence);
			buffer.append(" to ");
			// With the include filter enabled the included members are hidden, so the hint offers
			// to expand them.
			buffer.append((includeFilter.getEnabled()) ? "expand" : "hide");
			buffer.append(" included members.");
		}

		if (isClassFile && commandSequence != null) {
			buffer.append("  ");
			buffer.append("Press ");
			buffer.append(this.commandSequence);
			buffer.append(" to ");
			buffer.append((inheritanceFilter.getEnabled()) ? "show" : "hide");
			buffer.append(" inherited members.");
		}

		buffer2.append("Press ");
		// This line is always built; it shows "null" when the binding service was missing and
		// ppSequence was never set.
		buffer2.append(ppSequence);
		buffer2.append(" to ");
		buffer2.append((showPPAction != null && showPPAction.isChecked()) ? "hide" : "show");
		buffer2.append(" preprocessors.");

		String infoText = buffer.toString();
		String infoText2 = buffer2.toString();
		setInfoText(infoText);
		setInfoText2(infoText2);
		setInfoToolTip(infoText);
	}

	@Override
	protected Point getInitialSize() {
		Point size =  super.getInitialSize();
		// The minimum of 120 by 90 pixels keeps the popup usable when the inherited size is
		// smaller.
		return new Point(Math.max(size.x, 120), Math.max(size.y, 90)); 
	}

	/**
	 * Show or hide preprocessors in the popup
	 * @param enabled true to show the preprocessor table instead of the tree
	 */
	private void showPreprocessors(boolean enabled) {
		if (tableViewer==null) {
			// The table is created lazily on first use because it replaces the composite's layout.
			createTable();
		}
		
		this.updateInfoText();
		
		Tree tree=getTreeViewer().getTree();
		Table table=tableViewer.getTable();
		
		tree.setVisible(!enabled);
		table.setVisible(enabled);
		if (enabled) {
			table.setLocation(0, 0);
			// The composite has no layout once the table exists, so the visible control must be
			// sized by hand to fill it.
			table.setSize(this.parentComposite.getSize());
			activeControl = table;
		} else {
			tree.setLocation(0, 0);
			tree.setSize(this.parentComposite.getSize());
			activeControl = tree;
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The extra composite is the shared parent of the tree and the lazily created table.
		parentComposite = new Composite(parent,SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The 200-pixel height hint sets the initial height of the dialog area.
		gd.heightHint = 200;
		parentComposite.setLayoutData(gd);
		parentComposite.setLayout(new GridLayout());
		activeControl = super.createDialogArea(parentComposite);
		return activeControl;
	}

	private void createTable() {
		tableViewer = new TableViewer(parentComposite,SWT.MULTI);
		tableViewer.getControl().setVisible(false);
		tableViewer.setContentProvider(getTableContentProvider());
		tableViewer.setLabelProvider(getTableLabelProvider());
		
		Table table=tableViewer.getTable();
		table.setForeground(getForeground());
		table.setBackground(getBackground());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Each column gets half of the composite width less 10 pixels, at least 10; a 410-pixel
		// area gives 200 per column.
		int width=(parentComposite.getSize().x-10)/2;
		if (width<10) {
			width=10;
		}
		TableColumn name = new TableColumn(table,SWT.NONE);
		name.setText("Preprocessor");
		name.setWidth(width);
		name.setResizable(true);
		
		TableColumn value = new TableColumn(table,13);
		value.setText("Value");
		value.setResizable(true);
		value.setWidth(width);
		
		tableViewer.addFilter(new ViewerFilter() {
			
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				Matcher filterMatcher = getFilterMatcher();
				// Without a filter pattern every preprocessor row is shown.
				if (filterMatcher==null) {
					return true;
				}
				if (element instanceof PPToken) {
					PPToken token=(PPToken)element;
					// A row is kept when the pattern matches either the name or the value;
					// matches() needs the whole string to match.
					filterMatcher.reset(token.getName());
					if (filterMatcher.matches()) {
						return true;
					}
					
					filterMatcher.reset(token.getValue());
					if (filterMatcher.matches()) {
						return true;
					}
				}
				return false;
			}
		});
		if (input!=null) {
			tableViewer.setInput(input);
		}
		table.addKeyListener(getKeyAdapter());
		
		//The tree and the table are stacked, so the visible one is sized by hand
		parentComposite.setLayout(null);
		parentComposite.addControlListener(new ControlListener() {

			@Override
			public void controlMoved(ControlEvent e) {
			}

			@Override
			public void controlResized(ControlEvent e) {
				if (activeControl!=null && !activeControl.isDisposed()) {
					activeControl.setLocation(0, 0);
					activeControl.setSize(parentComposite.getSize());
				}
			}
			
		});
	}
	private IStructuredContentProvider getTableContentProvider() {
		if (tableContentProvider==null) {
			// The end offset is taken from the document length when the provider is first created
			// and is not updated if the document grows later.
			int endOffset=editor.getDocument().getLength();
			tableContentProvider=new PPContentProvider(endOffset);
		}
		return tableContentProvider;
	}

	private ITableLabelProvider getTableLabelProvider() {
		if (tableLabelProvider==null) {
			tableLabelProvider=new PPLabelProvider();
		}
		return tableLabelProvider;
	}
	
	@Override
	protected void selectMatchingElement() {
		super.selectMatchingElement();
		if (this.tableViewer!=null) {
			// The table filter uses the same matcher as the tree, so it is refreshed whenever the
			// filter text changes the tree.
			tableViewer.refresh();
		}
	}

	@Override
	protected void gotoSelection() {
		IStructuredSelection selection= (IStructuredSelection)getTreeViewer().getSelection();
		if (!selection.isEmpty()) {
			Object selectedObject= selection.getFirstElement();
			
			// Section labels of AppBuilder files navigate to their block
			if (selectedObject instanceof String  && this.editor.getTextEditor() instanceof OETextEditor) {
				boolean isAppbuilderFile = ((OETextEditor)this.editor.getTextEditor()).isAppbuilderFile();
				boolean isSectionMode = ((OETextEditor)this.editor.getTextEditor()).isSectionEditorMode();
				
				if (isAppbuilderFile) {
					AppbuilderSectionEditorSupport sectionEditorSupport = this.editor.getTextEditor().getAdapter(AppbuilderSectionEditorSupport.class);
					if (isSectionMode) {
						// In section mode the named block is highlighted; if that fails, the
						// default navigation runs.
						if (sectionEditorSupport.highlightBlock(selectedObject.toString())) {
							close();
							return;
						}
					} else {
						Position p = sectionEditorSupport.getAbBlockPosition(selectedObject.toString());
						// When the block is not found the popup stays open and the default
						// navigation runs.
						if (p != null) {
							editor.getTextEditor().selectAndReveal(p.offset,0);
							close();
							return;
						}
					}
				}
			}
			 
		}

		super.gotoSelection();
	}
}
