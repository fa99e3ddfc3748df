/*
 * Builds a one-page export wizard that lists the workspace database connection profiles with check
 * boxes and writes the checked ones to an XML file named in an editable combo. The page's
 * handleEvent and the table listener re-run the same completion test after each edit, click or
 * toggle: a non-empty path, checked rows and isValidatedFile. performFinish hands off to the
 * page's finish. That method gathers the checked profiles, settles the overwrite question and
 * writes through the connection manager with the credential-exclusion choice. It then records the
 * path at the front of a pipe-separated history preference, which fills the combo's drop-down.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.connection.DatabaseConnectionReference;
import com.daltelin.pdt.project.properties.DatabaseConnectionViewer;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ExportConnectionProfilesWizard extends Wizard implements IExportWizard {

	ExportPage        ePage        = new ExportPage("Import Connections"); //$NON-NLS-1$
	/**
	 * Read by finish as the last argument of the file write, carrying the choice its label
	 * describes; starts unselected.
	 */
	Button            userIdAndPassword;
	/**
	 * Starts selected; while selected, finish overwrites an existing target without showing the
	 * confirmation dialog.
	 */
	Button            overwriteCheck;
	/**
	 * Result of finish's overwrite decision: true when the target does not exist, the overwrite
	 * box is selected, or the user confirmed; finish returns it.
	 */
	boolean           confirm = true;

	public ExportConnectionProfilesWizard() {
		setWindowTitle("Export Workspace Database Connections");
	}

	@Override
	public boolean performFinish() {
		return ePage.finish();
	}

	/**
	 * Nothing is taken from the workbench or selection; the page always lists the workspace
	 * profiles.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void addPages() {
		super.addPages();
		addPage(ePage);
	}

	private class ExportPage extends WizardPage implements Listener {

		private static final int  SIZING_TEXT_FIELD_WIDTH = 250;
		/**
		 * Message type passed to setMessage for the invalid-path messages so the page shows them
		 * as errors.
		 */
		private static final int  ERROR = 3;
		Text              description = null;
		Button            ok;
		Button            cancel;
		String[]          columnNamesArray = null;
		DatabaseConnectionViewer viewer;
		Table             table;
		Button            browseFile;
		CCombo            combo;
		Button            selectallButton, deselectButton;
		
		protected ExportPage(String pageName) {
			super(pageName);
		}

		@Override
		public void createControl(Composite parent) {

			PlatformUI.getWorkbench().getHelpSystem()
					.setHelp(parent, "com.daltelin.pdt.text.OEExportDatabaseConnectionsPage"); //$NON-NLS-1$
			Composite exportComposite = new Composite(parent, SWT.NONE);
			setControl(exportComposite);
			GridLayout layout = new GridLayout();
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.verticalSpacing = 2;
			exportComposite.setLayout(layout);

			setTitle(Messages.ExportWizardPage_Title);
			setMessage(Messages.ExportWizardPage_Title_Msg);
			setImageDescriptor(SharedImages.getImageDescriptor("icons/16/exportCon_wiz.png"));

			buildViewerComposite(exportComposite);
		}

		private void buildViewerComposite(Composite exportComposite) {
			Group viewerGroup = new Group(exportComposite, SWT.SHADOW_ETCHED_IN);
			viewerGroup.setText("Database connections");
			GridLayout layout = new GridLayout();
			layout.marginWidth = 10;
			viewerGroup.setLayout(layout);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			data.horizontalSpan = 3;
			data.verticalIndent = 10;
			viewerGroup.setLayoutData(data);

			// SWT.CHECK gives each row a check box; toggling one arrives as a selection event with
			// detail CHECK, handled in the listener below.
			viewer = new DatabaseConnectionViewer(viewerGroup, SWT.FULL_SELECTION | SWT.BORDER
					| SWT.CHECK, true);
			table = viewer.getTable();
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.widthHint = 500;
			gd.heightHint = 200;
			table.setLayoutData(gd);

			table.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// A check toggle re-evaluates completion from the combo text, the checked
					// state and the path validation.
					if (e.detail == SWT.CHECK) {
						// a check box was toggled
						if ((combo.getText() == null || "".equals(combo.getText()))
								|| !viewer.isChecked() || !isValidatedFile())
							setPageComplete(false);
						else
							setPageComplete(true);
					} else {
						// A plain row selection shows the first selected reference's connection
						// string in the read-only box; with nothing selected the box is left as it
						// was.
						DatabaseConnectionReference dbcr = (DatabaseConnectionReference) ((IStructuredSelection) viewer
								.getSelection()).getFirstElement();
						if (dbcr != null)
							description.setText(dbcr.getConnectionProfile().getConnectionStringUI());
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}

			});

			viewer.setContentProvider(new ExportContentProvider());
			// A null path makes the model load the workspace's current profiles instead of reading
			// a file.
			ExportImportContentModel dbcm = new ExportImportContentModel(null);
			ExportConnectionLabelProvider clp = new ExportConnectionLabelProvider(dbcm);
			viewer.setLabelProvider(clp);
			viewer.setInput(dbcm);
			// Rows start all checked, so at first only the path decides whether the page can
			// complete.
			viewer.setAllChecked(true);

			Label connectionString = new Label(viewerGroup, SWT.NONE);
			connectionString.setText("Connection string:");
			gd = new GridData(GridData.BEGINNING);
			connectionString.setLayoutData(gd);

			description = new Text(viewerGroup, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL
					| SWT.READ_ONLY | SWT.BORDER | SWT.LEFT);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gd.verticalAlignment = SWT.TOP;
			gd.heightHint = 50;
			description.setLayoutData(gd);
			description.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					// Lets Tab move focus out of the multi-line read-only box instead of being
					// kept by it.
					if (e.detail == SWT.TRAVERSE_TAB_NEXT)
						e.doit = true;
				}

			});

			Composite selectComposite = new Composite(viewerGroup, SWT.NONE);
			layout = new GridLayout();
			layout.numColumns = 2;
			selectComposite.setLayout(layout);

			selectallButton = new Button(selectComposite, SWT.NONE);
			selectallButton.setText("&Select All");
			// Both buttons route to handleEvent, which checks or unchecks every row and then
			// re-runs the completion test.
			selectallButton.addListener(SWT.Selection, this);

			deselectButton = new Button(selectComposite, SWT.NONE);
			deselectButton.setText("&Deselect All");
			deselectButton.addListener(SWT.Selection, this);

			createFileDialog(exportComposite);

			// Columns are packed to their content, then the first is fixed at 20 pixels and stays
			// in place while the others can be dragged to reorder.
			for (int i = 0; i < table.getColumnCount(); i++) {
				table.getColumn(i).pack();
				if (i == 0)
					table.getColumn(i).setWidth(20);
				if (i > 0)
					table.getColumn(i).setMoveable(true);
			}

		}

		private Control createFileDialog(Composite parent) {

			Composite fileComposite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.numColumns = 3;
			fileComposite.setLayout(layout);
			fileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			fileComposite.setFont(parent.getFont());

			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			fileComposite.setLayoutData(data);

			Label toDatabaseConnectionLabel = new Label(fileComposite, SWT.NONE);
			toDatabaseConnectionLabel.setText("To database connection file:");

			combo = new CCombo(fileComposite, SWT.BORDER);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint = 260; // width hint
			combo.setLayoutData(data);
			combo.addListener(SWT.Modify, this);
			combo.addListener(SWT.Selection, this);
			// The page stays incomplete until a path passes validation.
			setPageComplete(false);

			// The history is one preference of paths joined by '|', newest first as finish writes
			// it; each token becomes a drop-down entry.
			String pathHistory = OEPreferences.getPreference("exportPathHistory");
			if (pathHistory != null) {
				StringTokenizer st = new StringTokenizer(pathHistory, "|");
				while (st.hasMoreTokens())
					combo.add(st.nextToken());
			}

			browseFile = new Button(fileComposite, SWT.NONE);
			browseFile.setText("&Browse...");
			browseFile.addListener(SWT.Selection, this);

			overwriteCheck = new Button(fileComposite, SWT.CHECK);
			overwriteCheck.setText("Overwrite existing files without warning");
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint = 260; // width hint
			data.horizontalSpan = 3;
			overwriteCheck.setLayoutData(data);
			overwriteCheck.setSelection(true);

			userIdAndPassword = new Button(fileComposite, SWT.CHECK);
			userIdAndPassword.setText("Exclude user ID and password");
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint = 260; // width hint
			data.horizontalSpan = 3;
			userIdAndPassword.setLayoutData(data);
			userIdAndPassword.setSelection(false);

			return fileComposite;
		}

		public void handleEvent(Event event) {

			if (event.widget != null) {
				// Browse button
				if (event.widget.equals(browseFile)) {
					FileDialog dlg = new FileDialog(browseFile.getShell(), SWT.SAVE);
					dlg.setFilterExtensions(new String[] { "*.xml" });
					dlg.setFilterPath(combo.getText());
					String path = dlg.open();
					if (path != null) {
						// The path is rebuilt from the dialog's folder and file name, e.g. folder
						// C:\out and name conns give C:\out\conns on Windows.
						String filePath = dlg.getFilterPath() + File.separator + dlg.getFileName();
						if (filePath != null && filePath.length() > 1) {
							combo.setText(filePath);
						}
					}
				}
				// ComboText entered
				else if (event.widget.equals(combo)) {
					// An invalid path returns early with the page incomplete; a valid one sets it
					// complete, but the shared test below still runs and also needs checked rows.
					if (event.type == SWT.Modify || event.type == SWT.Selection) {
						// update page completion
						if ((combo.getText() == null || "".equals(combo.getText()))
								|| !isValidatedFile()) {
							setPageComplete(false);
							return;
						}
						setPageComplete(true);
					}
				}
				// Select all
				else if (event.widget.equals(selectallButton)) {
					viewer.setAllChecked(true);
				}
				// Deselect all
				else if (event.widget.equals(deselectButton)) {
					viewer.setAllChecked(false);
				}
			}

			// Also runs for browse, select-all and deselect-all, so each event ends with the page
			// complete only when the path is non-empty, rows are checked and the path validates.
			if ((combo.getText() == null || "".equals(combo.getText()))
					|| !viewer.isChecked() || !isValidatedFile())
				setPageComplete(false);
			else
				setPageComplete(true);
		}

		/**
		 * Returns false when the write fails or the user declines the overwrite.
		 */
		public boolean finish() {
			List<DatabaseConnectionProfile> profiles = new ArrayList<>();
			// Walks the table by row index, so checked profiles are collected in row order.
			for (int i = 0; i < table.getItemCount(); i++) {
				DatabaseConnectionReference dcp = (DatabaseConnectionReference) viewer
						.getElementAt(i);
				if (dcp.isChecked())
					profiles.add(dcp.getConnectionProfile());
			}

			// Example: 'C:\out\conns' becomes 'C:\out\conns.xml', while 'C:\out\A.XML' is kept as
			// typed because the suffix test ignores case.
			String target = combo.getText().toLowerCase().endsWith(".xml") ? combo.getText()
					: combo.getText() + ".xml";
			File f = new File(target);
			
			// A file that does not exist yet needs no confirmation.
			confirm = !f.exists();
			
			// Only an existing file with the overwrite box cleared asks the user; Cancel makes
			// confirm false and skips the write.
			if (!overwriteCheck.getSelection() && !confirm) {
				String confirmMessage = "This action will overwrite the existing file. Do you want to continue?";
				confirm = MessageDialog.openConfirm(ePage.getShell(),
						"Overwrite confirmation", confirmMessage);
			}
			else
				confirm = true;
			
			if (confirm) {
				// The last argument carries the exclude-credentials choice; a false result is
				// reported as an invalid path and keeps the wizard open.
				boolean writeFile = OEProjectPlugin.getDefault().getDatabaseConnectionManager()
						.writeDatabaseConnectionFile(
								new Path(target), profiles, true,
								userIdAndPassword.getSelection());
				if (!writeFile) {
					MessageBox msgBox = new MessageBox(combo.getShell());
					msgBox.setMessage("File path is not valid");
					msgBox.open();
					return false;
				}
			}

			// Reached after a successful write or a declined overwrite, and stores the combo text
			// rather than the .xml-suffixed target.
			String pathHistory = OEPreferences.getPreference("exportPathHistory");
			StringTokenizer st = new StringTokenizer(pathHistory == null ? "" : pathHistory, "|");
			List<String> hPaths = new ArrayList<>();
			int count = 0;
			int total = st.countTokens();

			// Keeps at most nine earlier entries, so with the new one in front the history holds
			// at most ten.
			while (count < 9 && total > count) {
				hPaths.add(st.nextToken());
				count++;
			}

			// Removing the current path first moves it to the front instead of duplicating it;
			// e.g. history 'a|b|c' with 'b' entered is saved as 'b|a|c'.
			if (hPaths.contains(combo.getText()))
				hPaths.remove(combo.getText());

			StringBuffer latestHistoryPath = new StringBuffer(combo.getText());
			for (count = 0; count < hPaths.size(); count++) {
				latestHistoryPath.append("|");
				latestHistoryPath.append(hPaths.get(count));
			}

			OEPreferences.setPreference("exportPathHistory", latestHistoryPath.toString());
			// False here only when the user declined the overwrite, which keeps the wizard open.
			return confirm;
		}

		/**
		 * Checks that the combo holds an absolute path to an .xml file in an
		 * existing directory and updates the page message accordingly.
		 */
		public boolean isValidatedFile() {
			String pathString = combo.getText();
			File file = new File(pathString);
			File fileDir = file.getParentFile();
			String lastChar = null;
			if (pathString.length() > 0)
				lastChar = pathString.substring(pathString.length() - 1);

			// Passes only when the parent directory exists, there is no trailing separator, the
			// extension is xml or absent, and the path is absolute; e.g. 'C:\out\conns' with
			// C:\out present passes, while 'C:\out\c.txt' fails on the extension.
			if (fileDir != null && fileDir.isDirectory() && !lastChar.equals("\\")
					&& !lastChar.equals("/")) {
				String ext = getExtension(file);
				if (ext != null && !"xml".equals(ext)) {
					setMessage("The file extension is not valid.", ERROR);
				} else if (file.isAbsolute()) {
					combo.setForeground(null);
					setMessage(Messages.ExportWizardPage_Title_Msg);
					return true;
				}
			} else if (fileDir != null && !fileDir.isDirectory()) {
				// A parent that is not a directory is reported by its absolute path.
				setMessage(fileDir.getAbsolutePath() + " does not exist.", ERROR);
			} else {
				// A bare file name has no parent, so it lands here with the normal message and
				// still fails.
				setMessage(Messages.ExportWizardPage_Title_Msg);
			}
			// Every failing path grays the combo text; a pass restores the default colour by
			// setting null.
			combo.setForeground(combo.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			return false;
		}

		/**
		 * Gives the lower-cased text after the last dot of the file name, or null when there is no
		 * dot or the dot is first or last; 'a.XML' gives 'xml', '.xml' gives null.
		 */
		private String getExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');

			if (i > 0 && i < s.length() - 1) {
				ext = s.substring(i + 1).toLowerCase();
			}
			return ext;
		}
	}
}
