/*
 * Supplies the two wizard rows where a user picks a package root (a source folder of an OpenEdge
 * project) and a dotted package name for a new class. Each row has a text field and a Browse
 * button, which open a tree dialog or a list dialog. showContainerFromSelection fills both fields
 * from the workbench selection or the active editor. setContainerName and setPackageName check the
 * field text, report problems through the wizard page's error message, and copy accepted values
 * into the ClassInfo and FileContainerData. containerResource holds the current root and is shared
 * by the dialogs, the package derivation and validation.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.ClassInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IPropathHandler;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.explorer.ProjectAssemblies;

import java.io.File;
import java.util.ArrayList;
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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Most checks and copies to shared data run only when a WizardPage was supplied; with a null page
 * the setters mostly return true without touching wizardInfo or containerData.
 */
public class ClassPackageControl {
    public static final String PACKAGE_ROOT = "Package root:";
    public static final String BROWSE = "Browse...";
    public static final String PACKAGE = "Package:";
    
    /**
     * Workbench selection read once by showContainerFromSelection to choose the starting root and
     * package.
     */
    protected IStructuredSelection selection;
    private Text txtContainer;
    private Text txtPackage;
    private Shell mainShell;

    protected final IWorkspaceRoot WORKBENCH_ROOT = ResourcesPlugin.getWorkspace().getRoot();
    /**
     * Current package root, set by the root dialog, by selection handling and by a successful
     * setContainerName; it limits the package list dialog.
     */
    private IResource containerResource;
    private ClassInfo wizardInfo;
    private WizardPage page;
    /**
     * Optional sink for the accepted root text and package name; it is skipped when null.
     */
    private FileContainerData containerData;

    /**
     * Builds a detached control with an empty selection and no page, so field listeners are not
     * attached and validation errors are not shown.
     */
    public ClassPackageControl() {
        this(StructuredSelection.EMPTY , null , null , null );
    }

    public ClassPackageControl(IStructuredSelection selection , WizardPage page , FileContainerData containerData , ClassInfo wizardInfo) {
        this.selection = selection;
        this.page = page;
        this.wizardInfo = wizardInfo;
        // A null ClassInfo is replaced through the overridable factory, so wizardInfo is never
        // null after construction.
        if (wizardInfo == null) { this.wizardInfo = createWizardInfo(); }
        this.containerData = containerData;
    }

    protected ClassInfo createWizardInfo() {
        return new ClassInfo();
    }

    protected ClassInfo getWizardInfo() {
        return wizardInfo;
    }

    /**
     * Each row adds a label, a field and a button in that order, so on a three-column GridLayout
     * each row fits one line; both fields must exist before showContainerFromSelection or the
     * setters run.
     */
    public void createControls(Composite composite) {
        createPackageRootControl(composite);
        createPackageControl(composite);
    }

    protected void createPackageControl(Composite container) {
        Label lblPackage = new Label(container, SWT.NONE);
        lblPackage.setText(PACKAGE);

        txtPackage = new Text(container, SWT.BORDER);
        GridData gd_txtPackage = new GridData(GridData.FILL_HORIZONTAL);

        txtPackage.setLayoutData(gd_txtPackage);
        // When the page is a Listener it hears focus and every edit of this field, so typing can
        // trigger the page's own checks.
        if (page != null && page instanceof Listener) {
            txtPackage.addListener(SWT.FocusIn , (Listener) page);
            txtPackage.addListener(SWT.Modify , (Listener) page);
        }

        Button btnBrowse = new Button(container, SWT.NONE);
        btnBrowse.setText(BROWSE);
        btnBrowse.setLayoutData(gridDataForButton(btnBrowse, 1));

        btnBrowse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showPackage();
            }
        });

    }

    /**
     * Builds the package-root row, whose text is later resolved into a container through the
     * wizard's getContainerHandle.
     */
    protected void createPackageRootControl(Composite container) {
        Label lblPackageRoot = new Label(container, SWT.NONE);

        lblPackageRoot.setText(PACKAGE_ROOT);

        txtContainer = new Text(container, SWT.BORDER);
        GridData gd_txtContainer = new GridData(GridData.FILL_HORIZONTAL);

        txtContainer.setLayoutData(gd_txtContainer);
        if (page != null && page instanceof Listener) {
            txtContainer.addListener(SWT.FocusIn , (Listener) page);
            txtContainer.addListener(SWT.Modify , (Listener) page);
        }

        Button btnBrowse = new Button(container, SWT.NONE);
        btnBrowse.setText(BROWSE);
        btnBrowse.setLayoutData(gridDataForButton(btnBrowse, 1));

        btnBrowse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showContainer();
            }
        });
    }

    /**
     * Returns the chosen package name, or null when the dialog is cancelled.
     */
    protected Object showPackageSelectionDialog(Shell parent , IResource resource) {
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(parent , new DefaultLableProvider());

        dialog.setTitle(Messages.InterfaceWizardPage_package_dialog_title);
        dialog.setEmptySelectionMessage(Messages.InterfaceWizardPage_package_dialog_empty_mmessage);
        dialog.setMessage(Messages.Type_filter_text_message);
        dialog.setMultipleSelection(false);
        // Lists the packages PackageList finds under the given resource, which is the current root
        // when called from showPackage.
        dialog.setElements(getPackageList(resource).getElements().toArray());
        ArrayList selectedElement = new ArrayList();
        // Preselects the package name already stored in wizardInfo, so reopening the dialog
        // highlights the last accepted value.
        selectedElement.add(wizardInfo.getPackageName());

        dialog.setInitialElementSelections(selectedElement);
        dialog.create();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(dialog.getShell() , "com.daltelin.pdt.text.PackageSelection");
        if (dialog.open() == Window.OK) { return dialog.getFirstResult(); }
        return null;
    }

    protected final PackageList getPackageList(IResource resource) {
        return new PackageList(resource);
    }

    /**
     * The chosen element is cast to String and written to the field; the field's Modify event then
     * reaches the page listener, if there is one.
     */
    protected void showPackage() {

        Object result = showPackageSelectionDialog(mainShell , containerResource);
        if (result != null) {
            txtPackage.setText((String) result);
        }

    }

    /**
     * Sets the dialog font first so the dialog-unit conversion uses it, then returns the wider of
     * the standard button width and the button's natural width; a long label therefore widens the
     * button instead of being cut off.
     */
    public int getButtonWidthHint(Button button) {
        button.setFont(JFaceResources.getDialogFont());
        PixelConverter converter = new PixelConverter(button);
        int widthHint = converter.convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        return Math.max(widthHint , button.computeSize(SWT.DEFAULT , SWT.DEFAULT , true).x);
    }

    /**
     * Buttons fill their cell but take no extra space, so only the text fields stretch as the
     * wizard resizes.
     */
    protected GridData gridDataForButton(Button button, int span) {
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = false;
        gd.horizontalSpan = span;
        gd.widthHint = getButtonWidthHint(button);
        return gd;
    }

    /**
     * After a root is picked, the field shows its OS-style full path, and setContainerName checks
     * it and may replace containerResource with the handle resolved from that text.
     */
    protected void showContainer() {
        Object object = showContainerSelectionDialog(mainShell , WORKBENCH_ROOT , containerResource);
        if (object != null && object instanceof IResource) {
            containerResource = (IResource) object;
            txtContainer.setText(containerResource.getFullPath().toOSString());
            setContainerName();
        }
    }

    /**
     * Chooses a starting element, turns it into a resource and fills the root and package fields,
     * falling back to the project when the project is closed or has no usable source folder.
     */
    public void showContainerFromSelection() {
        Object object = null;

        // A non-empty selection wins; the active editor and the project selection are consulted
        // only when the selection is empty but not null.
        if (selection != null && !selection.isEmpty()) {
            object = selection.getFirstElement();
        }
        if (object == null && selection != null && selection.isEmpty()) {

            String resourcePath = null;
            // The active part's tooltip is read as the path of the edited file.
            IWorkbenchPart activePart = OEutil.getActiveWorkbenchPart();
            if (activePart != null) {
                resourcePath = activePart.getTitleToolTip();
            }

            if (resourcePath != null && !"".equals(resourcePath)) {
                // The tool tip is read as a workspace path. The first token is the project, and
                // the rest is joined with "/" as a file path inside it. For example, "P\src\a.cls"
                // becomes project P, file "src/a.cls". A single token gives no object here.
                StringTokenizer stringTokenizer = new StringTokenizer(resourcePath , "/\\");
                String projectName = null;
                if (stringTokenizer.countTokens() > 1) {
                    StringBuffer buf = new StringBuffer();
                    projectName = stringTokenizer.nextToken();
                    buf.append(stringTokenizer.nextToken());
                    while (stringTokenizer.hasMoreTokens()) {
                        buf.append("/");
                        buf.append(stringTokenizer.nextToken());
                    }
                    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                    object = project.getFile(buf.toString());
                }
            }
            else {
		        // With no usable tooltip, OEutil's project selection is used instead.
		        object = OEutil.getProjectSelection(); 
		    }
        }
        // Project assemblies nodes map to their project, and other adaptable elements are asked
        // for an IResource adapter.
        IResource resource = null;
        if (object instanceof IResource) {
            resource = (IResource) object;
        }
        else if (object instanceof ProjectAssemblies) {
            resource = ((ProjectAssemblies) object).getOEProject().getProject();
        }
        else if (object instanceof IAdaptable) {
            resource = ((IAdaptable) object).getAdapter(IResource.class);
        }
        // The resolved resource is also kept as the root field's widget data.
        if (resource != null) {
            txtContainer.setData(resource);
            // A closed project cannot be searched for source folders, so the root becomes the
            // project itself, shown as a backslash and the project name, and no package is
            // derived.
            if (!resource.getProject().isOpen()) {
                if (page != null) {
                    page.setErrorMessage("Project must be open");
                }
                txtContainer.setText("\\" + resource.getProject().getName());
                containerResource = resource.getProject();
                setContainerName();
                return;
            }
            // The first source propath entry is the default root; a project with none uses its own
            // root, which findMember("") returns.
            IResource[] paths = getSourcePropathEntry(resource.getProject());
            IResource orignalContainer = null;
            if (paths.length > 0) {
                orignalContainer = paths[0];
            }
            else {
                orignalContainer = resource.getProject().findMember("");
            }

            // When no default root resolves, the error is shown and the project is used as the
            // root, as with a closed project.
            if (orignalContainer == null) {
                if (page != null) {
                    page.setErrorMessage(Messages.InterfaceWizardPage_invalid_source_folder);
                }
                txtContainer.setText("\\" + resource.getProject().getName());
                containerResource = resource.getProject();
                setContainerName();
                return;
            }

            // When isLinked with this flag reports true, the field shows the resource's own path
            // instead of the source folder's.
            if (resource.isLinked(512)) {
                txtContainer.setText(resource.getFullPath().toOSString());
            }
            else {
                txtContainer.setText(orignalContainer.getFullPath().toOSString());
            }
            // containerResource is set before setContainerName, which then checks the field text
            // and may replace it with the resolved handle.
            containerResource = orignalContainer;

            setContainerName();

            IPath resourcePath = resource.getFullPath();
            IPath containerPath = containerResource.getFullPath();

            // A package is derived only for OpenEdge projects and only when the resource lies
            // under the root, which getPacakage needs so its walk up ends at the root.
            IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(resource);
            if (oeproject != null) {
                if (containerPath.isPrefixOf(resourcePath)) {

                    // When the configured r-code path differs from the project location, resources
                    // under it get no package; a null r-code path counts as the project location,
                    // so nothing is skipped.
                    if (resource.getLocation() != null) {
                        // skip resources inside a separate r-code directory
                        IPath rcodePath = oeproject.getConfiguration().getRCodePath();
                        if (rcodePath == null) {
                            rcodePath = oeproject.getProject().getLocation();
                        }
                        if (!rcodePath.equals(oeproject.getProject().getLocation())) {
                            if (rcodePath.isPrefixOf(resource.getLocation())) {
                                return;
                            }
                        }
                    }

                    // Linked resources keep whatever is in the package field, but it is still
                    // validated below.
                    if (!resource.isLinked(512)) {
                        txtPackage.setText(getPacakage(resource , containerResource));
                    }
                    // Runs the package checks so a derived name that fails them shows an error at
                    // once.
                    setPackageName();
                }
            }

        }
        else if (object instanceof IDOMNode) {
            // XML editor nodes give the model's base location; when that names an accessible
            // workspace file, its parent folder becomes the root text, otherwise the raw location
            // or an empty string is used.
            IDOMNode node = (IDOMNode) object;
            String location = node.getModel() != null ? node.getModel().getBaseLocation() : "";
            if (CorePdtUtil.isNotEmptyOrNull(location)) {
                IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(location));
                if (file.isAccessible())
                    location = file.getParent().getFullPath().toOSString();
            }
            txtContainer.setText(location);
        }
    }

    /**
     * Shows a tree of OpenEdge projects and their source folders and returns the single chosen
     * element, or null on cancel; the third argument is the initial selection.
     */
    public Object showContainerSelectionDialog(Shell parent , IResource resource , IResource projectRoot) {

        // The dialog is parented on the display's active shell, and the tree comes from
        // DefaultContentProvider below.
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(Display.getDefault().getActiveShell() , new TreeLabelProvider() , new DefaultContentProvider());

        dialog.setTitle(Messages.InterfaceWizardPage_package_root_dialog_title);
        dialog.setMessage(Messages.InterfaceWizardPage_package_root_dialog_message);
        dialog.setAllowMultiple(false);
        // An empty selection gives an ERROR status, any selection gives OK, so the dialog accepts
        // only a chosen element.
        dialog.setValidator(new ISelectionStatusValidator() {
            @Override
            public IStatus validate(Object[] selection) {
                IStatus fStatus;
                if (selection == null || selection.length == 0) {
                    fStatus = new Status(IStatus.ERROR , "com.daltelin.pdt.text" , -1 , "" , null);
                }
                else {
                    fStatus = new Status(IStatus.OK , "com.daltelin.pdt.text" , IStatus.OK , "" , null);
                }
                return fStatus;
            }
        });
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.setInitialSelection(projectRoot);
        dialog.create();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(dialog.getShell() , "com.daltelin.pdt.text.PackageRootSelection");
        if (dialog.open() == Window.OK) { return dialog.getFirstResult(); }
        return null;

    }

    /**
     * Returns false at the first failed rule, after putting its message on the page; only a name
     * that passes every check reaches wizardInfo and containerData.
     */
    public boolean setPackageName() {
        IContainer container;
        IProject project;
        String packageName = txtPackage.getText();
        String msg;

        if (packageName != null && packageName.length() > 0) {
            // Slashes of either kind are rejected, since packages are written with dots, not as
            // paths.
            if (packageName.indexOf("/") > -1 || packageName.indexOf("\\") > -1) {
                if (page != null) {
                    page.setErrorMessage(Messages.InterfaceWizardPage_invalid_package_error);
                }
                return false;
            }
            // check if first or last character is a space
            String[] packageSegments = packageName.split("\\.");
            // For "a. b" the segments are "a" and " b", so the begins-with-space error is shown;
            // "a .b" fails on "a " with the ends-with-space error.
            for (String segment : packageSegments) {
                if (segment.startsWith(" ")) {
                    if (page != null) {
                        page.setErrorMessage(Messages.InterfaceWizardPage_package_begins_spaces_error);
                    }
                    return false;
                }
                if (segment.endsWith(" ")) {
                    if (page != null) {
                        page.setErrorMessage(Messages.InterfaceWizardPage_package_ends_spaces_error);
                    }
                    return false;
                }
            }
        }
        if (page != null) {

            // The root text is resolved through the wizard, which must be a WizardContainer or
            // this cast throws ClassCastException.
            container = ((WizardContainer) page.getWizard()).getContainerHandle(txtContainer.getText());
            // With a null container, validateFilePath returns the invalid package-root message,
            // and that is the error shown.
            if (container == null) {
                msg = validateFilePath(container , packageName , txtPackage.getText());
                if (msg != null) {
                    if (page != null) {
                        page.setErrorMessage(msg);
                    }
                    return false;
                }
                else {
                    if (page != null) {
                        page.setErrorMessage(Messages.InterfaceWizardPage_invalid_container_error);
                    }
                    return false;
                }
            }
            // A closed project is refused here as well, so a package is never accepted for a root
            // in a closed project.
            project = container.getProject();
            if (project == null) {
                if (page != null) {
                    page.setErrorMessage(Messages.InterfaceWizardPage_invalid_package_root_error);
                }
                return false;
            }
            else {
                if (!project.isOpen()) {
                    if (page != null) {
                        page.setErrorMessage(Messages.InterfaceWizardPage_closed_project_error);
                    }
                    return false;
                }
            }

            // Naming rules beyond slashes and edge spaces come from WizardUtil; its status message
            // is shown as is.
            IStatus status = WizardUtil.validatePackageName(packageName);
            if (!status.isOK()) {
                if (page != null) {
                    page.setErrorMessage(status.getMessage());
                }
                return false;
            }

            wizardInfo.setPackageName(packageName);

            if (containerData != null) {
                containerData.setPackageName(packageName);
            }

        }
        return true;
    }

    /**
     * Checks that the root text is non-empty, resolves to an existing, non-virtual container with
     * a project, then makes that container the current root and copies the text to containerData.
     */
    public boolean setContainerName() {
        String containerName = txtContainer.getText();
        IProject project;
        IContainer container;
        // With no page nothing is checked and containerResource is unchanged, but true is still
        // returned.
        if (page != null) {
            if (containerName == null || containerName.length() == 0) {
                page.setErrorMessage(Messages.InterfaceWizardPage_empty_container_error);
                return false;
            }
            container = ((WizardContainer) page.getWizard()).getContainerHandle(containerName);
            if (container == null || !container.exists()) {
                page.setErrorMessage(Messages.InterfaceWizardPage_invalid_container_error);
                return false;
            }
            // Virtual folders are refused as package roots, with the message about virtual
            // folders.
            if (container.isVirtual()) {
                page.setErrorMessage("Only Virtual folders and links can be created under a virtual folder");
                return false;
            }

            project = container.getProject();
            if (project == null) {
                page.setErrorMessage(Messages.InterfaceWizardPage_invalid_package_root_error);
                return false;
            }
            containerResource = container;
            if (containerData != null) {
                containerData.setContainerName(containerName);
            }
        }

        return true;
    }

    public IResource getContainerResource() {
        return containerResource;
    }

    /**
     * Tree model for the package-root dialog: open OpenEdge projects at the top, each with its
     * source folders as children.
     */
    class DefaultContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getChildren(Object parentElement) {
            // A project's children are its source propath entries; entries that are the project
            // itself are dropped, since the project is already the parent node.
            if (parentElement instanceof IProject) {
                List srcFolders = new ArrayList();
                IResource[] entries = getSourcePropathEntry((IProject) parentElement);
                if (entries != null) {
                    for (int i = 0; i < entries.length; i++) {
                        IResource srcPath = entries[i];
                        if (srcPath != null) {
                            // Only project nodes report children, so folders show as leaves and
                            // the dialog never lists their subfolders.
                            if (srcPath.getType() != IResource.PROJECT) {
                                srcFolders.add(srcPath);
                            }
                        }
                    }
                }
                return srcFolders.toArray();
            }
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            if (element instanceof IResource) { return ((IResource) element).getParent(); }
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof IResource) {
                IResource resource = (IResource) element;
                if (IResource.PROJECT == resource.getType()) {
                    return true;
                }
                return false;
            }
            else {
                return false;
            }
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // Lists projects that are open, accessible and carry the progress nature; a
            // CoreException from hasNature skips that project without stopping the loop.
            if (inputElement instanceof IWorkspaceRoot) {
                List oeOpenProjects = new ArrayList();
                IProject[] project = ((IWorkspaceRoot) inputElement).getProjects();
                for (int i = 0; i < project.length; i++) {
                    try {
                        if (project[i].isOpen() && project[i].isAccessible() && project[i].hasNature("com.daltelin.pdt.text.progressNature")) {
                            oeOpenProjects.add(project[i]);
                        }
                    }
                    catch (CoreException e) {
                        continue;
                    }
                }
                return oeOpenProjects.toArray();
            }
            // Any input other than the workspace root yields null.
            return null;
        }

        public void dispose() {

        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }

    }

    /**
     * Resolves the project's "src" propath entries to workspace resources in the same project, in
     * propath order; a project with no OpenEdge model entry gives an empty array.
     */
    protected static IResource[] getSourcePropathEntry(IProject project) {
        OEProject oeproject = (OEProject) OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
        if (oeproject == null) { return new IResource[0]; }
        IPropathHandler propathHandler = oeproject.getPropathHandler();
        PropathEntry[] entries = propathHandler.getPropathEntriesByKind("src");
        List<IResource> paths = new ArrayList<IResource>();
        for (PropathEntry entry : entries) {
            IPath path = new Path(entry.getPath());
            if (path.segmentCount() > 0) {
                // An entry starting with "@{ROOT}" is relative to the project: "@{ROOT}/src" looks
                // up "src" in the project and is kept only when it exists as a container.
                if ("@{ROOT}".equalsIgnoreCase(path.segment(0))) {
                    IResource resource = project.getProject().findMember(path.removeFirstSegments(1));
                    if (resource instanceof IContainer) {
                        paths.add(resource);
                    }
                }
                else {
                    IResource resource = null;
                    // A one-segment path with no device names a project; longer paths become
                    // folder handles, which may not exist yet.
                    if (path.segmentCount() == 1 && path.getDevice() == null) {
                        resource = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
                    }
                    else {
                        resource = ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
                    }
                    // Entries that resolve into another project are dropped, so a source folder of
                    // project Q never appears under project P.
                    if (resource != null && resource.getProject().equals(project)) {
                        paths.add(resource);
                    }
                }
            }
        }
        return paths.toArray(new IResource[paths.size()]);
    }

    /**
     * Builds a dotted package from the folders between the resource and the root; the resource
     * must be under the root, or the walk passes it and ends on a null parent.
     */
    private String getPacakage(IResource resource, IResource orignalContainer) {
        StringBuffer buffer = new StringBuffer();
        // For root /P/src and file /P/src/a/b/C.cls the file steps to b, then "b" is added, then
        // "a" is put in front with a dot, giving "a.b"; a file directly in the root gives "".
        while (resource != null && !resource.equals(orignalContainer)) {
            String pacakage;
            // Files add no segment; the walk moves to their parent folder and stops there if that
            // folder is the root.
            if (resource.getType() == IResource.FILE) {
                resource = resource.getParent();
                if (resource.equals(orignalContainer)) {
                    break;
                }
            }
            pacakage = resource.getName();
            resource = resource.getParent();
            // A dot is added only when the next parent is not the root, so the outermost folder,
            // added last, has no leading dot.
            buffer.insert(0 , (!resource.equals(orignalContainer) ? "." : "") + pacakage);
        }
        return buffer.toString();
    }

    /**
     * Validates the specified file path.
     * 
     * @param container a container
     * @param packageName a package name, can be empty
     * @param className the class name
     * @return error message, or null if OK
     */
    protected String validateFilePath(IResource container, String packageName, String className) {
        // Root checks come first: a missing container, a closed project or a project without the
        // progress nature each give their own message, and a CoreException counts as an invalid
        // root.
        if (container == null || !container.exists()) { return Messages.InterfaceWizardPage_invalid_package_root_error; }

        IProject project = container.getProject();

        if (project == null) { return Messages.InterfaceWizardPage_invalid_package_root_error; }
        else if (!project.isOpen()) { return Messages.InterfaceWizardPage_closed_project_error; }
        else {
            try {
                if (!project.hasNature("com.daltelin.pdt.text.progressNature")) { return Messages.InterfaceWizardPage_non_openedge_project_error; }
            }
            catch (CoreException e) {
                return Messages.InterfaceWizardPage_invalid_package_root_error;
            }
        }

        // validate the file name
        String resourceName = makeResourceName(packageName , className);
        // The file name and the full path are checked by the workspace in turn, and their status
        // message is returned on the first failure.
        IPath path = container.getFullPath().append(resourceName);
        IStatus status = ResourcesPlugin.getWorkspace().validateName(path.lastSegment() , IResource.FILE);
        if (!status.isOK()) { return status.getMessage(); }
        // validate the full path
        status = ResourcesPlugin.getWorkspace().validatePath(path.toOSString() , IResource.FILE);
        if (!status.isOK()) { return status.getMessage(); }

        // Any existing resource variant that the project finds at this path is reported as an
        // existing file.
        IResource resource = ((Project) project).findExistingResourceVariant(path);
        if (resource != null) { return Messages.InterfaceWizardPage_file_exists_error; }
        return null;
    }

    /**
     * 
     * Creates a resource path from a package name and a class name.
     * 
     * @return String resource path
     */
    private String makeResourceName(String packageName, String className) {
        String resourceName = "";
        // "".endsWith(packageName) holds only for an empty name, so a null or empty package gives
        // a bare "Foo.cls".
        if (packageName == null || "".endsWith(packageName)) {
            resourceName = className + "." + "cls";
        }
        else {
            // Package dots become file separators, so "a.b" and "Foo" give "a/b/Foo.cls" where the
            // separator is "/".
            resourceName = packageName.replace('.' , File.separatorChar) + File.separator + className + "." + "cls";
        }
        return resourceName;
    }

    public Text getTxtPackage() {
        return txtPackage;
    }

    public Text getTxtContainer() {
        return txtContainer;
    }
}
