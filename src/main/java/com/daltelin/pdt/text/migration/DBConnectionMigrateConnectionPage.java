/*
 * Shows a checkable tree with the projects chosen on the project page and, under each, the
 * connections parsed from its "pvm_connections" property. projectConnections holds every
 * OldConnection of the current tree in project and property order. That order decides which
 * instance of a repeated name counts as the first and which ones get suffixed names. refreshTree
 * clears and rebuilds the tree and list; the project page calls it from getNextPage. Every check
 * change keeps tree items, OldConnection flags and names in step, then checkValidMigration sets
 * page completion.
 */
package com.daltelin.pdt.text.migration;

import com.daltelin.pdt.project.OEProject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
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

public class DBConnectionMigrateConnectionPage extends WizardPage
{

	/**
	 * Assigned in createControl and used by getProjectResources to reach the project page.
	 */
	DBConnectionMigrationWizard wizard;
	private Tree tree;
	private Button selectallButton;
	private Button deselectButton;

	/**
	 * Filled by getProjectConnections while fillTree runs; both duplicate detection and
	 * unique-name checks scan this list.
	 */
	private List projectConnections = new ArrayList(); // List of OldConnection objects

	public DBConnectionMigrateConnectionPage()
	{
		super("DBConnectionMigrateProjectPage");
	}

	public void createControl(Composite parent)
	{

		wizard = (DBConnectionMigrationWizard) getWizard();

		setTitle("Migrate Database Connections");
		setDescription("Select those connections that you wish to migrate.");

		Composite migrationComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		migrationComposite.setLayout(layout);
		migrationComposite.setLayoutData(new GridData(SWT.FILL));

		setControl(migrationComposite);

		Label lblName = new Label(migrationComposite, SWT.NONE);
		lblName.setText(("Projects/Connections:"));
		lblName.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false, 2, 0));

		tree = new Tree(migrationComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK);
		tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		SelectionListener listener = new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				// Only check-box toggles change state; a plain selection still reaches
				// checkValidMigration below.
				if (e.detail == SWT.CHECK)
				{
					TreeItem node = (TreeItem) e.item;
					if (node == null)
						return;

					TreeItem parentItem = node.getParentItem();
					TreeItem[] childNodes = node.getItems();
					// Top-level items are projects and have no parent item; their children are
					// connections.
					if (parentItem == null)
					{
						// Project node - apply its check state to all children
						node.setGrayed(false);
						for (int i = 0; i < childNodes.length; i++)
						{
							// The element is marked checked before setUniqueName runs, because
							// setUniqueName reads the item's check state to decide whether a
							// suffix is needed.
							childNodes[i].setChecked(node.getChecked());
							OldConnection element = (OldConnection) (childNodes[i].getData());
							element.setChecked(node.getChecked());
							setUniqueName(childNodes[i]);
						}
					}
					else
					{
						// Child node - possibly update connection name
						setUniqueName(node);

						// Check parent if a child has been checked
						OldConnection element = (OldConnection) node.getData();
						element.setChecked(node.getChecked());
						// Unchecking a child clears the project check only when no sibling is
						// still checked; checking any child always checks the project.
						if (!node.getChecked())
						{
							TreeItem[] parentChildNodes = parentItem.getItems();
							boolean isChecked = false;
							for (int i = 0; i < parentChildNodes.length; i++)
							{
								if (parentChildNodes[i].getChecked())
								{
									isChecked = true;
									break;
								}
							}
							if (!isChecked)
								parentItem.setChecked(false);
						}
						else
							parentItem.setChecked(true);

						// Any child toggle grays the project to show a mixed state; a toggle on
						// the project itself clears the gray.
						parentItem.setGrayed(true);
					}

					DBConnectionMigrateConnectionPage.this.tree.setSelection(node);
				}
				checkValidMigration();
			}

			// Only a checked duplicate gets a suffixed name. Unchecking resets just the label; the
			// element keeps its suffixed name, which connectionNameisUnique ignores while the
			// element is unchecked.
			private void setUniqueName(TreeItem item)
			{
				// Set a new unique connection name if necessary
				OldConnection element = (OldConnection) item.getData();

				if (item.getChecked())
				{
					if (connectionNameisDuplicate(element))
					{
						boolean isUnique = false;
						int counter = 1;
						// Example: a second "db" tries "db-1", then "db-2" and so on, until no
						// original name and no checked connection's current name equals the
						// candidate.
						while (!isUnique)
						{
							String newName = element.getOriginalName() + "-" + counter;
							// Original names and the names of checked connections are compared,
							// so two duplicates are not given the same suffixed name.
							if (connectionNameisUnique(newName))
							{
								element.setName(newName);
								isUnique = true;
							}
							counter++;
						}
						item.setText(getNodeString(element.getName(), element.getParameters(), element
								.getAliases()));
					}
				}
				else
				{
					// set name back to original in case user has toggled names
					item.setText(getNodeString(element.getOriginalName(), element
							.getParameters(), element.getAliases()));
				}
			}

		};
		tree.addSelectionListener(listener);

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
				checkValidMigration();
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
				checkValidMigration();
			}
		});

		Label lblHelp = new Label(migrationComposite, SWT.WRAP);
		lblHelp
				.setText("\nIf multiple connections have the same name:\n"
						+ "\n"
						+ "- By default, only the first instance is selected for migration. "
						+ "That migrated connection will be automatically assigned to every project in which the name occurs. "
						+ "This is appropriate when the connection definitions are identical.\n"
						+ "\n"
						+ "- If you select additional instances for migration, an identifier (for example, -1) will be appended to "
						+ "form a unique name for each instance. Select multiple instances when the connection definitions differ.");
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 1, 1);
		gd.horizontalIndent = 10;
		lblHelp.setLayoutData(gd);
	}

	protected void removeProject()
	{
		// Dropping the project's connections from projectConnections stops them from taking part
		// in later duplicate and uniqueness checks.
		TreeItem item = tree.getSelection()[0];
		if (item != null)
		{
			// remove project's connections from list
			TreeItem[] childItems = item.getItems();
			for (int i = 0; i < childItems.length; i++)
			{
				TreeItem childItem = childItems[i];
				OldConnection connection = (OldConnection) childItem.getData();
				if (connection != null)
				{
					projectConnections.remove(connection);
				}
			}
			item.dispose();
			checkValidMigration();
		}
	}

	private void checkValidMigration()
	{
		boolean isChecked = false;
		// check whether any project in the tree has checked connections
		TreeItem[] items = tree.getItems();
		// The labelled break leaves both loops at the first checked connection. Project check
		// marks are not counted, so a checked project with no checked children leaves the page
		// incomplete.
		find_item: for (int i = 0; i < items.length; i++)
		{
			TreeItem[] childItems = items[i].getItems();
			for (int j = 0; j < childItems.length; j++)
			{
				if (childItems[j].getChecked())
				{
					isChecked = true;
					break find_item;
				}
			}
		}
		if (!isChecked)
			setPageComplete(false);
		else
			setPageComplete(true);

		// Runs after a rebuild or a removal that leaves no projects in the tree.
		if (tree.getItemCount() == 0)
		// set buttons off if no projects in tree
		{
			selectallButton.setEnabled(false);
			deselectButton.setEnabled(false);
		}
	}

	public void refreshTree()
	{
		// rebuild tree
		tree.removeAll();
		// Cleared together with the tree. Otherwise, on a second visit the stale entries would
		// count as the first instances and every new connection would be treated as a duplicate.
		projectConnections.clear();
		fillTree();
		checkValidMigration();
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
			// Projects start checked; a connection starts checked only if it is the first instance
			// of its name, which matches the default described in the help label.
			itemProject.setChecked(true);
			List listConnections = getProjectConnections(project);
			Iterator iterator = listConnections.iterator();
			while (iterator.hasNext())
			{
				OldConnection element = (OldConnection) iterator.next();
				TreeItem child = new TreeItem(itemProject, SWT.NONE);
				child.setText(getNodeString(element.getOriginalName(), element.getParameters(),
						element.getAliases()));
				child.setData(element);
				// This works because getProjectConnections has already added this project's and
				// all earlier projects' connections to projectConnections.
				if (!connectionNameisDuplicate(element))
				{
					child.setChecked(true);
					element.setChecked(true);
				}
			}
			itemProject.setExpanded(true);
		}
		if (tree.getItemCount() > 0)
			tree.setSelection(tree.getItem(0));
	}

	private String getNodeString(String name, String params, String aliases)
	{
		// Example: "db", "-H host", "" gives "db (-H host)"; with aliases "a1" it gives "db (-H
		// host) Aliases:a1".
		return name
				+ " ("
				+ params
				+ ")"
				+ (!aliases.equals("") ? " Aliases:" + aliases : "");
	}

	/**
	 * fillTree sets no data on project items, so the null check skips them. Each child is checked,
	 * renamed if needed, and only then flagged, so earlier children's new names are visible to
	 * later ones.
	 */
	private void setCheckedItems(boolean checked)
	{
		TreeItem[] items = tree.getItems();
		for (int i = 0; i < items.length; i++)
		{
			items[i].setChecked(checked);
			OldConnection element = (OldConnection) items[i].getData();
			if (element != null)
				element.setChecked(checked);

			TreeItem[] childItems = items[i].getItems();
			for (int j = 0; j < childItems.length; j++)
			{
				childItems[j].setChecked(checked);
				setUniqueItemName(childItems[j]);
				OldConnection elementChild = (OldConnection) childItems[j].getData();
				if (elementChild != null)
					elementChild.setChecked(checked);
			}
		}
	}

	private void setUniqueItemName(TreeItem item)
	{
		OldConnection element = (OldConnection) item.getData();
		if (element == null || !item.getChecked() || !connectionNameisDuplicate(element))
			return;
		// Clearing the name first keeps the element's own earlier suffix from blocking that suffix
		// when it is reassigned.
		element.setName(null);
		int counter = 1;
		// Example: two later copies of "db", both selected by Select All. The first copy gets
		// "db-1" and is then flagged checked, so the second finds "db-1" taken and gets "db-2".
		while (!connectionNameisUnique(element.getOriginalName() + "-" + counter))
			counter++;
		element.setName(element.getOriginalName() + "-" + counter);
		item.setText(getNodeString(element.getName(), element.getParameters(), element.getAliases()));
	}

	public List getProjectResources()
	{
		List projectList = wizard.getProjectPage().getSelectedProjects();
		return projectList;
	}

	private List getProjectConnections(IProject project)
	{
		List connectionList = new ArrayList();
		// The property is a comma-separated list of triples: name, aliases, parameters, matching
		// the constructor order. Example: "db1,,-H h,db2,al,-db x" yields two connections.
		String connections = OEProject.getOEProject(project).getProperty("pvm_connections");
		if (connections != null && !connections.equals(""))
		{
			String[] dbList = null;
			// The limit -1 keeps trailing empty fields, so an empty last alias or parameter does
			// not shift the triples.
			dbList = connections.split(",", -1);
			for (int i = 0; i < dbList.length; i = i + 3)
			{
				{
					// Triples with an empty name are skipped, but their fields are still stepped
					// over.
					if (!dbList[i].equals(""))
					{
						OldConnection oldConnection = new OldConnection(project.getName(), 
								dbList[i], dbList[i + 1], dbList[i + 2]);
						connectionList.add(oldConnection);
						projectConnections.add(oldConnection);
					}
				}
			}
			return connectionList;
		}
		return connectionList;
	}

	/**
	 * Only the first list entry with the same original name matters. Since OldConnection does not
	 * override equals, the result is false exactly when that first entry is this very object.
	 * Example: "db" in projects A then B, so A's copy is not a duplicate and B's copy is.
	 */
	private boolean connectionNameisDuplicate(OldConnection oldConnection)
	{
		Iterator iter = projectConnections.iterator();
		while (iter.hasNext())
		{
			OldConnection element = (OldConnection) iter.next();
			if (element.getOriginalName().equals(oldConnection.getOriginalName()))
			{
				// only the first instance of a name is not a duplicate
				return !element.equals(oldConnection);
			}
		}
		return false;
	}

	/**
	 * A candidate clashes with any original name, checked or not, or with the current name of a
	 * checked connection.
	 */
	private boolean connectionNameisUnique(String newName)
	{
		Iterator iter = projectConnections.iterator();
		while (iter.hasNext())
		{
			OldConnection element = (OldConnection) iter.next();
			if (element.getOriginalName().equals(newName)
					|| (element.isChecked() && element.getName().equals(newName)))
				return false;
		}
		return true;
	}

	public boolean canFlipToNextPage()
	{
		// Always false, so Next is never offered from this page; only the page completion set by
		// checkValidMigration affects the wizard.
		return false;
	}

	/**
	 * Holds one parsed triple plus the user's choices; an unset or empty newName makes getName
	 * fall back to the original name.
	 */
	class OldConnection
	{
		private String originalName;
		private String aliases;
		private String parameters;
		private String projectName;
		private String newName;
		private boolean isChecked;

		public OldConnection(String projectName, String originalName, String aliases,
				String parameters)
		{
			this.projectName = projectName;
			this.originalName = originalName;
			this.aliases = aliases;
			this.parameters = parameters;
		}

		public String getProjectName()
		{
			return projectName;
		}

		public String getAliases()
		{
			return aliases;
		}

		public String getOriginalName()
		{
			return originalName;
		}

		public String getParameters()
		{
			return parameters;
		}

		public String getName()
		{
			if (newName != null && !newName.equals(""))
				return newName;
			else
				return originalName;
		}

		public void setName(String newName)
		{
			this.newName = newName;
		}

		public boolean isChecked()
		{
			return isChecked;
		}

		public void setChecked(boolean isChecked)
		{
			this.isChecked = isChecked;
		}
	}

	/**
	 * Returns the live list, so callers see the contents replaced by later rebuilds.
	 */
	public List getProjectConnectionList()
	{
		return projectConnections;
	}

}
