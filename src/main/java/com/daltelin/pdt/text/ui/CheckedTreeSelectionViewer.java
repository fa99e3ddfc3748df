/*
 * Wraps a JFace ContainerCheckedTreeViewer in a reusable composite with a title label and Select
 * All and Deselect All buttons, for embedding in other dialogs or pages. Callers first set the
 * input, providers, sorter, initial checks, expansion, size, title and validator, then call
 * createControl, which reads that configuration once to build the widgets. After that, check
 * changes flow from the tree through an internal listener that revalidates, updates result and
 * forwards the event to listeners registered on this object. Selection changes and filtering are
 * forwarded in the same way to lists held here, and status holds the validator's verdict or an
 * error when the input has no elements.
 */
package com.daltelin.pdt.text.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.internal.WorkbenchMessages;

public class CheckedTreeSelectionViewer {
    
    /**
     * Created by createTreeViewer and null until createControl runs, so methods that use it
     * directly, such as doSelectAll and getCheckedElements, work only after that call.
     */
    private ContainerCheckedTreeViewer treeViewer;

    // Widgets
    private Button selectButton, deselectButton;    

    private Label titleLabel;

    private Object input;

    /**
     * Set to empty arrays in the constructor; the setters may replace them with null, which
     * createTreeViewer skips.
     */
    private Object initialSelections[];

    private Object expandedElements[];

    /**
     * Last recorded result: the checked elements after Select All or Deselect All, or the tree's
     * highlighted selection after a manual check change.
     */
    private Object[] result;

    private ITreeContentProvider contentProvider;

    private IBaseLabelProvider labelProvider;

    private ViewerSorter viewerSorter;

    /**
     * Filters, selection listeners and check-state listeners are kept here rather than on the
     * tree, so they can be registered before the tree exists. The wrapper filter and the
     * forwarding listeners read these lists on every call.
     */
    private java.util.List<ViewerFilter> treeFilters = new ArrayList<ViewerFilter>();

    private java.util.List<ISelectionChangedListener> selectionListeners = new ArrayList<ISelectionChangedListener>();

    private java.util.List<ICheckStateListener> checkStateListeners = new ArrayList<ICheckStateListener>();

    private Control control;

    private ISelectionStatusValidator validator;

    /**
     * Starts as OK. It is replaced by the validator's result on each validate, or by an error
     * status when the input yields no top-level elements.
     */
    private IStatus status;

    /**
     * Optional width and height hints in pixels for the tree; when it is null, the grid layout
     * decides the size.
     */
    private Point treeSize;

    private String title;

    /**
     * Creates a tree selection viewer.
     */
    public CheckedTreeSelectionViewer() {
        super();
        // Empty arrays and an OK status keep getResult, getStatus and the array fields non-null
        // before createControl.
        initialSelections = new Object[0];
        expandedElements = new Object[0];
        status = Status.OK_STATUS;
        result = new Object[0];
    }

    /**
     * Lays out a two-column grid: the title spans both columns, the tree fills the first column
     * and the button column sits in the second. The title is read here, so setTreeViewerTitle must
     * be called before this for it to show.
     */
    public Control createControl(Composite parent) {
        // Create the viewer area and the selection buttons
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Title
        titleLabel = new Label(comp, SWT.NONE);
        if(title != null) {
            titleLabel.setText(title);
        }

        // make the title label span over 2 columns
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        titleLabel.setLayoutData(gd);
        createTreeViewer(comp);

        createSelectionButtons(comp);
        setControl(comp);

        return comp;
    }

    protected void setControl(Control control) {
        this.control = control;
    }

    public Control getControl() {
        return control;
    }

    /**
     * Creates the check selections buttons, and configures default handlers.
     * Override to change the handling of the check selection buttons.
     * Must store the two buttons into the <code>selectButton</code> 
     * and <code>deselectButton</code> fields.
     * @param parent org.eclipse.swt.widgets.Composite
     */
    protected void createSelectionButtons(Composite parent) {
        // The buttons are stacked in their own single-column composite, which fills the second
        // column vertically.
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout());
        selectButton = new Button(comp, SWT.PUSH);

        GridData compgd = new GridData(GridData.FILL_VERTICAL);
        compgd.verticalAlignment = SWT.FILL;
        comp.setLayoutData(compgd);

        selectButton.setText(WorkbenchMessages.CheckedTreeSelectionDialog_select_all);
        GridData gd = new GridData(GridData.FILL_VERTICAL);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        selectButton.setLayoutData(gd);
        
        // Each button delegates to a protected method, so subclasses can change the bulk check
        // behaviour.
        selectButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                doSelectAll();
            }
        });
        deselectButton = new Button(comp, SWT.PUSH);
        deselectButton.setText(WorkbenchMessages.CheckedTreeSelectionDialog_deselect_all);
        deselectButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, true));
        deselectButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                doDeselectSelectAll();
            }
        });

    }

    /**
     * Sets the validator to check if the selection is valid.
     * The validator is invoked whenever the selection changes.
     * 
     * @param validator the validator to use, or <code>null</code> to remove the validator
     */
    public void setValidator(ISelectionStatusValidator validator) {
        this.validator = validator;
    }

    /**
     * Sets the initial size of the tree viewer
     * @param treeSize the initial size of the tree viewer
     */
    public void setInitialTreeSize(Point treeSize) {
        this.treeSize = treeSize;
    }
    
    /*
     * Selects all tree elements.
     */
    protected void doSelectAll() {
        // Checks every top-level element from the content provider. The container-checked viewer
        // carries the check down to descendants, so result then holds every checked node. One
        // checked=true event is fired per element, and validation runs last so the status matches
        // the final state. This needs a content provider and a created tree.
        Object[] viewerElements = contentProvider.getElements(getInput());
        treeViewer.setCheckedElements(viewerElements);
        result = treeViewer.getCheckedElements();
        for (Object object : result) {
            fireCheckStateChanged(new CheckStateChangedEvent(treeViewer, object, true));
        }
        validate();
    }

    /*
     * Validates the current selection
     */
    protected void validate() {
        // Without a validator, status is left unchanged, so an earlier error such as the
        // no-entries status is not cleared here.
        if (validator != null) {
            status = validator.validate(treeViewer.getCheckedElements());
        }
    }

    /**
     * Sets the content provider for the viewer
     * @param contentProvider the content provider for the tree viewer
     */
    public void setContentProvider(ITreeContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    /**
     * Sets the viewer sorter for the content tree
     * @param viewerSorter the sorter to be applied on the tree viewer
     */
    protected void setViewerSorter(ViewerSorter viewerSorter) {
        this.viewerSorter = viewerSorter;
    }

    /*
     * Deselects all tree elements.
     */
    protected void doDeselectSelectAll() {
        // Unchecking everything leaves getCheckedElements empty, so result becomes an empty array
        // before validation runs.
        Object[] previouslyChecked = treeViewer.getCheckedElements();
        treeViewer.setCheckedElements(new Object[0]);
        result = treeViewer.getCheckedElements();
        for (Object object : previouslyChecked) {
            fireCheckStateChanged(new CheckStateChangedEvent(treeViewer, object, false));
        }
        validate();
    }

    /**
     * Creates the tree viewer to use in this viewer.
     * Must be created under the given parent and must set the 
     * tree viewer field.
     * 
     * @param parent the parent
     */
    protected void createTreeViewer(Composite parent) {
        // SWT.SINGLE limits highlighting to one item. Checking is separate from highlighting, and
        // the container viewer keeps parent and child check states consistent.
        treeViewer = new ContainerCheckedTreeViewer(parent, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        if (treeSize != null) {
            gd.widthHint = treeSize.x;
            gd.heightHint = treeSize.y;
        }
        treeViewer.getTree().setLayoutData(gd);

        // Providers and the sorter are applied only if set, and only here; setting them after
        // createControl does not reach the tree.
        if (labelProvider != null) {
            treeViewer.setLabelProvider(labelProvider);
        }
        if (contentProvider != null) {
            treeViewer.setContentProvider(contentProvider);
        }
        if (viewerSorter != null) {
            treeViewer.setSorter(viewerSorter);
        }

        // The forwarding listeners and the combined filter are attached once; later add and remove
        // calls change the lists they read, not the tree.
        treeViewer.addSelectionChangedListener(getSelectionChangedListener());
        treeViewer.addFilter(getTreeFilter());
        treeViewer.addCheckStateListener(getCheckStateListener());
        // The input is set before the expansion and the initial checks, because those elements
        // must already be in the tree to be expanded or checked. An input whose content provider
        // returns no top-level elements sets status to an error.
        if (input != null) {
            treeViewer.setInput(input);
            if (contentProvider != null) {
                Object[] elements = contentProvider.getElements(getInput());
                if (elements.length == 0) {
                    status =
                        new Status(IStatus.ERROR,
                                   "com.daltelin.pdt.text", IStatus.OK, "No entries available.", null); //$NON-NLS-1$
                }
            }
        }
        if (expandedElements != null) {
            treeViewer.setExpandedElements(expandedElements);
        }
        if (initialSelections != null) {
            treeViewer.setCheckedElements(initialSelections);
        }
    }

    public void addCheckStateListener(ICheckStateListener listener) {
        // A listener that is already registered, judged by equals, is not added again, so each
        // listener is notified at most once per event.
        if (!checkStateListeners.contains(listener)) {
            checkStateListeners.add(listener);
        }
    }

    public void removeCheckStateListener(ICheckStateListener listener) {
        checkStateListeners.remove(listener);
    }
    
    private ICheckStateListener getCheckStateListener() {
        return new ICheckStateListener() {
            
            public void checkStateChanged(CheckStateChangedEvent event) {
                // Runs on user check changes. Validation runs first so listeners can read the new
                // status, then result is set to the highlighted selection rather than the checked
                // set, and then each listener gets the original event. The list is copied to an
                // array first, so a listener may add or remove listeners while being notified.
                validate();
                result = getSelection();
                ICheckStateListener[] listeners = checkStateListeners.toArray(new ICheckStateListener[checkStateListeners.size()]);
                for (ICheckStateListener listener : listeners) {
                    listener.checkStateChanged(event);
                }
            }
        };
    }

    /**
     * Used by the bulk operations. Each listener runs inside SafeRunnable, so an exception from
     * one listener is reported by SafeRunnable and the remaining listeners still run.
     */
    protected void fireCheckStateChanged(final CheckStateChangedEvent event) {
        ICheckStateListener[] listeners = checkStateListeners.toArray(new ICheckStateListener[checkStateListeners.size()]);
        for (final ICheckStateListener listenerCopy : listeners) {
            SafeRunnable.run(new SafeRunnable() {
                public void run() {
                    listenerCopy.checkStateChanged(event);
                }
            });
        }
    }

    /*
     * A private viewer filter to manage all filters.
     */
    private class TreeViewerFilter extends ViewerFilter {

        /**
         * Accepts an element only if every registered filter accepts it, and stops at the first
         * rejection; with no filters, every element is shown. The list is read on each call, so
         * filter changes take effect on the tree's next refresh.
         */
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            ViewerFilter[] filters = treeFilters.toArray(new ViewerFilter[treeFilters.size()]);
            for (ViewerFilter filter : filters) {
                boolean select = filter.select(viewer, parentElement, element);
                if (!select) {
                    return select;
                }
            }
            return true;
        }
    }

    /**
     * Returns a filter that manages all filters. Used for clients that use this component to determine if a
     * given object would be displayed or not.
     * 
     * @return ViewerFilter
     */
    protected ViewerFilter getTreeFilter() {
        // Returns a new wrapper on each call; createTreeViewer adds one of them to the tree.
        return new TreeViewerFilter();
    }

    /**
     * Returns a listener that forwards selection changes of the tree viewer
     * to the listeners that are added from the outside.
     * 
     * @return org.eclipse.jface.viewers.ISelectionChangedListener
     */
    protected ISelectionChangedListener getSelectionChangedListener() {
        return new ISelectionChangedListener() {
            // Copying to an array lets a listener unregister itself during notification without
            // disturbing the loop.
            public void selectionChanged(SelectionChangedEvent event) {
                ISelectionChangedListener[] listeners = selectionListeners.toArray(new ISelectionChangedListener[selectionListeners.size()]);
                for (ISelectionChangedListener listener : listeners) {
                    listener.selectionChanged(event);
                }
            }
        };

    }

    /**
     * Adds a filter to the list of filters already registered. This filter is
     * used by clients that use this component to determine if a given object
     * would be displayed or not.
     * 
     * @param filter
     */
    public void addFilter(ViewerFilter filter) {
        // A filter that is already present, judged by equals, is not added twice.
        if (!treeFilters.contains(filter)) {
            treeFilters.add(filter);
        }
    }

    /**
     * Removes a filter that has been registered for filtering the contents of this viewer.
     * 
     * @param filter
     */
    public void removeFilter(ViewerFilter filter) {
        treeFilters.remove(filter);
    }

    public void setInput(Object input) {
        // The input is only stored here; the tree receives it in createTreeViewer, so calling this
        // after createControl does not change what is displayed.
        this.input = input;
    }

    /**
     * @return an Object to visualize in the tree viewer
     */
    public Object getInput() {
        return input;
    }

    /**
     * Sets the expanded elements.
     * @param elements the elements to be expanded
     */
    public void setExpandedElements(Object[] elements) {
        expandedElements = elements;
    }

    /**
     * Set the current selection inside the tree viewer
     * @param selections an Object[] being the current selection
     */
    public void setInitialSelections(Object[] selections) {
        initialSelections = selections;
    }

    /**
     * @return Object the array of selected Objects in the tree viewer
     */
    public Object[] getResult() {
        return result;
    }

    /**
     * Reads the live checked state from the tree, which can differ from getResult after a manual
     * check change; it needs createControl to have run.
     */
    public Object[] getCheckedElements() {
        return treeViewer.getCheckedElements();
    }
    
    /**
     * @return Object the currently selected Object in the tree viewer
     */
    public Object[] getSelection() {
        // Collects the tree's highlighted items, which with SWT.SINGLE is at most one element. It
        // returns an empty array before the tree exists or when the selection is not structured.
        List<Object> selectedTreeObjects = new ArrayList<Object>();
        if (treeViewer != null) {
            ISelection selection = treeViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structured = (IStructuredSelection)selection;
                for (Iterator iter = structured.iterator(); iter.hasNext();) {
                    Object o = iter.next();
                    selectedTreeObjects.add(o);
                }
            }
        }
        return selectedTreeObjects.toArray();
    }

    /**
     * Return the the current status and messages from this viewer.
     * @return IStatus
     */
    public IStatus getStatus() {
        // OK until a validator reports otherwise or the input turned out to have no elements.
        return status;
    }

    /**
     * Sets the title for the viewer.
     * @param title the viewer title
     */
    public void setTreeViewerTitle(String title) {
        this.title = title;
    }

    /**
     * @return the title of the viewer, null otherwise
     */
    public String getTreeViewerTitle() {
        return title;
    }

    /**
     * Sets the label provider for the viewer
     * @param labelProvider the label provider for the viewer
     */
    public void setLabelProvider(IBaseLabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    /**
     * @return IBaseLabelProvider the label provider of the tree viewer
     */
    public IBaseLabelProvider getLabelProvider() {
        return labelProvider;
    }

    /**
     * Adds a selection changed listener on the viewer
     * @param selectionChangedListener the listener to be notified when
     * the current selection changed
     */
    public void addSelectionChangedListener(ISelectionChangedListener selectionChangedListener) {
        if (!selectionListeners.contains(selectionChangedListener)) {
            selectionListeners.add(selectionChangedListener);
        }
    }

    /**
     * Removes a previous selection changed listener
     * @param selectionChangedListener
     */
    public void removeSelectionChangedListener(ISelectionChangedListener selectionChangedListener) {
        selectionListeners.remove(selectionChangedListener);
    }

    /**
     * @return the Button used for triggering the operation of selecting - checking all the elements 
     * in the tree viewer
     */
    public Button getSelectAllButton() {
        return selectButton;
    }

    /**
     * @return the Button used for triggering the operation of deselecting - unchecking the selected elements
     * in the tree viewer
     */
    public Button getDeSelectAllButton() {
        return deselectButton;
    }
    
    /**
     * @return TreeViewer the viewer containing all the elements of this viewer
     */
    public TreeViewer getTreeViewer() {
        return treeViewer;
    }
}
