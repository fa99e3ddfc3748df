/*
 * Drives a wizard page where the user picks an annotation from a combo, edits its text, and checks
 * procedures and functions of files in a checkbox tree. The check listener and the select-all and
 * deselect-all buttons keep checkedNodes, a per-file record of checked callables, up to date.
 * checkPageComplete copies that record into selectedContent, which the wizard reads through
 * getSelectedContent. Two viewer filters narrow the tree: one by a wildcard name pattern, one to
 * checked items only. createControl must run before initialize, setVisible or updateTreeViewer,
 * since they use the widgets it creates.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.annotations.AnnotationComposite;
import com.daltelin.pdt.text.annotations.AnnotationInfo;
import com.daltelin.pdt.text.annotations.AnnotationLableProvider;
import com.daltelin.pdt.text.annotations.AnnotationManager;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import com.daltelin.pdt.text.annotations.CallableNodeInfoContentProvider;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class AnnotationDetailPage extends WizardPage implements IWizardPage {

	private Text filterText;
	private Text annotationTextArea;
	private Button showSelected;
	private Combo annotationCombo;
	private ContainerCheckedTreeViewer annotationTreeViewer;
	private String annotationText;
	/**
	 * Recomputed by AnnotationUtil.validateAnnotationText on every edit of the text area; it
	 * starts true so the default text is not rejected before any edit.
	 */
	private boolean isValidDetailAnnotation = true;
	/**
	 * Besides filtering the tree, this filter is called directly by the bulk add, bulk remove and
	 * all-checked logic, so those act only on callables matching the current pattern.
	 */
	private ESBAnnotationExpressionFilter annotationExpressionFilter = new ESBAnnotationExpressionFilter();
	private ESBAnnotationSelectionFilter annotationSelectionFilter = new ESBAnnotationSelectionFilter();
	private CallableNodeInfoContentProvider callableContentProvider;

	/**
	 * Supplies the annotation names listed by initialize.
	 */
	private AnnotationManager manager;
	// the selected callables per file
	private Map<IFile, List<CallableNodeInfo>> selectedContent = new HashMap<IFile, List<CallableNodeInfo>>();

	// the checked items
	private Map<IFile, List<CallableNodeInfo>> checkedNodes = new HashMap<IFile, List<CallableNodeInfo>>();

	public AnnotationDetailPage(AnnotationManager manager) {
		super("Add Annotation");

		this.manager = manager;

		this.setTitle("Add Annotation");
		this.setDescription("Adds annotation to selected procedures/functions in selected files.");
		this.setImageDescriptor(SharedImages.getImageDescriptor("icons/16/newannotation_wiz.png"));
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getControl(), "com.daltelin.pdt.text.AnnotationDetailPage");

		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// getWizard() must already be set here, since the content provider is built from the
		// wizard's container.
		callableContentProvider = new CallableNodeInfoContentProvider(getWizard().getContainer());
		AnnotationComposite annotationComposite = new AnnotationComposite(container,
				callableContentProvider, new AnnotationLableProvider(), new ViewerFilter[] {
						annotationExpressionFilter, annotationSelectionFilter }, null,
				new Object());

		this.annotationCombo = annotationComposite.getAnnotationCombo();
		annotationCombo.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				setAnnotationText();
			}

		});
		this.annotationTextArea = annotationComposite.getAnnotationText();
		// Invalid text forces the page incomplete and shows an error; valid text clears the error
		// and recomputes completeness from the checked callables.
		annotationTextArea.addListener(SWT.Modify, new Listener() {

			public void handleEvent(Event event) {
				annotationText = annotationTextArea.getText();
				isValidDetailAnnotation = AnnotationUtil.validateAnnotationText(annotationText);
				if (isValidDetailAnnotation) {
					checkPageComplete();
					AnnotationDetailPage.this.setErrorMessage(null);
				} else {
					AnnotationDetailPage.this.setPageComplete(false);
					AnnotationDetailPage.this
							.setErrorMessage("Please enter a valid Annotation Text");
				}
			}

		});

		this.filterText = annotationComposite.getFilterText();
		// The pattern is set before the Modify listener is added, so this initial value does not
		// trigger a tree update.
		filterText.setText("*");
		filterText.addListener(SWT.Modify, new Listener() {

			public void handleEvent(Event event) {
				updateTreeViewer();
			}

		});
		Button filterButton = annotationComposite.getFilterButton();
		filterButton.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				updateTreeViewer();
			}

		});

		Button selectAllButton = annotationComposite.getSelectAllButton();
		selectAllButton.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				ITreeContentProvider contentProvider = (ITreeContentProvider) annotationTreeViewer
						.getContentProvider();
				// Only top-level file elements are checked; for each, only the callables passing
				// the name filter are recorded.
				for (Object object : contentProvider
						.getElements(annotationTreeViewer.getInput())) {
					if (object instanceof IFile) {
						annotationTreeViewer.setChecked(object, true);
						addCheckedElements((IFile) object, null);
					}
				}

				checkPageComplete();
			}

		});

		this.annotationTreeViewer = annotationComposite.getTreeViewer();
		annotationTreeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (event.getChecked()) {
					Object object = event.getElement();
					if (object instanceof IFile) {
						addCheckedElements((IFile) object, null);
					} else if (object instanceof CallableNodeInfo) {
						// The file is taken from the parent tree item's data; if no tree item is
						// found for the callable, the change is not recorded.
						TreeItem item = (TreeItem) annotationTreeViewer.testFindItem(event
								.getElement());
						if (item != null) {
							IFile file = (IFile) item.getParentItem().getData();
							addCheckedElements(file, (CallableNodeInfo) object);
						}
					}
				} else {
					Object object = event.getElement();
					if (object instanceof IFile) {
						removeCheckedElements((IFile) object, null);
					} else if (object instanceof CallableNodeInfo) {
						CallableNodeInfo astNode = (CallableNodeInfo) object;
						TreeItem item = (TreeItem) annotationTreeViewer.testFindItem(event
								.getElement());
						if (item != null) {
							IFile file = (IFile) item.getParentItem().getData();
							removeCheckedElements(file, astNode);
						}
					}

				}

				// Refreshing re-runs the filters, so with show-selected on, a newly unchecked item
				// disappears.
				annotationTreeViewer.refresh();

				checkPageComplete();
			}
		});

		Button deselectAllButton = annotationComposite.getDeselectAllButton();
		deselectAllButton.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				Object[] checkedItems = annotationTreeViewer.getCheckedElements();
				if (checkedItems != null && checkedItems.length > 0) {
					for (int i = 0; i < checkedItems.length; i++) {
						annotationTreeViewer.setChecked(checkedItems[i], false);
					}
				}

				// Clears every record, including callables currently hidden by the filters and so
				// not unchecked in the tree above.
				checkedNodes.clear();
				checkPageComplete();
			}

		});

		this.showSelected = annotationComposite.getShowSelectedButton();
		showSelected.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				updateTreeViewer();
			}

		});

	}

	/**
	 * Fills the combo with annotation names in sorted order, e.g. "Beta", "Alpha" become "Alpha",
	 * "Beta", skipping any name that starts with a DefinitionMode constant's string, then selects
	 * the first and loads its text.
	 */
	void initialize() {
		annotationCombo.removeAll();
		Map<String, AnnotationInfo> keyValues = manager.getAnnotations();
		String[] sortedNames = keyValues.keySet().toArray(new String[keyValues.size()]);
		Arrays.sort(sortedNames);
		for (String annotationName : sortedNames) {
			boolean found = false;
			for (DefineServiceInterfaceWizardPage.DefinitionMode mode : DefineServiceInterfaceWizardPage.DefinitionMode
					.values()) {
				if (annotationName.startsWith(mode.toString())) {
					found = true;
					break;
				}
			}
			if (!found) {
				annotationCombo.add(annotationName);
			}
		}
		annotationCombo.select(0);
		setAnnotationText();
	}

	/**
	 * With a node, adds it to the file's list, creating the list on first use and ignoring
	 * duplicates. With a null node, recurses for each child of the file that passes the name
	 * filter; a file without children still gets an empty list. A null file with a non-null node
	 * records nothing.
	 */
	private void addCheckedElements(IFile file, CallableNodeInfo node) {
		if (file != null && node != null) {
			List<CallableNodeInfo> newNodeList = new ArrayList<CallableNodeInfo>();
			if (!checkedNodes.containsKey(file)) {
				checkedNodes.put(file, newNodeList);
			} else {
				newNodeList = checkedNodes.get(file);
			}

			if (!newNodeList.contains(node))
				newNodeList.add(node);
		} else if (node == null) {
			Object[] objects = callableContentProvider.getChildren(file);
			if (objects == null || objects.length == 0) {
				checkedNodes.put(file, new ArrayList<CallableNodeInfo>());
			}
			for (Object object : objects) {
				if (annotationExpressionFilter.select(annotationTreeViewer, file, object)) {
					CallableNodeInfo callableNode = (CallableNodeInfo) object;
					addCheckedElements(file, callableNode);
				}
			}
		}
	}

	/**
	 * Mirrors addCheckedElements: a null node removes only the recorded callables matching the
	 * current pattern, so checked callables hidden by the filter stay recorded. The file's entry
	 * is dropped once its list becomes empty.
	 */
	private void removeCheckedElements(IFile file, CallableNodeInfo node) {

		if (file != null && node != null) {
			if (checkedNodes.containsKey(file)) {
				List<CallableNodeInfo> nodeList = checkedNodes.get(file);

				nodeList.remove(node);

				if (nodeList.isEmpty()) {
					checkedNodes.remove(file);
				}
			}
		} else if (node == null) {
			if (checkedNodes.containsKey(file)) {
				List<CallableNodeInfo> nodeList = checkedNodes.get(file);

				for (int i = 0; i < nodeList.size(); i++) {
					CallableNodeInfo astNode = nodeList.get(i);
					if (annotationExpressionFilter.select(annotationTreeViewer, file, astNode)) {
						nodeList.remove(astNode);
						// Removal shifts later elements one place left, so the index steps back to
						// avoid skipping the next element.
						i--;
					}
				}

				if (nodeList.isEmpty()) {
					checkedNodes.remove(file);
				}
			}
		}
	}

	public void dispose() {
		checkedNodes.clear();
		checkedNodes = null;
		super.dispose();
	}

	/**
	 * Text comes from the plugin's default annotation manager for the name currently shown in the
	 * combo.
	 */
	private void setAnnotationText() {
		annotationText = OEPlugin.getDefault().getAnnotationManager()
				.getAnnotationText(annotationCombo.getText());
		annotationTextArea.setText(annotationText);
		checkPageComplete();
	}

	/**
	 * No next page is offered from this page.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	public String getAnnotationText() {
		return annotationText;
	}

	/**
	 * Marks the page complete only when the annotation text is non-empty, the tree still exists
	 * and at least one file has a non-empty list of checked callables; on each call it also
	 * rebuilds selectedContent.
	 */
	private void checkPageComplete() {
		boolean setFlag = false;
		if (getAnnotationText().length() != 0 && annotationTreeViewer != null
				&& !annotationTreeViewer.getTree().isDisposed()) {
			// Find out the particular callablesAstNodes selected from the
			// recorded checked callablesAstNodes
			List<CallableNodeInfo> list = null;
			selectedContent.clear();
			// The page is complete only when at least one callable is checked.
			for (Map.Entry<IFile, List<CallableNodeInfo>> entry : checkedNodes.entrySet()) {
				// Copies each list so selectedContent keeps the state at this moment even as
				// checkedNodes changes later.
				list = new ArrayList<CallableNodeInfo>(entry.getValue());
				selectedContent.put(entry.getKey(), list);
				if (!list.isEmpty()) {
					setFlag = true;
				}
			}
		}
		setPageComplete(setFlag);
	}

	/**
	 * The result depends only on non-empty text, an existing viewer and the last validation
	 * result, not on the flag passed to setPageComplete.
	 */
	public boolean isPageComplete() {
		if (getAnnotationText().length() != 0 && annotationTreeViewer != null
				&& isValidDetailAnnotation) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the live map, which is rebuilt by each call to checkPageComplete.
	 */
	Map<IFile, List<CallableNodeInfo>> getSelectedContent() {
		return selectedContent;
	}

	/**
	 * Guarded because it may be called before createControl has created the viewer.
	 */
	void setCheckboxTreeViewerInput(Object input) {
		if (annotationTreeViewer != null) {
			annotationTreeViewer.setInput(input);
		}
	}

	void setShowDetailText(String text) {
		if (annotationTextArea != null && !annotationTextArea.isDisposed()) {
			annotationTextArea.setText(text);
		}
	}

	/**
	 * Selecting the whole pattern lets the user's first keystroke replace it.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		filterText.setFocus();
		filterText.setSelection(0, filterText.getText().length());
	}

	/**
	 * Pushes the current filter settings to the filters, refreshes, then reapplies check marks
	 * from checkedNodes. For example, if a file's matching callables are a and b and only a is
	 * recorded, a is checked and the file gray-checked; with both recorded, the file is fully
	 * checked.
	 */
	private void updateTreeViewer() {
		annotationSelectionFilter.setShowSelected(showSelected.getSelection());
		annotationExpressionFilter.setExpression(filterText.getText());
		annotationTreeViewer.refresh();

		List checkedNode = new ArrayList();

		List<IFile> toGrayChecked = new ArrayList<IFile>();
		for (IFile file : checkedNodes.keySet()) {
			List<CallableNodeInfo> list = checkedNodes.get(file);
			checkedNode.addAll(list);
			if (isAllElementsChecked(file, list)) {
				checkedNode.add(file);
			} else if (!list.isEmpty()) {
				toGrayChecked.add(file);
			}
		}
		// setCheckedElements replaces all check states at once, so the gray-checked files must be
		// set after it.
		annotationTreeViewer.setCheckedElements(checkedNode.toArray());
		for (IFile file : toGrayChecked) {
			annotationTreeViewer.setGrayChecked(file, true);
		}
		checkPageComplete();
	}

	/**
	 * True only when the recorded list has the same size as the file's children passing the name
	 * filter and holds each of them. With pattern "get*", children getX, getY and setZ, and nodes
	 * [getX, getY], it returns true; a recorded node outside the pattern makes the sizes differ
	 * and it returns false.
	 */
	private boolean isAllElementsChecked(IFile file, List<CallableNodeInfo> nodes) {
		Object[] objects = callableContentProvider.getChildren(file);
		List<CallableNodeInfo> filterNodes = new ArrayList<CallableNodeInfo>();
		for (Object object : objects) {
			if (annotationExpressionFilter.select(annotationTreeViewer, file, object)) {
				filterNodes.add((CallableNodeInfo) object);
			}
		}
		if (filterNodes.size() == nodes.size()) {
			for (CallableNodeInfo node : filterNodes) {
				if (!nodes.contains(node)) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	private class ESBAnnotationSelectionFilter extends ViewerFilter {

		private boolean showSelected = false;

		public ESBAnnotationSelectionFilter() {
		}

		public void setShowSelected(boolean isShowSelected) {
			this.showSelected = isShowSelected;
		}

		/**
		 * When show-selected is on in a checkbox tree viewer, keeps only the elements whose own
		 * check state is set; otherwise keeps everything.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (!showSelected) {
				return true;
			}
			if (viewer instanceof CheckboxTreeViewer) {
				CheckboxTreeViewer cViewer = (CheckboxTreeViewer) viewer;
				return cViewer.getChecked(element);
			}
			return true;
		}
	}

	private class ESBAnnotationExpressionFilter extends ViewerFilter {
		private String expression = "*";

		public ESBAnnotationExpressionFilter() {
		}

		/**
		 * Files are always shown; callables and AST nodes are kept only if their whole name
		 * matches the pattern, since String.matches requires a full match; any other element is
		 * hidden.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof IFile) {
				return true;
			} else if (element instanceof CallableNodeInfo) {
				return ((CallableNodeInfo) element).getName().matches(
						replaceWildcards(expression));
			} else if (element instanceof IASTNode) {
				return ((IASTNode) element).getName().matches(replaceWildcards(expression));
			}
			return false;
		}

		/**
		 * Appending "*" turns the typed text into a prefix match: "get" becomes "get*", i.e. the
		 * regex "get.*".
		 */
		public void setExpression(String expression) {
			this.expression = expression;
			this.expression += "*";
		}

		// converts a '*' / '?' wildcard pattern into a regular expression
		private String replaceWildcards(String wild) {
			// Backslash-escapes regex metacharacters so they match literally, e.g. "a.b?" becomes
			// "a\.b." and "x*" becomes "x.*".
			StringBuffer buffer = new StringBuffer();
			char[] chars = wild.toCharArray();
			for (int i = 0; i < chars.length; ++i) {
				if (chars[i] == '*')
					buffer.append(".*"); //$NON-NLS-1$
				else if (chars[i] == '?')
					buffer.append("."); //$NON-NLS-1$
				else if ("+()^$.{}[]|\\".indexOf(chars[i]) != -1) {//$NON-NLS-1$
					buffer.append('\\').append(chars[i]);
				} else
					buffer.append(chars[i]);
			}
			return buffer.toString();
		}
	}

}
