/*
 * Shows a resizable dialog saying a source file could not be found, and collects a replacement
 * path that the user types or picks with a native file chooser. The OK button is disabled in
 * create and then follows the text field: a modify listener enables it only while the trimmed text
 * is non-empty. When OK is pressed, okPressed stores the trimmed text, and callers read it
 * afterwards through getNewDebugListingFile. If the dialog is cancelled, that value stays null.
 */
package com.daltelin.pdt.text.actions.editor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ListingFileBrowserDialog extends TrayDialog {

	private Button browseFile;
	private String filePath;
	private Text newFileText;
	private String newFilePath;

	/**
	 * filePath is used only to build the error message; SWT.RESIZE is added to the default shell
	 * style so the dialog can be resized.
	 */
	public ListingFileBrowserDialog(Shell parentShell, String filePath) {
		super(parentShell);
		this.filePath = filePath;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Builds two rows: an error icon beside the wrapped message, then a three-column row of label,
	 * text field and Browse button. It then hands the composite to super.createContents, which
	 * adds the standard dialog area and button bar inside it.
	 */
	protected Control createContents(Composite parent)
	{
		Composite composite;
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A width hint of 470 pixels gives the SWT.WRAP message label a width to wrap against, so
		// a long path does not stretch the dialog into one line.
		gd.widthHint = 470;
		composite.setLayoutData(gd);

		Composite listingComposite = new Composite(composite, SWT.NONE);
		listingComposite.setLayout(new GridLayout(2, false));
		listingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label imageLabel = new Label(listingComposite, SWT.NONE);
		imageLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
		
		Label msgLabel = new Label(listingComposite, SWT.WRAP);
		msgLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		String mesg = "The file " +  filePath + 
		              " could not be found. Please provide" +
		              " another path for the file. \n";
		msgLabel.setText(mesg);

		Composite newFileComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		newFileComposite.setLayout(layout);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		newFileComposite.setLayoutData(data);
		newFileComposite.setFont(parent.getFont());

		Label fileLabel = new Label(newFileComposite, SWT.WRAP);
		fileLabel.setText("File: ");
		
		newFileText = new Text(newFileComposite, SWT.BORDER);
		newFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		newFileText.addModifyListener(new ModifyListener()
    	{
			@Override
			public void modifyText(ModifyEvent e)
			{
				// Whitespace-only input counts as empty, which matches the trimming done in
				// okPressed.
				if (newFileText.getText().trim().length()>0)
				{
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				}
				else
				{
					getButton(IDialogConstants.OK_ID).setEnabled(false);				
				}
			}
    	});

		browseFile = new Button(newFileComposite, SWT.NONE);
		browseFile.setText("Browse...");
		browseFile.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.widget.equals(browseFile)) {
					FileDialog dlg = new FileDialog(browseFile.getShell(), SWT.OPEN);
					// The single "*.*" filter lists files of any extension.
					dlg.setFilterExtensions(new String[] { "*.*" });
					String fileSelection = dlg.open();
					// open returns null when the chooser is cancelled, and the field is then left
					// unchanged. setText fires the modify listener, so a chosen path also enables
					// OK.
					if (fileSelection != null) {
						newFileText.setText(fileSelection);
					}
				}
			}
		});

        return super.createContents(composite);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Go to Source Line");
		
		// Registers the workbench help context for this shell under a fixed id.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, "com.daltelin.pdt.text.ListingFileBrowserDialog"); //$NON-NLS-1$
	}
	
	
	public void create() {
		super.create();
		// The buttons exist only after super.create, so OK is disabled here; the text field starts
		// empty, so OK stays disabled until the user gives input.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/**
	 * Returns null unless OK was pressed; otherwise it returns the trimmed text.
	 */
	public String getNewDebugListingFile()
	{
		return newFilePath;
	}
	
	protected void okPressed()
	{
		// The text must be read before super.okPressed, which closes the dialog and disposes its
		// widgets.
		newFilePath = newFileText.getText().trim();
		super.okPressed();
	}
}
