/*
 * Provides a page for editing an ordered list of .NET assembly references, either for one project
 * or for the shared AVM, depending on whether the page's element is an IProject. createContents
 * chooses the AVM owner and builds a directory editor, a table and its buttons. It then loads the
 * current assemblies into newAssemblies, which the table viewer shows directly as its input. Add,
 * move, remove and cell edits change that list in place and refresh the viewer, and performOk
 * validates it and writes it through the assembly manager inside a workspace operation.
 * handleEvent reacts to runtime-page widgets, reloading the table or toggling whether the page can
 * be edited.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.core.otm.DotNetVersion;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.AssemblyReference;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.ProjectAssemblyManager;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.objectbrowser.ReferenceDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

@SuppressWarnings("restriction")
public class VisualEditorAssembliesPage extends AbstractSharedOEPropertyPage
{
    /**
     * Its input is the newAssemblies list object itself, so any change to the list only shows
     * after a refresh of this viewer.
     */
    private TableViewer tableViewer;
    /**
     * Set only when the page element is an IProject and left null otherwise; doAdd checks it for
     * null, while createControl and dispose dereference it only on the property-page path.
     */
    private IOpenEdgeProject oeproject = null;
    /**
     * Either the project cast to OEProject or the SharedAVM singleton; it is read only to give the
     * directory editor its working directory.
     */
    private IAVMOwner avmOwner;
    /**
     * Working copy of the references shown in the table; setAssemblies replaces it wholesale, and
     * only performOk writes it back to the assembly manager.
     */
    private List<AssemblyReference> newAssemblies;

    /**
     * Serve as both header texts and viewer column properties, so the cell modifier receives these
     * exact strings and matches them by index through the constants below.
     */
    private static final String[] COLUMN_NAMES =
            new String[]
                    {
	                "Assembly", "Version", "Culture", "Public Key Token",
                            "Processor Architecture" };

    // column indices staring at 0 from Assembly (partial name)
    protected static final int   ASSEMLY_COLUMN = 0;
    protected static final int   VERSION_COLUMN = 1;
    protected static final int   CULTURE_COLUMN = 2;
    protected static final int   TOKEN_COLUMN   = 3;
    protected static final int   ARCHITECTURE_COLUMN = 4;
    
    private Button addButton;
    private Button moveUp;
    private Button moveDown;
    private Button removeButton;
    
    private OEPathEditor2 assembliesDirectory;
    
    /**
     * Keeps doAdd from opening a second reference dialog while one is already showing.
     */
    private volatile boolean isReferenceDialogOpen = false;

    /**
     * Order matters here: the property store must exist before initFields reads it, avmOwner
     * before createComposite1 reads its working directory, and the table and buttons before
     * createAndSetInput sets the input, because setting the selection triggers updateButtons.
     */
    protected Control createContents(Composite parent)
    {
        createOEPropertyStore();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpContextId());

        // An IProject element means a project property page; any other element falls through to
        // the shared AVM preference page.
        if (getElement() instanceof IProject) // property page
        {
            IProject project = (IProject) getElement();
            oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
            avmOwner = (OEProject) oeproject;
        }
        else
        {
            avmOwner = SharedAVM.getInstance();
        }
        
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        composite.setLayout(gl);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        createComposite1(composite);
        createComposite2(composite);
        
        if (oeproject != null)
        	oeproject.getConfiguration().addPropertyModifier(this);
        
        createAndSetInput();
        
        initFields();
        
        // Since the Defaults and Apply buttons are suppressed here, the lookups of them in
        // createControl can return null, which is why they are checked.
        noDefaultAndApplyButton();

        // The preference page also registers with the shared AVM configuration, and dispose
        // removes exactly the listeners added on the matching branch.
        if (isPropertyPage())
	    {
			OEPropertyPageUIManager.getInstance().addOEPropertyPageUIListener(this);
		}
        else
        {
        	OEPropertyPageUIManager.getInstance().addOEPreferencePageUIListener(this);
            SharedAVM.getInstance().getAVMOwnerConfiguration().addPropertyModifier(this);
        }
        return composite;		
	}
    
    /**
     * When the project uses the workspace AVM, the project page edits nothing of its own:
     * performOk returns true without storing in that case, so Defaults and Apply are disabled.
     */
    public void createControl(Composite parent) {
    	
    	super.createControl(parent);
    	
    	if (isPropertyPage() && 
    		OERuntimePage.getUseWorkspaceAVM(oeproject.getProject())) {
    		
    		Button button = getDefaultsButton();
    		if (button != null)
    			button.setEnabled(false);


    		button = getApplyButton();
    		if (button != null)
    			button.setEnabled(false);

    	}

    }

    /**
     * The project's own manager on a property page, the shared AVM's manager otherwise; the cast
     * assumes the project model hands back an OEProject.
     */
    private ProjectAssemblyManager getAssemblyManager()
    {
    	if (isPropertyPage())
			return (((OEProject) oeproject).getAssemblyManager());
		return (SharedAVM.getInstance().getAssemblyManager());
    }

    /**
     * The directory editor's callbacks reload the table from an assemblies file, so toggling or
     * typing in it discards any unsaved table edits.
     */
    private void createComposite1(Composite parent)
    {
        Composite comp1 = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginWidth = 5;
        GridData layoutData1 = new GridData(GridData.FILL_HORIZONTAL);

        comp1.setLayoutData(layoutData1);
        comp1.setLayout(gridLayout);

        assembliesDirectory = new OEPathEditor2("Assemblies directory", comp1) {
            @Override
            public void onSelectionChanged()
            {
                // With the default directory selected, the file is taken from the startup
                // parameters when they contain an assemblies switch, and from the manager's
                // default file otherwise.
                if (getSelection())
                {
                    String startupParameters;
                    if (isPropertyPage())
                    {
                        startupParameters = OERuntimePage.getStartupParameters(getProject());
                    }
                    else
                    {
                        startupParameters = OERuntimePage.getStartupParameters(null);
                    }
                    
                    // The search includes the trailing space, so parameters ending in
                    // "-assemblies" with no argument after it do not match and use the default
                    // file.
                    if (startupParameters.indexOf("-assemblies ") != -1)
                    {
                    	ProjectAssemblyManager assemblyManager = getAssemblyManager();
                    	IPath path = assemblyManager.findAssemblyFile(startupParameters);
                        IAssemblyReference[] assemblies = assemblyManager.getAssemblies(path);
                        setAssemblies(assemblies);
                    }
                    else
                    {
                    	ProjectAssemblyManager assemblyManager = getAssemblyManager();
                    	IPath path = assemblyManager.getDefaultAssemblyFile();
                        IAssemblyReference[] assemblies = assemblyManager.getAssemblies(path);
                        setAssemblies(assemblies);
                    }
                }
                else
                {
                    // Clearing the default checkbox re-reads the typed directory as if its value
                    // were valid.
                    onValueChanged(true);
                }
            }

            @Override
            public void onValueChanged(boolean isValid)
            {
                // A valid directory is read as <directory>/assemblies.xml; an invalid one empties
                // the table; a valid but null path leaves the table as it is.
                IAssemblyReference[] emptyAssemblyFile = new IAssemblyReference[0];
                if (isValid)
                {
                    IPath path = assembliesDirectory.getPathValue();
                    if (path != null)
                    {
                        path = path.append("assemblies.xml");
                        IAssemblyReference[] assemblies = getAssemblyManager().getAssemblies(path);
                        setAssemblies(assemblies);
                    }
                }
                else
                {
                    setAssemblies(emptyAssemblyFile);
                }
            }
        };
        // The editor receives the runtime configuration's working directory, the only use of
        // avmOwner on this page.
        assembliesDirectory.setWorkingDirectory(avmOwner.getRuntime().getConfiguration().getWorkingDirectory());
    }

    /**
     * Two-column grid with the table on the left and the button column on the right.
     */
    private void createComposite2(Composite parent)
    {

        Composite comp = new Composite(parent, SWT.NONE);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        comp.setLayoutData(layoutData);
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        comp.setLayout(gl);

        createTable(comp);
        createButtons(comp);

    }

    /**
     * Loads the manager's current list; performDefaults also calls it to throw away unsaved table
     * edits.
     */
    private void createAndSetInput() {
        IAssemblyReference[] assemblies = getAssemblyManager().getAssemblies();

        setAssemblies(assemblies);
    }

    // reload the newAssemblies list with AssemblyReferences after converting from
    // IAssemblyReference.
    private void setAssemblies(IAssemblyReference[] assemblies) {
    	
        // Every entry is rebuilt from its full name, so later cell edits change these new
        // AssemblyReference objects and not the ones the manager returned.
        newAssemblies = new ArrayList<AssemblyReference>();
        for (int i = 0; i < assemblies.length; i++)
        {
	    	AssemblyReference newRef = new AssemblyReference((assemblies[i].getFullName()));
	    	newAssemblies.add(newRef);
        }

        tableViewer.setInput(newAssemblies);
        // Selecting the first row, or an empty selection, fires the selection listener, so
        // updateButtons brings Move and Remove in line with the new list.
        Object sel = tableViewer.getElementAt(0);
        if (sel != null) {
            tableViewer.setSelection(new StructuredSelection(
                    new Object[] { sel }));
        } else { // Selection to empty array
            tableViewer.setSelection(new StructuredSelection(new Object[] {}));
        }

    }

    private void createButtons(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE); // Button Composite
        comp.setLayout(new GridLayout(1, true));
        comp.setLayoutData(new GridData(GridData.FILL_VERTICAL));

        addButton = new Button(comp, SWT.PUSH);
        addButton.setText("Add...");
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The shell is disabled while the dialog work runs; the finally block re-enables
                // it even when doAdd throws.
                getShell().setEnabled(false);
                try {
                    doAdd();
                }
                finally {
                    getShell().setEnabled(true);
                }
            }
        });
        setButtonLayoutData(addButton);

        moveUp = new Button(comp, SWT.PUSH);
        moveUp.setText("Move Up");
        moveUp.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveUp();
            }
        });
        setButtonLayoutData(moveUp);

        moveDown = new Button(comp, SWT.PUSH);
        moveDown.setText("Move Down");
        moveDown.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveDown();
            }
        });
        setButtonLayoutData(moveDown);

        removeButton = new Button(comp, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                doRemove();
            }
        });
        setButtonLayoutData(removeButton);
    }

    /**
     * The table has no SWT.MULTI, so the first element is the only one; an empty selection makes
     * getFirstElement return null.
     */
    private AssemblyReference getTableSelection() {
        IStructuredSelection sel = (IStructuredSelection) tableViewer
                .getSelection();
        if (sel != null) {
            return (AssemblyReference) sel.getFirstElement();
        }

        return null;
    }

    // Move selected assembly one position toward the top of the list
    private void moveUp() {
        AssemblyReference assembly = getTableSelection();

        if (assembly != null) {
            // indexOf returns the position of the first entry equal to the selection.
            int pos = newAssemblies.indexOf(assembly);
            // Swap positions with assembly in 'up' position
            if (pos > 0) {
                // Removing and reinserting one slot earlier swaps it with its predecessor: with
                // [A, B, C] and B selected at 1, the list becomes [B, A, C].
                newAssemblies.remove(pos);
                newAssemblies.add(pos - 1, assembly);

                // Update display
                tableViewer.refresh();
                // Reselecting keeps the moved row highlighted and refreshes the button states
                // through the selection listener.
                tableViewer.setSelection(new StructuredSelection(
                        new Object[] { assembly }));
            }

        }

    }

    // Move selected assembly one position toward the bottom of the list
    private void moveDown() {
        AssemblyReference assembly = getTableSelection();

        if (assembly != null) {
            int pos = newAssemblies.indexOf(assembly);
            // Swap positions with assembly in the 'down' position
            if (pos < newAssemblies.size() - 1) {
                // The bound check stops at the last row; with [A, B, C] and B at 1, the list
                // becomes [A, C, B].
                newAssemblies.remove(pos);
                newAssemblies.add(pos + 1, assembly);

                tableViewer.refresh();
                tableViewer.setSelection(new StructuredSelection(
                        new Object[] { assembly }));
            }

        }

    }

    // Add the assemblies chosen in the reference dialog to the end of the list.
    // Each added assembly is selected in the table.
    private void doAdd() {
        // if reference dialog already open then dont open it again.
        if (!isReferenceDialogOpen) {
            isReferenceDialogOpen = true;
            String[] newAssemblyReferences;
            ReferenceDialog refDlg = new ReferenceDialog(getShell(),
                    SWT.MULTI);

            refDlg.open();
            // A null or empty result means nothing was chosen, and the list is left unchanged.
            newAssemblyReferences = refDlg.getAssemblies();
            isReferenceDialogOpen = false;

            List<String> loadFailures = new ArrayList<String>();
            if (newAssemblyReferences != null
                    && newAssemblyReferences.length > 0) {
                for(String assemblyReference : newAssemblyReferences)
                {
                	// resolve the assembly name and add it to the list
                	IProject project = oeproject != null ? oeproject.getProject() : null;
                	// On the preference page the project is null; the .NET version is resolved
                	// again for each chosen reference.
                	DotNetVersion dotNetVersion = OEProjectUtil.getDotNetVersion(project);
                	// A null name means the reference could not be resolved; such references are
                	// gathered so they can be reported in one message.
                	String internalAssemblyName =  OTMManager.getInstance().getAssemblyName(assemblyReference, dotNetVersion);
                	
                	if (internalAssemblyName == null)
                	{
                		loadFailures.add(assemblyReference);
                	}
                	else
                	{
	                	// add assembly to internal list
	                	AssemblyReference newAssembly = new AssemblyReference(internalAssemblyName);
	                	// New entries are appended, and each one is selected as it is added, so
	                	// after the loop the last resolved reference stays selected.
	                	newAssemblies.add(newAssembly);
			            
			            // update display and new assembly selection
			            tableViewer.refresh();
			            tableViewer
	                        .setSelection(new StructuredSelection(
	                                new AssemblyReference[] {newAssembly}));
                	}
                }

                // The message is the header text followed by each failure after a carriage return:
                // failures X and Y give header\rX\rY.
                if (loadFailures.size() > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append(Messages.getString("VisualEditorAssembliesPage.assembly_load_failure_message"));
					for (String failure : loadFailures) {
						sb.append("\r");
						sb.append(failure);
					}

					OEMessageUtil.message(Messages.getString("VisualEditorAssembliesPage.assembly_load_failure_title"), sb
							.toString());
				}
            }
        }
    }

    // Remove selected assembly from list
    private void doRemove() {
        AssemblyReference assembly = getTableSelection();
        if (assembly != null) {
            int pos = newAssemblies.indexOf(assembly);
            // Removal is by index, so only the first equal entry found by indexOf is removed.
            newAssemblies.remove(pos);
            tableViewer.refresh();

            // Try to select assembly 1 position above currently removed
            // assembly
            if ((pos - 1) > 0) {
                // Removing index 3 selects the new index 2, while removing index 1 or 0 selects
                // index 0, the first remaining row.
                pos = pos - 1;
            }
            else {
                pos = 0;
            }
            // select preceding assembly
            if (pos > -1 && newAssemblies.size() > 0)
            {
                tableViewer
                           .setSelection(new StructuredSelection(new AssemblyReference[] { newAssemblies
                                   .get(pos) }));
            }

        }

        // Revalidating clears the error message when the removed row was the one with the blank
        // name.
        validateAssemblies();

    }

    /**
     * Full-row, single-selection table; its 350 by 350 size hints set the page's preferred size.
     */
    private void createTable(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE); // TableComposite
        comp.setLayout(new GridLayout(1, true));
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));

        Table t = new Table(comp, SWT.FULL_SELECTION
                | SWT.BORDER);
        t.setLayout(new GridLayout());
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 350;
        gd.heightHint = 350;

        t.setLayoutData(gd);

        t.setHeaderVisible(true);

        // Build the Table
        TableColumn c = new TableColumn(t, SWT.NONE);
        c.setWidth(150);
        c.setText(COLUMN_NAMES[ASSEMLY_COLUMN]);

        c = new TableColumn(t, SWT.NONE);
        c.setWidth(60);
        c.setText(COLUMN_NAMES[VERSION_COLUMN]);

        c = new TableColumn(t, SWT.NONE);
        c.setWidth(75);
        c.setText(COLUMN_NAMES[CULTURE_COLUMN]);

        c = new TableColumn(t, SWT.NONE);
        c.setWidth(75);
        c.setText(COLUMN_NAMES[TOKEN_COLUMN]);

        c = new TableColumn(t, SWT.NONE);
        c.setWidth(75);
        c.setText(COLUMN_NAMES[ARCHITECTURE_COLUMN]);

        // The viewer must exist before getCellEditors runs, because that method creates its
        // editors on tableViewer.getTable().
        tableViewer = new TableViewer(t);
        tableViewer.setColumnProperties(COLUMN_NAMES);
        tableViewer.setCellEditors(getCellEditors());
        tableViewer.setCellModifier(getCellModifier());
        tableViewer.setLabelProvider(new AssemblyLabelProvider());
        tableViewer.setContentProvider(getContentProvider());
        // Every selection change, including those made in code by setSelection, re-runs
        // updateButtons.
        tableViewer.addSelectionChangedListener(getButtonUpdater());

    }

    private ISelectionChangedListener getButtonUpdater() {
        return new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtons();
            }
        };
    }

    /**
     * The selected index decides the state: no row turns Move and Remove off, the first row turns
     * Up off, and the last row turns Down off. With a single row the first-row branch applies, so
     * both moves stay off. Add is never touched here.
     */
    private void updateButtons() {
        int pos = tableViewer.getTable().getSelectionIndex();
        if (pos == -1) {
            moveDown.setEnabled(false);
            moveUp.setEnabled(false);
            removeButton.setEnabled(false);
        } else if (pos == 0) {
            moveUp.setEnabled(false);
            removeButton.setEnabled(true);
            moveDown.setEnabled(newAssemblies.size() > 1);
        } else if (pos == newAssemblies.size() - 1) {
            moveDown.setEnabled(false);
            removeButton.setEnabled(true);
            moveUp.setEnabled(newAssemblies.size() > 1);
        } else {
            removeButton.setEnabled(true);
            moveDown.setEnabled(true);
            moveUp.setEnabled(true);
        }
    }

    /**
     * Elements come back in list order, so the table order is the order performOk saves.
     */
    private IContentProvider getContentProvider() {
        return new IStructuredContentProvider() {
            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput,
                    Object newInput) {
            }

            public Object[] getElements(Object inputElement) {
                // This local is the same List object as the field, since the viewer's input is
                // that field.
                List newAssemblies = (List) inputElement;
                return newAssemblies
                        .toArray(new AssemblyReference[newAssemblies.size()]);
            }
        };
    }

    /**
     * Every cell of every row is editable.
     */
    private ICellModifier getCellModifier() {
        return new ICellModifier() {
            public boolean canModify(Object element, String property) {
                return true;
            }

            // Maps the column property string to the matching getter; an unknown property yields
            // null.
            public Object getValue(Object element, String property) {

                if (property.equals(COLUMN_NAMES[ASSEMLY_COLUMN]))
                    return ((AssemblyReference) element).getPartialName();
                else if (property.equals(COLUMN_NAMES[VERSION_COLUMN]))
                    return ((AssemblyReference) element).getVersion();
                else if (property.equals(COLUMN_NAMES[CULTURE_COLUMN]))
                    return ((AssemblyReference) element).getCulture();
                else if (property.equals(COLUMN_NAMES[TOKEN_COLUMN]))
                    return ((AssemblyReference) element).getPublicKeyToken();
                else if (property.equals(COLUMN_NAMES[ARCHITECTURE_COLUMN]))
                    return ((AssemblyReference) element).getArchitecture();
                return null;
            }

            // JFace passes the table item here, not the model element as in getValue, so the
            // reference is read from the item's data.
            public void modify(Object element, String property, Object value) {
                TableItem item = (TableItem) element;
                AssemblyReference assembly = (AssemblyReference) item.getData();
                if (property.equals(COLUMN_NAMES[ASSEMLY_COLUMN]))
                    assembly.setPartialName((String) value);
                else if (property.equals(COLUMN_NAMES[VERSION_COLUMN]))
                    assembly.setVersion((String) value);
                else if (property.equals(COLUMN_NAMES[CULTURE_COLUMN]))
                    assembly.setCulture((String) value);
                else if (property.equals(COLUMN_NAMES[TOKEN_COLUMN]))
                    assembly.setPublicKeyToken((String) value);
                else if (property.equals(COLUMN_NAMES[ARCHITECTURE_COLUMN]))
                    assembly.setArchitecture((String) value);

                // Only the edited row is refreshed, and revalidation shows the blank-name error as
                // soon as a name is cleared.
                tableViewer.refresh(assembly);
                validateAssemblies();
            }
        };
    }

    /**
     * One text editor per column, at the same indices as COLUMN_NAMES.
     */
    private CellEditor[] getCellEditors() {
        CellEditor[] editors = new CellEditor[COLUMN_NAMES.length];

        editors[0] = new TextCellEditor(tableViewer.getTable());
        editors[1] = new TextCellEditor(tableViewer.getTable());
        editors[2] = new TextCellEditor(tableViewer.getTable());
        editors[3] = new TextCellEditor(tableViewer.getTable());
        editors[4] = new TextCellEditor(tableViewer.getTable());
        return editors;
    }

    /**
     * Reloads the list from the manager before the inherited defaults handling runs.
     */
    protected void performDefaults() {
        createAndSetInput();
        super.performDefaults();
    }

    public boolean performOk() {
		if (isPropertyPage()) {
			IProject project = getProject();
			if (project != null) {
				// With the workspace AVM nothing is stored, and super.performOk is skipped as
				// well.
				if (OERuntimePage.getUseWorkspaceAVM(project)) {
					return(true);
				}
			}
		}
		
        // A blank assembly name blocks the save; validateAssemblies has already shown the error
        // message.
        AssemblyReference badAssembly = validateAssemblies();
        if (badAssembly != null)
        	return(false);
        
        // The checkbox and the directory are stored first, with the directory's path separators
        // changed, even if the write further down fails.
        m_oePropertyStore.setProperty("pvm_use_default_assemblies_directory", String.valueOf(assembliesDirectory.getSelection()));
		m_oePropertyStore.setProperty("pvm_assemblies_directory", OEProjectUtil.changePathSeparator(assembliesDirectory.getStringValue()));
		
        final ProjectAssemblyManager assemblyManager = getAssemblyManager();
        // The default directory uses the manager's default file, otherwise
        // <directory>/assemblies.xml; a null path leaves the manager's file unchanged.
        if (assembliesDirectory.getSelection()) {
            IPath path = assemblyManager.getDefaultAssemblyFile();
            if (path != null) {
                assemblyManager.setAssemblyFile(path);
            }
        }
        else {
            IPath path = assembliesDirectory.getPathValue();
            if (path != null) {
                path = path.append("assemblies.xml");
                assemblyManager.setAssemblyFile(path);
            }
        }
        
        // Snapshot of the list at this moment, captured by the operation below.
        final AssemblyReference[] assemblies = newAssemblies.toArray(new AssemblyReference[newAssemblies.size()]);
        // When the manager's scheduling rule is a resource, it is refreshed first so the workspace
        // matches the files before the write happens under that rule.
        ISchedulingRule rule = (ISchedulingRule) assemblyManager.getAdapter(ISchedulingRule.class);
        if (rule instanceof IResource) {
        	OEProjectUtil.refreshResource((IResource)rule, IResource.DEPTH_INFINITE, new NullProgressMonitor());
        }
        WorkspaceModifyOperation workspaceModify = new WorkspaceModifyOperation(rule) {
            @Override
            protected void execute(IProgressMonitor monitor) throws CoreException,
                    InvocationTargetException, InterruptedException
            {
                try {
                	// A failed write is logged and rethrown, so performOk returns false and
                	// projects are not updated.
                	assemblyManager.setAssemblies(assemblies, monitor);
                }
                catch (CoreException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", e.getMessage());
                    throw e;
                }
                // Reached only when setAssemblies succeeded.
                monitor.done();
                
                // shared AVM: update the assembly managers of all projects using it
                IPath assemblyFile = assemblyManager.getAssemblyFile();
                // Only the preference page pushes the written file to the projects using the
                // shared AVM.
                if (!isPropertyPage() && assemblyFile != null) {
                	updateProjectAssemblyManagers(assemblyFile);
                }
            }
        };

        // One-element array so the anonymous handler can report failure back to this method.
        final boolean[] failed = new boolean[] { false };
        SafeRunner.run(new SafeRunnable() {
            public void run() throws Exception {
                // fork false runs the operation in the UI thread, and cancelable true lets the
                // user cancel it.
                PlatformUI.getWorkbench().getProgressService().run(false, true, workspaceModify);
            }
            @Override
            public void handleException(Throwable e)
            {
                failed[0] = true;
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                super.handleException(e);
            }
        });

        // Returning false keeps the page open after a failed write.
        if (failed[0])
        	return(false);
        return super.performOk();
    }

    /**
     * Each project whose AVM owner is the SharedAVM reloads its manager from the given file; the
     * loop variables shadow the fields of the same names.
     */
    private void updateProjectAssemblyManagers(IPath path) {
    	IOpenEdgeProject[] oeprojects = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects();
    	for (IOpenEdgeProject oeproject : oeprojects) {
    		IAVMOwner avmOwner = OEProjectUtil.getAVMOwner(oeproject);
    		if (avmOwner instanceof SharedAVM) {
    			ProjectAssemblyManager assemblyManager = ((OEProject) oeproject).getAssemblyManager();
    			assemblyManager.updateAssembliesFromFile(path);
    		}
    	}
    }
    
    /**
     * Scans every entry and keeps the last one with a null or empty partial name; for example,
     * with blank names at 1 and 3, the entry at 3 is returned. With no blank names the message is
     * cleared and null is returned.
     */
    private AssemblyReference validateAssemblies() {

        AssemblyReference badAssembly = null;

        // Validate the assemblies (no blank values for assembly names)
        Iterator iter = newAssemblies.iterator();
        while (iter.hasNext()) {
            AssemblyReference assembly = (AssemblyReference) iter
                    .next();
            if (assembly.getPartialName() == null || assembly.getPartialName().length() == 0)
            {
                badAssembly = assembly;
                // error text & error mark in one
                setMessage("Assembly name must be provided.",
                        IMessageProvider.ERROR);
            }

        }
        if (badAssembly == null) {
            setMessage(null);
        }
        return badAssembly;
    }
    
	/**
	 * Loads the checkbox and directory from the store; a property page also locks its fields when
	 * the project uses the workspace AVM.
	 */
	private void initFields() 
	{
		assembliesDirectory.setFieldData(m_oePropertyStore.isTrue("pvm_use_default_assemblies_directory"), m_oePropertyStore.getProperty("pvm_assemblies_directory"));
		
        if (isPropertyPage()) {
            enableFieldsByUseWorkspaceAVM(OERuntimePage.getUseWorkspaceAVM(getProject()));
        }

	}
	
    /**
     * Reloads only the directory fields; the table keeps its current contents.
     */
    public void refreshValues()
	{
    	initFields();
	}
	
	public void storeValues()
	{
		// The result of performOk is ignored, so a failed validation or write is not reported to
		// the caller.
		performOk();
	}
	
    /**
     * Mirrors the registrations made in createContents.
     */
    public void dispose()
    {
        if (isPropertyPage()) {
            oeproject.getConfiguration().removePropertyModifier(this);
        	OEPropertyPageUIManager.getInstance().removeOEPropertyPageUIListener(this);
        }
        else {
        	SharedAVM.getInstance().getAVMOwnerConfiguration().removePropertyModifier(this);
        	OEPropertyPageUIManager.getInstance().removeOEPreferencePageUIListener(this);
        }
    	super.dispose();
	}

	/**
	 * Runtime-page widgets are recognised by button text or by event data: the workspace AVM
	 * checkbox toggles editing, and a startup-parameter edit reloads the table from the typed
	 * text, but only while the default directory is selected.
	 */
	public void handleEvent(TypedEvent event) {
		if (event instanceof SelectionEvent && 
			event.widget instanceof Button && 
				OERuntimePage.USE_WORKSPACE_AVM_LABEL.equals(((Button)event.widget).getText())) {
			
			Button useWorkspaceAVM = (Button)event.widget;
			enableFieldsByUseWorkspaceAVM(useWorkspaceAVM.getSelection());
		}
		else if (event instanceof ModifyEvent &&
				 event.widget instanceof Text &&
				 OERuntimePage.STARTUP_PARAMETERS_LABEL.equals(event.data) &&
				 assembliesDirectory.getSelection()) {
			
			String startupParameters = ((Text)event.widget).getText();
        	ProjectAssemblyManager assemblyManager = getAssemblyManager();
        	IPath path = assemblyManager.findAssemblyFile(startupParameters);
            IAssemblyReference[] assemblies = assemblyManager.getAssemblies(path);
            setAssemblies(assemblies);
		}
	}

	/**
	 * Selecting the workspace AVM disables the page, so enabled is the inverse of the checkbox.
	 */
	private void enableFieldsByUseWorkspaceAVM(boolean selected) {
		boolean enabled = !selected;
		
		if (getControl() instanceof Composite) {
			OERuntimePage.setLabelsEnabled((Composite)getControl(), enabled);

			// enable button states based upon table
			if (enabled) {
				// When re-enabling, Move and Remove follow the current table selection and are not
				// simply all switched on.
				addButton.setEnabled(enabled);
				updateButtons();
			}
			else {
				// Add is disabled here as well; updateButtons never changes it, so it is
				// re-enabled separately above.
				addButton.setEnabled(enabled);
				removeButton.setEnabled(enabled);
				moveUp.setEnabled(enabled);
				moveDown.setEnabled(enabled);
			}
		}

		enableFields(enabled);
	}

	/**
	 * The directory editor and the table follow the same flag as the buttons.
	 */
	private void enableFields(boolean enabled) {
		assembliesDirectory.setEnabled(enabled);
		
        tableViewer.getTable().setEnabled(enabled);
	}
	
	/**
	 * The same id that createContents registers with the help system, chosen by page kind.
	 */
	public String getHelpContextId() {
		if (isPropertyPage()) {
			return("com.daltelin.pdt.text.VisualEditorAssembliesPage");
		}
		else {
			return("com.daltelin.pdt.text.sharedavm.VisualEditorAssembliesPage");
		}
	}

}
