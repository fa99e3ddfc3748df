/*
 * Shows a tree in a popup with a filter field in its title area; typing a wildcard pattern hides
 * non-matching branches and selects the first match, and Enter, a double-click or a left click on
 * an item opens it and closes the popup. The constructor calls create() and uses filterText right
 * after, so the overridden create hooks must have built the widgets by then. Each change of the
 * filter text rebuilds one case-insensitive Matcher, which NameFilter and findElement reset and
 * reuse per label. Subclasses supply the providers, extra filters and what opening an element
 * means.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.text.views.outline.CollapseOutlineAction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractTreeInformationControl extends
		AbstractInformationControl {

	private final int treeStyle;

	private Composite titleAreaComposite;

	private TreeViewer treeViewer;

	private Text filterText;

	/**
	 * Null while no filter is active; it is replaced on every filter-text change and reset to each
	 * label in turn by NameFilter and findElement, so its state is shared between them.
	 */
	private Matcher filterMatcher;

	private ILabelProvider labelProvider;

	private ITreeContentProvider contentProvider;

	private Composite titleComposite;

	private ToolBarManager toolBarManager;

	protected Composite parentComposite;

	private Label infoLabel;
	private Label infoLabel2;

	/**
	 * Kept so that text set before infoLabel2 exists is applied when createInfoTextArea builds it.
	 */
	private String infoText2;
	
	public static final int EXPAND_LEVEL_TWO = 2;
	
	/**
	 * True while the field shows the gray placeholder instead of a pattern the user typed.
	 */
	private boolean filterHintOn = false;	

	/**
	 * Keeps an element when its label matches or when any descendant matches, so the ancestors of
	 * a match stay visible; a String element never matches on its own label and is kept only
	 * through its children.
	 */
	public class NameFilter extends ViewerFilter {

		/*
		 * @see ViewerFilter#select
		 */
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (getFilterMatcher() == null)
				return true;
			String label = getLabelProvider().getText(element);
			getFilterMatcher().reset(label);
			if (!(element instanceof String) && getFilterMatcher().matches())
				return true;

			if (getContentProvider().hasChildren(element)) {

				// Checks all children reported by the content provider, recursing once per tree
				// level.
				Object[] children = getContentProvider().getChildren(element);
				for (Object child : children) {
					if (select(viewer, element, child)) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}
	}

	/**
	 * Creates a tree information control with the given shell as
	 * parent. The given styles are applied to the shell and the tree widget.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param shellStyle
	 *            the additional styles for the shell
	 * @param treeStyle
	 *            the additional styles for the tree widget
	 * @param infoText
	 *            the info text
	 */
	public AbstractTreeInformationControl(Shell parent, int shellStyle,
			int treeStyle, String infoText) {
		super(parent, shellStyle, true, true, true, true, 
		null, infoText);
		// Set before create() because createDialogArea reads it when building the tree.
		this.treeStyle = treeStyle;
		create();

		// Gray matches the placeholder hint that installFilter puts into the empty field.
		filterText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));

		if (infoLabel != null && infoLabel2 != null) {
			infoLabel2.setFont(infoLabel.getFont());
			infoLabel2.setBackground(infoLabel.getBackground());
			infoLabel2.setForeground(infoLabel.getForeground());
		}
	}

	/**
	 * @return the tree item content provider.
	 */
	protected abstract ITreeContentProvider createContentProvider();

	/**
	 * @return the tree item label provider.
	 */
	protected abstract ILabelProvider createLabelProvider();

	/**
	 * @return the filters
	 */
	protected abstract ViewerFilter[] createFilters();

	/**
	 * Returns the tree viewer.
	 * 
	 * @return the tree viewer
	 */
	protected TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Returns the tree viewer's filter text.
	 * 
	 * @return the tree viewer's filter text control
	 */
	protected Text getFilterText() {
		return filterText;
	}

	/**
	 * Returns the tree viewer's filter matcher.
	 * 
	 * @return the tree viewer's filter matcher
	 */
	protected Matcher getFilterMatcher() {
		return filterMatcher;
	}

	/**
	 * Returns the tree viewer's label provider.
	 * 
	 * @return the tree viewer's label provider
	 */
	protected ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	/**
	 * Returns the tree viewer's content provider.
	 * 
	 * @return the tree viewer's content provider
	 */
	protected ITreeContentProvider getContentProvider() {
		return contentProvider;
	}

	/*
	 * @see AbstractInformationControl#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		parentComposite = parent;
		final Tree tree = new Tree(parent, treeStyle);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Initial height fits twelve rows; with an item height of 18 pixels the hint is 216.
		gd.heightHint = tree.getItemHeight() * 12;

		tree.setLayoutData(gd);

		treeViewer = new TreeViewer(tree);

		labelProvider = createLabelProvider();
		treeViewer.setLabelProvider(labelProvider);

		contentProvider = createContentProvider();
		treeViewer.setContentProvider(contentProvider);
		// Level 2 expands top-level items so their direct children show when input is set.
		treeViewer.setAutoExpandLevel(EXPAND_LEVEL_TWO);

		tree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.ESC) // ESC
					dispose();
			}
		});

		tree.addSelectionListener(new SelectionAdapter() {
			/*
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
				gotoSelection();
			}
		});

		// handle single selection
		tree.addMouseListener(new MouseAdapter() {
			// The mouse-down has already selected the item under the pointer, so releasing the
			// left button over that same item opens it; a release over another item, over empty
			// space or with another button does nothing.
			public void mouseUp(MouseEvent e) {
				if (tree.getSelectionCount() < 1)
					return;
				if (e.button != 1)
					return;

				if (tree.equals(e.getSource())) {
					Object o = tree.getItem(new Point(e.x, e.y));
					TreeItem selection = tree.getSelection()[0];
					if (selection.equals(o))
						gotoSelection();
				}
			}
		});

		// NameFilter goes first; an element is shown only when every filter, including the
		// subclass ones, accepts it.
		treeViewer.addFilter(new NameFilter());
		ViewerFilter[] filters = createFilters();
		for (ViewerFilter filter : filters) {
			treeViewer.addFilter(filter);
		}

		addDisposeListener(this);

		// toolBarManager is created in createTitleControl, so the title area must be built before
		// the dialog area.
		CollapseOutlineAction action = new CollapseOutlineAction(treeViewer);
		toolBarManager.add(action);
		toolBarManager.update(true);

		return treeViewer.getControl();
	}

	protected Control createTitleMenuArea(Composite parent) {
		titleAreaComposite = (Composite) super.createTitleMenuArea(parent);
		return titleAreaComposite;
	}

	protected Control createTitleControl(Composite parent) {

		// Composite to filter text and toolbar
		Dialog.applyDialogFont(parent);
	    // A GC is made only to read the font metrics and is disposed at once; the title row is one
	    // text line high but at least 24 pixels.
	    GC gc = new GC(parent);
	    FontMetrics fontMetrics = gc.getFontMetrics();
	    gc.dispose();	    	    
		titleComposite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = Math.max(Dialog.convertHeightInCharsToPixels(fontMetrics, 1), 24);
		data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.CENTER;
		titleComposite.setLayoutData(data);
		
		FormLayout layout = new FormLayout();
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		titleComposite.setLayout(layout);

		// Filter text
		filterText = new Text(titleComposite, SWT.NONE);
		filterText.setTextLimit(1000);

		// toolbar
		final ToolBar toolBar = new ToolBar(titleComposite, SWT.FLAT);
		toolBarManager = new ToolBarManager(toolBar);

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 4);
		formData.left = new FormAttachment(0, 0);
		// The filter field stops 24 pixels short of the right edge, leaving room for the 16-pixel
		// toolbar attached to its right side and centred on it vertically.
		formData.right = new FormAttachment(100, -24);
		filterText.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(filterText, 0, SWT.CENTER);
		formData.left = new FormAttachment(filterText, 0);
		formData.right = new FormAttachment(100, 0);
		formData.width = 16;
		toolBar.setLayoutData(formData);

		// Fill filter text
		filterText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Arrow keys move focus into the tree to pick among matches, Enter opens the
				// element the filter selected, and Esc disposes the popup.
				switch (e.keyCode) {
				case SWT.ARROW_DOWN:
				case SWT.ARROW_UP:
					treeViewer.getControl().setFocus();
					break;
				case SWT.CR:
					gotoSelection();
					break;
				case SWT.ESC:
					dispose();
					break;
				}
			}
		});

		// Done last, after filterText exists, because it sets the placeholder and adds the filter
		// listeners.
		installFilter();

		return titleComposite;

	}

	protected Control createInfoTextArea(Composite parent) {
		// The superclass info control is kept only if it is a Label; a separator and a
		// right-aligned second label are added below it.
		Control control = super.createInfoTextArea(parent);
		if (control instanceof Label)
			infoLabel = (Label) control;

		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true,
				false).applyTo(separator);

		infoLabel2 = new Label(parent, SWT.RIGHT);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL,
				SWT.BEGINNING).applyTo(infoLabel2);
		infoLabel2.setForeground(infoLabel.getForeground());

		if(infoText2 != null)
			infoLabel2.setText(infoText2);
		
		return control;
	}

	protected void setTabOrder(Composite composite) {
		titleAreaComposite.setTabList(new Control[] { titleComposite });
		titleComposite.setTabList(new Control[] { filterText });
		composite.setTabList(new Control[] { titleAreaComposite,
				parentComposite });
	}

	/**
	 * Install filter.
	 */
	private void installFilter() {
		// The placeholder text is set before the modify listener is added, so the hint is never
		// compiled as a pattern.
		filterText.setText("");
		showFilterHint();

		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {

				// The text becomes a regex: ? is one character, * is any run, and a trailing (.*)
				// is added unless the text ends with *, so it acts as a prefix; the leading (\{?)
				// lets labels that start with a brace match too. For example get*Name gives
				// (\{?)get(.*)Name(.*). Other regex characters pass through, so a.b also matches
				// axb.
				String text = ((Text) e.widget).getText();
				int length = text.length();
				if (length > 0) {
					StringBuilder buf = new StringBuilder();
					buf.append("(\\{?)"); //$NON-NLS-1$
					buf.append(text.replace("?", "(.)") //$NON-NLS-1$ //$NON-NLS-2$
							.replace("*", "(.*)")); //$NON-NLS-1$ //$NON-NLS-2$
					if (text.charAt(length - 1) != '*')
						buf.append("(.*)"); //$NON-NLS-1$
					
					try {
						Pattern p = Pattern.compile(buf.toString(), Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
						filterMatcher = p.matcher(""); //$NON-NLS-1$							
					} catch (PatternSyntaxException e1) {
						// If that is not a valid regex, the text is tried as a literal prefix,
						// where ? and * lose their wildcard meaning; if even that fails, filtering
						// is turned off.
						try {							
                            Pattern p = Pattern.compile("(\\{?)" + Pattern.quote(text) + "(.*)", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE); //$NON-NLS-1$ //$NON-NLS-2$
							filterMatcher = p.matcher(""); //$NON-NLS-1$							
						} catch (PatternSyntaxException e2) {
							filterMatcher = null;
						}
					}
				} else {
					filterMatcher = null;
				}

				selectMatchingElement();
			}
		});

		filterText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// The first key press clears the placeholder and restores black text; it runs
				// before the typed character is inserted, so the character lands in the empty
				// field.
				hideFilterHint();
			}

			public void keyReleased(KeyEvent e) {}
		});
	}

	private void hideFilterHint() {
		// Clearing the field fires the modify listener, which sets the matcher to null and
		// refreshes the tree.
		if (filterHintOn && filterText != null) {
			filterText.setText(""); //$NON-NLS-1$
			filterText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		}
		filterHintOn = false;
	}
	
	private void showFilterHint() {
		filterHintOn = true;
		filterText.setText("Enter filter pattern");
		filterText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
	}
	
	/**
	 * Set selection matching pattern
	 */
	protected void selectMatchingElement() {
		// Redraw is off while refreshing; expandAll creates tree items for every level so
		// findElement, which walks TreeItems, can reach nested matches.
		treeViewer.getControl().setRedraw(false);
		treeViewer.refresh();
		treeViewer.expandAll();
		if (filterMatcher != null) {
			// The first match in depth-first order is selected and revealed; with no match the
			// selection is cleared, and with no pattern it is left alone.
			Object matchingNode = findElement(treeViewer.getTree().getItems());
			if (matchingNode != null) {
				treeViewer.setSelection(new StructuredSelection(matchingNode),
						true);
			} else {
				treeViewer.setSelection(StructuredSelection.EMPTY);
			}
		}
		treeViewer.getControl().setRedraw(true);
	}

	/**
	 * Returns the first element matching the pattern
	 * 
	 * @param items
	 *            the items
	 * @return the first matching element or <code>null</code> if none exists
	 */
	protected Object findElement(TreeItem[] items) {
		// Depth-first, a parent before its children; an item without data is not matched itself
		// but its children are still searched. Unlike NameFilter, a String element can match here.
		for (int i = 0; i < items.length; i++) {
			Object element = items[i].getData();
			if (element != null) {
				String label = labelProvider.getText(element);
				filterMatcher.reset(label);
				if (filterMatcher.matches())
					return element;
			}
			element = findElement(items[i].getItems());
			if (element != null)
				return element;
		}

		return null;
	}

	/**
	 * Open the given element.
	 * 
	 * @param element
	 *            the element
	 */
	protected abstract void openElement(Object element);

	/**
	 * Whether the tree or the filter text has focus.
	 */
	public boolean isFocusControl() {
		if ((treeViewer != null)
				&& filterText != null
				&& (treeViewer.getControl().isFocusControl() || filterText
						.isFocusControl()))
			return true;
		else
			return false;
	}

	/**
	 * Set both filter text and tree background color
	 * @param background Color
	 */
	public void setBackgroundColor(Color background) {
		filterText.setBackground(background);
		treeViewer.getControl().setBackground(background);
	}

	/**
	 * Set focus
	 */
	public void setFocus() {
		getShell().forceFocus();
		filterText.setFocus();
	}

	/**
	 * Set forground text color
	 */
	public void setForegroundColor(Color foreground) {
		filterText.setForeground(foreground);
		treeViewer.getControl().setForeground(foreground);
	}

	/**
	 * Content exists
	 * @return true if content exists
	 */
	public boolean hasContents() {
		if (treeViewer != null && treeViewer.getInput() != null)
			return true;
		return false;
	}

	public void setInput(Object input) {
		treeViewer.setInput(input);
	}

	public void widgetDisposed(DisposeEvent e) {
		// Dropped so the null checks in isFocusControl and hasContents report an empty, unfocused
		// control.
		treeViewer = null;
		filterText = null;
	}

	protected void gotoSelection() {
		IStructuredSelection selection = (IStructuredSelection) treeViewer
				.getSelection();
		if (!selection.isEmpty()) {
			Object selectedObject = selection.getFirstElement();
			
			// String elements are not opened and the popup stays open.
			if (selectedObject instanceof String)
				return;

			openElement(selectedObject);
			close();
		}		
	}

	/**
	 * Set tooltip on most left info label
	 * 
	 * @param toolTip
	 *            contents
	 */
	public void setInfoToolTip(String toolTip) {
		if (infoLabel != null) {
			infoLabel.setToolTipText(toolTip);
		}
	}

	/**
	 * Set information text in the second info label
	 * 
	 * @param text
	 *            contents
	 */
	protected void setInfoText2(String text) {
		infoText2 = text;
		if (infoLabel2 != null) {
			infoLabel2.setText(text);
		}
	}

	/**
	 * @return the tree view
	 */
	protected StructuredViewer getViewer() {
		return treeViewer;
	}

	public void dispose() {
		// The label provider and toolbar manager are created by this class, so they are disposed
		// here before the superclass dispose runs.
		if (labelProvider != null)
			labelProvider.dispose();
		if (toolBarManager != null)
			toolBarManager.dispose();
		treeViewer = null;
		super.dispose();
	}

}
