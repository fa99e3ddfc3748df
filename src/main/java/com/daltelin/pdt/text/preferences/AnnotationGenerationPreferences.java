/*
 * Preference page that lets the user browse, add, edit, remove, import and export the annotations
 * held by the plugin's AnnotationManager. The constructor copies the manager's annotations into
 * annotationMap, and every button works on that copy. The ListViewer shows the copy's values
 * sorted by name, and isDirty records whether the copy has changed. Nothing reaches the manager
 * until performOk, which hands it the copy and saves, so Cancel discards every edit. updateButtons
 * recomputes which buttons are usable after each selection or list change.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.annotations.AnnotationInfo;
import com.daltelin.pdt.text.annotations.AnnotationManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Describes the annotation generation preference page
 */
public class AnnotationGenerationPreferences extends
			FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * Read-only view of the selected annotation's text; only the selection listener fills it.
	 */
	private Text 					annotationText;
	private ListViewer 				annotationListViewer;
	/**
	 * The edit, remove and export buttons are fields because updateButtons toggles them; they stay
	 * null until createContents runs.
	 */
	private Button					editButton				= null;
	private Button					removeButton			= null;
	private Button					exportButton			= null;
	/**
	 * Receives the working map in performOk, loads the imported files and saves its own annotations.
	 */
	private AnnotationManager 		manager;
	/**
	 * Working copy keyed by annotation name. It is the viewer's input and is handed to the
	 * add/edit dialog, so changes to it show up in the list once the viewer is refreshed.
	 */
	private Map<String,AnnotationInfo> annotationMap;
	/**
	 * Set by every change to annotationMap; performOk writes to the manager only when it is true.
	 */
	private boolean                 isDirty;
	
	/**
	 * Constructor
	 */
	public AnnotationGenerationPreferences() 
	{
		// createContents below builds its own controls and does not call the superclass version,
		// so no field editors are laid out.
		super(FieldEditorPreferencePage.FLAT);
		// A new HashMap, so adding, removing or clearing entries here leaves the manager's own map
		// untouched until performOk.
		annotationMap  = new HashMap<String, AnnotationInfo>(OEPlugin.getDefault().getAnnotationManager().getAnnotations());
		manager = OEPlugin.getDefault().getAnnotationManager();
	}
		
	  
    /* (non-Jsdoc)
     * @see org.eclipse.jface.dialogs.DialogPage#createContents()
     */
	protected Control createContents(Composite ancestor) 
	{
		// Attaches the page's help context ID to the parent composite.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(ancestor, "com.daltelin.pdt.text.AnnotationGenerationPreferences");
			
		final Composite parent = new Composite(ancestor, SWT.NONE);
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 0;
		parentLayout.horizontalSpacing = 0;
	
		parent.setLayout(parentLayout);
	
		// The composite where all elements are placed
		Composite innerParent = new Composite(parent, SWT.NONE);
	
		innerParent.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		// Two columns: the list fills the first and spans five rows beside the five buttons
		// stacked in the second; both labels span both columns.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		innerParent.setLayout(gridLayout);
	
		Label annotationNamesLabel = new Label(innerParent, SWT.NONE);
		annotationNamesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
				false, false, 2, 1));
		annotationNamesLabel.setText(PreferenceMessages.getString("AnnotationGenerationPreferences.annotationnames"));
	
		annotationListViewer = new ListViewer(innerParent, SWT.BORDER);
		annotationListViewer.getList().setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true, 1, 5));
		annotationListViewer.setContentProvider(new AnnotationContentProvider());
		annotationListViewer.setLabelProvider(new AnnotationLableProvider());
		// Sorts items by their label, which is the annotation name from AnnotationLableProvider,
		// ignoring case.
		annotationListViewer.setComparator(new ViewerComparator(String.CASE_INSENSITIVE_ORDER));
		// The map itself is the input; AnnotationContentProvider turns it into its values.
		annotationListViewer.setInput(annotationMap);
		annotationListViewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				AnnotationInfo annotationInfo = getSelectedAnnotation();
				
				// An empty selection leaves the text and the buttons as they are; the code paths
				// that change the list call updateButtons themselves.
				if (annotationInfo != null)
				{
					annotationText.setText(annotationInfo.getText());
					updateButtons();
				}
			}
		});
	
		Button addButton = new Button(innerParent, SWT.NONE);
		GridData gd_addButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		addButton.setLayoutData(gd_addButton);
		addButton.setText(PreferenceMessages.getString("AnnotationGenerationPreferences.addannotationbuttonlabel"));
		addButton.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event) 
			{
				editAddAnnotation(false);
			}
		});
	
		editButton = new Button(innerParent, SWT.NONE);
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,false, false));
		editButton.setEnabled(false);
		editButton.setText(PreferenceMessages.getString("AnnotationGenerationPreferences.editannotationbuttonlabel"));
		editButton.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event) 
			{
				editAddAnnotation(true);
			}
		});
	
		removeButton = new Button(innerParent, SWT.NONE);
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,false, false));
		removeButton.setEnabled(false);
		removeButton.setText(PreferenceMessages.getString("AnnotationGenerationPreferences.removeannotationbuttonlabel"));
		removeButton.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event) 
			{
				AnnotationInfo annotationInfo = getSelectedAnnotation();
				// Reached only with a selection, because updateButtons disables this button
				// otherwise; the map key is the annotation's name.
				annotationMap.remove(annotationInfo.getName());
				annotationListViewer.refresh(true);
				isDirty = true;
				updateButtons();
			}
		});
	
		final Button importButton = new Button(innerParent, SWT.NONE);
		importButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,false));
		importButton.setText(PreferenceMessages.getString("AnnotationGenerationPreferences.importbuttonlabel"));
		importButton.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event) 
			{
				// Confirmation is asked only when there is something to overwrite; an empty map
				// goes straight to the file dialog.
				if (annotationMap.isEmpty() || 
					MessageDialog.openQuestion(importButton.getShell(), "Confirm Importing...",
									"The Import function overwrites the annotations in the current workspace.\n"
								+	"Are you sure you want to overwrite the annotations?"))
				{
					FileDialog dialog = new FileDialog(parent.getShell(),SWT.OPEN);
					dialog.setText("Import Annotations");
					dialog.setFilterNames(new String[] {"Annotation File(*.xml)",""});
					dialog.setFilterExtensions(new String[] {"*.xml",""});
					dialog.open();
			
					// A cancelled dialog returns no file name, so the map is left unchanged.
					if (!"".equals(dialog.getFileName())) 
					{
						// Clear, load, then put the defaults last. A default with the same name as
						// an imported entry replaces it, so every default is present after an
						// import.
						annotationMap.clear();
						annotationMap.putAll(manager.load(dialog.getFilterPath()+File.separator+dialog.getFileName()));
						annotationMap.putAll(manager.getDefaultAnnotations()); //Copy default annotations
						isDirty = true;
						annotationListViewer.refresh(true);
						updateButtons();
					}
				}
				
			}
		});
	
		exportButton = new Button(innerParent, SWT.NONE);
		exportButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP,false, false));
		exportButton.setText(PreferenceMessages.getString("AnnotationGenerationPreferences.exportbuttonlabel"));
		exportButton.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event) 
			{
				FileDialog dialog = new FileDialog(parent.getShell(),SWT.SAVE);
				dialog.setFilterNames(new String[] {PreferenceMessages.getString("AnnotationGenerationPreferences.importfilefilter"),""});
				dialog.setFilterExtensions(new String[] {PreferenceMessages.getString("AnnotationGenerationPreferences.importfilefilterextension"),""}); 
				dialog.open();
				
				if (!"".equals(dialog.getFileName())) 
				{
					// The path is rebuilt from the dialog's directory and file name, the same way
					// import does it.
					File inputFile = new File(dialog.getFilterPath()+File.separator+dialog.getFileName());
					// The working copy shown in the list is exported, not the manager's saved annotations.
					AnnotationManager exported = new AnnotationManager();
					exported.addAnnotations(annotationMap);
					
					if (inputFile.exists()) 
					{
						// An existing file is overwritten only after the user confirms; answering
						// no skips the save.
						boolean answer = MessageDialog.openQuestion(parent
								.getShell(), PreferenceMessages.getString("AnnotationGenerationPreferences.saveannotationstitle"),
							  inputFile.getAbsolutePath()+PreferenceMessages.getString("AnnotationGenerationPreferences.saveannotationsmessage"));
						
						if (answer) 							
							exported.save(inputFile.getAbsolutePath());
						
					}
					else
						exported.save(inputFile.getAbsolutePath());
					
					updateButtons();
				}
			}
		});
			
		Label annotationValuesLabel = new Label(innerParent, SWT.NONE);
		annotationValuesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 2, 1));
		annotationValuesLabel.setText(PreferenceMessages.getString("AnnotationGenerationPreferences.annotationtext"));
	
		// READ_ONLY because annotation text changes only through the add/edit dialog.
		annotationText = new Text(innerParent, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
		annotationText.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true, 1, 3));
	
		Dialog.applyDialogFont(parent);
		
		return parent;
	}  
  
	   
	/* (non-Jsdoc)
	 * Restores the default annotations
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() 
	{
		// Resets only the working copy; isDirty makes performOk hand the defaults to the manager
		// when OK is pressed.
		annotationMap.clear();
		annotationMap.putAll(manager.getDefaultAnnotations());
		isDirty = true;
		annotationListViewer.refresh(true);
		updateButtons();
	}
  
	  
    /* (non-Jsdoc)
     * Method declared on IPreferencePage and overridden within FieldEditorPreferencePage.
     */  
	public boolean performOk() 
	{
		// Runs only if something changed, so pressing OK on an untouched page writes nothing.
		// Otherwise the manager is cleaned up, given the whole working map and saved, in that
		// order.
		if (isDirty){
			manager.cleanUp();
			manager.addAnnotations(annotationMap);
			manager.save();
		}
		// Always true, so the page may close whether or not anything was saved.
		return true;
	}
    

  /**
   * Takes in a boolean specifying if it is an edit annotation operation.   
   * The function then also invokes the EditAddAnnotationDialog which updates the list of annotations.
   * @param isEdit
   */
	private void editAddAnnotation(boolean isEdit) 
	{
		// For an edit the selected annotation is passed in, and for an add it is null. The dialog
		// receives this page's own map instance rather than a copy.
		final EditAddAnnotationDialog dialog = new EditAddAnnotationDialog(
				editButton.getShell(),
				isEdit, isEdit? getSelectedAnnotation() : null,
				this.annotationMap);
	
	// Cancelling the dialog changes nothing on the page.
	if (dialog.open() == Window.OK) 
	{
		// isDirty stays set once any change was made; the dialog's flag can only add to it.
		isDirty = isDirty || dialog.isDirty();
		// Setting the same input again makes the viewer rebuild its items from the map.
		annotationListViewer.setInput(annotationMap);
		// Selects and reveals the added or edited entry; the selection listener then shows its
		// text.
		annotationListViewer.setSelection(new StructuredSelection(dialog.getAnnotationInfo()), true);
		 updateButtons();
		}  
	}

	/**
	 * Edit needs a selection and stays disabled for the entries stored under "Data Object
	 * Annotation - Main" and "Data Object Annotation - Detail". Export needs a selection. Remove
	 * needs a selection that is not a default annotation. For example, selecting a default
	 * annotation other than those two enables edit and export but leaves remove disabled.
	 */
	private void updateButtons() 
	{
		boolean isAnnotationSelected =  !annotationListViewer.getSelection().isEmpty();
		final AnnotationInfo selectedAnnotationInfo = getSelectedAnnotation();
		final AnnotationInfo mobileDetailAnnotationInfo = annotationMap.get("Data Object Annotation - Detail");
		final AnnotationInfo mobileMainAnnotationInfo = annotationMap.get("Data Object Annotation - Main");
		
		if (selectedAnnotationInfo != null && (selectedAnnotationInfo.equals(mobileMainAnnotationInfo)  ||
											   selectedAnnotationInfo.equals(mobileDetailAnnotationInfo)))
			editButton.setEnabled(false);
		else
			editButton.setEnabled(isAnnotationSelected);
		exportButton.setEnabled(isAnnotationSelected);
		boolean toEditRemove = isAnnotationSelected && !isDefaultAnnotation();
		removeButton.setEnabled(toEditRemove);		
	}

	/**
	 * False when nothing is selected; otherwise asks the first selected annotation.
	 */
	private boolean isDefaultAnnotation() 
	{
		if (!annotationListViewer.getSelection().isEmpty())
		{
			StructuredSelection selection = (StructuredSelection) annotationListViewer.getSelection();
			AnnotationInfo annotationInfo = (AnnotationInfo) selection.getFirstElement();
			return annotationInfo.isDefaultAnnotation();
		}
		
		return false;
	}
	
    /**
	 * Internal AnnotationContentProvider class.
	 * Used by the ListViewer to obtain elements that are to be displayed in the viewer.
	*/
	private class AnnotationContentProvider implements IStructuredContentProvider
	{
		public void dispose()
		{
			//Nothing to do.
		}	
			
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
		{
			//Nothing to do
		}
			
		/**
		 * Gives the viewer the map's values in the map's own order, and the comparator set in
		 * createContents sorts them; any input that is not a Map yields null.
		 */
		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof Map)
			{
				@SuppressWarnings("unchecked")
				Map<String,AnnotationInfo> map = (Map<String,AnnotationInfo>)inputElement;
				return map.values().toArray();
			}
			
			return null;
		}	
	}

	
	/**
	 * Internal AnnotationLableProvider class.
	 * Used by the ListViewer to specify labels to be displayed.  
	*/
	private class AnnotationLableProvider extends LabelProvider
	{
		/**
		 * Labels an item with its annotation name, which is also its map key and its sort key.
		 */
		public String getText(Object element)
		{
			if (element instanceof AnnotationInfo)
			{
				return ((AnnotationInfo)element).getName();
			}
			
			return super.getText(element);	
		}
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) 
	{
		// do nothing
	}


	/**
	 * Required by FieldEditorPreferencePage; this page defines no field editors.
	 */
	@Override
	protected void createFieldEditors() 
	{
		// do nothing
	}
	
	/**
	 * The list is created without SWT.MULTI, so the first element is the whole selection; returns
	 * null when nothing is selected.
	 */
	private AnnotationInfo getSelectedAnnotation()
	{
		if (!annotationListViewer.getSelection().isEmpty())
		{
			StructuredSelection selection = (StructuredSelection) annotationListViewer.getSelection();
			return (AnnotationInfo) selection.getFirstElement();
		}
		
		return null;
	}
			
}
