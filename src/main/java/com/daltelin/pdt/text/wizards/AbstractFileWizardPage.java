/*
 * Provides the wizard page where the user picks the target container and types the new file name.
 * Every edit fires dialogChanged, which runs validateDialog. validateDialog writes the container
 * name and the accepted file name into the shared FileContainerData that AbstractFileWizard later
 * reads in doFinish, and it sets the page's error message and completeness. createControl fixes
 * the order in which controls are built and then seeds the fields from the workbench selection or
 * the active editor. Subclasses add their own controls through createControls and refresh their
 * extra data through updateContainerData.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.OEutil;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * The page in a "file wizard" that allows the user to specify location and name of the file to create.
 * @see WizardContainer
 * @see WizardPage
 */
public abstract class AbstractFileWizardPage extends WizardPage {

	private Text containerText;

	private Text fileText;

	private ISelection selection;

	private FileContainerData containerData;
	/**
	 * When null, any extension is accepted. When set, a name with a dot must end in one of these
	 * extensions, compared without case.
	 */
	private String[] requiredExtension; // required file extension without leading dot
	
	/**
	 * Hint shown when the file field gets focus; kept separate from the error message.
	 */
	private String fileNameMessage = "";
	private String containerMessage = "";
	
	private String helpId;
	
	/**
	 * Placed into the file field by initialize, or at once by setDefaultFileName if the field
	 * already exists.
	 */
	private String defaultFileName = "";

	/**
	 * Constructor
	 */
	public AbstractFileWizardPage(String pageName, ISelection selection,
			FileContainerData containerData) {
		super(pageName);
		this.selection = selection;
		this.containerData = containerData;
	}
	
	protected abstract String getDefaultHelpContextId();

	/**
	 * Creates the three-column composite holding the page controls.
	 */
	protected Composite createComposite(Composite parent)
	{
		// Three columns fit the label, text and Browse button of the container row; the file text
		// spans two columns to fill the same width.
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		
		return container;
	}
	
	/**
	 * Creates controls specific to the container and file.
	 *  By overriding this method (vs. createControl) child classes can add more
	 *  without having a specific order of control creation.
	 * 
	 * @param container
	 *            Composite
	 */
	protected void createControls(Composite container)
	{
		// The default builds only the file name row; overrides should still create fileText,
		// because validateDialog reads it.
		createFileControls(container);
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
    public final void createControl(Composite parent) {

		Composite container = createComposite(parent);
		// The container row is built first, so it always appears at the top of the grid.
		createContainerControl(container);
		createControls(container);
		// initialize must run after createControls: setting containerText fires the modify
		// listener, and validateDialog then reads fileText.
		initialize();
		setControl(container);
		this.getShell().setText(this.getTitle());
		// An explicit help ID from setHelpContextId takes priority over the subclass default.
		if (helpId != null) {
			PlatformUI.getWorkbench().getHelpSystem()
					.setHelp(getControl(), helpId);
		} else {
			PlatformUI.getWorkbench().getHelpSystem()
					.setHelp(getControl(), getDefaultHelpContextId());
		}
	}


	/**
	 * Creates the container selection controls.
	 * @param container the parent Composite container
	 */
	protected void createContainerControl(Composite container)
	{
		Label label = new Label(container, SWT.NULL);
		label.setText("&Container:");

		containerText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		containerText.setLayoutData(gd);
		containerText.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Shows the container hint only when no error is showing, so a validation error is
				// not replaced.
				if (getErrorMessage() == null) {
					setMessage(containerMessage);
				}
			}
			public void focusLost(FocusEvent e) {
			}
		});
		containerText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Any keystroke, or any text set by initialize or handleBrowse, validates the
				// whole page again.
				dialogChanged();
			}
		});

		Button button = new Button(container, SWT.PUSH);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		button.setLayoutData(gd);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});
	}

	/**
	 * Creates the file controls.
	 * @param container the parent Composite container
	 */ 
	protected void createFileControls(Composite container)
	{
		Label label = new Label(container, SWT.NULL);
		label.setText("&File name:");

		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		fileText.setLayoutData(gd);
		fileText.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (getErrorMessage() == null) {
					setMessage(fileNameMessage);
				}
			}
			public void focusLost(FocusEvent e) {
			}
		});
		fileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
	}

	/**
	 * Tests if the current workbench selection is a suitable container to use.
	 */
	protected void initialize() {
		// With exactly one resource selected, the container is that resource if it is a folder or
		// project, or else its parent.
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// With more than one element selected no container is chosen, and the field is left
			// empty.
			if (ssel.size() > 1) {
				fileText.setText(defaultFileName);
				return;
			}
			Object obj = ssel.getFirstElement();
			if (obj instanceof IResource) {
				IContainer container;
				if (obj instanceof IContainer) {
					container = (IContainer) obj;
				} else {
					container = ((IResource) obj).getParent();
				}
				containerText.setText(container.getFullPath().toOSString());
			}
		} else if (selection != null && selection.isEmpty() && selection instanceof IStructuredSelection) {
			String cName = null;
			IResource resource = null;
			IWorkbenchPart activePart = OEutil.getActiveWorkbenchPart();
			if (activePart instanceof IEditorPart) {
				IEditorPart editor = (IEditorPart) activePart;
				resource = editor.getEditorInput().getAdapter(IResource.class);
				if (resource != null){
					resource = resource.getParent();
				}
			}
			if (resource == null) {
				resource = OEutil.getProjectSelection();
			}
			if (resource != null) {
				cName = resource.getFullPath().toOSString();
				containerText.setText(cName);
				// The empty selection is replaced by one that holds the resource's file system
				// location.
				ISelection selection2 = new StructuredSelection(resource.getLocation());
				selection = selection2;
			}
		}
		// Setting the text fires dialogChanged, so the default name is validated at once.
		fileText.setText(defaultFileName);
	}

	/**
	 * Ensures that both text fields are set.
	 */
	protected void dialogChanged() {
		// On failure, validateDialog has already set the error message through updateStatus.
		if (validateDialog()) {
			updateStatus(null);
		} else {
			// don't call updateStatus() since previously set error message needs to be kept;
			// only change completeness
			setPageComplete(false);
		}
	}

	
	/**
	 * Validates the contents of the container and filename form fields.
	 * @return <code>true</code> if the form contents are valid, <code>false</code> if not valid
	 */
	protected boolean validateDialog() {
		String containerName = containerText.getText();
		String fileName = fileText.getText();

		// Checks run in a fixed order and the first failure wins: empty container, invalid
		// container, closed project, empty name, wrong extension, bad name, bad path, existing
		// variant.
		if (containerName.length() == 0) {
			updateStatus("File container must be specified");
			return false;
		}
		IContainer container = ((WizardContainer) getWizard()).getContainerHandle(containerName);
			
		if ((container == null || !container.exists() || container.getProject() == null)) {
			updateStatus("File container must be valid");
			return false;
		}
		
		if (!container.getProject().isOpen())
		{
			updateStatus("Project must be open");
			return false;
		}
		// The container data is updated once the container is valid, even if the file name checks
		// below fail.
		containerData.setContainerName(containerName);
		updateContainerData(container);
		
		if (fileName.length() == 0) {
			updateStatus("File name must be specified");
			return false;
		}
		
		// Only a name that contains a dot is checked against the required extensions; a name with
		// no dot gets the extension added when the path is built below.
		int dotLoc = fileName.lastIndexOf(".");
		if (dotLoc != -1) {
			String ext = fileName.substring(dotLoc + 1);
			if (requiredExtension != null && !isRequiredExtension(ext)) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("File extension must be \"");
				// Builds a readable list: with extensions p, w, i the message ends "p, w or i",
				// with two "p or w", and with one just "p".
				for (int i = 0; i < requiredExtension.length; i++) {
					stringBuilder.append(requiredExtension[i]);
					if (i != requiredExtension.length - 2) {
						if (i != requiredExtension.length - 1) {
							stringBuilder.append(", ");
						}
					} else {
						if (requiredExtension.length != 1) { // if only one extension, add nothing
							stringBuilder.append(" or ");
						}
					}
				}
				stringBuilder.append("\""); 
				updateStatus(stringBuilder.toString());
				return false;
			}
		}
		
		// Validate name of the resource
		IStatus status = ResourcesPlugin.getWorkspace().validateName(fileName, IResource.FILE);
		if (status.isOK() == false) {
			updateStatus(status.getMessage());
			return false;
		}
		
		StringBuilder fileExtn = new StringBuilder();
		if (requiredExtension != null && requiredExtension.length > 0) {
			fileExtn.append(requiredExtension[0]);
		}
		
		// The path is checked with the extension that will be added, so for a required extension
		// p, "foo" is checked as "foo.p".
		IPath path = container.getFullPath().append(fileName + (dotLoc == -1 && fileExtn.length() > 0 ? "." + fileExtn : "") );
		status = ResourcesPlugin.getWorkspace().validatePath(path.toOSString(), IResource.FILE);
		if (status.isOK() == false) {
			updateStatus(status.getMessage());
			return false;
		}
		
        //check if resource variant already exists (having same case neglect name)
		if (container != null)
        {
            Project project = (Project)container.getProject();
        	// Looks the path up through the internal Project class.
        	IResource resource = project.findExistingResourceVariant(path);
            if (resource != null)
            {
            	updateStatus("A file with this name already exists");
            	return false;        	
            }
        }

		// The file name is stored only after every check has passed, so the wizard never reads a
		// rejected name.
		containerData.setFileName(fileName);
		
		return true;
	}
	
	private void handleBrowse() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace()
				.getRoot(), false, "Select new file container");
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			if (result.length == 1) {
				// The dialog returns a workspace path; setting the text runs validation through
				// the modify listener.
				containerText.setText(((Path) result[0]).toOSString());
			}
		}
	}

	/**
	 * Sets the focus on the file name field when the page is shown.
	 */	
	@Override
    public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// The check guards against a call made before the controls exist or after they are
		// disposed.
		if (fileText != null && !fileText.isDisposed()) {
			fileText.setFocus();
		}
	}

	/**
	 * Updates the model using form data.
	 * @param container the form's specified container
	 */
	protected abstract void updateContainerData(IContainer container);

	protected void updateStatus(String message) {
		setErrorMessage(message);
		// A null message clears the error and marks the page complete; any message marks it
		// incomplete.
		setPageComplete(message == null);
	}
	
	public void setHelpContextId(String helpId) {
		this.helpId = helpId;
	}

	public void setContainerMessage(String containerMessage)
	{
		this.containerMessage = containerMessage;
	}
	
	public void setDefaultFileName( String filename )
	{
		this.defaultFileName = filename;
		// Before createControl, the name is only stored and applied later by initialize.
		if ( this.fileText != null )
		{
			this.fileText.setText( this.defaultFileName );
		}
	}

	public void setFileTextEditable(boolean isEditable) {
		// Has no effect if called before the controls are created.
		if ( this.fileText != null )
		{
			this.fileText.setEditable(isEditable);
		}
	}

	public void setFileNameMessage( String fileNameMessage )
	{
		this.fileNameMessage = fileNameMessage;
	}

	private boolean isRequiredExtension(String ext) {
		// A name ending in a dot gives an empty extension, which never matches.
		if (ext == null || ext.isEmpty())
			return false;
		for (String req : requiredExtension) {
			if (ext.equalsIgnoreCase(req)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passing null removes the extension requirement.
	 */
	public void setRequiredExtension(String... ext) {
		this.requiredExtension = ext;
	}
}
