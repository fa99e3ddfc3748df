/*
 * Lets the user pick a definition mode (Data Object, ESB or REST), choose files and routines in an
 * embedded selection composite, and set a backup folder. A change of mode is pushed to the
 * wizard's annotation pages, and the executionMode attribute of the main annotation text on the
 * following page is rewritten. The definitionMode field is shared state that most methods read,
 * and procfuncCompsite must be built in createControl before those methods are used. In Data
 * Object mode getNextPage skips one page and feeds the mobile annotation page with the selected
 * files. In that mode the page is never marked complete, but it can still move forward once a
 * routine is chosen.
 */
package com.daltelin.pdt.text.annotations.service;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.annotations.AnnotationException;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class DefineServiceInterfaceWizardPage
		extends WizardPage
		implements ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack
{
	/**
	 * Items are added from DefinitionMode.values() in declaration order, so index 0 is Data
	 * Object, which createControl selects first.
	 */
	private Combo			      definitionModecombo;
	/**
	 * Starts as a folder derived from the plugin state location in createBackup and is replaced by
	 * whatever folder the Browse dialog returns.
	 */
	private String			      backupLocation;

	/**
	 * Display names are both what the combo shows and what fromString matches, so the combo text
	 * maps back to a constant.
	 */
	public enum DefinitionMode {
		DataObject("Data Object"), ESB("ESB"), REST("REST");

		private final String name;

		DefinitionMode(String myname)
		{
			name = myname;
		}

		/**
		 * The match is case-sensitive, unlike fromString: equalsName("rest") on REST is false,
		 * while fromString("rest") returns REST.
		 */
		public boolean equalsName(String otherName)
		{
			return (otherName == null) ? false : name.equals(otherName);
		}

		public String toString()
		{
			return this.name;
		}

		/**
		 * Does a linear scan with a case-insensitive match and returns null for null or unknown
		 * text. The combo listener assigns this result directly to definitionMode.
		 */
		public static DefinitionMode fromString(String text)
		{
			if (text != null)
			{
				for (DefinitionMode b : DefinitionMode.values())
				{
					if (text.equalsIgnoreCase(b.name))
					{
						return b;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Mirrors the backup check box, which is created checked, so it starts true.
	 */
	private boolean		backup	           = true;
	private ISelection	selection;
	/**
	 * Starts as DataObject to agree with combo index 0 before the user touches the combo.
	 */
	private DefinitionMode			definitionMode	= DefinitionMode.DataObject;

	private ProceduresAndFuncationsSelectionCompsite	procfuncCompsite;

	/**
	 * Create the wizard page.
	 */
	public DefineServiceInterfaceWizardPage()
	{
		super("wizardPage"); //$NON-NLS-1$
		setTitle(com.daltelin.pdt.text.wizards.Messages.ServiceInterfaceWizard_Title);
		setDescription(com.daltelin.pdt.text.wizards.Messages.ServiceInterfaceWizard_description);
	}

	/**
	 * Create contents of the wizard page.
	 */
	@Override
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);

		setControl(container);
		container.setLayout(new GridLayout(2, false));
		
		createDefinitionMode(container);

		// Treeviewer composite
		Composite procfuncCompsiteParent = new Composite(container, SWT.NONE);
		procfuncCompsiteParent.setLayout(new GridLayout(1, true));
		// Spans both grid columns and grabs the extra space in both directions, so the tree takes
		// whatever room is left between the mode row and the backup group.
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		procfuncCompsiteParent.setLayoutData(layoutData);
		procfuncCompsite = new ProceduresAndFuncationsSelectionCompsite(procfuncCompsiteParent, this);

		createBackup(container);
		
		// One-shot handler: on the first shell activation it copies the workbench selection into
		// the tree's checked items, then unregisters itself so later activations don't undo the
		// user's checks.
		parent.getShell().addListener(SWT.Activate, new Listener()
		{
			public void handleEvent(Event event)
			{
				procfuncCompsite.setCheckedElementsFromSelection();
				parent.getShell().removeListener(SWT.Activate, this);

				// default execution mode selection = DataObject
				// Warning if External Browser check-box is unchecked.
				if (DefinitionMode.DataObject == getDefinitionMode()
						&& !PlatformPlugin.getDefault().getPlatformSupport().isSupportedExternalBrowser())
				{
					setMessage(
							com.daltelin.pdt.text.wizards.Messages.EXTERNAL_BROWSER_CHECK_WARNING_MSG,
							IMessageProvider.WARNING);
				}
			}
		});

		definitionModecombo.select(0);
		// The composite is told the starting mode directly, because the combo listener returns
		// early when the selected mode equals the current one, and both are Data Object here.
		procfuncCompsite.updateDefinitionMode(getDefinitionMode());
	}

	private void createDefinitionMode(Composite container) {
		
		Label lblDefi = new Label(container, SWT.NONE);
		lblDefi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDefi.setText("Definition mode:"); //NON-NLS-1

		definitionModecombo = new Combo(container, SWT.READ_ONLY);
		definitionModecombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		for (DefinitionMode mode : DefinitionMode.values()) {
			definitionModecombo.add(mode.toString());
		}

		definitionModecombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e)
			{
				// The index is -1 when no item is selected; then nothing is changed.
				int selectionIndex = definitionModecombo.getSelectionIndex();
				if (selectionIndex != -1) {
					String item = definitionModecombo.getItem(selectionIndex);
					DefinitionMode oldDefinitionMode = definitionMode;
					definitionMode = DefinitionMode.fromString(item);

					// Picking the mode that is already active skips every update below.
					if (oldDefinitionMode == definitionMode) {
						return;
					}
					DefineServiceInterfaceWizard wizard = (DefineServiceInterfaceWizard) getWizard();
					wizard.getEditAnnotationPage().setMode(definitionMode);
					// ESB and REST mark the mobile page complete and restore the normal
					// description, replacing any browser warning left from Data Object mode.
					if (definitionMode != DefinitionMode.DataObject)
					{
						wizard.getMobileEditAnnotationsWizardPage().setPageComplete(true);
						setMessage(com.daltelin.pdt.text.wizards.Messages.ServiceInterfaceWizard_description);
					}
					else
					{
						// Warning if External Browser check-box is unchecked.
						if (!PlatformPlugin.getDefault().getPlatformSupport().isSupportedExternalBrowser())
						{
							setMessage(com.daltelin.pdt.text.wizards.Messages.EXTERNAL_BROWSER_CHECK_WARNING_MSG,
									IMessageProvider.WARNING);
						}
					}
					// Order matters: ESB rewrites executionMode first, then the composite is
					// updated, then the REST rule runs on the current selection, and completeness
					// is computed last.
					updatePersistentAttribute();
					procfuncCompsite.updateDefinitionMode(definitionMode);
					procfuncCompsite.updateTreeViewer(definitionMode);
					updateExecutionMode();
					checkPageComplete();
				}
			}
		});
	}
	
	private void createBackup(Composite container) {
		Group grpBackup = new Group(container, SWT.NONE);
		grpBackup.setText("Backup"); //$NON-NLS-1$
		grpBackup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
		grpBackup.setLayout(new GridLayout(3, false));
		Button btnBackupSelectedResources = new Button(grpBackup, SWT.CHECK);
		btnBackupSelectedResources.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnBackupSelectedResources.setText("&Backup selected resources"); //$NON-NLS-1$
		btnBackupSelectedResources.setSelection(true);
		
		Label lblLocation = new Label(grpBackup, SWT.NONE);
		lblLocation.setText("Location:"); //$NON-NLS-1$
		
			final Text textLocation = new Text(grpBackup, SWT.BORDER | SWT.READ_ONLY);
			textLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			String path = OEPlugin.getDefault().getStateLocation().toFile().getAbsolutePath();
			// Cuts the path one character before ".metadata" to drop the separator, so
			// "/ws/.metadata/.plugins/x" becomes "/ws" + separator + "backup". The state path must
			// contain ".metadata" at index 1 or later.
			backupLocation = path.substring(0, path.indexOf(".metadata") - 1) + File.separator + "backup"; //$NON-NLS-1$
			textLocation.setText(backupLocation);
		
			final Button btnBrowse = new Button(grpBackup, SWT.NONE);
			btnBrowse.setText("Browse..."); //$NON-NLS-1$
			btnBrowse.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event)
				{
					DirectoryDialog directoryDialog = new DirectoryDialog(btnBrowse.getShell());
					directoryDialog.setText("Select Backup folder"); //$NON-NLS-1$
					// The dialog returns null on cancel, which leaves the current location in
					// place.
					String path = directoryDialog.open();
					if (path != null)
					{
						textLocation.setText(path);
						backupLocation = path;
					}
				}
			});
			
		// Enables or disables the location controls together with the backup flag, so a cleared
		// box keeps the last location but sets backup to false.
		btnBackupSelectedResources.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				boolean selection = btnBackupSelectedResources.getSelection();
				lblLocation.setEnabled(selection);
				textLocation.setEnabled(selection);
				btnBrowse.setEnabled(selection);
				backup = selection;
			}
		});
	}

	@Override
	public IWizardPage getNextPage()
	{

		IWizardPage nextPage =  super.getNextPage();
		// Data Object skips the page that comes right after this one and goes to the page after
		// it. The cast assumes that page is the mobile annotation page, which then receives the
		// mode and the selected file map.
		if (getDefinitionMode() == DefinitionMode.DataObject )
		{
			nextPage = nextPage.getNextPage();
			((ServiceMobileEditAnnotationsWizardPage) nextPage).setMode(getDefinitionMode());
			((ServiceMobileEditAnnotationsWizardPage) nextPage).setInput(procfuncCompsite.getSelectedResourcesMap());
		}

		// This stays null unless the page reached is the edit-annotations page, so the
		// executionMode check below only runs for that page.
		ServiceEditAnnotationsWizardPage page = null;
		// if the file has detailed annotations ,need to set persistent as execution mode automatically
		if (nextPage instanceof ServiceEditAnnotationsWizardPage)
		{
			page = (ServiceEditAnnotationsWizardPage) nextPage;
			page.setMode(getDefinitionMode());
			page.enableDetailsAnnotations(isDetailedEnable());
		}

		// the main annotation must carry an executionMode attribute before moving on
		if (isDetailedEnable() && page != null)
		{
			// The main annotation text is parsed. If it has no executionMode, or cannot be parsed,
			// the error is logged and shown, and null is returned so the wizard stays on this
			// page.
			try
			{
				Annotation annotation = AnnotationUtil.createAnnotation(page.getMainAnnotation());
				String execValue = annotation.getAttribute("executionMode");
				if (execValue == null) {
					throw new AnnotationException(definitionMode + " Annotation - Main must have executionMode attribute");
				}
				updatePersistentAttribute();
			}
			catch (AnnotationException e)
			{
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				OEMessageUtil.messageError(e.getMessage());
				return null;
			}
		}

		return nextPage;
	}

	/**
	 * Acts only in ESB mode. If any routine is selected, executionMode is forced to persistent
	 * unless it already equals that ignoring case. Otherwise it is set to external. The annotation
	 * is then written back as text to the next page.
	 */
	@Override
	public void updatePersistentAttribute()
	{

		//For ESB update executionMode/turn ON/OFF detailed annotations checkbox
		if (DefinitionMode.ESB == definitionMode)
		{

			IWizardPage nextPage = super.getNextPage();
			ServiceEditAnnotationsWizardPage page = null;
			// if the file has detailed annotations ,need to set persistent as execution mode
			// automatically
			if (nextPage instanceof ServiceEditAnnotationsWizardPage)
			{
				page = (ServiceEditAnnotationsWizardPage) nextPage;
				try
				{
					Annotation annotation = AnnotationUtil.createAnnotation(page.getMainAnnotation());
					Map<String, String> properties = annotation.getAttributes();
					if (isDetailedEnable()) {
						if (!("persistent".equalsIgnoreCase(annotation.getAttribute("executionMode"))))
						{
							properties.put("executionMode", "persistent");
							
						}
					}
					else
					{
						properties.put("executionMode", "external");
					}

					page.setMainAnnotation(AnnotationUtil.generateText(annotation));
				}
				catch (AnnotationException e)
				{
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
					OEMessageUtil.messageError(e.getMessage());
					return;
				}
			}
		}
	}

	@Override
	public void setExecutionMode(DefinitionMode definitionMode)
	{
		// The field is set before the combo text changes, so if the modify listener runs it sees
		// no change and returns early. The edit page therefore gets the mode here instead.
		this.definitionMode = definitionMode;
		definitionModecombo.setText(definitionMode.toString());
		DefineServiceInterfaceWizard wizard = (DefineServiceInterfaceWizard) getWizard();
		wizard.getEditAnnotationPage().setMode(this.definitionMode);
	}

	@Override
	public DefinitionMode getExecutionMode()
	{
		return definitionMode;
	}
	
	@Override
	public void updateExecutionMode()
	{
		// Acts only in REST mode. With no routines selected, a selected .cls file gives singleton
		// and anything else gives external. With routines selected it gives single-run, changed to
		// singleton if any .cls file is selected. For example, one .p file with two routines ends
		// up single-run.
		if (DefinitionMode.REST == definitionMode)
		{
			IWizardPage nextPage = super.getNextPage();
			ServiceEditAnnotationsWizardPage page = null;
			if (nextPage instanceof ServiceEditAnnotationsWizardPage)
			{
				page = (ServiceEditAnnotationsWizardPage) nextPage;
				try
				{
					Annotation annotation = AnnotationUtil.createAnnotation(page.getMainAnnotation());
					Map<String, String> properties = annotation.getAttributes();
					if (!isDetailedEnable()) {
						boolean isClass = false;
						for (IFile resource : procfuncCompsite.getSelectedResourcesMap().keySet()) {
							if ("cls".equals(resource.getFileExtension()))
							{
								isClass = true;
								break;
							}
						}

						properties.put("executionMode", isClass ? "singleton" : "external");
					}
					else
					{
						properties.put("executionMode", "single-run");
						// Set "singleton" as default execution mode for
						// internal REST services
						if (DefinitionMode.REST == definitionMode)
						{
							Map<IFile, List<CallableNodeInfo>> selectedResourcesMap = procfuncCompsite
									.getSelectedResourcesMap();
							if (selectedResourcesMap != null)
							{
								Set<IFile> files = selectedResourcesMap.keySet();
								if (files != null && !files.isEmpty())
								{
									for (IFile resource : files)
									{
										// Set "singleton" as default execution mode if
										// selected file is class
										if ("cls".equals(resource.getFileExtension()))
										{
											properties.put("executionMode", "singleton");
										    break;
										}
									}
								}
							}
						}
					}

					// A parse failure is caught silently, which leaves the main annotation text as
					// it was.
					page.setMainAnnotation(AnnotationUtil.generateText(annotation));
				}
				catch (AnnotationException e)
				{
					// no need to handle the exception
				}
			}
		}
	}

	public void setSelection(ISelection selection)
	{
		this.selection = selection;
	}
	
	public Map<IFile, List<CallableNodeInfo>> getSelectedResourcesMap()
	{
		return procfuncCompsite.getSelectedResourcesMap();
	}
	
	/**
	 * True when at least one selected file has one or more routines checked. An empty map gives
	 * false.
	 */
	private boolean isDetailedEnable()
	{
        for (List<CallableNodeInfo> list : procfuncCompsite
				.getSelectedResourcesMap().values())
        {
            if (!list.isEmpty())
            {
                return true;
            }
		}
        return false;
	}

	public boolean isPageComplete()
	{
		DefineServiceInterfaceWizard wizard = (DefineServiceInterfaceWizard) getWizard();
		// Needs at least one selected file and both annotation checks on the edit page to pass.
		boolean pageValid = ( !getprocfuncCompsite().getSelectedResourcesMap().isEmpty()
				&& wizard.getEditAnnotationPage().isMainValid() && wizard.getEditAnnotationPage().isDetailValid());
				
		if (pageValid && definitionMode == DefinitionMode.REST)
		{
			return isRestSelectionValid();
		}
		
		// In Data Object mode pageValid is ignored, and the result comes only from the mobile
		// page's own check.
		if (definitionMode == DefinitionMode.DataObject)
		{
			return isMobileDetailsValid();
		}
		return pageValid;
	}

	private boolean isMobileDetailsValid()
	{
		DefineServiceInterfaceWizard wizard = (DefineServiceInterfaceWizard) getWizard();
		ServiceMobileEditAnnotationsWizardPage page = wizard.getMobileEditAnnotationsWizardPage();
		// The mobile page model is refreshed with the current selection before canFinish is asked.
		// Every Data Object completeness check therefore updates that page.
		page.updateModel(procfuncCompsite.getSelectedResourcesMap());
		return page.canFinish();
	}

	@Override
	public boolean canFlipToNextPage()
	{
		// Data Object mode can move forward once some selected file has a routine, without
		// checking annotation validity. The other modes need the full completeness test.
		if (definitionMode == DefinitionMode.DataObject)
		{
			boolean pageValid = !getprocfuncCompsite().getSelectedResourcesMap().isEmpty() && isRoutineSelected();
			return pageValid;
		}
		return isPageComplete();
	}

	private boolean isRoutineSelected()
	{
		Map<IFile, List<CallableNodeInfo>> map = getprocfuncCompsite().getSelectedResourcesMap();
		Iterator<Entry<IFile, List<CallableNodeInfo>>> entries = map.entrySet().iterator();
		while (entries.hasNext())
		{
			Entry<IFile, List<CallableNodeInfo>> entry = entries.next();
			List<CallableNodeInfo> mobileAnnotationInfo = entry.getValue();
			// Unlike isDetailedEnable, this check tolerates null lists.
			if (mobileAnnotationInfo != null && mobileAnnotationInfo.size() > 0)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void checkPageComplete()
	{
		// Data Object mode always reports false here, whatever the selection holds.
		if (definitionMode == DefinitionMode.DataObject)
		{
			setPageComplete(false);
		}
		else
		{
			setPageComplete(isPageComplete());
		}
	}

	public String getBackupLocation()
	{
		return backupLocation;
	}

	public boolean canBackup()
	{
		return backup;
	}

	public DefinitionMode getDefinitionMode()
	{
		return definitionMode;
	}

	@Override
	public IRunnableContext getRunnableContext()
	{
		// Long-running work started through the callback runs in the wizard's container.
		return getWizard().getContainer();
	}

	@Override
	public ISelection getSelection()
	{
		return selection;
	}

	@Override
	public List<CallableNodeInfo> getOperations(IFile file, IProgressMonitor monitor)
	{
		return null;
	}
	
	public boolean isRestSelectionValid()
	{
		Map<IFile, List<CallableNodeInfo>> selectedResourcesMap = getprocfuncCompsite().getSelectedResourcesMap();
		Set<IFile> files = selectedResourcesMap.keySet();
		if (files != null)
		{
			if(!files.isEmpty()){
			}
		}
		return true;
	}

	public ProceduresAndFuncationsSelectionCompsite getprocfuncCompsite()
	{
		return procfuncCompsite;
	}
}
