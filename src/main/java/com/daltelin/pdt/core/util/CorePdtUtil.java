package com.daltelin.pdt.core.util;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.preference.CorePreferences;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.platform.Proversion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PropertyResourceBundle;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.internal.Perspective;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class CorePdtUtil {

    private static final String DESTINATION_CANNOT_BE_EMPTY = "Destination cannot be empty.";
    private static final String PATH_MUST_NOT_CONTAIN_SPACES = "Path must not contain spaces.";
	private static MessageConsole console = null;
	private static final String TEMP_DIRECTORY = "temp.dir";

	public static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView";
	public static final String BASE_EDITOR_ID = "com.daltelin.pdt.text.editor.OEEditor"; //$NON-NLS-1$
    public static final String VISUAL_EDITOR_ID = "com.daltelin.pdt.ve.editor.visualdesigner";
    public static final String SPEEDSCRIPT_EDITOR_ID = "com.daltelin.pdt.webspeed.SpeedScriptFormEditor";

	
	/**
	 * Get the default version of OpenEdge
	 * @return version of OpenEdge
	 */
	public static String getDefaultProgressVersion() {
		PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
		// An empty configured version means "no preference", so the newest installed version is
		// chosen instead of a specific one.
		if ( OECommonServicesPlugin.PROGRESS_VERSION.equals( "" ) ) {
			List sortedList = new ArrayList();
			Proversion[] proversion = platformSupport.getProversions();
			for ( int i = 0 ; i < proversion.length ; i++ ) {
				String cProVer = proversion[ i ].toString();
				// A version whose dot is at index 1 has a single-digit major, so it gets a leading
				// space; a space sorts before any digit, so " 9.1D" lands before "10.0A" in the
				// string sort below.
				if (cProVer.indexOf('.') == 1){
					cProVer = " " + cProVer;
				}
				sortedList.add( cProVer );
			}
			Collections.sort( sortedList );
			if ( sortedList.size() > 0 ) {
				// After sorting, the last entry is the highest version; trim removes the padding
				// space added above.
				return ( ( String ) ( sortedList.get( sortedList.size() - 1 ) ) ).trim();
			} else {
				// No installed versions at all yields null, which the callers below pass on to
				// getProversion.
				return null;
			}
		} else {
			// Check if DLC exists
			Proversion proversion = platformSupport.getProversion( OECommonServicesPlugin.PROGRESS_VERSION );
			// The configured value did not resolve directly, so the installed versions are
			// searched by their version string.
			if ( proversion == null ) {
				// Find the desired value in all versions to make sure it is not something else that is
				// similar, for example 10.0A vs 10.0B.
				Proversion[] proversions = platformSupport.getProversions();
				if ( proversions != null && proversions.length > 0 ) {
					// First check for exact match
					for ( int i = 0 ; i < proversions.length ; i++ ) {
						if ( proversions[ i ].getVersion().equals( OECommonServicesPlugin.PROGRESS_VERSION ) ) {
							proversion = proversions[ i ];
							if ( proversion != null ) {
								return proversions[ i ].getVersion();
							}
						}
					}
					// If not found the get the first one that looks like what user wants
					for (int i=0; i < proversions.length ;i++){
						// This is a prefix match: a configured "11.7" returns the first installed
						// version whose string starts with "11.7", in the platform's array order.
						if ( proversions[i].getVersion().startsWith( OECommonServicesPlugin.PROGRESS_VERSION )){
							return proversions[ i ].getVersion() ;
						}
					}
				}
			}

			// Otherwise return the configured value
			return OECommonServicesPlugin.PROGRESS_VERSION;
		}
	}
	
	public static String getDLCWorkDir(){
		PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
		String cDefaultProVersion = getDefaultProgressVersion();
		// This requires the default version to resolve to a known Proversion; otherwise null is
		// returned.
		Proversion defaultProversion = platformSupport.getProversion( cDefaultProVersion );
		if ( defaultProversion == null ) {
			return null;
		}
		String tempdir = defaultProversion.getWorkpath().toOSString();
		// The first argument is a regex in which "\\\\" matches one backslash, so "C:\work\dir"
		// becomes "C:/work/dir".
		tempdir = tempdir.replaceAll("\\\\","/");
		return tempdir;
	}
	
	public static String getPluginProperty(String pluginId, String propertyName) {
	    String result = null;
        Bundle bundle = Platform.getBundle(pluginId);
        InputStream inputStream = null;
        try {
            // The file is read from the bundle root only, with no locale variants. A missing file
            // or key leaves the result null; a missing key raises MissingResourceException, which
            // is not caught here.
            inputStream = FileLocator.openStream(bundle, new Path("plugin.properties"), false);
            PropertyResourceBundle pluginProperties = new PropertyResourceBundle(inputStream);
            result = pluginProperties.getString(propertyName);
        } catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                }
            }
        }
        
        return result;
	}
	
	
	/**
	 * Get the default Progress DLC
	 * 
	 * @return DLC
	 */
	public static String getDefaultProgressDLC() {
		String version = getDefaultProgressVersion();
		Proversion proversion = PlatformPlugin
				.getDefault().getPlatformSupport().getProversion( version );
		if ( proversion != null ) {
			IPath dlc = proversion.getDLC() ;
			if ( dlc == null ) return null;
			else return dlc.toOSString() ;
		}
		return null;
	}
	
	/**
	 * returns the default UOE control version given the configured Progress DLC
	 * @return the UOE Control version of null if not found
	 */
	public static String getDefaultUltraControlVersion() {
		// The UOE control version is looked up for the same default version that
		// getDefaultProgressVersion resolves.
		return PlatformPlugin.getDefault().getPlatformSupport().getUltraControlVersion( getDefaultProgressVersion() );
	}
	
	/**
	 * Prints messages to the global Progress Output Console.
	 * @param pString      Message to be printed.
	 */
	public synchronized static void console(String pString) {
	    
	    // Nothing is printed while the workbench shuts down, so no console is created or
	    // registered during shutdown.
	    if (PlatformUI.getWorkbench().isClosing()) {
	        return;
	    }
	    
		// The console is created lazily and registered once; the method is synchronized so
		// concurrent first calls cannot add two "ABL Console" instances.
		if ( console == null ) {
			console = new MessageConsole( "ABL Console" , null );
			IConsole[] consoleArray = new IConsole[ 1 ];
			consoleArray[ 0 ] = console;
			ConsolePlugin.getDefault().getConsoleManager().addConsoles( consoleArray );
		}
		// Each message uses its own stream, which is closed right after the println. Write
		// failures are swallowed so that logging never breaks the caller.
		MessageConsoleStream out = console.newMessageStream();
		try {
			out.println( pString );
			out.close();
		} catch ( Exception e ) {
		}
	}
	
	public static void console(final String pString, String type) {
	    
		// Print only when the message type is enabled, critical messages always
		String consolePref = CorePreferences.getPreference(type);
		// The preference value is dereferenced directly, so every type passed here must have a
		// stored value. "consoleCriticalMsg" is printed regardless of the preference.
		if (consolePref.equals("true") || type.equals("consoleCriticalMsg")) {
		    console(pString);
		}
	}
	
	public static String getLineDelimeter(IProject project) {
        return getStoredValue(project);
	}
	
	private static IScopeContext getScopeContext(IProject project) {
        IScopeContext currentScope;
        if (project != null) {
            currentScope = new ProjectScope(project);
        } else {
            // A null project falls back to the workspace-wide instance scope.
            currentScope = new InstanceScope();
        }
        return currentScope;
    }
	
	private static String getStoredValue(IProject project) {
		IScopeContext[] scopeContext = new IScopeContext[1];
        scopeContext[0] = getScopeContext(project);
        IEclipsePreferences node = scopeContext[0].getNode(Platform.PI_RUNTIME);
		
		// When the scope stores no line separator, the JVM's "line.separator" is used, for example
		// "\r\n" on Windows.
		String res = node.get(Platform.PREF_LINE_SEPARATOR, System.getProperties().getProperty("line.separator"));
		return res;
	}
	
	/**
	 * @return <code>true</code> when the strings are equal (taking into account <code>null</code> values).
	 */
	public static boolean safeEquals(String str1, String str2) {
		// Two null strings are not considered equal here; any null argument yields false.
		if (str1 != null && str2 != null) {
			if (str1 == str2) {
				return true;
			}
			return str1.equals(str2);
		}
		return false;
	}

	/**
	 * @return <code>true</code> when the strings are equal (taking into account <code>null</code> values).
	 */
	public static boolean safeEqualsIgnoreCase(String str1, String str2) {
		// Like safeEquals, a null on either side yields false, even when both are null.
		if (str1 != null && str2 != null) {
			if (str1 == str2) {
				return true;
			}
			return str1.equalsIgnoreCase(str2);
		}
		return false;
	}
	
	/**
	 * Returns <code>true</code> if a string is neither <code>null</code> nor
	 * empty.
	 */
	public static boolean isNotEmptyOrNull(String strValue) {
		
		if (strValue == null) {
			return false;
		}
		
		// Whitespace-only strings count as empty, so "  " returns false.
		return strValue.trim().length() > 0;
	}

    /**
     * Returns the given array itself; no copy is made.
     * 
     * @param arrayToClone the array to return, must not be <code>null</code>
     * @return the given array
     */
    public static <T> T[] cloneArray(T[] arrayToClone) {
        if (arrayToClone == null)
            throw new IllegalArgumentException(
                "array to copy cannot be null"); //$NON-NLS-1$
        // Both branches return the argument itself, so callers share the array with the caller of
        // this method.
        if (arrayToClone.length == 0) {
            return arrayToClone;
        }else {
            return arrayToClone;
        }
    }

    /**
     * Return whether identifiers are case-sensitive or not.
     * 
     * @return whether identifiers are case-sensitive or not.
     */
    public static boolean isABLCaseSensitive() {
        // ABL identifiers are case-insensitive, so equivalence ignores case and normalization
        // uppercases; "custName" and "CUSTNAME" are equivalent.
        return false;
    }

    /**
     * Returns whether the given ABL identifier is equivalent to the other.
     * 
     * @param name The name to consider, must not be <code>null</code>
     * @param otherName The name to consider, must not be <code>null</code>
     * @return whether the given ABL identifier is equivalent to the other.
     */
    public static boolean equivalentABLIdentifier(String name, String otherName) {
        if (name == null || otherName == null) {
            return false;
        }
        if (isABLCaseSensitive()) {
            return name.equals(otherName);
        } else {
            return name.equalsIgnoreCase(otherName);
        }
    }

    /**
     * Normalize a given ABL identifier. This simply converts the given string
     * to uppercase if necessary.
     * 
     * @param name The name to normalize, must not be <code>null</code>
     * @return the normalized ABL identifier
     */
    public static String normalizeABLIdentifier(String name) {
        Assert.isNotNull(name);
        
        // Nothing to do here
        if (isABLCaseSensitive()) 
            return name; 
        
        return name.toUpperCase();
    }

	public static File createTempFile(String prefix, String postfix, Plugin plugin) throws IOException {
		File tmpDir = getPluginTemporaryDirectory(plugin).toFile();
	    // The directory is created on every call and the mkdirs result is ignored; createTempFile
	    // then throws IOException if the directory is still missing.
	    tmpDir.mkdirs();
		return File.createTempFile(prefix, postfix, tmpDir);
	}

    /**
     * Returns the temporary directory of the plug-in. The directory is not created here.
     * 
     * @param plugin The plugin to get the temp directory for.
     * @return IPath the temp directory for this plugin
     */
    public static IPath getPluginTemporaryDirectory(Plugin plugin) {
        // The path lives under the plugin's state location in the workspace metadata.
        return plugin.getStateLocation().append(TEMP_DIRECTORY);
    }
    
    public static boolean isSourceEncrypted(String fileName) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            // Only the first byte is examined. An empty file reads -1, which is not a marker, so
            // it reports false.
            int c = in.read();
            if (isSourceEncrypted(c)) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if(in != null) {
                // A close failure is ignored so that it does not replace the result already
                // decided.
                try { in.close(); } catch (IOException ex) { }
            }
      }
    }
    
    public  static boolean isSourceEncrypted(IDocument doc) {
        try {
             // An empty document cannot carry the marker and is reported as not encrypted.
             if (doc.getLength() > 0) {
                 return isSourceEncrypted(doc.getChar(0));
             }
         } catch (BadLocationException e) {
         }
        return false;
   
    }
    public static boolean isSourceEncrypted(final int ch) {
        switch (ch) {
            // A leading DC1 or DC3 control character marks the source as encrypted; every other
            // first character means plain source.
            case 0x11 : // DC1
                case 0x13 : // DC3
                return true;
        }
        return false;
    }

    /**
     * This holds the search result: vr and page are filled when a view is found, and vr stays null
     * otherwise.
     */
    public static class ViewData {
		public String perspectiveId = null;
		public IViewReference vr = null;
		public IWorkbenchPage page = null;
		@SuppressWarnings({ "unused", "unused" })
		public Perspective perspective = null;
	};
	
	public static void findViewInWorkbench(String viewId, String secondaryId, String perspectiveId, boolean searchAllWindows,
			ViewData viewData) {
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = null;

		/*
		 * First we try to find the view reference in the current window.
		 */
		if (activeWindow != null) {
			activePage = activeWindow.getActivePage();
			// A window without an active page is skipped by findViewInPage's null check.
			findViewInPage(activePage, viewId, secondaryId, perspectiveId, viewData);
		}

		/*
		 * If the view reference is found or other windows are not searched we are done.
		 */
		if (viewData.vr != null || !searchAllWindows) {
			return;
		}

		/*
		 * Now we try to find view reference in other windows.
		 */
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			// The active window was already searched above. In other windows only their active
			// page is checked, and the first hit wins.
			if (window != activeWindow) {
				findViewInPage(window.getActivePage(), viewId, secondaryId, perspectiveId, viewData);
				if (viewData.vr != null) {
					return;
				}
			}
		}
	}

	public static void findViewInPage(IWorkbenchPage activePage, String viewId, String secondaryId, String perspectiveId,
			ViewData viewData) {

		if (activePage == null) {
			return;
		}

		// The perspective filter applies only to WorkbenchPage instances; other pages are searched
		// regardless of perspectiveId.
		if (perspectiveId != null && (activePage instanceof WorkbenchPage)) {
			IPerspectiveDescriptor perspective = activePage.getPerspective();
			if (perspective == null || !perspective.getId().equals(perspectiveId)) {
				IPerspectiveDescriptor[] perspectives = activePage.getOpenPerspectives();
				for (IPerspectiveDescriptor desc : perspectives) {
					if (desc.getId().equals(perspectiveId)) {
					}
				}
				// When the page's current perspective differs from the requested one, viewData is
				// left untouched, so vr stays as it was.
				return;
			} else {
				viewData.vr = activePage.findViewReference(viewId, secondaryId);
				viewData.page = activePage;
				return;
			}
		}

		viewData.vr = activePage.findViewReference(viewId, secondaryId);
		viewData.page = activePage;
		return;
	}

	/**
	 * @param viewID the view id
	 * @return the view part, or <code>null</code> if not found
	 */
	public static IViewPart getView(String viewID) {
		return getView(viewID, false);
	}

	/**
	 * @param viewID the view id
	 * @param restore whether to restore the view
	 * @return the view part, or <code>null</code> if not found
	 */
	public static IViewPart getView(String viewID, boolean restore) {
		IViewReference viewRef = getViewReference(viewID);
		if (viewRef != null) {
			return viewRef.getView(restore);
		}

		return null;
	}

	/**
	 * @param viewID the view id
	 * @return the view reference, or <code>null</code> if not found
	 */
	public static IViewReference getViewReference(String viewID) {
		// A null or blank id returns null without touching the workbench.
		if (!CorePdtUtil.isNotEmptyOrNull(viewID)) {
			return null;
		}

		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window, for example when called off the UI thread, every page of every
		// window is scanned and the first match is returned.
		if (activeWindow == null) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			for (IWorkbenchWindow window : windows) {
				IWorkbenchPage[] pages = window.getPages();
				for (IWorkbenchPage page : pages) {
					IViewReference view = page.findViewReference(viewID);
					if (view != null) {
						return view;
					}
				}
			}

			return null;
		}

		IWorkbenchPage activePage = activeWindow.getActivePage();
		if (activePage != null) {
			// With an active window, only its active page is searched; other windows are not
			// consulted.
			return activePage.findViewReference(viewID);
		} else {
			return null;
		}
	}

	/**
	 * Check whether Array has elements
	 * 
	 * @param array
	 * @return <code>true</code> if the array is not <code>null</code> and not empty
	 */
	public static <T> boolean isNotEmptyOrNull(T[] array) {
		
		if (array != null && array.length > 0) {
			return true;
		}
		
		return false;
	}

    /*
     * Finds the existing workspace container for the given file system location.
     */
    public static IContainer findContainetForLocation(IPath path) {
        return findContainetForLocation(path, true);
    }

    public static IContainer findContainetForLocation(IPath path, boolean validatePath) {
    	
        try {

            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            if (workspace != null) {
                if (path != null) {
                    IWorkspaceRoot root = workspace.getRoot();
                    if (root != null) {
                        IContainer iResource = root.getContainerForLocation(path);
                        // When validatePath is false, a container handle is returned even if it
                        // does not exist yet.
                        if (iResource != null
                            && (validatePath == false || iResource.exists())) {
                            return iResource;
                        }
                    }
                }
            }
        }
        catch (IllegalStateException e) {
            // Not inside a workbench
            return null;
        }
        return null;
    }

	/**
	 * Reads file contents from the input stream and write it to specified destination.
	 * @param destinationFilePath
	 * @param inputStream
	 * @param isFileListingRequired
	 * @param progressMonitor
	 * @throws IOException
	 */
	public static void writeFileContent(IPath destinationFilePath, InputStream inputStream, boolean isFileListingRequired, IProgressMonitor progressMonitor) throws IOException {
		
		if(destinationFilePath == null || inputStream == null) {
			return;
		}
		
		File destinationFile = destinationFilePath.toFile();
		if(destinationFile == null || inputStream == null) {
			return;
		}
		
		// Get Progress Monitor 
		IProgressMonitor monitor = progressMonitor;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		String destinationDirectoryPath = destinationFile.getParent();
		// The parent folder is looked up as a workspace container. Only when it is one is the file
		// written through the resources API, so the workspace tree learns about the file.
		IContainer iResource = findContainetForLocation(new Path(destinationDirectoryPath));
		
		if (iResource != null && iResource.isAccessible()) {
			IFile file = iResource.getFile(new Path(destinationFile.getName()));
			try {
				// Write file contents to destination file
				if (file.isAccessible() == false) {
					// A missing file is created, while an existing one is overwritten; FORCE
					// writes even when the resource is out of sync with the file system.
					file.create(inputStream, true, monitor);
				} else {
					file.setContents(inputStream, IResource.FORCE, monitor);
				}

				// Refresh the local file
				file.refreshLocal(IResource.DEPTH_INFINITE, monitor);

				// File has to be added to listing 
				if (isFileListingRequired) {
					String displayFileName = file.getName();
					int extensionIndex = displayFileName.lastIndexOf('.');
					// For "orders.r", the listing line is ">orders (<full path>)". A name without
					// a dot is shown whole.
					String consoleText = ">" + (extensionIndex >= 0 ? displayFileName.substring(0, extensionIndex) : displayFileName)
							+ " (" + file.getLocation().toOSString() + 	")";
					CorePdtUtil.console( consoleText, "consoleCompileMsg");				
				}

			} catch (CoreException ex) {
				// Core failures are logged and rethrown as IOException, so the caller learns of them.
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
				throw new IOException(ex);
			}
		} else {
			// Outside the workspace, the file is written with plain java.io.
			boolean createConsoleText = true;
			// Ensure the workspace is running
			try {
				// This only probes for a running workspace; without one, the console line is
				// suppressed, since the console needs the workbench.
				ResourcesPlugin.getWorkspace();
			} catch (IllegalStateException ex) {
				// Not inside a workbench
				createConsoleText = false;
			}
			OutputStream fileOutputStream = null;
			try {
				// Create the parent directory of required
				File directoryFile = new File(destinationDirectoryPath);
				if (directoryFile.exists() == false) {
					directoryFile.mkdirs();
				}

				fileOutputStream = new FileOutputStream(destinationFile);
				int read = 0;
				// The content is copied in 1024-byte chunks until read returns -1.
				byte[] bytes = new byte[1024];
				while ((read = inputStream.read(bytes)) != -1) {
					fileOutputStream.write(bytes, 0, read);
				}
				// On this path the method closes the caller's input stream itself; the workspace
				// path above leaves closing to the resources API.
				inputStream.close();
				fileOutputStream.flush();
				fileOutputStream.close();

				// File has to be added to listing 
				if (isFileListingRequired && createConsoleText == true) {
					String displayFileName = destinationFile.getName();
					int extensionIndex = displayFileName.lastIndexOf('.');
					String consoleText = ">" + (extensionIndex >= 0 ? displayFileName.substring(0, extensionIndex) : displayFileName)
							+ " (" + destinationFile.getAbsolutePath() + 	")";
					CorePdtUtil.console( consoleText, "consoleCompileMsg");				
				}

			} catch (IOException ex) {
				// Both streams are closed and the error is logged and rethrown; a failing
				// close also propagates as IOException.
				if (fileOutputStream != null) {
					fileOutputStream.close();
				} 
				
				if (inputStream != null) {
					inputStream.close();
				}

				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
				throw ex;
			}

		}
	}

    /**
     * Checks for valid and invalid path names.
     * @param destinationFolder Destination folder
     */
	public static IStatus isValidPath(String destinationFolder) {

		// This starts as OK, so a path that passes every check returns this status with an empty
		// message.
		IStatus status = new Status(IStatus.OK, "com.daltelin.pdt.core", "");
		
		if (CorePdtUtil.isNotEmptyOrNull(destinationFolder)) {
			IPath path = new Path(destinationFolder);
			// Check path contains valid names
			String segements[] = path.segments();
			for (String segement : segements) {
				// Each segment is validated as a file name, so a character that is invalid in a
				// name fails the whole path at the first bad segment.
				status = ResourcesPlugin.getWorkspace().validateName(segement, IResource.FILE);
				if (status.isOK() == false) {
					return status;
				} else {
					// A segment with a leading or trailing space is rejected; the loop stops at
					// the first such segment.
					if (segement.startsWith(" ") || segement.endsWith(" ")) {
						status = new Status(IStatus.ERROR, "com.daltelin.pdt.core", PATH_MUST_NOT_CONTAIN_SPACES);
						break;
					}
				}
			}
		} else {
		    // Destination cannot be empty.
			status = new Status(IStatus.ERROR, "com.daltelin.pdt.core", DESTINATION_CANNOT_BE_EMPTY); 
		}
		return status;
	}
	
	/**
     * This method gets the TempTableDeclaration for a given ABLBufferDeclaration which represents a reference to a temp table 
     * not a temp-table declaration.
     * 
     * @param bufferDeclaration the ABLBufferDeclaration to find the corresponding ABLTemptableDeclaration for
     * @return the corresponding ABLTemptableDeclaration if present otherwise <code>null</code>
     */
    public static TemptableDeclaration getTemptable(BufferDeclaration bufferDeclaration, ICompilationUnit compilationUnit) {
        if (bufferDeclaration != null) {
            TableName tableName = bufferDeclaration.getTableName();
            if (tableName != null) {
                String tableNameStr = tableName.getName();
                if (compilationUnit != null && tableNameStr != null) {
                    List<TemptableDeclaration> tempTables = compilationUnit.getTempTables();
                    if (tempTables == null || tempTables.isEmpty()) {
                        // no temp tables in the compilation unit
                        return null;
                    }
                    // check for a temp table whose name is the same as the
                    // buffer's table name
                    for (Iterator iterator = tempTables.iterator(); iterator.hasNext();) {
                        TemptableDeclaration temptableDecl = (TemptableDeclaration)iterator.next();
                        // The name match uses equivalentABLIdentifier, and the first temp-table in
                        // list order wins.
                        if (equivalentABLIdentifier(tableNameStr, temptableDecl.getName())) {
                            return temptableDecl;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Normalizes the given path and converts backslashes to forward slashes.
     * 
     * @param pPath the path to normalize
     * @return the normalized path, or <code>null</code> if the given path is <code>null</code>
     */
    public static String getNormalizedPathString(String pPath) {
        if (pPath != null) {
            // Paths.get can throw InvalidPathException for strings the platform rejects. normalize
            // drops "." and resolved ".." segments, so "a/./b/../c" becomes "a/c".
            java.nio.file.Path aPath = Paths.get(pPath);
            aPath = aPath.normalize();
            String absPath = aPath.toString();
            return absPath.replace('\\', '/');
        } else {
            return pPath;
        }
    }

    public static IDocument getDocument(String filePath, boolean includeVisualEditor) {
        return getDocument(filePath, includeVisualEditor, true);
    }
    
    public static IDocument getDocument(String filePath, boolean includeVisualEditor, boolean includeInActiveEditors) {
        return getDocument(filePath, includeVisualEditor, includeInActiveEditors, false);
    }
    
    /**
     * 
     * @param filePath
     * @param includeVisualEditor
     * @param includeInActiveEditors
     * @param isDirtyEditor If true, only consider dirty editors
     * @return the document of the open editor for the file, or <code>null</code>
     */
    public static IDocument getDocument(String filePath, boolean includeVisualEditor, boolean includeInActiveEditors, boolean isDirtyEditor) {
        if (filePath == null) {
            return null;
        }
        IPath filePathIPath = new Path(filePath);        
        List<IEditorReference> editorReferenceList = getOpenEditorReferences();
        for (IEditorReference editorReference : editorReferenceList) {
            // The SpeedScript and base editor ids are matched by prefix; the visual editor id must
            // match exactly, and only when requested.
            if (editorReference.getId().startsWith(CorePdtUtil.SPEEDSCRIPT_EDITOR_ID)
                || editorReference.getId().startsWith(CorePdtUtil.BASE_EDITOR_ID) ||
                (includeVisualEditor && CorePdtUtil.VISUAL_EDITOR_ID.equals(editorReference.getId()))) {
                 IEditorInput editorInput = null;
                 try {
                     if (isDirtyEditor) {
                         // With isDirtyEditor set, clean editors are skipped; otherwise every
                         // matching editor is considered.
                         if (editorReference.isDirty() == isDirtyEditor) {
                             editorInput = editorReference.getEditorInput();
                         }
                     } else {
                         editorInput = editorReference.getEditorInput();
                     }                    
                } catch (PartInitException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "Unable to get the IDocument from opened editor.", 20040);
                }
                if (editorInput != null) {
                    IResource file = (IResource)editorInput.getAdapter(IResource.class);
                    if (file != null && file.isAccessible()) {
                        // Editors are compared by the file system location of the resource, not by
                        // workspace path, so filePath must be an absolute file system path.
                        IPath location = new Path(file.getLocationURI().getPath());
                        if (location.equals(filePathIPath)) {
                            IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(editorInput);
                            if (provider != null) {
                                IDocument doc = provider.getDocument(editorInput);
                                // When the provider has no document and includeInActiveEditors is
                                // set, the shared text file buffer for the workspace file is used
                                // instead.
                                if (doc == null && includeInActiveEditors) {
                                    IFile iFile = ((IFile)editorInput.getAdapter(IFile.class));
                                    if (iFile != null) {
                                        ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();                
                                        ITextFileBuffer aTextFileBuffer = bufferManager.getTextFileBuffer(iFile.getFullPath(), LocationKind.IFILE);
                                        if (aTextFileBuffer != null) {
                                            doc = aTextFileBuffer.getDocument();
                                        }                                
                                    }
                                }
                                // The first editor whose location matches ends the search, even
                                // when its document is null.
                                return doc;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static List<IEditorReference> getOpenEditorReferences() {
        if (!PlatformUI.isWorkbenchRunning()) {
            // Without a running workbench an empty immutable list is returned, so callers must not
            // add to it.
            return Collections.emptyList();
        }
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        List<IEditorReference> editorReferenceList = new ArrayList<IEditorReference>();
        if (windows == null || windows.length == 0) {
            return editorReferenceList;
        } else {
            for (IWorkbenchWindow workbenchWindow : windows) {
                IWorkbenchPage pages[] = workbenchWindow.getPages();
                if (pages == null || (pages.length <= 0)) {
                    continue;
                }
                for (IWorkbenchPage workbenchPage : pages) {
                    IEditorReference editorReference[] = workbenchPage.getEditorReferences();
                    if (editorReference == null || (editorReference.length <= 0)) {
                        continue;
                    }
                    editorReferenceList.addAll(Arrays.asList(editorReference));
                }
            }
            return editorReferenceList;
        }
    }
    
	/**
	 * @param urlClassLoader the url class loader
	 * @param dlc the DLC home to set to
	 */
	public static void setInstallPath(URLClassLoader urlClassLoader, String dlc) {
		PlatformUtil.setInstallPath(urlClassLoader, dlc);
	}
}
