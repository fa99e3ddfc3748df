package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.util.ProcessExec;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.platform.WindowingSupport;
import com.daltelin.pdt.project.util.OEMessageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Utility class for running the OpenEdge Reference dialog (proasmref) as an external
 * process integrated with eclipse and collecting the selected references.
 * 
 * Example:
 * 
 * ReferenceDialog dialog = new ReferenceDialog((IShellProvider)new SameShellProvider(shell));
 * dialog.open();
 * String[] results = dialog.getReferences();
 * 
 */
public class ReferenceDialog
{
	/**
	 * Launched from the bin folder of the DLC of the default Progress version; open() stops with
	 * an error message if the file is missing.
	 */
	private static final String ASM_CONFIG_PROGRAM = "proasmref.exe"; //$NON-NLS-1$
    
    List<String> m_list = new ArrayList<String>();
    /**
     * Empty until open() finishes, so the getters return empty arrays before the dialog has run.
     */
    String[] m_references = new String[0];
    String[] m_assemblies = new String[0];
    
    private Shell m_shell;
    
    public static final int SIMPLE_DIALOG = 1;
    public static final int ASSEMBLY_DIALOG = 2;
    
    /**
     * Zero selects neither SIMPLE_DIALOG nor ASSEMBLY_DIALOG, so no DIALOG_MODE property is passed
     * to the process.
     */
    private int m_mode = 0;

	private String assembliesPath;
    
    /**
     * Provide a shell to set the parent to (for modal dialogs)
     * @param shell
     */
    public ReferenceDialog(Shell shell)
    {
    	this(new SameShellProvider(shell));
    }

    /**
     * Provide a shell to set the parent to (for modal dialogs)
     * @param shell
     * @param mode
     */
    public ReferenceDialog(Shell shell, int mode)
    {
    	this(new SameShellProvider(shell), mode);
    }

    /**
     * Provide a provider for a parent (must return valid Shell).
     * @param shellProvider
     */
    public ReferenceDialog(IShellProvider shellProvider)
    {
    	this(shellProvider, 0);
    }

    /**
     * Provide a provider for a parent (must return valid Shell).
     * @param shellProvider
     * @param mode
     */
    public ReferenceDialog(IShellProvider shellProvider, int mode)
    {
        Assert.isNotNull(shellProvider);
        m_shell = shellProvider.getShell();
        m_mode = mode;
    }
    
    /**
     * No parent given; the active workbench shell is used when opening.
     */
    public ReferenceDialog()
    {}

    /**
     * No parent given; the active workbench shell is used when opening.
     * @param mode
     */
    public ReferenceDialog(int mode)
    {
        m_mode = mode;
    }

    public void setMode(int mode) {
    	m_mode = mode;
    }

    public int getMode() {
    	return m_mode;
    }

    public void open()
    {		
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        
        Proversion proversion = platformSupport.getProversion(CorePdtUtil.getDefaultProgressVersion());
        
        WindowingSupport windowingSupport = PlatformPlugin.getDefault().getWindowingSupport();
        
        IPath asmConfigPath = proversion.getDLC().append("bin").append(ASM_CONFIG_PROGRAM); //$NON-NLS-1$
        
        // Make sure proasmref exists
        if (!asmConfigPath.toFile().exists()) {
            OEMessageUtil.messageError(asmConfigPath.toOSString()+" could not be found."); //$NON-NLS-1$
            return;
        }

        if (m_shell == null)
        {
            // backstop, get the active shell and set as a parent
            m_shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        }
        
        final Properties properties = new Properties();
        // The native handle of the parent shell is handed to the external process, so its window
        // can be tied to the Eclipse window.
        properties.setProperty("ECLIPSE_WINDOW", Long.toString(m_shell.handle)); //$NON-NLS-1$
        
        switch (m_mode) {
        	case SIMPLE_DIALOG:
        		properties.setProperty("DIALOG_MODE", "1"); //$NON-NLS-1$
        		break;
                    case ASSEMBLY_DIALOG:
                        properties.setProperty("DIALOG_MODE", "2"); //$NON-NLS-1$
        			break;
        	default:
        		break;
        }
        
        if ( CorePdtUtil.isNotEmptyOrNull(assembliesPath)) {
        	properties.setProperty("ASSEMBLIES_PATH",  assembliesPath); //$NON-NLS-1$
        }
        
        ProcessExec theProcess = new ProcessExec();
        theProcess.setWaitForOutputStreams(true);
        theProcess.setName("ReferenceDialog thread"); //$NON-NLS-1$
        // Starts the process without blocking; the loop below waits for it while still pumping UI
        // events.
        theProcess.exec(asmConfigPath.toOSString(), "-dialog", properties); //$NON-NLS-1$
        
        // Disable windows while proasmref is waiting for user input
        final Display display = m_shell.getDisplay();
        // Every shell of the display is disabled, not just the parent, so the user can't interact
        // with Eclipse until the external dialog closes.
        Shell[] windows = display.getShells();
        for (int i = 0; i < windows.length; i++) {
            windowingSupport.enableWindow(windows[i].handle, false);
        }
                
        // Pumps SWT events so the workbench keeps repainting while it waits. If the parent shell
        // is disposed, the loop keeps polling isFinished() without sleeping.
        while(!theProcess.isFinished()) {
            if (!m_shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
        
        m_list = theProcess.getStdout();
        
        // Clearing the cached arrays makes both getters rebuild from the new stdout lines on their
        // next call.
        m_references = null;
        m_assemblies = null;

        // Enable windows after proasmref has finished
        for (int i = 0; i < windows.length; i++) {
            windowingSupport.enableWindow(windows[i].handle, true);
        }
        m_shell.setActive();
        m_shell.setFocus();
    }
    
    /**
     * Each stdout line of the process is one reference. The array is built lazily and cached until
     * the next open().
     */
    public String[] getReferences()
    {
    	if (m_references == null) {
    		m_references = m_list.toArray(new String[m_list.size()]);
    	}
    	return m_references;
    }

    /**
     * Keeps lines that contain a comma, taken as assembly names such as "Name, Version=...,
     * Culture=...". It also keeps lines that name an existing file with a .dll or .exe extension,
     * in any case. The result is cached like getReferences().
     */
    public String[] getAssemblies()
    {
    	List<String> list = new ArrayList<String>();
    	
    	if (m_assemblies == null) {
    		for (String reference : m_list) {
    			if (reference.indexOf(',') != -1) {
    				// Looks like an assembly name
    				list.add(reference);
    			}
    			else {
    				// Is this a file path
    				File file = new File(reference);
    				if (file.isFile()) {
    					// This is a file
    					
    					IPath path = null;
    					try {
							// Canonicalising resolves the real path before the extension check; if
							// it fails, path stays null and the entry is dropped.
							path = new Path(file.getCanonicalPath());
						} catch (IOException e) {
							// Just ignore any failure here
						}
    					
    					if ((path != null) && 
	    			            (path.getFileExtension() != null)
	    			            && 
	    			            (path.getFileExtension().compareToIgnoreCase("dll") == 0 //$NON-NLS-1$
	    			            || path.getFileExtension().compareToIgnoreCase("exe") == 0) //$NON-NLS-1$
	    			    ) {
	    					list.add(reference);
	    				}

    				}
    			}
    		}
        	m_assemblies = list.toArray(new String[list.size()]);
    	}
    	return m_assemblies;
    }
	public void setAssembliesPath(String assembliesPath) {
		this.assembliesPath = assembliesPath;
	}
}
