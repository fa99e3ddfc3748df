/*
 * Builds a launch-configuration tab for client logging: an enable checkbox, a default logging
 * level, a log file count, a size threshold, clear and append options, a log file path, and a tree
 * of log entry types, each with a checked state and its own level. The entry-type tree is parsed
 * from an XML resource by a SAX handler, which uses a stack to nest entries. initializeFrom loads
 * the configuration into the widgets while the initializing flag keeps listeners from marking the
 * tab dirty. performApply writes the widgets back only when the tab is dirty. isValid checks the
 * stored attributes, and checks log levels against the in-memory tree and the combo.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.text.SharedImages;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoggingABLLaunchConfigurationTab extends AbstractABLLaunchConfigurationTab
{
	/**
	 * Resolved relative to this class's package by getResourceAsStream in getLogEntryTypes.
	 */
	private final static String LOG_ENTRY_FILE = "loglevels.xml";
	
	private CheckboxTreeViewer tree;
	private Button enableLogging;
	private Combo loggingLevelCombo;
	private Spinner logThreshold; 
	private Spinner logFileCount; 
	/**
	 * Root entries of the type tree. The same array is the viewer input, is changed in place by
	 * check and level edits, and is read by validateLogLevels and parseLogLevels. initializeFrom
	 * replaces it with a freshly parsed copy.
	 */
	private LogEntryType[] logTypes;
	private Text logFileName;
	private Button appendToLog;
	private Button clearLog;
	/**
	 * True only while initializeFrom pushes stored values into widgets; every modify and selection
	 * listener skips dirty marking while it is set.
	 */
	private boolean initializing;
	/**
	 * Assigned only by createConversionFileComposite.
	 */
	private Button btnLogFileBrowse;
	private Button browseWorkspace;
	private Button browseFileSystem;
	private Button browseVariables;
	
	/**
	 * Column property names; LogEntryCellModifier compares the edited property against these to
	 * tell the level column from the type column.
	 */
	private static final String TYPE_COLUMN = "type"; //$NON-NLS-1$
	private static final String LEVEL_COLUMN = "level"; //$NON-NLS-1$

	/**
	 * Represents a specific log entry type such as "Buffer Manager"
	 */
	private class LogEntryType implements Comparable<LogEntryType>
	{
		private final String entryType;
		/**
		 * -1 means no per-entry level, shown as the default name; a value n is displayed as
		 * LOG_LEVEL_NAMES[n + 1], so level 2 shows the fourth name.
		 */
		private int entryLevel;
		private boolean selected;
		private LogEntryType parent;
		/**
		 * Stays -1 when the XML entry has no minimum attribute; it is on the same scale as
		 * entryLevel, so validation compares them directly.
		 */
		private int minimumLogLevel = -1;
		/**
		 * Internal entries are hidden by the viewer filter but remain in the model, so lookup,
		 * validation and serialization still visit them.
		 */
		private boolean internal;
		/**
		 * Starts as an empty array rather than null, so recursive walks over children need no null
		 * check.
		 */
		private LogEntryType[] children;
		
		public LogEntryType(String entryType)
		{
			this.entryType = entryType;
			this.entryLevel = -1;
			this.selected = false;
			this.children = new LogEntryType[0];
		}
		
		public LogEntryType(String entryType, int minimumLogLevel)
		{
			this(entryType);
			this.minimumLogLevel = minimumLogLevel;
		}
		
		public LogEntryType(String entryType, LogEntryType[] children)
		{
			this(entryType);
			setChildren(children);
		}

		public LogEntryType(String entryType, LogEntryType[] children, int minimumLogLevel)
		{
			this(entryType, children);
			this.minimumLogLevel = minimumLogLevel;
		}
		
		public void setEntryLevel(int entryLevel)
		{
			this.entryLevel = entryLevel;
		}
		
		public LogEntryType[] getChildren()
		{
			return children;
		}
		
		/**
		 * Also sets each child's parent link, which the content provider's getParent returns; the
		 * XML handler calls this again for every added child, relinking all of them.
		 */
		public void setChildren(LogEntryType[] children)
		{
			this.children = children;
			for(LogEntryType type : children)
			{
				type.setParent(this);
			}
		}
		
		public int getEntryLevel()
		{
			return entryLevel;
		}
		
		public String getEntryType()
		{
			return entryType;
		}
		
		public boolean isSelected()
		{
			return this.selected;
		}
	
		public void setSelected(boolean selected)
		{
			this.selected = selected;
		}

		public LogEntryType getParent()
		{
			return parent;
		}

		public void setParent(LogEntryType parent)
		{
			this.parent = parent;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Log Entry Type (");
			sb.append(entryType);
			sb.append(":");
			sb.append(entryLevel);
			sb.append(":");
			sb.append(this.isSelected());
			sb.append(")");
			return sb.toString();
		}

		public int getMinimumLogLevel()
		{
			return minimumLogLevel;
		}

		/**
		 * Compares the argument's name against this one, so the natural order is descending by
		 * name; the viewer comparator swaps its arguments again, which yields ascending order in
		 * the tree.
		 */
		public int compareTo(LogEntryType o)
		{
			return o.getEntryType().compareTo(this.entryType);
		}

		
		public boolean isInternal()
		{
			return internal;
		}

		
		public void setInternal(boolean internal)
		{
			this.internal = internal;
		}
	}
	
	/**
	 * Order must match the cell editor array: column 0 is the type checkbox, column 1 the level
	 * combo.
	 */
	private static final String[] TREE_COLUMNS = { TYPE_COLUMN, LEVEL_COLUMN };
	/**
	 * Index 0 is the default entry. The LOGGING_LEVEL attribute stores the combo index as is,
	 * while per-entry levels store the index minus one, so the same name "n" is index n and entry
	 * level n - 1.
	 */
	private static final String[] LOG_LEVEL_NAMES = { 
		Messages.LoggingABLLaunchConfigurationTab_DefaultLogLevel,
		Messages.LoggingABLLaunchConfigurationTab_NoneLogLevel,
		Messages.LoggingABLLaunchConfigurationTab_ErrorLogLevel,
		Messages.LoggingABLLaunchConfigurationTab_BasicLogLevel,
		Messages.LoggingABLLaunchConfigurationTab_VerboseLogLevel,
		Messages.LoggingABLLaunchConfigurationTab_ExtendedLogLevel
		};
	
	/**
	 * Parses the XML once here so logTypes is already set when createControl uses it as tree
	 * input; the image it creates is released in dispose.
	 */
	public LoggingABLLaunchConfigurationTab()
	{
		logTypes = getLogEntryTypes();
		image = SharedImages.getImageDescriptor("icons/16/launch_logging.gif").createImage();
	}
	
	private Image image;
	
	/**
	 * Shared by most input widgets: focus-in shows that widget's description as the tab message,
	 * focus-out clears it.
	 */
	private Listener focusListener = new FocusListener();

	private class FocusListener implements Listener {
		public void handleEvent(Event event) {
			switch(event.type) {
			case SWT.FocusIn:
				handleFocusEvent(event);
				break;
			case SWT.FocusOut:
				// Clearing the message and refreshing the dialog removes the help text left by the
				// last focused widget.
				LoggingABLLaunchConfigurationTab.this.setMessage(null);
				LoggingABLLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
				break;
			default:
				break;
			}		
		}				
	}

	/*
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		// Two-column grid: the primary and secondary option groups sit side by side, while the log
		// file group and the tree span both columns.
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The container also clears the message when it loses focus.
		comp.addListener(SWT.FocusOut, focusListener);
		
		enableLogging = new Button(comp, SWT.CHECK);
		enableLogging.setText(Messages.LoggingABLLaunchConfigurationTab_EnableLoggingLabel);			
		enableLogging.addListener(SWT.FocusIn, focusListener);
		enableLogging.addListener(SWT.FocusOut, focusListener);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		enableLogging.setLayoutData(gd);		
		enableLogging.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// Ignores selection changes made while loading a configuration, so only user
				// clicks mark the tab dirty and toggle the other widgets.
				if(!initializing)
				{
					setDirty(true);
					setLoggingEnabled(enableLogging.getSelection());
					updateLaunchConfigurationDialog();
				}
			}			
		});
		
		// All widgets must exist before setLoggingEnabled or initializeFrom run, since both touch
		// every field without null checks; creation order is also the grid order.
		createPrimaryOptionsGroup(comp);
		
		createSecondaryOptionsGroup(comp);
		
		createLogFileComposite(comp);
		
		createLoggingLevelsTree(comp);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(comp, "com.daltelin.pdt.text.launchloggingtab");

		setControl(comp);				
	}
	
	

	/**
	 * Matches the focused widget against each field by identity; a widget with no match yields a
	 * null message, which clears any previous text.
	 */
	public void handleFocusEvent(Event event) {
		String msg = null;
		if(event.widget.equals(enableLogging)) {
			msg =  Messages.LoggingABLLaunchConfigurationTab_enablelogging_description;
		} else if(event.widget.equals(loggingLevelCombo)) {
			msg =  Messages.LoggingABLLaunchConfigurationTab_logginglevels_description;
		} else if(event.widget.equals(logThreshold)) {
			msg =  Messages.LoggingABLLaunchConfigurationTab_logthreshold_description;
		} else if(event.widget.equals(logFileCount)) {
			msg =  Messages.LoggingABLLaunchConfigurationTab_logfilecount_description;
		} else if(event.widget.equals(logFileName)) {
			msg =  Messages.LoggingABLLaunchConfigurationTab_logfilename_description;
		} else if(event.widget.equals(appendToLog)) {
			msg =  Messages.LoggingABLLaunchConfigurationTab_appendtolog_description;
		} else if(event.widget.equals(clearLog)) {
			msg =  Messages.LoggingABLLaunchConfigurationTab_clearlog_description;
		} else if(event.widget.equals(tree.getControl())) {
			msg =  Messages.LoggingABLLaunchConfigurationTab_logginglevelstree_description;
		}
		setMessage(msg);
		updateLaunchConfigurationDialog();
	}
	
	protected void createLoggingLevelsTree(Composite parent)
	{
		// SWT.CHECK is what gives each row the checkbox that CheckboxTreeViewer drives.
		Tree ttree = new Tree(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		ttree.setLayoutData(gd);
		ttree.setHeaderVisible(true);

		tree = new CheckboxTreeViewer(ttree);
		tree.getControl().addListener(SWT.FocusIn, focusListener);
		tree.getControl().addListener(SWT.FocusOut, focusListener);
		
		tree.setLabelProvider(new LoggingLabelProvider());
		tree.setContentProvider(new LoggingContentProvider());
		tree.setColumnProperties(TREE_COLUMNS);
		// -1 expands every level whenever the input is set, so nested entry types are visible
		// without manual expansion.
		tree.setAutoExpandLevel(-1);
		
		TreeColumn tc = new TreeColumn(ttree, SWT.NONE);
		tc.setText(Messages.LoggingABLLaunchConfigurationTab_LogEntryTypeColumnLabel);
		tc.setWidth(230);
		tc = new TreeColumn(ttree, SWT.NONE);
		tc.setText(Messages.LoggingABLLaunchConfigurationTab_LogEntryLevelColumnLabel);
		tc.setWidth(100);
		// The combo editor's value is an index into LOG_LEVEL_NAMES, which the cell modifier turns
		// into an entry level by subtracting one.
		ComboBoxCellEditor levelCellEditor = new ComboBoxCellEditor(ttree, LOG_LEVEL_NAMES);
		CheckboxCellEditor entryCellEditor = new CheckboxCellEditor(ttree);
		tree.setCellEditors(new CellEditor[] { entryCellEditor, levelCellEditor }); 
		tree.setCellModifier(new LogEntryCellModifier());
		// Copies the checkbox state into the model entry, because validation and parseLogLevels
		// read isSelected rather than the viewer's check state.
		tree.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				Object element = event.getElement();
				LogEntryType logType = (LogEntryType) element;
				logType.setSelected(event.getChecked());
				LoggingABLLaunchConfigurationTab.this.setDirty(true);
				updateLaunchConfigurationDialog();
			}			
		});
		
		// Swaps the arguments of the reversed natural order, so entries are sorted ascending by
		// type name, e.g. "Alpha" before "Beta".
		tree.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2)
			{
				LogEntryType le1 = (LogEntryType) e1;
				LogEntryType le2 = (LogEntryType) e2;
				return le2.compareTo(le1);
			}			
		});
		
		// Drops internal entries from the view; because the node itself is filtered, its children
		// are not shown either.
		tree.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				LogEntryType logType = (LogEntryType) element;
				return !logType.isInternal();
			}			
		});
		
		// The root array is the input; LoggingContentProvider.getElements casts it straight back
		// to an array.
		tree.setInput(logTypes);
	}
	
	protected void createConversionFileComposite(Composite parent)
	{
		// Builds a single row of label, text field and one browse button in three columns, and
		// assigns logFileName and btnLogFileBrowse.
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;		
		comp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		comp.setLayoutData(gd);
		Label l = new Label(comp, SWT.NONE);
		l.setText(Messages.LoggingABLLaunchConfigurationTab_LogFileLabel);
		logFileName = new Text(comp, SWT.BORDER);
		logFileName.addListener(SWT.FocusIn, focusListener);
		logFileName.addListener(SWT.FocusOut, focusListener);
		logFileName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		logFileName.addModifyListener(
			new ModifyListener() {		
				public void modifyText(ModifyEvent e)
				{
					if(!initializing)
					{
						LoggingABLLaunchConfigurationTab.this.setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}					
			}		
		);
		
		btnLogFileBrowse = new Button(comp, SWT.NONE);
		btnLogFileBrowse.setText(Messages.LoggingABLLaunchConfigurationTab_browselogfile_label);
		btnLogFileBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// A null result leaves the current text unchanged.
				String newLogFile = openFileDialog(logFileName.getText());
				if (newLogFile != null) {
					logFileName.setText(newLogFile);
				}
			}			
		});
	}
	
	/**
	 * A group with the log file text field above a right-aligned row of three browse buttons; it
	 * assigns logFileName, which the rest of the tab reads.
	 */
	public void createLogFileComposite(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.LoggingABLLaunchConfigurationTab_LogFileLabel);		
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;			
		gl.numColumns=1;			
		comp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		comp.setLayoutData(gd);
		logFileName = new Text(comp, SWT.BORDER);
		logFileName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Only focus-in is registered here, so the description appears on focus.
		logFileName.addListener(SWT.FocusIn, focusListener);
		logFileName.addModifyListener(
			new ModifyListener() {		
				public void modifyText(ModifyEvent e)
				{
					if(!initializing)
					{
						LoggingABLLaunchConfigurationTab.this.setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			}		
		);
		// Replaces the layout data set a few lines above with an equivalent fill-horizontal one.
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);		
		logFileName.setLayoutData(gd1);
		
		Composite buttonComp = new Composite(comp, SWT.NONE);
		GridLayout gl1 = new GridLayout(3, false);
		gl1.marginHeight = 0;
		gl1.marginWidth = 0;
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);		
		// Right-aligns the button row inside the full-width cell.
		gd2.horizontalAlignment = SWT.END;		
		buttonComp.setLayoutData(gd2);
		buttonComp.setLayout(gl1);

		browseWorkspace = new Button(buttonComp, SWT.PUSH);
		browseWorkspace.setText(Messages.MainABLLaunchConfigurationTab_WorkspaceButtonLabel);
		browseWorkspace
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// The current text is passed as the starting point of the workspace
						// resource dialog; a null result, as on cancel, changes nothing.
						String result = openResourceDialog(
								logFileName.getText(),
										"Log File Selection",
										"Log File Selection");
						if (result != null)
							logFileName.setText(result);
					}
				});
		
		browseFileSystem = new Button(buttonComp, SWT.PUSH);
		browseFileSystem.setText(Messages.MainABLLaunchConfigurationTab_FileSystemButtonLabel);
		browseFileSystem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String result = openFileDialog(
						logFileName.getText(), new String[]{ "*.*" }
				);
				if (result != null)
					logFileName.setText(result);
			}
		});
		
		browseVariables = new Button(buttonComp, SWT.PUSH);
		browseVariables.setText(Messages.MainABLLaunchConfigurationTab_VariablesButtonLabel);
		browseVariables.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Inserts the chosen variable expression at the caret instead of replacing the
				// text, so it can be combined with path text already typed.
				String result = openVariablesDialog();
				if (result != null)
					logFileName.insert(result);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}
	
	protected void createSecondaryOptionsGroup(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp.setLayout(gl);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.horizontalAlignment = SWT.CENTER;		
		comp.setLayoutData(gd);
		
		clearLog = new Button(comp, SWT.CHECK);
		clearLog.setText(Messages.LoggingABLLaunchConfigurationTab_ClearLogFilesLabel);
		clearLog.addListener(SWT.FocusIn, focusListener);
		clearLog.addListener(SWT.FocusOut, focusListener);
		clearLog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				if(!initializing)
				{
					setDirty(true);
					// Clear and append are exclusive: checking clear unchecks and disables append,
					// and unchecking it enables append again.
					if(clearLog.getSelection())
					{
						appendToLog.setSelection(false);
						appendToLog.setEnabled(false);
					}
					else
						appendToLog.setEnabled(true);						
					updateLaunchConfigurationDialog();
				}
			}			
		});
		
		appendToLog = new Button(comp, SWT.CHECK);
		appendToLog.setText(Messages.LoggingABLLaunchConfigurationTab_AppendToLogLabel);
		appendToLog.addListener(SWT.FocusIn, focusListener);
		appendToLog.addListener(SWT.FocusOut, focusListener);
		// Append only marks the tab dirty; its exclusivity with clear is enforced from the clear
		// side.
		appendToLog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				if(!initializing)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
	}

	protected void createPrimaryOptionsGroup(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp.setLayout(gl);
		
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		comp.setLayoutData(gd);
		
		Label l = new Label(comp, SWT.NONE);
		l.setText(Messages.LoggingABLLaunchConfigurationTab_LoggingLevelLabel);
		
		// Read-only, so its text is always one of LOG_LEVEL_NAMES; initializeFrom selects by
		// setting one of those names as text.
		loggingLevelCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		loggingLevelCombo.addListener(SWT.FocusIn, focusListener);
		loggingLevelCombo.addListener(SWT.FocusOut, focusListener);
		loggingLevelCombo.setItems(LOG_LEVEL_NAMES);
		// Fires on selection changes too, which is how a new default level marks the tab dirty.
		loggingLevelCombo.addModifyListener(
			new ModifyListener() {		
				public void modifyText(ModifyEvent e)
				{
					if(!initializing)
					{
						LoggingABLLaunchConfigurationTab.this.setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			}		
		);
		
		gd = new GridData();
		gd.widthHint = 50;
		loggingLevelCombo.setLayoutData(gd);
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.LoggingABLLaunchConfigurationTab_LoggingFileCountLabel);
	
		logFileCount = new Spinner(comp, SWT.BORDER);
		logFileCount.addListener(SWT.FocusIn, focusListener);
		logFileCount.addListener(SWT.FocusOut, focusListener);
		logFileCount.setMinimum(0);
		// Range 0..Short.MAX_VALUE, the same upper bound that isValid enforces on the stored
		// count.
		logFileCount.setMaximum(Short.MAX_VALUE);
		logFileCount.addModifyListener(
			new ModifyListener() {		
				public void modifyText(ModifyEvent e)
				{
					if(!initializing)
					{
						LoggingABLLaunchConfigurationTab.this.setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			}		
		);	
		
		gd = new GridData();
		gd.widthHint = 100;
		logFileCount.setLayoutData(gd);
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.LoggingABLLaunchConfigurationTab_LogginSizeThresholdLabel);		
		
		logThreshold = new Spinner(comp, SWT.BORDER);
		logThreshold.addListener(SWT.FocusIn, focusListener);
		logThreshold.addListener(SWT.FocusOut, focusListener);
		// The minimum of 500000 matches the lower bound isValid enforces; a smaller stored value
		// is raised to it when initializeFrom sets the selection, since Spinner clamps to its
		// range.
		logThreshold.setMinimum(500000);
		logThreshold.setMaximum(Integer.MAX_VALUE);
		logThreshold.addModifyListener(
			new ModifyListener() {		
				public void modifyText(ModifyEvent e)
				{
					if(!initializing)
					{
						LoggingABLLaunchConfigurationTab.this.setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			}		
		);
		gd = new GridData();
		gd.widthHint = 100;
		logThreshold.setLayoutData(gd);		
	}
	
	/**
	 * Enables or disables every logging widget except the enable checkbox itself; append is
	 * disabled when logging is off, and also while clear is checked.
	 */
	protected void setLoggingEnabled(boolean enabled)
	{
		tree.getTree().setEnabled(enabled);
		loggingLevelCombo.setEnabled(enabled);
		logFileCount.setEnabled(enabled);
		logThreshold.setEnabled(enabled);
		logFileName.setEnabled(enabled);
		if (enabled) {
			// Reapplies the clear/append exclusivity, because enabling everything would otherwise
			// re-enable append while clear is checked.
			if(clearLog.getSelection()) {
				appendToLog.setEnabled(false);
				appendToLog.setSelection(false);
			}		
			else {
				appendToLog.setEnabled(true);
			}
		}
		else {
			appendToLog.setEnabled(false);
		}
		clearLog.setEnabled(enabled);
		
		browseWorkspace.setEnabled(enabled);
		browseFileSystem.setEnabled(enabled);
		browseVariables.setEnabled(enabled);
	}
	
	public String getName()
	{
		return Messages.LoggingABLLaunchConfigurationTab_TabTitle;
	}
	
	/**
	 * Reads the stored attributes rather than the widgets and stops at the first failing rule with
	 * its error message set; a failed attribute read is logged and the given default is used. All
	 * checks apply only when logging is enabled.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig)
	{
		boolean ok = super.isValid(launchConfig);
		if(ok)
		{
			boolean enableLogging = false;
			try
			{
				enableLogging = launchConfig.getAttribute("abl.logging.LOGGING_ENABLED", false); //$NON-NLS-1$
			}
			catch (CoreException ce)
			{
				OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$
			}
			if(enableLogging)
			{
				int logFileCount = 0;
				try
				{
					logFileCount = launchConfig.getAttribute("abl.logging.FILE_COUNT", 0); //$NON-NLS-1$
				}
				catch(CoreException ce)
				{
					OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$										
				}
				
				// A count of 0 passes here; performApply removes the attribute for 0, so an unset
				// count also reads as 0. Examples: 0 passes, 1 fails, 2 passes, -3 fails.
				if(logFileCount == 1 || logFileCount < 0)
				{
					setErrorMessage(Messages.LoggingABLLaunchConfigurationTab_LogFileCountGT0Error);
					return false;
				}
				
				else if(logFileCount > Short.MAX_VALUE)
				{
					setErrorMessage(MessageFormat.format(Messages.LoggingABLLaunchConfigurationTab_LogFileCountLTError, 
								new Object[] { String.valueOf(Short.MAX_VALUE) }));
					return false;
				}
				
				int logThreshold = 0;
				try
				{
					logThreshold = launchConfig.getAttribute("abl.logging.LOGGING_THRESHOLD", 0); //$NON-NLS-1$
				}
				catch(CoreException ce)
				{
					OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$					
				}
				
				// An absent threshold reads as 0 and fails here with the 500000 bound in the
				// message.
				if(logThreshold < 500000)
				{
					setErrorMessage(MessageFormat.format(Messages.LoggingABLLaunchConfigurationTab_LogThresholdGTError, 
							new Object[] { String.valueOf(500000)}));
					return false;
				}
				
				String logFileName = null;
				try
				{
					logFileName = launchConfig.getAttribute("abl.logging.CLIENT_LOG", (String)null); //$NON-NLS-1$
				}
				catch(CoreException ce)
				{
					OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$										
				}
				
				// Blank or whitespace-only names are rejected before variable substitution is
				// tried.
				if(logFileName == null || logFileName.trim().length() == 0)
				{
					setErrorMessage(Messages.LoggingABLLaunchConfigurationTab_LogFileNotSpecifiedError);
					return false;
				}
				
				String filename = null;
				try {
					// Expands launch variables in the trimmed name; an unresolvable variable
					// throws, and its message becomes the tab's error.
					filename = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(logFileName.trim());
				}
				catch (CoreException ce) {
					OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$														
					setErrorMessage(ce.getMessage());
					return false;
				}

				// When substitution fails, the configuration is reported as invalid above.
				IPath filePath = new Path(filename);
				// An existing directory is rejected; the message shows the name as entered, not
				// the substituted path.
				if(filePath.toFile().exists() && filePath.toFile().isDirectory())
				{
					setErrorMessage(MessageFormat.format(Messages.LoggingABLLaunchConfigurationTab_LogFileNotFileError, 
								new Object[] { logFileName.trim()}));
					return false;
				}
				
				// A file that does not exist yet is accepted when its parent directory exists,
				// e.g. "logs/client.log" passes if "logs" exists.
				if(!filePath.toFile().exists())
				{
					IPath parentPath = filePath.removeLastSegments(1);
					if(!parentPath.toFile().exists())
					{
						setErrorMessage(MessageFormat.format(Messages.LoggingABLLaunchConfigurationTab_ParentPathNotExistError, 
								new Object[] { parentPath.toOSString()}));
						return false;
					}
				}
				
				// Log levels come last and are checked against the in-memory tree and the current
				// combo selection, not against stored attributes.
				boolean valid = validateLogLevels(this.logTypes);
				if(!valid)
					return false;
			}	
		}
		// Clears any earlier error on success, including when logging is disabled and no checks
		// ran.
		this.setErrorMessage(null);
		return true;
	}
	
	/**
	 * Walks the tree depth-first and returns false at the first selected entry whose effective
	 * level is below its minimum, after setting an error that names the minimum via
	 * LOG_LEVEL_NAMES[minimum + 1].
	 */
	protected boolean validateLogLevels(LogEntryType[] logTypes)
	{
		boolean valid = false;
		
		// The combo index is shifted by one, like per-entry levels, before it is compared with
		// entry minimum levels.
		int defaultLevel = loggingLevelCombo.getSelectionIndex() - 1;
		
		for(LogEntryType type : logTypes)
		{
			if(type.isSelected())
			{
				// An explicit entry level wins over the combo default; e.g. minimum 2 with entry
				// level 1 fails and reports LOG_LEVEL_NAMES[3].
				if(type.getEntryLevel() > -1)
				{
					if(type.getMinimumLogLevel() > type.getEntryLevel())
					{
						this.setErrorMessage(MessageFormat.format(Messages.LoggingABLLaunchConfigurationTab_MinimumLoggingLevelError, 
								new Object[] { type.getEntryType(), LoggingABLLaunchConfigurationTab.LOG_LEVEL_NAMES[type.getMinimumLogLevel() + 1] }));
						return false;
					}
				}
				else
				{
					// With no per-entry level set, a selected entry is checked against the combo's
					// default level instead. If the combo has no selection or shows the default
					// entry, the entry passes.
					if(defaultLevel > -1)
					{
						if(type.getMinimumLogLevel() > defaultLevel)
						{
							this.setErrorMessage(MessageFormat.format(Messages.LoggingABLLaunchConfigurationTab_MinimumLoggingLevelError, 
									new Object[] { type.getEntryType(), LoggingABLLaunchConfigurationTab.LOG_LEVEL_NAMES[type.getMinimumLogLevel() + 1] }));
							return false;
						}						
					}
				}
			}
			
			// Children are validated whether or not their parent is selected.
			valid = validateLogLevels(type.getChildren());
			if(!valid)
				return false;
		}
		
		return true;
	}
	
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		// Set before any widget is touched so the text and selection listeners triggered below do
		// not mark the tab dirty.
		initializing = true;
		
		// Rebuilding from the XML drops levels and selections left over from a previously shown
		// configuration.
		this.logTypes = getLogEntryTypes();
		
		boolean loggingEnabled = false;
		try
		{
			loggingEnabled = configuration.getAttribute("abl.logging.LOGGING_ENABLED", false); //$NON-NLS-1$
		}
		catch (CoreException ce)
		{
			OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$			
		}
		enableLogging.setSelection(loggingEnabled);
		// Runs before clear and append are loaded, so the append state it sets is based on the old
		// clear checkbox and is corrected further down.
		setLoggingEnabled(loggingEnabled);

		int defaultLogLevel = -1;
		try
		{
			defaultLogLevel = configuration.getAttribute("abl.logging.LOGGING_LEVEL", -1); //$NON-NLS-1$
		}
		catch(CoreException ce)
		{
			OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$				
		}
		
		// The stored level is a combo index; an absent value (-1) or one out of range falls back
		// to the default entry at index 0.
		if(defaultLogLevel > -1 && defaultLogLevel < LoggingABLLaunchConfigurationTab.LOG_LEVEL_NAMES.length)
			loggingLevelCombo.setText(LoggingABLLaunchConfigurationTab.LOG_LEVEL_NAMES[defaultLogLevel]);
		else
			loggingLevelCombo.setText(LoggingABLLaunchConfigurationTab.LOG_LEVEL_NAMES[0]);
		
		int loggingThresholdSize = 500000;
		try
		{
			loggingThresholdSize = configuration.getAttribute("abl.logging.LOGGING_THRESHOLD", 500000); //$NON-NLS-1$
		}
		catch(CoreException ce)
		{
			OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$						
		}
		logThreshold.setSelection(loggingThresholdSize);
		
		int loggingFileCount = 0;
		try
		{
			loggingFileCount = configuration.getAttribute("abl.logging.FILE_COUNT", 0); //$NON-NLS-1$
		}
		catch(CoreException ce)
		{
			OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$						
		}
		
		// Spinner clamps to 0..Short.MAX_VALUE.
		logFileCount.setSelection(loggingFileCount);
		
		List enabledTypes = new ArrayList();
		try
		{
			// Absent yields null, which skips restoring per-entry state.
			enabledTypes = configuration.getAttribute("logging.LOGGING_ENABLED_TYPES", (List)null); //$NON-NLS-1$
		}
		catch(CoreException ce)
		{
			OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$			
		}
		
		List<LogEntryType> checkedElements = new ArrayList<LogEntryType>();
		if(enabledTypes != null)
		{
			for(Object object : enabledTypes)
			{
				String type = (String)object;
				// Each stored string must split on colons into exactly type, level and selected;
				// strings with any other number of parts are skipped.
				String[] typelevel = type.split(":"); //$NON-NLS-1$
				if(typelevel.length == 3)
				{
					String logtype = typelevel[0];
					String loglevel = typelevel[1];
					String selected = typelevel[2];
					// Searches the whole tree, not just roots; types missing from the XML are
					// ignored.
					LogEntryType entry = findLogEntryType(logTypes, logtype);
					if(entry != null)
					{
						int level = -1;
						try
						{							
							// A non-numeric level leaves -1, i.e. the default level.
							level = Integer.parseInt(loglevel);
						}
						catch(NumberFormatException nfe)
						{
						}
						entry.setEntryLevel(level);						
						// Boolean.valueOf gives true only for "true" in any letter case; anything
						// else leaves the entry unchecked.
						entry.setSelected(Boolean.valueOf(selected));
						if(entry.isSelected())
							checkedElements.add(entry);
					}
				}				
			}
		}
		
		String clientLog = ""; //$NON-NLS-1$
		try
		{
			clientLog = configuration.getAttribute("abl.logging.CLIENT_LOG", (String)null); //$NON-NLS-1$
		}
		catch(CoreException ce)
		{
			OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$			
		}
		
		// A missing log name shows as an empty field.
		if(clientLog != null)
			logFileName.setText(clientLog);
		else
			logFileName.setText(""); //$NON-NLS-1$
		
		boolean clearL = true;
		try
		{
			clearL = configuration.getAttribute("abl.logging.CLEAR_LOG", false); //$NON-NLS-1$
		}
		catch(CoreException ce)
		{
			OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$			
		}
		clearLog.setSelection(clearL);
		
		// Enforces clear/append exclusivity from the loaded value, overriding what
		// setLoggingEnabled set above from the stale clear checkbox.
		if(clearL)
		{
			appendToLog.setEnabled(false);
			appendToLog.setSelection(false);
		}
		else
		{
			// Append is re-enabled only when logging is on; when off, setLoggingEnabled has
			// already disabled it.
			if(loggingEnabled)
				appendToLog.setEnabled(true);
			boolean appendLog = true;
			try
			{
				appendLog = configuration.getAttribute("abl.logging.APPEND_LOG", false); //$NON-NLS-1$
			}
			catch(CoreException ce)
			{
				OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$								
			}
			appendToLog.setSelection(appendLog);
		}
			
		// Redraw is suspended while the input is replaced and checks restored, and the finally
		// block turns it back on even if either call throws.
		tree.getTree().setRedraw(false);
		try
		{
			tree.setInput(logTypes);
			// Must follow setInput, since replacing the input resets every check state in the
			// viewer.
			tree.setCheckedElements(checkedElements.toArray());
		}
		finally
		{
			tree.getTree().setRedraw(true);
		}
		// Loading should not count as a user change, so the tab starts clean.
		setDirty(false);
		
		initializing = false;
	}

	/**
	 * Depth-first search that tests each entry before its children and returns the first name
	 * match, or null when no entry in the subtree matches.
	 */
	protected LogEntryType findLogEntryType(LogEntryType[] logTypes, String logType)
	{
		for(LogEntryType entryType : logTypes)
		{
			if(entryType.getEntryType().equals(logType))
				return entryType;
			
			LogEntryType childType = findLogEntryType(entryType.getChildren(), logType);
			if(childType != null)
				return childType;
		}

		return null;
	}
	
	/**
	 * Parses the XML resource with secure processing on and external DTD and schema access
	 * disabled. On a parse or I/O error the error is logged and whatever entries the handler built
	 * before the failure are returned.
	 */
	protected LogEntryType[] getLogEntryTypes()
	{
		InputStream input = LoggingABLLaunchConfigurationTab.class.getResourceAsStream(LOG_ENTRY_FILE);
		LogEntryLevelHandler handler = new LogEntryLevelHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true); //$NON-NLS-1$
			SAXParser saxParser = factory.newSAXParser();
			saxParser.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", ""); //$NON-NLS-1$
			saxParser.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", ""); //$NON-NLS-1$
			saxParser.parse(input, handler);
		}
		catch (ParserConfigurationException pce)
		{
			OECommonServicesPlugin.log(pce, "com.daltelin.pdt.text", Messages.LoggingABLLaunchConfigurationTab_ErrorReadingLogEntryData); //$NON-NLS-1$
		}
		catch (SAXException se)
		{
			OECommonServicesPlugin.log(se, "com.daltelin.pdt.text", Messages.LoggingABLLaunchConfigurationTab_ErrorReadingLogEntryData); //$NON-NLS-1$			
		}
		catch (IOException ioe)
		{
			OECommonServicesPlugin.log(ioe, "com.daltelin.pdt.text", Messages.LoggingABLLaunchConfigurationTab_ErrorReadingLogEntryData); //$NON-NLS-1$			
		}
		finally
		{
			// Closes the resource stream in every case; a failure to close is ignored.
			if(input != null)
				try { input.close(); } catch (IOException ioe) { }
		}
		return handler.getLogEntries();
	}
	
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		// Writes nothing unless a widget changed since the last load or apply.
		if(isDirty())
		{
			// Each option below is written when it has a non-default value and removed by setting
			// null otherwise, so a default option leaves no attribute behind. A blank name removes
			// the attribute, but a non-blank one is stored untrimmed.
			if(logFileName.getText().trim().length() > 0) {				
				configuration.setAttribute("abl.logging.CLIENT_LOG", logFileName.getText()); //$NON-NLS-1$
			}
			else 
				configuration.setAttribute("abl.logging.CLIENT_LOG", (String)null); //$NON-NLS-1$
			
			if(enableLogging.getSelection())
				configuration.setAttribute("abl.logging.LOGGING_ENABLED", enableLogging.getSelection()); //$NON-NLS-1$
			else
				configuration.setAttribute("abl.logging.LOGGING_ENABLED", (String)null); //$NON-NLS-1$
			
			if(logFileCount.getSelection() != 0)
				configuration.setAttribute("abl.logging.FILE_COUNT", logFileCount.getSelection()); //$NON-NLS-1$
			else
				configuration.setAttribute("abl.logging.FILE_COUNT", (String)null); //$NON-NLS-1$
			
			if(logThreshold.getSelection() > 0)
				configuration.setAttribute("abl.logging.LOGGING_THRESHOLD", logThreshold.getSelection()); //$NON-NLS-1$
			else
				configuration.setAttribute("abl.logging.LOGGING_THRESHOLD", (String)null); //$NON-NLS-1$
			
			if(appendToLog.getSelection())
				configuration.setAttribute("abl.logging.APPEND_LOG", appendToLog.getSelection()); //$NON-NLS-1$
			else
				configuration.setAttribute("abl.logging.APPEND_LOG", (String)null); //$NON-NLS-1$
			
			if(clearLog.getSelection())
				configuration.setAttribute("abl.logging.CLEAR_LOG", clearLog.getSelection()); //$NON-NLS-1$
			else
				configuration.setAttribute("abl.logging.CLEAR_LOG", (String)null); //$NON-NLS-1$

			// Index 0 (default) and -1 (no selection) remove the attribute, which initializeFrom
			// reads back as -1 and shows as the default entry.
			int logLevel = loggingLevelCombo.getSelectionIndex();
			if(logLevel > 0 && logLevel < LoggingABLLaunchConfigurationTab.LOG_LEVEL_NAMES.length)
				configuration.setAttribute("abl.logging.LOGGING_LEVEL", logLevel); //$NON-NLS-1$
			else
				configuration.setAttribute("abl.logging.LOGGING_LEVEL", (String)null); //$NON-NLS-1$
			
			// An empty list removes the attribute rather than storing an empty list.
			List<String> logLevels = parseLogLevels(logTypes);
			if(logLevels.size() > 0)
				configuration.setAttribute("logging.LOGGING_ENABLED_TYPES", logLevels); //$NON-NLS-1$
			else
				configuration.setAttribute("logging.LOGGING_ENABLED_TYPES", (List)null); //$NON-NLS-1$
			
			setDirty(false);
		}
	}
	
	/**
	 * Collects, depth-first with each parent before its children, an entry for every type that is
	 * checked or has an explicit level. initializeFrom later splits these strings on colons and
	 * requires exactly three parts, e.g. a checked entry at the default level is stored as its
	 * type name, a separator, "-1", ":" and "true".
	 */
	protected List<String> parseLogLevels(LogEntryType[] logTypes)
	{
		List<String> logLevels = new ArrayList<String>();
		
		for(LogEntryType type : logTypes)
		{
			if(type.isSelected() || type.getEntryLevel() > -1)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(type.getEntryType());
				sb.append(Messages.LoggingABLLaunchConfigurationTab_33);
				sb.append(type.getEntryLevel());
				sb.append(":");
				sb.append(type.isSelected());
				logLevels.add(sb.toString());
			}
			
			logLevels.addAll(parseLogLevels(type.getChildren()));
		}
		
		return logLevels;
	}
	
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		// Uses the default platform version unless the configuration already names one.
		String confVersion = CorePdtUtil.getDefaultProgressVersion();
		try
		{
			confVersion = configuration.getAttribute("abl.client.PROVERSION", CorePdtUtil.getDefaultProgressVersion()); //$NON-NLS-1$
		}
		catch(CoreException ce)
		{
			OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text"); //$NON-NLS-1$									
		}
		String clientLog = null;
		if (confVersion != null)
		{			
			Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(confVersion);
			// The default log goes to client.log under that version's work path; if the version is
			// not known, the workspace_loc variable expression for client.log is used instead.
			if(proversion != null) 
				clientLog = proversion.getWorkpath().append("client.log").toOSString(); //$NON-NLS-1$
		}		
		if(clientLog == null) 
			clientLog = VariablesPlugin.getDefault().getStringVariableManager().
					generateVariableExpression("workspace_loc", "client.log"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("abl.logging.CLIENT_LOG", clientLog); //$NON-NLS-1$
		// New configurations append to the log by default.
		configuration.setAttribute("abl.logging.APPEND_LOG", true); //$NON-NLS-1$
	}

	/**
	 * The viewer input is the root LogEntryType array, and each node supplies its own children and
	 * parent link.
	 */
	private class LoggingContentProvider implements ITreeContentProvider
	{
		public Object[] getChildren(Object parentElement)
		{
			return ((LogEntryType)parentElement).getChildren();
		}

		public Object getParent(Object element)
		{
			return ((LogEntryType)element).getParent();
		}

		public boolean hasChildren(Object element)
		{
			// True only for entries with at least one child, so leaf rows show no expand control.
			if(getChildren(element).length > 0)
				return true;
			return false;
		}

		public Object[] getElements(Object inputElement)
		{
			return (Object[])inputElement;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}		
	}
	
	private class LoggingLabelProvider
		extends LabelProvider
		implements ITableLabelProvider
	{
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public String getText(Object element)
		{
			LogEntryType entryType = (LogEntryType)element;
			return entryType.getEntryType();
		}
		
		/**
		 * Column 0 shows the type name and column 1 the level name, where level n maps to
		 * LOG_LEVEL_NAMES[n + 1] and -1 to the default name; e.g. level 0 shows the second name.
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			LogEntryType entryType = (LogEntryType)element;
			switch(columnIndex)
			{
			case 0:				
				return entryType.getEntryType();
			case 1:
				if(entryType.getEntryLevel() > -1 && entryType.getEntryLevel() < LoggingABLLaunchConfigurationTab.LOG_LEVEL_NAMES.length)
					return LoggingABLLaunchConfigurationTab.LOG_LEVEL_NAMES[entryType.getEntryLevel() + 1];
				return LoggingABLLaunchConfigurationTab.LOG_LEVEL_NAMES[0];
			case 2:
				return String.valueOf(entryType.isSelected());
			}
			
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Handles in-place edits; the tree's check listener, not this class, applies checkbox changes
	 * to the model.
	 */
	private class LogEntryCellModifier implements ICellModifier
	{
		public boolean canModify(Object element, String property)
		{
			return true;
		}

		public Object getValue(Object element, String property)
		{
			if(property.equals(LEVEL_COLUMN))
			{
				// Converts the entry level to a combo index, so -1 becomes 0, the default entry.
				return ((LogEntryType)element).getEntryLevel() + 1;
			}
			else if(property.equals(TYPE_COLUMN))
				return ((LogEntryType)element).isSelected();
			return null;
		}

		/**
		 * The element given by the viewer is a TreeItem, unwrapped through getData. A chosen index
		 * i becomes level i - 1, so picking the default entry (index 0) restores -1; unchanged
		 * levels leave the tab clean.
		 */
		public void modify(Object element, String property, Object value)
		{
			if(!initializing && property.equals(LEVEL_COLUMN))
			{				
				LogEntryType logType = (LogEntryType)((TreeItem)element).getData();
				Integer level = (Integer)value;
				int li = level.intValue() - 1;			
				if(li != logType.getEntryLevel())
				{
					logType.setEntryLevel(li);
					// Refreshing the entry makes the level column show the new name.
					tree.refresh(logType, true);
					LoggingABLLaunchConfigurationTab.this.setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		}
	}
	
	/**
	 * Turns each logentry element into a LogEntryType. The stack holds the currently open entries,
	 * so a nested element becomes a child of the innermost open one and an element with nothing
	 * open becomes a root. Other element names are ignored.
	 */
	public class LogEntryLevelHandler
		extends DefaultHandler
	{
		List<LogEntryType> logTypes = new ArrayList<LogEntryType>();
		Stack<LogEntryType> stack = new Stack<LogEntryType>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException
		{
			if(qName.equals("logentry"))
			{
				String name = attributes.getValue("type");
				int minimumLogLevel = -1;
				// The minimum attribute is parsed as an integer; when absent it stays -1.
				if(attributes.getValue("minimum") != null)
					minimumLogLevel = Integer.parseInt(attributes.getValue("minimum"));
				boolean internal = false;
				if(attributes.getValue("internal") != null)
					internal = Boolean.valueOf(attributes.getValue("internal"));
				LogEntryType newType = new LogEntryType(name, minimumLogLevel);
				newType.setInternal(internal);
				// Grows the parent's child array by one copy per child, which keeps children in
				// document order and relinks parents through setChildren.
				if(stack.size() > 0)
				{
					LogEntryType top = stack.peek();
					LogEntryType[] children = top.getChildren();
					LogEntryType[] newChildren = new LogEntryType[children.length + 1];
					System.arraycopy(children, 0, newChildren, 0, children.length);
					newChildren[newChildren.length - 1] = newType;
					top.setChildren(newChildren);
				}
				else
				{
					logTypes.add(newType);
				}
				stack.push(newType);				
			}
		}


		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if(qName.equals("logentry"))
			{
				// Pops only for logentry, matching the push in startElement, so other elements
				// cannot unbalance the nesting.
				stack.pop();
			}																
		}

		/**
		 * Returns only the root entries; nested ones are reachable through getChildren.
		 */
		public LogEntryType[] getLogEntries()
		{
			return logTypes.toArray(new LogEntryType[logTypes.size()]);
		}
	}

	
	/**
	 * Returns the image created in the constructor; it is null after dispose.
	 */
	public Image getImage()
	{
		return image;
	}

	
	/**
	 * The tab owns the image it created, so it disposes it once here and clears the field so a
	 * later call does nothing.
	 */
	public void dispose() {
		super.dispose();
		if(image != null && !image.isDisposed()) {
			image.dispose();
			image = null;
		}
	}
}
