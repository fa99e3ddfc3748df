/*
 * Builds a two-part SWT form. The upper group holds a read-only combo and a multi-line text for
 * the annotation. The lower group holds a filter field and button, a checkbox tree of resources,
 * and Select All, Deselect All and Show selected buttons. All widgets are created in the
 * constructor, which also wires the tree viewer with the caller's content provider, label
 * provider, filters, sorter and input. No listeners are attached here; callers reach each widget
 * through the getters and add the behaviour themselves.
 */
package com.daltelin.pdt.text.annotations;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class AnnotationComposite extends Composite
{
	private Tree			tree;
	private Text			filterText;
	private Text			annotationText;
	private Combo			annotationCombo;
	private ContainerCheckedTreeViewer	resourceTreeViewer; 
	private Button			showCheckedButton;
	private Button			selectAllButton;
	private Button			deselectAllButton;
	private Button			filterButton;

	public AnnotationComposite(Composite parent, ITreeContentProvider contentProvider, ILabelProvider labelProvider, ViewerFilter[] viewerFilter, ViewerSorter viewerSorter, Object treeViewerInput)
	{
		super(parent, SWT.NONE);
		// Eclipse Assert throws an AssertionFailedException on null; the sorter and the tree input
		// are not checked here and may be null.
		Assert.isNotNull(parent);
		Assert.isNotNull(contentProvider);
		Assert.isNotNull(labelProvider);
		Assert.isNotNull(viewerFilter);
		setLayout(new GridLayout());
		GridData grid=new GridData(SWT.FILL,SWT.FILL,true,true);
		setLayoutData(grid);
		Group selectAnnotationOrGroup=new Group(this,SWT.NONE);
		selectAnnotationOrGroup.setText("Select annotation or enter annotation text in editor");
		GridData gd_selectAnnotationOrGroup = new GridData(SWT.FILL, SWT.FILL, true, false);
		selectAnnotationOrGroup.setLayoutData(gd_selectAnnotationOrGroup);
		selectAnnotationOrGroup.setLayout(new GridLayout(2, false));
		
		annotationCombo=new Combo(selectAnnotationOrGroup, SWT.READ_ONLY);
		annotationCombo.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		// The empty label fills the second column of the two-column grid, so the annotation text
		// starts on a new row below the combo.
		new Label(selectAnnotationOrGroup, SWT.NONE);
		
		annotationText = new Text(selectAnnotationOrGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		// Spans ten rows and asks for 450 pixels of width, grabbing extra width but not extra
		// height.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 10);
		gridData.widthHint = 450;
		annotationText.setLayoutData(gridData);
		
		
		
		Group availableResourcesGroup=new Group(this,SWT.NONE);
		availableResourcesGroup.setText("Available resources");
		availableResourcesGroup.setLayout(new GridLayout(2,false));
		availableResourcesGroup.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		filterText=new Text(availableResourcesGroup,SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		filterButton=getButton(availableResourcesGroup,"Filter",SWT.NONE);
		// A ContainerCheckedTreeViewer keeps parent check states in step with their children:
		// checking a file checks its entries, and a partly checked file is shown grayed.
		resourceTreeViewer=new ContainerCheckedTreeViewer(availableResourcesGroup,SWT.BORDER);
		tree=resourceTreeViewer.getTree();
		// The tree fills column one across ten rows, so the buttons created below fall into column
		// two beside it.
		tree.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,10));
		
		// Providers must be attached before the setInput call below, which asks the content
		// provider for the top-level elements.
		resourceTreeViewer.setContentProvider(contentProvider);
		resourceTreeViewer.setLabelProvider(labelProvider);
		// Hash lookup maps elements to tree items by equals and hashCode, so the elements the
		// content provider supplies need consistent implementations of both.
		resourceTreeViewer.setUseHashlookup(true);
		
		// add viewer filters
		if (viewerFilter!=null)
			for (ViewerFilter filter:viewerFilter)
				resourceTreeViewer.addFilter(filter);
		// add viewer sorter
		if (viewerSorter!=null)
			resourceTreeViewer.setSorter(viewerSorter);
		// set viewer input
		resourceTreeViewer.setInput(treeViewerInput);
		
		selectAllButton=getButton(availableResourcesGroup,"Select All",SWT.NONE);
		deselectAllButton=getButton(availableResourcesGroup,"Deselect All",SWT.NONE);
		showCheckedButton=getButton(availableResourcesGroup,"Show selected",SWT.CHECK);
		showCheckedButton.setLayoutData(new GridData(SWT.LEFT,SWT.LEFT,false,false,8,1));
		
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		
		super.dispose();
	}

	protected void checkSubclass() {
	}
	
	/**
	 * Creates a right-aligned button with a 70-pixel width hint that takes no spare space; the
	 * style argument lets the same helper make both push buttons and the check button.
	 */
	private Button getButton(Composite parent,String name,int style)
	{
		Button button=new Button(parent,style);
		GridData grid=new GridData(SWT.RIGHT,SWT.RIGHT,false,false);
		grid.widthHint=70;
		button.setLayoutData(grid);
		button.setText(name);
		return button;
	}

	public Combo getAnnotationCombo() {
		return annotationCombo;
	}
	
	public Text getAnnotationText() {
		return annotationText;
	}

	public Text getFilterText() {
		return filterText;
	}
	public Button getShowSelectedButton()
	{
		return showCheckedButton;
	}
	
	public ContainerCheckedTreeViewer getTreeViewer()
	{
		return resourceTreeViewer;
	}

	public Button getSelectAllButton() {
		return selectAllButton;
	}

	public Button getDeselectAllButton() {
		return deselectAllButton;
	}

	public Button getFilterButton() {
		return filterButton;
	}
	
}
