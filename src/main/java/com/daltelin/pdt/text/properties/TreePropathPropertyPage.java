/*
 * Base for property pages that show a PROPATH tree over a shared PropathContainer. The constructor
 * registers a change listener on the container, and dispose removes it again; subclasses supply
 * the tree viewer and the button-state logic that the listener calls.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.IPropathEntryChangeListener;
import com.daltelin.pdt.project.IPropathEntryChangedEvent;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.properties.ProjectPropathTreeViewer;
import com.daltelin.pdt.project.properties.PropathContainer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class TreePropathPropertyPage extends PropertyPage {

	PropathContainer propathContainer;

	OEProject oeproject;

	IPropathEntryChangeListener listener;

	ProjectPropathTreeViewer propathViewer;

	public TreePropathPropertyPage(OEProject oeproject,
			PropathContainer propathContainer) {
		super();
		this.oeproject = oeproject;
		this.propathContainer = propathContainer;
		this.listener = getEntryChangeListener();
		propathContainer.addChangeListener(this.listener);
	}

	protected IPropathEntryChangeListener getEntryChangeListener() {
		return new IPropathEntryChangeListener() {

			public void entryChanged(IPropathEntryChangedEvent e) {

				// A null entry refreshes only the buttons, a change to the container itself
				// reloads the whole tree and then resets the buttons, and any other entry updates
				// only that element's row.
				Object entry = e.getPropathEntry();
				if (entry == null) {
					updateButtons(null);
				} else if (entry instanceof PropathContainer) {
					getTreeViewer().refresh();
					updateButtons(null);
				} else {
					getTreeViewer().update(entry, null);
				}

			}
		};
	}

	protected ProjectPropathTreeViewer createPropathTreeViewer(Composite parent) {

		ProjectPropathTreeViewer tree = new ProjectPropathTreeViewer(parent,
				propathContainer, oeproject);

		return tree;

	}

	protected abstract void updateButtons(Object obj);

	protected abstract TreeViewer getTreeViewer();

	@Override
    public void dispose() {
		propathContainer.removeChangeListener(listener);
		super.dispose();

	}

}
