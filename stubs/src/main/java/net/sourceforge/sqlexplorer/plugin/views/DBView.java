/*
 * Stand-in for the SQL Explorer plug-in's database view (net.sourceforge.sqlexplorer), which no
 * registry serves: a view listing the SQL aliases of the selected resource's project, through the
 * resource's IConnectionProvider adapter.
 */
package net.sourceforge.sqlexplorer.plugin.views;

import java.util.List;

import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the database connections of the selected resource's project.
 */
public class DBView extends ViewPart {

	/** The view id */
	public static final String VIEW_ID = "net.sourceforge.sqlexplorer.plugin.views.DBView"; //$NON-NLS-1$

	private TableViewer viewer;

	private IResource resource;

	private final ISelectionListener listener = (part, selection) -> {
		if (selection instanceof IStructuredSelection) {
			IResource r = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (r != null) {
				resource = r;
				synchOEResource();
			}
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ISQLAlias) element).getName();
			}
		});
		getSite().getPage().addSelectionListener(listener);
	}

	/**
	 * Reads the connections of the last selected resource's project again.
	 */
	public void synchOEResource() {
		if (viewer == null || viewer.getControl().isDisposed()) {
			return;
		}
		IConnectionProvider provider = resource == null ? null : Adapters.adapt(resource, IConnectionProvider.class);
		List<?> aliases = provider == null ? java.util.Collections.emptyList() : provider.getSQLAliases();
		viewer.setInput(aliases.toArray());
	}

	@Override
	public void dispose() {
		getSite().getPage().removeSelectionListener(listener);
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
