/*
 * Provides a launch-configuration tab for runtime performance settings: a temp-files directory, a
 * hard-limit flag, memory cache sizes, record-access and sort sizes, and Rcode cache options.
 * createControl builds the widgets. initializeFrom copies stored attributes into them with the
 * initializing flag set, so the change listeners do not mark the tab dirty. performApply writes
 * the widgets back only when the tab is dirty, and removes attributes whose text is blank or whose
 * box is unchecked. Every user edit marks the tab dirty and calls updateLaunchConfigurationDialog,
 * which runs validateTab first so range and directory errors appear at once, while one shared
 * focus listener shows the focused field's description as the dialog message.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.SharedImages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class PerformanceABLLaunchConfigurationTab extends AbstractABLLaunchConfigurationTab
{
	/**
	 * When checked, updateEnablement disables every other control and validateTab skips all field
	 * checks after the base isValid.
	 */
	private Button useDefaults;
	/**
	 * Integer text fields. In initializeFrom a missing or negative stored value shows as empty
	 * text, and in performApply blank text removes the attribute.
	 */
	private Text asyncQueueSize;
	private Text speedSortBlockSize;
	private Text mergeStreams;
	private Text ttBufferCount;
	private Text directorySize;
	private Text schemaFieldCacheSize;
	private Button useHardLimit;
	private Text localBufferSize;
	private Text maximumMemory;
	private Text recordBufferSize;
	private Button prolibMemory;
	private Button prolibSwap;
	private Text stackSize;
	private Text stashBlocks;
	private Text tempDirectory;
	/**
	 * True only while initializeFrom is filling the widgets. Every listener tests it, so
	 * programmatic setText and setSelection calls neither mark the tab dirty nor trigger
	 * revalidation.
	 */
	private boolean initializing;
	private Button browseVariables;
	private Button browseFileSystem;
	private Button browseWorkspace;
	/**
	 * Created in the constructor and owned by this tab; dispose releases it.
	 */
	private Image image;
	/**
	 * One instance serves every control, routing FocusIn to handleFocusEvent and FocusOut to
	 * clearing the message.
	 */
	private Listener focusListener = new FocusListener();
	/**
	 * Set only by isValid and handed by validateTab to the base isValid, so it stays null until
	 * isValid has run once.
	 */
	private ILaunchConfiguration launchConfig;
	
	public PerformanceABLLaunchConfigurationTab()
	{
		// The image is created here rather than borrowed from a shared registry, which is why
		// dispose must free it.
		image = SharedImages.getImageDescriptor("icons/16/launch_perform.gif").createImage(); //$NON-NLS-1$
	}
	
	/**
	 * Translates focus changes into dialog messages: focus gained shows the widget's description,
	 * and focus lost clears it and revalidates.
	 */
	private class FocusListener implements Listener
	{
		@Override
		public void handleEvent(Event event)
		{
			switch (event.type)
			{
				case SWT.FocusIn:
					handleFocusEvent(event);
					break;
					
				case SWT.FocusOut:
					// Clearing the description before the dialog refresh leaves only whatever
					// validateTab sets during updateLaunchConfigurationDialog.
					setMessage(null);
					updateLaunchConfigurationDialog();
					break;
			}
		}
	}
	
	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent)
	{
		// Two columns: sections that span both take the full width, while the record access and
		// Rcode cache groups, which have no span, sit side by side in one row.
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		// The composite itself also clears the message when it loses focus.
		comp.addListener(SWT.FocusOut, focusListener);
		
		useDefaults = new Button(comp, SWT.CHECK);
		useDefaults.setText(Messages.PerformanceABLLaunchConfigurationTab_UseDefaultsLabel);
		useDefaults.addListener(SWT.FocusIn, focusListener);
		useDefaults.addListener(SWT.FocusOut, focusListener);
		useDefaults.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Guarded by initializing like every listener here. The new check state is
				// inverted into the enabled state of all other controls, and the dialog is
				// refreshed so validation follows the new mode.
				if (!initializing)
				{
					updateEnablement(!useDefaults.getSelection());
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		// Spans both columns so the check box has its own row above the temp directory group.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		useDefaults.setLayoutData(gd);
		
		// temp directory
		createTempDirComposite(comp);
		
		// The hard-limit flag is stored under the startup key namespace, not the performance one;
		// see initializeFrom and performApply.
		useHardLimit = new Button(comp, SWT.CHECK);
		useHardLimit.setText(Messages.PerformanceABLLaunchConfigurationTab_HardLimitLabel);
		useHardLimit.addListener(SWT.FocusIn, focusListener);
		useHardLimit.addListener(SWT.FocusOut, focusListener);
		gd = new GridData();
		gd.horizontalSpan = 2;
		useHardLimit.setLayoutData(gd);
		useHardLimit.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		// memory caches
		createMemoryCachesComposite(comp);
		
		// record access
		createTempTablePerfComposite(comp);
		
		// rcode cache 
		createRcodeCacheComposite(comp);
		
		// Ties the tab's composite to a help context id so the workbench help system can show
		// tab-specific help.
		PlatformUI.getWorkbench()
		          .getHelpSystem()
		          .setHelp(comp, "com.daltelin.pdt.text.launchperformancetab");  //$NON-NLS-1$
		
		// Registers the composite as this tab's control; the tab framework reads it back to show
		// the tab.
		setControl(comp);
	}
	
	/**
	 * Compares the event's widget with each field in turn and picks its description text. A widget
	 * matching none of them leaves msg null, which clears the message. The dialog is then asked to
	 * redraw its message area immediately, not at the next full update.
	 */
	public void handleFocusEvent(Event event)
	{
		String msg = null;
		
		if (event.widget.equals(useDefaults))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_usedefaults_description;
		}
		else if (event.widget.equals(tempDirectory))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_tempdirectory_description;
		}
		else if (event.widget.equals(useHardLimit))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_usehardlimit_description;
		}
		else if (event.widget.equals(schemaFieldCacheSize))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_schemafieldcachesize_description;
		}
		else if (event.widget.equals(recordBufferSize))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_recordbuffersize_description;
		}
		else if (event.widget.equals(stackSize))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_stacksize_description;
		}
		else if (event.widget.equals(localBufferSize))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_localbuffersize_description;
		}
		else if (event.widget.equals(directorySize))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_directorysize;
		}
		else if (event.widget.equals(stashBlocks))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_stashblocks_description;
		}
		else if (event.widget.equals(ttBufferCount))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_ttbuffercount_description;
		}
		else if (event.widget.equals(speedSortBlockSize))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_speedsortblocksize_description;
		}
		else if (event.widget.equals(mergeStreams))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_mergestreams_description;
		}
		else if (event.widget.equals(asyncQueueSize))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_asyncqueuesize_description;
		}
		else if (event.widget.equals(maximumMemory))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_maximummemory_description;
		}
		else if (event.widget.equals(prolibMemory))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_prolibmemory_description;
		}
		else if (event.widget.equals(prolibSwap))
		{
			msg = Messages.PerformanceABLLaunchConfigurationTab_prolibswap_description;
		}
		
		// A null message here clears any description left from the previously focused field.
		setMessage(msg);
		getLaunchConfigurationDialog().updateMessage();
	}
	
	/**
	 * Builds the Rcode cache group: a maximum memory row, then two check boxes, each spanning both
	 * columns of the group.
	 */
	protected void createRcodeCacheComposite(Composite parent)
	{
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.PerformanceABLLaunchConfigurationTab_RCodeCacheTitle);
		comp.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Keeps the group at the top of its row instead of the default vertical centering when the
		// neighbouring record access group is taller.
		gd.verticalAlignment = GridData.BEGINNING;
		comp.setLayoutData(gd);
		
		Label l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_MaxMemoryLabel);
		maximumMemory = makeIntegerField(comp);
		maximumMemory.addListener(SWT.FocusIn, focusListener);
		// Typing in the field marks the tab dirty and revalidates at once, so an out-of-range
		// value shows an error before the field loses focus.
		maximumMemory.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		gd = new GridData();
		// A fixed width hint keeps all numeric fields the same size regardless of their content.
		gd.widthHint = 70;
		maximumMemory.setLayoutData(gd);
		
		// Spans both columns so the check box sits on its own row below the maximum memory field.
		prolibMemory = new Button(comp, SWT.CHECK);
		prolibMemory.setText(Messages.PerformanceABLLaunchConfigurationTab_ProlibMemoryLabel);
		prolibMemory.addListener(SWT.FocusIn, focusListener);
		prolibMemory.addListener(SWT.FocusOut, focusListener);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		prolibMemory.setLayoutData(gd);
		prolibMemory.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		prolibSwap = new Button(comp, SWT.CHECK);
		prolibSwap.setText(Messages.PerformanceABLLaunchConfigurationTab_ProlibSwapLabel);
		prolibSwap.addListener(SWT.FocusIn, focusListener);
		prolibSwap.addListener(SWT.FocusOut, focusListener);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		prolibSwap.setLayoutData(gd);
		prolibSwap.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
				
			}
		});
	}
	
	/**
	 * Four columns hold two label-field pairs per row, so the six fields fill three rows in
	 * creation order: schema field cache and local buffer, then record buffer and directory, then
	 * stack and stash.
	 */
	protected void createMemoryCachesComposite(Composite parent)
	{
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.PerformanceABLLaunchConfigurationTab_MemoryCachesTitle);
		GridLayout gl = new GridLayout(4, false);
		// Wider spacing separates the first pair from the second on each row.
		gl.horizontalSpacing = 15;
		comp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Spans both columns of the tab so this group takes the full width below the hard-limit
		// box.
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		comp.setLayoutData(gd);
		
		Label l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_SchemaFieldCacheSizeLabel);
		
		schemaFieldCacheSize = makeIntegerField(comp);
		schemaFieldCacheSize.addListener(SWT.FocusIn, focusListener);
		schemaFieldCacheSize.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		gd = new GridData();
		gd.widthHint = 70;
		schemaFieldCacheSize.setLayoutData(gd);
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_LocalBufferSizeLabel);
		localBufferSize = makeIntegerField(comp);
		localBufferSize.addListener(SWT.FocusIn, focusListener);
		localBufferSize.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		gd = new GridData();
		gd.widthHint = 70;
		localBufferSize.setLayoutData(gd);
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_RecordBufferSizeLabel);
		recordBufferSize = makeIntegerField(comp);
		recordBufferSize.addListener(SWT.FocusIn, focusListener);
		recordBufferSize.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		gd = new GridData();
		gd.widthHint = 70;
		recordBufferSize.setLayoutData(gd);
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_DirectorySizeLabel);
		directorySize = makeIntegerField(comp);
		directorySize.addListener(SWT.FocusIn, focusListener);
		directorySize.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		gd = new GridData();
		gd.widthHint = 70;
		directorySize.setLayoutData(gd);
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_StackSizeLabel);
		stackSize = makeIntegerField(comp);
		stackSize.addListener(SWT.FocusIn, focusListener);
		stackSize.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		gd = new GridData();
		gd.widthHint = 70;
		stackSize.setLayoutData(gd);
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_StashBlocksLabel);
		stashBlocks = makeIntegerField(comp);
		stashBlocks.addListener(SWT.FocusIn, focusListener);
		stashBlocks.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		gd = new GridData();
		gd.widthHint = 70;
		stashBlocks.setLayoutData(gd);
	}
	
	/**
	 * Two columns, one label-field pair per row, giving four rows: temp-table buffer pool, speed
	 * sort block size, merge streams and async queue size.
	 */
	protected void createTempTablePerfComposite(Composite parent)
	{
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.PerformanceABLLaunchConfigurationTab_RecordAccessLAbel);
		comp.setLayout(new GridLayout(2, false));
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gd);
		
		Label l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_TempTableBufferPoolSizeLabel);
		ttBufferCount = makeIntegerField(comp);
		ttBufferCount.addListener(SWT.FocusIn, focusListener);
		ttBufferCount.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		gd = new GridData();
		gd.widthHint = 70;
		ttBufferCount.setLayoutData(gd);
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_SpeedSortBlockSizeLabel);
		speedSortBlockSize = makeIntegerField(comp);
		speedSortBlockSize.addListener(SWT.FocusIn, focusListener);
		speedSortBlockSize.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		gd = new GridData();
		gd.widthHint = 70;
		speedSortBlockSize.setLayoutData(gd);
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_SpeedSortMergStreamsLabel);
		mergeStreams = makeIntegerField(comp);
		mergeStreams.addListener(SWT.FocusIn, focusListener);
		mergeStreams.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		gd = new GridData();
		gd.widthHint = 70;
		mergeStreams.setLayoutData(gd);
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.PerformanceABLLaunchConfigurationTab_AsyncQueueSizeLabel);
		asyncQueueSize = makeIntegerField(comp);
		asyncQueueSize.addListener(SWT.FocusIn, focusListener);
		asyncQueueSize.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		gd = new GridData();
		gd.widthHint = 70;
		asyncQueueSize.setLayoutData(gd);
	}
	
	/**
	 * Lays out the directory text across the group, with a row beneath it in which an empty label
	 * fills the left cell and a right-aligned composite holds the workspace, file system and
	 * variables buttons.
	 */
	protected void createTempDirComposite(Composite parent)
	{
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.PerformanceABLLaunchConfigurationTab_TempFilesDirectoryTitle);
		comp.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		comp.setLayoutData(gd);
		
		tempDirectory = new Text(comp, SWT.BORDER);
		tempDirectory.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tempDirectory.addListener(SWT.FocusIn, focusListener);
		tempDirectory.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				if (!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		// Replaces the layout data set when the text was created with one spanning both columns of
		// the group.
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		tempDirectory.setLayoutData(gd);
		
		// buttons
		Composite tempComp = new Composite(comp, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		tempComp.setLayout(gl);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		tempComp.setLayoutData(gd);
		
		// Placeholder that occupies the left column so the button composite lands in the right
		// column.
		new Label(tempComp, SWT.CHECK);
		
		Composite buttonComp = new Composite(tempComp, SWT.NONE);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		buttonComp.setLayout(gl);
		GridData bgd = new GridData(GridData.FILL_HORIZONTAL);
		// END alignment pushes the three buttons to the right edge of the row.
		bgd.horizontalAlignment = GridData.END;
		buttonComp.setLayoutData(bgd);
		
		browseWorkspace = new Button(buttonComp, SWT.PUSH);
		browseWorkspace.setText(Messages.PerformanceABLLaunchConfigurationTab_WorkspaceButtonLabel);
		browseWorkspace.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The current text is passed as the starting point, and only a non-null result
				// replaces it. setText fires the modify listener, so the tab becomes dirty and is
				// revalidated.
				String result = openFolderDialog(tempDirectory.getText(), Messages.PerformanceABLLaunchConfigurationTab_TempFilesDirectorySelectionTitle);
				if (result != null)
				{
					tempDirectory.setText(result);
				}
			}
		});
		browseFileSystem = new Button(buttonComp, SWT.PUSH);
		browseFileSystem.setText(Messages.PerformanceABLLaunchConfigurationTab_FileSystemButtonLabel);
		browseFileSystem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Same as the workspace button but with the file-system directory dialog; only a
				// non-null result replaces the text.
				String result = openDirectoryDialog(tempDirectory.getText(), Messages.PerformanceABLLaunchConfigurationTab_TempFilesDirectorySelectionTitle);
				if (result != null)
				{
					tempDirectory.setText(result);
				}
			}
		});
		browseVariables = new Button(buttonComp, SWT.PUSH);
		browseVariables.setText(Messages.PerformanceABLLaunchConfigurationTab_VariablesButtonLabel);
		browseVariables.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				String result = openVariablesDialog();
				if (result != null)
				{
					// insert works at the caret, replacing any selection, so a variable expression
					// can be combined with text already typed rather than overwriting the whole
					// path.
					tempDirectory.insert(result);
				}
			}
		});
	}
	
	@Override
	public String getName()
	{
		// Title shown on the tab in the launch configuration dialog.
		return Messages.PerformanceABLLaunchConfigurationTab_TabTitle;
	}
	
	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		// Set before any widget is touched so the modify and selection listeners fired by the
		// calls below do nothing.
		initializing = true;
		// Stays true when the attribute is missing or the read fails, so a new configuration
		// starts with defaults on.
		boolean defaults = true;
		try
		{
			defaults = configuration.getAttribute("abl.performance.USE_DEFALTS", true); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		
		// Enablement mirrors the check box: defaults on disables every other control.
		useDefaults.setSelection(defaults);
		updateEnablement(!defaults);
		
		String tempDir = null;
		try
		{
			tempDir = configuration.getAttribute("abl.performance.TEMP_DIRECTORY", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		// A null temp directory is shown as empty text.
		if (tempDir != null)
			tempDirectory.setText(tempDir);
		else
			tempDirectory.setText(""); //$NON-NLS-1$
			
		boolean hardlimit = false;
		try
		{
			// Read from the startup key namespace; the default false leaves the box unchecked.
			hardlimit = configuration.getAttribute("abl.startup.USE_HARD_LIMIT", false); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		useHardLimit.setSelection(hardlimit);
		
		// Each integer attribute defaults to -1 when missing or unreadable, and only values of
		// zero or more are shown. For example, a stored 500 appears as "500", while no attribute
		// or -1 appears as "".
		int asyncQueueSize = -1;
		try
		{
			asyncQueueSize = configuration.getAttribute("abl.performance.ASYNC_QUEUE_SIZE", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (asyncQueueSize > -1)
		{
			// this. is needed because the local variable of the same name shadows the field.
			this.asyncQueueSize.setText(String.valueOf(asyncQueueSize));
		}
		else
			this.asyncQueueSize.setText(""); //$NON-NLS-1$
			
		int bufferCount = -1;
		try
		{
			bufferCount = configuration.getAttribute("abl.performance.TT_BUFFER_POOL", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (bufferCount > -1)
		{
			ttBufferCount.setText(String.valueOf(bufferCount));
		}
		else
			ttBufferCount.setText(""); //$NON-NLS-1$
			
		int directorySize = -1;
		try
		{
			directorySize = configuration.getAttribute("abl.performance.DIRECTORY_SIZE", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (directorySize > -1)
		{
			this.directorySize.setText(String.valueOf(directorySize));
		}
		else
			this.directorySize.setText(""); //$NON-NLS-1$
			
		int fieldCacheSize = -1;
		try
		{
			fieldCacheSize = configuration.getAttribute("abl.performance.FIELD_CACHE_SIZE", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (fieldCacheSize > -1)
		{
			schemaFieldCacheSize.setText(String.valueOf(fieldCacheSize));
		}
		else
			schemaFieldCacheSize.setText(""); //$NON-NLS-1$
			
		int localBufferSize = -1;
		try
		{
			localBufferSize = configuration.getAttribute("abl.performance.LOCAL_BUFFER_SIZE", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (localBufferSize > -1)
		{
			this.localBufferSize.setText(String.valueOf(localBufferSize));
		}
		else
			this.localBufferSize.setText(""); //$NON-NLS-1$
			
		int maximumMemory = -1;
		try
		{
			maximumMemory = configuration.getAttribute("abl.performance.MAXIMUM_MEMORY", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (maximumMemory > -1)
		{
			this.maximumMemory.setText(String.valueOf(maximumMemory));
		}
		else
			this.maximumMemory.setText(""); //$NON-NLS-1$
			
		int recordBufferSize = -1;
		try
		{
			recordBufferSize = configuration.getAttribute("abl.performance.RECORD_BUFFER_SIZE", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (recordBufferSize > -1)
		{
			this.recordBufferSize.setText(String.valueOf(recordBufferSize));
		}
		else
			this.recordBufferSize.setText(""); //$NON-NLS-1$
			
		int stackSize = -1;
		try
		{
			stackSize = configuration.getAttribute("abl.performance.STACK_SIZE", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (stackSize > -1)
		{
			this.stackSize.setText(String.valueOf(stackSize));
		}
		else
			this.stackSize.setText(""); //$NON-NLS-1$
			
		int stashSize = -1;
		try
		{
			stashSize = configuration.getAttribute("abl.performance.STASH_AREA", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (stashSize > -1)
		{
			stashBlocks.setText(String.valueOf(stashSize));
		}
		else
			stashBlocks.setText(""); //$NON-NLS-1$
			
		int speedSort = -1;
		try
		{
			speedSort = configuration.getAttribute("abl.performance.SPEED_SORT", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (speedSort > -1)
		{
			speedSortBlockSize.setText(String.valueOf(speedSort));
		}
		else
			speedSortBlockSize.setText(""); //$NON-NLS-1$
			
		int mergeNumber = -1;
		try
		{
			mergeNumber = configuration.getAttribute("abl.performance.MERGE_NUMBER", -1); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		if (mergeNumber > -1)
		{
			mergeStreams.setText(String.valueOf(mergeNumber));
		}
		else
			mergeStreams.setText(""); //$NON-NLS-1$
			
		// The two prolib check boxes default to unchecked when their attributes are missing or
		// cannot be read.
		boolean pls = false;
		try
		{
			pls = configuration.getAttribute("abl.performance.PROLIB_SWAP", false); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		prolibSwap.setSelection(pls);
		boolean plm = false;
		try
		{
			plm = configuration.getAttribute("abl.performance.PROLIB_MEMORY", false); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		prolibMemory.setSelection(plm);
		
		// Cleared after every widget is filled so the loaded state counts as clean. initializing
		// is reset last so later user edits mark the tab dirty again.
		setDirty(false);
		initializing = false;
	}
	
	/**
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		// Writes nothing unless an edit has dirtied the tab. Passing null for an attribute removes
		// it from the working copy, so blank fields and unchecked boxes leave no attribute, and
		// initializeFrom then falls back to its defaults.
		if (isDirty())
		{
			// Only false is ever stored. When the box is checked the attribute is removed, and
			// initializeFrom reads the missing attribute as true, giving the same result.
			if (!useDefaults.getSelection())
			{
				configuration.setAttribute("abl.performance.USE_DEFALTS", useDefaults.getSelection()); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.USE_DEFALTS", (String) null); //$NON-NLS-1$
				
			// The blank test uses trimmed text, but the untrimmed text is what gets stored.
			if (tempDirectory.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.TEMP_DIRECTORY", tempDirectory.getText()); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.TEMP_DIRECTORY", (String) null); //$NON-NLS-1$
				
			// Stored only as true; an unchecked box removes the attribute, which initializeFrom
			// reads back as false.
			if (useHardLimit.getSelection())
			{
				configuration.setAttribute("abl.startup.USE_HARD_LIMIT", useHardLimit.getSelection()); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.startup.USE_HARD_LIMIT", (String) null); //$NON-NLS-1$
				
			// Non-blank text is parsed and stored as an int, so "256" becomes the integer 256;
			// blank text removes the attribute, which initializeFrom later reads as -1 and shows
			// empty.
			if (asyncQueueSize.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.ASYNC_QUEUE_SIZE", Integer.parseInt(asyncQueueSize.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.ASYNC_QUEUE_SIZE", (String) null); //$NON-NLS-1$
				
			if (ttBufferCount.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.TT_BUFFER_POOL", Integer.parseInt(ttBufferCount.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.TT_BUFFER_POOL", (String) null); //$NON-NLS-1$
				
			if (directorySize.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.DIRECTORY_SIZE", Integer.parseInt(directorySize.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.DIRECTORY_SIZE", (String) null); //$NON-NLS-1$
				
			if (schemaFieldCacheSize.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.FIELD_CACHE_SIZE", Integer.parseInt(schemaFieldCacheSize.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.FIELD_CACHE_SIZE", (String) null); //$NON-NLS-1$
				
			if (localBufferSize.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.LOCAL_BUFFER_SIZE", Integer.parseInt(localBufferSize.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.LOCAL_BUFFER_SIZE", (String) null); //$NON-NLS-1$
				
			if (maximumMemory.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.MAXIMUM_MEMORY", Integer.parseInt(maximumMemory.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.MAXIMUM_MEMORY", (String) null); //$NON-NLS-1$
				
			if (recordBufferSize.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.RECORD_BUFFER_SIZE", Integer.parseInt(recordBufferSize.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.RECORD_BUFFER_SIZE", (String) null); //$NON-NLS-1$
				
			// Like the hard-limit flag, each prolib box is stored only when checked and removed
			// otherwise.
			if (prolibMemory.getSelection())
			{
				configuration.setAttribute("abl.performance.PROLIB_MEMORY", prolibMemory.getSelection()); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.PROLIB_MEMORY", (String) null); //$NON-NLS-1$
				
			if (prolibSwap.getSelection())
			{
				configuration.setAttribute("abl.performance.PROLIB_SWAP", prolibSwap.getSelection()); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.PROLIB_SWAP", (String) null); //$NON-NLS-1$
				
			if (stackSize.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.STACK_SIZE", Integer.parseInt(stackSize.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.STACK_SIZE", (String) null); //$NON-NLS-1$
				
			if (stashBlocks.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.STASH_AREA", Integer.parseInt(stashBlocks.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.STASH_AREA", (String) null); //$NON-NLS-1$
				
			if (speedSortBlockSize.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.SPEED_SORT", Integer.parseInt(speedSortBlockSize.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.SPEED_SORT", (String) null); //$NON-NLS-1$
				
			if (mergeStreams.getText().trim().length() > 0)
			{
				configuration.setAttribute("abl.performance.MERGE_NUMBER", Integer.parseInt(mergeStreams.getText())); //$NON-NLS-1$
			}
			else
				configuration.setAttribute("abl.performance.MERGE_NUMBER", (String) null); //$NON-NLS-1$
			// Marks the tab clean after writing, so another apply without edits writes nothing.
			setDirty(false);
		}
	}
	
	/**
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
	}
	
	@Override
	protected void updateLaunchConfigurationDialog()
	{
		// Runs validation before the base refresh so the dialog picks up the error message this
		// tab has just set or cleared.
		validateTab();
		super.updateLaunchConfigurationDialog();
	}
	
	private void validateTab()
	{
		// Checks the base tab first using the configuration last given to isValid. Only when that
		// passes and defaults are off are this tab's own fields checked.
		boolean ok = super.isValid(launchConfig);
		if (ok)
		{
			boolean useDefaults = true;
			// A missing or disposed check box counts as defaults on, which skips every field
			// check. This covers validateTab running before createControl or after the widgets are
			// gone.
			if (this.useDefaults != null && !this.useDefaults.isDisposed())
				useDefaults = this.useDefaults.getSelection();
			if (!useDefaults)
			{
				String tempDirectory = null;
				if (this.tempDirectory != null && !this.tempDirectory.isDisposed())
					tempDirectory = this.tempDirectory.getText();
				if (tempDirectory != null && tempDirectory.trim().length() > 0)
				{
					String tempSubst = null;
					try
					{
						// Expands variable references in the path. The false argument means
						// undefined variables are not reported as errors.
						tempSubst = VariablesPlugin.getDefault()
						                           .getStringVariableManager()
						                           .performStringSubstitution(tempDirectory.trim(), false);
					}
					catch (CoreException e)
					{
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
					}
					
					// fall back to the raw text when variable substitution failed
					IPath tempPath = new Path(tempSubst != null ? tempSubst : tempDirectory.trim());
					// The substituted path must exist and must be a directory. The first failure
					// sets the error message and returns, skipping the clearing at the end.
					if (!tempPath.toFile().exists())
					{
						// The message quotes the trimmed text as typed, not the substituted path.
						setErrorMessage(MessageFormat.format(Messages.PerformanceABLLaunchConfigurationTab_TempFilesDirectoryNotExistError, tempDirectory.trim()));
						return;
					}
					if (!tempPath.toFile().isDirectory())
					{
						setErrorMessage(MessageFormat.format(Messages.PerformanceABLLaunchConfigurationTab_TempFilesDirectoryNotDirectoryError, tempDirectory.trim()));
						return;
					}
				}
				
				// Fields are checked in this fixed order, which differs from their layout order.
				// Each empty field passes -1 to validateInterField along with its label and the
				// bounds listed here, and the first field that fails ends validation with its
				// error left in place. Bounds are: record buffer 120 to 32000, stack 9 to
				// 52428781, local buffer 1 to Integer.MAX_VALUE, directory 5 to 500, stash 1 to
				// 31, buffer pool 10 to 50000, sort block 1 to 31, merge 1 to 32, async queue 1 to
				// Integer.MAX_VALUE, maximum memory 1 to 65534.
				int recordBuffer = -1;
				if (recordBufferSize != null && !recordBufferSize.isDisposed() && !recordBufferSize.getText().isEmpty())
					recordBuffer = Integer.parseInt(recordBufferSize.getText());
				// For example, text "100" is passed with minimum 120 and maximum 32000.
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_RecordBufferSizeLabel, recordBuffer, 120, 32000))
					return;
					
				int stack = -1;
				if (stackSize != null && !stackSize.isDisposed() && !stackSize.getText().isEmpty())
					stack = Integer.parseInt(stackSize.getText());
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_StackSizeLabel, stack, 9, 52428781))
					return;
					
				int localBuffer = -1;
				if (localBufferSize != null && !localBufferSize.isDisposed() && !localBufferSize.getText().isEmpty())
					localBuffer = Integer.parseInt(localBufferSize.getText());
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_LocalBufferSizeLabel, localBuffer, 1, Integer.MAX_VALUE))
					return;
					
				int directory = -1;
				if (directorySize != null && !directorySize.isDisposed() && !directorySize.getText().isEmpty())
					directory = Integer.parseInt(directorySize.getText());
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_DirectorySizeLabel, directory, 5, 500))
					return;
					
				int stash = -1;
				if (stashBlocks != null && !stashBlocks.isDisposed() && !stashBlocks.getText().isEmpty())
					stash = Integer.parseInt(stashBlocks.getText());
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_StashBlocksLabel, stash, 1, 31))
					return;
					
				int bufferPool = -1;
				if (ttBufferCount != null && !ttBufferCount.isDisposed() && !ttBufferCount.getText().isEmpty())
					bufferPool = Integer.parseInt(ttBufferCount.getText());
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_TempTableBufferPoolSizeLabel, bufferPool, 10, 50000))
					return;
					
				int sortBlock = -1;
				if (speedSortBlockSize != null && !speedSortBlockSize.isDisposed() && !speedSortBlockSize.getText().isEmpty())
					sortBlock = Integer.parseInt(speedSortBlockSize.getText());
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_SpeedSortBlockSizeLabel, sortBlock, 1, 31))
					return;
					
				int merge = -1;
				if (mergeStreams != null && !mergeStreams.isDisposed() && !mergeStreams.getText().isEmpty())
					merge = Integer.parseInt(mergeStreams.getText());
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_SpeedSortMergStreamsLabel, merge, 1, 32))
					return;
					
				int asyncQueue = -1;
				if (asyncQueueSize != null && !asyncQueueSize.isDisposed() && !asyncQueueSize.getText().isEmpty())
					asyncQueue = Integer.parseInt(asyncQueueSize.getText());
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_AsyncQueueSizeLabel, asyncQueue, 1, Integer.MAX_VALUE))
					return;
					
				int maxMemory = -1;
				if (maximumMemory != null && !maximumMemory.isDisposed() && !maximumMemory.getText().isEmpty())
					maxMemory = Integer.parseInt(maximumMemory.getText());
				if (!validateInterField(Messages.PerformanceABLLaunchConfigurationTab_MaxMemoryLabel, maxMemory, 1, 65534))
					return;
			}
		}
		// Reached only when no check above returned early, which clears any error left by an
		// earlier validation.
		setErrorMessage(null);
	}
	
	/**
	 * Stores the configuration, which validateTab passes to the base isValid, runs validateTab and
	 * answers from the message it set, so a configuration just shown is checked too.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig)
	{
		// isValid runs before the widgets are rebuilt for a configuration, so storing it here
		// keeps validateTab's base check tied to the configuration being judged.
		this.launchConfig = launchConfig;
		validateTab();
		if (getErrorMessage() == null)
			return true;
		return false;
	}
	
	/**
	 * Switches every control except the useDefaults box itself, including the three browse
	 * buttons, so toggling that box can always undo its effect.
	 */
	public void updateEnablement(boolean enabled)
	{
		asyncQueueSize.setEnabled(enabled);
		speedSortBlockSize.setEnabled(enabled);
		mergeStreams.setEnabled(enabled);
		ttBufferCount.setEnabled(enabled);
		directorySize.setEnabled(enabled);
		schemaFieldCacheSize.setEnabled(enabled);
		useHardLimit.setEnabled(enabled);
		localBufferSize.setEnabled(enabled);
		maximumMemory.setEnabled(enabled);
		recordBufferSize.setEnabled(enabled);
		prolibMemory.setEnabled(enabled);
		prolibSwap.setEnabled(enabled);
		stackSize.setEnabled(enabled);
		stashBlocks.setEnabled(enabled);
		tempDirectory.setEnabled(enabled);
		browseFileSystem.setEnabled(enabled);
		browseVariables.setEnabled(enabled);
		browseWorkspace.setEnabled(enabled);
	}
	
	/**
	 * Returns the tab icon created in the constructor; it is null after dispose.
	 */
	public Image getImage()
	{
		return image;
	}
	
	@Override
	public void dispose()
	{
		// The base class is disposed first, then the image this tab created is released.
		super.dispose();
		// The guard and the reset to null let dispose run more than once without freeing the image
		// twice.
		if (image != null && !image.isDisposed())
		{
			image.dispose();
			image = null;
		}
	}
}
