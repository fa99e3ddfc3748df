/*
 * Builds a panel with a PROPATH tree on the left and a column of push buttons on the right. Each
 * button runs one edit operation of the tree viewer, then recomputes which buttons are enabled.
 * The tree's input is the container's own entry list, so the editor, the viewer and the container
 * all share that one list. The constructor calls the overridable createControls, so a subclass
 * override runs before the subclass's own field initializers.
 */
package com.daltelin.pdt.project.properties;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.daltelin.pdt.project.PropathEntry;

/**
 * A PROPATH tree with its buttons (add directory, add library, edit, remove, up, down) over a
 * {@link PropathContainer}; subclasses add buttons to {@link #m_buttons} in
 * {@link #createControls(Composite)}.
 */
public class OEPropathEditor
{
	/**
	 * Holds no value until createControls has run; subclasses add their own buttons to it after
	 * calling the super method.
	 */
	protected Composite m_buttons;

	private final PropathContainer container;

	private final int heightHint;

	private Composite composite;

	private ProjectPropathTreeViewer viewer;

	private Button edit, remove, up, down;

	public OEPropathEditor(Composite parent, PropathContainer container, int heightHint)
	{
		this.container = container;
		this.heightHint = heightHint;
		createControls(parent);
	}

	protected void createControls(Composite parent)
	{
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// No OEProject is passed, so the viewer's source-folder dialog would have no starting
		// folder.
		viewer = new ProjectPropathTreeViewer(composite, container, null);
		// Setting the content provider also sets the tree's input to the container's entries, so
		// the label provider and layout data follow an already-filled tree.
		viewer.setContentProvider(new PropathContentProvider());
		viewer.setLabelProvider(new PropathEntryLabelProvider());
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = heightHint;
		viewer.getControl().setLayoutData(data);
		// Each selection change in the tree re-enables the buttons for the first selected element.
		viewer.addSelectionChangedListener(e -> updateButtons(((IStructuredSelection) e.getSelection()).getFirstElement()));
		m_buttons = new Composite(composite, SWT.NONE);
		m_buttons.setLayout(new GridLayout(1, true));
		m_buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		button("Add Directory...", viewer::addExternalDir); //$NON-NLS-1$
		button("Add Workspace Directory...", viewer::addDirectory); //$NON-NLS-1$
		button("Add Library...", viewer::addExternalPL); //$NON-NLS-1$
		button("Add Project...", viewer::addContainer); //$NON-NLS-1$
		edit = button("Edit...", viewer::editEntry); //$NON-NLS-1$
		remove = button("Remove", viewer::removeEntry); //$NON-NLS-1$
		up = button("Up", viewer::moveUp); //$NON-NLS-1$
		down = button("Down", viewer::moveDown); //$NON-NLS-1$
		// Nothing is selected yet, so edit, remove, up and down all start disabled; the add
		// buttons are never disabled.
		updateButtons(null);
	}

	private Button button(String text, final Runnable action)
	{
		Button button = new Button(m_buttons, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				action.run();
				// The action may have moved or replaced the selection (add and move select their
				// entry), so the buttons are recomputed from the viewer's selection afterwards.
				updateButtons(((IStructuredSelection) viewer.getSelection()).getFirstElement());
			}
		});
		return button;
	}

	/**
	 * Enables the buttons that apply to the selected element (the current selection when null).
	 */
	public void updateButtons(Object selection)
	{
		if (selection == null) selection = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		// Remove, up and down apply only to modifiable top-level entries; detail rows beneath an
		// entry get index -1.
		boolean entry = selection instanceof PropathEntry && ((PropathEntry) selection).isModifiable();
		int index = entry ? getInput().indexOf(selection) : -1;
		// Edit needs only a selection, so it stays enabled for detail rows and for entries that
		// cannot be modified.
		edit.setEnabled(selection != null);
		remove.setEnabled(entry);
		up.setEnabled(index > 0);
		// With three entries, a selected entry at index 0 enables down but not up, and one at
		// index 2 enables up but not down.
		down.setEnabled(index >= 0 && index < getInput().size() - 1);
	}

	public Control getControl()
	{
		return composite;
	}

	public ProjectPropathTreeViewer getTreeViewer()
	{
		return viewer;
	}

	@SuppressWarnings("unchecked")
	public List<PropathEntry> getInput()
	{
		return (List<PropathEntry>) viewer.getInput();
	}

	/**
	 * Shows other entries; they become the container's entries.
	 */
	public void setInput(List<PropathEntry> entries)
	{
		// If the caller passes the container's own list, clearing it first would empty the source
		// before addAll, so the copy happens only for a different list.
		if (entries != container.getPropathEntries())
		{
			container.getPropathEntries().clear();
			container.getPropathEntries().addAll(entries);
		}
		viewer.setInput(container.getPropathEntries());
		updateButtons(null);
	}

	public void setSelection(ISelection selection)
	{
		viewer.setSelection(selection, true);
	}

	public void refresh()
	{
		viewer.refresh();
	}

	public void refresh(Object element, boolean updateLabels)
	{
		viewer.refresh(element, updateLabels);
	}

	public void update(Object element, String[] properties)
	{
		viewer.update(element, properties);
	}
}
