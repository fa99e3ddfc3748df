/*
 * Dialog that lists the available profile names in a single-selection list and writes the chosen
 * name into slot 0 of the caller's array whenever the selection changes. Before the list is read,
 * it makes sure a Default.xml file exists in the plugin state location by exporting the given
 * project's properties under the name Default. Each listed name is the last segment of a profile
 * location with its extension removed.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.properties.OEProjectInfo;
import com.daltelin.pdt.text.OEPlugin;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EditProfileDialog extends Dialog {
	private List select;
	private Label profile;
	private String[] data;
	private String title;
	private IProject project;

	public EditProfileDialog(Shell parent, String[] data, IProject project) {
		super(parent);
		this.data = data;
		this.project = project;
		setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
		title = Messages.getString("EditProfileDialog.selectprofiletitle"); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite ancestor) {
		Composite parent = new Composite(ancestor, SWT.NULL);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, IPropertyHelpIDs.HELP_BASE + ".EditProfileDialog"); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 350;
		parent.setLayoutData(gd);

		parent.setLayoutData(gd);

		SelectionListener listener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				doComboWidgetChanged();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		createLabel(parent, Messages.getString("EditProfileDialog.devprofilelabel")); //$NON-NLS-1$
		select = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		select.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createDefaultFile();
		
		IPath[] profiles = OEProjectInfo.getProfileLocations();
		for (int i = 0; i < profiles.length; i++) {
			IPath profilePath = profiles[i];
			String profileName = profilePath.removeFileExtension().lastSegment();
			select.add(profileName);

			// In a single-selection list each select call replaces the previous one, so an entry
			// matching the stored name wins over the first entry, which otherwise stays selected;
			// with profiles A, B, C and stored name B, B ends up selected.
			if (profileName.equals(data[0])||i==0)
				select.select(i);
		}

		select.addSelectionListener(listener);
		applyDialogFont(parent);

		profile = createLabel(parent, Messages.getString("EditProfileDialog.defaultprofilelabel")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL);
		profile.setLayoutData(gd);

		// Called once directly so slot 0 and the label reflect the preselected profile even if the
		// user never clicks.
		doComboWidgetChanged();
		getShell().setText(title);

		return ancestor;
	}

	private void createDefaultFile() {
		// Checks only that the file exists, so an existing Default.xml is never overwritten here.
		File defaultFile = OEPlugin.getDefault().getStateLocation().append("Default.xml").toFile();
		
		if(!defaultFile.exists())
		{
			OEProjectInfo.exportProperties(project, "Default");
		}
	}

	protected void doComboWidgetChanged() {
		// Reads the first selected entry; the preselection above leaves one entry selected
		// whenever the list has items.
		data[0] = select.getSelection()[0];
		profile.setText(Messages.getString("EditProfileDialog.profilelabel") + data[0]); //$NON-NLS-1$
	}

	private static Label createLabel(Composite parent, String name) {
		Label label = new Label(parent, SWT.NULL);
		label.setText(name);
		label.setLayoutData(new GridData());
		return label;
	}
}
