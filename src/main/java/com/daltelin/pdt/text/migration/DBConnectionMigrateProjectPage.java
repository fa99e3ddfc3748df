/*
 * Lists workspace projects that are accessible, carry the "com.daltelin.pdt.text.progressNature"
 * nature and have a non-empty "pvm_connections" property. Each project becomes a checked tree item
 * that stores its IProject. Next is allowed only while at least one project is checked; check
 * toggles and the Select All and Deselect All buttons call updateButtons so the container asks
 * canFlipToNextPage again. Moving forward rebuilds the connection page from getSelectedProjects
 * through getNextPage.
 */
package com.daltelin.pdt.text.migration;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DBConnectionMigrateProjectPage extends WizardPage
{

	/**
	 * Assigned in createControl; getNextPage uses it to reach the connection page.
	 */
	DBConnectionMigrationWizard wizard;
	private Tree tree;
	private Button selectallButton;
	private Button deselectButton;

	public DBConnectionMigrateProjectPage()
	{
		super("DBConnectionMigrateProjectPage");
	}

	public void createControl(Composite parent)
	{

		wizard = (DBConnectionMigrationWizard) getWizard();

		setTitle("Migrate Database Connections");
		setDescription("Select those projects that have database connections that you wish to migrate.");

		Composite migrationComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		migrationComposite.setLayout(layout);
		migrationComposite.setLayoutData(new GridData(SWT.FILL));

		setControl(migrationComposite);

		Label lblName = new Label(migrationComposite, SWT.NONE);
		lblName.setText(("Projects:"));
		lblName.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false, 2, 0));

		tree = new Tree(migrationComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK);
		tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		tree.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				// Only check-box toggles can change what canFlipToNextPage returns, so only they
				// refresh the wizard buttons.
				if (e.detail == SWT.CHECK)
				{
					DBConnectionMigrateProjectPage.this.getContainer().updateButtons();
				}
			}

		});

		Composite buttonComposite = new Composite(migrationComposite, SWT.FILL);
		layout = new GridLayout();
		layout.numColumns = 2;
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false, 2,
				0));

		selectallButton = new Button(buttonComposite, SWT.NONE);
		selectallButton.setText("&Select All");
		selectallButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				setCheckedItems(true);
				DBConnectionMigrateProjectPage.this.getContainer().updateButtons();
			}
		});

		deselectButton = new Button(buttonComposite, SWT.NONE);
		deselectButton.setText("&Deselect All");
		deselectButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				setCheckedItems(false);
				DBConnectionMigrateProjectPage.this.getContainer().updateButtons();
			}
		});

		// The tree is filled once here, when the page's controls are created.
		fillTree();
		checkValidMigration();
	}

	private boolean checkValidMigration()
	{
		boolean isChecked = false;
		// check whether there are any items that
		// have been checked for migration
		TreeItem[] items = tree.getItems();
		// No early exit; the result is true if any top-level item is checked.
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].getChecked())
				isChecked = true;
		}
		return isChecked;
	}

	private void fillTree()
	{
		List listProjects = getProjectResources();
		if (listProjects == null || listProjects.size() <= 0)
			return;
		Iterator iter = listProjects.iterator();
		while (iter.hasNext())
		{
			IProject project = (IProject) iter.next();
			TreeItem itemProject = new TreeItem(tree, SWT.NONE);
			itemProject.setText(project.getName());
			// The stored IProject is what getSelectedProjects hands to the connection page.
			itemProject.setData(project);
			itemProject.setChecked(true);
		}
		if (tree.getItemCount() > 0)
			tree.setSelection(tree.getItem(0));
	}

	private void setCheckedItems(boolean checked)
	{
		TreeItem[] items = tree.getItems();
		for (int i = 0; i < items.length; i++)
		{
			items[i].setChecked(checked);
		}
	}

	public ArrayList getProjectResources()
	{
		ArrayList projectList = new ArrayList();
		try
		{
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (int i = 0; i < projects.length; i++)
			{
				// The accessibility test comes first because isNatureEnabled throws CoreException
				// for projects that are missing or closed.
				if ((projects[i] != null) && (projects[i].isAccessible()))
				{
					if (projects[i].isNatureEnabled("com.daltelin.pdt.text.progressNature"))
					{
						String connections = OEProject.getOEProject(projects[i]).getProperty("pvm_connections");
						if (connections != null && !connections.equals(""))
						{
							projectList.add(projects[i]);
						}
					}
				}
			}
			return projectList;

		}
		catch (Throwable t)
		{
			// Any Throwable is logged and the projects gathered so far are returned, so the list
			// may be partial.
			OECommonServicesPlugin.log(t, "com.daltelin.pdt.text");
		}
		return projectList;
	}

	@Override
	public IWizardPage getNextPage()
	{
		// The connection page's tree is rebuilt from the current check states before that page is
		// returned, so it reflects changes made here.
		wizard.getConnectionPage().refreshTree();
		return super.getNextPage();
	}

	@Override
	public boolean canFlipToNextPage()
	{
		return checkValidMigration();
	}

	public List getSelectedProjects()
	{
		List selectedProjects = new ArrayList();
		// collect the projects that have been checked for migration
		TreeItem[] items = tree.getItems();
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].getChecked())
			{
				// The result contains IProject objects, in tree order.
				selectedProjects.add(items[i].getData());
			}
		}
		return selectedProjects;
	}

}
