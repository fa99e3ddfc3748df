/*
 * Maps a line number in a debug listing back to its source file and line, using a native resolver
 * loaded once by the static initializer. run asks for the listing line and makes sure the
 * resource's r-code exists, force-compiling the file when it is absent. It then calls the native
 * method on the r-code path and, if the resolved source file is missing, lets the user pick a
 * replacement path. Finally it opens that file and moves the caret to the resolved line.
 * isForceCompiled records whether run built the r-code, and deleteRcode, called on every exit path
 * after the build step, removes only r-code built that way.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.shell.ShellFileAssociation;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.builder.CompileJobManager;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.project.builder.ResourceBuildTarget;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.dialogs.ListingLineNumberDialog;

import java.io.File;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.texteditor.ITextEditor;

public class ListingLineNumber extends OEEditorAction {

	private IOESourceEditorActionsDataProvider dataProvider;
	private boolean isForceCompiled;
	/**
	 * Set only by the static initializer and true only after a System.load call returned; run
	 * checks it before any native call.
	 */
	private static boolean libLoadSuccessful = false;
	
	static {
        // The library is loaded only when the default installation's major version is above 10, or
        // is 10 with a non-zero minor. For example, 10.0 is skipped while 10.2 and 11.1 load. On
        // Windows the DLL is loaded from the DLC bin directory; elsewhere the shared library path
        // comes from getLibPath.
        String osName = System.getProperty("os.name");
        libLoadSuccessful = false;
        try {
        	if (osName.startsWith("Windows")) {
        		PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        		String version = CorePdtUtil.getDefaultProgressVersion();
        		Proversion proversion = platformSupport.getProversion(version);
        		String dlc = (proversion != null) ? proversion.getDLC().toString() : null;
        		if (CorePdtUtil.isNotEmptyOrNull(dlc) &&
        				(proversion.getMajorVersion() > 10 || (proversion.getMajorVersion() == 10 && proversion.getMinorVersion() != 0))) {
            		System.load(dlc + "/bin/prodbgutil.dll");
            		libLoadSuccessful = true;
        		}
        	} else {
        		PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        		String version = CorePdtUtil.getDefaultProgressVersion();
        		Proversion proversion = platformSupport.getProversion(version);
        		String dlc = (proversion != null) ? proversion.getDLC().toString() : null;
        		if (CorePdtUtil.isNotEmptyOrNull(dlc) && (proversion.getMajorVersion() > 10 || (proversion.getMajorVersion() == 10 && proversion.getMinorVersion() != 0))) {
        			String soPath = proversion.getLibPath("libprodbgutil.so").toOSString();
        			System.load(soPath);
        			libLoadSuccessful = true;
        		}
        	}
        } catch (UnsatisfiedLinkError e) {
        	libLoadSuccessful = false;
        	System.err.println("Cannot load the prodbgutil library.");
        }
    }

	/**
	 * Resolves a debug listing line to its source file and line; values below -1 are error codes.
	 */
	native private int pdResolveDebugListLine(String rcodePath, int lineNumber, StringBuffer srcFile);
	
	/**
	 * The delegate is also kept under its editor-provider type so that run can call getResource on
	 * it.
	 */
	public ListingLineNumber(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider delegate)	
	{
		super(bundle, prefix, delegate);
		dataProvider = delegate;
	}

	public void run()
	{
		ListingLineNumberDialog lineNumberDialog = new ListingLineNumberDialog(getShell());
		// Nothing happens if the dialog is cancelled or if the resource is not an IFile.
		if(lineNumberDialog.open() == Window.OK)
		{
			IResource resource = dataProvider.getResource();
			Set<IFile> buildList = new HashSet<IFile>();
			if (resource instanceof IFile)
			{
				ResourceBuildTarget target = new ResourceBuildTarget((IFile)resource);
				File rcode = target.getRCodeLocation().toFile();
				// When no r-code exists, only this file is force-compiled. isForceCompiled is set
				// only if the build returns without an exception, and exceptions are just logged.
				if (!rcode.exists())
				{
					try
					{
						buildList.add((IFile)resource);
						CompileJobManager.buildResourceList(new NullProgressMonitor(), buildList, CompileUnit.BUILD_FORCE_COMPILE);
						isForceCompiled = true;
					}
					catch (OperationCanceledException e)
					{
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					}
					catch (CoreException e)
					{
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					}
				}
				else
				{
					// Resetting the flag keeps deleteRcode from removing r-code that existed
					// before this run.
					isForceCompiled = false;
				}
				
				
				int debugListingLineNumber = lineNumberDialog.getDebugListingLineNumber();
				StringBuffer srcFile = new StringBuffer();
				int srcLineNumber;
				if (libLoadSuccessful)
				{
					// The native call fills srcFile with the source path and returns the source
					// line number.
					srcLineNumber = pdResolveDebugListLine(rcode.getPath(), debugListingLineNumber, srcFile);
					// Only values below -1 are treated as errors here. For example, -3 shows
					// "Rcode file read error." before cleanup and return.
					if (srcLineNumber < -1)
					{
						handleCoreError(srcLineNumber);
						deleteRcode(rcode, resource);
						return;
					}
					IPath path = new Path(srcFile.toString());
					File file = path.toFile();
					// If the resolved path does not exist, handleFileNotFound may rewrite srcFile
					// in place, and the run continues with the user's path.
					if (!file.exists())
					{
						if (!handleFileNotFound(srcFile))
						{
							deleteRcode(rcode, resource);
							return;
						}
					}
				}
				else
				{
					deleteRcode(rcode, resource);
					return;
				}
				// srcLineNumber is definitely assigned here, because the branch where the library
				// is not loaded returns.
				boolean openEditorSuccess = openFileinEditor(srcFile, srcLineNumber);
				if (!openEditorSuccess)
				{
					deleteRcode(rcode, resource);
					return;
				}
				deleteRcode(rcode, resource);
			}
		}
	}

	/**
	 * Maps codes -2 through -6 to error dialogs; any other value shows nothing.
	 */
	private void handleCoreError(int srcLineNumber)
	{
		if (srcLineNumber == -2)
		{
			OEMessageUtil.messageError("Debug Listing Line Number", "Rcode file of the current resource not found.");
		}
		else if (srcLineNumber == -3)
		{
			OEMessageUtil.messageError("Debug Listing Line Number", "Rcode file read error.");
		}
		else if (srcLineNumber == -4)
		{
			OEMessageUtil.messageError("Debug Listing Line Number", "The rcode should be of version 11.0 or higher.");
		}
		else if (srcLineNumber == -5)
		{
			OEMessageUtil.messageError("Debug Listing Line Number", "Rcode file does not contain a debug segment.");
		}
		else if (srcLineNumber == -6)
		{
			OEMessageUtil.messageError("Debug Listing Line Number", "Out of memory.");
		}
	}

	/**
	 * Returns true only when the user presses OK and the entered path exists and is not a
	 * directory. In that case srcFile's contents are replaced so the caller sees the new path.
	 * Cancel returns false without a message.
	 */
	private boolean handleFileNotFound(StringBuffer srcFile)
	{
		ListingFileBrowserDialog browserDialog = new ListingFileBrowserDialog(getShell(), srcFile.toString());
		if (browserDialog.open() == Window.OK)
		{
			String inputFile = browserDialog.getNewDebugListingFile();
			File input = new File(inputFile);
			if (!input.exists() || input.isDirectory())
			{
				OEMessageUtil.messageError("Debug Listing Line Number", "The file path provided is not a valid path");
				return false;
			}
			else
			{
				srcFile.delete(0, srcFile.length());
				srcFile.append(inputFile);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return boolean success
	 */
	private boolean openFileinEditor(StringBuffer srcFile, int srcLineNumber)
	{
		// The file is opened synchronously, then its editor is looked up by path; if no editor is
		// found, the method returns false.
		ShellFileAssociation fileAssociation = new ShellFileAssociation();
		fileAssociation.openFileInEditorSync(srcFile.toString());
		ITextEditor editor = OEProjectUtil.getOETextEditor(srcFile.toString());
		if (editor == null)
		{
			return false;
		}
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		int start;
		try
		{
			start = document.getLineOffset(srcLineNumber - 1);
			editor.selectAndReveal(start, 0);
		}
		catch (BadLocationException e)
		{
			OEMessageUtil.messageError("Debug Listing Line Number", "Invalid line number");
		}
		return true;
	}

	/**
	 * Acts only when this run force-compiled the r-code. After deleting it, the method refreshes
	 * the whole project so the workspace reflects the removal; a refresh failure is logged.
	 */
	private void deleteRcode(File rcode, IResource resource)
	{
		if (isForceCompiled)
		{
			rcode.delete();
			try
			{
				resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
			catch (CoreException e)
			{
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
		}
	}
}
