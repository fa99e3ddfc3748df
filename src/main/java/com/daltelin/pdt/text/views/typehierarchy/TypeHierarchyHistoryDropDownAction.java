/*
 * Backs the type hierarchy view's history toolbar button. Clicking the button itself opens a list
 * dialog of all past hierarchy roots. Its drop-down menu shows the first ten roots, followed by a
 * separator, a History... entry and a Clear History entry. Picking a root in the menu or in the
 * dialog asks the view to show that hierarchy again, and Clear History asks the view to drop its
 * entries. The menu is rebuilt from the view's current history on every request.
 */
package com.daltelin.pdt.text.views.typehierarchy;

import com.daltelin.pdt.text.SharedImages;
import com.galletro.openedge.dependencymodule.typehierarchy.TreeNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * The action is its own menu creator, so it builds the drop-down it shows.
 */
public class TypeHierarchyHistoryDropDownAction extends Action implements IMenuCreator {
	
	/**
	 * Caps only the drop-down; the History... dialog lists every entry.
	 */
	private static final int MAX_HISTORY_IN_DROP_DOWN = 10;
	
	private TypeHierarchyView hierarchyView;
	/**
	 * The menu last built, if any; the history dialog also takes its parent shell from it.
	 */
	private Menu menu;
	
	public TypeHierarchyHistoryDropDownAction(TypeHierarchyView fHierarchyView) {
		super();
		hierarchyView = fHierarchyView;
		setToolTipText("Previous Type Hierarchies");
		setImageDescriptor(ImageDescriptor.createFromImage(SharedImages.IMAGE_SHOW_HISTORY));
		// Registering a menu creator gives the toolbar item a drop-down arrow whose menu comes
		// from getMenu(Control).
		setMenuCreator(this);
	}
	
	@Override
	public void dispose() {
		if (menu != null) {
			menu.dispose();
			// Clearing the field keeps a later dispose or getMenu from touching a menu that is
			// already disposed.
			menu = null;
		}
	}

	@Override
	public Menu getMenu(Control parent) {
		if (menu != null) {
			// The old menu is disposed before a new one is built, so only one live menu exists and
			// it always shows the current history.
			menu.dispose();
		}
		menu = new Menu(parent);
		
		TreeNode[] rootNodeEntries = hierarchyView.getRootNodeHistoryEntries();
		addEntries(menu, rootNodeEntries);
		
		new MenuItem(menu, SWT.SEPARATOR);
		addActionToMenu(menu, new HistoryListAction());
		addActionToMenu(menu, new ClearHistoryAction());
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		// Returning null means the action offers no cascading submenu when placed inside another
		// menu.
		return null;
	}

	private void addEntries(Menu menu, TreeNode[] rootNodeEntries) {
		// With 15 history entries, min is 10 and ten items are added; with 3 entries, all 3 are
		// added.
		int min= Math.min(rootNodeEntries.length, MAX_HISTORY_IN_DROP_DOWN);
		for (int i= 0; i < min; i++) {
			Action action= new HistoryAction(rootNodeEntries[i]);
			action.setChecked(false);
			addActionToMenu(menu, action);
		}
	}
	
	private void addActionToMenu(Menu parent, Action action) {
		ActionContributionItem item= new ActionContributionItem(action);
		// An index of -1 appends the item at the end of the menu.
		item.fill(parent, -1);
	}

	@Override
	public void run() {
		// A plain click opens the full history list instead of jumping to an entry.
		new HistoryListAction().run();
	}	
	
	private class HistoryAction extends Action {
		private final TreeNode root;

		public HistoryAction(TreeNode root) {
			this.root = root;
			setText(hierarchyView.getRootNodeDescription(root));
			setImageDescriptor(hierarchyView.getImageDescriptor(root));
		}
		
		@Override
		public void run() {
			hierarchyView.gotoHistoryEntry(root);
		}
		
	}
	
	private class HistoryListAction extends Action {
		public HistoryListAction() {
			super("History...");
		}

		@Override
		public void run() {
			// Entries are read when the dialog opens, so they match the current history.
			TreeNode[] entries = hierarchyView.getRootNodeHistoryEntries();

			// Parented to the drop-down menu's shell, or to the active shell when getMenu(Control)
			// has not run yet and menu is null.
			ListDialog dialog= new ListDialog(menu != null ? menu.getShell() : Display.getCurrent().getActiveShell()) {
				@Override
				protected void createButtonsForButtonBar(Composite parent) {
					super.createButtonsForButtonBar(parent);
					// OK stays disabled until a row is selected, which the selection listener in
					// createDialogArea then enables.
					getOkButton().setEnabled(false);
				}
				
				@Override
				protected Control createDialogArea(Composite parent) {
					Composite result= (Composite)super.createDialogArea(parent);
					
					getTableViewer().addSelectionChangedListener(listener -> getOkButton().setEnabled(true));
					
					// A double-click on a TreeNode row shows that hierarchy in the view at once.
					getTableViewer().addDoubleClickListener(event -> {
						ISelection selection = event.getSelection();
						if (selection instanceof IStructuredSelection) {
							IStructuredSelection structuredSelection = (IStructuredSelection) selection;
							Object firstElement = structuredSelection.getFirstElement();
							if (firstElement instanceof TreeNode) {
								TreeNode rootNode = (TreeNode) firstElement;
								hierarchyView.gotoHistoryEntry(rootNode);
							}
						}				
					});
					
					return result;
				}
			};
			dialog.setTitle("ABL TypeHierarchy History");
			dialog.setMessage("Select the element to open in the ABL Type Hierarchies view:");
			dialog.setInput(entries);
			dialog.setContentProvider(new ArrayContentProvider());
			// Icons come from TypeHierarchyLabelProvider, but the text is replaced by the view's
			// description of the root.
			dialog.setLabelProvider(new TypeHierarchyLabelProvider() {
				@Override
				public String getText(Object element) {
					if (element instanceof TreeNode) {
						TreeNode root = (TreeNode) element;
						return hierarchyView.getRootNodeDescription(root);
					}
					return super.getText(element);
				}
			});
			if (dialog.open() == Window.OK) {
				Object [] result = dialog.getResult();
				// OK could only be enabled after a selection, so the first selected element is the
				// one opened.
				Object first = result[0];
				if (first instanceof TreeNode) {
					TreeNode root = (TreeNode) first;
					hierarchyView.gotoHistoryEntry(root);
				}
			}
		}
		
	}
	
	private class ClearHistoryAction extends Action {
		
		public ClearHistoryAction()	{
			super("Clear History");
		}

		@Override
		public void run() {
			hierarchyView.clearHistoryEntries();
		}
		
	}

}
