/*
 * A launch configuration tab that edits an ABL launch's PROPATH as a list of entries in a tree
 * editor. initializeFrom reads the TTY flag and the use-default flag. It then fills the tree with
 * either generated default entries or entries parsed from the stored PROPATH string, and that list
 * becomes the tree input. Edits reported by the shared PropathContainer clear the default flag and
 * mark the tab dirty. performApply writes the flag back and, when it is cleared, writes the tree
 * entries as XML. An extra button replaces the list with a comma-separated PROPATH read from an
 * .ini file.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.util.INIReader;
import com.daltelin.pdt.project.IPropathEntryChangeListener;
import com.daltelin.pdt.project.IPropathEntryChangedEvent;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.PropathEnvironmentEntry;
import com.daltelin.pdt.project.PropathPlatformEntry;
import com.daltelin.pdt.project.PropathWriter;
import com.daltelin.pdt.project.StreamPropathProvider;
import com.daltelin.pdt.project.properties.OEPropathEditor;
import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.text.SharedImages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class PropathABLLaunchConfigurationTab extends AbstractABLLaunchConfigurationTab {
	
    private OEPropathEditor treeViewer;

	private Image image;
	private PropathContainer propathContainer;
	/**
	 * True means the configuration keeps no explicit PROPATH. Any container change or setPropath
	 * call clears it.
	 */
	private boolean useDefaultPropath;
	/**
	 * Loaded in initializeFrom; picks which .ini section doIniCopy reads.
	 */
	private boolean useTTY;
	/**
	 * Set only while initializeFrom fills the tree, so the change listener does not mark the tab
	 * dirty during loading.
	 */
	private boolean initializing;
	/**
	 * One instance is shared by the outer composite and the tree control.
	 */
	private Listener focusListener = new FocusListener();

	
	/**
	 * FocusIn shows the tree's description. FocusOut clears the message. Both cases then refresh
	 * the dialog.
	 */
	private class FocusListener implements Listener {
		public void handleEvent(Event event) {
			switch ( event.type ) {
				case SWT.FocusIn: {
					handleFocusEvent(event);
					break;
				}
				case SWT.FocusOut : {
					setMessage(null);
					updateLaunchConfigurationDialog();
					break;
				}
			}
		}
	}
	
	
	public PropathABLLaunchConfigurationTab() {
		// The tab owns this image and releases it in dispose.
		image = SharedImages.getImageDescriptor("icons/16/propath.gif").createImage();
	}
	
	
	public void dispose() {
		super.dispose();
		
		// The guard avoids disposing twice. After disposal getImage returns null.
		if ( image != null && !image.isDisposed() ) {
			image.dispose();
			image = null;
		}
	}

	public void handleFocusEvent(Event event) {
		String msg = null;
		// Only the tree control has a description; focus on any other widget clears the message.
		if ( event.widget.equals(treeViewer.getControl()) ) {
			msg = Messages.PropathABLLaunchConfigurationTab_propathtree_description;
		}
		
		setMessage(msg);
		updateLaunchConfigurationDialog();
	}

	public Image getImage() {
		return image;
	}

	public void createControl(Composite parent) {
		
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout( new GridLayout(2, false) );
		// The tree's own FocusIn registration happens in createTreeComposite.
		comp.addListener(SWT.FocusOut, focusListener);
				
		createTreeComposite(comp);
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getHelpSystem().setHelp( comp, "com.daltelin.pdt.text.launchpropathtab" );
		
		setControl( comp );
	}
	
	protected void copyIniSettings() {
		
		// A null result skips the import, leaving the tree and dirty state unchanged.
		String result = openFileDialog("", new String[] { "*.ini" }, new String[] {Messages.MainABLLaunchConfigurationTab_IniFileTypeDescription}); //$NON-NLS-1$
		
		if (result != null) {
			doCopyIniSettings(result, useTTY);
			setDirty(true);
			updateLaunchConfigurationDialog();
		}
	}
	
	/**
	 * On an IOException the error is logged and propath stays null, so the tree is left untouched.
	 * A value such as "src,lib/x.pl" is split into two paths that become a dir entry and a lib
	 * entry. Pieces are not trimmed.
	 */
	private void doCopyIniSettings(String iniFile, boolean useTTY) {
		InputStream stream = null;
		String propath = null;
		try {
			stream = new FileInputStream(new File(iniFile));
			INIReader reader = new INIReader();
			reader.load(stream);
			
			if (useTTY)
				propath = reader.getProperty("WinChar Startup", "PROPATH");
			else
				propath = reader.getProperty("Startup", "PROPATH");
			
		}
		catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		finally {
			// A failure to close is ignored, because the value has already been read.
			if (stream != null)
				try { stream.close(); } catch (IOException e) {}
		}
		
		if (propath != null) {
			setPropath(propath.split(","));
		}
	}
	
	private void createTreeComposite(Composite parent) {
		propathContainer = new PropathContainer();
		// An anonymous editor subclass adds a Copy INI button to the inherited button area after
		// the base controls are built.
		treeViewer = 
			new OEPropathEditor(parent, propathContainer, 120) {
				private Button copyIniButton;

				@Override
				protected void createControls(Composite parent) {
					super.createControls(parent);
					copyIniButton = new Button(m_buttons, SWT.PUSH);
					copyIniButton.setText(Messages.MainABLLaunchConfigurationTab_CopyIniSettings);
					copyIniButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					copyIniButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							PropathABLLaunchConfigurationTab.this.copyIniSettings();
						}
					});
				}
		};
		treeViewer.getControl().addListener(SWT.FocusIn, focusListener);
		treeViewer.getControl().addListener(SWT.FocusOut, focusListener);
		
		propathContainer.addChangeListener(new IPropathEntryChangeListener() {
			
			public void entryChanged(IPropathEntryChangedEvent event) {
				// Any container change means the list no longer follows the generated default.
				useDefaultPropath = false;
				
				// Project entries get their name reset to their path. For example, a default entry
				// for project "App" has the name "App" plus the default suffix; after the first
				// edit its name becomes "App".
				List propathEntries = (List) treeViewer.getInput();
				for (Object object : propathEntries) {
					PropathEntry treeEntry = (PropathEntry) object;
					if ("proj".equals(treeEntry.getKind())) {
						if (!treeEntry.getPath().equals(treeEntry.getName())) {
							treeEntry.setName(treeEntry.getPath());
							treeViewer.update(treeEntry, null);
						}
					}
				}
				
				// A null entry refreshes only the buttons. A container refreshes the whole tree. A
				// project entry refreshes its subtree and labels. Any other entry gets only its
				// own label updated.
				Object entry = event.getPropathEntry();
				if (entry == null) {
					treeViewer.updateButtons(null);
				} else if (entry instanceof PropathContainer) {
					treeViewer.refresh();
					treeViewer.updateButtons(null);
				} else if (entry instanceof PropathEntry) {
					PropathEntry propathEntry = (PropathEntry)entry;
					if ("proj".equals(propathEntry.getKind())) {
						treeViewer.refresh(entry, true);
					} else {
						treeViewer.update(entry, null);
					}
				}
				
				// Loading in initializeFrom fires changes too; those must not make the tab dirty.
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
	}

	public String getName() {
		return Messages.PropathABLLaunchConfigurationTab_TabTitle;
	}

	public PropathEntry[] getPropathEntriesFromStream(InputStream input) {
		StreamPropathProvider propathProvider = new StreamPropathProvider(input);
		return propathProvider.getPropathEntries();
	}
	
	/**
	 * Builds one or two entries: a project reference when the project name attribute is non-blank,
	 * then always a @{WORK} directory. For project "App" this gives [proj App, dir @{WORK}]. If
	 * reading the attribute fails, only the @{WORK} entry is returned.
	 */
	protected PropathEntry[] getDefaultPropathEntries(ILaunchConfiguration configuration) {

		List<PropathEntry> defaultEntries = new ArrayList<PropathEntry>();
		String projectName = null;
		try {
			projectName = configuration.getAttribute( "abl.debug.ATTR_ABL_PROJECT_NAME", (String)null );
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		
		
		if (projectName != null && projectName.trim().length() > 0) {
			PropathEntry projectReference = new PropathEntry("proj");
			projectReference.setPath(projectName);
			projectReference.setModifiable(true);
			projectReference.setEnvironment(new PropathEnvironmentEntry("all"));
			projectReference.setName(projectName + Messages.PropathABLLaunchConfigurationTab_DefaultPropathSuffix);
			projectReference.setPlatformEntry(new PropathPlatformEntry("All"));
			defaultEntries.add(projectReference);
		}
		
		PropathEntry workingRef = new PropathEntry("dir");
		workingRef.setPath("@{WORK}");
		workingRef.setModifiable(true);
		workingRef.setEnvironment(new PropathEnvironmentEntry("all"));
		workingRef.setPlatformEntry(new PropathPlatformEntry("All"));
		defaultEntries.add(workingRef);
		
		return defaultEntries.toArray(new PropathEntry[defaultEntries.size()]);
	}
	
	public void initializeFrom(ILaunchConfiguration configuration) {
		
		// The order matters: the flags are read first, then entries are built, the tree is set,
		// and dirty is cleared last.
		initializing = true;

		try {
			useTTY = configuration.getAttribute("abl.client.USE_TTY", false);
		} catch (CoreException e) {
			// On a read error TTY falls back to false.
			useTTY = false;
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}

		
		try {
			// On a read error useDefaultPropath keeps whatever value it already had.
			useDefaultPropath = configuration.getAttribute("abl.debug.PROPATH_USE_DEFAULT", true);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}

		PropathEntry[] propathEntries;

		if (useDefaultPropath) {
			propathEntries = getDefaultPropathEntries(configuration);
		} else {
			String propathString = null;
			try {
				propathString = configuration.getAttribute( "abl.debug.PROPATH", (String)null );
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
			// A blank or missing stored string makes the provider read from a null stream instead
			// of parsed text.
			if (propathString != null && propathString.trim().length() > 0) {
				// getBytes uses the platform charset, the same one convertEntriesToString uses to
				// build the string.
				propathEntries = getPropathEntriesFromStream(new ByteArrayInputStream(propathString.getBytes()));
			} else {
				InputStream stream = null;
				propathEntries = getPropathEntriesFromStream(stream);
			}
		}
		List<PropathEntry> treeEntries = new ArrayList<PropathEntry>();
		for (PropathEntry propathEntry : propathEntries) {
			treeEntries.add(propathEntry);
		}
		treeViewer.setInput(treeEntries);
		// The first entry is preselected; an empty list leaves nothing selected.
		if (propathEntries.length > 0) {
			treeViewer.setSelection(new StructuredSelection(propathEntries[0]));
		}
		
		// Loading a configuration must not count as an unsaved change.
		setDirty(false);
		initializing = false;
	}

	/**
	 * Nothing is written unless an edit, import or setPropath has set the dirty flag.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {

		if (isDirty()) {
			configuration.setAttribute("abl.debug.PROPATH_USE_DEFAULT", useDefaultPropath);
			
			if (useDefaultPropath) {
				// A null value removes the stored PROPATH attribute, so a later initializeFrom
				// relies on the default entries.
				configuration.setAttribute("abl.debug.PROPATH", (String)null);
			} else {
				List<PropathEntry> treeEntries = treeViewer.getInput();
				PropathEntry[] entries = treeEntries.toArray(new PropathEntry[treeEntries.size()]);
				String propathString = convertEntriesToString(entries);
				configuration.setAttribute( "abl.debug.PROPATH", propathString );
			}
			setDirty(false);
		}
	}

	/**
	 * Serializes the entries to an XML document and then to bytes. If that fails, an empty string
	 * is returned, which initializeFrom treats as blank.
	 */
	protected String convertEntriesToString(PropathEntry[] entries) {
		PropathWriter writer = new PropathWriter();
		
		byte[] bytes;
		try {
			bytes = writer.writeXmlByteArray(writer.convertEntriesToDoc(entries));
		}
		catch (CoreException e) {
			return "";
		}
		
		return new String(bytes);
		
	}

	/**
	 * Only the flag is set, so new configurations start from the generated default entries.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("abl.debug.PROPATH_USE_DEFAULT", true);
	}

	
	/**
	 * Each path with a .pl extension becomes a lib entry and every other path a dir entry, stored
	 * in OS form. For example, "lib/x.pl" gives a lib entry. This replaces the tree input
	 * directly, so it sets the dirty flag itself rather than relying on the listener.
	 */
	protected void setPropath(String[] propathList) {
		List<PropathEntry> propathEntries = new ArrayList<PropathEntry>();
		for ( String propathString : propathList ) {
			IPath path = new Path(propathString);
			PropathEntry propathentry = null;
			if ("pl".equals(path.getFileExtension()))
				propathentry = new PropathEntry("lib");
			else
				propathentry = new PropathEntry("dir");
			propathentry.setPath( path.toOSString() );
			propathentry.setModifiable(true);
			propathEntries.add(propathentry);
		}
		useDefaultPropath = false;
		treeViewer.setInput(propathEntries);
		setDirty(true);
		treeViewer.refresh();
	}
	
	/**
	 * Works the same as the String[] overload, but builds entries from IPropath paths and does not
	 * mark them modifiable.
	 */
	protected void setPropath(IPropath propath) {
		IPath[] pathEntries = propath.getPropathEntries();

		List<PropathEntry> propathEntries = new ArrayList<PropathEntry>();
		for ( IPath path : pathEntries ) {
			PropathEntry propathentry = null;
			if ("pl".equals(path.getFileExtension()))
				propathentry = new PropathEntry("lib");
			else
				propathentry = new PropathEntry("dir");
			propathentry.setPath( path.toOSString() );
			propathEntries.add(propathentry);
		}
		useDefaultPropath = false;
		treeViewer.setInput(propathEntries);
		setDirty(true);
		treeViewer.refresh();
	}
    
    /**
     * Returns the live tree input, not a copy, so changes made by callers show in the editor.
     */
    protected List<PropathEntry> getPropathEntries() {
    	return treeViewer.getInput();
    }
    
    protected PropathContainer getPropathContainer() {
    	return propathContainer;
    } 
}
