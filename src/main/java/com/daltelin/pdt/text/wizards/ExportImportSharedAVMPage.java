/*
 * Exports or imports the shared AVM's settings between a user-chosen directory and the shared AVM.
 * The settings are preferences, database connections, PROPATH, and on Windows also assemblies.xml
 * and toolbox.xml. The constructor fixes the mode. createControl builds a checkable table of item
 * ids, a directory combo filled from a '|'-separated history preference, and an overwrite check
 * box. Every widget event goes through validatePage, which sets the page messages and
 * completeness. The wizard then calls finish, which checks or creates the directory, saves the
 * history, asks before overwriting, and runs the export or import in the container; an import
 * always ends by scheduling a runtime restart.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.OS.OSFile;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.ProjectAssemblyManager;
import com.daltelin.pdt.project.ProjectPropath;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.RestartRuntimeJob;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.properties.OEProjectInfo;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("deprecation")
public class ExportImportSharedAVMPage extends WizardPage implements Listener
{
	/**
	 * Relative folder under the default version's DLC; export falls back to the toolbox.xml found
	 * there when the shared AVM has none of its own.
	 */
	private static final String OEIDE_PROPERTIES = "oeide" + File.separator + "properties"; //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final int     EXPORT_PAGE = 0;
	public static final int	  IMPORT_PAGE = 1;
	public static final String  SHARED_AVM_PREFS_FILE_NAME = "sharedavm.xml"; //$NON-NLS-1$
	public static final String  TOOLBOX_DEFAULT_FILE = "toolbox.xml";  //$NON-NLS-1$
	
	/**
	 * These ids serve as table rows, as indices into dataFile, and as indices into the array from
	 * getSelectedItems, so their values must stay equal to their positions in viewerInputWin.
	 */
	private static final int SHARED_AVM_PREFS     = 0;
	private static final int DATABASE_CONNECTIONS = 1;
	private static final int PROPATH              = 2;
	private static final int ASSEMBLIES_XML_FILE  = 3;
	private static final int TOOLBOX_XML_FILE     = 4;
	
	/**
	 * The content provider returns this array unchanged and no sorter is set, so row i of the
	 * table is the item with id i.
	 */
	private final Integer[] viewerInputWin    = {SHARED_AVM_PREFS, DATABASE_CONNECTIONS, PROPATH, ASSEMBLIES_XML_FILE, TOOLBOX_XML_FILE};
  /**
   * A prefix of the Windows list, so ids 0 to 2 keep their row positions; the selection array then
   * has only three entries, and ids 3 and 4 are read only behind isWindowsPlatform checks.
   */
  private final Integer[] viewerInputNonWin = {SHARED_AVM_PREFS, DATABASE_CONNECTIONS, PROPATH};
	/**
	 * File names by item id: the name checked or copied in the chosen directory for each row.
	 */
	private final String[]  dataFile          = {SHARED_AVM_PREFS_FILE_NAME, 
	                                             ".dbconnection", ".propath", "assemblies.xml", TOOLBOX_DEFAULT_FILE}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	
	private int mode;
	private CCombo combo;
	private Button browseFile;
	private Button overwriteCheck;
	private TableViewer viewer;
	private Button selectallButton;
	private Button deselectButton;
	
	private String titleText;
	private String defaultMessage;
	
	/**
	 * Any mode value other than IMPORT_PAGE produces an export page.
	 */
	public ExportImportSharedAVMPage(String pageName, int mode)
	{
		super(pageName);
		if (mode == IMPORT_PAGE)
		{
			this.mode = IMPORT_PAGE;
			this.titleText = "Import Shared AVM Settings";  //$NON-NLS-1$
			setTitle(this.titleText);
			this.defaultMessage = "Import settings used by the shared AVM from the local file system."; //$NON-NLS-1$
			setMessage(this.defaultMessage);
			setImageDescriptor(SharedImages.getImageDescriptor("icons/16/import_sharedavm_wiz.png"));  //$NON-NLS-1$
		}
		else
		{
			this.mode = EXPORT_PAGE;
			this.titleText = "Export Shared AVM Settings"; //$NON-NLS-1$
			this.defaultMessage = "Export settings used by the shared AVM to the local file system."; //$NON-NLS-1$
			setTitle(this.titleText);
			setMessage(this.defaultMessage);
			setImageDescriptor(SharedImages.getImageDescriptor("icons/16/export_sharedavm_wiz.png"));  //$NON-NLS-1$
		}	
	}

	/**
	 * The page starts incomplete until validatePage passes; export puts the item table above the
	 * directory fields, import puts the directory first.
	 */
	public void createControl(Composite parent)
	{
		setPageComplete(false);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		setControl(composite);
		
		switch (mode) {
			case EXPORT_PAGE:
				PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.SharedAVMExport"); //$NON-NLS-1$
				createTableViewer(composite);
				createDirectorySelectionFields(composite);
				createOverwriteButton(composite);
			    break;
			case IMPORT_PAGE:
				PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.SharedAVMImport"); //$NON-NLS-1$
				createDirectorySelectionFields(composite);
				createTableViewer(composite);
				createOverwriteButton(composite);
			    break;
			default:
				break;
		}
		
		
	}

	private void createTableViewer(Composite parent)
	{
		Composite inComposite = new Composite(parent, SWT.NONE);
		inComposite.setLayout(new GridLayout());
		GridData data = new	GridData(GridData.FILL_HORIZONTAL);
		inComposite.setLayoutData(data);
		
    viewer = new TableViewer(inComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
    viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
    viewer.getTable().addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Only checkbox toggles revalidate here, and passing the viewer tells validatePage to
			// prefer the "no items selected" message and to run the import file check even when
			// other checks failed.
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.CHECK)
				  setPageComplete(validatePage(viewer));
			}
    	
    });
    
		viewer.setContentProvider(new IStructuredContentProvider() {
		    public Object[] getElements(Object inputElement) {
			      // Any input other than an Integer array yields no elements.
			      if (inputElement instanceof Integer[]) {
			        return (Integer[])inputElement;
			      } else {
			        return null;
			      }
		    }
		    public void dispose() {
		    }
		    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		    }
		});
		
		viewer.setLabelProvider(new LabelProvider() {
		    public Image getImage(Object element) {
		      // Unboxing the element assumes every row is one of the Integer ids set as input.
		      switch ((Integer) element) {
			      case SHARED_AVM_PREFS:
			        return PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_ELEMENT);
			      case DATABASE_CONNECTIONS:
			        return SharedImages.IMAGE_DB_CONNECT;
			      case PROPATH:
			    	return SharedImages.IMAGE_PROPATH;
			      default:
			        return PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_FILE);
		      }
		    }
		    
		    public String getText(Object element) {
		      switch ((Integer) element) {
			      case SHARED_AVM_PREFS:
			        return "Preferences";
			      case DATABASE_CONNECTIONS:
			        return "Database connections";
			      case PROPATH:
			        return "PROPATH"; //$NON-NLS-1$
			      case ASSEMBLIES_XML_FILE:
			        return "assemblies.xml"; //$NON-NLS-1$
			      case TOOLBOX_XML_FILE:
			          return TOOLBOX_DEFAULT_FILE;
			      default:
			        return super.getText(element);
		      }
		    }
		});

		if (PlatformUtil.isWindowsPlatform())
      viewer.setInput(viewerInputWin);
		else
			viewer.setInput(viewerInputNonWin);
    
		viewer.getTable().pack();
		
		// Every row starts checked, so a fresh page selects all settings.
		setAllChecked(viewer, true);
		
		Composite selectComposite = new Composite(inComposite, SWT.NONE);
		selectComposite.setLayout(new GridLayout(2, false));
		
		selectComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
    // Both buttons are handled by handleEvent, which rechecks or unchecks all rows and then
    // revalidates.
    selectallButton = new Button(selectComposite, SWT.NONE);
    selectallButton.setText("&Select All"); //$NON-NLS-1$
    selectallButton.addListener(SWT.Selection, this);

    deselectButton = new Button(selectComposite, SWT.NONE);
    deselectButton.setText("&Deselect All"); //$NON-NLS-1$
    deselectButton.addListener(SWT.Selection, this);
	}
	
	private void createDirectorySelectionFields(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(data);
	
		Label label = new Label(composite, SWT.NONE);    
		label.setText((mode == EXPORT_PAGE) ? "To director&y:" : "From director&y:");
		
		combo = new CCombo(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH+10; 
		combo.setLayoutData(data);
		// add modify listener
		combo.addListener(SWT.Modify, this);
		combo.addListener(SWT.Selection, this);
		
		// History is one '|'-separated string, most recent first, as written by savePathHistory.
		String pathHistory = OEPreferences.getPreference((mode == EXPORT_PAGE) ? "sharedavmExportPathHistory" : "sharedavmImportPathHistory"); //$NON-NLS-1$ //$NON-NLS-2$
		if (pathHistory != null)
		{
			StringTokenizer st = new StringTokenizer(pathHistory, "|");
			while (st.hasMoreTokens())
				combo.add(st.nextToken());
		}
		
		browseFile = new Button(composite, SWT.NONE);
		browseFile.setText("&Browse..."); //$NON-NLS-1$
		browseFile.addListener(SWT.Selection, this);
	}

	private void createOverwriteButton(Composite composite)
	{
		overwriteCheck = new Button(composite, SWT.CHECK);
		overwriteCheck.setText("&Overwrite existing files without warning");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH+10; 
		data.horizontalSpan = 3;
		overwriteCheck.setLayoutData(data);
		overwriteCheck.setSelection(true);
	}
	
	/**
	 * Dispatches browse and select/deselect buttons by widget identity; every event, including
	 * combo edits, ends in a revalidation.
	 */
	public void handleEvent(Event event)
	{
		if (event.widget != null)
		{
			if (event.widget.equals(browseFile))
			{
				DirectoryDialog dlg = new DirectoryDialog(browseFile.getShell(), 
									mode == EXPORT_PAGE ? SWT.SAVE : SWT.OPEN);
				String preferenceName = mode == EXPORT_PAGE ? "sharedavmExportPathHistory" : "sharedavmImportPathHistory"; //$NON-NLS-1$ //$NON-NLS-2$
				String pathHistory = OEPreferences.getPreference(preferenceName);
				String latestPath = null;
				// Picks the first history entry that still exists as the dialog's start folder, so
				// stale entries are skipped; if none exist, latestPath is reset to null and no
				// filter path is used.
				if (pathHistory.length() > 0)
				{
					StringTokenizer st = new StringTokenizer(pathHistory, "|");
					latestPath = st.nextToken();
					IPath path = new Path(latestPath);
					while (!path.toFile().exists())
					{
						if (!st.hasMoreTokens())
						{
							latestPath = null;
							break;
						}
						latestPath = st.nextToken();
						path = new Path(latestPath);
					}
				}
				dlg.setFilterPath(latestPath);
				
				String path = dlg.open();
				
				// A cancelled dialog returns null and leaves the combo unchanged.
				if (path != null && path.length() > 1)
				{
					combo.setText(path);
				}
			}
			else if (event.widget.equals(selectallButton))
				setAllChecked(viewer, true);
			else if (event.widget.equals(deselectButton))
				setAllChecked(viewer, false);
		}		
		setPageComplete(validatePage(event.widget));
	}
	
	/**
	 * Export accepts a path that does not exist yet, because finish offers to create it, but
	 * rejects an existing plain file; import needs an existing directory. Invalid paths are drawn
	 * dark gray.
	 */
	private boolean isValidDirectory()
	{
		String path = combo.getText();
		File file = new File(path);
		
		if (mode == EXPORT_PAGE)
		{
			if (file.exists())
			{
				if (file.isDirectory())
				{
					combo.setForeground(null);
					return true;
				}
				combo.setForeground(combo.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				return false;
			}
			combo.setForeground(null);
			return true;
		}
		else
		{
			if (file.isDirectory())
			{
				combo.setForeground(null);
				return true;
			}
			combo.setForeground(combo.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			return false;
		}
	}
	
	/**
	 * Returns the check state of each row in table order, so index i corresponds to item id i.
	 */
	private boolean[] getSelectedItems()
	{
		TableItem[] items = viewer.getTable().getItems();
		boolean[] selectedItems = new boolean[items.length];
		for (int i=0;i<items.length;i++)
		{
			selectedItems[i] = items[i].getChecked();
		}
		return selectedItems;
	}
	
	/**
	 * Builds one result from three checks in order: directory, item selection, and, for import,
	 * source files. The last error found wins, except as described below. An empty combo sets only
	 * an info message, not an error.
	 */
	private boolean validatePage(Object obj)
	{
		boolean  isValid = true;
		int      missingFile;
		String   errMsg = null;
		if (combo.getText() == null || "".equals(combo.getText()))
		{
			setErrorMessage(null);
			setMessage((mode == EXPORT_PAGE) ? "Please enter a destination directory." : "Please enter the source directory.");
			isValid = false;
		}
		else
		{
			setMessage(this.defaultMessage);
			if (!isValidDirectory())
			{
				errMsg = (mode == EXPORT_PAGE) ? "Destination directory is not valid." : 
											   "Source directory is not valid." ;	
				isValid = false;
			}
		}
		
		if (!isChecked(viewer))
		{
			// A directory error stays unless the change came from the table. Example: an invalid
			// directory plus no checked rows shows the directory error after typing, but the "no
			// items" error after toggling a row.
			if (errMsg == null || viewer.equals(obj))
  		{
			  errMsg = "There are no items currently selected " + 
		             ((mode == EXPORT_PAGE) ? "for export." : "to import.");
  		}
	    isValid = false;
		}
		
    // For import, a missing selected file overrides every earlier error. Example: with .propath
    // absent and PROPATH checked, checkFilesToImport returns 2 and the message names ".propath".
    if ( mode == IMPORT_PAGE && !"".equals(combo.getText()) && (isValid || viewer.equals(obj))  )
		{
			missingFile = checkFilesToImport(new Path(combo.getText()), getSelectedItems());
			if (missingFile != -1)
			{
				errMsg = "File " + dataFile[missingFile] + " is missing in source directory.";
				isValid = false;
			}
		}
		// When the only problem is an empty combo, errMsg is null; the error was already cleared
		// above, so only the prompt message shows.
		if (isValid)
      setErrorMessage(null);
		else if (errMsg != null)
			setErrorMessage(errMsg);
		return isValid;
	}

	private boolean isChecked(TableViewer viewer) {
		for (TableItem item : viewer.getTable().getItems())
		{
			if (item.getChecked())
			  return true;
		}
		return false;
	}
	
	private void setAllChecked(TableViewer viewer, boolean checked) {
		for (TableItem item : viewer.getTable().getItems())
		{
			item.setChecked(checked);
		}
	}
	
	/**
	 * Returns the first selected id whose file is absent under path, or -1 when all selected files
	 * exist or nothing is selected. Example: selections {true, false, true} with .propath missing
	 * give 2.
	 */
	private int checkFilesToImport(IPath path, boolean[] selectedItems)
	{
		for (int i=0;i<selectedItems.length;i++)
		{
			if (selectedItems[i])
			{
				if (!path.append(dataFile[i]).toFile().exists())
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * True as soon as any selected item's file exists under path; once one is found, later items
	 * are not probed.
	 */
	private boolean checkFiles(IPath path, boolean[] selectedItems)
	{
		boolean filesExist = false;
		for (int i=0;i<selectedItems.length;i++)
		{
			if (!filesExist && selectedItems[i])
			{
				filesExist = path.append(dataFile[i]).toFile().exists();
			}
		}
		return filesExist;
	}
	
	private void showError(String msg)
	{
		MessageBox msgBox = new MessageBox(getShell());
		msgBox.setText(titleText);
		msgBox.setMessage(msg);
		msgBox.open();		
	}
	
	/**
	 * Writes each selected setting into targetPath under its dataFile name. A failure writing
	 * assemblies is reported in a box and returns false, but files already written stay; other
	 * CoreExceptions propagate to finish.
	 */
	private boolean exportSharedAVMSettings(boolean[] selectedItems, IPath targetPath, IProgressMonitor monitor) throws CoreException
	{
	  if (selectedItems[SHARED_AVM_PREFS])
		  OEProjectInfo.exportSharedAVMProperties(targetPath.append(SHARED_AVM_PREFS_FILE_NAME));

	  if (selectedItems[DATABASE_CONNECTIONS])
	  {
		  List<DatabaseConnectionProfile> profiles = OEProjectPlugin.getDefault().getDatabaseConnectionManager().getSharedAVMDBConnectionProfiles();
		  // With no shared profiles, no file is written, so an older .dbconnection in the target
		  // is left as it was.
		  if (profiles.size() > 0)
		    OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeDBMappingFile(profiles, targetPath.append(".dbconnection")); //$NON-NLS-1$
	  }
	  
	  if (selectedItems[PROPATH])
	  {
	    PropathEntry[] propathEntries = SharedAVM.getInstance().getPropathHandler().getPropathEntries();
	    // The shared AVM's entries are copied into a ProjectPropath rooted at the target directory
	    // and saved from there.
	    ProjectPropath propathHandler = new ProjectPropath(targetPath);
	    propathHandler.setPropathEntries(propathEntries);
	    propathHandler.savePropathFile(monitor);
	  }
	  
	  if (PlatformUtil.isWindowsPlatform())
	  {
	     if (selectedItems[ASSEMBLIES_XML_FILE])
	     {
	  	   ProjectAssemblyManager assemblyManager = SharedAVM.getInstance().getAssemblyManager();
	  	   IAssemblyReference[] assemblies = assemblyManager.getAssemblies();
	  	   try 
	  	   {
	  	    if (assemblies.length > 0)
	  	      assemblyManager.writeAssemblies(assemblies, targetPath.append("assemblies.xml")); //$NON-NLS-1$
	  	   }
	  	   catch (CoreException e)
	  	   {
	  	  	   showError("Error writing assemblies.xml file.");
	  	  	   return false;
	  	   }
	     }
	     
	      if (selectedItems[TOOLBOX_XML_FILE]) 
	      {
	        // If the shared AVM has no toolbox file, falls back to the default version's DLC copy.
	        // If no default version or Proversion is found, or neither file exists, toolbox.xml is
	        // skipped without any message.
	        IPath toolboxFile = SharedAVM.getInstance().getToolboxLocation();
	        if (!toolboxFile.toFile().exists())
	        {
	           String prover = CorePdtUtil.getDefaultProgressVersion();
	           Proversion prov = null;
	           if (prover != null)
	           {
       	  	    prov = PlatformPlugin.getDefault().getPlatformSupport().getProversion(prover);
       	  	    if(prov != null)
       	          toolboxFile = prov.getDLC().append(OEIDE_PROPERTIES).append(TOOLBOX_DEFAULT_FILE);
			       } 
	        }
	        if (toolboxFile.toFile().exists())
	        {
	          OSFile.fileCopy(toolboxFile.toOSString(), targetPath.append(TOOLBOX_DEFAULT_FILE).toOSString());
	        }
	      }
	  }
	  
	  return true;
	}
	
	/**
	 * Copies each selected file from sourcePath into the shared AVM's own locations and makes the
	 * AVM reload it. Except for preferences, a source file that is not a regular file is skipped.
	 * The runtime is restarted at the end, whatever was imported.
	 */
	private void importSharedAVMSettings(boolean[] selectedItems, IPath sourcePath)
	{
		IPath location = SharedAVM.getInstance().getLocation();
		if (selectedItems[SHARED_AVM_PREFS])
		{
 			OEProjectInfo.importSharedAVMProperties(sourcePath.append(SHARED_AVM_PREFS_FILE_NAME));
 			// Preferences are read by OEProjectInfo first; updateProperties then makes the shared
 			// AVM configuration pick up the new values.
 			SharedAVM.getInstance().getSharedAVMConfiguration().updateProperties();
		}
		
		if (selectedItems[DATABASE_CONNECTIONS])
		{
		  IPath file = sourcePath.append(".dbconnection"); //$NON-NLS-1$
		  if (file.toFile().isFile())
		  {
		    IPath targetFile = location.append(".dbconnection"); //$NON-NLS-1$
	      OSFile.fileCopy(file.toOSString(), targetFile.toOSString());
	      // Refreshes the workspace's view of the copied file when it lies inside the workspace.
	      refreshLocation(targetFile);
		  }
		}
		
		if (selectedItems[PROPATH])
		{
			IPath file = sourcePath.append(".propath"); //$NON-NLS-1$
			if (file.toFile().isFile())
			{
				IPath targetFile = location.append(".propath"); //$NON-NLS-1$
				OSFile.fileCopy(file.toOSString(), targetFile.toOSString());
				
				// Reloads the PROPATH from the copied file before the workspace refresh.
				SharedAVM.getInstance().refreshPropath();
				refreshLocation(targetFile);
			}
		}
		
		if (PlatformUtil.isWindowsPlatform())
		{
			if (selectedItems[ASSEMBLIES_XML_FILE])
			{
				IPath file = sourcePath.append("assemblies.xml"); //$NON-NLS-1$
				if (file.toFile().isFile())
				{
					IPath targetFile = SharedAVM.getInstance().getAssemblyManager().getAssemblyFile();
					IPath parentDir = targetFile.removeLastSegments(1);
					// The assembly file may live in a folder that does not exist yet; a
					// zero-segment parent is skipped so no root path is passed to mkdirs.
					if (parentDir.segmentCount() != 0 && !parentDir.toFile().exists())
						parentDir.toFile().mkdirs();
					OSFile.fileCopy(file.toOSString(), targetFile.toOSString());
					refreshLocation(targetFile);
					// Re-reads assemblies from the file just copied, so the manager matches the
					// imported list.
					SharedAVM.getInstance().getAssemblyManager().updateAssembliesFromFile();
				}
			}
			
			if (selectedItems[TOOLBOX_XML_FILE])
			{
				IPath file = sourcePath.append(TOOLBOX_DEFAULT_FILE);
				if (file.toFile().isFile())
				{
					IPath targetFile = SharedAVM.getInstance().getToolboxLocation();
					IPath parentDir = targetFile.removeLastSegments(1);
					if (parentDir.segmentCount() != 0 && !parentDir.toFile().exists())
						parentDir.toFile().mkdirs();
					OSFile.fileCopy(file.toOSString(), targetFile.toOSString());
					refreshLocation(targetFile);
				}
			}
		}
		
    restartSharedAVMRuntime();
	}

	/**
	 * Called by the wizard on Finish; returning false keeps the wizard open. For export, a missing
	 * directory is created after the user agrees; for import, a missing directory aborts.
	 */
	public boolean finish()
	{
		
		final IPath path = new Path(combo.getText());
		if (!path.toFile().exists())
		{
			if (mode == EXPORT_PAGE)
			{
				if (!MessageDialog.openQuestion(combo.getShell(),
						"Question",
						"Target directory does not exist. Would you like to create it?"
				))
				return false;
		
				if (!path.toFile().mkdirs())
				{
					showError("Target directory could not be created.");
					return false;		
				}
			}
			else
			{
				showError("Destination directory is not valid.");
				return false;
			}
		}
		
    // History is saved before the overwrite prompt, so a cancelled confirmation still records the
    // path.
    savePathHistory();
		
		final boolean[] selectedItems = getSelectedItems();
		// Export checks for existing files in the target directory. Import checks the dataFile
		// names under the shared AVM location, which is where the import writes them.
		final boolean filesExist = checkFiles((mode == EXPORT_PAGE) ? path : SharedAVM.getInstance().getLocation(), selectedItems);
		
		if (!overwriteCheck.getSelection() && filesExist)
		{
			String confirmMessage = "This action will overwrite the existing "+
			                        ((mode == EXPORT_PAGE) ? "export" : "import") +
			                        " files in the target directory. Do you want to continue?";
			if (!MessageDialog.openConfirm(combo.getShell(),
            "Overwrite confirmation",
            confirmMessage))
			return false;			
		}
		
		try
		{
			// Runs forked and cancelable inside the wizard container. A CoreException from export
			// is wrapped so the InvocationTargetException handler logs it and shows it.
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
          {
            if (mode == EXPORT_PAGE) // not import
            {
              try
              {
            	exportSharedAVMSettings(selectedItems, path, monitor);
              	} 
              	catch (CoreException e)
              	{
              	  throw new InvocationTargetException(e);
              	}	
            } 
            else
              importSharedAVMSettings(selectedItems, path);
          }
			});
			
			// The boolean from exportSharedAVMSettings is not checked, so finish reports success
			// even after the assemblies error box.
			return true;
		}
		catch (InvocationTargetException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
			String msg = ((mode == EXPORT_PAGE) ? "Error while exporting settings." : "Error while importing settings.\n");
			if (e.getMessage() != null)
				msg += ("\n" + e.getMessage());
			showError(msg);
			return false;     
		}
		catch (InterruptedException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
			String msg = ((mode == EXPORT_PAGE) ? "Error while exporting settings." : "Error while importing settings.\n");
			if (e.getMessage() != null)
				msg += ("\n" + e.getMessage());
			showError(msg);
			return false;    
		}
	}
	
	/**
	 * Maps a file system path to a workspace file and refreshes its parent folder in depth so the
	 * workspace sees the copy. Paths outside the workspace are ignored, and refresh failures are
	 * silently swallowed.
	 */
	private void refreshLocation(IPath targetFile)
	{
		IFile resource = OEProjectUtil.findFileForLocation(null, targetFile);
		if (resource != null && resource.exists())
		{
      try 
      {
      	IResource parent = resource.getParent();
      	if (parent != null)
      	{
      	  parent.refreshLocal(IResource.DEPTH_INFINITE, null);
      	}
      } 
      catch (CoreException e) 
      {}
		}
	}
	
  /**
   * Restarts the shared AVM in a background, non-user job, so the import returns without waiting
   * for the runtime.
   */
  private void restartSharedAVMRuntime() 
  {
    final IAVMOwner avmOwner = SharedAVM.getInstance();
    
    RestartRuntimeJob restartJob = new RestartRuntimeJob(avmOwner, "Restarting " + avmOwner.getName());  //$NON-NLS-1$
    restartJob.setUser(false);
    restartJob.schedule();
  }
  
  /**
   * Puts the current combo text first, then up to nine earlier entries with any duplicate of it
   * removed, giving at most ten. Example: history "a|b|c" and current "b" becomes "b|a|c".
   */
  private void savePathHistory()
  {
		String preferenceName = (mode == EXPORT_PAGE) ? "sharedavmExportPathHistory" : "sharedavmImportPathHistory"; //$NON-NLS-1$ //$NON-NLS-2$
		String pathHistory = OEPreferences.getPreference(preferenceName);
		StringTokenizer st = new StringTokenizer(pathHistory, "|");
		List<String> hPaths = new ArrayList<String>();
		int total = st.countTokens();
		for (int count = 0; count < 9 && total > count; count++)
			hPaths.add(st.nextToken());
		if (hPaths.contains(combo.getText()))
			hPaths.remove(combo.getText());
		
		StringBuffer latestHistoryPath = new StringBuffer(combo.getText());
		for (int count = 0; count < hPaths.size(); count++)
		{
			latestHistoryPath.append("|");
			latestHistoryPath.append(hPaths.get(count));
		}
		
		OEPreferences.setPreference(preferenceName, latestHistoryPath.toString());
  }
}
