/*
 * Builds and validates a wizard page that collects where a new ABL interface source file (.cls)
 * goes, its name, the interfaces it extends, and a description and purpose text. createControl
 * lays out the fields and prefills the container and package from the workbench selection or the
 * active editor. Every Modify event on a text field runs validateEvent, a fixed chain of setters
 * that each check one field, write it into the InterfaceInfo model and the shared
 * FileContainerData, and stop at the first failure with an error message. Page completeness
 * follows that result. The chosen interfaces live in one HashSet that is both the table viewer's
 * input and what the model receives. Separate dialogs pick the source folder, the package and the
 * interfaces; interfaces come from the project's code model.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.InterfaceInfo;
import com.daltelin.core.metadata.InvalidNameException;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.search.CodeModelElementProvider;
import com.daltelin.core.metadata.search.ICodeElementProvider;
import com.daltelin.core.metadata.search.TypeInfoGatherer;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IPropathHandler;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.dialogs.ClassLabelProvider;
import com.daltelin.pdt.text.dialogs.MultipleClassSelectionDialog;
import com.daltelin.pdt.text.explorer.ProjectAssemblies;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * The page registers itself as the Listener for FocusIn and Modify events on its own widgets, so
 * handleEvent receives both kinds and routes them. Button clicks go to separate listeners.
 */
class InterfaceWizardPage extends WizardPage implements Listener
{

    /**
     * Workspace root passed to showContainerSelectionDialog when the container button is pressed.
     */
    protected final IWorkspaceRoot WORKBENCH_ROOT = ResourcesPlugin.getWorkspace().getRoot();

    /**
     * Workbench selection given at construction; only showContainerFromSelection reads it, to
     * prefill the container and package fields.
     */
    protected ISelection selection;

    // SWT controls for this page
    protected Text txtName;

    protected Text txtPackage;

    protected Text txtContainer, txtPurpose, txtDescription;

    protected Button containerSelectionButton, packageSelectionButton;

    // form data
    protected IResource containerResource;

    // wizard info
    protected Shell mainShell;

    /**
     * Model filled field by field by the validating setters. The constructor creates a fresh
     * InterfaceInfo, and setModelInfo can swap it for another.
     */
    private InterfaceInfo wizardInfo;

    /**
     * Shared with the wizard. It receives the container name, package name and file name, each
     * only after that field passes its check.
     */
    private FileContainerData containerData;

    private Label interfacesLabel;
    private Table tableInterface;
    private TableViewer interfaceViewer;
    /**
     * Holds the chosen interfaces. It is the input of interfaceViewer, so changes appear after a
     * refresh, and setInterfaces passes this same set to the model. It is created in createControl
     * and is null before then.
     */
    private HashSet<ITypeInfo> interfaceSet;
    private Button addButton;
    private Button removeButton;
    
    /**
     * Returns the current model object, the one setModelInfo may have replaced.
     */
    protected Object getModelInfo()
    {
        return wizardInfo;
    }

    /**
     * Creates the page for the given wizard, initial selection and container data.
     */

    public InterfaceWizardPage(Wizard wizard, ISelection selection, FileContainerData containerData)
    {
        super(Messages.InterfaceWizardPage_wizard_name);
        setTitle(Messages.InterfaceWizardPage_wizard_title);
        setDescription(Messages.InterfaceWizardPage_wizard_description);

        setImageDescriptor(SharedImages.getImageDescriptor("icons/16/Interface-lrg.gif")); //$NON-NLS-1$
        this.selection = selection;
        wizard.setWindowTitle(Messages.InterfaceWizardPage_window_title);
        wizard.setHelpAvailable(false);
        // A new empty model is created for every page. The title, help flag and window title are
        // set on the wizard passed in, not on this page.
        wizardInfo = new InterfaceInfo();
        this.containerData = containerData;
    }

    protected void setModelInfo(InterfaceInfo interfaceInfo)
    {
        this.wizardInfo = interfaceInfo;
    }

    public void createControl(Composite parent)
    {
        // Kept so the package and container dialogs can be parented to the wizard's shell.
        mainShell = parent.getShell();
        // help id for interface wizard page
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.NewInterfaceWizard"); //$NON-NLS-1$
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        // Three columns: each location row is a label, an input and a browse button.
        gridLayout.numColumns = 3;
        container.setLayout(gridLayout);
        setControl(container);

        Label containerLabel = new Label(container, SWT.NULL);
        containerLabel.setText(Messages.InterfaceWizardPage_container_label);

        txtContainer = new Text(container, SWT.BORDER);
        txtContainer.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        txtContainer.addListener(SWT.FocusIn, this);

        containerSelectionButton = new Button(container, SWT.NULL);
        containerSelectionButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        containerSelectionButton.setText(Messages.InterfaceWizardPage_container_selection_label);
        containerSelectionButton.addListener(SWT.FocusIn, this);
        containerSelectionButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
                showContainer();
            }
        });
        Label packageLabel = new Label(container, SWT.NULL);
        packageLabel.setText(Messages.InterfaceWizardPage_package_label);

        txtPackage = new Text(container, SWT.BORDER);

        txtPackage.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
        txtPackage.addListener(SWT.FocusIn, this);

        // From here on, editing the container or the package re-runs the whole validation chain
        // through handleEvent.
        txtContainer.addListener(SWT.Modify, this);
        txtPackage.addListener(SWT.Modify, this);

        packageSelectionButton = new Button(container, SWT.NULL);
        packageSelectionButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        packageSelectionButton.setText(Messages.InterfaceWizardPage_package_selection_label);
        packageSelectionButton.addListener(SWT.FocusIn, this);
        packageSelectionButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
                showPackage();
            }
        });

        // separator line between location and type properties
        Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        // Spans all three columns so it separates the location rows from the type rows.
        label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 3, 1));

        Label nameLabel = new Label(container, SWT.NULL);
        nameLabel.setText(Messages.InterfaceWizardPage_class_name_label);

        txtName = new Text(container, SWT.BORDER);
        // Spans two columns because the name row has no browse button.
        txtName.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false, 2, 1));
        txtName.addListener(SWT.Modify, this);
        txtName.addListener(SWT.FocusIn, this);

        interfacesLabel = new Label(container, SWT.NONE);
        // The label and the table each span two rows, so the add and remove buttons stack in the
        // third column beside the table.
        interfacesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
        interfacesLabel.setText(Messages.ClassWizardPage_superclass_label);

        tableInterface = new Table(container, SWT.MULTI | SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
        gd.heightHint = 35;
        tableInterface.setLayoutData(gd);

        interfaceViewer = new TableViewer(tableInterface);

        interfaceViewer.setContentProvider(new InterfaceContentProvider());
        interfaceViewer.setLabelProvider(new ClassLabelProvider());
        interfaceSet = new HashSet<ITypeInfo>();
        // The viewer shows this set. It must exist before showContainerFromSelection, because the
        // validation that prefilling triggers reads interfaceSet in checkClassHierarchyRecursion.
        interfaceViewer.setInput(interfaceSet);

        interfaceViewer.getTable().addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event)
            {
                enableInterfaceRemoveButton();
            }
        });

        addButton = new Button(container, SWT.NULL);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
        addButton.setLayoutData(gridData);
        addButton.setText(Messages.ClassWizardPage_add_implements_label);
        addButton.addListener(SWT.FocusIn, this);
        addButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                showInterfaces(addButton.getShell());
            }
        });

        removeButton = new Button(container, SWT.NULL);
        gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
        removeButton.setLayoutData(gridData);
        removeButton.setText(Messages.ClassWizardPage_remove_implements_label);
        // Stays disabled until the table selection listener sees a selected row.
        removeButton.setEnabled(false);
        removeButton.addListener(SWT.FocusIn, this);

        removeButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                removeInterface();
            }
        });

        // text area for description

        Label descriptionLabel = new Label(container, SWT.NULL);
        descriptionLabel.setText(Messages.InterfaceWizardPage_description_label);

        descriptionLabel.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false));

        txtDescription = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);

        txtDescription.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));

        txtDescription.addListener(SWT.Modify, this);
        txtDescription.addListener(SWT.FocusIn, this);

        // text area for Purpose

        Label purposeLabel = new Label(container, SWT.NULL);

        purposeLabel.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false));

        purposeLabel.setText(Messages.InterfaceWizardPage_purpose_label);

        txtPurpose = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);

        txtPurpose.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));

        txtPurpose.addListener(SWT.Modify, this);
        txtPurpose.addListener(SWT.FocusIn, this);

        // Prefilling calls setText on the container and package fields. Their Modify listeners
        // then run full validation while the name is still empty, which sets errors. So the next
        // lines clear those errors and force the page to start incomplete.
        showContainerFromSelection();

        clearErrorMessages();
        setPageComplete(false);
        txtName.setFocus();
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // Guards calls made before createControl or after disposal, when txtName is null or
        // disposed.
        if (txtName != null && !txtName.isDisposed()) txtName.setFocus();
    }

    protected void showInterfaces(Shell parent)
    {
        // The code model is looked up through the current container's project. With no container,
        // or no OpenEdge project for it, a null code model goes to the element provider.
        IOpenEdgeProject oeproject = null;
        if (containerResource != null)
            oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(containerResource);
        ICodeModel codeModel = oeproject == null ? null : oeproject.getCodeModel();
        InterfaceGatherer ifaceGatherer = new InterfaceGatherer();
        ICodeElementProvider elementProvider = new CodeModelElementProvider(codeModel, ifaceGatherer);
        // Records only the interfaces the dialog's extra button adds while the dialog is open, so
        // a cancel can take exactly those back out.
        final List<ITypeInfo> selectedInterfaces = new ArrayList<ITypeInfo>();
        final MultipleClassSelectionDialog dialog = new MultipleClassSelectionDialog(parent, elementProvider,
                Messages.ClassWizardPage_implements_dialog_title);

        dialog.setMatchingtype(Messages.ClassWizardPage_implements_matching_types);
        dialog.setHelpId("com.daltelin.pdt.text.InterfaceSelection"); //$NON-NLS-1$
        dialog.setRunnableContext(getContainer());
        Listener listener = new Listener() {

            public void handleEvent(Event event)
            {
                // Runs when the dialog's extra button is pressed. It adds the current selection to
                // the table at once, before the dialog closes.
                final Object[] selection = dialog.getCurrentSelectedElements();
                if (selection == null) return;

                for (Object object : selection)
                {
                    ITypeInfo typeInfo = (ITypeInfo)object;
                    // An interface already in the set is not added again; the dialog only shows an
                    // info status saying it is present.
                    if (interfaceSet.contains(typeInfo))
                    {
                        dialog.updateStatus(new Status(IStatus.INFO, "com.daltelin.pdt.text", 0, typeInfo.getFullName() + //$NON-NLS-1$
                                Messages.ClassWizardPage_implements_present_message, null));
                    }
                    else
                    {
                        selectedInterfaces.add(typeInfo);
                        dialog.updateStatus(new Status(IStatus.INFO, "com.daltelin.pdt.text", 0, typeInfo.getFullName() + //$NON-NLS-1$
                                Messages.ClassWizardPage_implements_added_message, null));
                    }

                }
                // The live additions go into the shared set and the table is refreshed so they
                // show behind the dialog.
                interfaceSet.addAll(selectedInterfaces);
                interfaceViewer.refresh(true);
            }

        };

        dialog.addButtonListener(listener);

        // On OK, the final result is merged in. Anything already added by the button or present
        // before is skipped by the contains check.
        if (dialog.open() == Window.OK)
        {
            Object[] elObject = dialog.getResult();
            for (int i = 0; i < elObject.length; i++)
            {
                if (!interfaceSet.contains(elObject[i]))
                {
                    interfaceSet.add((ITypeInfo)elObject[i]);
                }
            }
            // Copies the set into the model and runs the self-inheritance check. A failure marks
            // the page incomplete until the next validation.
            if (!setInterfaces()) setPageComplete(false);
        }
        else
        {
            // On cancel, only the button's additions are removed. Interfaces that were in the set
            // before the dialog opened are not in selectedInterfaces, so they stay.
            interfaceSet.removeAll(selectedInterfaces);
        }
        interfaceViewer.refresh(true);

    }

    private class InterfaceGatherer extends TypeInfoGatherer
    {
        public boolean gather(ITypeInfo type)
        {
            // Offers only interfaces that are not generic and whose full name is not
            // Progress.Lang.Error. Everything else is filtered out of the dialog.
            if (type.isInterface() && !type.isGeneric() && !"Progress.Lang.Error".equals(type.getFullName())) //$NON-NLS-1$
            {
                return true;
            }
            return false;
        }
    }

    /*
     * 
     * Removes the selected interfaces from the field
     *  
     */

    protected void removeInterface()
    {
        // The viewer's selection is cast to StructuredSelection. Every selected element is removed
        // from the shared set before one refresh.
        StructuredSelection selection = (StructuredSelection)interfaceViewer.getSelection();
        if (selection != null && !selection.isEmpty())
        {
            Iterator iter = selection.iterator();
            while (iter.hasNext())
            {
                interfaceSet.remove(iter.next());
            }
            interfaceViewer.refresh(true);
            // After the refresh the removed rows are gone from the selection, so the remove button
            // is re-checked and usually disabled.
            enableInterfaceRemoveButton();
        }
    }

    protected void enableInterfaceRemoveButton()
    {
        // Enabled exactly when at least one table row is selected.
        removeButton.setEnabled(!interfaceViewer.getSelection().isEmpty());
    }

    protected void showContainerFromSelection()
    {
        // get selected resource from workbench
        Object object = null;
        // Only the first element of a structured selection is used to choose the default
        // container.
        if (selection != null && !selection.isEmpty()) object = ((IStructuredSelection)selection).getFirstElement();

        // no selection: derive the folder from the active part
        if (object == null && selection != null && selection.isEmpty())
        {
            // This fallback runs only for a non-null but empty selection. A null selection skips
            // straight to the resource lookup with object null.
            String resourcePath = null;
            IWorkbenchPart activePart = OEutil.getActiveWorkbenchPart();
            if (activePart != null)
            {
                // The active part's tool tip is taken as a workspace path of the edited file.
                resourcePath = activePart.getTitleToolTip();
            }

            // An empty or missing tool tip falls back to OEutil.getProjectSelection instead of a
            // parsed path.
            if (resourcePath != null && !"".equals(resourcePath)) { //$NON-NLS-1$
                // Both separators are accepted because the tooltip path may use either one. The
                // first token is taken as the project name and the rest is joined with "/" into a
                // project-relative file path. Example: "/proj/src/app/A.cls" gives project "proj"
                // and file "src/app/A.cls".
                StringTokenizer stringTokenizer = new StringTokenizer(resourcePath, "/\\"); //$NON-NLS-1$

                String projectName = null;
                // A single token, such as a bare project name, yields no file, so object stays
                // null and no default container is set.
                if (stringTokenizer.countTokens() > 1)
                {
                    StringBuffer buf = new StringBuffer();
                    // The first token names the project. The next tokens form the path inside it.
                    projectName = stringTokenizer.nextToken();
                    // the project name is not part of the folder path
                    buf.append(stringTokenizer.nextToken());
                    while (stringTokenizer.hasMoreTokens())
                    {
                        buf.append("/"); //$NON-NLS-1$
                        buf.append(stringTokenizer.nextToken());
                    }
                    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                    // The tool tip of an editor is the path of its file; getFile only returns a
                    // handle, which may not exist.
                    object = project.getFile(buf.toString());
                }
            }
            else
            {
                object = OEutil.getProjectSelection();
            }

        }
        IResource resource = null;
        // The object becomes a resource in one of three ways: directly, through the project of a
        // ProjectAssemblies node, or through an IResource adapter.
        if (object instanceof IResource)
        {
            resource = (IResource)object;
        }
        else if (object instanceof ProjectAssemblies)
        {
            resource = ((ProjectAssemblies)object).getOEProject().getProject();
        }
        else if (object instanceof IAdaptable)
        {
            resource = ((IAdaptable)object).getAdapter(IResource.class);
        }
        // and copy it as default
        if (resource != null)
        {
            IResource orignalContainer = null;
            // The resolved resource is stored on the container text widget as its data, separately
            // from the path text.
            txtContainer.setData(resource);
            if (resource.getProject().isOpen())
            {
                // Finds the propath source folder that most closely contains the resource.
                orignalContainer = getSourceContainerFromPropath(resource);
                if (orignalContainer == null)
                {
                    // No source entry contains the resource. The project itself becomes the
                    // container, an error is shown, and the method returns before any package is
                    // derived.
                    setErrorMessage(Messages.InterfaceWizardPage_invalid_source_folder);
                    // The project name is prefixed with a backslash, and setContainerName then
                    // checks that text through the wizard's container handle.
                    txtContainer.setText("\\" + resource.getProject().getName()); //$NON-NLS-1$
                    containerResource = resource.getProject();
                    setContainerName();
                    return;
                }

                // For a linked resource, or one under a linked ancestor, the field shows the
                // resource's own path rather than the source folder's path.
                if (resource.isLinked(IResource.CHECK_ANCESTORS))
                {
                    txtContainer.setText(resource.getFullPath().toOSString());
                }
                else
                {
                    txtContainer.setText(orignalContainer.getFullPath().toOSString());
                }
                // containerResource is set here so the package derivation below measures from this
                // source folder.
                containerResource = orignalContainer;
                setContainerName();
            }
            else
            {
                // A closed project cannot be searched for source folders, so the project is used
                // as the container and the method returns.
                setErrorMessage("Project must be open"); //$NON-NLS-1$
                txtContainer.setText("\\" + resource.getProject().getName()); //$NON-NLS-1$
                containerResource = resource.getProject();
                setContainerName();
                return;

            }

            // A package is derived only when the resource lies inside the chosen container and
            // belongs to an OpenEdge project.
            IPath resourcePath = resource.getFullPath();
            IPath containerPath = containerResource.getFullPath();
            IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(resource);
            if (oeproject != null && containerPath.isPrefixOf(resourcePath))
            {
                if (resource.getLocation() != null)
                {
                    // The r-code path defaults to the project location. If it is a separate folder
                    // that contains the resource, the method returns without touching the package
                    // field, so selected output files do not become a package.
                    IPath rcodePath = oeproject.getConfiguration().getRCodePath();
                    if (rcodePath == null) rcodePath = oeproject.getProject().getLocation();

                    if (!rcodePath.equals(oeproject.getProject().getLocation())
                            && rcodePath.isPrefixOf(resource.getLocation())) return;
                }
                // Linked resources keep whatever is already in the package field, but
                // setPackageName still validates and stores it.
                if (!resource.isLinked(IResource.CHECK_ANCESTORS))
                    txtPackage.setText(getPacakage(resource, containerResource));

                setPackageName();
            }

        }
        else if (object instanceof IDOMNode)
        {
            // Reached only when no resource could be resolved. An XML DOM node supplies its
            // model's base location, or an empty string when it has no model.
            String location = ((IDOMNode)object).getModel() != null ? ((IDOMNode)object).getModel().getBaseLocation()
                    : "";
            if (CorePdtUtil.isNotEmptyOrNull(location))
            {
                IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(location));
                // When the location is an accessible workspace file, the field shows its parent
                // folder. Otherwise the raw location text is used.
                if (file.isAccessible()) location = file.getParent().getFullPath().toOSString();
            }
            txtContainer.setText(location);
        }
    }

    protected IResource getSourceContainerFromPropath(IResource selectedResource)
    {
        // Picks the source entry that is the longest path prefix of the resource. Example: with
        // entries /proj/src and /proj/src/gen, the resource /proj/src/gen/A.cls matches 2 and then
        // 3 segments, so /proj/src/gen wins.
        IResource[] sourcesContinerPaths = getSourcePropathEntries(selectedResource.getProject());
        IResource orignalContainer = null;
        if (CorePdtUtil.isNotEmptyOrNull(sourcesContinerPaths))
        {
            IPath selectionResourcePath = selectedResource.getFullPath();
            IPath fullPath;
            int segCount = 0;
            for (IResource iResource : sourcesContinerPaths)
            {
                fullPath = iResource.getFullPath();
                if (fullPath.isPrefixOf(selectionResourcePath))
                {
                    int count = fullPath.matchingFirstSegments(selectionResourcePath);
                    // A strictly greater count is required, so if two entries match equally the
                    // first one listed is kept.
                    if (segCount < count)
                    {
                        orignalContainer = iResource;
                        segCount = count;
                    }
                }
            }
        }
        else
        {

            // With no source entries at all, the empty path is looked up in the project, which
            // resolves to the project itself. If entries exist but none contains the resource, the
            // result stays null.
            orignalContainer = selectedResource.getProject().findMember(""); //$NON-NLS-1$
        }
        return orignalContainer;

    }

    private String getPacakage(IResource resource, IResource orignalContainer)
    {
        StringBuffer buffer = new StringBuffer();

        // Walks up from the resource to the container, building a dotted name. Example: container
        // /proj/src and file /proj/src/app/core/A.cls give "app.core". A file sitting directly in
        // the container gives "". The caller checks that the resource lies under the container.
        while (resource != null && !resource.equals(orignalContainer))
        {
            if (resource.getType() == IResource.FILE)
            {
                resource = resource.getParent();
                // A file directly inside the container adds no segment, so the loop ends here with
                // an empty package.
                if (resource.equals(orignalContainer)) break;
            }
            String pacakage = resource.getName();
            resource = resource.getParent();
            // The dot is left off the segment just below the container, so the result has no
            // leading dot.
            buffer.insert(0, (resource.equals(orignalContainer) ? "" : ".") + pacakage);
        }

        return buffer.toString();
    }

    /**
     * Uses the package selection dialog to choose the new value for the package field.
     */

    protected void showPackage()
    {

        // The dialog's elements are package name strings, so the result is cast to String. Setting
        // the text fires Modify, which revalidates the page.
        Object result = showPackageSelectionDialog(mainShell, containerResource);
        if (result != null)
        {
            txtPackage.setText((String)result);
        }

    }

    protected void showContainer()
    {

        // The dialog starts at the current container. Anything other than an IResource, including
        // cancel, leaves the container unchanged.
        Object object = showContainerSelectionDialog(mainShell, WORKBENCH_ROOT, containerResource);
        if (object == null || !(object instanceof IResource)) return;
        containerResource = (IResource)object;
        txtContainer.setText(containerResource.getFullPath().toOSString());
        setContainerName();
    }

    /**
     * This default implementation clears the error message from the wizard page.
     */

    protected void clearErrorMessages()
    {
        setErrorMessage(null);
    }

    /**
     * This method gets the interfaces that have been added to the interface table.
     * 
     * @return a HashSet of all the interfaces from the table.
     */
    protected final HashSet<ITypeInfo> getSuperInterfaces()
    {
        // Returns the live set, not a copy, so changes made by callers show in the table and the
        // model.
        return interfaceSet;
    }

    protected boolean setInterfaces()
    {
        // The model gets the set before the self-reference check, so it holds the interfaces even
        // when the check then fails.
        wizardInfo.setInterfaceNames(interfaceSet);
        if (!checkClassHierarchyRecursion()) return false;
        return true;
    }

    protected boolean checkClassHierarchyRecursion()
    {

        String className = txtName.getText();

        String packageName = txtPackage.getText();

        // An empty name cannot clash with anything, so the check passes until a name is typed.
        if (className.trim().length() == 0) return true;
        StringBuilder fullInterfaceName = new StringBuilder();

        // Builds the full name of the interface being created. Example: package "app.core" and
        // name "IOrder" give "app.core.IOrder". A package already ending in "." gets no second
        // dot.
        if (packageName.trim().length() > 0)
        {
            fullInterfaceName.append(packageName.trim());
            if (!packageName.endsWith(".")) fullInterfaceName.append("."); //$NON-NLS-1$
        }

        fullInterfaceName.append(className.trim());

        Iterator v = interfaceSet.iterator();
        while (v.hasNext())
        {
            ITypeInfo interfaceInfo = (ITypeInfo)v.next();
            String superInterfaceName = interfaceInfo.getFullName();

            // Names are compared ignoring case. For example, app.core.iorder in the set blocks
            // creating app.core.IOrder, because it would extend itself.
            if (superInterfaceName.equalsIgnoreCase(fullInterfaceName.toString()))
            {
                setErrorMessage(MessageFormat.format(Messages.ClassWizardPage_error_cannot_inherit_self, fullInterfaceName
                        .toString()));
                return false;
            }
        }
        return true;

    }

    /**
     * Copies the description text into the model. It accepts any text, including empty, so it
     * always returns true.
     */
    protected boolean setDescription()
    {
        wizardInfo.setDescription(txtDescription.getText());
        return true;
    }

    /**
     * Like setDescription, it accepts any text and always returns true.
     */
    protected boolean setPurpose()
    {
        wizardInfo.setPurpose(txtPurpose.getText());
        return true;
    }

    protected Object showContainerSelectionDialog(Shell parent, IResource resource, IResource projectRoot)
    {
        // Tree of OpenEdge projects and their propath source folders, provided by
        // DefaultContentProvider.
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(parent, new TreeLabelProvider(),
                new DefaultContentProvider());
        dialog.setTitle(Messages.InterfaceWizardPage_package_root_dialog_title);
        dialog.setMessage(Messages.InterfaceWizardPage_package_root_dialog_message);
        dialog.setAllowMultiple(false);
        dialog.setValidator(new ISelectionStatusValidator() {
            public IStatus validate(Object[] selection)
            {
                IStatus fStatus;

                // An empty selection gives an ERROR status and any selection gives OK, so OK is
                // possible only once a node is picked.
                if (selection == null || selection.length == 0)
                    fStatus = new Status(IStatus.ERROR, "com.daltelin.pdt.text", -1, "", null); //$NON-NLS-1$ //$NON-NLS-2$
                else
                    fStatus = new Status(IStatus.OK, "com.daltelin.pdt.text", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
                return fStatus;

            }
        });
        // With the workspace root as input, the roots are the open OpenEdge projects listed by
        // getElements.
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        // The tree opens on projectRoot, which showContainer passes as the current container.
        dialog.setInitialSelection(projectRoot);
        dialog.create();

        // help id for package root selection dialog
        PlatformUI.getWorkbench().getHelpSystem().setHelp(dialog.getShell(), "com.daltelin.pdt.text.PackageRootSelection"); //$NON-NLS-1$

        if (dialog.open() == Window.OK)
        {
            return dialog.getFirstResult();
        }
        return null;
    }

    protected Object showPackageSelectionDialog(Shell parent, IResource resource)
    {
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(parent, new DefaultLableProvider());
        dialog.setTitle(Messages.InterfaceWizardPage_package_dialog_title);
        dialog.setEmptySelectionMessage(Messages.InterfaceWizardPage_package_dialog_empty_mmessage);
        dialog.setMessage(Messages.Type_filter_text_message);
        dialog.setMultipleSelection(false);
        // The choices are the packages found under the given container, as listed by PackageList.
        dialog.setElements(getPackageList(resource).getElements().toArray());

        ArrayList selectedElement = new ArrayList();
        // Preselects the package currently stored in the model, not the text in the field.
        selectedElement.add(wizardInfo.getPackageName());
        dialog.setInitialElementSelections(selectedElement);
        dialog.create();

        // help id for package selection dialog
        PlatformUI.getWorkbench().getHelpSystem().setHelp(dialog.getShell(), "com.daltelin.pdt.text.PackageSelection"); //$NON-NLS-1$

        if (dialog.open() == Window.OK)
        {
            return dialog.getFirstResult();
        }
        return null;
    }

    protected final PackageList getPackageList(IResource resource)
    {
        return new PackageList(resource);
    }

    /**
     * Ensures that the container name exists and updates the container data.
     * 
     * @return a boolean indicating if supplied container name is valid.
     */
    protected boolean setContainerName()
    {
        String containerName = this.txtContainer.getText();
        // An empty container field fails at once, before the wizard is asked for a handle.
        if (containerName == null || containerName.length() == 0)
        {
            setErrorMessage(Messages.InterfaceWizardPage_empty_container_error);
            return false;
        }

        // getWizard must return a WizardContainer; otherwise this cast throws ClassCastException.
        // The wizard turns the field text into a container handle.
        WizardContainer wc = (WizardContainer)getWizard();
        IContainer container = wc.getContainerHandle(containerName);

        if (container == null || !container.exists())
        {
            setErrorMessage(Messages.InterfaceWizardPage_invalid_container_error);
            return false;
        }
        // A virtual folder is refused as the place for a new file.
        if (container.isVirtual())
        {
            setErrorMessage("Only Virtual folders and links can be created under a virtual folder");
            return false;
        }
        IProject project = container.getProject();
        if (project == null)
        {
            setErrorMessage(Messages.InterfaceWizardPage_invalid_package_root_error);
            return false;
        }
        // containerResource and the shared container name change only after every check above
        // passes.
        containerResource = container;

        containerData.setContainerName(containerName);

        return true;
    }

    /**
     * This method ensures that the package name exists and sets the wizard info object .
     * 
     * @return a boolean indicating if supplied package name is valid.
     */

    protected boolean setPackageName()
    {
        String packageName = txtPackage.getText();
        // An empty package skips these character checks but still goes through
        // WizardUtil.validatePackageName below.
        if (packageName != null && packageName.length() > 0)
        {
            if (packageName.indexOf("/") > -1 || packageName.indexOf("\\") > -1) //$NON-NLS-1$ //$NON-NLS-2$
            {
                setErrorMessage(Messages.InterfaceWizardPage_invalid_package_error);
                return false;
            }
            // The package is split on dots and each segment is checked for edge spaces. Example:
            // "app. core" gives the segment " core", which fails the leading-space check.
            String[] packageSegments = packageName.split("\\."); //$NON-NLS-1$
            for (String segment : packageSegments)
            {
                if (segment.startsWith(" ")) //$NON-NLS-1$
                {
                    setErrorMessage(Messages.InterfaceWizardPage_package_begins_spaces_error);
                    return false;
                }
                if (segment.endsWith(" ")) //$NON-NLS-1$
                {
                    setErrorMessage(Messages.InterfaceWizardPage_package_ends_spaces_error);
                    return false;
                }
            }
        }
        WizardContainer wc = (WizardContainer)getWizard();
        IContainer container = wc.getContainerHandle(txtContainer.getText());

        // With a null container, validateFilePath returns the package-root error, so that message
        // is the one shown.
        if (container == null)
        {
            String msg = validateFilePath(container, packageName, txtName.getText());
            if (msg != null) setErrorMessage(msg);
            else
                setErrorMessage(Messages.InterfaceWizardPage_invalid_container_error);
            return false;
        }

        IProject project = container.getProject();
        if (project == null)
        {
            setErrorMessage(Messages.InterfaceWizardPage_invalid_package_root_error);
            return false;
        }

        if (!project.isOpen())
        {
            setErrorMessage(Messages.InterfaceWizardPage_closed_project_error);
            return false;
        }

        // The final syntax decision on the package name belongs to WizardUtil. Its status message
        // becomes the page error.
        IStatus status = WizardUtil.validatePackageName(packageName);

        if (!status.isOK())
        {
            setErrorMessage(status.getMessage());
            return false;
        }

        // The model and the shared data get the package only after all checks pass.
        wizardInfo.setPackageName(packageName);

        containerData.setPackageName(packageName);

        return true;
    }

    private String makeResourceName(String packageName, String className)
    {
        String resourceName = ""; //$NON-NLS-1$
        // "".endsWith(packageName) is true only for an empty package. So any non-empty package is
        // turned into folders. Example: "app.core" and "IOrder" give app/core/IOrder.cls with '/'
        // as the separator.
        if (packageName != null && !"".endsWith(packageName)) //$NON-NLS-1$
        {
            resourceName = packageName.replace('.', File.separatorChar) + File.separator + className + "."
                    + "cls"; //$NON-NLS-1$
        }
        else
        {
            resourceName = className + "." + "cls"; //$NON-NLS-1$
        }
        return resourceName;
    }

    /**
     * Utility method to ensure the container and package combination is a valid file path This is for internal use
     * only.
     * 
     * @return an error message, or null if the resulting file path is valid.
     */
    protected String validateFilePath(IResource container, String packageName, String className)
    {
        // The checks run in order: the container exists, it has a project, the project is open,
        // the project has the OpenEdge nature, then the file name is valid and not taken. The
        // first failure's message is returned.
        if (container == null || !container.exists())
        {
            return Messages.InterfaceWizardPage_invalid_package_root_error;
        }

        IProject project = container.getProject();
        if (project == null)
        {
            return Messages.InterfaceWizardPage_invalid_package_root_error;
        }

        if (!project.isOpen())
        {
            return Messages.InterfaceWizardPage_closed_project_error;
        }

        try
        {
            if (!project.hasNature("com.daltelin.pdt.text.progressNature")) //$NON-NLS-1$
            {
                return Messages.InterfaceWizardPage_non_openedge_project_error;
            }
        }
        catch (CoreException e)
        {
            // If the project nature cannot be read, the same package-root error is reported.
            return Messages.InterfaceWizardPage_invalid_package_root_error;
        }

        // check to see that resource does not already exist
        String resourceName = makeResourceName(packageName, className);

        // The target path is the container path plus the package folders and file name. The last
        // segment is checked as a file name, then the whole path.
        IPath path = container.getFullPath().append(resourceName);
        IStatus status = ResourcesPlugin.getWorkspace().validateName(path.lastSegment(), IResource.FILE);
        if (!status.isOK()) return status.getMessage();
        status = ResourcesPlugin.getWorkspace().validatePath(path.toOSString(), IResource.FILE);
        if (!status.isOK()) return status.getMessage();
        // Relies on the workspace's internal Project class. If a matching resource is found for
        // the path, the file already exists.
        IResource resource = ((Project)project).findExistingResourceVariant(path);
        if (resource != null) return Messages.InterfaceWizardPage_file_exists_error;
        return null;
    }

    protected String getFileNameType()
    {
        // Fills the {0} placeholder in the name error messages.
        return "Interface"; //$NON-NLS-1$
    }

    protected boolean setClassName()
    {
        String className = txtName.getText();

        // Spaces are checked before blankness, so a name of only spaces reports the spaces error
        // rather than the blank-name error.
        if (className.indexOf(' ') != -1)
        {
            setErrorMessage(MessageFormat.format(Messages.InterfaceWizardPage_class_name_has_spaces_error,
                    new Object[]
                    {getFileNameType()}));
            return false;
        }
        if (className.trim().length() == 0)
        {
            setErrorMessage(MessageFormat.format(Messages.InterfaceWizardPage_interface_name_is_blank, new Object[]
            {getFileNameType()}));
            return false;
        }
        // The target file must be creatable before the name's syntax is checked with OOABLUtil.
        IContainer containerHandle = ((WizardContainer)getWizard()).getContainerHandle(txtContainer.getText());
        String msg = validateFilePath(containerHandle, txtPackage.getText(), className);
        if (msg != null)
        {
            setErrorMessage(msg);
            return false;
        }
        if (!OOABLUtil.isValid(className))
        {
            setErrorMessage(MessageFormat.format(Messages.InterfaceWizardPage_invalid_interface_name, new Object[]
            {getFileNameType()}));
            return false;
        }
        try
        {
            // The model may still reject the name with InvalidNameException, and its message
            // becomes the page error.
            wizardInfo.setClassName(className);
        }
        catch (InvalidNameException e1)
        {
            setErrorMessage(e1.getMessage());
            return false;
        }

        // The shared file name is the bare name; the .cls extension is added by makeResourceName,
        // not here.
        containerData.setFileName(className);

        return true;
    }

    protected static IResource[] getSourcePropathEntries(IProject project)
    {

        OEProject oeproject = (OEProject)OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
        // A project without an OpenEdge model yields an empty array, which makes
        // getSourceContainerFromPropath fall back to the project itself.
        if (oeproject == null)
        {
            return new IResource[]
            {};
        }
        IPropathHandler propathHandler = oeproject.getPropathHandler();
        // Only propath entries of kind "src" count as source folders.
        PropathEntry[] entries = propathHandler.getPropathEntriesByKind("src"); //$NON-NLS-1$

        List<IResource> paths = new ArrayList<IResource>();
        for (PropathEntry entry : entries)
        {
            IPath path = new Path(entry.getPath());
            if (path.segmentCount() > 0)
            {
                // "@{ROOT}" marks a path relative to this project. Example: "@{ROOT}/src" is
                // looked up as member "src", and only an existing container is kept.
                if ("@{ROOT}".equalsIgnoreCase(path.segment(0))) //$NON-NLS-1$
                {
                    path = path.removeFirstSegments(1);
                    IResource resource = project.getProject().findMember(path);
                    if (resource instanceof IContainer)
                    {
                        paths.add(resource);
                    }
                }
                else
                {

                    IResource resource;
                    // A single segment with no device is taken as a project name, since a folder
                    // handle needs a parent. Longer paths become folder handles, which may not
                    // exist.
                    if (path.segmentCount() == 1 && path.getDevice() == null)
                    {
                        resource = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
                        // it looks like a project name with [/]project-name
                    }
                    else
                    {
                        resource = ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
                    }
                    if (resource != null)
                    {
                        // Entries that resolve into other projects are dropped.
                        if (resource.getProject().equals(project)) // check the
                                                                   // same project
                                                                   // and then
                                                                   // add it.
                            paths.add(resource);
                    }
                }
            }
        }
        return paths.toArray(new IResource[paths.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */

    public void handleEvent(Event event)
    {

        // FocusIn only shows a hint. Any other event routed here comes from a Modify listener and
        // re-runs validation.
        if (event.type == SWT.FocusIn)
        {
            handleFocusEvent(event);
        }
        else if (event.widget != null)
        {
            validateEventAndUpdateModel(event);
        }
    }

    /**
     * Validates the page and, if valid, updates the model and marks the page complete.
     * 
     * @param event
     */

    protected void validateEventAndUpdateModel(Event event)
    {
        boolean valid = validateEvent(event);
        if (valid)
        {
            updateModel();
            // The error is cleared only when every step passes. After a failure, the message set
            // by the failing step stays visible.
            clearErrorMessages();
            setPageComplete(true);
        }
        else
        {
            setPageComplete(false);
        }

    }

    /**
     * This method should be overridden by its children and update their models
     */

    protected void updateModel()
    {}

    /**
     * Handles the display of a message when a field of the wizard gets the focus
     * 
     * @param event
     */

    protected void handleFocusEvent(Event event)
    {
        // Widgets without a branch, such as the interface table and the add and remove buttons,
        // leave the current message unchanged because msg stays empty.
        String msg = ""; //$NON-NLS-1$

        if (event.widget.equals(txtContainer))
        {
            msg = Messages.InterfaceWizardPage_package_root_message;
        }
        else if (event.widget.equals(txtName))
        {
            msg = Messages.InterfaceWizardPage_interface_name_message;
        }
        else if (event.widget.equals(txtPackage))
        {
            msg = Messages.InterfaceWizardPage_package_message;
        }
        else if (event.widget.equals(txtDescription))
        {
            msg = Messages.InterfaceWizardPage_interface_description_message;
        }
        else if (event.widget.equals(txtPurpose))
        {
            msg = Messages.InterfaceWizardPage_interface_purpose_message;
        }
        else if (event.widget.equals(containerSelectionButton))
        {
            msg = Messages.InterfaceWizardPage_select_package_root_message;
        }
        else if (event.widget.equals(packageSelectionButton))
        {
            msg = Messages.InterfaceWizardPage_select_package_message;
        }

        if (msg.length() > 0) setMessage(msg);
    }

    /*
     * This method should be overridden by its children and checks for any validation errors.
     */

    protected boolean validateEvent(Event event)
    {

        // The order matters. The container is validated and stored first, because the package and
        // name checks resolve the same container text and validateFilePath needs it. Only the
        // first failure's message is kept.
        boolean valid = true;
        if (!setContainerName())
        {
            valid = false;
        }
        else if (!setPackageName())
        {
            valid = false;
        }
        else if (!setClassName())
        {
            valid = false;
        }
        else if (!setInterfaces())
        {
            valid = false;
        }
        else if (!setDescription())
        {
            valid = false;
        }
        else if (!setPurpose()) valid = false;
        return valid;
    }

    /**
     * Supplies the container dialog's tree: OpenEdge projects at the top, with their source
     * folders as leaves.
     */
    class DefaultContentProvider implements ITreeContentProvider
    {
        public Object[] getChildren(Object parentElement)
        {
            if (parentElement instanceof IProject)

            {
                List srcFolders = new ArrayList();
                IResource[] entries = InterfaceWizardPage.getSourcePropathEntries((IProject)parentElement);

                if (entries != null)
                {
                    for (int i = 0; i < entries.length; i++)
                    {
                        IResource srcPath = entries[i];
                        // A single-segment src entry resolves to the project itself, so it is left
                        // out rather than shown as its own child.
                        if (srcPath != null && srcPath.getType() != IResource.PROJECT)
                        {
                            srcFolders.add(srcPath);
                        }
                    }
                }
                return srcFolders.toArray();
            }
            return new Object[]
            {};
        }

        public Object getParent(Object element)
        {
            if (element instanceof IResource) return ((IResource)element).getParent();

            return null;
        }

        public boolean hasChildren(Object element)
        {
            if (element instanceof IResource)
            {
                IResource resource = (IResource)element;
                // Only projects expand, so source folders show no children.
                if (IResource.PROJECT == resource.getType()) return true;
                else
                    return false;
            }
            return false;
        }

        public Object[] getElements(Object inputElement)
        {
            if (inputElement instanceof IWorkspaceRoot)
            {
                // get projects for OEProject only
                List oeOpenProjects = new ArrayList();
                IProject[] project = ((IWorkspaceRoot)inputElement).getProjects();
                for (int i = 0; i < project.length; i++)
                {
                    try
                    {
                        // A project is listed only if it is open, accessible and has the OpenEdge
                        // nature. One whose nature cannot be read is left out.
                        if (project[i].isOpen() && project[i].isAccessible()
                                && project[i].hasNature("com.daltelin.pdt.text.progressNature")) //$NON-NLS-1$
                        {
                            oeOpenProjects.add(project[i]);
                        }
                    }
                    catch (CoreException e)
                    {}
                }

                return oeOpenProjects.toArray();
            }
            // Inputs other than the workspace root yield null rather than an empty array.
            return null;
        }

        public void dispose()
        {}

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {}
    }

}
