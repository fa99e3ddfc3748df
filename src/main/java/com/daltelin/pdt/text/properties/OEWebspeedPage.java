/*
 * Edits a project's web broker URL and a table of alias/path pairs and keeps both as project
 * properties. The aliases are stored as one comma-separated string in which alias and real path
 * alternate. On load each stored path is turned into a virtual path with configuration variables
 * resolved, and on save each shown path is turned back with getRealPath. createContents registers
 * the page with the project configuration and dispose unregisters it, while refreshValues and
 * storeValues reload and save through initFields and performOk.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IProjectPropertyModifier;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.properties.OEProperties;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;

public class OEWebspeedPage extends GenericListEditor implements IWorkbenchPropertyPage,
		IProjectPropertyModifier
{

	/**
	 * Raw web_aliases string as last loaded by initFields.
	 */
	private String aliases;

	private Table aliasTable;

	private Text txtBrokerURL;

	public OEWebspeedPage()
	{	}

	@Override
	protected boolean modifyRow(String[] data, boolean edit)
	{
		// The row is accepted only when the dialog closes with OK; Cancel or any other return code
		// reports no change.
		EditAliasDialog dialog = new EditAliasDialog(composite.getShell(), data, edit);
		if (dialog.open() == Window.OK)
			return true;
		return false;
	}

	@Override
	protected void buttonAction(int cmd)
	{
		// Command 1 is consumed here and does nothing; every other command goes to
		// GenericListEditor.
		switch (cmd)
		{
			case 1:
				break;
			default:
				super.buttonAction(cmd);
				break;
		}
	}

	/* Fill the Broker URL and Alias fields */
	public void initFields()
	{
		String brokerURL = null;
		// populate the web_broker_url
		brokerURL = OEProperties.getProperty(getProject(), "web_broker_url");
		if (brokerURL == null)
		{
			brokerURL = "";
		}

		txtBrokerURL.setText(brokerURL);

		// populate the aliases

		aliasTable.removeAll();
		aliases = "";
		aliases = OEProperties.getProperty(getProject(), "web_aliases");
		if (aliases == null)
		{
			aliases = "";
		}

		// Example: "a,/x,b,/y" gives rows (a, /x) and (b, /y). The loop stops at pairs.length - 1,
		// so a trailing odd entry such as the b in "a,/x,b" is ignored, and "" splits to one
		// element and gives no rows.
		String pairs[] = aliases.split(",");

		IOpenEdgeProject oeproject = 
			OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
		
		for (int i = 0; i < pairs.length - 1; i += 2)
		{
			// The second column shows the stored real path converted to a virtual path, with
			// configuration variables resolved against the project's property store.
			addRow(new String[] { pairs[i],
					ConfigurationVariablesUtil.getResolvedPath(
							OEPropertyStore.getOEPropertyStore(oeproject.getProject()),
							((OEProject)oeproject).getVirtualPath(pairs[i + 1]))});
		}
	}

	@Override
	public Control createContents(Composite composite)
	{

		super.createContents(composite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				"com.daltelin.pdt.text.OEWebspeedPage");

		createBrokerURLField(composite);

		Label l = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		fillLine(l);

		/* Create the list editor for the aliases */
		aliasTable = addListEditor();

		// Two columns per row, matching the alias and path pair.
		columns = 2;

		TableColumn col1 = new TableColumn(aliasTable, SWT.NONE);
		col1.setText(Messages.getString("WebspeedPage.virtualpathcolumn"));
		col1.pack();
		col1.setWidth(150);

		TableColumn col2 = new TableColumn(aliasTable, SWT.NONE);
		col2.setText(Messages.getString("WebspeedPage.realpathcolumn"));
		col2.pack();
		col2.setWidth(250);

		// add, edit, remove, up, down
		int ids[] = new int[] { 1001, 1003, 1002, 1004, 1005 };
		String labels[] = new String[] { Messages.getString("StandardButtons.addbutton"),
				Messages.getString("StandardButtons.editbutton"),
				Messages.getString("StandardButtons.removebutton"),
				Messages.getString("StandardButtons.upbutton"),
				Messages.getString("StandardButtons.downbutton") };

		// The first flag is left at its default of 0; the others are set explicitly.
		int flags[] = new int[5];
		flags[1] = 1;
		flags[2] = 2;
		flags[3] = 2;
		flags[4] = 2;

		addListControls(ids, labels, flags);

		IOpenEdgeProject oeproject =
				OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
		// The page stays registered until dispose removes it.
		oeproject.getConfiguration().addPropertyModifier(this);

		// this hides the apply & default buttons in the window
		noDefaultAndApplyButton();

		// initialize the fields in the window
		initFields();

		return composite;
	}

	private void createBrokerURLField(Composite parent)
	{

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData g = new GridData(GridData.FILL_HORIZONTAL);

		g.horizontalSpan = 2;
		composite.setLayoutData(g);

		Label lblBrokerURL = new Label(composite, SWT.NONE);
		lblBrokerURL.setText(Messages.getString("WebspeedPage.brokerurl"));

		txtBrokerURL = new Text(composite, SWT.BORDER);
		g = new GridData(GridData.FILL_HORIZONTAL);
		g.grabExcessHorizontalSpace = true;
		txtBrokerURL.setLayoutData(g);
	}

	@Override
	protected void performDefaults()
	{
		// put them back to original value
		initFields();
		super.performDefaults();
	}

	@Override
	public boolean performOk()
	{

		// save the fields
		OEProperties.setProperty(getProject(), "web_broker_url", txtBrokerURL.getText());
		OEProperties.setProperty(getProject(), "web_aliases", getAliases());

		return true;
	}

	/**
	 * Joins every row as alias,realPath, separated by commas, which is the reverse of the split in
	 * initFields. Example: rows (a, V1) and (b, V2) give "a,R1,b,R2", where R1 and R2 are the
	 * results of getRealPath for V1 and V2. An empty table gives "".
	 */
	public String getAliases()
	{
		TableItem data[] = aliasTable.getItems();

		StringBuffer out = new StringBuffer();

		IOpenEdgeProject oeproject = 
			OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
		
		for (int i = 0; i < data.length; i++)
		{
			if (i > 0)
			{
				out.append(",");
			}

			out.append(data[i].getText(0) + "," + ((OEProject)oeproject).getRealPath(data[i].getText(1)));
		}

		return out.toString();
	}

	/* Get the project */
	private IProject getProject()
	{
		return getElement().getAdapter(IProject.class);
	}

	/* Refresh the fields based on the objects's values */
	public void refreshValues()
	{
		initFields();
	}

	/* Store the values of the fields to the correct objects */
	public void storeValues()
	{
		performOk();
	}

	@Override
	public void dispose()
	{
		IOpenEdgeProject oeproject =
				OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
		// Undoes the registration made in createContents before the widgets are disposed.
		oeproject.getConfiguration().removePropertyModifier(this);
		super.dispose();
	}

}
