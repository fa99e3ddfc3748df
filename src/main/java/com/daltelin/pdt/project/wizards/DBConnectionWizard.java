/*
 * Edits the passed profile in place through a single page of four text fields. The page fills the
 * fields from the profile and enables Finish only while name and parameters are non-blank.
 * performFinish then copies the trimmed values back.
 */
package com.daltelin.pdt.project.wizards;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;

/**
 * Adds ("Add") or edits ("Edit") a database connection profile: its name, connection
 * parameters, logical aliases (separated by commas) and description. The profile changes only
 * when the wizard finishes.
 */
public class DBConnectionWizard extends Wizard
{
	private final DatabaseConnectionProfile profile;

	/**
	 * The page's createControl creates these fields and performFinish reads them, so they stay
	 * null until the page is shown.
	 */
	private Text name, parameters, aliases, description;

	public DBConnectionWizard(DatabaseConnectionProfile profile, String mode)
	{
		this.profile = profile;
		// The mode becomes the start of the title, so "Edit" gives "Edit Database Connection".
		setWindowTitle(mode + " Database Connection"); //$NON-NLS-1$
	}

	@Override
	public void addPages()
	{
		addPage(new WizardPage("DBConnectionPage") //$NON-NLS-1$
		{
			public void createControl(Composite parent)
			{
				setTitle("Database Connection"); //$NON-NLS-1$
				setMessage("Name the connection and give its connection parameters, for example -db sports -H localhost -S 5000."); //$NON-NLS-1$
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(2, false));
				name = field(composite, "Name:", profile.getName()); //$NON-NLS-1$
				parameters = field(composite, "Connection parameters:", profile.getParameters()); //$NON-NLS-1$
				aliases = field(composite, "Aliases:", String.join(",", profile.getAliases())); //$NON-NLS-1$ //$NON-NLS-2$
				description = field(composite, "Description:", profile.getDescription()); //$NON-NLS-1$
				// Only name and parameters are watched because they alone decide completeness;
				// aliases and description may stay empty.
				name.addModifyListener(e -> setPageComplete(isComplete()));
				parameters.addModifyListener(e -> setPageComplete(isComplete()));
				// The initial state comes from the values just filled in, so a complete existing
				// profile can finish at once.
				setPageComplete(isComplete());
				setControl(composite);
			}
		});
	}

	private static Text field(Composite parent, String label, String value)
	{
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		return text;
	}

	private boolean isComplete()
	{
		return name.getText().trim().length() > 0 && parameters.getText().trim().length() > 0;
	}

	@Override
	public boolean performFinish()
	{
		profile.setName(name.getText().trim());
		// The identifier is taken from the name only when it is empty, so renaming an existing
		// profile keeps its identifier.
		if (profile.getIdentifier() == null || profile.getIdentifier().length() == 0) profile.setIdentifier(profile.getName());
		profile.setParameters(parameters.getText().trim());
		// The list is split at commas and their surrounding spaces, so " a , b ,c" gives a, b and
		// c, and split drops trailing empty parts. A blank field gives an empty array rather than
		// one empty string.
		profile.setAliases(aliases.getText().trim().length() == 0 ? new String[0] : aliases.getText().trim().split("\\s*,\\s*")); //$NON-NLS-1$
		profile.setDescription(description.getText().trim());
		return true;
	}
}
