/*
 * Provides the first page of an annotation wizard, where the user picks or types an annotation and
 * checks workspace source files to receive it. In createControl the widgets come from an
 * AnnotationComposite, and their listeners all feed shared state: annotationText,
 * isValidMainAnnotation, the checkedFiles list and the selectedFiles snapshot. Two viewer filters,
 * one for a wildcard name expression and one for "show only checked", are kept in step by
 * updateTreeViewer, which re-applies checkedFiles after every refresh. initialize must run after
 * the combo and tree exist, because it fills the combo and applies the first filter. getNextPage
 * hands the checked elements to the detail page.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.annotations.AnnotationComposite;
import com.daltelin.pdt.text.annotations.AnnotationException;
import com.daltelin.pdt.text.annotations.AnnotationInfo;
import com.daltelin.pdt.text.annotations.AnnotationManager;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceSorter;

/**
 * Wizard page that presents an interface allowing the user to select the
 * annotations to be added to the selected source files
 */
public class AnnotationGenerationPage extends WizardPage implements IWizardPage
{

	/** Combo that lists the annotations */
	private Combo annotationCombo;
	/** Text area that contains the annotation to be added */
	private Text annotationTextArea;
	/** Filter selected check box that allows the user to show all the resources or only the selected ones */
	private Button showSelected;
	/** Tree viewer that lists the selectable source files */
	private ContainerCheckedTreeViewer annotationTreeViewer;
	/** Filter text that allows the user to filter the resources being displayed */
	private Text filterText;
	/** Annotation that will be placed in the resources */
	private String annotationText;
	/** Used for the annotation text validation */
	private boolean isValidMainAnnotation = true;
	/** Specifies if the backup feature is ON */
	private boolean isBackup;
	/** Filter used to filter the resources according to the filter expression */
	private AnnotationExpressionFilter annotationExpressionFilter;
	/** Filter used to to show only the selected resources*/
	private AnnotationSelectionFilter annotationSelectionFilter;
	/** The next page of this wizard */
	private AnnotationDetailPage detailPage = null;
	/** Used to retrieve the declared annotations */
	private AnnotationManager manager;
	/** Stores the checked files */
	private List<IFile> checkedFiles = new ArrayList<IFile>();
	/** Stores the selected files */
	private List selectedFiles = new ArrayList();

	/** Backup text area which holds the location of the backup folder */
	private Text backupTextarea;
	/** Check box that enables/disables the backup feature */
	private Button backupButton;
	/** Button that invokes the directory dialog */
	private Button browseButton;
	/** Backup folder location */	
	private String locationText;


	/**
	 * Creates this page
	 * @param manager used to retrieve the declared annotations
	 */
	public AnnotationGenerationPage(AnnotationManager manager)
	{
		// The page name passed to super identifies the page inside the wizard; title and
		// description are what the wizard header shows.
		super("Add Annotation");
		setTitle("Add annotation to selected files");
		setDescription("Select an existing annotation or create a new one. Then select the files to be annotated.");
		this.manager = manager;

		setImageDescriptor(SharedImages.getImageDescriptor("icons/16/newannotation_wiz.png"));
	}

	/**
	 * {@inheritDoc}
	 */
	public void createControl(Composite parent)
	{
		// The container is registered with setControl before anything else so that getControl() is
		// valid for the help context and for the BusyIndicator used during refreshes.
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.daltelin.pdt.text.AnnotationGenerationPage");
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create and register the filters
		annotationExpressionFilter = new AnnotationExpressionFilter();
		annotationSelectionFilter = new AnnotationSelectionFilter();
		
		// Reusing the explorer view's sorter makes the tree order match that view; when the view
		// is not open, resources are sorted by name.
		IResourceNavigator navigator = getResourceNavigator();
		ResourceSorter resourceSorter = navigator != null ? navigator.getSorter() : new ResourceSorter(ResourceSorter.NAME);

		AnnotationComposite annotationComposite = new AnnotationComposite(container,
				new WorkbenchContentProvider(),
				WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(),
				new ViewerFilter[]{annotationExpressionFilter, annotationSelectionFilter},
				resourceSorter,
				ResourcesPlugin.getWorkspace().getRoot());
		
		annotationCombo = annotationComposite.getAnnotationCombo();
		// A user selection fills the text area from the chosen annotation, refreshes the tree, and
		// saves the chosen name as a preference that initialize reads to preselect it the next
		// time the page is built.
		annotationCombo.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				setAnnotationText();
				updateTreeViewer();
				// Remember this annotation as the default one
				OEPlugin.getDefault().getPreferenceStore().setValue("annotationwizard.defaultannotation", annotationCombo.getItem(annotationCombo.getSelectionIndex()));
			}
		});

		annotationTextArea = annotationComposite.getAnnotationText();
		// Every edit re-validates the text; an invalid text forces the page incomplete regardless
		// of checked files, and a valid one restores completeness only if checkPageComplete finds
		// a checked file.
		annotationTextArea.addListener(SWT.Modify, new Listener()
		{
			public void handleEvent(Event event)
			{
				annotationText = annotationTextArea.getText();
				isValidMainAnnotation = AnnotationUtil.validateAnnotationText(annotationText);

				if(isValidMainAnnotation)
				{
					checkPageComplete();
					setErrorMessage(null);
				}
				else
				{
					setPageComplete(false);
					setErrorMessage("Please enter a valid Annotation Text");
				}
			}
		});

		filterText = annotationComposite.getFilterText();
		// The default pattern is set before the Modify listener is attached, so no refresh happens
		// here; the filter is first applied when initialize calls updateTreeViewer.
		filterText.setText("*.*");
		
		filterText.addListener(SWT.Modify, new Listener()
		{
			public void handleEvent(Event event)
			{
				updateTreeViewer();
			}
		});

		Button filterButton = annotationComposite.getFilterButton();
		filterButton.addListener(SWT.Modify, new Listener()
		{
			public void handleEvent(Event event)
			{
				updateTreeViewer();
			}
		});

		Button selectAllButton = annotationComposite.getSelectAllButton();
		// getElements on the workspace root yields the top-level resources. Each one is walked by
		// updateCheckedElemenets so that every matching file under it enters checkedFiles, and it
		// is also checked in the viewer, which checks its subtree.
		selectAllButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				ITreeContentProvider contentProvider = (ITreeContentProvider) annotationTreeViewer.getContentProvider();
				Object[] elObjects = contentProvider.getElements(ResourcesPlugin.getWorkspace().getRoot());

				for (Object object : elObjects)
				{
					updateCheckedElemenets(object, true);
					annotationTreeViewer.setChecked(object, true);
				}

				checkPageComplete();
			}
		});

		Button deselectAllButton = annotationComposite.getDeselectAllButton();
		// The viewer is unchecked first so checkPageComplete sees no checked elements and marks
		// the page incomplete; checkedFiles is cleared afterwards so a later updateTreeViewer does
		// not re-check anything.
		deselectAllButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				Object[] checkedItems = annotationTreeViewer.getCheckedElements();

				if(checkedItems != null && checkedItems.length > 0)
					for (int i = 0; i < checkedItems.length; i++)
						annotationTreeViewer.setChecked(checkedItems[i], false);

				checkPageComplete();
				checkedFiles.clear();
			}
		});
		
		showSelected = annotationComposite.getShowSelectedButton();
		showSelected.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event)
			{
				updateTreeViewer();
			}
		});

		annotationTreeViewer = annotationComposite.getTreeViewer();
		// Each check or uncheck in the tree updates checkedFiles for that element (a folder or
		// project is expanded to its files) and then recomputes completeness.
		annotationTreeViewer.addCheckStateListener(new ICheckStateListener()
		{

			public void checkStateChanged(CheckStateChangedEvent event)
			{
				updateCheckedElemenets(event.getElement(), event.getChecked());
				checkPageComplete();
			}
		});
		
		//Preselect viewer
		
		AnnotationGenerationWizard wizard = (AnnotationGenerationWizard) getWizard();
		// The wizard's selection seeds the tree: projects are skipped, while each other selected
		// resource is checked and its matching files are recorded in checkedFiles.
		ISelection selection = wizard.getSelection();
		
		if(wizard != null && selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection)selection;
			List<IResource> resource = new ArrayList<IResource>();
			for (Iterator iter = structuredSelection.iterator(); iter.hasNext();)
			{
				IResource element = (IResource)iter.next();
				if (element.getType() != IResource.PROJECT)
				{
					// add and check it
					resource.add(element);
					updateCheckedElemenets(element, true);
				}
			}
			annotationTreeViewer.setCheckedElements(resource.toArray());
		}
		
		Group backupGroup = new Group(container, SWT.NONE);
		backupGroup.setText("Backup");
		GridData gdBackupGroup = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		backupGroup.setLayoutData(gdBackupGroup);
		// Three columns: the check box and the label span the full row, and the location text,
		// which grabs the extra width, shares the next row with the browse button.
		backupGroup.setLayout(new GridLayout(3, false));
		createBackupButton(backupGroup);
		createBackupText(backupGroup);
		createBrowseButton(backupGroup);
		// A failure to read the declared annotations is logged and reported on the page, leaving
		// the combo empty instead of aborting page creation.
		try
		{
			initialize();
		}
		catch (AnnotationException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			setErrorMessage("Invalid annotations");
		}
		// Completeness is recomputed by the listeners once the user interacts.
		setPageComplete(false);
	}
	
	@Override
	public void dispose()
	{
		checkedFiles.clear();
		checkedFiles = null;
		super.dispose();
	}

	/**
	 * Update the checked files list
	 */
	private void updateCheckedElemenets(Object element, boolean isAdd)
	{
		// Files are added only if not already present, so checkedFiles never holds duplicates.
		// Both adding and removing happen only when the file passes the current expression filter,
		// which means files hidden by the filter are neither recorded nor dropped.
		if (element instanceof IFile)
		{
			if (!checkedFiles.contains(element) && isAdd)
			{
				if(annotationExpressionFilter.select(annotationTreeViewer, ((IFile)element).getParent(), element))
					checkedFiles.add((IFile) element);
			}
			else if (!isAdd)
			{
				if(annotationExpressionFilter.select(annotationTreeViewer, ((IFile)element).getParent(), element))
					checkedFiles.remove(element);
			}
		}
		else if(element instanceof IResource)
		{
			IResource resource = (IResource) element;
			// For a folder or project the visitor walks the whole subtree: it returns true to
			// descend into containers and false at files, which have no children, and it handles
			// each file through the IFile branch above.
			if(resource.getType() == IResource.FOLDER || resource.getType() == IResource.PROJECT)
			{
				try
				{
					resource.accept(new IResourceVisitor()
					{
						public boolean visit(IResource resource) throws CoreException
						{
							if (resource instanceof IFile)
							{
								updateCheckedElemenets(resource, isAdd);
								return false;
							}
							return true;
						}
					});
				}
				catch (CoreException e)
				{
				}
			}
		}
	}

	/**
	 * Updates the tree viewer based on the applied filters
	 */
	private void updateTreeViewer()
	{
		// The filter text is lowercased before use, and an empty text falls back to "*.*" so that
		// clearing the field shows every supported file.
		String filterExpression = filterText.getText().toLowerCase();
		annotationSelectionFilter.setShowSelected(showSelected.getSelection());
		annotationExpressionFilter.setExpression((filterExpression.length() == 0) ? "*.*" : filterExpression);
		
		// Refresh rebuilds the visible tree under the new filters, so the check state is
		// re-applied from checkedFiles afterwards; in a ContainerCheckedTreeViewer the parent
		// folders' check state follows from their files.
		refreshTreeViewer();
		checkPageComplete();
		annotationTreeViewer.setCheckedElements(checkedFiles.toArray());
	}
	
	/**
	 * Refresh the tree viewer
	 */
	private void refreshTreeViewer()
	{
		// Refreshing and fully expanding the workspace tree can be slow, so it runs under a busy
		// cursor; full expansion keeps every matching file visible without manual expanding.
		BusyIndicator.showWhile(getControl().getDisplay(), new Runnable()
		{
			public void run()
			{
				annotationTreeViewer.refresh();
				annotationTreeViewer.expandToLevel(AbstractTreeViewer.ALL_LEVELS);
			}
		});
	}

	/**
	 * Creates the backup check box
	 */
	private void createBackupButton(Composite backupGroup)
	{
		backupButton = new Button(backupGroup, SWT.CHECK);
		GridData gdBackupButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		backupButton.setLayoutData(gdBackupButton);
		backupButton.setText("&Back up selected resources");
		// Backup is on by default; the listener below keeps isBackup, the location field and the
		// browse button enabled together.
		isBackup = true;
		backupButton.setSelection(isBackup);
		backupButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				isBackup = backupButton.getSelection();
				backupTextarea.setEnabled(isBackup);
				browseButton.setEnabled(isBackup);
			}
		});
	}

	/**
	 * Creates the backup location text area
	 */
	private void createBackupText(Composite backupGroup)
	{
		Label locationLabel = new Label(backupGroup, SWT.NONE);
		locationLabel.setText("Location:");
		locationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BEGINNING, false, false, 3, 1));

		backupTextarea = new Text(backupGroup, SWT.BORDER);
		backupTextarea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Default to a "backup" folder in the workspace directory
		String path = OEPlugin.getDefault().getStateLocation().toFile().getAbsolutePath();
		// The workspace directory is taken as everything before the separator that precedes
		// ".metadata" in the plug-in state path. For example, "/ws/.metadata/.plugins/x" gives
		// index 4, so substring(0, 3) is "/ws" and the default becomes "/ws/backup".
		locationText = path.substring(0, path.indexOf(".metadata") - 1) + File.separator + "backup";

		backupTextarea.setText(locationText);

		// locationText mirrors the field on every edit, so getBackupLocation reflects typed text
		// as well as browsed paths.
		backupTextarea.addListener(SWT.Modify, new Listener()
		{
			public void handleEvent(Event event)
			{
				locationText = backupTextarea.getText();
			}
		});
	}

	/**
	 * Creates the browse button
	 */
	private void createBrowseButton(Composite backupGroup)
	{
		browseButton = new Button(backupGroup, SWT.NONE);
		GridData gdBrowseButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gdBrowseButton.widthHint = 92;
		browseButton.setLayoutData(gdBrowseButton);
		browseButton.setText("Browse...");

		browseButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				DirectoryDialog directoryDialog = new DirectoryDialog(browseButton.getShell());
				directoryDialog.setText("Select Backup folder");

				// open returns null when the dialog is cancelled, in which case the current
				// location is kept.
				String path = directoryDialog.open();
				if(path != null)
				{
					backupTextarea.setText(path);
					locationText = path;
				}
			}
		});
	}

	/**
	 * Updates the annotation text based on the current selection
	 */
	private void setAnnotationText()
	{
		// The combo stores each parsed Annotation as widget data keyed by its display name. When
		// the combo text has no stored annotation, the previous annotationText is kept, and it
		// falls back to an empty string only if none was ever set.
		Annotation localAnnotation = (Annotation) annotationCombo.getData(annotationCombo.getText());
		if(localAnnotation != null)
		{
			annotationText = AnnotationUtil.generate(localAnnotation.getName(), true, localAnnotation.getAttributes());
		}

		if(annotationText == null)
			annotationText = "";

		// Setting the text fires the text area's Modify listener, which re-reads annotationText
		// and re-validates it.
		annotationTextArea.setText(annotationText);

		checkPageComplete();
	}
	
	/**
	 * Returns the IResourceNavigator of Explorer view
	 */
	private IResourceNavigator getResourceNavigator()
	{
		// getView(false) returns the view only if it is already created, so a closed or
		// not-yet-restored explorer yields null and the caller falls back to a name sorter.
		final String OE_EX_VIEW = "com.daltelin.pdt.text.explorer.OEExplorer";
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null)
		{
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null)
			{
				IViewReference viewReference = activePage.findViewReference(OE_EX_VIEW);
				if (viewReference != null)
					return (IResourceNavigator) viewReference.getView(false);
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canFlipToNextPage()
	{
		// Moving to the next page needs a live text area, a tree with at least one checked element
		// of any kind, and a valid annotation text.
		if (annotationTextArea != null && !annotationTextArea.isDisposed())
			if (annotationTreeViewer == null || annotationTreeViewer.getCheckedElements().length == 0 || !isValidMainAnnotation)
				return false;
			else
				return true;
		else
			return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public IWizardPage getNextPage()
	{
		IWizard currentWizard = getWizard();
		if(currentWizard instanceof AnnotationGenerationWizard)
		{
			// The detail page is re-fed and re-initialized on every call, using the selectedFiles
			// snapshot last taken by checkPageComplete.
			AnnotationGenerationWizard wizard = (AnnotationGenerationWizard) getWizard();
			detailPage = wizard.getAnnotationDetailWizard();
			detailPage.setCheckboxTreeViewerInput(getSelectedFiles());
			detailPage.initialize();
			return detailPage;
		}
		else
		{
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isPageComplete()
	{
		// This override decides from the current annotation text, the checked elements and the
		// validity flag rather than from the flag stored by setPageComplete, so the
		// setPageComplete calls elsewhere mainly serve to refresh the wizard buttons.
		if ((getAnnotationText() == null || getAnnotationText().length() == 0) ||
				(annotationTreeViewer.getCheckedElements().length == 0) || !isValidMainAnnotation)
			return false;
		else
			return true;
	}

	/**
	 * @return Returns the backup location
	 */
	public String getBackupLocation()
	{
		return locationText;
	}

	/**
	 * @return Returns the annotation text
	 */
	public String getAnnotationText()
	{
		return annotationText;
	}

	/**
	 * @return true if the "Backup" is enabled
	 */
	public boolean isBackUpEnabled()
	{
		return isBackup;
	}
	
	public List getSelectedFiles()
	{
		// The returned list is the snapshot taken by checkPageComplete and holds every checked
		// element, folders included, not only files.
		return selectedFiles;
	}

	/**
	 * Checks if the page is complete
	 */
	private void checkPageComplete()
	{
		// The page counts as complete only with non-empty annotation text and at least one checked
		// IFile; a checked folder alone is not enough. On success, all checked elements are
		// snapshotted into selectedFiles as a fixed-size list view.
		if(getAnnotationText().length() != 0 && annotationTreeViewer != null)
		{
			Object[] elObjects = annotationTreeViewer.getCheckedElements();
			for (Object object : elObjects)
			{
				if(object instanceof IFile)
				{
					setPageComplete(true);
					selectedFiles = Arrays.asList(elObjects);
					return;
				}
			}
		}
		setPageComplete(false);
	}

	/**
	 * Initializes the contents of this page
	 * @throws AnnotationException
	 */
	private void initialize() throws AnnotationException
	{
		Map<String, AnnotationInfo> keyValues =  manager.getAnnotations();
		String[] annotationNames = keyValues.keySet().toArray(new String[keyValues.size()]);
		// Names are sorted case-insensitively so the combo order does not depend on the map's
		// iteration order.
		Arrays.sort(annotationNames, String.CASE_INSENSITIVE_ORDER);
		int selectedIndex = -1;
		
		//Get the default annotation
		String selectedAnn = OEPlugin.getDefault().getPreferenceStore().getString("annotationwizard.defaultannotation");
		int count = 0;
		boolean tmp = true;
		for (String annotationName : annotationNames)
		{
			tmp = true;
			// Skip the service interface definition annotations
			for (DefineServiceInterfaceWizardPage.DefinitionMode mode : DefineServiceInterfaceWizardPage.DefinitionMode.values())
			{
				// Names starting with any service interface definition mode are left out of the
				// combo.
				if (annotationName.startsWith(mode.toString()))
				{
					tmp = false;
					break;
				}
			}
			if (!tmp) continue;
			String annotationText = manager.getAnnotationText(annotationName);
			Annotation annotation = AnnotationUtil.createAnnotation(annotationText);
			annotationCombo.setData(annotationName, annotation);
			annotationCombo.add(annotationName);
			// count advances only for names actually added, so selectedIndex matches the combo
			// position. For example, with sorted names A, a skipped mode name and B, and a saved
			// default of B, A is at 0 and B at 1, so selectedIndex is 1.
			if (annotationName.equals(selectedAnn)) selectedIndex = count;
			count++;
		}

		// Select the default annotation, otherwise the first one
		if(selectedIndex != -1)
			annotationCombo.select(selectedIndex);
		else if(annotationCombo.getItemCount() > 0)
			annotationCombo.select(0);
		// A programmatic select does not fire the combo's Selection listener, so the text area and
		// tree are filled explicitly here.
		setAnnotationText();
		updateTreeViewer();
	}
	
	/** Shows only the selected resources */
	private class AnnotationSelectionFilter extends ViewerFilter
	{
		private boolean showSelected = false;

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			// When the option is off, every element passes. When it is on, only elements the
			// checkbox viewer reports as checked are shown.
			if (!showSelected) return true;
			if(viewer instanceof CheckboxTreeViewer)
			{
				CheckboxTreeViewer cViewer = (CheckboxTreeViewer) viewer;
				return cViewer.getChecked(element);
			}
			return true;
		}
		
		public void setShowSelected(boolean isShowSelected)
		{
			showSelected = isShowSelected;
		}
	}
	
	/** Filters the folder content with the specified expression */
	private class AnnotationExpressionFilter extends ViewerFilter
	{
		/** Holds the expression */
		private String expression = "*.*";
		/** OpenEdge extensions filter set */
		private Set<String> supportedExtensions = new HashSet<String>();

		/** Constructs this class*/
		AnnotationExpressionFilter()
		{
			// The field initializer's empty set is replaced by the supported-extension set, which
			// both select and isChildrenExists consult.
			supportedExtensions = OEutil.getOESupportedExtensions();
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			if (element instanceof IFile)
			{
				IFile file = (IFile) element;
				// A file is shown only if its extension is supported and its last path segment
				// matches the whole regex. A project or folder is shown only if it holds such a
				// file at some depth, so empty branches disappear.
				if (supportedExtensions.contains(file.getFileExtension()))
					return file.getFullPath().lastSegment().matches(replaceWildcards(expression));
			} else if (element instanceof IProject || element instanceof IFolder)
				return isChildrenExists((IResource)element, replaceWildcards(expression));
			return false;
		}

		/**
		 * Replaces ? with . and * with .* and escapes the other regex characters
		 */
		private String replaceWildcards(String wild)
		{
			StringBuffer buffer = new StringBuffer();
			char[] chars = wild.toCharArray();
			for (int i = 0; i < chars.length; ++i)
			{
				// Conversion example: "a?c*" becomes "a.c.*", and "x.y" becomes "x\.y", so a
				// literal dot stays a dot instead of matching any character.
				if (chars[i] == '*')
					buffer.append(".*");
				else if (chars[i] ==  '?')
					buffer.append(".");
				else if ("+()^$.{}[]|\\".indexOf(chars[i]) != -1)
					buffer.append('\\').append(chars[i]);
				else
					buffer.append(chars[i]);
			}
			return buffer.toString();
		}
		
		// Sets the extension filter segment
		private void setExpression(String expression)
		{
			// The trailing "*" turns the pattern into a prefix match. For example, "ab" becomes
			// "ab*", that is regex "ab.*", and the default "*.*" becomes "*.**", which matches any
			// name containing a dot.
			this.expression = expression + "*";
		}
		
		// Returns true if the container holds, at any depth, a supported file matching the expression
		private boolean isChildrenExists(IResource resource, String regxExpression)
		{
			if (resource instanceof IProject || resource instanceof IFolder)
			{
				IContainer container = (IContainer) resource;
				try
				{
					// The search is depth-first and stops at the first matching supported file. A
					// container whose members cannot be read counts as having no match.
					for (IResource res : container.members())
					{
						if (res instanceof IFile)
						{
							IFile file = (IFile) res;
							if (supportedExtensions.contains(file.getFileExtension()))
								if(file.getFullPath().lastSegment().matches(regxExpression)) 
									return true;
						} else if (res instanceof IProject || res instanceof IFolder) 
						{
							if (isChildrenExists(res, regxExpression))
								return true;
						}
					}
				}
				catch (CoreException e)
				{
					return false;
				}
			}
			return false;
		}
		
	}
}
